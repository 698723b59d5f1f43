/*
 * Android checked exception that carries an integer code with its message and optional cause; the
 * two-argument constructor passes a null cause.
 */
package com.qx.wz.exception;

import android.util.AndroidException;

public class WzException extends AndroidException {
    private int code;

    public WzException(int code, String message) {
        this(code, message, null);
    }

    public WzException(int code, String message,
            Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
