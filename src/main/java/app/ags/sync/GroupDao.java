/*
 * Contract for storing, listing and clearing Group2 records in bulk.
 */
package app.ags.sync;

import java.util.List;

public interface GroupDao {

    void insertAll(List<Group2> groups);
    List<Group2> getAll();
    void deleteAll();

}
