/*
 * Shows a Bluetooth device picker for an RTK locator, connects to the chosen device, and displays
 * its position, serial and QxInfo state. Clicks and list taps go to two view models:
 * BluetoothViewModel scans and publishes the device list and a loading flag, and the nested
 * LocatorViewModel owns the RtkDevice client and publishes loading, position, status and QxInfo
 * through LiveData. Data flows from a scan, to an item tap, to connectDevice building a
 * BluetoothRtkClient; the client's callbacks then post values that the observers set up in
 * initViews turn into visibility and text changes. initViews reads locationModel, so it relies on
 * createViewModel having run first, while bluetoothModel is only set inside initViews.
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

import com.ixdenix.ags.model.QxInfo;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.viewmodel.task.ActiveTask;

import kotlin.Unit;


import app.device.QxHelper;
import app.video.DeviceListAdapter;
import gps.GpsDetail;
import gps.GpsFix;
import callback.BaseFragment;
import rtk.bluetooth.BluetoothRtkClient;
import rtk.bluetooth.RtkDevice;
import config.AgricultureConfig;
import ui.FormatUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import viewmodel.BluetoothViewModel;
import viewmodel.LocationViewModelBase;

public final class LocatorFragment extends BaseFragment implements View.OnClickListener {
    public LocatorFragment() {
        super(R.layout.fragment_locator);
    }

    /**
     * Created in initViews; every later use checks that it is set and throws the
     * uninitialized-property exception otherwise.
     */
    private DeviceListAdapter adapter;
    private BluetoothViewModel bluetoothModel;
    private LocatorViewModel locationModel;
    
    @Override
    protected LocationViewModelBase createViewModel() {
        // ViewModelProvider scopes the instance to this fragment, and keeping it in the field lets
        // initViews and the dialog callback reach that same instance.
        locationModel=new ViewModelProvider(this).get(LocatorViewModel.class);
        return locationModel;
    }

    @Override
    public void onResultReceived(boolean z, String str) {
        super.onResultReceived(z, str);
        // When z is true, the activation link rtcm_active is hidden; when false, its visibility is
        // left unchanged.
        if (z){
            View view=getView();
            TextView tv=view.findViewById(R.id.rtcm_active);
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Boxing the id lets a null view give null, so neither branch runs for it.
        Integer valueOf=view==null?null:view.getId();
        if(valueOf!=null&&valueOf==R.id.bluetooth_scan){
            BluetoothViewModel vm=bluetoothModel;
            if(vm==null){
                // Throws if initViews has not yet assigned bluetoothModel.
                Intrinsics.throwUninitializedPropertyAccessException("vmBt");
            }
            vm.startScan(requireActivity());
        }else if(valueOf!=null&&valueOf==R.id.rtcm_active){
            Context requireContext=requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext,"requireContext()");
            String str=getString(R.string.rtcm_active_confirm);
            Intrinsics.checkNotNullExpressionValue(str,"getString(R.string.rtcm_active_confirm)");
            // The locating task is started from the dialog's OK action.
            new TextDialog(requireContext,str).setOnOk(new Function0<Unit>(){
                @Override
                public Unit invoke() {
                    startLocating();
                    return Unit.INSTANCE;
                }

                // locationModel is read when OK is tapped, not when the dialog is built.
                public final void startLocating() {
                    LocatorViewModel l=locationModel;
                    if(l==null){
                        Intrinsics.throwUninitializedPropertyAccessException("vmLoc");
                        l=null;
                    }
                    l.startLocating();
                }
            }).show();
        }
    }
    /**
     * Driven by LocatorViewModel's loadingData, which carries the device connection state: true
     * swaps the device list for the connected panel, and false restores the scan button and the
     * list.
     */
    private final void onLocatingChanged(Boolean loading){
        // A null posted value throws here rather than being treated as false.
        Intrinsics.checkNotNullExpressionValue(loading,"it");
        if(loading.booleanValue()){
            View view=getView();
            ListView lv=view.findViewById(R.id.device_list);
            lv.setVisibility(View.GONE);
            View view2=getView();
            ConstraintLayout cl=view2.findViewById(R.id.connected_panel);
            cl.setVisibility(View.VISIBLE);
        }else{
            View view=getView();
            TextView tv=view.findViewById(R.id.bluetooth_scan);
            tv.setVisibility(View.VISIBLE);
            View view2=getView();
            ConstraintLayout cl=view2.findViewById(R.id.connected_panel);
            cl.setVisibility(View.GONE);
            View view3=getView();
            ListView lv=view3.findViewById(R.id.device_list);
            lv.setVisibility(View.VISIBLE);
            DeviceListAdapter da=adapter;
            if(da==null){
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                da=null;
            }
            // Emptying the adapter on disconnect keeps devices from the previous scan from
            // reappearing in the restored list.
            da.setItems(CollectionsKt.emptyList());
        }
    }
    /**
     * Driven by BluetoothViewModel's loading flag, and a null value changes nothing. With true,
     * the progress bar and list are shown and the scan button is hidden; with false, the progress
     * bar and list are hidden and the scan button is shown.
     */
    private final void onLoadingChanged(Boolean loading) {
        if(loading!=null){
            View view=getView();
            ProgressBar pb=view.findViewById(R.id.scan_progress);
            pb.setVisibility(loading?View.VISIBLE:View.GONE);
            View view2=getView();
            ListView lv=view2.findViewById(R.id.device_list);
            lv.setVisibility(loading?View.VISIBLE:View.GONE);
            View view3=getView();
            TextView tv=view3.findViewById(R.id.bluetooth_scan);
            tv.setVisibility(loading?View.GONE:View.VISIBLE);
        }
    }

    /**
     * Builds two lines in position_rtcm: latitude and longitude formatted with 7 and altitude with
     * 1, joined by ", ", then the detail's description using the same separator.
     */
    private final void showPosition(GpsFix gpsFix){
        View view=getView();
        TextView tv=view.findViewById(R.id.position_rtcm);
        String str=FormatUtils.format(gpsFix.getLatitude(),7);
        String str2=FormatUtils.format(gpsFix.getLongitude(),7);
        String str3=FormatUtils.format(gpsFix.getAltitude(),1);
        GpsDetail detail=gpsFix.getDetail();
        Context requireContext=requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext,"requireContext()");
        tv.setText(str+", "+str2+", "+str3+"\n"+detail.describe(requireContext,", "));
    }
    private final void showStatus(String str) {
        View view=getView();
        TextView tv=view.findViewById(R.id.device_sn);
        tv.setText(str);
    }
    /**
     * Handles three states: with no info, both the link and qxinfo are hidden; with active info,
     * qxinfo is shown and filled by QxHelper.bindExpiry; with inactive info, only the activation
     * link is shown.
     */
    private final void onQxInfoChanged(QxInfo qx) {
        if(qx==null){
            View view=getView();
            TextView tv=view.findViewById(R.id.rtcm_active);
            tv.setVisibility(View.GONE);
            View view2=getView();
            TextView tv2=view2.findViewById(R.id.qxinfo);
            tv2.setVisibility(View.GONE);
        }else if(qx.getActive()){
            View view=getView();
            TextView tv=view.findViewById(R.id.qxinfo);
            tv.setVisibility(View.VISIBLE);
            View view2=getView();
            TextView tv2=view2.findViewById(R.id.rtcm_active);
            tv2.setVisibility(View.GONE);
            QxHelper helper=QxHelper.INSTANCE;
            View view3=getView();
            TextView tv3=view3.findViewById(R.id.qxinfo);
            Intrinsics.checkNotNullExpressionValue(tv3,"qxinfo");
            helper.bindExpiry(tv3,qx);
        }else{
            View view=getView();
            TextView tv=view.findViewById(R.id.rtcm_active);
            tv.setVisibility(View.VISIBLE);
            View view2=getView();
            TextView tv2=view2.findViewById(R.id.qxinfo);
            tv2.setVisibility(View.GONE);
        }
    }
    @Override
    public void initViews() {
        View view=getView();
        TextView tv=view.findViewById(R.id.bluetooth_scan);
        tv.setOnClickListener(this);
        View view2=getView();
        TextView rtcmActive=view2.findViewById(R.id.rtcm_active);
        rtcmActive.setOnClickListener(this);
        Context context=requireContext();
        Intrinsics.checkNotNullExpressionValue(context,"requireContext()");
        adapter=new DeviceListAdapter(context);
        View view3=getView();
        ListView rtcmDevices=view3.findViewById(R.id.device_list);
        DeviceListAdapter da=adapter;
        if(da==null){
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            da=null;
        }
        rtcmDevices.setAdapter(da);
        View view4=getView();
        ListView rtcmDevices2=view4.findViewById(R.id.device_list);
        // A tap stops the scan, takes the BluetoothDevice at that position from the adapter, and
        // hands its address to connectDevice.
        rtcmDevices2.setOnItemClickListener((parent, itemView, position, id)->{
                BluetoothViewModel bluetoothModel=this.bluetoothModel;
                if(bluetoothModel==null){
                    Intrinsics.throwUninitializedPropertyAccessException("vmBt");
                    bluetoothModel=null;
                }
                bluetoothModel.stopScan();
                DeviceListAdapter v=this.adapter;
                if(v==null){
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    v=null;
                }
                String s=((BluetoothDevice)(v.getItem(position))).getAddress();
                LocatorViewModel vm=this.locationModel;
                if(vm==null){
                    Intrinsics.throwUninitializedPropertyAccessException("vmLoc");
                    vm=null;
                }
                Intrinsics.checkNotNullExpressionValue(s,"btaddr");
                vm.connectDevice(s);
        });
        // bluetoothModel is first assigned here, so a scan click or item tap before this point
        // would throw.
        BluetoothViewModel bluetoothModel=new ViewModelProvider(this).get(BluetoothViewModel.class);
        this.bluetoothModel=bluetoothModel;
        if(bluetoothModel==null){
            Intrinsics.throwUninitializedPropertyAccessException("vmBt");
            bluetoothModel=null;
        }
        // Scan progress from the Bluetooth model drives the progress bar, list and scan button.
        observe(bluetoothModel.getLoading(),loading->onLoadingChanged(loading));
        BluetoothViewModel m2=bluetoothModel;
        if(m2==null){
            Intrinsics.throwUninitializedPropertyAccessException("vmBt");
            m2=null;
        }
        // Each non-null device list replaces the adapter's items, and null emissions are ignored.
        observe(m2.getDevices(),devices->{
                if(devices!=null){
                    DeviceListAdapter a=adapter;
                    if(a==null){
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        a=null;
                    }
                    a.setItems(devices);
                }
        });
        LocatorViewModel lm=locationModel;
        if(lm==null){
            Intrinsics.throwUninitializedPropertyAccessException("vmLoc");
            lm=null;
        }
        // The locator's connection state, not the scan state, drives the list and connected-panel
        // swap.
        observe(lm.getLoadingData(),loading->onLocatingChanged(loading));
        lm=locationModel;
        if(lm==null){
            Intrinsics.throwUninitializedPropertyAccessException("vmLoc");
            lm=null;
        }
        observe(lm.getPositionData(),gpsFix->showPosition(gpsFix));
        lm=locationModel;
        if(lm==null){
            Intrinsics.throwUninitializedPropertyAccessException("vmLoc");
            lm=null;
        }
        observe(lm.getStatusData(),str->showStatus(str));
        lm=locationModel;
        if(lm==null){
            Intrinsics.throwUninitializedPropertyAccessException("vmLoc");
            lm=null;
        }
        observe(lm.getQxInfoData(),qx->onQxInfoChanged(qx));
    }
    /**
     * Receives RtkDevice callbacks and republishes them as LiveData; every update uses postValue,
     * which is allowed from any thread.
     */
    public static final class LocatorViewModel extends LocationViewModelBase implements RtkDevice.RtkDeviceListener {
        public LocatorViewModel(Application application) {
            super(application);
            Intrinsics.checkNotNullParameter(application, "app");
        }
        /**
         * Stays null until connectDevice, and every use checks it for null.
         */
        private RtkDevice client;
        /**
         * Set by connectDevice before the client is built, so onConnectionChanged can store it.
         */
        private String address = "";
        /**
         * Filled by onPdtReceived; until then, startLocating passes the initial value.
         */
        private String serial = "";
        private final MutableLiveData<Boolean> loadingData = new MutableLiveData();
        private final MutableLiveData<GpsFix> positionData = new MutableLiveData();
        private final MutableLiveData<String> statusData = new MutableLiveData();
        private final MutableLiveData<QxInfo> qxInfoData = new MutableLiveData();
        /**
         * Stores the reported serial, publishes it as status text, then asks QxHelper for QxInfo
         * on that serial; when the result arrives, it is posted and the current client, if any, is
         * disconnected.
         */
        @Override
        public void onPdtReceived(String s) {
            Intrinsics.checkNotNull(s);
            serial=s;
            statusData.postValue(s);
            QxHelper.INSTANCE.checkQxInfo(serial,new Function1<QxInfo,Unit>(){
                @Override
                public Unit invoke(QxInfo qx) {
                    onQxInfo(qx);
                    return Unit.INSTANCE;
                }

                public final void onQxInfo(QxInfo qx) {
                    qxInfoData.postValue(qx);
                    RtkDevice d=client;
                    if(d!=null){
                        d.disconnect();
                    }
                }
            });
        }
        @Override
        public void onLocationReceived(GpsFix gpsFix) {
            Intrinsics.checkNotNullParameter(gpsFix,"position");
            positionData.postValue(gpsFix);
        }
        /**
         * Posts the connection state to loadingData; only on connect does it save a locator config
         * built from the fixed prefix plus the stored address.
         */
        @Override
        public void onConnectionChanged(boolean connected) {
            loadingData.postValue(connected);
            Application App=getApplication();
            Intrinsics.checkNotNullExpressionValue(App,"getApplication<Application>()");
            if(connected){
                // Stores the key of the connected device
                new AgricultureConfig(App).setLocatorConfig(Intrinsics.stringPlus("galbedex*", address));
            }
        }
        /**
         * The new client reports back through this model as its listener, and the previous client
         * reference is replaced.
         */
        public final void connectDevice(String btaddr) {
            Intrinsics.checkNotNullParameter(btaddr, "btaddr");
            this.address = btaddr;
            this.client = new BluetoothRtkClient(btaddr, this);
        }
        public final MutableLiveData<Boolean> getLoadingData() {
            return this.loadingData;
        }
        @Override
        protected void onCleared(){
            super.onCleared();
            RtkDevice d=client;
            if(d!=null){
                // A client still held when the model is cleared is closed; a null client is
                // skipped.
                d.close();
            }
        }
        public final MutableLiveData<GpsFix> getPositionData() {
            return positionData;
        }
        public final MutableLiveData<String> getStatusData() {
            return statusData;
        }
        public final MutableLiveData<QxInfo> getQxInfoData() {
            return qxInfoData;
        }
        /**
         * Hands an ActiveTask carrying the current serial to the base class's runTask.
         */
        public final void startLocating() {
            runTask(new ActiveTask(serial));
        }
    }
}
