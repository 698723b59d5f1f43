/*
 * Abstract base for parsers that turn one received byte array into a Message2 reply or null. It
 * keeps the Android context and a transport wrapper set through setWrapper, and by default reports
 * zero loss and sequence zero and releases nothing.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;

import app.transport.BaseWrapper;
import remote.protocol.Message2;

/**
 * Base Parser
 */
public abstract class BaseParser {
    private static final String TAG = "BaseParser";
    protected BaseWrapper mWrapper;

    protected Context mContext;
    public BaseParser(Context context) {
        mContext = context;
    }

    public void setWrapper(BaseWrapper wrapper) {
        this.mWrapper = wrapper;
    }

    public long getLossCount() {
        return 0;
    }

    public abstract Message2 parse(byte[] data);


    public void release() {
    }

    public int getSeq() {
        return 0;
    }
}
