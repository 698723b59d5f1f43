/*
 * Holds a mutable set of configuration values that decide whether location and log uploads happen,
 * how often they happen and with what distance thresholds, plus a GGA timing value and a cloud log
 * level. Callers either use the no-arg constructor and the setters, or use the ten-argument
 * constructor. That constructor fills every field except sendGGASendTime, which stays 0, and
 * cloudLogUploadLevel, which keeps its default of 2. toString prints all twelve fields declared in
 * this class but none inherited from BaseServerConfig.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * ServerConfig
 * 服务器配置信息
 *
 */
public class ServerConfig extends BaseServerConfig
{

  /**
   * Constants are declared as ERROR, WARN, INFO, DEBUG, so ordinal() runs 0 to 3 in that order,
   * and reordering them changes any ordinal-based comparison.
   */
  public enum LogLevel {
    ERROR,
    WARN,
    INFO,
    DEBUG
  }

  private boolean needUploadLocation;

  /**
   * The quick and slow intervals sit beside the quick and slow minimum distances, but this class
   * enforces no relation between them, for example that quick is shorter than slow.
   */
  private long quickUploadLocationSecond;

  private long slowUploadLocationSecond;

  private long uploadLocationSecond;

  private boolean needUploadLog;

  private long uploadLogSecond;

  // 日志上传等级
  private LogLevel uploadLogLevel;

  private float quickUploadMinDistance;

  private float slowUploadMinDistance;


  /**
   * Starts at 5 * 1000 = 5000. The no-arg constructor keeps that value, while the full constructor
   * overwrites it with its last argument.
   */
  private long userSetGGATime = 5 * 1000;

  /**
   * Neither constructor sets this field, so it reads 0 until setSendGGASendTime is called.
   */
  private long sendGGASendTime;

  /**
   * Defaults to 2 in both constructors. This int is separate from the LogLevel field
   * uploadLogLevel, and nothing here converts between the two.
   */
  private int cloudLogUploadLevel = 2;

  /**
   * Leaves the flags false, the intervals and distances 0, uploadLogLevel null, userSetGGATime
   * 5000 and cloudLogUploadLevel 2.
   */
  public ServerConfig(){}

  /**
   * Three long intervals are adjacent and so are the two floats, so passing them in the wrong
   * order still compiles and silently swaps the values. No argument is validated, and a null
   * uploadLogLevel is accepted.
   */
  public ServerConfig(boolean needUploadLocation, long quickUploadLocationSecond, long slowUploadLocationSecond,
                      long uploadLocationSecond, boolean needUploadLog, long uploadLogSecond, LogLevel uploadLogLevel,
                      float quickUploadMinDistance, float slowUploadMinDistance, long userSetGGATime){
    this.needUploadLocation = needUploadLocation;
    this.quickUploadLocationSecond = quickUploadLocationSecond;
    this.slowUploadLocationSecond = slowUploadLocationSecond;
    this.uploadLocationSecond = uploadLocationSecond;
    this.needUploadLog = needUploadLog;
    this.uploadLogSecond = uploadLogSecond;
    this.uploadLogLevel = uploadLogLevel;
    this.quickUploadMinDistance = quickUploadMinDistance;
    this.slowUploadMinDistance = slowUploadMinDistance;
    this.userSetGGATime = userSetGGATime;
  }

  public int getCloudLogUploadLevel() {
    return cloudLogUploadLevel;
  }

  public long getQuickUploadLocationSecond() {
    return quickUploadLocationSecond;
  }

  public float getQuickUploadMinDistance() {
    return quickUploadMinDistance;
  }

  public long getSendGGASendTime() {
    return sendGGASendTime;
  }

  public long getSlowUploadLocationSecond() {
    return slowUploadLocationSecond;
  }

  public float getSlowUploadMinDistance() {
    return slowUploadMinDistance;
  }

  public long getUploadLocationSecond() {
    return uploadLocationSecond;
  }

  /**
   * Returns null when neither the full constructor nor the setter supplied a level.
   */
  public LogLevel getUploadLogLevel() {
    return uploadLogLevel;
  }

  public long getUploadLogSecond() {
    return uploadLogSecond;
  }

  public long getUserSetGGATime() {
    return userSetGGATime;
  }

  public boolean isNeedUploadLocation() {
    return needUploadLocation;
  }

  public boolean isNeedUploadLog() {
    return needUploadLog;
  }

  /**
   * Accepts any int, with no range check against the four LogLevel constants.
   */
  public void setCloudLogUploadLevel(int cloudLogUploadLevel) {
    this.cloudLogUploadLevel = cloudLogUploadLevel;
  }

  public void setNeedUploadLocation(boolean needUploadLocation) {
    this.needUploadLocation = needUploadLocation;
  }

  public void setNeedUploadLog(boolean needUploadLog) {
    this.needUploadLog = needUploadLog;
  }

  public void setQuickUploadLocationSecond(long quickUploadLocationSecond) {
    this.quickUploadLocationSecond = quickUploadLocationSecond;
  }

  public void setQuickUploadMinDistance(float quickUploadMinDistance) {
    this.quickUploadMinDistance = quickUploadMinDistance;
  }

  public void setSendGGASendTime(long sendGGASendTime) {
    this.sendGGASendTime = sendGGASendTime;
  }

  public void setSlowUploadLocationSecond(long slowUploadLocationSecond) {
    this.slowUploadLocationSecond = slowUploadLocationSecond;
  }

  public void setSlowUploadMinDistance(float slowUploadMinDistance) {
    this.slowUploadMinDistance = slowUploadMinDistance;
  }

  public void setUploadLocationSecond(long uploadLocationSecond) {
    this.uploadLocationSecond = uploadLocationSecond;
  }

  public void setUploadLogLevel(LogLevel uploadLogLevel) {
    this.uploadLogLevel = uploadLogLevel;
  }

  public void setUploadLogSecond(long uploadLogSecond) {
    this.uploadLogSecond = uploadLogSecond;
  }

  public void setUserSetGGATime(long userSetGGATime) {
    this.userSetGGATime = userSetGGATime;
  }

  @Override
  public String toString() {
    return "ServerConfig{" +
        "needUploadLocation=" + needUploadLocation +
        ", quickUploadLocationSecond=" + quickUploadLocationSecond +
        ", slowUploadLocationSecond=" + slowUploadLocationSecond +
        ", uploadLocationSecond=" + uploadLocationSecond +
        ", needUploadLog=" + needUploadLog +
        ", uploadLogSecond=" + uploadLogSecond +
        ", uploadLogLevel=" + uploadLogLevel +
        ", quickUploadMinDistance=" + quickUploadMinDistance +
        ", slowUploadMinDistance=" + slowUploadMinDistance +
        ", userSetGGATime=" + userSetGGATime +
        ", sendGGASendTime=" + sendGGASendTime +
        ", cloudLogUploadLevel = " + cloudLogUploadLevel +
        '}';
  }
}
