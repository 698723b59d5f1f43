/*
 * Carries one collection session record: the device's app key and id, a task id, a collection
 * time, SDK and OS details, the device model, the user id and a free-form extras string. It is a
 * plain mutable bean with a no-arg constructor, an all-fields constructor, getters, setters and a
 * toString. It has no equals or hashCode, so two Track objects compare by identity even when every
 * field matches.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * Track
 * 差分采集会话
 *
 */
public class Track
{

  private String ak;                // 分配给设备的appkey
  private String did;               // 设备唯一标识
  /**
   * A long that defaults to 0 under the no-arg constructor, so 0 cannot be told apart from an id
   * that was never set.
   */
  private long tid;                 // 此次采集task的标识
  private long ct;                  // 采集时间   ms
  private String st;                // sdk 类型
  private String sv;                // sdk 版本
  private String on;                // 操作系统名称
  private String ov;                // 操作系统版本
  private String model;             // 设备的型号
  private String au;                // 用户Id, 用于区分谁使用此设备
  /**
   * Unlike the other fields it carries no comment, and this class enforces no format on its
   * content.
   */
  private String extras;


  public Track() {
  }

  /**
   * Arguments follow field order. st, sv, on, ov, model and au are six adjacent Strings, so
   * swapping any two still compiles and stores the values in the wrong fields.
   */
  public Track(String ak, String did, long tid, long ct, String st, String sv,
               String on, String ov, String model, String au, String extras)
  {
    this.ak = ak;
    this.did = did;
    this.tid = tid;
    this.ct = ct;
    this.st = st;
    this.sv = sv;
    this.on = on;
    this.ov = ov;
    this.model = model;
    this.au = au;
    this.extras = extras;
  }

  public String getAk()
  {
    return ak;
  }

  public String getAu()
  {
    return au;
  }

  public long getCt()
  {
    return ct;
  }

  public String getDid()
  {
    return did;
  }

  public String getExtras()
  {
    return extras;
  }

  public String getModel()
  {
    return model;
  }

  public String getOn()
  {
    return on;
  }

  public String getOv()
  {
    return ov;
  }

  public String getSt()
  {
    return st;
  }

  public String getSv()
  {
    return sv;
  }

  public long getTid()
  {
    return tid;
  }

  public void setAk(String ak)
  {
    this.ak = ak;
  }

  public void setAu(String au)
  {
    this.au = au;
  }

  public void setCt(long ct)
  {
    this.ct = ct;
  }

  public void setDid(String did)
  {
    this.did = did;
  }

  public void setExtras(String extras)
  {
    this.extras = extras;
  }

  public void setModel(String model)
  {
    this.model = model;
  }

  public void setOn(String on)
  {
    this.on = on;
  }

  public void setOv(String ov)
  {
    this.ov = ov;
  }

  public void setSt(String st)
  {
    this.st = st;
  }

  public void setSv(String sv)
  {
    this.sv = sv;
  }

  public void setTid(long tid)
  {
    this.tid = tid;
  }

  /**
   * Wraps String fields in single quotes, so a null field prints as 'null'. The numeric tid and ct
   * are printed without quotes.
   */
  @Override
  public String toString()
  {
    return "Track{" +
        "ak='" + ak + '\'' +
        ", did='" + did + '\'' +
        ", tid=" + tid +
        ", ct=" + ct +
        ", st='" + st + '\'' +
        ", sv='" + sv + '\'' +
        ", on='" + on + '\'' +
        ", ov='" + ov + '\'' +
        ", model='" + model + '\'' +
        ", au='" + au + '\'' +
        ", extras='" + extras + '\'' +
        '}';
  }
}
