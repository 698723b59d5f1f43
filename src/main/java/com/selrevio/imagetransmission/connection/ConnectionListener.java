/*
 * Connect and disconnect callback, with type codes for USB, AOA and wireless.
 */
package com.selrevio.imagetransmission.connection;

public interface ConnectionListener {
    int TYPE_USB = 0;
    int TYPE_AOA = 1;
    int TYPE_WIRELESS = 2;

    void onConnected(int type);

    void onDisconnected(int type);

}
