/*
 * Carries one cloud log record: the device and session that produced it, when it happened, the log
 * name, a call count, its text and an extra field. It is a mutable bean with a no-argument
 * constructor, an all-fields constructor, accessors, and a toString for readable output.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * 云端日志实体类
 */

public class CloudLog {

    private String ak;          //设备key
    private String did;         //设备ID
    private long tid;           //会话Id
    private long ct;            //时间戳
    private String code;        //云端日志名
    private int cc;             //调用次数
    private String msg;         //内容
    private String extras;      //扩展

    /**
     * Leaves the strings null and tid, ct and cc at 0 until setters fill them.
     */
    public CloudLog() {
        super();
    }

    /**
     * Takes fields in declaration order; tid and ct are both long, so swapping them compiles
     * unnoticed.
     */
    public CloudLog(String ak, String did, long tid, long ct, String code, int cc, String msg, String extras) {
        this.ak = ak;
        this.did = did;
        this.tid = tid;
        this.ct = ct;
        this.code = code;
        this.cc = cc;
        this.msg = msg;
        this.extras = extras;
    }

    public String getAk() {
        return ak;
    }

    public int getCc() {
        return cc;
    }

    public String getCode() {
        return code;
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

    public String getMsg() {
        return msg;
    }

    public long getTid() {
        return tid;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public void setCc(int cc) {
        this.cc = cc;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        // Prints strings in single quotes and numbers bare. A null string prints inside the
        // quotes, for example ak='null', so it looks like text; msg is printed whole however long
        // it is.
        return "CloudLog{" +
                "ak='" + ak + '\'' +
                ", did='" + did + '\'' +
                ", tid=" + tid +
                ", ct=" + ct +
                ", code='" + code + '\'' +
                ", cc=" + cc +
                ", msg='" + msg + '\'' +
                ", extras='" + extras + '\'' +
                '}';
    }
}
