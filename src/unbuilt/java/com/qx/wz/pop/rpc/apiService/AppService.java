/*
 * Declares remote calls that upload an SDK log record and look up version or download info for an
 * app file. @API names the remote operation for each method, and @APIParameter gives the request
 * key for each argument.
 */
package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.result.AppVersionResult;
import com.qx.wz.pop.rpc.result.DownloadResult;
import com.qx.wz.pop.rpc.result.Result;

public interface AppService {
    /**
     * Uses the same API name as SdkService.addSdkLogInfo, so both methods reach one remote
     * operation.
     */
    @API("sdk.log.addSdkLogInfo")
    Result addAppLogInfo(@APIParameter("logInfo")SdkLogInfo info);

    @API("file.common.getDownloadInfo")
    AppVersionResult checkAppVersion(@APIParameter("versionCode")String versionCode,
                                     @APIParameter("versionName")String versionName,
                                     @APIParameter("fileType")String appType);

    /**
     * Sends appType under the key fileType, as checkAppVersion does, and adds a channel key.
     */
    @API("file.common.getDownloadInfoByChannel")
    DownloadResult getDownloadInfoByChannel(@APIParameter("versionCode")String versionCode,
                                            @APIParameter("versionName")String versionName,
                                            @APIParameter("fileType")String appType,
                                            @APIParameter("channel")String channel);
}
