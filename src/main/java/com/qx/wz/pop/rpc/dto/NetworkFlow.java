/*
 * Carries one network-flow record: device key, device ID, session ID, timestamp, the cate code,
 * the flow value and an extra string. It shares CloudLog's identifying fields (ak, did, tid, ct,
 * extras) but records a long flow value in place of a log name, count and message.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * 网络流量实体类
 */

public class NetworkFlow {

    private String ak;          //设备key
    private String did;         //设备ID
    private long tid;           //会话Id
    private long ct;            //时间戳
    private String cate;        //时间编码
    private long fz;            //流量值
    private String extras;      //扩展

    /**
     * Leaves the strings null and tid, ct and fz at 0.
     */
    public NetworkFlow() {
        super();
    }

    /**
     * tid and ct are adjacent longs, so swapping them at a call site compiles unnoticed.
     */
    public NetworkFlow(String ak, String did, long tid, long ct, String cate, long fz, String extras) {
        this.ak = ak;
        this.did = did;
        this.tid = tid;
        this.ct = ct;
        this.cate = cate;
        this.fz = fz;
        this.extras = extras;
    }

    public String getAk() {
        return ak;
    }

    public String getCate() {
        return cate;
    }

    public long getCt() {
        return ct;
    }

    public String getDid() {
        return did;
    }

    public String getExtras() {
        return extras;
    }

    public long getFz() {
        return fz;
    }

    public long getTid() {
        return tid;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setFz(long fz) {
        this.fz = fz;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        // Same layout as CloudLog's toString: strings quoted, numbers bare.
        return "NetworkFlow{" +
                "ak='" + ak + '\'' +
                ", did='" + did + '\'' +
                ", tid=" + tid +
                ", ct=" + ct +
                ", cate='" + cate + '\'' +
                ", fz=" + fz +
                ", extras='" + extras + '\'' +
                '}';
    }
}
