package app.ags.sync;

import java.util.List;

/**
 * Local store for route plans in the `navi` table. A remote plan id of 0 marks a plan that the
 * cloud has not yet acknowledged.
 */
public interface NaviDao {

    /** 记录云端返回的 blockId 和 planId */
    void updateRemoteIds(long localPlanId, long remoteBlockId, long remotePlanId);

    /**
     * 拉取尚未拿到 planId 的路径规划记录。
     */
    List<LocalPlan> getPending();

    /** 根据记录_id获取和返回记录 */
    LocalPlan getById(long _id);

    /** 新建路径规划 */
    long insert(LocalPlan localPlan);

    /**
     * 删除指定记录_id的路径信息
     */
    void deleteById(long localId);

    /**
     *  获取已标记过本地地块id的最新一条规划记录
     * @param LocalBlockId：本地地块id
     * @return 最新的地块规划记录，没找到则返回null。
     */
    LocalPlan getLatestByLocalBlockId(long LocalBlockId);

    /**
     *  获取已标记过云端地块id的最新一条规划记录
     * @param RemoteBlockId：云端地块id
     * @return 最新的地块规划记录，没找到则返回null。
     */
    LocalPlan getLatestByRemoteBlockId(long RemoteBlockId);
    /**
     * Returns null when no row has this local id. Otherwise returns the two remote ids, which are
     * 0 if they have not been set yet.
     */
    RemoteIds getRemoteIds(long localPlanId);


}
