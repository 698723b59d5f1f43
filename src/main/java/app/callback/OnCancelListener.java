package app.callback;

/**
 * Callback with one no-argument method invoked on cancellation.
 */
public interface OnCancelListener {
  void onCancel();
}
