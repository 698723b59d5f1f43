package app.maps;

import android.os.RemoteException;

import app.maps.internal.UiSettingsDelegate;
import app.maps.model.WrappedRemoteException;

/**
 * Settings for the user interface of a GoogleMap. To obtain this interface, use
 * {@link GoogleMap#getUiSettings()}.
 */
public final class UiSettings {
    /**
     * Every setter forwards straight to this remote object; no setting is cached locally, so reads
     * must go to the delegate.
     */
    private final UiSettingsDelegate delegate;

    /**
     * Instances are obtained by calling {@link GoogleMap#getUiSettings()}.
     *
     * @param delegate  the remote settings object
     *
     */
    UiSettings(UiSettingsDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Enables or disables the my-location button.
     *
     * @see GoogleMap#setMyLocationEnabled
     *
     * @param enabled  true to enable the my-location button; false to disable it.
     *
     * @throws WrappedRemoteException
     */
    public final void setMyLocationButtonEnabled(boolean enabled)
    {
        try
        {
            // This only controls the button; whether my-location is shown at all is set on
            // GoogleMap.
            delegate.setMyLocationButtonEnabled(enabled);
        }
        catch (RemoteException e)
        {
            // Rethrown unchecked so callers need not handle RemoteException; the same pattern
            // holds for every setter below.
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Sets whether tilt gestures are enabled for the map.
     *
     * @param tiltGesturesEnabled a boolean indicating whether to enable tilt gestures
     *
     * @throws WrappedRemoteException
     */
    public final void setTiltGesturesEnabled(boolean tiltGesturesEnabled)
    {
        try
        {
            delegate.setTiltGesturesEnabled(tiltGesturesEnabled);
        }
        catch (RemoteException e)
        {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Sets whether rotate gestures are enabled for the map.
     *
     * @param rotateGesturesEnabled If <code>true</code> enable rotate gestures
     *
     * @throws WrappedRemoteException
     */
    public final void setRotateGesturesEnabled(boolean rotateGesturesEnabled)
    {
        try
        {
            delegate.setRotateGesturesEnabled(rotateGesturesEnabled);
        }
        catch (RemoteException e)
        {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Sets whether zoom controls are enabled for the map.
     *
     * @param zoomControlsEnabled If <code>true</code> enable the zoom controls
     *
     * @throws WrappedRemoteException
     */
    public final void setZoomControlsEnabled(boolean zoomControlsEnabled)
    {
        try
        {
            delegate.setZoomControlsEnabled(zoomControlsEnabled);
        }
        catch (RemoteException e)
        {
            throw new WrappedRemoteException(e);
        }
    }
}
