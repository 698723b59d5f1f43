/*
 * Mutable holder for seven integer readings of the 2.4G uplink and downlink, handed to listeners
 * through IRCProtocolListener.onParam24G. Each field starts at 0 and changes only through its
 * setter. No units or ranges are checked, so a caller gets exactly the integers a parser stored.
 */
package com.selrevio.imagetransmission.contract.protocol;

/**
 * Description: 2.4G 遥调 上下行参数
 */
public class Param24G {
    private int mFrequency; // 频率
    private int mLossRate; // 丢包率
    private int mValidPkg; // 有效包数
    private int mValidPkgRate; // 有效包率
    private int mUpload; // 上传数据率
    private int mDownload; // 下传数据率
    private int mVideoDownload; // 视频下传数据率

    /**
     * Getters and setters read and write the fields directly, with no validation, copying or side
     * effects.
     */
    public int getDownload() {
        return mDownload;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public int getLossRate() {
        return mLossRate;
    }

    public int getUpload() {
        return mUpload;
    }

    public int getValidPkg() {
        return mValidPkg;
    }

    public int getValidPkgRate() {
        return mValidPkgRate;
    }

    public int getVideoDownload() {
        return mVideoDownload;
    }

    public void setDownload(int download) {
        mDownload = download;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public void setLossRate(int lossRate) {
        mLossRate = lossRate;
    }

    public void setUpload(int upload) {
        mUpload = upload;
    }

    public void setValidPkg(int validPkg) {
        mValidPkg = validPkg;
    }

    public void setValidPkgRate(int validPkgRate) {
        mValidPkgRate = validPkgRate;
    }

    public void setVideoDownload(int videoDownload) {
        mVideoDownload = videoDownload;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order under its m-prefixed name, which gives a compact
        // form for log lines.
        return "Param24G{" +
                "mFrequency=" + mFrequency +
                ", mLossRate=" + mLossRate +
                ", mValidPkg=" + mValidPkg +
                ", mValidPkgRate=" + mValidPkgRate +
                ", mUpload=" + mUpload +
                ", mDownload=" + mDownload +
                ", mVideoDownload=" + mVideoDownload +
                '}';
    }
}
