/*
 * Declares remote calls that upload tracks, log info, cloud logs, network flows and waypoints, and
 * that query each of those back per device. Unlike SdkService, uploads carry no app key, user id
 * or track id. Each query* method filters by deviceId and a beginTime to endTime range and pages
 * with pageNum and pageSize. All methods return the generic Result.
 */
package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.NetworkFlow;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;

/**
 * 定义系统api
 */

public interface ShadowService {

    /**
     * Tracks and log info go up one object per call, while cloud logs, network flows and waypoints
     * go up as lists.
     */
    @API("sdk.track.createTrack")
    Result uploadTrack(@APIParameter("track") Track track);

    @API("sdk.logInfo.createLogInfo")
    Result uploadLogInfo(@APIParameter("logInfo") SdkLogInfo logInfo);

    /**
     * The key cloudLogs is plural although the Java parameter is named cloudLog.
     */
    @API("sdk.cloudLog.createCloudLogs")
    Result uploadCloudLogs(@APIParameter("cloudLogs") List<CloudLog> cloudLog);

    @API("sdk.networkFlow.createNetworkFlows")
    Result uploadNetworkFlows(@APIParameter("networkFlows") List<NetworkFlow> networkFlows);

    /**
     * The list is sent under the key wayPoints with a capital P.
     */
    @API("sdk.waypoint.addWaypoints")
    Result uploadWaypoints(@APIParameter("wayPoints") List<Waypoint> waypoints);

    /**
     * Takes only activeTime, whereas GLSdkService.locate also names the entities.
     */
    @API("sdk.waypoint.locate")
    Result locate(@APIParameter("activeTime") int activeTime);

    @API("sdk.track.queryTracks")
    Result queryTracks(@APIParameter("deviceId") String deviceId,
                       @APIParameter("beginTime") long beginTime,
                       @APIParameter("endTime") long endTime,
                       @APIParameter("pageNum") int pageNum,
                       @APIParameter("pageSize") int pageSize);

    /**
     * The only query with an extra filter, logType.
     */
    @API("sdk.LogInfo.queryLogInfos")
    Result queryLogInfos(@APIParameter("deviceId") String deviceId,
                         @APIParameter("logType") String logType,
                         @APIParameter("beginTime") long beginTime,
                         @APIParameter("endTime") long endTime,
                         @APIParameter("pageNum") int pageNum,
                         @APIParameter("pageSize") int pageSize);

    @API("sdk.cloudLog.queryCloudLogs")
    Result queryCloudLogs(@APIParameter("deviceId") String deviceId,
                          @APIParameter("beginTime") long beginTime,
                          @APIParameter("endTime") long endTime,
                          @APIParameter("pageNum") int pageNum,
                          @APIParameter("pageSize") int pageSize);

    @API("sdk.networkFlow.queryNetworkFlows")
    Result queryNetworkFlows(@APIParameter("deviceId") String deviceId,
                             @APIParameter("beginTime") long beginTime,
                             @APIParameter("endTime") long endTime,
                             @APIParameter("pageNum") int pageNum,
                             @APIParameter("pageSize") int pageSize);

    /**
     * Reads waypoints by device and time range, in the same sdk.waypoint namespace as
     * uploadWaypoints.
     */
    @API("sdk.waypoint.queryWayPoints")
    Result queryWaypoints(@APIParameter("deviceId") String deviceId,
                          @APIParameter("beginTime") long beginTime,
                          @APIParameter("endTime") long endTime,
                          @APIParameter("pageNum") int pageNum,
                          @APIParameter("pageSize") int pageSize);


}
