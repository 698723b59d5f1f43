/*
 * Declares remote calls for obtaining NTRIP accounts, creating users and fetching server config
 * and terminal version info. It also declares calls for uploading tracks with their waypoints,
 * cloud logs and network flow records. Several calls identify the caller by an app key sent as
 * contextAppKey, and the upload calls tie each batch to an ntripUserId and a trackId. Several
 * methods here return typed result classes instead of the generic Result.
 */
package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.NetworkFlow;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.rpc.result.SDKVersionResult;
import com.qx.wz.pop.rpc.result.TerminalVersionResult;
import com.qx.wz.pop.rpc.result.TrackResult;
import com.qx.wz.pop.rpc.result.UserInfoResult;

import java.util.List;

public interface SdkService {
    // 获取ntrip账号
    @API("ntrip.sdk.acquireAccount")
    NtripAccountResult acquireAccount(@APIParameter("deviceId") String deviceId,
                                      @APIParameter("deviceType") String deviceType);

    /**
     * Takes the same arguments and returns the same NtripAccountResult type as acquireAccount, but
     * calls a different remote operation.
     */
    @API("qxwz.core.allocateDSK")
    NtripAccountResult acquireDsk(@APIParameter("deviceId") String deviceId,
                                  @APIParameter("deviceType") String deviceType);

    // 创建用户
    @API("popSdk.location.createUser")
    UserInfoResult createUser(@APIParameter("popUserId") long popUserId,
                             @APIParameter("appId") long appId,
                             @APIParameter("ntripUserType") int ntripUserType,
                             @APIParameter("macAddress") String macAddress);


    // 获取sdk服务器配置
    @API("sdk.core.getSdkServerConfig")
    SDKVersionResult getServerConfig(@APIParameter("sdkType") String sdkType,
                                     @APIParameter("contextAppKey") String appKey,
                                     @APIParameter("contextDeviceId") String deviceId);

    // 检查终端版本
    @API("sdk.core.checkTerminalVersion")
    TerminalVersionResult checkTerminalVersion(@APIParameter("fileType") String fileType,
                                               @APIParameter("terminalVersion") String terminalVersion);

    // 创建Track
    @API("popSdk.location.createTrack")
    TrackResult createTrack(@APIParameter("contextAppKey") String appKey,
                            @APIParameter("ntripUserId") long ntripUserId,
                            @APIParameter("track") Track track);

    /**
     * Waypoints, cloud logs and network flows are sent as arrays, each keyed by the same appKey,
     * ntripUserId and trackId triple.
     */
    @API("popSdk.location.addSDKWaypoints")
    Result addWaypoints(@APIParameter("contextAppKey") String appKey,
                        @APIParameter("ntripUserId") long ntripUserId,
                        @APIParameter("trackId") long trackId,
                        @APIParameter("waypoints") Waypoint[] wayPoints);

    /**
     * Same shape as addWaypoints, differing only in the API name and the cloudLogs key.
     */
    @API("popSdk.location.addSDKCloudLog")
    Result addCloudLogs(@APIParameter("contextAppKey") String appKey,
                        @APIParameter("ntripUserId") long ntripUserId,
                        @APIParameter("trackId") long trackId,
                        @APIParameter("cloudLogs") CloudLog[] cloudLogs);

    @API("popSdk.location.addSDKNetworkFlow")
    Result addNetworkFlows(@APIParameter("contextAppKey") String appKey,
                           @APIParameter("ntripUserId") long ntripUserId,
                           @APIParameter("trackId") long trackId,
                           @APIParameter("networkFlows") NetworkFlow[] networkFlows);

    /**
     * Shares its API name with AppService.addAppLogInfo.
     */
    @API("sdk.log.addSdkLogInfo")
    Result addSdkLogInfo(@APIParameter("logInfo")SdkLogInfo info);

    /**
     * Batch variant of createTrack: it takes a list of tracks and the app key but no ntripUserId,
     * and sits under sdk.location rather than popSdk.location.
     */
    @API("sdk.location.createTracks")
    TrackResult batchCreateTracks(@APIParameter("contextAppKey") String appKey,
                                  @APIParameter("trackList") List<Track> trackList);

}
