/*
 * SDK kinds as plain constants without ids or names; only the first three carry descriptions.
 */
package com.cyrenex.android.common.beans;

public enum WzSdkType {
    /**
     * 定位SDK类型
     */
    ANDROID_LOCATION_SDK,
    /**
     * RTCM差分SDK类型
     */
    ANDROID_RTCM_SDK,
    /**
     * 微变形SDK类型
     */
    ANDROID_DEFORMATION_SDK,
    ANDROID_GLOCATION_SDK,
    ANDROID_VDR_SDK,
    ANDROID_FINDFOOD_SDK,
    ANDROID_PDR_SDK,
    ANDROID_LOCATIONS_SDK,
}
