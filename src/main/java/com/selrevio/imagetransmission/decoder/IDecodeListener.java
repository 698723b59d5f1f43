package com.selrevio.imagetransmission.decoder;

/**
 * 解码异常接口
 *
 */
public interface IDecodeListener {

    /**
     * -1 means the decode type was not determined. Hardware is 0 and software is 1.
     */
    static final int DECODE_TYPE_UNDEFINED = -1;
    static final int DECODE_TYPE_HARD = 0; // 硬件解码
    static final int DECODE_TYPE_SOFT = 1; // 软件解码

    /**
     * 解码异常告警
     * @param decodeType 解码类型
     * @param code 异常码
     */
    void onDecodeFailed(int decodeType, int code);
}
