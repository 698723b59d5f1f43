/*
 * Wraps a GoogleMapDelegate and exposes map operations as plain calls, rethrowing every
 * RemoteException as the unchecked WrappedRemoteException. Each listener setter wraps the user
 * listener in an adapter stub that the remote side calls back, and passes null to clear it. The
 * add methods send options to the remote side and wrap the returned delegate in a model object,
 * and camera moves hand over a CameraUpdate's remote object. UiSettings is fetched once and cached
 * on this instance.
 */
package app.maps;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.RemoteException;

import app.maps.delegate.MarkerDelegate;
import app.maps.internal.GoogleMapDelegate;
import app.maps.model.Marker;
import app.maps.model.MarkerOptions;
import app.maps.model.Polygon2;
import app.maps.model.PolygonOptions;
import app.maps.model.Polyline;
import app.maps.model.PolylineOptions;
import app.maps.model.WrappedRemoteException;
import app.remote.RemoteObjectWrapper;
import app.util.Checks;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    /**
     * Null until the first successful getUiSettings; after that it is shared by every later call.
     */
    private UiSettings uiSettings;
    private final GoogleMapDelegate delegate;

    /**
     * Instances are normally obtained from a {@link MapView}.
     */
    public GoogleMap(GoogleMapDelegate delegate) {
        // Null is rejected here, so every method below can use delegate without checking it.
        this.delegate = Checks.checkNotNull(delegate);
    }

    /**
     * Sets the listener notified when a camera move is canceled; {@code null} removes it.
     */
    public final void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        try {
            if (listener == null) {
                this.delegate.setCameraMoveCanceledCallback(null);
            } else {
                // Each call makes a new adapter that replaces whatever callback the remote side
                // held; setting the same listener twice creates two adapters.
                this.delegate.setCameraMoveCanceledCallback(new CameraCancelAdapter(this, listener));
            }
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final Projection getProjection() {
        try {
            return new Projection(this.delegate.getProjection());
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Follows the same pattern as the camera-cancel setter: null clears the callback, and
     * otherwise the adapter passes the clicked LatLng through unchanged.
     */
    public final void setOnMapClickListener(OnMapClickListener listener) {
        try {
            if (listener == null) {
                this.delegate.setMapClickCallback(null);
            } else {
                this.delegate.setMapClickCallback(new MapClickAdapter(this, listener));
            }
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        try {
            if (listener == null) {
                this.delegate.setMapLongClickCallback(null);
            } else {
                this.delegate.setMapLongClickCallback(new MapLongClickAdapter(this, listener));
            }
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * The adapter returns the listener's boolean to the remote side, which tells it whether the
     * click was consumed.
     */
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        try {
            if (listener == null) {
                this.delegate.setMarkerClickCallback(null);
            } else {
                this.delegate.setMarkerClickCallback(new MarkerClickAdapter(this, listener));
            }
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        try {
            MarkerDelegate markerImpl = this.delegate.createMarker(options);
            // The remote side may return no marker; in that case the caller gets null rather than
            // a Marker that wraps nothing.
            if (markerImpl != null) {
                return new Marker(markerImpl);
            }
            return null;
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Gets the user interface settings for this map. The settings object is created on the first
     * call and reused afterwards.
     *
     * @throws WrappedRemoteException
     */
    public final UiSettings getUiSettings() {
        try {
            if (this.uiSettings == null) {
                // If the remote call throws, the field stays null and the next call tries again.
                this.uiSettings = new UiSettings(this.delegate.getUiSettings());
            }
            return this.uiSettings;
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    @Deprecated
    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        try {
            if (listener == null) {
                this.delegate.setMyLocationChangeCallback(null);
            } else {
                this.delegate.setMyLocationChangeCallback(new MyLocationChangeAdapter(this, listener));
            }
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final Polyline addPolyline(PolylineOptions options) {
        try {
            return new Polyline(this.delegate.createPolyline(options));
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * The type is passed through unchanged; no range check happens here.
     */
    public final void setMapType(int type) {
        try {
            this.delegate.setMapType(type);
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final Polygon2 addPolygon(PolygonOptions options) {
        try {
            return new Polygon2(this.delegate.createPolygon(options));
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final void moveCamera(CameraUpdate update) {
        try {
            // A null update fails with NullPointerException before any remote call, because its
            // remote object is read first.
            this.delegate.applyCameraUpdate(update.getDelegate());
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final void snapshot(OnSnapshotReadyListener callback) {
        // Behaves the same as a masked snapshot with no mask.
        snapshotMasked(callback, null);
    }

    public final void setMyLocationEnabled(boolean enabled) {
        try {
            this.delegate.setMyLocationEnabled(enabled);
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public final void snapshotMasked(OnSnapshotReadyListener callback, Bitmap maskingBitmap) {
        // Only a non-null mask is wrapped; a null mask reaches requestSnapshot as null.
        RemoteObjectWrapper maskingBitmapWrapped = (RemoteObjectWrapper) (maskingBitmap != null ? RemoteObjectWrapper.wrap(maskingBitmap) : null);
        try {
            // The callback must be non-null, because the adapter calls it without a check when the
            // snapshot arrives.
            this.delegate.requestSnapshot(new SnapshotCallbackAdapter(this, callback), maskingBitmapWrapped);
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    /**
     * Gets the current position of the camera.
     *
     * @return The current position of the Camera.
     * @throws WrappedRemoteException
     */
    public final CameraPosition getCameraPosition() {
        try {
            // The position is returned as the remote side produced it, without wrapping.
            return this.delegate.getCameraPosition();
        } catch (RemoteException e) {
            throw new WrappedRemoteException(e);
        }
    }

    public interface OnCameraMoveCanceledListener {
        /**
         * Called when the camera motion has been canceled.
         */
        void onCameraMoveCanceled();
    }

    public interface OnMapClickListener {
        /**
         * Called when the map is clicked.
         */
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        /**
         * Called when the map is long clicked.
         */
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /**
         * Called when a marker is clicked.
         *
         * @return {@code true} if the listener has consumed the event; {@code false} otherwise.
         */
        boolean onMarkerClick(Marker marker);
    }

    @Deprecated
    public interface OnMyLocationChangeListener {
        /**
         * Called when the location associated with my-location has changed.
         *
         * @param location the location of the user.
         */
        void onMyLocationChange(Location location);
    }

    public interface OnSnapshotReadyListener {
        /**
         * Called when the snapshot is ready.
         *
         * @param snapshot The snapshot of this GoogleMap.
         */
        void onSnapshotReady(Bitmap snapshot);
    }
}
