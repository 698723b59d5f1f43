package com.ixdenix.api.usbserial.driver;

/**
 * Exception thrown when an unexpected error occurs during USB serial operations.
 */
public class UsbSerialRuntimeException extends RuntimeException {

    /**
     * Unchecked, so USB serial failures propagate without throws clauses.
     */
    public UsbSerialRuntimeException() {
        super();
    }

    public UsbSerialRuntimeException(String message) {
        super(message);
    }

    public UsbSerialRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UsbSerialRuntimeException(Throwable cause) {
        super(cause);
    }
}
