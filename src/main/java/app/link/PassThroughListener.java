/*
 * Wraps a reporter so raw packets pass through unchanged while every status callback is dropped.
 */
package app.link;

import telemetry.Drone;

final class PassThroughListener implements Drone.Reporter {

    final Drone.Reporter listener;

    PassThroughListener(Drone.Reporter listener) {
        this.listener = listener;
    }

    @Override
    public void onPacket(int tag, byte[] timestamp) {
        listener.onPacket(tag, timestamp);
    }

    @Override
    public void onStatus(String key, Object value) {
        // status values are not passed on
    }
}
