/*
 * Relays DroneProtocol callbacks to the outer reporter. On the first status seen while the
 * SiyiProtocol probe is still set, it makes the DroneProtocol the scanner's delegate, stores the
 * choice in the app config and clears the scan. A later status finds that probe null and is only
 * forwarded.
 */
package app.link;

import java.util.Objects;

import app.geo.MappedLogWriter;
import telemetry.Drone;
import telemetry.DroneProtocol;

final class GalbedexListener implements Drone.Reporter {

    final Drone.Reporter listener;
    final ControllerScanner scanner;

    GalbedexListener(Drone.Reporter listener, ControllerScanner scanner) {
        this.listener = listener;
        this.scanner = scanner;
    }

    @Override
    public void onPacket(int status, byte[] data) {
        listener.onPacket(status, data);
    }

    @Override
    public void onStatus(String key, Object value) {

        // both protocols are only set while a scan is running
        if (ControllerScanner.getSiyiController(scanner) != null) {

            ControllerScanner.onControllerFound(scanner, "galbedex");

            AppConfig.INSTANCE.setController("galbedex");
            MappedLogWriter.writeLog("found galbedex controller");

            // Read before resetScan, which nulls both probes.
            DroneProtocol galbedexController = ControllerScanner.getGalbedexController(scanner);
            Objects.requireNonNull(galbedexController);

            ControllerScanner.setDelegate(scanner, galbedexController);
            ControllerScanner.resetScan(scanner);
        }

        // Every status, including the one that won the scan, still reaches the outer listener.
        listener.onStatus(key, value);
    }

}
