/*
 * Room 2.0.0 implementation of BluetoothLocalDataSource over the `bluetooth_event_entity` table:
 * inserts (REPLACE, id 0 gets a generated id), batched reads, deletes by id and the per-user count
 * of events between two times.
 */
package br.com.ralrenor.interactions.data.local.dataSource;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ralrenor.interactions.data.local.model.BluetoothEventEntity;
import br.com.ralrenor.interactions.data.local.model.GroupedInteractions;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write below runs in its own transaction, begun before and ended in a finally block, so a
 * throw before setTransactionSuccessful rolls the write back. Each read closes its cursor and
 * releases its query in finally.
 */
@SuppressWarnings("unchecked")
public final class BluetoothLocalDataSource_Impl implements BluetoothLocalDataSource {
  /**
   * Shared by every method for compiling statements, running queries and opening transactions.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both insert methods, which bind each entity to the
   * same INSERT OR REPLACE statement.
   */
  private final EntityInsertionAdapter<BluetoothEventEntity> __insertionAdapterOfBluetoothEventEntity;

  public BluetoothLocalDataSource_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBluetoothEventEntity = new EntityInsertionAdapter<BluetoothEventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL in place of an id of 0. With REPLACE, an incoming row whose id
        // matches an existing one deletes that row and takes its place.
        return "INSERT OR REPLACE INTO `bluetooth_event_entity`(`id`,`userId`,`operation`,`operationAt`,`distance`,`rssi`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BluetoothEventEntity value) {
        // Parameters are 1-based and follow the column list above: id 1, userId 2, operation 3,
        // operationAt 4, distance 5, rssi 6. id is bound directly as a long, while the other five
        // bind NULL when their getter returns null.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getOperation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOperation());
        }
        if (value.getOperationAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOperationAt());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getDistance());
        }
        if (value.getRssi() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getRssi());
        }
      }
    };
  }

  @Override
  public void addEvent(final BluetoothEventEntity event) {
    // The order is begin, insert, mark successful, then end in finally. If insert throws, the mark
    // is skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBluetoothEventEntity.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addEvents(final List<BluetoothEventEntity> events) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure on any element also undoes the
      // elements inserted before it.
      __insertionAdapterOfBluetoothEventEntity.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEventsInRange(final List<Long> ids) {
    // Builds one placeholder per id. For example, ids [4, 7, 9] give DELETE FROM
    // bluetooth_event_entity WHERE id IN (?,?,?), with 4, 7 and 9 bound at positions 1 to 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM bluetooth_event_entity WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id binds NULL, which matches no row because id IN (NULL) is never true.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction, and only the delete itself runs
    // inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BluetoothEventEntity> getEventsInRange(final int limit) {
    // With no ORDER BY, SQLite decides which rows make up the batch. A limit of 0 gives an empty
    // list, and a negative limit gives every row.
    final String _sql = "SELECT * FROM bluetooth_event_entity LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // The query runs once, and the finally block frees the cursor and the pooled statement even if
    // mapping a row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final int _cursorIndexOfOperationAt = _cursor.getColumnIndexOrThrow("operationAt");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
      // Sized from the row count so the list does not have to grow while it fills.
      final List<BluetoothEventEntity> _result = new ArrayList<BluetoothEventEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BluetoothEventEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOperation;
        _tmpOperation = _cursor.getString(_cursorIndexOfOperation);
        final String _tmpOperationAt;
        _tmpOperationAt = _cursor.getString(_cursorIndexOfOperationAt);
        final Double _tmpDistance;
        // distance and rssi are checked with isNull first, because getDouble and getInt would turn
        // a NULL into 0. The text columns already come back as null from getString.
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        _item = new BluetoothEventEntity(_tmpId,_tmpUserId,_tmpOperation,_tmpOperationAt,_tmpDistance,_tmpRssi);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releasing the statement returns it to Room's shared pool, so it must not be touched
      // afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getEventQuantity() {
    // COUNT(*) always yields exactly one row, so the 0 branch below only covers an empty cursor.
    final String _sql = "SELECT COUNT(*) FROM bluetooth_event_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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
  public List<GroupedInteractions> getLastMinutesInteractions(final String startAt,
      final String endAt) {
    // BETWEEN includes both ends and compares operationAt as text, so the times need a format
    // whose text order matches time order. GROUP BY gives one row per userId. COUNT(userId) skips
    // NULLs, so rows with a NULL userId form a single group with count 0. Example: rows (a,
    // 10:01), (a, 10:03) and (b, 10:02) with the range 10:00 to 10:05 give (a, 2) and (b, 1).
    final String _sql = "SELECT COUNT(userId) as count, userId as id FROM bluetooth_event_entity WHERE operationAt BETWEEN ? AND ? GROUP BY userId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // If either bound is null, BETWEEN yields NULL for every row, so the result is empty.
    if (startAt == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startAt);
    }
    _argIndex = 2;
    if (endAt == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endAt);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // These lookups find the aliases id and count from the SQL, so renaming an alias there
      // without changing it here breaks the read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final List<GroupedInteractions> _result = new ArrayList<GroupedInteractions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupedInteractions _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item = new GroupedInteractions(_tmpId,_tmpCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
