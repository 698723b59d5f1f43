/*
 * Contract for an RTK device that accepts correction data, plus the listener that receives its
 * reports and connection changes.
 */
package rtk.bluetooth;

import gps.GpsFix;

public interface RtkDevice {
  void sendRtcm(final byte[] rtcm);
  void disconnect();

  void close();

  interface RtkDeviceListener {
    void onPdtReceived(String pdt);
    void onLocationReceived(GpsFix location);
    void onConnectionChanged(boolean connected);
  }
}
