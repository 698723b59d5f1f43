/*
 * Persistence contract for LocalSortie rows: insert, list, look up by time range or group, update
 * progress or status, delete.
 */
package app.ags.sync;

import java.util.List;

public interface LocalSortieDao {

    void insert(LocalSortie sortie);

    List<LocalSortie> getAll();

    Long getLatestId();

    void updateProgress(long id, int progress);

    void updateStatus(long id, int remoteRecordId);

    void deleteById(long id);

    List<LocalSortie> getBetween(long startTime, long endTime);

    List<LocalSortie> getByGroupId(long groupId);
}
