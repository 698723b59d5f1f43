/*
 * Stand-in for the serial camera's control protocol, which SerialVideoSurface sends on the
 * camera's serial line. No file of the program gives its frames ("VKProtocol" is otherwise only the
 * log tag of the flight controller's codec, whose messages carry no camera command), so switching
 * the camera and resetting its control send nothing here.
 */
package app.serial;

import serial.link.SerialLink;

public final class VKProtocol {

    public VKProtocol(SerialLink port) {
    }

    public void switchToAttachedCamera() {
    }

    public void switchToFrontCamera() {
    }

    public void reset() {
    }
}
