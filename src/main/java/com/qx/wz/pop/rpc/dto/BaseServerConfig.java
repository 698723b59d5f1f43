/*
 * Empty common supertype that several configuration beans here extend; it adds no state.
 */
package com.qx.wz.pop.rpc.dto;

public class BaseServerConfig {

    public BaseServerConfig() {
    }
}
