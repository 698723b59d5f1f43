/*
 * Feeds H.264 data read from a serial link into the parent's record-and-push path, and sends
 * camera control commands over the same link through VKProtocol. The constructor builds the port
 * with an 8192-byte buffer. onSurfaceReady opens it and creates the protocol, and onSurfaceGone
 * closes it.
 */
package app.video;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import app.serial.VKProtocol;
import serial.link.SerialLink;

public final class SerialVideoSurface extends RtmpVideoSurface implements SerialLink.Listener   {
    private final SerialLink serialPort;
    private VKProtocol protocol;

    public SerialVideoSurface(Context ctx){

        super(ctx);
        int bufferSize = 8192;
        serialPort = SerialLink.create("/dev/ttyHS0", 4000000)
                .setBufferSize(bufferSize)
                .build();
    }

    @Override
    public void onData(byte[] frame,int frameLength) {
        // Null reads are dropped; only the first frameLength bytes are forwarded.
        if(frame!=null){
            sendH264(frame,0, frameLength);
        }
    }

    public void onDisconnected() {

    }

    @Override
    public void onSurfaceReady() {
        serialPort.setListener(this);
        serialPort.open();
        // The protocol exists only after the surface is ready, so switchCamera and resetControl
        // rely on that having happened.
        protocol = new VKProtocol(this.serialPort);
    }

    @Override
    public void onSurfaceGone(){
        try {
            serialPort.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void switchCamera(int cameraIndex) {
        // Index 1 selects the attached camera; any other value selects the front camera.
        if (cameraIndex == 1) {
            Log.d("VKProtocol", "switch2AttachedCamera");
            protocol.switchToAttachedCamera();
        } else {
            Log.d("VKProtocol", "switch2FrontCamera");
            protocol.switchToFrontCamera();
        }
    }

    public final void resetControl() {
        protocol.reset();
    }
}
