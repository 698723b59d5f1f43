package app.usb;

/**
 * A byte link to the drone's radio controller (USB serial, Bluetooth). Received bytes go to the
 * handler; connection changes go to the listener.
 */
public abstract class Link {

    /** Takes bytes to be sent. */
    public interface Sink {
        void write(byte[] data);
    }

    /** Takes received bytes; returns what it did not consume, or null. */
    public interface ByteHandler {
        byte[] receive(byte[] data);
    }

    public interface Listener {
        void onConnectionChanged(boolean connected);
    }

    protected Listener listener;
    private ByteHandler handler;

    public Link(Listener listener) {
        // Goes through setListener so that a listener which is also a ByteHandler becomes the
        // handler.
        setListener(listener);
    }

    /** A listener that also handles bytes receives them. */
    public void setListener(Listener listener) {
        this.listener = listener;
        // The handler is replaced only when the new listener is a ByteHandler; otherwise the
        // current handler stays.
        if (listener instanceof ByteHandler) handler = (ByteHandler) listener;
    }

    /**
     * Calling this after the constructor overrides a listener that is also a ByteHandler.
     */
    public void setProtocol(ByteHandler handler) {
        this.handler = handler;
    }

    protected void onDataReceived(byte[] data) {
        // Bytes the handler leaves unconsumed are dropped here.
        if (handler != null) handler.receive(data);
    }

    public abstract void open();

    public abstract void transmit(byte[] data);

    public abstract void close();
}
