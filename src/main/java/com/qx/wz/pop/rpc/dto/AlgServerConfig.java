/*
 * Groups one full configuration delivery under a version string: general server settings, the
 * algorithm section, a list of per-sentence settings and the inertial-log settings. It only holds
 * references, so each part is set and read independently and any part may stay null.
 */
package com.qx.wz.pop.rpc.dto;

import java.util.List;

public class AlgServerConfig extends BaseServerConfig {

    private String configVersion;
    private ServerConfig serverConfig;
    private AlgInfoServerConfig algInfoServerConfig;
    /**
     * Each entry configures one named item; the list keeps whatever order and duplicates it was
     * given.
     */
    private List<SentenceServerConfig> configList;
    private InertialLogConfig inertialLogConfig;

    public AlgInfoServerConfig getAlgInfoServerConfig() {
        return algInfoServerConfig;
    }

    public List<SentenceServerConfig> getConfigList() {
        return configList;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public InertialLogConfig getInertialLogConfig() {
        return inertialLogConfig;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public void setAlgInfoServerConfig(AlgInfoServerConfig algInfoServerConfig) {
        this.algInfoServerConfig = algInfoServerConfig;
    }

    public void setConfigList(List<SentenceServerConfig> configList) {
        this.configList = configList;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public void setInertialLogConfig(InertialLogConfig inertialLogConfig) {
        this.inertialLogConfig = inertialLogConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }
}
