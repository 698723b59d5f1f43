package com.melvelia.sdk.core;

/**
 *
 * 所有常量的类
 *
 */
public class Constants {

    /** 状态或返回码定义
     * <table border="0">
     *  <tbody>
     *  <tr><td>外部错误范围</td><td>-15~-1</td></tr>
     *  <tr><td>参数校验错误范围</td><td>-99~-16</td></tr>
     *  <tr><td>内部错误范围</td><td>-100~</td></tr>
     *  </tbody>
     *  <tbody>
     *  <tr><td>状态消息范围</td><td>1~</td></tr>
     *  <tr><td>SDK成功</td><td>0</td></tr>
     *  <tr><td>定义未知错误</td><td>999</td></tr>
     *  </tbody>
     * </table>
     */

    /** 操作成功，状态码 */
    public static final int QXWZ_SDK_STAT_OK                                = 0;
    /** 基准站能力启动成功，状态码 */
    public static final int QXWZ_SDK_STAT_CAP_START_SUCC                    = 101;
    /** 初始化成功，状态码 */
    public static final int QXWZ_SDK_STAT_AUTH_SUCC                         = 201;
    /** 切换广播间隔成功，状态码 */
    public static final int QXWZ_SDK_STAT_DD_INTERVAL_SUCC                  = 901;
    /** SDK未知错误 */
    public static final int QXWZ_SDK_ERR_UNKNOWN                            = -999;
    /** 操作失败 */
    public static final int QXWZ_SDK_ERR_FAIL                               = -1;
    /** 不合法参数 */
    public static final int QXWZ_SDK_ERR_INVALID_PARAM                      = -2;
    /** 不合法配置 */
    public static final int QXWZ_SDK_ERR_INVALID_CONFIG                     = -3;
    /** 未初始化 */
    public static final int QXWZ_SDK_ERR_NOT_INITED                         = -4;
    /** 未鉴权 */
    public static final int QXWZ_SDK_ERR_NOT_AUTHED                         = -5;
    /** 未启动 */
    public static final int QXWZ_SDK_ERR_NOT_STARTED                        = -6;
    /** 鉴权操作太频繁 */
    public static final int QXWZ_SDK_ERR_AUTHING                            = -7;
    /** 初始化或鉴权操作正在执行中 */
    public static final int QXWZ_SDK_ERR_STARTING                           = -8;
    /** 已经初始化 */
    public static final int QXWZ_SDK_ERR_ALREADY_INITED                     = -9;
    /** 已经鉴权 */
    public static final int QXWZ_SDK_ERR_ALREADY_AUTHED                     = -10;
    /** 已经启动 */
    public static final int QXWZ_SDK_ERR_ALREADY_STARTED                    = -11;
    /** 获取坐标系异步接口操作已经执行 */
    public static final int QXWZ_SDK_ERR_GETTING_COORD_SYS                  = -12;
    /** 设置坐标系异步接口操作已经执行 */
    public static final int QXWZ_SDK_ERR_SETTING_COORD_SYS                  = -13;
    /** GGA策略异步接口操作已经执行 */
    public static final int QXWZ_SDK_ERR_QUERYING_EXEC_STRATEGY             = -14;
    /** 不合法服务配置 */
    public static final int QXWZ_SDK_ERR_INVALID_SERV_CONF                  = -15;
    /** 不合法OSS配置 */
    public static final int QXWZ_SDK_ERR_INVALID_OSS_CONF                   = -16;
    /** 不合法北斗CEF配置 */
    public static final int QXWZ_SDK_ERR_INVALID_BDS3_FMT_CONF              = -17;
    /** 不合法广播间隔 */
    public static final int QXWZ_SDK_ERR_INVALID_BROADCAST_INTERVAL         = -18;
    /** 网络不可用 */
    public static final int QXWZ_SDK_ERR_NETWORK_UNAVAILABLE                = -101;
    /** GGA不在传输服务范围 */
    public static final int QXWZ_SDK_ERR_GGA_OUT_OF_SERVICE_AREA            = -201;
    /** 不合法GGA */
    public static final int QXWZ_SDK_ERR_INVALID_GGA                        = -202;
    /** 接收差分流失败 */
    public static final int QXWZ_SDK_ERR_CAP_START_FAIL                     = -203;
    /** 获取基准站能力配置失败 */
    public static final int QXWZ_SDK_ERR_CAP_GET_CONF_FAIL                  = -204;
    /** 基准站能力附近无参考站 */
    public static final int QXWZ_SDK_ERR_CAP_NOT_FOUND                      = -205;
    /** 基准站能力在维护中 */
    public static final int QXWZ_SDK_ERR_CAP_NOT_IN_SERVICE                 = -206;
    /** 基准站能力操作需手动激活（非支持自动激活模式） */
    public static final int QXWZ_SDK_ERR_CAP_MANUAL_ACT_REQUIRED            = -207;
    /** 基准站能力操作需终端激活（非支持终端方式激活） */
    public static final int QXWZ_SDK_ERR_CAP_ACT_ON_TERM_REQUIRED           = -208;
    /** 基准站能力操作已经激活（无重复激活操作） */
    public static final int QXWZ_SDK_ERR_CAP_ALREADY_ACTIVATED              = -209;
    /** 基准站能力操作无法在终端执行（非支持终端激活方式） */
    public static final int QXWZ_SDK_ERR_CAP_CANNOT_ACT_ON_TERM             = -210;
    /** 基准站能力内部系统错误 */
    public static final int QXWZ_SDK_ERR_CAP_SYSTEM_ERROR                   = -211;
    /** 基准站能力未包含 */
    public static final int QXWZ_SDK_ERR_CAP_NOT_INCLUDE                    = -212;
    /** 基准站能力暂停中 */
    public static final int QXWZ_SDK_ERR_CAP_PAUSE                          = -213;
    /** 基准站能力激活操作失败 */
    public static final int QXWZ_SDK_ERR_CAP_ACT_FAIL                       = -214;
    /** GGA不在基准站能力服务范围 */
    public static final int QXWZ_SDK_ERR_GGA_OUT_OF_CONTROL_AREA            = -215;
    /** 基准站能力未激活 */
    public static final int QXWZ_SDK_ERR_CAP_INACTIVE                       = -216;
    /** 基准站能力已过期 */
    public static final int QXWZ_SDK_ERR_CAP_EXPIRED                        = -217;
    /** 基准站能力已禁用 */
    public static final int QXWZ_SDK_ERR_CAP_DISABLED                       = -218;
    /** DSK服务未分配 */
    public static final int QXWZ_SDK_ERR_DSK_NOT_EXIST                      = -306;
    /** DID未匹配到DSK */
    public static final int QXWZ_SDK_ERR_UNMATCH_DID_DSK                    = -305;
    /** DID已禁用 */
    public static final int QXWZ_SDK_ERR_MANUAL_BIND_REQUIRED               = -303;
    /** 无可用对象账号 */
    public static final int QXWZ_SDK_ERR_NO_AVAIL_ACC                       = -302;
    /** 鉴权失败 */
    public static final int QXWZ_SDK_ERR_AUTH_FAIL                          = -301;
    /** 对象账号未绑定 */
    public static final int QXWZ_SDK_ERR_ACC_NOT_BIND                       = -307;
    /** 对象账号已过期 */
    public static final int QXWZ_SDK_ERR_ACC_EXPIRED                        = -308;
    /** 对象账号余额不足 */
    public static final int QXWZ_SDK_ERR_ACC_NOT_ENOUGH                     = -309;
    /** 不支持操作 */
    public static final int QXWZ_SDK_ERR_ACC_UNSUPPORT_OP                   = -310;
    /** 不合法SDK密钥 */
    public static final int QXWZ_SDK_ERR_INVAL_KEY                          = -311;
    /** 对象账号未激活 */
    public static final int QXWZ_SDK_ERR_ACC_INACTIVE                       = -312;
    /** 对象账号重复绑定 */
    public static final int QXWZ_SDK_ERR_ACC_DUPLICATED                     = -313;
    /** 设备正在初始化 */
    public static final int QXWZ_SDK_ERR_ACC_BEING_PROCESSED                = -304;

