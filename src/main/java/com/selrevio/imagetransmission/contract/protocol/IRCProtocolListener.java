/*
 * Callback contract for remote-tuning protocol events, where 2.4G and 5.8G link parameters,
 * decoder configuration and device information each arrive through a separate method.
 */
package com.selrevio.imagetransmission.contract.protocol;

import com.selrevio.imagetransmission.decoder.DecodeConfig;

import remote.protocol.DeviceInfo;

/**
 * Description: 遥调协议事件回调接口
 */
public interface IRCProtocolListener {

    // 接收到遥调的 2.4G 参数
    void onParam24G(Param24G param24G);

    // 接收到遥调的 5.8G 参数
    void onParam58G(Param58G param58G);

    void onDecodeConfig(DecodeConfig decodeConfig);

    void onDeviceInfo(DeviceInfo deviceInfo);
}
