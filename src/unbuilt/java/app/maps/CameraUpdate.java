package app.maps;

import app.remote.RemoteObject;
import app.util.Checks;

/**
 * A camera update that can be used to move the camera.
 *
 * @see CameraUpdateFactory
 * @see GoogleMap#moveCamera(CameraUpdate)
 */
public final class CameraUpdate {
    /**
     * An opaque remote object; only the map delegate knows how to interpret it.
     */
    private final RemoteObject delegate;

    /**
     * Creates a camera update around a remote update object.
     *
     * @param delegate The wrapped remote update; must not be null.
     */
    CameraUpdate(RemoteObject delegate) {
        // Rejects null so moveCamera never forwards an empty update.
        this.delegate = Checks.checkNotNull(delegate);
    }

    /**
     * Returns the wrapped remote update.
     *
     * @return the wrapped remote update.
     */
    public final RemoteObject getDelegate() {
        return delegate;
    }
}
