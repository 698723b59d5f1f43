package com.melvelia.sdk.core;

import java.util.List;

import config.SdkConfig;

/**
 *
 * SDK的基础能力
 *
 */
public interface IRtcmSDKManager {

    /**
     * @brief 获取SDK版本号
     *
     * @return SDK版本字符串
     */
    public abstract String getSDKVersion();

    /**
     * @brief 初始化差分SDK
     *
     * @param config [in]SDK配置
     * @return @{SDK_RETURN_CODE} 返回初始化结果
     * 注意：<br>
     * 多次调用初始化会覆盖之前配置<br>
     * 不支持在差分接收中初始化<br>
     */
    public abstract int init(SdkConfig config);

    /**
     * @brief 对象账号鉴权
     *
     * @return @{SDK_RETURN_CODE} 返回鉴权结果
     * 注意：<br>
     *      多次可调用覆盖之前配置<br>
     *
     */
    public abstract int auth();

    /**
     * @brief 查询能力
     *
     * @return 返回服务信息列表
     */
    public abstract List<CapInfo> getCapsInfo();

    /**
     * @brief 开始差分接收
     *
     * @param capId 差分类型，如 {@link Constants#QXWZ_SDK_CAP_ID_NOSR}
     * @return @{SDK_RETURN_CODE} 返回启动差分接收结果
     */
    public abstract int start(int capId);

    /**
     * @brief 停止差分接收
     *
     * @param capId 差分类型，参考{@link Constants#QXWZ_SDK_CAP_ID_NOSR}
     */
    public abstract int stop(int capId);

    /**
     * @brief 上传GGA
     *
     * @param gga GGA语句串
     */
    public abstract int sendGga(String gga);

    /**
     * @brief 删除SDK资源
     */
    public abstract int cleanup();
}
