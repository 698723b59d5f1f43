/*
 * Keeps one process-wide data manager that, when first created, sets up the base data services and
 * a WzLocationService. It then filters cloud logs against the server config's upload level.
 * Callers create it through either getChipDiffDataManager overload and later reach it through
 * getInstance. closeDataManager clears the static reference, so the next factory call builds a
 * fresh instance with new arguments.
 */
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.cyrenex.android.common.beans.WzOutLocation;
import com.cyrenex.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.service.WzLocationService;
import com.qx.wz.dataservice.common.CloudLogLevel;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Date;

/**
 * Description  芯片+差分数据管理类
 */

public class ChipDiffDataManager extends BaseDataManager {

    /**
     * The single shared instance; it is null until a factory call creates it, and null again after
     * closeDataManager.
     */
    private static ChipDiffDataManager mChipDiffDataManager;
    private WzLocationService mWzLocationService;
    private Context mContext;
    private String mAppKey;


    private ChipDiffDataManager(Context context, String appKey, String appSecret, String clientId, Long opId, WzSdkType wzSdkType, ServerConfig serverConfig) {
        this.mContext = context;
        this.mAppKey = appKey;
        this.mServerConfig = serverConfig;
        initDataService(context, appKey, appSecret, clientId, opId, wzSdkType, serverConfig);
    }


    /**
     * Synchronized lazy creation: only the first call's arguments are used, so a later call with,
     * say, a different appKey gets the existing instance unchanged.
     */
    public static synchronized ChipDiffDataManager getChipDiffDataManager(Context context, String appKey, String appSecret, String clientId, Long opId, WzSdkType wzSdkType, ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            mChipDiffDataManager = new ChipDiffDataManager(context, appKey, appSecret, clientId, opId, wzSdkType, serverConfig);
        }
        return mChipDiffDataManager;
    }

    /**
     * Same as the other overload, but with a null WzSdkType, which initDataService hands to the
     * base setup and, when serverConfig is null, to WzLocationService.
     */
    public static synchronized ChipDiffDataManager getChipDiffDataManager(Context context, String appKey, String appSecret, String clientId, Long opId, ServerConfig serverConfig) {
        if (mChipDiffDataManager == null) {
            mChipDiffDataManager = new ChipDiffDataManager(context, appKey, appSecret, clientId, opId, null, serverConfig);
        }
        return mChipDiffDataManager;
    }

    /**
     * Never creates an instance; it returns null before the first factory call or after
     * closeDataManager.
     */
    public static synchronized ChipDiffDataManager getInstance() {
        return mChipDiffDataManager;
    }


    @Override
    public void closeDataManager() {
        // Only drops the static reference; the services this object already built are left as they
        // are.
        mChipDiffDataManager = null;
    }

    /**
     * The base services are set up first, then the location service, using the same arguments.
     */
    protected void initDataService(Context context, String appKey, String appSecret, String clientId, Long opId, WzSdkType wzSdkType, ServerConfig serverConfig) {
        initBaseDataService(context, appKey, appSecret, clientId, opId, wzSdkType, serverConfig);
        // The null check keeps an existing location service from being replaced if this runs
        // again.
        if (mWzLocationService == null) {
            // A null serverConfig selects the constructor that takes the WzSdkType; otherwise the
            // serverConfig constructor is used.
            if (serverConfig == null) {
                mWzLocationService = new WzLocationService(context, appKey, appSecret, opId, clientId, wzSdkType);
            } else {
                mWzLocationService = new WzLocationService(context, appKey, appSecret, opId, clientId, serverConfig);
            }
        }
    }


    public void saveLocation(WzOutLocation outLocation) {

    }

    @Override
    public void saveCloudLog(String tag, CloudLogLevel level, String info, long time) {
        // A null level is dropped. When a server config is present, only logs whose level value is
        // at or above its upload level are saved.
        if (level != null && (mServerConfig == null || level.getValue() >= mServerConfig.getCloudLogUploadLevel())) {
            mWzCloudLogService.saveLog(tag, info);
        }
    }

    @Override
    public void saveCloudLog(String tag, String info, long time) {

    }

    public void saveCloudLog(String tag, String info, long time, Date date) {

    }

    @Override
    public void saveNetworkFlow(String tag, String info, long length, String type) {

    }

}
