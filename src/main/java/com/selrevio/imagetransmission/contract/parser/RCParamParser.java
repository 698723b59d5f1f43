/*
 * Checks each packet's declared payload length against the extracted payload. A matching payload
 * goes with its command id to the subclass's dispatchCommand, and that method's reply is returned.
 * Mismatched packets are logged and yield null.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;

import com.selrevio.imagetransmission.log.Logcat;

import remote.protocol.Message2;

/**
 * describe the parser for rc param
 */
public abstract class RCParamParser extends BaseParser {

    public RCParamParser(Context context) {
        super(context);
    }

    /**
     * Synchronized, so on one parser dispatchCommand never runs for two packets at once.
     */
    @Override
    public synchronized Message2 parse(byte[] data) {
        int cmdId = getCmdId(data);
        int length = gteProtocolDataLen(data);
        byte[] real = getProtocolData(data, length);
        if (length != real.length) {
            Logcat.e("RCParamParser", "length from protocol not equals to data real length");
            return null;
        }
        return dispatchCommand(cmdId, real);
    }

    protected abstract byte[] getProtocolData(byte[] data, int length);

    protected abstract int getCmdId(byte[] data);

    protected abstract int gteProtocolDataLen(byte[] data);

    protected abstract Message2 dispatchCommand(int cmdId, byte[] real);

    @Override
    public void release() {
        super.release();
    }
}
