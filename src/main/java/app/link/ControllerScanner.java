/*
 * Keeps one transport link open, USB through AgsService or otherwise BluetoothClient, and sends
 * every command through a replaceable delegate that starts as a DefaultProtocol whose status
 * reports are dropped. When the link reports it is connected, a scan creates a DroneProtocol and a
 * SiyiProtocol, starts a session on each and feeds both every received byte. The first probe whose
 * listener gets a status while both are still set becomes the delegate, and the scan is then
 * cleared. The static accessors let the package-private listener classes read and change this
 * shared scan state, and a timer clears both probes if neither has answered two seconds after the
 * scan starts.
 */
package app.link;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import app.device.EventBus;
import config.AgricultureConfig;
import state.AppState;
import telemetry.DefaultProtocol;
import telemetry.Drone;
import telemetry.DroneProtocol;
import telemetry.SiyiProtocol;
import app.usb.AgsService;
import app.usb.BluetoothClient;
import app.usb.Link;
import com.ixdenix.ags.R;
import kotlin.concurrent.TimersKt;

/**
 * Opens a USB or device link, then probes for a Galbedex or SiYi controller; whichever reports
 * status first becomes the delegate for all commands.
 */
public final class ControllerScanner extends BaseController implements Link.Sink, Link.ByteHandler, Link.Listener {

  /**
   * Application context stored by connectDevice and used by onConnectionChanged to look up voice
   * strings.
   */
  private Context appContext;
  private AgricultureConfig config;
  private Link activeLink;
  /**
   * Address passed to the last connect; it is saved into the config once the link reports
   * connected.
   */
  private String deviceName = "";

  private final PassThroughListener passThroughListener;
  /**
   * Receives every forwarded command and every received byte; setDelegate replaces it when a probe
   * answers.
   */
  private Drone delegate;

  private final SiyiListener siyiListener;
  private final GalbedexListener galbedexListener;

  private Timer scanTimer;
  /**
   * Both probes are non-null only between startScan and clearControllers, and receive feeds them
   * only in that window; each listener tests the other probe to tell whether the scan is still
   * open.
   */
  private DroneProtocol galbedexController;
  private SiyiProtocol siyiController;


  public ControllerScanner(Drone.Reporter listener) {
    super(listener);


    passThroughListener = new PassThroughListener(listener);
    siyiListener = new SiyiListener(listener, this);
    galbedexListener = new GalbedexListener(listener, this);

    // Until a scan picks a controller, commands go to a DefaultProtocol whose status callbacks
    // PassThroughListener discards, while packets still reach the caller.
    this.delegate = new DefaultProtocol(this, passThroughListener);
  }

  private void connectDevice(Context context, String target, String options) {
    appContext = context.getApplicationContext();
    deviceName = options;
    config = new AgricultureConfig(appContext);
    Link link;

    // Any target other than exactly "usb", including null, is handled as Bluetooth with options as
    // the address, and only this branch reports connection status 1 before opening.
    if ("usb".equals(target)) {
      link = new AgsService(appContext, this);
    } else {
      getListener().onStatus("connection", 1);
      link = new BluetoothClient(options, this);
    }

    activeLink = link;
    // The link is stored before it opens so that write can reach it; the listener is attached only
    // after open returns.
    link.open();

    if (activeLink != null) {
      activeLink.setListener(this);
    }

  }

  private void clearControllers() {
    // Cancelling the timer and dropping both probes ends the scan, because receive stops feeding
    // them and neither listener's check passes any more.
    if (scanTimer != null) {
      scanTimer.cancel();
    }
    galbedexController = null;
    siyiController = null;
  }

  private void controllerFound(String name) {
    Log.d("jdoe", "found " + name + " controller");

    if (scanTimer != null) {
      scanTimer.cancel();
    }
  }

