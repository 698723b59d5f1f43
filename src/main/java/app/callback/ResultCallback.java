package app.callback;

/**
 * Callback that delivers an integer code together with a string result.
 */
public interface ResultCallback {
    void onResult(int code, String result);
}
