package app.callback;

/**
 * Callback for a gesture starting and for each drag step's direction and movement.
 */
public interface GestureCallback {

    void onStart();

    void onDrag(int direction, float moveX, float moveY);
}
