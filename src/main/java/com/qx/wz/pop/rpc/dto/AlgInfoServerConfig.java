/*
 * Holds the positioning-algorithm settings as a plain mutable bean, with one private field per
 * setting, a getter and setter for each, and two constructors. Nothing here reads, validates or
 * combines the values; it only carries them. An instance is nested inside AlgServerConfig as its
 * algorithm section. Callers fill it either through the all-arguments constructor or through the
 * no-argument constructor followed by setters, and read it back through the getters.
 */
package com.qx.wz.pop.rpc.dto;

import java.util.List;

public class AlgInfoServerConfig extends BaseServerConfig {

    private boolean doesUseNmea;                                //常规定位使用的NMEA0183定位组件 or 系统定位组件

    private List<Integer> algStartOrderList;                          //常规定位时算法的自动开启的优先级设置（-1表示不开启）

    private String provider;                                    //使用NMEA0183定位组件时，定位提供者的名称(WuziLocation or External)

    private long locateIntervalTime;                            //常规定位的时间间隔

    private long locateIntervalDistance;                        //常规定位的距离间隔

    private long diffQueryTime;                                 //差分数据请求时间间隔

    private int pdrSensor;                                      //航位推算传感器设置

    private int pdrRate;                                        //航位推算帧率

    /**
     * Stored as a free string; the choices listed in the note are not checked here.
     */
    private String pdrClass;                                    //PDR算法采样策略common、Aggregate、MLAggregate

    private int inertialType;                                   //惯导播放类型，关联到惯导log的播放速率

    private int vdrSenSor;                                      // Vdr sensor

    private int vdrRate;                                        //vdr算法传感器中采样的频率

    private boolean vdrUpload;                                  //VDR上传所用通道开关(true:POP、false:HTTP)

    private int vdrTmpCounter;                                  //传感器采样的临时counter(vdr-tmpCounter)

    private String vdrClass;                                    //vdr算法采样策略类名，common、Aggregate、MLaggregate

    /**
     * Holds a class name as plain text only; nothing in this bean loads or checks it, so a
     * misspelt name is kept as is.
     */
    private String mmClass;                                     //mm类，共两个可选: com.qx.wz.mm.aggregation.MM（常规采样）,com.qx.wz.mm.aggregation.MMEx（高频采样）

    private String uploadClass;                                 //离线数据上传的类(com.qx.wz.bi.datadriver.CommonUpload和com.qx.wz.bi.datadriver.PackageUpload)
    private boolean nmeaReciever;                               //是否连接NMEA接收组件
    private String algorithmRule;                                //算法行为规则
    private long mmDelay;                                        //衰减差分重置时间
    private boolean mmLite;                                     //是否启用智能连续差分
    private boolean mmLongSocket;                               //智能连续差分服务器是否使用长链接
    private int mmRequestSwitch;                                //智能连续差分向服务器请求的开关机制，即发起请求的场景（0表示永不发起，1~7表示可发起场景的组合）
    private long mmFixTime;                                     //智能连续差分固定不变的时间间隔(单位ms)，0表示不启用，大于0表示常规使用

    /**
     * Leaves every field at its Java default: booleans false, numbers 0, and the list and strings
     * null. By the field notes above, mmFixTime 0 keeps the fixed interval off and mmRequestSwitch
     * 0 never sends a request, so a bean built this way and only partly set keeps those features
     * disabled.
     */
    public AlgInfoServerConfig() {

    }

    /**
     * Assigns all 24 arguments in declaration order with no checks. Several neighbouring
     * parameters share a type, such as locateIntervalTime, locateIntervalDistance and
     * diffQueryTime (all long) or pdrSensor and pdrRate (both int). Swapping two of them still
     * compiles and silently stores wrong values, so keep call sites aligned with this order when
     * adding a field.
     */
    public AlgInfoServerConfig(boolean doesUseNmea, List<Integer> algStartOrderList, String provider, long locateIntervalTime,
                               long locateIntervalDistance, long diffQueryTime, int pdrSensor, int pdrRate, String pdrClass,
                               int inertialType, int vdrSenSor, int vdrRate, boolean vdrUpload, int vdrTmpCounter, String vdrClass, String mmClass,
                               String uploadClass, boolean nmeaReciever, String algorithmRule, long mmDelay, boolean mmLite,
                               boolean mmLongSocket, int mmRequestSwitch, long mmFixTime) {
        this.doesUseNmea = doesUseNmea;
        // Keeps the caller's list object itself, so later changes made through the caller's
        // reference show up here.
        this.algStartOrderList = algStartOrderList;
        this.provider = provider;
        this.locateIntervalTime = locateIntervalTime;
        this.locateIntervalDistance = locateIntervalDistance;
        this.diffQueryTime = diffQueryTime;
        this.pdrSensor = pdrSensor;
        this.pdrRate = pdrRate;
        this.pdrClass = pdrClass;
        this.inertialType = inertialType;
        this.vdrSenSor = vdrSenSor;
        this.vdrRate = vdrRate;
        this.vdrUpload = vdrUpload;
        this.vdrTmpCounter = vdrTmpCounter;
        this.vdrClass = vdrClass;
        this.mmClass = mmClass;
        this.uploadClass = uploadClass;
        this.nmeaReciever = nmeaReciever;
        this.algorithmRule = algorithmRule;
        this.mmDelay = mmDelay;
        this.mmLite = mmLite;
        this.mmLongSocket = mmLongSocket;
        this.mmRequestSwitch = mmRequestSwitch;
        this.mmFixTime = mmFixTime;
    }

