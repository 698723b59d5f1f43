package app.callback;

/**
 * Callback that receives a single string value when one is produced.
 */
public interface StringCallback {
    void onString(String str);
}
