/*
 * Immutable company record of six strings: credit code, province, city, county, contact address
 * and account name. Every field is required, so the constructor fails with an exception on any
 * null, and with no setters the values never change afterwards.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

public final class CompanyInfo {
    private final String creditCode;
    private final String province;
    private final String city;
    private final String county;
    private final String contactAddress;
    private final String accountName;

    /**
     * Checks run in parameter order, so the first null argument is the one named in the exception.
     */
    public CompanyInfo(String creditCode, String province, String city, String county, String contactAddress, String accountName) {
        Intrinsics.checkNotNullParameter(creditCode, "creditCode");
        Intrinsics.checkNotNullParameter(province, "province");
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(county, "county");
        Intrinsics.checkNotNullParameter(contactAddress, "contactAddress");
        Intrinsics.checkNotNullParameter(accountName, "accountName");

        this.creditCode = creditCode;
        this.province = province;
        this.city = city;
        this.county = county;
        this.contactAddress = contactAddress;
        this.accountName = accountName;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getContactAddress() {
        return this.contactAddress;
    }

    public final String getCounty() {
        return this.county;
    }

    public final String getCreditCode() {
        return this.creditCode;
    }

    public final String getProvince() {
        return this.province;
    }
}
