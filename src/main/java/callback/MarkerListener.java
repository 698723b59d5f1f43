package callback;

/**
 * Callback that reports a yes/no check.
 */
public interface MarkerListener {

    /**
     *
     * @return true if the event is handled, false otherwise
     */
    boolean check();
}
