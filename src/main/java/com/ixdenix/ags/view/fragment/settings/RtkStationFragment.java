/*
 * Drives a settings screen that finds an RTK base station over Bluetooth, links to it, and relays
 * correction data to it. The fragment scans with BluetoothViewModel and lists the devices found. A
 * tap hands the address to StationViewModel, which owns the ProtocolDevice link and receives its
 * callbacks for connection, version, position and the id used to look up QxInfo. Those callbacks
 * post to LiveData that initViews observes to switch panels and fill in text. Start opens the
 * station link and, when QxInfo is known, connects QxManager, whose bytes StationViewModel
 * forwards to the station as a data sink; Stop undoes this.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.video.DeviceListAdapter;

import app.device.QxHelper;
import app.device.EventBus;
import app.viewmodel.AppModel;
import app.viewmodel.QxManager;

import callback.BaseFragment;

import com.ixdenix.ags.model.QxInfo;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.viewmodel.task.ActiveTask;
import com.ixdenix.ags.viewmodel.task.StationTask;
import com.ixdenix.api.widget.FlashLight;

import config.AgricultureConfig;

import device.protocol.MissionInfo;
import device.protocol.ProtocolDevice;
import device.protocol.VersionRecord;

import gps.GpsFix;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import app.rtcm.RtcmStream;


import ui.FormatUtils;

import viewmodel.BaseViewModel;
import viewmodel.BluetoothViewModel;
import viewmodel.LocationViewModelBase;

import java.util.Objects;

public final class RtkStationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set to "act" only when the activation dialog is confirmed, so onResultReceived can tell the
     * activation result apart; it is reset after every result.
     */
    private String pendingAction = "";
    private DeviceListAdapter adapter;
    private BluetoothViewModel bluetoothViewModel;
    /**
     * Assigned only in createViewModel, which must run before initViews and onClick read it.
     */
    private StationViewModel stationViewModel;

    /**
     * Keeps the station link across view rebuilds. ProtocolDevice reports through the Listener
     * methods and QxManager delivers correction bytes through the DataSink methods. Results go out
     * with postValue, which can be called from any thread.
     */
    public static final class StationViewModel extends LocationViewModelBase implements ProtocolDevice.Listener, RtcmStream.DataSink {
        /**
         * User-level service state set by the fragment on Start and Stop, not the Bluetooth link
         * state; updateButtons reads it to restore the buttons after the view is rebuilt.
         */
        private boolean connected;
        private ProtocolDevice client;
        private QxInfo qxInfo;
        private GpsFix lastPosition;
        private final MutableLiveData<Boolean> connectionState = new MutableLiveData<>();
        private final MutableLiveData<GpsFix> positionLiveData = new MutableLiveData<>();
        private final MutableLiveData<VersionRecord> versionLiveData = new MutableLiveData<>();
        private final MutableLiveData<QxInfo> qxInfoLiveData = new MutableLiveData<>();

        /**
         * Kept from connectBluetooth so that a successful connection can be saved to
         * AgricultureConfig.
         */
        private String deviceAddress = "";
        /**
         * serialNumber and versionCode stay empty and 0 until onVersion arrives; tasks submitted
         * earlier carry these defaults.
         */
        private String serialNumber = "";
        private int versionCode;

        public StationViewModel(Application app) {
            super(app);
        }

        @Override
        public void onConnectionChanged(boolean state) {
            connectionState.postValue(state);
            Application app = getApplication();
            String prompt;
            if (state) {
                // Only a successful connection persists the address.
                new AgricultureConfig(app).setAddress(deviceAddress);
                prompt = app.getString(R.string.rtk_bs_connected);
            } else {
                prompt = app.getString(R.string.rtk_bs_disconnected);
            }
            // Both outcomes go through postError, which speaks the prompt and shows it.
            postError(prompt);
        }

        @Override
        public void onVersion(VersionRecord info) {
            // versionCode must be a decimal integer string or parseInt throws, and the record must
            // be a MissionInfo for the cast below.
            versionCode = Integer.parseInt(info.versionCode);
            serialNumber = ((MissionInfo) info).missionId;
            versionLiveData.postValue(info);
        }

        @Override
        public void onLocationReceived(GpsFix fix) {
            lastPosition = fix;
            // Only fixes with a fix type above zero update QxManager; every fix, including type
            // 0, still goes to positionLiveData so the screen shows it.
            if (fix.getFixType() > 0) {
                QxManager.INSTANCE.moveTo(fix.getLatitude(), fix.getLongitude(), fix.getAltitude());
            }
            positionLiveData.postValue(fix);
        }

        @Override
        public void onPdtReceived(String id) {
            Objects.requireNonNull(id);
            // The lookup result arrives in a callback; storing qxInfo here is what lets
            // startRtkService connect the correction service later. The lambda returns Unit
            // because the callback is a Kotlin function type.
            QxHelper.INSTANCE.checkQxInfo(id, info -> {
                qxInfoLiveData.postValue((QxInfo) info);
                qxInfo = (QxInfo) info;
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onData(Object data) {
        }

        @Override
        public void onBytes(byte[] data) {
            // Correction bytes from QxManager are forwarded to the station; before
            // connectBluetooth there is no client and they are dropped.
            if (client != null) {
                client.sendRtcm(data);
            }
        }

        @Override
        public void onRtcm(byte[] rtcm) {
        }

        @Override
        protected void onCleared() {
            super.onCleared();
            // Closes the link when the ViewModel is discarded, which happens when the owning
            // fragment is finally destroyed.
            if (client != null) {
                // mask 1: the first argument takes its declared default
                client.disconnect();
            }
            // QxManager is only started when qxInfo was known, so it is only stopped here in
            // that case.
            if (qxInfo != null) {
                QxManager.INSTANCE.removeListener(this);
            }
        }

        public final MutableLiveData<Boolean> getConnectionState() { return connectionState; }
        public final MutableLiveData<GpsFix> getPositionLiveData() { return positionLiveData; }
        public final MutableLiveData<VersionRecord> getVersionLiveData() { return versionLiveData; }
        public final MutableLiveData<QxInfo> getQxInfoLiveData() { return qxInfoLiveData; }

        public final boolean isConnected() { return connected; }

        public final void setConnected(boolean value) {
            connected = value;
        }

        public final void connectBluetooth(String address) {
            deviceAddress = address;
            // Replaces any earlier client; onConnectionChanged later reports whether the link came
            // up.
            client = new ProtocolDevice(address, this, false);
        }

        public final void submitBsTask(boolean start) {
            // The StationTask gets the tag "bs", the current versionCode and the on/off flag from
            // the button pressed.
            runTask(new StationTask(client, "bs", versionCode, start));
        }

        public final void submitSerialTask() {
            // Activation uses the serial from the last version record, or an empty string if none
            // has arrived.
            runTask(new ActiveTask(serialNumber));
        }

        public final void startRtkService() {
            if (client != null) {
                client.start();
            }
            // Without correction-service credentials only the station link is started;
            // connectQx needs every field of qxInfo.
            if (qxInfo == null) return;
            QxManager.INSTANCE.connectQx(qxInfo.getQxak(), qxInfo.getQxas(), qxInfo.getQxdsk(), qxInfo.getQxdss(),
                    qxInfo.getQxid(), qxInfo.getDevtype(), this);
        }

        public final void stopRtkService() {
            if (client != null) {
                client.disconnect();
            }
            // Listener removal runs even when Start never reached connectQx.
            QxManager.INSTANCE.removeListener(this);
            // The last fix of any fix type is handed to AppModel's location switch LiveData;
            // nothing is posted if no fix ever arrived.
            GpsFix fix = lastPosition;
            if (fix != null) {
                AppModel.INSTANCE.getLocationSwitchLive().postValue(fix);
            }
        }

        private final void postError(String message) {
            EventBus.instance.postVoiceEvent(message);
            // The true flag goes with every prompt, whether it reports a connection or a
            // disconnection.
            messageData().postValue(new BaseViewModel.Message(true, message));
        }
    }

    public RtkStationFragment() {
        super(R.layout.fragment_rtk_station);
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Scoped to this fragment, so the same instance comes back after recreation; initViews
        // reads the field set here.
        StationViewModel vm = new ViewModelProvider(this).get(StationViewModel.class);
        this.stationViewModel = vm;
        return vm;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.btn_scan)).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_bs_on)).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_bs_off)).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_start)).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_stop)).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_activate)).setOnClickListener(this);

        DeviceListAdapter deviceAdapter = new DeviceListAdapter(requireContext());
        this.adapter = deviceAdapter;
        ((ListView) findViewById(R.id.device_list)).setAdapter(deviceAdapter);
        ((ListView) findViewById(R.id.device_list)).setOnItemClickListener((parent, view, position, id) -> {
            // Scanning stops before connecting; the tapped row's BluetoothDevice supplies the
            // address.
            bluetoothViewModel.stopScan();
            String address = ((BluetoothDevice) adapter.getItem(position)).getAddress();
            stationViewModel.connectBluetooth(address);
        });

        BluetoothViewModel vm = new ViewModelProvider(this).get(BluetoothViewModel.class);
        bluetoothViewModel = vm;
        observe(vm.getLoading(), isLoading -> {
            if (isLoading == null) return;
            // The progress bar and scan button swap: busy shows the bar and hides the button.
            boolean busy = isLoading;
            ((ProgressBar) findViewById(R.id.scan_progress)).setVisibility(busy ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(R.id.btn_scan)).setVisibility(busy ? View.GONE : View.VISIBLE);
        });
        observe(vm.getDevices(), devices -> {
            if (devices == null) return;
            adapter.setItems(devices);
        });

        StationViewModel bsVm = stationViewModel;
        observe(bsVm.getConnectionState(), state -> {
            // On disconnect the scan button returns and the list is emptied, so the user rescans
            // instead of picking a stale device.
            if (state) {
                ((ListView) findViewById(R.id.device_list)).setVisibility(View.GONE);
                ((ConstraintLayout) findViewById(R.id.station_panel)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.btn_scan)).setVisibility(View.VISIBLE);
                ((ConstraintLayout) findViewById(R.id.station_panel)).setVisibility(View.GONE);
                ((ListView) findViewById(R.id.device_list)).setVisibility(View.VISIBLE);
                adapter.setItems(CollectionsKt.emptyList());
            }
        });
        // Latitude and longitude get 7 decimals and altitude 1, e.g. 31.1234567, 121.7654321, 12.3
        // on the first line, then the fix detail joined with ", ".
        observe(bsVm.getPositionLiveData(), pos -> {
            ((TextView) findViewById(R.id.station_position)).setText(
                    FormatUtils.format(pos.getLatitude(), 7)
                            + ", " + FormatUtils.format(pos.getLongitude(), 7)
                            + ", " + FormatUtils.format(pos.getAltitude(), 1)
                            + "\n" + pos.getDetail().describe(requireContext(), ", "));
        });
        observe(bsVm.getVersionLiveData(), info -> {
            ((TextView) findViewById(R.id.station_version)).setText(info.versionName);
            ((TextView) findViewById(R.id.station_serial)).setText(((MissionInfo) info).missionId);
            ((TextView) findViewById(R.id.station_version_code)).setText(String.valueOf(info.versionCode));
        });
        observe(bsVm.getQxInfoLiveData(), info -> {
            // Three states: no info hides both views; an active record shows qxinfo with its
            // expiry bound by QxHelper; an inactive one shows only the activate button.
            if (info == null) {
                ((TextView) findViewById(R.id.btn_activate)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.qxinfo)).setVisibility(View.GONE);
            } else if (info.getActive()) {
                ((TextView) findViewById(R.id.qxinfo)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.btn_activate)).setVisibility(View.GONE);
                QxHelper.INSTANCE.bindExpiry((TextView) findViewById(R.id.qxinfo), info);
            } else {
                ((TextView) findViewById(R.id.btn_activate)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.qxinfo)).setVisibility(View.GONE);
            }
        });
        // Restores Start and Stop from the ViewModel flag when the view is rebuilt.
        updateButtons();
        // Each emission of the connection count blinks the indicator once, whatever the value.
        observe(QxManager.INSTANCE.getConnectionCount(), count -> {
            ((FlashLight) findViewById(R.id.flash_light)).blink();
        });
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which, traced through the branches, matches no button and
        // does nothing.
        Integer id = v == null ? null : v.getId();
        if (id != null && id.intValue() == R.id.btn_scan) {
            bluetoothViewModel.startScan(requireActivity());
        } else if (id == null || id.intValue() != R.id.btn_bs_off) {
            if (id != null && id.intValue() == R.id.btn_bs_on) {
                stationViewModel.submitBsTask(true);
            } else if (id != null && id.intValue() == R.id.btn_start) {
                StationViewModel vm2 = stationViewModel;
                vm2.startRtkService();
                // Start disables itself and sets the flag, so updateButtons hides it and shows
                // Stop.
                vm2.setConnected(true);
                ((TextView) findViewById(R.id.btn_start)).setEnabled(false);
                updateButtons();
            } else if (id == null || id.intValue() != R.id.btn_stop) {
                if (id != null && id.intValue() == R.id.btn_activate) {
                    Context ctx = requireContext();
                    String message = getString(R.string.rtcm_active_confirm);

                    // The serial task runs only after OK, and pendingAction is set first so its
                    // result can be recognised.
                    new TextDialog(ctx, message)
                            .setOnOk(new Function0() {
                                public final void invokeConfirm() {
                                    pendingAction = "act";
                                    stationViewModel.submitSerialTask();
                                }
                                public Object invoke() { invokeConfirm(); return Unit.INSTANCE; }
                            })
                            .show();
                }
            } else {
                // Stop re-enables the Start button that Start disabled, then clears the flag
                // before updating the buttons.
                StationViewModel vm2 = stationViewModel;
                vm2.stopRtkService();
                ((TextView) findViewById(R.id.btn_start)).setEnabled(true);
                vm2.setConnected(false);
                updateButtons();
            }
        } else {
            stationViewModel.submitBsTask(false);
        }
    }

    /**
     * Start becomes INVISIBLE rather than GONE, so it keeps its layout space, while Stop is
     * removed entirely when hidden.
     */
    private void updateButtons() {
        boolean connected = stationViewModel.isConnected();
        ((TextView) findViewById(R.id.btn_stop)).setVisibility(connected ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.btn_start)).setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public void onResultReceived(boolean success, String action) {
        super.onResultReceived(success, action);
        if (success) {
            // Only a successful activation hides the activate button; a failure, or any other
            // action's result, just clears pendingAction.
            if ("act".equals(pendingAction)) {
                ((TextView) findViewById(R.id.btn_activate)).setVisibility(View.GONE);
            }
        }
        // Cleared on every result so a later result is not taken for an activation.
        pendingAction = "";
    }
}
