package app.link;

import android.content.Context;

import telemetry.Drone;

/** A link to the drone's radio controller with the protocol it runs. */
public abstract class BaseController implements Drone {

    private final Drone.Reporter listener;

    protected BaseController(Drone.Reporter listener) {
        this.listener = listener;
    }

    public final Drone.Reporter getListener() {
        return listener;
    }

    public abstract void connect(Context context, String type, String address);

    /** Connects as the saved settings say. */
    public abstract void autoConnect(Context context);

    public abstract void disconnect();
}
