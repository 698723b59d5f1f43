/*
 * Enumerates the status and error codes reported through the manager's callback, each constant
 * pairing an int code with an English message. The codes sit in loose groups: 1000–1033 for
 * connection, credential and manager states, 10001–10003 for switching between RTK, RTD and hosts,
 * and 2001–2012 for account lookups. getWzRtcmCode turns a raw int back into its constant. No two
 * constants share a code, so the lookup is unambiguous; adding a constant with a code already in
 * use would make the lookup return the one declared first.
 */
package com.qx.wz.sdk.rtcm;

/**
 * Common code of WzRtcmManager callback.
 */
public enum WzRtcmCode {
    /**
     * RTK切换为RTD.
     */
    QXWZ_STATUS_CHANGE_RTK_TO_RTD(10001,"Change Rtk To Rtd"),

    /**
     * 服务器切换失败.
     */
    QXWZ_STATUS_CHANGE_HOST_FAILURE(10002,"Change Host Failure"),

    /**
     * 已经使用RTD.
     */
    QXWZ_STATUS_ALREADY_USE_RTD(10003,"Already Use Rtd"),

    /**
     * ntrip已经连接.
     */
    QXWZ_STATUS_NTRIP_CONNECTED(1000,"Ntrip Connected"),

    /**
     * ntrip已经断开.
     */
    QXWZ_STATUS_NTRIP_DISCONNECTED(1001,"Ntrip Disconnected"),

    /**
     * appkey认证失败.
     */
    QXWZ_STATUS_APPKEY_IDENTIFY_FAILURE(1002,"Appkey Identify Failure"),

    /**
     * appkey认证成功.
     */
    QXWZ_STATUS_APPKEY_IDENTIFY_SUCCESS(1003,"Appkey Identify Success"),

    /**
     * 获取数据时，网络不可用.
     */
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004,"Network Unavailable"),

    /**
     * 获取数据的账户数量达上限.
     */
    QXWZ_STATUS_NTRIP_USER_MAX(1005,"Ntrip User Max"),

    /**
     * 服务器不存在数据账号.
     */
    QXWZ_STATUS_NTRIP_USER_NOT_EXIST(1006,"Ntrip User Not Exist"),

    /**
     * 服务账号认证成功.
     */
    QXWZ_STATUS_NTRIP_USER_IDENTIFY_SUCCESS(1007,"Ntrip User Identify Success"),

    /**
     * 无效的GGA.
     */
    QXWZ_STATUS_ILLEGAL_GGA(1011,"Illegal GGA"),

    /**
     * GGA发送超时.
     */
    QXWZ_STATUS_GGA_SEND_TIMEOUT(1012,"GGA Send Timeout"),

    /**
     * ntrip正在连接.
     */
    QXWZ_STATUS_NTRIP_CONNECTING(1013,"Ntrip Connecting"),

    /**
     * 正在接收RTCM数据.
     */
    QXWZ_STATUS_NTRIP_RECEIVING_DATA(1014,"Ntrip Receiving Data"),

    /**
     * 无效的 AppKey.
     */
    QXWZ_STATUS_ILLEGAL_APP_KEY(1015,"Illegal App Key"),

    /**
     * 无效的 AppSecret.
     */
    QXWZ_STATUS_ILLEGAL_APP_SECRET(1016,"Illegal APP SECRET"),

    /**
     * 无效的 DeviceType.
     */
    QXWZ_STATUS_ILLEGAL_DEVICE_TYPE(1017,"Illegal Device type"),

    /**
     * 无效的 DeviceId.
     */
    QXWZ_STATUS_ILLEGAL_DEVICE_ID(1018,"Illegal Device id"),

    /**
     * 获取Ntrip用户失败.
     */
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1019,"Acquire Ntrip User Failure"),

    /**
     * 内部错误.
     */
    QXWZ_STATUS_SDK_INTERNAL_ERROR(1020,"SDK Internal Error"),

    /**
     * NTRIP接收RTCM数据成功.
     */
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1021,"Ntrip Rtcm Success"),

    /**
     * NTRIP服务器连接认证失败.
     */
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1022,"Ntrip Unauthorized"),

    /**
     * appKey为空.
     */
    QXWZ_STATUS_NULL_APP_KEY(1023,"Null AppKey"),

    /**
     * appSecret为空.
     */
    QXWZ_STATUS_NULL_APP_SECRET(1024,"Null AppSecret"),

    /**
     * deviceType为空.
     */
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025,"Null DeviceType"),

    /**
     * deviceId为空.
     */
    QXWZ_STATUS_NULL_DEVICE_ID(1026,"Null DeviceId"),

    /**
     * RtcmManager已关闭.
     */
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1030, "Rtcm Manager Already Close"),

    /**
     * rtcmListener无效.
     */
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1031, "Null Rtcm Listener "),

    /**
     * RtcmManager初始化失败.
     */
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1032, "Rtcm Initial Failure"),

    /**
     * libqxsignature.so加载失败.
     */
    QXWZ_STATUS_SO_LOADED_FAILURE(1033, "libqxsignature.so Loaded Failure"),

    /**
     * 参数错误或者丢失.
     */
    QXWZ_STATUS_OPENAPI_PARAM_MISSING(2001, "Param Missing"),

    /**
     * 账号不存在.
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST(2002, "Account Not Exist"),

    /**
     * 账号重复.
     */
    QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT(2003, "Duplicate Account"),

    /**
     * 密码错误.
     */
    QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD(2004, "Incorrect Password"),

    /**
     * 没有启用账号.
     */
    QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT(2005, " The account is not activated, please goto www.provider.example to enable your subscription"),

    /**
     * 没有可用的账号.
     */
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2006, "There is no avaiable account, please goto www.provider.example  to bind you deviceID"),

    /**
     * 没有相关联的账号.
     */
    QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER(2007, "No Related Popuser"),

    /**
     * 系统错误.
     */
    QXWZ_STATUS_OPENAPI_SYSTEM_ERROR(2008, "System Error"),

    /**
     * 账号过期.
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2010, "Account Expire"),

    /**
     * 账号快过期.
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(2011, "Account Will Expire"),

    /**
     * 账号不支持自动绑定.
     */
    QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE(2012, "The current account does not automatically binding");

    /**
     * Enum constructors are implicitly private, so these two values come only from the constant
     * declarations above and cannot be created elsewhere.
     */
    WzRtcmCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 根据code获取WzRtcmCode.
     *
     * @param value WzRtcmManager返回的code
     * @return 匹配的WzRtcmCode，没有匹配时返回null
     */
    public static WzRtcmCode getWzRtcmCode(int value) {
        // values() yields the constants in declaration order, and the scan stops at the first
        // match. For example, 1014 walks past the earlier constants and returns
        // QXWZ_STATUS_NTRIP_RECEIVING_DATA. Gaps in the numbering, such as 1008–1010, 1027–1029
        // and 2009, match nothing.
        for (WzRtcmCode code : WzRtcmCode.values()) {
            if (value == code.getCode()) {
                return code;
            }
        }
        // Unknown codes give null rather than an exception, so callers must check the return
        // before calling getCode or getMessage on it.
        return null;
    }

    /**
     * code and message are assigned only in the constructor, and nothing shown changes them
     * afterwards.
     */
    private int code;
    private String message;

    public final int getCode() {
        return code;
    }

    /**
     * Returns the message exactly as declared, including stray spaces in some entries. For
     * example, the message for 2005 starts with a space and the one for 1031 ends with one, so
     * compare with trim() if exact text matters.
     */
    public final String getMessage() {
        return message;
    }
}
