/*
 * Holds one user account record as a mutable bean with only the implicit no-arg constructor. It
 * covers numeric ids and the app id, auth and user-type codes, and the status values active,
 * deleted and online, which are ints rather than booleans. It also covers creation, modification,
 * expiry and last-login timestamps as java.util.Date, the last login IP and MAC address, the user
 * name and password, and a track count. The Date getters and setters pass the stored object
 * through without copying it, so a caller that mutates a returned or supplied Date changes this
 * record's state.
 */
package com.qx.wz.pop.rpc.dto;

import java.util.Date;

/**
 * UserInfo
 * 用户信息
 *
 */
public class UserInfo {
  /**
   * active, deleted and online are plain ints, and nothing in this class restricts them to any set
   * of values.
   */
  private int active;
  private long appId;
  private int authType;
  /**
   * Each Date field stays null until its setter is called, since no constructor initializes it.
   */
  private Date createTime;
  private int deleted;
  private Date expireTime;
  private long id;
  private String lastLoginIp;
  private Date lastLoginTime;
  private String macAddress;
  private Date modifiedTime;
  private int online;
  private String password;
  private long popUserId;
  /**
   * A long that defaults to 0, and no method here keeps it in step with any list of tracks.
   */
  private long trackNum;
  private String userName;
  private int userTypeId;

  public int getActive() {
    return this.active;
  }

  public long getAppId() {
    return this.appId;
  }

  public int getAuthType() {
    return this.authType;
  }

  /**
   * Returns the stored Date itself, so calling setTime on the result also alters this record.
   */
  public Date getCreateTime() {
    return this.createTime;
  }

  public int getDeleted() {
    return this.deleted;
  }

  public Date getExpireTime() {
    return this.expireTime;
  }

  public long getId() {
    return this.id;
  }

  public String getLastLoginIp() {
    return this.lastLoginIp;
  }

  public Date getLastLoginTime() {
    return this.lastLoginTime;
  }

  public String getMacAddress() {
    return this.macAddress;
  }

  public Date getModifiedTime() {
    return this.modifiedTime;
  }

  public int getOnline() {
    return this.online;
  }

  public String getPassword() {
    return this.password;
  }

  public long getPopUserId() {
    return this.popUserId;
  }

  public long getTrackNum() {
    return this.trackNum;
  }

  public String getUserName() {
    return this.userName;
  }

  public int getUserTypeId() {
    return this.userTypeId;
  }

  public void setActive(int active) {
    this.active = active;
  }

  public void setAppId(long appId) {
    this.appId = appId;
  }

  public void setAuthType(int authType) {
    this.authType = authType;
  }

  /**
   * Keeps the caller's Date reference, so later changes the caller makes to that Date show up
   * here.
   */
  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public void setDeleted(int deleted) {
    this.deleted = deleted;
  }

  public void setExpireTime(Date expireTime) {
    this.expireTime = expireTime;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLastLoginIp(String lastLoginIp) {
    this.lastLoginIp = lastLoginIp;
  }

  public void setLastLoginTime(Date lastLoginTime) {
    this.lastLoginTime = lastLoginTime;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setModifiedTime(Date modifiedTime) {
    this.modifiedTime = modifiedTime;
  }

  public void setOnline(int online) {
    this.online = online;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPopUserId(long popUserId) {
    this.popUserId = popUserId;
  }

  public void setTrackNum(long trackNum) {
    this.trackNum = trackNum;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setUserTypeId(int userTypeId) {
    this.userTypeId = userTypeId;
  }

  /**
   * Prints the fields in an order different from their declaration order. Dates are formatted with
   * Date.toString, and a null Date prints as null.
   */
  @Override
  public String toString() {
    return "UserInfo{" +
        "trackNum=" + trackNum +
        ", expireTime=" + expireTime +
        ", createTime=" + createTime +
        ", appId=" + appId +
        ", modifiedTime=" + modifiedTime +
        ", macAddress='" + macAddress + '\'' +
        ", userTypeId=" + userTypeId +
        ", password='" + password + '\'' +
        ", deleted=" + deleted +
        ", online=" + online +
        ", id=" + id +
        ", lastLoginIp='" + lastLoginIp + '\'' +
        ", popUserId=" + popUserId +
        ", active=" + active +
        ", userName='" + userName + '\'' +
        ", authType=" + authType +
        ", lastLoginTime=" + lastLoginTime +
        '}';
  }
}
