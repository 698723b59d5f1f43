package app.callback;

/**
 * Callback with one no-argument method invoked when something completes.
 */
public interface CompleteCallback {
    void onComplete();
}
