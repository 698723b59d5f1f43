/*
 * Mutable holder for an app's version code, version name and package name together with phone
 * details: phone number, IMEI, phone type, operator, a list of cell ids and a free-form extras
 * string. Each field is set and read through a plain setter and getter with no checks. toString
 * renders every field on one line.
 */
package com.cyrenex.android.common.beans;

import java.util.ArrayList;

public class AppInfo {
    /**
     * Defaults to 0 until set; every String field and the list default to null.
     */
    private int appVersionCode;
    private String appVersionName;
    private String appPackageName;
    private String phoneNumber;
    private String imei;
    private String phoneType;
    private String operator;
    /**
     * Stored and returned by reference, so changes made later to the list given to setCellIdList,
     * or to the list that getCellIdList returns, show up in this object.
     */
    private ArrayList<Integer> cellIdList;
    private String extras;

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public ArrayList<Integer> getCellIdList() {
        return cellIdList;
    }

    public String getExtras() {
        return extras;
    }

    public String getImei() {
        return imei;
    }

    public String getOperator() {
        return operator;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setCellIdList(ArrayList<Integer> cellIdList) {
        this.cellIdList = cellIdList;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes, and a null one prints as the word null, e.g.
        // appVersionName='null'; cellIdList uses ArrayList's own format, such as [1, 2], or null.
        return "AppInfo{" +
                "appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", imei='" + imei + '\'' +
                ", phoneType='" + phoneType + '\'' +
                ", operator='" + operator + '\'' +
                ", cellIdList=" + cellIdList +
                ", extras='" + extras + '\'' +
                '}';
    }
}
