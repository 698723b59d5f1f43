/*
 * Lets the user choose whether a phone controller connects over Bluetooth or USB, and opens the
 * chosen device through AppModel. A ButtonGroup selects index 0, saved as type "bt", which starts
 * a scan, or index 1, saved as "usb", which stops scanning and opens the USB device; updateLayout
 * toggles the panels for that index. A BluetoothViewModel supplies the scan loading flag and the
 * device list shown through DeviceListAdapter, and remembers the selected address so that tapping
 * the device already opened does nothing. initViews runs inside an AspectJ join point that is
 * handed to VendorAction after the body, even when the body throws.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.aspectj.runtime.reflect.Factory;

import com.ixdenix.api.widget.ButtonGroup;


import app.vendor.VendorAction;
import app.link.PNTask;
import app.video.DeviceListAdapter;
import app.viewmodel.AppModel;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import viewmodel.BluetoothViewModel;
import org.aspectj.lang.JoinPoint;

public final class PhoneControllerFragment extends IControllerFragment {
    
    private DeviceListAdapter adapter;
    private BluetoothViewModel viewModel;
    /**
     * Built once by initJoinPoints in the static block and reused by every initViews call.
     */
    private static JoinPoint.StaticPart traceJoinPoint = null;
    static {
        // Running this in the static block guarantees the join point exists before any instance's
        // initViews.
        initJoinPoints();
        new Companion(null);
    }

    @Override
    public PNTask createTask() {
        return new PNTask();
    }
    /**
     * Clears the selected address, so the next tap on any device opens it again, and hides the
     * device panel. z true hides the list and shows the connected panel; z false shows the scan
     * button and hides the connected panel.
     */
    @Override
    public void setActive(boolean z) {
        BluetoothViewModel bluetoothViewModel=viewModel;
        if(bluetoothViewModel==null){
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            bluetoothViewModel=null;
        }
        bluetoothViewModel.setSelectedAddress("");
        View s=getView();
        LinearLayout bluetoothPickerLayout=s.findViewById(R.id.device_panel);
        bluetoothPickerLayout.setVisibility(View.GONE);
        ListView rvLl=null;
        TextView rvTt=null;
        LinearLayout dLl=null;
        if(z){
            s=getView();
            rvLl=s.findViewById(R.id.device_list);
            rvLl.setVisibility(View.GONE);
            s=getView();
            dLl=s.findViewById(R.id.connected_panel);
            dLl.setVisibility(View.VISIBLE);
        }else{
            s=getView();
            rvTt=s.findViewById(R.id.bluetooth_scan);
            rvTt.setVisibility(View.VISIBLE);
            s=getView();
            dLl=s.findViewById(R.id.connected_panel);
            dLl.setVisibility(View.GONE);
        }
    }
    /**
     * Static entry point used by the ButtonGroup listener to reach the private switchMode.
     */
    public static final void selectController(PhoneControllerFragment fragment, int index) {
            fragment.switchMode(index);
    }

    /**
     * Updates the layout first, then saves the type and starts or stops scanning. An index other
     * than 0 or 1 does nothing here, and updateLayout ignores it too.
     */
    private final void switchMode(int index) {
            updateLayout(index);
                    BluetoothViewModel bluetoothViewModel=null;
        if (index == 0) {
            getConfig().setType("bt");
                BluetoothViewModel bluetoothViewModel2=viewModel;
            // Throws if initViews has not yet assigned viewModel.
            if (bluetoothViewModel2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vm");
            }else {
                                bluetoothViewModel=bluetoothViewModel2;
            }
                bluetoothViewModel.startScan(requireActivity());
        }else if(index==1){
            getConfig().setType("usb");
                BluetoothViewModel bluetoothViewModel3=viewModel;
            if (bluetoothViewModel3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vm");
                        bluetoothViewModel3=null;
            }
                bluetoothViewModel3.stopScan();
            AppModel appModel=AppModel.INSTANCE;
            Context requireContext=requireContext();
                        Intrinsics.checkNotNullExpressionValue(requireContext,"requireContext()");
                // Opens the USB device with the default address
                AppModel.openDevice(appModel,requireContext,"usb",null,4,null);
        }
    }
    /**
     * Index 0 shows the Bluetooth panel and device list and hides the connected panel; index 1
     * hides both panels. Any other index leaves the views unchanged.
     */
    private final void updateLayout(int index) {
                    if(index==0){
            View v=getView();
            LinearLayout llBluetooth=v.findViewById(R.id.bluetooth_panel);
            llBluetooth.setVisibility(View.VISIBLE);
            View v3=getView();
            LinearLayout deviceLayout=v3.findViewById(R.id.connected_panel);
                                    deviceLayout.setVisibility(View.GONE);
            View v4=getView();
            ListView llUsb=v4.findViewById(R.id.device_list);
            llUsb.setVisibility(View.VISIBLE);
                    } else if(index==1){
            View v=getView();
            LinearLayout btDevices=v.findViewById(R.id.bluetooth_panel);
            btDevices.setVisibility(View.GONE);
            View v2=getView();
            LinearLayout btList=v2.findViewById(R.id.connected_panel);
            btList.setVisibility(View.GONE);
                    }
    }
    @Override
    public void initViews() {
        // Created before the try so that the finally block always has a join point to pass on.
        JoinPoint joinPoint=Factory.makeJP(traceJoinPoint,this,this);
        try {
            super.initViews();
            int i2=0;
            // i is 0 only when the saved type equals "bt"; any other value, including an unset
            // null type, selects 1 (USB).
            int i=0;
            View v=getView();
            if(!Intrinsics.areEqual(getConfig().getType(),"bt")){
                i=1;
            }
            ButtonGroup bg=v.findViewById(R.id.connection_type);
            String btStr=getString(R.string.controller_bt);
            Intrinsics.checkNotNullExpressionValue(btStr,"getString(R.string.controller_bt)");
            String usbStr=getString(R.string.controller_usb);
            Intrinsics.checkNotNullExpressionValue(usbStr,"getString(R.string.controller_usb)");
            // Item ids 0 and 1 match the indices that switchMode and updateLayout handle.
            bg.setItems(i,new int[]{0,1}, new String[]{btStr,usbStr});
            updateLayout(i);
            ButtonGroup b2=v.findViewById(R.id.connection_type);
            b2.setOnSelectListener(new ButtonGroup.OnSelectListener(){

                @Override
                public void onSelect(ButtonGroup v,int index){
                    Intrinsics.checkNotNullParameter(v,"v");
                    selectController(PhoneControllerFragment.this,index);
                }

            });
            // When the type is not "bt", the value 4 (View.INVISIBLE) hides the scan button but
            // keeps its space; otherwise i2, which is 0 (View.VISIBLE), shows it.
            v.findViewById(R.id.bluetooth_scan).setVisibility(!Intrinsics.areEqual(getConfig().getType(),"bt")?4:i2);
            // Scan clicks go through switchMode(0), so they also rewrite the saved type to "bt"
            // and refresh the layout.
            v.findViewById(R.id.bluetooth_scan).setOnClickListener((v2)->switchMode(0));
            Context requireContext=requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext,"requireContext()");
            adapter=new DeviceListAdapter(requireContext);
            ((ListView)(v.findViewById(R.id.device_list))).setAdapter(adapter);
            ((ListView)(v.findViewById(R.id.device_list))).setOnItemClickListener((parent,view,position,id)->{
                // A tap opens the device only when its address differs from the selected one. For
                // example, after setActive clears the selection, any tap opens that device and
                // records its address.
                DeviceListAdapter aa=adapter;
                if(aa==null){
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    aa=null;
                }
                BluetoothDevice dev=(BluetoothDevice)aa.getItem(position);
                BluetoothViewModel v1=viewModel;
                if(v1==null){
                    Intrinsics.throwUninitializedPropertyAccessException("vm");
                    v1=null;
                }
                if(!Intrinsics.areEqual(v1.getSelectedAddress(),dev.getAddress())){
                    v1=viewModel;
                    if(v1==null){
                        Intrinsics.throwUninitializedPropertyAccessException("vm");
                        v1=null;
                    }
                    v1.stopScan();
                    AppModel appModel=AppModel.INSTANCE;
                    Context requireContext1=requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext1,"requireContext()");
                    String address=dev.getAddress();
                    Intrinsics.checkNotNullExpressionValue(address,"dev.address");
                    appModel.openDeviceAt(requireContext1,"bt",address);
                    v1=viewModel;
                    if(v1==null){
                        Intrinsics.throwUninitializedPropertyAccessException("vm");
                        v1=null;
                    }
                    String address1=dev.getAddress();
                    Intrinsics.checkNotNullExpressionValue(address1,"dev.address");
                    v1.setSelectedAddress(address1);
                }});
            // viewModel is assigned after the listeners are attached; the listeners read it only
            // when they fire.
            BluetoothViewModel bb=new ViewModelProvider(this).get(BluetoothViewModel.class);
            viewModel=bb;
            if(bb==null){
                Intrinsics.throwUninitializedPropertyAccessException("vm");
                bb=null;
            }
            // While loading is true, the progress bar shows and the scan button hides, and the
            // reverse when it is false; null is ignored.
            observe(bb.getLoading(),l->{
                if(l!=null){
                    View l2=getView();
                    ProgressBar l3=l2.findViewById(R.id.scan_progress);
                    l3.setVisibility(l?View.VISIBLE:View.GONE);
                    View l4=getView();
                    TextView l5=l4.findViewById(R.id.bluetooth_scan);
                    l5.setVisibility(!l?View.VISIBLE:View.GONE);
                }});
            bb=viewModel;
            if(bb==null){
                Intrinsics.throwUninitializedPropertyAccessException("vm");
                bb=null;
            }
            // Each non-null device list replaces the adapter's items.
            observe(bb.getDevices(),d->{
                if(d!=null){
                    DeviceListAdapter dd=adapter;
                    if(dd==null){
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        dd=null;
                    }
                    dd.setItems(d);
                }});
        } finally {
            // Runs whether or not the body threw, passing the join point created at the start.
            VendorAction.getInstance().afterOnResume(joinPoint);
        }
    }

/**
 * Builds the static join point describing execution of the initView method for this class.
 */
private static void initJoinPoints(){
        Factory factory=new Factory("PhoneControllerFragment.kt",PhoneControllerFragment.class);
    traceJoinPoint=factory.makeSJP("method-execution",factory.makeMethodSig("1","initView","com.ixdenix.ags.view.fragment.settings.PhoneControllerFragment","","","","void"),34);
}
/**
 * Holds no members; its marker constructor only delegates to the private one.
 */
public static final class Companion{
    private Companion(){}

    public Companion(DefaultConstructorMarker marker){
        this();
    }
}}
