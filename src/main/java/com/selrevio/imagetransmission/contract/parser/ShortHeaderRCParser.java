/*
 * Parser for the short packet header: command id at byte 7, payload from byte 8, and a
 * little-endian 16-bit payload length in bytes 3 and 4, e.g. 0x05, 0x00 gives 5.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;

import support.ByteUtils;

/**
 * Use Short Header Protocol parser
 */
public class ShortHeaderRCParser extends BaseRCParser {
    public ShortHeaderRCParser(Context context, int sn) {
        super(context, sn);
    }

    @Override
    protected int getCmdId(byte[] data) {
        return 0xFF & data[7];
    }

    @Override
    protected byte[] getProtocolData(byte[] data, int total) {
        return ByteUtils.copyRange(data, 8, total);
    }

    @Override
    protected int gteProtocolDataLen(byte[] data) {
        return (0xFF & data[3]) |
                ((0xFF & data[4]) << 8 & 0xFF00);
    }
}
