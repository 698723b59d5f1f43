/*
 * Base for correction sources: a subclass pushes received bytes through dispatch, which hands them
 * first to the single listener and then to each registered sink in order. The stream finishes
 * itself when its last sink is removed.
 */
package app.rtcm;

import java.util.ArrayList;
import java.util.List;

public abstract class RtcmStream {

    public interface StreamListener {
        void onData(byte[] data);

        void onConnectionChanged(boolean state);

        void onLocation(String text1, double lat, double lng);
    }

    public interface DataSink {
        void onBytes(byte[] data);
    }

    private final StreamListener listener;
    private final List<DataSink> sinks = new ArrayList<>();

    public RtcmStream(StreamListener listener) {
        this.listener = listener;
    }

    public final StreamListener getListener() {
        return listener;
    }

    public final void addSink(DataSink s) {
        // Duplicates are not checked, so a sink added twice receives each chunk twice.
        sinks.add(s);
    }

    public final void removeSink(DataSink s) {
        sinks.remove(s);
        // Runs even if s was never registered, as long as the list ends up empty.
        if (sinks.isEmpty()) {
            onFinished();
        }
    }

    public void onPosition(double lat, double lng, double alt) {
        // do nothing
    }

    public abstract void onFinished();

    protected final void dispatch(byte[] data) {
        listener.onData(data);
        for (DataSink s : sinks) {
            s.onBytes(data);
        }
    }
}
