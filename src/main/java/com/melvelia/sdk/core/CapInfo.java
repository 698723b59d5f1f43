package com.melvelia.sdk.core;

/**
 *
 * 服务支持的能力信息
 *
 * 可以用{@link #getCapId}、{@link #getState}、{@link #getActMethod}和{@link #getExpireTime}取回服务端支持的差分能力信息
 * @see RtcmSDKManager#getCapsInfo() capId
 */
public final class CapInfo {
    /**
     * Fields stay zero until a setter runs. An unset instance reads as capId 0, state 0 (in
     * service) and actMethod 0 (auto).
     */
    private int capId;
    /**
     * state and actMethod are bytes. The int constants they mirror, such as the states 0 to 3 and
     * 9, all fit in that range.
     */
    private byte state;
    private byte actMethod;
    private long expireTime;

    /**
     * 差分类型id，参考{@link Constants}
     * @return 差分类型id
     */
    public int getCapId() {
        return capId;
    }

    /**
     * 差分能力状态：
     * <ul>
     *     <li><code>0</code>: {@link Constants#QXWZ_SDK_CAP_STATE_INSERVICE}</li>
     *     <li><code>1</code>: {@link Constants#QXWZ_SDK_CAP_STATE_INACTIVE}</li>
     *     <li><code>2</code>: {@link Constants#QXWZ_SDK_CAP_STATE_SUSPENDED}</li>
     *     <li><code>3</code>: {@link Constants#QXWZ_SDK_CAP_STATE_EXPIRED}</li>
     * </ul>
     * @return 差分能力状态
     */
    public byte getState() {
        return state;
    }

    /**
     * 差分能力当前使用的激活方式：
     * <ul>
     *     <li><code>0</code>: {@link Constants#QXWZ_SDK_CAP_ACT_METHOD_AUTO}</li>
     *     <li><code>1</code>: {@link Constants#QXWZ_SDK_CAP_ACT_METHOD_MANUAL}</li>
     *     <li><code>2</code>: {@link Constants#QXWZ_SDK_CAP_ACT_METHOD_TERMINAL}</li>
     * </ul>
     * @return 差分能力激活方式，参考{@link Constants#QXWZ_SDK_CAP_ACT_METHOD_AUTO}
     */
    public byte getActMethod() {
        return actMethod;
    }

    /**
     * 差分能力的过期时间戳
     *
     * @return 差分能力的过期时间戳
     */
    public long getExpireTime() {
        return expireTime;
    }

    public void setCapId(int capId) {
        this.capId = capId;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setActMethod(byte actMethod) {
        this.actMethod = actMethod;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }


    @Override
    public String toString() {
        // A capability with id 2 in service, activated automatically, prints as
        // "capId:2,state:0,actMethod:0,expireTime:" followed by the timestamp.
        return "capId:" + capId + ",state:" + state + ",actMethod:" + actMethod +",expireTime:" + expireTime;
    }
}
