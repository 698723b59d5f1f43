/*
 * Delivers a finished map snapshot to the OnSnapshotReadyListener; GoogleMap.snapshotMasked
 * creates one adapter per request. The remote side may report either a plain Bitmap or a wrapped
 * RemoteObject, and both paths end in the same onSnapshotReady call.
 */
package app.maps;

import android.graphics.Bitmap;

import app.maps.internal.SnapshotReadyStub;
import app.remote.RemoteObject;
import app.remote.RemoteObjectWrapper;

final class SnapshotCallbackAdapter extends SnapshotReadyStub {
    private final GoogleMap.OnSnapshotReadyListener callback;

    SnapshotCallbackAdapter(GoogleMap map, GoogleMap.OnSnapshotReadyListener callback) {
        this.callback = callback;
    }

    @Override
    public final void handleSnapshot(Bitmap bitmap) {
        callback.onSnapshotReady(bitmap);
    }

    @Override
    public final void handleSnapshotWrapped(RemoteObject bitmap) {
        // The wrapped form is unwrapped and cast to Bitmap before delivery.
        callback.onSnapshotReady((Bitmap) RemoteObjectWrapper.unwrap(bitmap));
    }
}
