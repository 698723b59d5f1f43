package app.stream;

/**
 * Told when a connection's stream breaks or stalls, so that it reconnects.
 */
public interface Connection {
    void onConnectionBroken();
}