  private void startScan() {

    // A fresh scan cancels any earlier timer so that an old timeout cannot clear the new probes.
    if (this.scanTimer != null) {
      scanTimer.cancel();
    }

    DroneProtocol galbedexController = new DroneProtocol(this, galbedexListener);
    this.galbedexController = galbedexController;
    galbedexController.startSession();

    SiyiProtocol siyiController = new SiyiProtocol(this, siyiListener);
    this.siyiController = siyiController;
    siyiController.startSession();

    Log.d("jdoe", "looking for Galbedex/SiYi controller");
    // Kotlin's timer(null, false) creates an unnamed, non-daemon Timer.
    Timer scanTimer = TimersKt.timer(null, false);
    this.scanTimer = scanTimer;

    // The first run comes after 2000 ms; clearControllers cancels this same timer from inside the
    // task, so the 10000 ms period never produces a second run.
    scanTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        Log.d("jdoe", "found nothing");
        ControllerScanner.this.clearControllers();
      }
    }, 2000L, 10000L);
  }

  public static final void resetScan(ControllerScanner scanner) {
    scanner.clearControllers();
  }

  public static final void onControllerFound(ControllerScanner scanner, String name) {
    scanner.controllerFound(name);
  }

  public static final SiyiProtocol getSiyiController(ControllerScanner scanner) {
    return scanner.siyiController;
  }

  public static final DroneProtocol getGalbedexController(ControllerScanner scanner) {
    return scanner.galbedexController;
  }

  public static final void setDelegate(ControllerScanner scanner, Drone delegate) {
    scanner.delegate = delegate;
  }

  @Override
  public void sendCommand(String ctl, String msg) {
    delegate.sendCommand(ctl, msg);
  }

  @Override
  public void onConnectionChanged(boolean connected) {
    // Each connect saves the device and restarts the scan, so a reconnect probes again even when a
    // delegate was already chosen.
    if (connected) {
      config.setDevice(deviceName);
      this.startScan();
    }

    getListener().onStatus("connection", connected ? 2 : 0);

    int sid = connected ? R.string.voicePairSuccessful : R.string.voicePairFailed;
    EventBus.instance.postVoiceEvent(appContext.getString(sid));
  }

  @Override
  public void endSession() {
    delegate.endSession();
  }

  @Override
  public void startSession() {
    delegate.startSession();
  }

  @Override
  public byte[] receive(byte[] data) {

    // Incoming bytes go to each live probe and also to the current delegate; nothing is handed
    // back to the link.
    if (galbedexController != null) {
      galbedexController.receive(data);
    }

    if (siyiController != null) {
      siyiController.receive(data);
    }

    delegate.receive(data);

    return null;
  }

  @Override
  public void requestStatus() {
    delegate.requestStatus();
  }

  @Override
  public void requestVersion() {
    delegate.requestVersion();
  }

  @Override
  public void requestSettings() {
    delegate.requestSettings();
  }

  @Override
  public void write(byte[] packet) {
    if (activeLink != null) {
      activeLink.transmit(packet);
    }
  }

  @Override
  public void connect(Context context, String protocol, String address) {
    // Any open link is closed before connectDevice builds and stores its replacement.
    Link link = activeLink;

    if (link != null) {
      link.close();
    }

    this.connectDevice(context, protocol, address);
  }

  @Override
  public void disconnect() {
    Link link = activeLink;

    if (link != null) {
      link.close();
    }

    // The scan stops, but the delegate stays as it was, so later commands still go to the last
    // chosen protocol.
    this.clearControllers();
  }

  @Override
  public void resetSettings() {
    delegate.resetSettings();
  }

  @Override
  public void sendPayload(int txType, byte[] sessionId) {
    delegate.sendPayload(txType, sessionId);
  }

  @Override
  public void forwardRtcm(byte[] queue) {
    delegate.forwardRtcm(queue);
  }

  @Override
  public void sendRtcm(byte[] buffer) {
    delegate.sendRtcm(buffer);
  }

  @Override
  public void autoConnect(Context context) {
    AgricultureConfig config = new AgricultureConfig(context);

    // && binds tighter than ||: a saved "usb" type connects whatever AppState says, while any
    // other type needs a non-empty saved device and a ready app state. For example, type "bt" with
    // device "" never connects.
    if ("usb".equals(config.getType()) || !"".equals(config.getDevice()) && AppState.isReady()) {
      Link link = activeLink;

      if (link != null) {
        link.close();
      }

      this.connectDevice(context, config.getType(), config.getDevice());
    }
  }
}
