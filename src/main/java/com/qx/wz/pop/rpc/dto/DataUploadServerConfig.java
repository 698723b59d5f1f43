/*
 * Holds the client's upload switches and intervals for three kinds of data: location, cloud logs
 * and network flow. Each kind has a boolean switch and a long interval. Nothing here ties the two
 * together, so an interval is stored even when its switch is off. It extends the shared empty
 * config supertype and only carries values.
 */
package com.qx.wz.pop.rpc.dto;

public class DataUploadServerConfig extends BaseServerConfig {

    private long networkFlowUploadInterval;
    private boolean needUploadLocation;
    private long locationUploadInterval;
    private boolean needUploadCloudLog;
    private long cloudLogUploadInterval;
    private boolean needUploadNetworkFlow;

    /**
     * All three switches start false and all intervals at 0, so a bean built this way asks for no
     * uploads until it is set.
     */
    public DataUploadServerConfig() {

    }

    /**
     * Parameter order does not group the pairs: networkFlowUploadInterval comes first but
     * needUploadNetworkFlow last, with the location and cloud-log pairs in between. Two kinds of
     * value (booleans and longs) in mixed order make transposed arguments easy to miss.
     */
    public DataUploadServerConfig(long networkFlowUploadInterval, boolean needUploadLocation, long locationUploadInterval, boolean needUploadCloudLog, long cloudLogUploadInterval, boolean needUploadNetworkFlow) {
        this.networkFlowUploadInterval = networkFlowUploadInterval;
        this.needUploadLocation = needUploadLocation;
        this.locationUploadInterval = locationUploadInterval;
        this.needUploadCloudLog = needUploadCloudLog;
        this.cloudLogUploadInterval = cloudLogUploadInterval;
        this.needUploadNetworkFlow = needUploadNetworkFlow;
    }

    public long getCloudLogUploadInterval() {
        return cloudLogUploadInterval;
    }

    public long getLocationUploadInterval() {
        return locationUploadInterval;
    }

    public long getNetworkFlowUploadInterval() {
        return networkFlowUploadInterval;
    }

    public boolean isNeedUploadCloudLog() {
        return needUploadCloudLog;
    }

    public boolean isNeedUploadLocation() {
        return needUploadLocation;
    }

    public boolean isNeedUploadNetworkFlow() {
        return needUploadNetworkFlow;
    }

    public void setCloudLogUploadInterval(long cloudLogUploadInterval) {
        this.cloudLogUploadInterval = cloudLogUploadInterval;
    }

    public void setLocationUploadInterval(long locationUploadInterval) {
        this.locationUploadInterval = locationUploadInterval;
    }

    public void setNeedUploadCloudLog(boolean needUploadCloudLog) {
        this.needUploadCloudLog = needUploadCloudLog;
    }

    public void setNeedUploadLocation(boolean needUploadLocation) {
        this.needUploadLocation = needUploadLocation;
    }

    public void setNeedUploadNetworkFlow(boolean needUploadNetworkFlow) {
        this.needUploadNetworkFlow = needUploadNetworkFlow;
    }

    public void setNetworkFlowUploadInterval(long networkFlowUploadInterval) {
        this.networkFlowUploadInterval = networkFlowUploadInterval;
    }
}
