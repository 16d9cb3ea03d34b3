package app.prayer;

import android.database.Cursor;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import a1.a_2;
import a1.b_2;
import c1.k_2;
import y0.h_2;
import y0.i_2;
import y0.q_2;
import y0.t_2;

/**
 * Every date is stored as epoch seconds of local midnight in the system default zone, through
 * DateConverter.
 */
public final class PrayerDaoImpl implements PrayerDao {
  private final q_2 database;

  private final i_2 insertAdapter;

  private final h_2 updateAdapter;

  public PrayerDaoImpl(final q_2 __db) {
    this.database = __db;
    this.insertAdapter = new i_2(__db) {
      @Override
      protected String e() {
        // On a constraint violation the exception leaves insert before database.A() runs.
        return "INSERT OR ABORT INTO `prayers` (`order`,`date`,`count`,`timeOfPrayer`) VALUES (?,?,?,?)";
      }

      @Override
      protected void i(final k_2 statement, final Object entity) {
        bind(statement, (PrayerRecord) entity);
      }

      // Bind indices follow the column order of the INSERT text; a null date binds SQL NULL.
      protected void bind(final k_2 statement, final PrayerRecord entity) {
        statement.p(1, entity.order);
        final Long _tmp;
        _tmp = DateConverter.toEpochSeconds(entity.date);
        if (_tmp == null) {
          statement.C(2);
        } else {
          statement.p(2, _tmp);
        }
        statement.p(3, entity.count);
        statement.p(4, entity.timeOfPrayer);
      }
    };
    this.updateAdapter = new h_2(__db) {
      @Override
      protected String e() {
        // The WHERE binds the record's own date and timeOfPrayer, so update can change order and
        // count but never moves a row. If no row matches, nothing changes and no error is raised.
        return "UPDATE OR ABORT `prayers` SET `order` = ?,`date` = ?,`count` = ?,`timeOfPrayer` = ? WHERE `date` = ? AND `timeOfPrayer` = ?";
      }

      @Override
      protected void i(final k_2 statement, final Object entity) {
        bind(statement, (PrayerRecord) entity);
      }

      protected void bind(final k_2 statement, final PrayerRecord entity) {
        statement.p(1, entity.order);
        final Long _tmp;
        _tmp = DateConverter.toEpochSeconds(entity.date);
        if (_tmp == null) {
          statement.C(2);
        } else {
          statement.p(2, _tmp);
        }
        statement.p(3, entity.count);
        statement.p(4, entity.timeOfPrayer);
        // Parameters 5 and 6 repeat the values of 2 and 4 for the WHERE clause.
        final Long _tmp_1;
        _tmp_1 = DateConverter.toEpochSeconds(entity.date);
        if (_tmp_1 == null) {
          statement.C(5);
        } else {
          statement.p(5, _tmp_1);
        }
        statement.p(6, entity.timeOfPrayer);
      }
    };
  }

