package camera;

/**
 * Camera reports parsed from the camera link: the recording status (command 0x80) and the result
 * of a record command (0x81).
 */
public interface CameraListener {
    void onRecordStatus(int status);

    /**
     * type says which record command this result answers.
     */
    void onRecordResult(int type, boolean success);
}
