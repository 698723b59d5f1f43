/*
 * Represents one uploaded position sample. It carries the same ak, did and tid fields as Track, so
 * a point can be matched to its session by those values, although nothing here enforces that link.
 * Alongside them are an upload time and a collection time, position, speed and heading, satellite
 * and signal counts, DOP and differential values, and several String quality flags and
 * descriptions. It is a plain mutable bean with no validation. It has no equals or hashCode, so
 * two points compare by identity.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * Waypoint
 * 差分数据
 *
 */
public class Waypoint
{
  private String ak;              // 分配给设备的appkey
  private String did;             // 设备唯一标识
  private long tid;               // 会话标识
  private long ut;                // 此点的上传时刻  毫秒
  /**
   * Latitude and longitude are unchecked doubles, and the setters accept any value, including 91
   * or NaN.
   */
  private double lat;             // 纬度
  private double lon;             // 经度
  private double al;              // 高度
  private double sp;              // 速度
  private double head;            // 航向
  /**
   * ct is when the point was collected and ut is when it was uploaded, both in milliseconds. For
   * example, ct = 1000 and ut = 1500 means the upload came 500 ms after collection, but no order
   * between the two is enforced.
   */
  private long ct;                // 采集时间  毫秒
  private int fs;                 // 定位状态
  private int siu;                // 可用卫星数
  private int biu;                // 北斗卫星数
  private int cn40;               // 信号平均值
  private double hd;              // HDOP值
  private int da;                 // 差分龄期
  private String qf;              // 解质量标志
  private String ef;              // 差分差错标志
  /**
   * gc, siu and biu are all satellite counts, and the class does not check that siu or biu stays
   * at or below gc.
   */
  private int gc;                 // 总可用卫星数
  private int ic;                 // RTK解指示码
  private int lc;                 // 差分定位码
  private String ps;              // 定位状态描述
  /**
   * Stored as a String, so any numeric accuracy must be parsed by the caller.
   */
  private String acu;             // 轨迹精度
  private String extras;          // 扩展信息

  /**
   * Leaves every numeric field at 0 and every String at null, so lat 0 and lon 0 look the same as
   * an unset position.
   */
  public Waypoint() {

  }

  /**
   * Arguments follow field order. lat, lon, al, sp and head are five adjacent doubles, and fs,
   * siu, biu and cn40 are four adjacent ints. Swapping lat and lon, for example, compiles and
   * silently stores a transposed position.
   */
  public Waypoint(String ak, String did, long tid, long ut, double lat, double lon,
                  double al, double sp, double head, long ct, int fs,
                  int siu, int biu, int cn40, double hd, int da, String qf,
                  String ef, int gc, int ic, int lc,
                  String ps, String acu, String extras)
  {
    this.ak = ak;
    this.did = did;
    this.tid = tid;
    this.ut = ut;
    this.lat = lat;
    this.lon = lon;
    this.al = al;
    this.sp = sp;
    this.head = head;
    this.ct = ct;
    this.fs = fs;
    this.siu = siu;
    this.biu = biu;
    this.cn40 = cn40;
    this.hd = hd;
    this.da = da;
    this.qf = qf;
    this.ef = ef;
    this.gc = gc;
    this.ic = ic;
    this.lc = lc;
    this.ps = ps;
    this.acu = acu;
    this.extras = extras;
  }

  public String getAcu()
  {
    return acu;
  }

  public String getAk()
  {
    return ak;
  }

  public double getAl()
  {
    return al;
  }

  public int getBiu()
  {
    return biu;
  }

  public int getCn40()
  {
    return cn40;
  }

  public long getCt()
  {
    return ct;
  }

  public int getDa()
  {
    return da;
  }

  public String getDid()
  {
    return did;
  }

  public String getEf()
  {
    return ef;
  }

  public String getExtras()
  {
    return extras;
  }

  public int getFs()
  {
    return fs;
  }

  public int getGc()
  {
    return gc;
  }

  public double getHd()
  {
    return hd;
  }

  public double getHead()
  {
    return head;
  }

  public int getIc()
  {
    return ic;
  }

  public double getLat()
  {
    return lat;
  }

  public int getLc()
  {
    return lc;
  }

  public double getLon()
  {
    return lon;
  }

  public String getPs()
  {
    return ps;
  }

  public String getQf()
  {
    return qf;
  }

  public int getSiu()
  {
    return siu;
  }

  public double getSp()
  {
    return sp;
  }

  public long getTid()
  {
    return tid;
  }

  public long getUt()
  {
    return ut;
  }

  public void setAcu(String acu)
  {
    this.acu = acu;
  }

  public void setAk(String ak)
  {
    this.ak = ak;
  }

  public void setAl(double al)
  {
    this.al = al;
  }

  public void setBiu(int biu)
  {
    this.biu = biu;
  }

  public void setCn40(int cn40)
  {
    this.cn40 = cn40;
  }

  public void setCt(long ct)
  {
    this.ct = ct;
  }

  public void setDa(int da)
  {
    this.da = da;
  }

  public void setDid(String did)
  {
    this.did = did;
  }

  public void setEf(String ef)
  {
    this.ef = ef;
  }

  public void setExtras(String extras)
  {
    this.extras = extras;
  }

  public void setFs(int fs)
  {
    this.fs = fs;
  }

  public void setGc(int gc)
  {
    this.gc = gc;
  }

  public void setHd(double hd)
  {
    this.hd = hd;
  }

  public void setHead(double head)
  {
    this.head = head;
  }

  public void setIc(int ic)
  {
    this.ic = ic;
  }

  public void setLat(double lat)
  {
    this.lat = lat;
  }

  public void setLc(int lc)
  {
    this.lc = lc;
  }

  public void setLon(double lon)
  {
    this.lon = lon;
  }

  public void setPs(String ps)
  {
    this.ps = ps;
  }

  public void setQf(String qf)
  {
    this.qf = qf;
  }

  public void setSiu(int siu)
  {
    this.siu = siu;
  }

  public void setSp(double sp)
  {
    this.sp = sp;
  }

  public void setTid(long tid)
  {
    this.tid = tid;
  }

  public void setUt(long ut)
  {
    this.ut = ut;
  }

  /**
   * Doubles print through Double.toString, so a value of 30 shows as 30.0. String fields are
   * single-quoted, and a null one shows as 'null'.
   */
  @Override
  public String toString()
  {
    return "Waypoint{" +
        "ak='" + ak + '\'' +
        ", did='" + did + '\'' +
        ", tid=" + tid +
        ", ut=" + ut +
        ", lat=" + lat +
        ", lon=" + lon +
        ", al=" + al +
        ", sp=" + sp +
        ", head=" + head +
        ", ct=" + ct +
        ", fs=" + fs +
        ", siu=" + siu +
        ", biu=" + biu +
        ", cn40=" + cn40 +
        ", hd=" + hd +
        ", da=" + da +
        ", qf='" + qf + '\'' +
        ", ef='" + ef + '\'' +
        ", gc=" + gc +
        ", ic=" + ic +
        ", lc=" + lc +
        ", ps='" + ps + '\'' +
        ", acu='" + acu + '\'' +
        ", extras='" + extras + '\'' +
        '}';
  }
}
