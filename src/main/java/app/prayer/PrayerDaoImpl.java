/*
 * Implements PrayerDao with Room over the prayers table, whose columns are order, date, count and
 * timeOfPrayer. Insert and update each run in their own transaction. Each read acquires a bound
 * query, runs it through DBUtil.query, maps every row into a new PrayerRecord, and closes the
 * cursor and releases the query in a finally block. Dates are stored as epoch seconds of local
 * midnight via DateConverter, so reads and writes must run under the same system default zone for
 * date matches to hit. Lookups that find nothing return an empty list, 0 or null rather than
 * throwing.
 */
package app.prayer;

import android.database.Cursor;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class PrayerDaoImpl implements PrayerDao {
  private final RoomDatabase database;

  /**
   * Built once per DAO and reused for every insert call.
   */
  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Both adapters are built on __db, so writes use the same database, and the same transactions,
   * as the query methods.
   */
  public PrayerDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter(__db) {
      @Override
      protected String createQuery() {
        // On a constraint violation the exception leaves insert before database.setTransactionSuccessful() runs.
        return "INSERT OR ABORT INTO `prayers` (`order`,`date`,`count`,`timeOfPrayer`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (PrayerRecord) entity);
      }

      protected void bind(final SupportSQLiteStatement statement, final PrayerRecord entity) {
        // Positions 1 to 4 follow the column list in the INSERT text, so reordering one side means
        // changing the other. A null date binds SQL NULL.
        statement.bindLong(1, entity.order);
        final Long _tmp;
        _tmp = DateConverter.toEpochSeconds(entity.date);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.timeOfPrayer);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      protected String createQuery() {
        // Parameters 5 and 6 in the WHERE clause come from the same entity as the SET values.
        return "UPDATE OR ABORT `prayers` SET `order` = ?,`date` = ?,`count` = ?,`timeOfPrayer` = ? WHERE `date` = ? AND `timeOfPrayer` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (PrayerRecord) entity);
      }

      protected void bind(final SupportSQLiteStatement statement, final PrayerRecord entity) {
        statement.bindLong(1, entity.order);
        final Long _tmp;
        _tmp = DateConverter.toEpochSeconds(entity.date);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.timeOfPrayer);
        // Because the WHERE clause is built from the entity's own date and timeOfPrayer, an update
        // can only change order and count. For example, a record with order 3, count 5 and
        // timeOfPrayer 2 gives SET order=3, count=5, timeOfPrayer=2 WHERE timeOfPrayer=2 on the
        // same date. If date or timeOfPrayer is changed first, the statement targets the row that
        // already holds the new values, not the old row.
        final Long _tmp_1;
        _tmp_1 = DateConverter.toEpochSeconds(entity.date);
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        statement.bindLong(6, entity.timeOfPrayer);
      }
    };
  }

  public static List emptyList() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PrayerRecord prayer) {
    // Room rejects this blocking call while a coroutine-based transaction on this database is
    // suspended.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // database.setTransactionSuccessful() runs only when the write returns normally; database.endTransaction() runs on every path,
    // including exceptions.
    try {
      insertAdapter.insert(prayer);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final PrayerRecord prayer) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so an update that matches no row still
      // returns normally.
      updateAdapter.handle(prayer);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<PrayerRecord> findPrayersByDate(final LocalDate date) {
    // The query matches the exact epoch-second value of local midnight, so rows written under a
    // different default zone will not match.
    final String _sql = "SELECT * FROM prayers WHERE date = ?";
    // The query is sized for one argument. It is returned by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final Long _tmp;
    _tmp = DateConverter.toEpochSeconds(date);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name, so SELECT * still maps correctly if the table's column
      // order changes. A missing column throws.
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTimeOfPrayer = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfPrayer");
      // getCount presizes the list. An empty cursor gives an empty list, never null.
      final List<PrayerRecord> _result = new ArrayList<PrayerRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PrayerRecord _item;
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final LocalDate _tmpDate;
        final Long _tmp_1;
        // A SQL NULL date is kept as null. Reading it with getLong would give 0, which is the
        // epoch start.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toLocalDate(_tmp_1);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final int _tmpTimeOfPrayer;
        _tmpTimeOfPrayer = _cursor.getInt(_cursorIndexOfTimeOfPrayer);
        _item = new PrayerRecord();
        _item.order = _tmpOrder;
        _item.date = _tmpDate;
        _item.count = _tmpCount;
        _item.timeOfPrayer = _tmpTimeOfPrayer;
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs on every path, including exceptions thrown while mapping rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int findLastOrder() {
    // The subquery finds the largest stored epoch-second value, which is the latest date. PRAYERS
    // names the same table because SQLite table names are case-insensitive.
    final String _sql = "SELECT `order` FROM prayers WHERE date = (SELECT MAX(date) FROM PRAYERS) AND timeOfPrayer = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // If the table is empty, or the latest date has no timeOfPrayer 0 row, the result is 0.
      // Callers cannot tell that apart from a stored order of 0. When several rows match, the
      // first one returned is used.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocalDate findDateByOrder(final int order) {
    // There is no ORDER BY, so if several timeOfPrayer 0 rows share the same order, whichever row
    // SQLite returns first decides the date.
    final String _sql = "SELECT date FROM prayers WHERE `order` = ? AND timeOfPrayer = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, order);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final LocalDate _result;
      if (_cursor.moveToFirst()) {
        final Long _tmp;
        // A matching row whose date is NULL also gives null, the same result as finding no row.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = DateConverter.toLocalDate(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PrayerRecord findPrayer(final LocalDate date, final int timeOfPrayer) {
    // Only the first matching row is mapped. Any further rows with the same date and timeOfPrayer
    // are ignored.
    final String _sql = "SELECT * FROM prayers WHERE date = ? AND timeOfPrayer = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toEpochSeconds(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeOfPrayer);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTimeOfPrayer = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfPrayer");
      final PrayerRecord _result;
      if (_cursor.moveToFirst()) {
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final LocalDate _tmpDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toLocalDate(_tmp_1);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final int _tmpTimeOfPrayer;
        _tmpTimeOfPrayer = _cursor.getInt(_cursorIndexOfTimeOfPrayer);
        _result = new PrayerRecord();
        _result.order = _tmpOrder;
        _result.date = _tmpDate;
        _result.count = _tmpCount;
        _result.timeOfPrayer = _tmpTimeOfPrayer;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PrayerRecord> findPrayersInRange(final int timeOfPrayer, final LocalDate fromDate,
      final LocalDate toDate) {
    // Both bounds are inclusive and rows come back oldest first. For example, timeOfPrayer 1 with
    // fromDate equal to toDate returns only that day's rows. A null bound binds NULL, and a
    // comparison with NULL is never true, so the list comes back empty.
    final String _sql = "SELECT * FROM prayers WHERE date >= ? AND date <= ? AND timeOfPrayer = ? ORDER BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toEpochSeconds(fromDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toEpochSeconds(toDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, timeOfPrayer);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTimeOfPrayer = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfPrayer");
      final List<PrayerRecord> _result = new ArrayList<PrayerRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PrayerRecord _item;
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final LocalDate _tmpDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toLocalDate(_tmp_2);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final int _tmpTimeOfPrayer;
        _tmpTimeOfPrayer = _cursor.getInt(_cursorIndexOfTimeOfPrayer);
        _item = new PrayerRecord();
        _item.order = _tmpOrder;
        _item.date = _tmpDate;
        _item.count = _tmpCount;
        _item.timeOfPrayer = _tmpTimeOfPrayer;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
