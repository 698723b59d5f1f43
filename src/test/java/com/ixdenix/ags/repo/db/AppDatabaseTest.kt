/*
 * Checks the Room AppDatabase through two of its DAOs. Teams are replaced by clearing the table
 * and then reinserting. On the sortie DAO, getLatestId reports a time only while some sortie is
 * unsent.
 */
package com.ixdenix.ags.repo.db

import androidx.room.Room
import app.ags.sync.Group2
import app.ags.sync.LocalSortie
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The local database as the repository uses it: saved teams and sorties waiting to be sent. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * allowMainThreadQueries lets each DAO call run directly on the test thread.
     */
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "ags")
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun teamsAreReplacedAsAWhole() {
        db.blockDao().insertAll(listOf(Group2(7L, "North"), Group2(8L, "South")))
        db.blockDao().deleteAll()
        db.blockDao().insertAll(listOf(Group2(9L, "East")))
        assertEquals(listOf(9L to "East"), db.blockDao().getAll().map { it.groupId to it.name })
    }

    @Test
    fun oldestUnsentSortieTimeUntilAllAreSent() {
        val dao = db.sortieDao()
        assertNull(dao.getLatestId())
        // Row 1 is stamped 2000 and row 2 is stamped 1000, so the expected 1000 is the smaller of
        // the two times.
        for ((n, time) in listOf(1 to 2000L, 2 to 1000L)) {
            dao.insert(LocalSortie(0L, n, 5f, 1, 2f, 1f, "[]", 0L, 0L, 0L, 0L, "", "D1", time, 60, 50, 10, 0L, 1L))
        }
        assertEquals(1000L, dao.getLatestId())
        dao.getAll().forEach { dao.updateProgress(it.id, 1) }
        // Once updateProgress has set every returned row to 1, nothing is unsent and the query
        // returns null again.
        assertNull(dao.getLatestId())
    }
}
