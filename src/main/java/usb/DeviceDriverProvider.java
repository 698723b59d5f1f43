/*
 * Exposes a driver's transports as a list of ClientBase objects.
 */
package usb;

import java.util.List;

public interface DeviceDriverProvider {

    List<ClientBase> getTransports();

}
