/*
 * Takes a dual-connection client at construction but keeps no state.
 */
package com.selrevio.imagetransmission.connection;

import app.stream.DoubleConnectionClient;

public class CameraController {

    public CameraController(DoubleConnectionClient connectClient) {

    }
}
