package camera;

/**
 * Told of the camera's recording: a changed status, and the result of a start (1) or stop (0).
 */
public interface CameraEventListener {
    void onRecordStatus(int status);

    /**
     * type says which command the success refers to.
     */
    void onRecordResult(int type, boolean success);
}
