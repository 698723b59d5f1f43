package state;

import android.bluetooth.BluetoothAdapter;

/** Whether the app may open a saved Bluetooth link on its own: the adapter is there and on. */
public final class AppState {

    private AppState() {
    }

    /**
     * False on a device with no Bluetooth adapter as well as when the adapter is off.
     */
    public static boolean isReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
