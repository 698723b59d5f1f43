/*
 * Connects an RTK receiver over Bluetooth and wires transport and protocol together: the Bluetooth
 * client carries the bytes, the protocol object sends correction data and reports decoded values,
 * and this class bridges both to the device listener. On connect it clears the protocol buffer and
 * sends a $PDTINFO query line. On disconnect it closes the Bluetooth client. Decoded values arrive
 * through onStatus.
 */
package rtk.bluetooth;

import app.usb.BluetoothClient;
import app.usb.Link;

import kotlin.text.Charsets;

import telemetry.Drone;
import telemetry.DroneProtocol;

import gps.GpsFix;

import java.util.Objects;

public final class BluetoothRtkClient implements RtkDevice, Link.Listener, Link.Sink, Drone.Reporter {
  private final RtkDeviceListener listener;
  private final DroneProtocol rtcmClient;
  private final String address;

  private final BluetoothClient bluetoothClient;

  public BluetoothRtkClient(String btaddr, RtkDeviceListener listener) {
    this.address = btaddr;
    this.listener = listener;
    // The Bluetooth client is created and given the protocol before open, so the protocol is in
    // place for the first incoming bytes.
    bluetoothClient = new BluetoothClient(this.address, this);
    rtcmClient = new DroneProtocol(this, this);
    bluetoothClient.setProtocol(rtcmClient);
    bluetoothClient.open();
  }

  private void sendPdtInfo() {
    rtcmClient.clearBuffer();
    bluetoothClient.transmit("$PDTINFO\r\n".getBytes(Charsets.UTF_8));
  }

  @Override
  public void onConnectionChanged(boolean connected) {
    listener.onConnectionChanged(connected);
    if (connected) {
      sendPdtInfo();
    } else {
      bluetoothClient.close();
    }
  }

  @Override
  public void sendRtcm(final byte[] rtcm) {
    rtcmClient.sendRtcm(rtcm);
  }

  @Override
  public void disconnect() {
    rtcmClient.endSession();
  }

  /**
   * Reports from the protocol are dropped, and only named values reach the listener through
   * onStatus.
   */
  @Override
  public void onPacket(final int idx, final byte[] data) {
    // Noop
  }

  @Override
  public void write(byte[] data) {
    bluetoothClient.transmit(data);
  }

  @Override
  public void close() {
    bluetoothClient.close();
  }

  @Override
  public void onStatus(String name, Object value) {
    // Objects.equals tolerates a null name. A value of the wrong type for pdt or location throws
    // ClassCastException, and any other name is ignored.
    if (Objects.equals(name, "pdt")) {
      listener.onPdtReceived((String) value);
    } else if (Objects.equals(name, "location")) {
      listener.onLocationReceived((GpsFix) value);
    }
  }
}
