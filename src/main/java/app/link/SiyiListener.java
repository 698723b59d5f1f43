/*
 * Mirror of GalbedexListener for the SiyiProtocol probe. While the DroneProtocol probe is still
 * set, the first status received makes the SiyiProtocol the scanner's delegate, stores the choice
 * in the app config and clears the scan. All callbacks are relayed to the outer reporter.
 */
package app.link;

import java.util.Objects;

import app.geo.MappedLogWriter;
import telemetry.Drone;
import telemetry.SiyiProtocol;

final class SiyiListener implements Drone.Reporter {

    final Drone.Reporter listener;

    final ControllerScanner scanner;

    SiyiListener(Drone.Reporter listener, ControllerScanner scanner) {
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
        if (ControllerScanner.getGalbedexController(scanner) != null) {

            ControllerScanner.onControllerFound(scanner, "SiYi");

            AppConfig.INSTANCE.setController("siyi");
            MappedLogWriter.writeLog("found siyi controller");

            // Fetched before resetScan clears it.
            SiyiProtocol siyiController = ControllerScanner.getSiyiController(scanner);
            Objects.requireNonNull(siyiController);

            ControllerScanner.setDelegate(scanner, siyiController);
            ControllerScanner.resetScan(scanner);
        }

        listener.onStatus(key, value);
    }
}
