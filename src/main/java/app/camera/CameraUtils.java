package app.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * This class contains various utilities for handle the {@link Camera} class in a central place.
 */
public final class CameraUtils {

  private static final String TAG = "o4.l";

  /**
   * Helper method that returns the corresponding instance of a camera given a camera ID. If the
   * passed in camera id is less than zero, the first back-facing camera (or else camera 0) is
   * used instead.
   *
   * @param  cameraId id of the camera (< 0 for any camera)
   */
  public static Camera openCamera(int cameraId) {

      // Returns null rather than throwing when no usable camera exists.
      int finalCameraId = findCameraId(cameraId);

      if (finalCameraId == -1) {
        return null;
      }

    return Camera.open(finalCameraId);

  }

    /**
     * Returns an index in [0, numberOfCameras), or -1 when there are no cameras or an explicit id
     * is out of range.
     */
    public static int findCameraId(int cameraId) {
        int numberOfCameras = Camera.getNumberOfCameras();

        if (numberOfCameras == 0) {
            Log.w(TAG, "No cameras!");
            return -1;
        }

        boolean explicitRequest = cameraId >= 0;

        int finalCameraId;

        if (!explicitRequest) {
            // Select a camera if no explicit camera requested
            finalCameraId = 0;

            // Scans for the first back-facing camera; if none exists the loop ends with
            // finalCameraId == numberOfCameras.
            while (finalCameraId < numberOfCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(finalCameraId, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
                finalCameraId++;
            }
        } else {
            finalCameraId = cameraId;
        }

        if (finalCameraId < numberOfCameras) {
            return finalCameraId;
        }

        // An explicit id that is out of range is rejected instead of being replaced.
        if (explicitRequest) {
            return -1;
        }

        // No back-facing camera found, so fall back to camera 0.
        finalCameraId = 0;

        return finalCameraId;
    }
}
