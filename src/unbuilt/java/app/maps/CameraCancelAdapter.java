/*
 * Receives the remote camera-move-canceled callback through CameraMoveCanceledStub and passes it
 * to the listener given to GoogleMap.setOnCameraMoveCanceledListener.
 */
package app.maps;

import app.maps.internal.CameraMoveCanceledStub;

final class CameraCancelAdapter extends CameraMoveCanceledStub {
    private final GoogleMap.OnCameraMoveCanceledListener listener;

    CameraCancelAdapter(GoogleMap map, GoogleMap.OnCameraMoveCanceledListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleCameraMoveCanceled() {
        listener.onCameraMoveCanceled();
    }
}
