package net.jalrodex.qiblasalat;

import c1.g_2;
import c1.h_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prayer.PrayerDao;
import app.prayer.PrayerDaoImpl;

import y0.s_2;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked read in prayerDao sees a fully built instance published by another
   * thread.
   */
  private volatile PrayerDao prayerDao;

  @Override
  public PrayerDao prayerDao() {
    // Double-checked: once set, the fast path skips locking. The second check under the lock stops
    // two threads from each creating a PrayerDaoImpl.
    if (prayerDao != null) {
      return prayerDao;
    } else {
      synchronized(this) {
        if(prayerDao == null) {
          prayerDao = new PrayerDaoImpl(this);
        }
        return prayerDao;
      }
    }
  }

  @Override
  protected androidx.room.c_2 g() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the prayers table is registered. There are no shadow tables or views, so both maps stay
    // empty.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "prayers");
  }

  @Override
  protected h_2 h(y0.f_2 config) {
    final s_2 _openCallback = new s_2(config, new s_2.b_2(1) {
      @Override
      public void a(g_2 _db) {
        _db.n("CREATE TABLE IF NOT EXISTS `prayers` (`order` INTEGER NOT NULL, `date` INTEGER NOT NULL, `count` INTEGER NOT NULL, `timeOfPrayer` INTEGER NOT NULL, PRIMARY KEY(`date`, `timeOfPrayer`))");
        _db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here is the same literal passed as the first hash when this callback is
        // built, and the two must stay identical.
        _db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2eebf2fd4b1cf4f046fe9283bc738334')");
      }

      @Override
      public void b(g_2 _db) {
        // Drops the table, then lets every callback registered in h react, in list order.
        _db.n("DROP TABLE IF EXISTS `prayers`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(g_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.u(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        a1.b_2.a(_db);
      }

      @Override
      public s_2.c_2 g(g_2 _db) {
        final HashMap<String, a1.d_2.a_2> _columnsPrayers = new HashMap<String, a1.d_2.a_2>(4);
        // The fourth argument follows the PRIMARY KEY(`date`, `timeOfPrayer`) order: 0 for order
        // and count, 1 for date, 2 for timeOfPrayer. It must agree with the CREATE statement or
        // the comparison below fails.
        _columnsPrayers.put("order", new a1.d_2.a_2("order", "INTEGER", true, 0, null, 1));
        _columnsPrayers.put("date", new a1.d_2.a_2("date", "INTEGER", true, 1, null, 1));
        _columnsPrayers.put("count", new a1.d_2.a_2("count", "INTEGER", true, 0, null, 1));
        _columnsPrayers.put("timeOfPrayer", new a1.d_2.a_2("timeOfPrayer", "INTEGER", true, 2, null, 1));
        final HashSet _foreignKeysPrayers = new HashSet(0);
        final HashSet _indicesPrayers = new HashSet(0);
        final a1.d_2 _infoPrayers = new a1.d_2("prayers", _columnsPrayers, _foreignKeysPrayers, _indicesPrayers);
        final a1.d_2 _existingPrayers = a1.d_2.a(_db, "prayers");
        // Any difference between this expected description and the table read back yields a
        // failing result whose message lists both.
        if (! _infoPrayers.equals(_existingPrayers)) {
          return new s_2.c_2(false, "prayers(net.jalrodex.qiblasalat.PrayerEvolutionEntity).\n"
                  + " Expected:\n" + _infoPrayers + "\n"
                  + " Found:\n" + _existingPrayers);
        }
        return new s_2.c_2(true, null);
      }
    }, "2eebf2fd4b1cf4f046fe9283bc738334", "c7d526d64d1ebc9fbec64a336787cce3");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List j(Map map) {
    return new ArrayList();
  }

  @Override
  public Set o() {
    return new HashSet();
  }

  @Override
  protected Map p() {
    final HashMap<Class<?>, Object> _typeConvertersMap = new HashMap<Class<?>, Object>();
    _typeConvertersMap.put(PrayerDao.class, PrayerDaoImpl.emptyPrayers());
    return _typeConvertersMap;
  }
}
