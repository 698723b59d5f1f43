/*
 * Monitor plus a result slot: the worker writes ret, then notifies the waiting caller.
 */
package com.melvelia.sdk.core;

public class RtcmLock {
    public String name;
    public int ret;

    public RtcmLock(String methodName) {
        this.name = methodName;
    }
}
