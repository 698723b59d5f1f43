package app.ags.sync;

import java.util.List;

/**
 * Task and block queries, scoped by group.
 */
public interface TaskDao {

    List<LocalBlock> getSortiesByGroup(long groupId);

    /**
     * The area is given by its west and east longitudes, then its north and south latitudes. The
     * order of the parameters matters.
     */
    List<LocalBlock> getInArea(long userId, double left, double right, double top, double bottom);

    void insert(long hardwareAt, String droneSn, float sprayWidth, String cropName, String extParams, double longitude, double latitude, long groupId);

    void save(LocalBlock block);

    /**
     * Sets the spray width as a long, while insert takes it as a float.
     */
    void update(long hardwareAt, long jsonIndex, long sprayWidth, long remoteRecordId);

    void deleteById(long localId);

    List<BlockTimes> getByIds(List<Long> ids);

    long countBy(long groupId);
}
