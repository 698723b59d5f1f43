/*
 * Room database base class that declares four DAO accessors; AppDatabase_Impl builds each DAO
 * lazily.
 */
package com.ixdenix.ags.repo.db;

import androidx.room.RoomDatabase;

import app.ags.sync.GroupDao;
import app.ags.sync.LocalSortieDao;
import app.ags.sync.NaviDao;
import app.ags.sync.TaskDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract TaskDao groupDao();

    public abstract GroupDao blockDao();

    public abstract NaviDao planDao();

    public abstract LocalSortieDao sortieDao();
}