    /**
     * Returns the stored list object, or null if none was set; changing its contents changes this
     * config.
     */
    public List<Integer> getAlgStartOrderList() {
        return algStartOrderList;
    }

    public String getAlgorithmRule() {
        return algorithmRule;
    }

    public long getDiffQueryTime() {
        return diffQueryTime;
    }

    public int getInertialType() {
        return inertialType;
    }

    public long getLocateIntervalDistance() {
        return locateIntervalDistance;
    }

    public long getLocateIntervalTime() {
        return locateIntervalTime;
    }

    public String getMmClass() {
        return mmClass;
    }

    public long getMmDelay() {
        return mmDelay;
    }

    /**
     * Value is in milliseconds per the field note; 0 is stored and returned like any other value,
     * so acting on the disabled meaning is left to the reader.
     */
    public long getMmFixTime() {
        return mmFixTime;
    }

    /**
     * Any int set is returned as is; the 0 to 7 span in the field note is not enforced in this
     * class.
     */
    public int getMmRequestSwitch() {
        return mmRequestSwitch;
    }

    public String getPdrClass() {
        return pdrClass;
    }

    public int getPdrRate() {
        return pdrRate;
    }

    public int getPdrSensor() {
        return pdrSensor;
    }

    public String getProvider() {
        return provider;
    }

    public String getUploadClass() {
        return uploadClass;
    }

    public String getVdrClass() {
        return vdrClass;
    }

    public int getVdrRate() {
        return vdrRate;
    }

    /**
     * The property name follows the field's spelling vdrSenSor, so bean tools that map by accessor
     * name expect that exact case.
     */
    public int getVdrSenSor() {
        return vdrSenSor;
    }

    public int getVdrTmpCounter() {
        return vdrTmpCounter;
    }

    public boolean isDoesUseNmea() {
        return doesUseNmea;
    }

    public boolean isMmLite() {
        return mmLite;
    }

    public boolean isMmLongSocket() {
        return mmLongSocket;
    }

    /**
     * The property name keeps the spelling nmeaReciever; renaming the accessor changes the bean
     * property name.
     */
    public boolean isNmeaReciever() {
        return nmeaReciever;
    }

    public boolean isVdrUpload() {
        return vdrUpload;
    }

    /**
     * Stores the given reference; passing null clears the list and makes the getter return null.
     */
    public void setAlgStartOrderList(List<Integer> algStartOrderList) {
        this.algStartOrderList = algStartOrderList;
    }

    public void setAlgorithmRule(String algorithmRule) {
        this.algorithmRule = algorithmRule;
    }

    public void setDiffQueryTime(long diffQueryTime) {
        this.diffQueryTime = diffQueryTime;
    }

    public void setDoesUseNmea(boolean doesUseNmea) {
        this.doesUseNmea = doesUseNmea;
    }

    public void setInertialType(int inertialType) {
        this.inertialType = inertialType;
    }

    public void setLocateIntervalDistance(long locateIntervalDistance) {
        this.locateIntervalDistance = locateIntervalDistance;
    }

    public void setLocateIntervalTime(long locateIntervalTime) {
        this.locateIntervalTime = locateIntervalTime;
    }

    public void setMmClass(String mmClass) {
        this.mmClass = mmClass;
    }

    public void setMmDelay(long mmDelay) {
        this.mmDelay = mmDelay;
    }

    public void setMmFixTime(long mmFixTime) {
        this.mmFixTime = mmFixTime;
    }

    public void setMmLite(boolean mmLite) {
        this.mmLite = mmLite;
    }

    public void setMmLongSocket(boolean mmLongSocket) {
        this.mmLongSocket = mmLongSocket;
    }

    /**
     * Accepts any int, including values outside 0 to 7.
     */
    public void setMmRequestSwitch(int mmRequestSwitch) {
        this.mmRequestSwitch = mmRequestSwitch;
    }

    public void setNmeaReciever(boolean nmeaReciever) {
        this.nmeaReciever = nmeaReciever;
    }

    public void setPdrClass(String pdrClass) {
        this.pdrClass = pdrClass;
    }

    public void setPdrRate(int pdrRate) {
        this.pdrRate = pdrRate;
    }

    public void setPdrSensor(int pdrSensor) {
        this.pdrSensor = pdrSensor;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setUploadClass(String uploadClass) {
        this.uploadClass = uploadClass;
    }

    public void setVdrClass(String vdrClass) {
        this.vdrClass = vdrClass;
    }

    public void setVdrRate(int vdrRate) {
        this.vdrRate = vdrRate;
    }

    public void setVdrSenSor(int vdrSenSor) {
        this.vdrSenSor = vdrSenSor;
    }

    public void setVdrTmpCounter(int vdrTmpCounter) {
        this.vdrTmpCounter = vdrTmpCounter;
    }

    public void setVdrUpload(boolean vdrUpload) {
        this.vdrUpload = vdrUpload;
    }
}
