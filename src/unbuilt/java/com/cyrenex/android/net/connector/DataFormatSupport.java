/*
 * Declares the conversions a data format needs: response bytes into an object of a given class, a
 * message onto an output stream, and error bytes into text.
 */
package com.cyrenex.android.net.connector;

import com.cyrenex.android.net.POPMessage;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * define how to serialize a message & deserialize a response
 */

public interface DataFormatSupport {

    public Object deserialize(Class<?> clazz, byte[] data) throws Exception;

    public void serialize(POPMessage message, OutputStream outStream);

    public String deserializeErrorMsg(int statusCode, byte[] errorMsg)
            throws UnsupportedEncodingException;
}
