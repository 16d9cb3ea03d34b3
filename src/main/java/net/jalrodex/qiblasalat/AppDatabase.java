/*
 * Room database whose only member hands out the PrayerDao.
 */
package net.jalrodex.qiblasalat;

import app.prayer.PrayerDao;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract PrayerDao prayerDao();
}
