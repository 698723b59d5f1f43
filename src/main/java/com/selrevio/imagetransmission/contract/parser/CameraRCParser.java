/*
 * Handles camera-related remote-control packets. The RCParamParser base reads the command id and
 * payload through the three header hooks below, and dispatchCommand forwards recording status and
 * results to a CameraListener set beforehand.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;

import com.selrevio.imagetransmission.log.Logcat;
import camera.CameraListener;
import support.ByteUtils;
import remote.protocol.Message2;

/**
 * 摄像头相关的RC协议解析
 */
public class CameraRCParser extends RCParamParser {
    private static final String TAG = "CameraRCParser";

    private CameraListener cameraListener;

    /**
     * Only commands 0x80 and 0x81 are acted on; others fall through silently, and a short payload
     * or missing listener is only logged. Always returns null, so no reply packet is produced.
     */
    @Override
    protected Message2 dispatchCommand(int command, byte[] data) {
        switch (command) {
            case 0x80:
                if (null == data || data.length < 1) {
                    Logcat.d(TAG, "camera command data too short");
                } else if (null != cameraListener) {
                    cameraListener.onRecordStatus(data[0]);
                } else {
                    Logcat.d(TAG, "mCameraListener is null");
                }
                break;
            case 0x81:
                if (null == data || data.length < 2) {
                    Logcat.d(TAG, "camera event data too short");
                } else if (null != cameraListener) {
                    // The second byte becomes true only when it equals exactly 1; any other value,
                    // such as 2, gives false.
                    cameraListener.onRecordResult(data[0], data[1] == 1);
                } else {
                    Logcat.d(TAG, "mCameraListener is null");
                }
                break;

        }
        return null;
    }

    public CameraRCParser(Context context) {
        super(context);
    }

    @Override
    protected int getCmdId(byte[] data) {
        return 0xFF & data[9];
    }

    @Override
    protected byte[] getProtocolData(byte[] data, int total) {
        return ByteUtils.copyRange(data, 14, total);
    }

    @Override
    protected int gteProtocolDataLen(byte[] data) {
        // Payload length is a little-endian 16-bit value in bytes 5 and 6, e.g. data[5]=0x10,
        // data[6]=0x01 gives 0x0110 = 272; the payload starts at byte 14 and the command id sits
        // at byte 9.
        return (0xFF & data[5]) |
                ((0xFF & data[6]) << 8 & 0xFF00);
    }

    /**
     * set camera listener
     *
     * @param listener : camera listener
     */
    public void setCameraListener(CameraListener listener) {
        Logcat.d(TAG, "setCameraListener, listener: " + listener);
        this.cameraListener = listener;
    }

    @Override
    public void release() {
        super.release();
    }
}
