/*
 * Holds traffic statistics for one connection: its type, name, byte count, loss count and sequence
 * number. Only the type is fixed at construction, and everything else is filled in through
 * setters. The fields are read back only through toString.
 */
package com.selrevio.imagetransmission.connection;

import java.util.Objects;

/*
 * Description : 连接信息
 */
public class ConnAttribute {

    /**
     * 连接类型
     */
    private int type;
    /**
     * 连接名称
     */
    private String name;
    /**
     * 数据流量
     */
    private long byteCount;
    /**
     * 丢包数
     */
    private long lossCount;
    /**
     * 序列号
     */
    private int seq;

    public ConnAttribute(int type) {
        this.type = type;
    }

    public void setByteCount(long byteCount) {
        this.byteCount = byteCount;
    }

    public void setLossCount(long lossCount) {
        this.lossCount = lossCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnAttribute)) return false;
        ConnAttribute that = (ConnAttribute) o;
        // Counters and seq are left out, so a record with updated counts still equals the earlier
        // one. Changing the name alters the hash, so don't rename an object while it is held in a
        // hash set or map.
        return type == that.type && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return "ConnAttribute{" +
                "mType=" + type +
                ", mName='" + name + '\'' +
                ", mByteCount=" + byteCount +
                ", mLossCount=" + lossCount +
                ", mSeq=" + seq +
                '}';
    }
}
