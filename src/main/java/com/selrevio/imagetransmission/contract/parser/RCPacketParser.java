/*
 * Reads frames whose command id is byte 9 and whose payload length is a little-endian 16-bit value
 * in bytes 5-6, with len payload bytes starting at index 14.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;

import support.ByteUtils;

public class RCPacketParser extends BaseRCParser {

    public RCPacketParser(Context context, int bufferSize) {
        super(context, bufferSize);
    }

    @Override
    protected int getCmdId(byte[] data) {
        return data[9] & 0xff;
    }

    @Override
    protected byte[] getProtocolData(byte[] data, int len) {
        return ByteUtils.copyOfRange(data, 14, len);
    }

    @Override
    protected int gteProtocolDataLen(byte[] data) {
        int data0 = data[5] & 0xff;
        int data1 = (data[6] << 8) & 0xff00;
        return data0 | data1;
    }
}
