/*
 * Declares remote create, read, update and delete calls for a three-level hierarchy:
 * organizations, their buildings, and the monitor points in each building. It also declares
 * queries of records per point or per building. Each method maps to a defm.* API name through
 * @API, and each argument maps to a request key through @APIParameter. Every method returns the
 * generic Result type, and list calls page with pageNo and pageSize.
 */
package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.BuildingDO;
import com.qx.wz.pop.rpc.dto.MonitorPointDO;
import com.qx.wz.pop.rpc.dto.OrganizationDO;
import com.qx.wz.pop.rpc.result.Result;

/**
 * 定义系统api
 */

public interface DefSdkService {
    /**
     * The object travels under the key organizationDo, the same key updateOrganization uses.
     */
    @API("defm.organization.add")
    Result addOrganization(@APIParameter("organizationDo") OrganizationDO organization);

    @API("defm.organization.list")
    Result queryOrganizations(@APIParameter("pageNo") int pageNo, @APIParameter("pageSize") int pageSize);

    /**
     * Detail and delete calls for all three entity types send their id under the plain key id.
     */
    @API("defm.organization.detail")
    Result queryOrganizationById(@APIParameter("id") long id);

    @API("defm.organization.update")
    Result updateOrganization(@APIParameter("organizationDo") OrganizationDO organization);

    @API("defm.organization.delete")
    Result deleteOrganizationById(@APIParameter("id") long organizationId);

    @API("defm.building.add")
    Result addBuilding(@APIParameter("buildingDo") BuildingDO building);

    @API("defm.building.detail")
    Result queryBuildingById(@APIParameter("id") long id);

    /**
     * Buildings are listed per organizationId, which links an organization to its buildings.
     */
    @API("defm.building.listByOrganizationId")
    Result queryBuildings(@APIParameter("organizationId") long organizationId, @APIParameter("pageNo") int pageNo, @APIParameter("pageSize") int pageSize);

    @API("defm.building.delete")
    Result deleteBuildingById(@APIParameter("id") long buildingId);

    @API("defm.building.update")
    Result updateBuilding(@APIParameter("buildingDo") BuildingDO building);

    @API("defm.point.add")
    Result addMonitorPoint(@APIParameter("pointDo") MonitorPointDO pointDO);

    @API("defm.point.listByBuildingId")
    Result getPointsByBuildingId(@APIParameter("buildingId") long buildingId, @APIParameter("pageNo") int pageNo, @APIParameter("pageSize") int pageSize);

    @API("defm.point.update")
    Result updateMonitorPoint(@APIParameter("pointDo") MonitorPointDO pointDO);

    @API("defm.point.detail")
    Result getMonitorPointById(@APIParameter("id") long pointId);

    @API("defm.point.delete")
    Result deleteMonitorPointById(@APIParameter("id") long pointId);

    /**
     * startTime and endTime go out under the keys begin and end, which differ from their Java
     * names.
     */
    @API("defm.record.listByPointId")
    Result getRecordsByPointId(@APIParameter("pointId") long pointId, @APIParameter("begin") long startTime, @APIParameter("end") long endTime, @APIParameter("pageNo") int pageNo, @APIParameter("pageSize") int pageSize);

    @API("defm.record.listByBuildingId")
    Result getRecordsByBuildingId(@APIParameter("buildingId") long buildingId, @APIParameter("begin") long startTime, @APIParameter("end") long endTime, @APIParameter("pageNo") int pageNo, @APIParameter("pageSize") int pageSize);
}