    /** 调用RESTful接口失败 */
    public static final int QXWZ_SDK_ERR_CALL_API_FAIL                      = -401;
    /** RESTful接口返回错误 */
    public static final int QXWZ_SDK_ERR_INVAL_API_RESP                     = -402;
    /** 服务异常（临时） */
    public static final int QXWZ_SDK_ERR_SERV_FAULT                         = -506;
    /** 策略不可用（临时） */
    public static final int QXWZ_SDK_ERR_NO_STRATEGY_FOUND                  = -801;
    /** DSK校验失败（临时） */
    public static final int QXWZ_SDK_ERR_DSK_CHECK_FAIL                     = -802;
    /** 无法申请到内存 */
    public static final int QXWZ_SDK_ERR_OUT_OF_MEMORY                      = -501;
    /** 磁盘不足 */
    public static final int QXWZ_SDK_ERR_OUT_OF_STORAGE                     = -502;
    /** 文件不存在 */
    public static final int QXWZ_SDK_ERR_FILE_NOT_FOUND                     = -503;
    /** 文件不可访问 */
    public static final int QXWZ_SDK_ERR_FILE_NO_ACCESS                     = -504;
    /** 服务端错误 */
    public static final int QXWZ_SDK_ERR_INTERNAL_ERROR                     = -505;

