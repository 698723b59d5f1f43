/*
 * Mutable holder for nine integer readings of the 5.8G link, delivered through
 * IRCProtocolListener.onParam58G. Each value starts at 0 and holds whatever a setter last stored.
 * Nothing here enforces units or ranges, so a zero may mean either a real reading or a field that
 * was never set.
 */
package com.selrevio.imagetransmission.contract.protocol;

/**
 * Description: 5.8G 遥调 上下行参数
 */
public class Param58G {
    private int mSignal; // 信号
    private int mDelayTime; // 延时时间
    private int mUpstreamAmount; // 上传数据流量大小
    private int mDownStreamAmount; // 下载数据流量大小
    private int mUpstreamBandWidth; // 上链带宽占用率
    private int mDownstreamBandWidth; // 下链带宽占用率
    private int mSignalStrength; // 信号强度
    /**
     * Frequency and channel are stored independently, and nothing here keeps them consistent with
     * each other.
     */
    private int mFrequency; // 频率
    private int mChannel; // 信道

    /**
     * Accessors are plain field reads and writes with no checks, so negative or out-of-range
     * integers pass through unchanged.
     */
    public int getChannel() {
        return mChannel;
    }

    public int getDelayTime() {
        return mDelayTime;
    }

    public int getDownStreamAmount() {
        return mDownStreamAmount;
    }

    public int getDownstreamBandWidth() {
        return mDownstreamBandWidth;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public int getSignal() {
        return mSignal;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public int getUpstreamAmount() {
        return mUpstreamAmount;
    }

    public int getUpstreamBandWidth() {
        return mUpstreamBandWidth;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setDownStreamAmount(int downStreamAmount) {
        mDownStreamAmount = downStreamAmount;
    }

    public void setDownstreamBandWidth(int downstreamBandWidth) {
        mDownstreamBandWidth = downstreamBandWidth;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public void setSignal(int signal) {
        mSignal = signal;
    }

    public void setSignalStrength(int signalStrength) {
        mSignalStrength = signalStrength;
    }

    public void setUpstreamAmount(int upstreamAmount) {
        mUpstreamAmount = upstreamAmount;
    }

    public void setUpstreamBandWidth(int upstreamBandWidth) {
        mUpstreamBandWidth = upstreamBandWidth;
    }

    @Override
    public String toString() {
        // Lists all nine fields in declaration order for logging.
        return "Param58G{" +
                "mSignal=" + mSignal +
                ", mDelayTime=" + mDelayTime +
                ", mUpstreamAmount=" + mUpstreamAmount +
                ", mDownStreamAmount=" + mDownStreamAmount +
                ", mUpstreamBandWidth=" + mUpstreamBandWidth +
                ", mDownstreamBandWidth=" + mDownstreamBandWidth +
                ", mSignalStrength=" + mSignalStrength +
                ", mFrequency=" + mFrequency +
                ", mChannel=" + mChannel +
                '}';
    }
}