  /**
   * Returns the shared immutable empty list, so callers can't add to it.
   */
  public static List emptyList() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PrayerRecord prayer) {
    database.d();
    database.e();
    // database.A() runs only when the write returns normally; database.i() runs on every path,
    // including exceptions.
    try {
      insertAdapter.j(prayer);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public void update(final PrayerRecord prayer) {
    database.d();
    database.e();
    try {
      updateAdapter.j(prayer);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public List<PrayerRecord> findPrayersByDate(final LocalDate date) {
    // A null date binds NULL, and `date = NULL` matches no row in SQL, so the result is an empty
    // list.
    final String _sql = "SELECT * FROM prayers WHERE date = ?";
    final t_2 _statement = t_2.c(_sql, 1);
    final Long _tmp;
    _tmp = DateConverter.toEpochSeconds(date);
    if (_tmp == null) {
      _statement.C(1);
    } else {
      _statement.p(1, _tmp);
    }
    database.d();
    final Cursor _cursor = b_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfOrder = a_2.e(_cursor, "order");
      final int _cursorIndexOfDate = a_2.e(_cursor, "date");
      final int _cursorIndexOfCount = a_2.e(_cursor, "count");
      final int _cursorIndexOfTimeOfPrayer = a_2.e(_cursor, "timeOfPrayer");
      // The capacity is only a size hint; an empty cursor yields an empty list, never null.
      final List<PrayerRecord> _result = new ArrayList<PrayerRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PrayerRecord _item;
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final LocalDate _tmpDate;
        final Long _tmp_1;
        // The null check comes first because reading a NULL column as a long can give 0, which
        // would convert to a real date.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toLocalDate2(_tmp_1);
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
      // Cursor and statement are both released on every path, including when mapping throws.
      _cursor.close();
      _statement.h();
    }
  }

  @Override
  public int findLastOrder() {
    // `order` is quoted because ORDER is an SQL keyword. PRAYERS and prayers name the same table,
    // since SQLite table names ignore case.
    final String _sql = "SELECT `order` FROM prayers WHERE date = (SELECT MAX(date) FROM PRAYERS) AND timeOfPrayer = 0";
    final t_2 _statement = t_2.c(_sql, 0);
    database.d();
    final Cursor _cursor = b_2.b(database, _statement, false, null);
    try {
      final int _result;
      // If several rows match, only the first one returned is read.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // An empty table, or a latest date with no timeOfPrayer 0 row, gives 0, which can't be
        // told apart from a stored order of 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.h();
    }
  }

  @Override
  public LocalDate findDateByOrder(final int order) {
    // Returns null when no timeOfPrayer 0 row has this order.
    final String _sql = "SELECT date FROM prayers WHERE `order` = ? AND timeOfPrayer = 0";
    final t_2 _statement = t_2.c(_sql, 1);
    int _argIndex = 1;
    _statement.p(_argIndex, order);
    database.d();
    final Cursor _cursor = b_2.b(database, _statement, false, null);
    try {
      final LocalDate _result;
      if (_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = DateConverter.toLocalDate2(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.h();
    }
  }

  @Override
  public PrayerRecord findPrayer(final LocalDate date, final int timeOfPrayer) {
    final String _sql = "SELECT * FROM prayers WHERE date = ? AND timeOfPrayer = ?";
    final t_2 _statement = t_2.c(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toEpochSeconds(date);
    if (_tmp == null) {
      _statement.C(_argIndex);
    } else {
      _statement.p(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.p(_argIndex, timeOfPrayer);
    database.d();
    final Cursor _cursor = b_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfOrder = a_2.e(_cursor, "order");
      final int _cursorIndexOfDate = a_2.e(_cursor, "date");
      final int _cursorIndexOfCount = a_2.e(_cursor, "count");
      final int _cursorIndexOfTimeOfPrayer = a_2.e(_cursor, "timeOfPrayer");
      final PrayerRecord _result;
      // Only the first matching row is used; null means none was found.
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
        _tmpDate = DateConverter.toLocalDate2(_tmp_1);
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
      _statement.h();
    }
  }

  @Override
  public List<PrayerRecord> findPrayersInRange(final int timeOfPrayer, final LocalDate fromDate,
      final LocalDate toDate) {
    // A null bound binds NULL, and comparing with NULL matches nothing, so the list is empty.
    final String _sql = "SELECT * FROM prayers WHERE date >= ? AND date <= ? AND timeOfPrayer = ? ORDER BY date";
    final t_2 _statement = t_2.c(_sql, 3);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toEpochSeconds(fromDate);
    if (_tmp == null) {
      _statement.C(_argIndex);
    } else {
      _statement.p(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toEpochSeconds(toDate);
    if (_tmp_1 == null) {
      _statement.C(_argIndex);
    } else {
      _statement.p(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    _statement.p(_argIndex, timeOfPrayer);
    database.d();
    final Cursor _cursor = b_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfOrder = a_2.e(_cursor, "order");
      final int _cursorIndexOfDate = a_2.e(_cursor, "date");
      final int _cursorIndexOfCount = a_2.e(_cursor, "count");
      final int _cursorIndexOfTimeOfPrayer = a_2.e(_cursor, "timeOfPrayer");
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
        _tmpDate = DateConverter.toLocalDate2(_tmp_2);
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
      _cursor.close();
      _statement.h();
    }
  }
}
