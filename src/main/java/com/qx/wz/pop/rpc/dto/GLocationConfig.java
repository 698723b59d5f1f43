/*
 * Holds an app key that identifies the user, a simplify switch with its level and delay, and a
 * store cycle. It is a mutable bean with only the implicit no-argument constructor, so every field
 * starts null, false or 0 until set.
 */
package com.qx.wz.pop.rpc.dto;

public class GLocationConfig {
	private String appKey;//used for user identification
	private boolean simplify;
	private int simplifyLevel;
	private int simplifyDelay;
	private int storeCycle;

    public String getAppKey() {
        return appKey;
    }

    public boolean getSimplify() {
        return simplify;
    }

    public int getSimplifyDelay() {
        return simplifyDelay;
    }

    public int getSimplifyLevel() {
        return simplifyLevel;
    }

    public int getStoreCycle() {
        return storeCycle;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSimplify(boolean simplify) {
        this.simplify = simplify;
    }

    public void setSimplifyDelay(int simplifyDelay) {
        this.simplifyDelay = simplifyDelay;
    }

    public void setSimplifyLevel(int simplifyLevel) {
        this.simplifyLevel = simplifyLevel;
    }

    public void setStoreCycle(int storeCycle) {
        this.storeCycle = storeCycle;
    }
}
