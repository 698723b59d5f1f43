package messaging;

/** Sends a named message's text on a link (LinkForwarder: on a serial link). */
public abstract class MessageSender {

    /**
     * Subclasses decide how the text is framed on their link.
     */
    public abstract void send(String method, String txt);
}
