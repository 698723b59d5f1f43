/*
 * Declares remote calls under gpsp.* names for config, for named entities and for the points
 * recorded for them. Entities are addressed throughout by an entityName string, and point queries
 * and location lookups name the entities they target. @API binds each method to a remote operation
 * and @APIParameter binds each argument to a request key. Every method returns Result.
 */
package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.Entity;
import com.qx.wz.pop.rpc.dto.EntityPoint;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;
import java.util.Map;

public interface GLSdkService {

    /**
     * Takes no arguments; the two setters after it change the store cycle and the simplify
     * settings.
     */
    @API("gpsp.config.getConfig")
    Result getConfig();

    @API("gpsp.config.setStoreConfig")
    Result setStoreConfig(@APIParameter("storeCycle") int storeCycle);

    @API("gpsp.config.setSimplifyConfig")
    Result setSimplifyConfig(@APIParameter("simplify") boolean simplify,
                             @APIParameter("simplifyDelay") int simplifyDelay,
                             @APIParameter("simplifyLevel") int simplifyLevel);

    @API("gpsp.entity.createEntity")
    Result createEntity(@APIParameter("entity") Entity entity);

    @API("gpsp.entity.deleteEntity")
    Result deleteEntity(@APIParameter("entityName") String entityName);

    /**
     * Attribute changes are sent as a free-form map under the key attributes.
     */
    @API("gpsp.entity.updateEntity")
    Result updateEntity(@APIParameter("entityName") String entityName,
                        @APIParameter("attributes") Map<String, Object> attributes
    );

    @API("gpsp.entity.queryEntity")
    Result queryEntity(@APIParameter("entityName") String entityName);

    @API("gpsp.entity.queryEntities")
    Result queryEntities(@APIParameter("entityNames") List<String> entityNames);

    @API("gpsp.entity.queryEntitiesByApp")
    Result queryEntitiesByApp(@APIParameter("pageNum") int pageNum,
                              @APIParameter("pageSize") int pageSize);

    /**
     * The list of keys is sent under the singular key key.
     */
    @API("gpsp.entity.getAttribute")
    Result getAttributes(@APIParameter("entityName") String entityName,
                         @APIParameter("key") List<String> keys);

    @API("gpsp.point.addPoint")
    Result addPoint(@APIParameter("point") EntityPoint point);

    @API("gpsp.point.addPoints")
    Result addPoints(@APIParameter("points") List<EntityPoint> points);

    /**
     * Pages with pageNum rather than the pageNo used by DefSdkService.
     */
    @API("gpsp.point.queryPoints")
    Result queryPoints(@APIParameter("entityName") String entityName,
                       @APIParameter("beginTime") long beginTime,
                       @APIParameter("endTime") long endTime,
                       @APIParameter("pageNum") int pageNum,
                       @APIParameter("pageSize") int pageSize);

    /**
     * Unlike ShadowService.locate, this call names the entities to locate along with activeTime.
     */
    @API("gpsp.point.locate")
    Result locate(@APIParameter("entityNames") List<String> entityNames,
                  @APIParameter("activeTime") int activeTime);

}