    /** 初始化链路失败 */
    public static final int QXWZ_SDK_ERR_DEC_INIT_FAIL                      = -601;
    /** 数据无效 */
    public static final int QXWZ_SDK_ERR_DEC_INVALID_DATA                   = -602;
    /** 解码失败 */
    public static final int QXWZ_SDK_ERR_DEC_DECODE_FAIL                    = -603;
    /** 差分数据CRC校验失败 */
    public static final int QXWZ_SDK_ERR_DEC_CRC_CHECK_FAIL                 = -604;
    /** 差分数据解密失败 */
    public static final int QXWZ_SDK_ERR_DEC_DECRYPT_FAIL                   = -605;
    /** 差分数据异或校验失败 */
    public static final int QXWZ_SDK_ERR_DEC_XOR_CHECK_FAIL                 = -606;
    /** IO队列满 */
    public static final int QXWZ_SDK_ERR_DEC_INTERNAL_ERR                   = -607;
    /** 未知错误 */
    public static final int QXWZ_SDK_ERR_DEC_UNKNOWN                        = -700;
    /** 注册解密算法失败 */
    public static final int QXWZ_SDK_ERR_ALG_INST_FAIL                      = -701;
    /** 注销解密算法失败 */
    public static final int QXWZ_SDK_ERR_ALG_UNINST_FAIL                    = -702;
    /** 启动解密算法失败 */
    public static final int QXWZ_SDK_ERR_ALG_START_FAIL                     = -703;
    /** 停止解密算法失败 */
    public static final int QXWZ_SDK_ERR_ALG_STOP_FAIL                      = -704;
    /** 解密失败 */
    public static final int QXWZ_SDK_ERR_ALG_DECRYPT_FAIL                   = -705;

    /** 超出广播间隔取值范围（临时，常见于设置过程中基准站重新激活、设置无效） */
    public static final int QXWZ_SDK_ERR_DD_INTERVAL_OUT_OF_RANGE           = -904;
    /** 超时（异步接口成功，超时未收到响应） */
    public static final int QXWZ_SDK_ERR_DD_INTERVAL_TIMEOUT                = -901;
    /** 广播间隔不支持 */
    public static final int QXWZ_SDK_ERR_DD_INTERVAL_NOT_SUPPORT            = -902;
    /** 广播间隔设置失败 */
    public static final int QXWZ_SDK_ERR_DD_INTERVAL_SET_FAIL               = -903;


    /** 服务激活方式，自动激活
     *
     */
    public static final int QXWZ_SDK_CAP_ACT_METHOD_AUTO = 0;
    /** 服务激活方式，终端可执行手动激活 */
    public static final int QXWZ_SDK_CAP_ACT_METHOD_MANUAL = 1;
    /** 服务激活方式，仅终端可执行的手动激活 */
    public static final int QXWZ_SDK_CAP_ACT_METHOD_TERMINAL = 2;

    /** 差分类型，网络最近站 */
    public static final int QXWZ_SDK_CAP_ID_NOSR = 1;
    /** 差分类型，网络站 */
    public static final int QXWZ_SDK_CAP_ID_NSSR = 2;
    /** 差分类型，局域站 */
    public static final int QXWZ_SDK_CAP_ID_LSSR = 4;
    /** 差分类型，PDR */
    public static final int QXWZ_SDK_CAP_ID_PDR = 8;
    /** 差分类型，VDR */
    public static final int QXWZ_SDK_CAP_ID_VDR = 16;
    /** 差分类型，位置增强数据 */
    public static final int QXWZ_SDK_CAP_ID_EPH = 32;
    /** 差分类型，QXSUPL */
    public static final int QXWZ_SDK_CAP_ID_QXSUPL = 64;


    /** 基站服务状态（可用） */
    public static final int QXWZ_SDK_CAP_STATE_INSERVICE    = 0;

    /** 基站服务状态（未激活） */
    public static final int QXWZ_SDK_CAP_STATE_INACTIVE     = 1;

    /** 基站服务状态（终端暂停使用） */
    public static final int QXWZ_SDK_CAP_STATE_SUSPENDED    = 2;

    /** 基站服务状态（已过期） */
    public static final int QXWZ_SDK_CAP_STATE_EXPIRED      = 3;

    /** 基站服务状态（已禁用） */
    public static final int QXWZ_SDK_CAP_STATE_DISABLED     = 9;
}
