/*
 * Acts as a value key built from a device id, an app key and an SDK type. equals and hashCode both
 * use exactly these three strings, and both handle nulls, so two keys with the same three values
 * match in hash-based maps and sets. The fields are mutable, so changing one after the key is
 * stored in such a collection changes its hash and the stored entry can no longer be found.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * ServerConfigKey
 *
 */
public class ServerConfigKey
{

  public ServerConfigKey() {

  }

  public ServerConfigKey(String deviceId, String appKey, String sdkType) {
    this.deviceId = deviceId;
    this.appKey = appKey;
    this.sdkType = sdkType;
  }

  private String deviceId;
  private String appKey;
  private String sdkType;


  @Override
  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }
    if(o == null)
    {
      return false;
    }
    // Requires the exact class rather than instanceof, so an instance of a subclass is never equal
    // to a plain ServerConfigKey.
    Class clazz = o.getClass();
    if(ServerConfigKey.class != clazz)
    {
      return false;
    }
    ServerConfigKey other = (ServerConfigKey) o;
    /* 对关键域进行比较*/
    if(ServerConfigKey.this.deviceId == null){
      if(other.getDeviceId() != null)
        return false;
    }
    else {
      if(!ServerConfigKey.this.deviceId.equals(other.getDeviceId()))
        return false;
    }
    if(ServerConfigKey.this.appKey == null){
      if(other.getAppKey() != null)
        return false;
    }
    else {
      if(!ServerConfigKey.this.appKey.equals(other.getAppKey()))
        return false;
    }
    if(ServerConfigKey.this.sdkType == null){
      if(other.getSdkType() != null)
        return false;
    }
    else {
      if(!ServerConfigKey.this.sdkType.equals(other.getSdkType()))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Null fields count as 0, and each step multiplies by 31 before adding the next field. For
    // example, deviceId "a" alone gives ("a".hashCode() * 31) * 31 = 97 * 961 = 93217.
    int result = deviceId == null ? 0 : deviceId.hashCode();
    result = 31 * result + (appKey == null ? 0 : appKey.hashCode());
    result = 31 * result + (sdkType == null ? 0 : sdkType.hashCode());
    return result;
  }


  public String getAppKey() {
    return appKey;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getSdkType() {
    return sdkType;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setSdkType(String sdkType) {
    this.sdkType = sdkType;
  }

}
