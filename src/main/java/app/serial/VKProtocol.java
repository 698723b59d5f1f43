/*
 * The serial camera's control protocol, which SerialVideoSurface sends on the camera's serial
 * line. No file of the program gives its frames ("VKProtocol" is otherwise only the
 * log tag of the flight controller's codec, whose messages carry no camera command), so this one
 * and the camera stand-in (standin/SerialCameraStandIn) agree on a plain wire form of their own:
 * one ASCII line a command, "CAM 1" (the attached camera), "CAM 0" (the front camera), "RESET".
 */
package app.serial;

import java.nio.charset.StandardCharsets;

import serial.link.SerialLink;

public final class VKProtocol {

    private final SerialLink port;

    public VKProtocol(SerialLink port) {
        this.port = port;
    }

    public void switchToAttachedCamera() {
        send("CAM 1");
    }

    public void switchToFrontCamera() {
        send("CAM 0");
    }

    public void reset() {
        send("RESET");
    }

    private void send(String command) {
        port.write((command + "\n").getBytes(StandardCharsets.US_ASCII));
    }
}
