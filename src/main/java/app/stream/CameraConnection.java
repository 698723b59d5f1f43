/*
 * Opens a camera control link over a stream pair supplied by the base class and relays recording
 * events to one listener. When the streams are ready, a channel, parser and wrapper are built
 * around them, this object listens to both channel and parser, and one command is queued at once.
 * The record listener may be set before or after the streams exist. Status callbacks are forwarded
 * only when the status changes, while result callbacks are always forwarded.
 */
package app.stream;

import android.content.Context;

import app.transport.RcWrapperV2Passive;

import com.selrevio.imagetransmission.contract.parser.CameraRCParser;
import com.selrevio.imagetransmission.contract.wrapper.BaseRCWrapper;
import com.selrevio.imagetransmission.log.Logcat;

import camera.CameraEventListener;
import camera.CameraListener;

import usb.StreamChannel;

import java.io.InputStream;
import java.io.OutputStream;

import remote.protocol.Message2;
import remote.protocol.PublicProtocol;
import remote.protocol.RemoteControlProtocol;

public class CameraConnection extends BaseConnection implements CameraListener {

    private static final String TAG = "CameraConnection";
    protected BaseRCWrapper rcWrapper;
    protected CameraRCParser parser;
    /**
     * Starts at -1, so the first reported status is forwarded whenever it is anything other than
     * -1.
     */
    private int recordStatus = -1;
    private CameraEventListener recordListener;

    @Override
    protected void onStreamReady(InputStream ins, OutputStream ous) {
        StreamChannel clientSkt = new StreamChannel(ins, ous);
        clientSkt.setListener(this);
        parser = new CameraRCParser(context);
        rcWrapper = new RcWrapperV2Passive(parser, clientSkt);
        parser.setCameraListener(this);
        if(recordListener != null){
            setRecordListener(recordListener);
        }
        Logcat.d(TAG, "init: " + rcWrapper + ", mRcParser: " + parser + ", mRecordListener: " + recordListener);
        // Must run after the wrapper is built; with a null wrapper it does nothing.
        updateCameraInfo();
    }

    public CameraConnection(Context mContext, String host, int port) {
        super(mContext, host, port);
    }

    /**
     * The wrapper's reading stops with the stream it reads, on a reconnect and on stop.
     */
    @Override
    protected void onBeforeReconnect() {
        if (rcWrapper != null) {
            rcWrapper.release();
            rcWrapper = null;
        }
    }

    private void updateCameraInfo() {
        if(rcWrapper != null){
            // The wrapper's next packet is taken as a RemoteControlProtocol and wrapped into a
            // public command; the cast throws if the wrapper returns another type.
            RemoteControlProtocol packet = (RemoteControlProtocol) rcWrapper.nextPacket();
            Message2 publicCommand = PublicProtocol.makePublicCommand(packet);
            rcWrapper.enqueuePacket(publicCommand);
        }
    }

    @Override
    public void onRecordStatus(int status) {
        Logcat.d(TAG, "onRecordStatus, record status: " + recordStatus +", status: " + status + ", mRecordListener: " + recordListener);
        int lastStatus = recordStatus;
        recordStatus = status;
        // Example: a stored 1 followed by another 1 is dropped, while a stored 1 followed by 0 is
        // forwarded.
        if(recordListener != null && lastStatus != status){
            recordListener.onRecordStatus(status);
        }
    }

    @Override
    public void onRecordResult(int type, boolean success) {
        Logcat.d(TAG, "onRecordResult, type: " + type + ", succeed: " + success);
        // A successful type 1 or type 0 result also sets the stored status, so a later
        // onRecordStatus carrying the same value is not forwarded again.
        if(type == 1 && success){
            recordStatus = 1;
        }else if(type == 0 && success){
            recordStatus = 0;
        }
        if(recordListener != null){
            recordListener.onRecordResult(type, success);
        }else{
            Logcat.d(TAG, "mRecordListener is null");
        }
    }

    public void setRecordListener(CameraEventListener recordListener) {
        Logcat.d(TAG, "setRecordListener: " + recordListener);
        this.recordListener = recordListener;
    }
}
