/*
 * Implements AppDatabase with Room for a single `prayers` table at schema version 1.
 * createOpenHelper gives the SQLite open helper a delegate that creates, drops and checks that
 * table, and passes create, open and destructive-migration events to each callback in mCallbacks.
 * onOpen also starts the tracker built by createInvalidationTracker. prayerDao builds one
 * PrayerDaoImpl on first use and returns it afterwards, and clearAllTables empties the table in a
 * single transaction.
 */
package net.jalrodex.qiblasalat;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prayer.PrayerDao;
import app.prayer.PrayerDaoImpl;

import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile PrayerDao prayerDao;

  @Override
  public PrayerDao prayerDao() {
    // Double-checked locking on a volatile field: after the first call no lock is taken, and the
    // second check inside the lock stops two threads that both saw null from building two
    // instances.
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
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only `prayers` is observed for changes; the empty maps declare no shadow tables and no
    // views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "prayers");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) makes this schema version 1; the first hash passed after the delegate equals the
    // one createAllTables stores in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `date` plus `timeOfPrayer` is the key, so one date holds at most one row per prayer
        // time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `prayers` (`order` INTEGER NOT NULL, `date` INTEGER NOT NULL, `count` INTEGER NOT NULL, `timeOfPrayer` INTEGER NOT NULL, PRIMARY KEY(`date`, `timeOfPrayer`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2eebf2fd4b1cf4f046fe9283bc738334')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table, then lets every callback registered in mCallbacks react, in list order.
        _db.execSQL("DROP TABLE IF EXISTS `prayers`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before any callback's onOpen runs, so
        // callbacks already find them ready.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPrayers = new HashMap<String, TableInfo.Column>(4);
        // The fourth argument is the column's position in the primary key, 0 when outside it: date
        // is 1 and timeOfPrayer is 2, matching PRIMARY KEY(`date`, `timeOfPrayer`).
        _columnsPrayers.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsPrayers.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, 1));
        _columnsPrayers.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsPrayers.put("timeOfPrayer", new TableInfo.Column("timeOfPrayer", "INTEGER", true, 2, null, 1));
        final HashSet _foreignKeysPrayers = new HashSet(0);
        final HashSet _indicesPrayers = new HashSet(0);
        final TableInfo _infoPrayers = new TableInfo("prayers", _columnsPrayers, _foreignKeysPrayers, _indicesPrayers);
        // Any difference between the live table and the expected columns, foreign keys and
        // indices, an extra column included, returns an invalid result whose message shows both.
        final TableInfo _existingPrayers = TableInfo.read(_db, "prayers");
        if (! _infoPrayers.equals(_existingPrayers)) {
          return new RoomOpenHelper.ValidationResult(false, "prayers(net.jalrodex.qiblasalat.PrayerEvolutionEntity).\n"
                  + " Expected:\n" + _infoPrayers + "\n"
                  + " Found:\n" + _existingPrayers);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2eebf2fd4b1cf4f046fe9283bc738334", "c7d526d64d1ebc9fbec64a336787cce3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, the transaction is never marked successful and endTransaction in
      // finally rolls it back, leaving the table untouched.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `prayers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public List getAutoMigrations(Map map) {
    // No auto-migrations are declared, so a new empty list is returned on each call.
    return new ArrayList();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet();
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap<Class<?>, Object> _typeConvertersMap = new HashMap<Class<?>, Object>();
    _typeConvertersMap.put(PrayerDao.class, PrayerDaoImpl.emptyList());
    return _typeConvertersMap;
  }
}
