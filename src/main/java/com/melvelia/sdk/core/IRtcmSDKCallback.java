package com.melvelia.sdk.core;

import java.util.List;

/**
 * 接收来自 SDK 的回调接口。
 */
public interface IRtcmSDKCallback {

    /**
     * @brief SDK差分数据回调
     *
     * @param msgId 数据类型
     * @param data 差分数据
     */
    void onData(int msgId, byte[] data);
    /**
     * @brief 对象账号鉴权回调
     *
     * @param capsInfo 服务信息列表
     */
    void onAuth(int status, List<CapInfo> capsInfo);
    /**
     * @brief 差分status信息回调
     *
     * @param status 错误码
     */
    void onStatus(int status);

    /**
     * @brief 指定服务的差分接收启动回调
     *
     * @param capId 差分类型，如 {@link Constants#QXWZ_SDK_CAP_ID_NOSR}
     * @param status 错误码
     */
    void onStart(int capId, int status);
}
