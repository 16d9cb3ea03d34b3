package net.jalrodex.qiblasalat;

import app.prayer.PrayerDao;

import y0.q_2;

/**
 * Abstract, and prayerDao has no body in this class.
 */
public abstract class AppDatabase extends q_2 {
    public abstract PrayerDao prayerDao();
}
