/*
 * Runs a SiyiProtocol over a fixed serial port at 115200 baud, which connect or autoConnect opens.
 * When the port reports open, connection status 2 is sent and the protocol session starts. Bytes
 * read are copied and fed to the protocol, and write sends bytes straight to the port. sendPayload
 * bypasses the protocol, and every other command is delegated to it.
 */
package app.link;

import android.content.Context;

import java.io.IOException;

import serial.link.SerialLink;
import telemetry.Drone;
import telemetry.SiyiProtocol;
import app.usb.Link;

public final class UartController extends BaseController implements Link.Sink, Link.ByteHandler, SerialLink.Listener {

  private final SerialLink serialPort;
  private final SiyiProtocol controller;

  public UartController(Drone.Reporter listener) {
    super(listener);

    // The device path and baud rate are fixed; the port is only built here, not opened.
    this.serialPort = SerialLink.create("/dev/ttyHS0", 115200).build();
    this.controller = new SiyiProtocol(this, listener);
  }

  private void openSerial() {
    SerialLink port = this.serialPort;
    // The listener is attached before open so that the open and data callbacks reach this object.
    port.setListener(this);
    port.open();
  }

    @Override public void sendCommand(String name, String deviceList) {
        controller.sendCommand(name, deviceList);
    }

    @Override public void endSession() {
        controller.endSession();
    }

    @Override public void startSession() {
        controller.startSession();
    }

    @Override public byte[] receive(byte[] buffer) {
        controller.receive(buffer);
        return null;
    }

    @Override public void requestStatus() {
        controller.requestStatus();
    }

    @Override public void requestVersion() {
        controller.requestVersion();
    }

    @Override public void requestSettings() {
        controller.requestSettings();
    }

    @Override public void onOpen() {
        getListener().onStatus("connection", 2);
        controller.startSession();
    }

    @Override public void write(byte[] data) {
        serialPort.write(data);
    }

    /**
     * Both arguments are ignored, and the same fixed port is always opened.
     */
    @Override public void connect(Context context, String type, String device) {
        this.openSerial();
    }
    @Override public void disconnect() {
        // Close failures are only printed, so disconnect never passes them on.
        try {
            serialPort.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override public void resetSettings() {
        controller.resetSettings();
    }

    /**
     * Raw bytes go to the port without the protocol, and index is ignored.
     */
    @Override public void sendPayload(int index, byte[] timestamp) {

        serialPort.write(timestamp);
    }

    @Override public void onData(byte[] data, int length) {
        // Null data or a non-positive length is ignored; otherwise only the first length bytes are
        // copied, so length 8 on a larger buffer gives an 8-byte array.
        if (data != null && length > 0) {
            byte[] allocated = new byte[length];
            System.arraycopy(data, 0, allocated, 0, length);
            controller.receive(allocated);
        }


    }

    @Override public void forwardRtcm(byte[] queue) {
        controller.forwardRtcm(queue);
    }

    @Override public void sendRtcm(byte[] buffer) {
        controller.sendRtcm(buffer);
    }

    @Override public void autoConnect(Context context) {
        this.openSerial();
    }
}
