/*
 * Unchecked exception for event bus errors, built from a message with an optional cause.
 */
package com.qx.wz.external.eventbus;

public class EventBusException extends RuntimeException {
    public EventBusException(String message) {
        super(message);
    }

    public EventBusException(String message, Throwable cause) {
        super(message, cause);
    }
}
