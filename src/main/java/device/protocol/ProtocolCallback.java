/*
 * Callback contract with four notifications: connection, an incoming data object, a failure reason
 * and an active flag.
 */
package device.protocol;

public interface ProtocolCallback {
    void onConnected();
    void onData(Object data);
    void onFailure(Object reason);
    void onActive(boolean isActive);
}
