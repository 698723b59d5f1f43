/*
 * Maps the four aircraft states to the fixed integer codes 0 to 3, which getStatus returns.
 */
package com.ixdenix.ags.model;

/**
 * 飞机状态
 */
public enum FlyStatus {
    LOCK(0),//锁定
    ONLINE(1),//在线
    OFFLINE(2),//离线
    WORK(3);//作业

    private final int status;

    FlyStatus(int status) {
        this.status = status;
    }

    public final int getStatus() {
        return status;
    }
}
