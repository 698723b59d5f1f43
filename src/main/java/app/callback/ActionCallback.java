package app.callback;

/**
 * Callback with one no-argument method signalling that an action happened.
 */
public interface ActionCallback {
    void onAction();
}
