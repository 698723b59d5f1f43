/*
 * Holds one immutable account as a long id and a name that is never null, because the constructor
 * checks it.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * TFTZ账号
 */
public final class TftzAccount {
    // 账号id
    private final long accountId;
    // 账号名称
    private final String accountName;

    public TftzAccount(long accountId, String accountName) {
        Intrinsics.checkNotNullParameter(accountName, "accountName");
        this.accountId = accountId;
        this.accountName = accountName;
    }

    public final long getAccountId() {
        return accountId;
    }

    public final String getAccountName() {
        return accountName;
    }
}
