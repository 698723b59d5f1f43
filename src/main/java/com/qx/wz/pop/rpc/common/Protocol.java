/*
 * Maps a fixed set of protocol names to enum constants, and back again through getProtocolName.
 */
package com.qx.wz.pop.rpc.common;

public enum Protocol {
    REST("rest"),STRING("string");
    private String type;

    Protocol(String type) {
        this.type = type;
    }

    public static Protocol getProtocol(String type) {
        for (Protocol protocol : Protocol.values()) {
            if (protocol.type.equals(type)) {
                return protocol;
            }
        }
        // Reached for unknown names, names in different case, or a null name, so callers must
        // handle a null result.
        return null;
    }

    public final String getProtocolName() {
        return type;
    }
}
