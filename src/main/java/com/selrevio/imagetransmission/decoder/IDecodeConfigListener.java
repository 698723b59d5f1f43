package com.selrevio.imagetransmission.decoder;

/**
 * 解码支持格式查询反馈接口
 *
 */
public interface IDecodeConfigListener {

    /**
     * 解码格式支持
     * @param format 支持的解码格式
     */
    void onDecodeFormat(DecodeFormat... format);
}
