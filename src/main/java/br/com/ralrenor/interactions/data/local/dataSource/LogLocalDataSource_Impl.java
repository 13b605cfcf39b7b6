/*
 * Room 2.0.0 implementation of LogLocalDataSource over the `log_event_entity` table: inserts
 * (REPLACE, id 0 gets a generated id), batched reads, the end-scan logs, deletes by id and the
 * row count.
 */
package br.com.ralrenor.interactions.data.local.dataSource;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ralrenor.interactions.data.local.model.LogEventEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs in its own transaction. The two list reads share __readLogEvents, which runs the
 * query and frees it.
 */
@SuppressWarnings("unchecked")
public final class LogLocalDataSource_Impl implements LogLocalDataSource {
  private final RoomDatabase __db;

  /**
   * Shared by both insert methods, which bind each entity to the same statement.
   */
  private final EntityInsertionAdapter<LogEventEntity> __insertionAdapterOfLogEventEntity;

  public LogLocalDataSource_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogEventEntity = new EntityInsertionAdapter<LogEventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, and a row with an existing id is replaced.
        return "INSERT OR REPLACE INTO `log_event_entity`(`id`,`logAction`,`actionAt`,`description`,`meta`,`counter`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogEventEntity value) {
        // id and logAction are bound directly as numbers and are never NULL here. actionAt,
        // description, meta and counter bind NULL when their getter returns null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLogAction());
        if (value.getActionAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActionAt());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getMeta() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMeta());
        }
        if (value.getCounter() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCounter());
        }
      }
    };
  }

  @Override
  public void addEvent(final LogEventEntity event) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogEventEntity.insert(event);
      // If insert throws, the success mark is skipped and endTransaction in finally rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addEvents(final List<LogEventEntity> events) {
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so a failing element undoes the rows inserted
      // before it.
      __insertionAdapterOfLogEventEntity.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEventsInRange(final List<Integer> ids) {
    // Builds one placeholder per id. For example, ids [1, 5] give DELETE FROM log_event_entity
    // WHERE id IN (?,?), with 1 and 5 bound at positions 1 and 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM log_event_entity WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id binds NULL, and id IN (NULL) matches no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; compiling and binding happen before it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LogEventEntity> getEventsInRange(final int limit) {
    // With no ORDER BY, SQLite chooses which rows fill the batch. A limit of 0 gives an empty
    // list, and a negative limit gives every row.
    final String _sql = "SELECT * FROM log_event_entity LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // __readLogEvents takes over the statement and releases it, so it is not released here.
    return __readLogEvents(_statement);
  }

  @Override
  public List<LogEventEntity> getAllEndScanEvents() {
    // Compares the integer logAction column with 2 and loads every matching row, with no limit.
    final String _sql = "SELECT * FROM log_event_entity WHERE logAction = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __readLogEvents(_statement);
  }

  @Override
  public int getEventQuantity() {
    // COUNT(*) always returns one row, so the 0 fallback below only covers an empty cursor.
    final String _sql = "SELECT COUNT(*) FROM log_event_entity";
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

  /**
   * Runs the query and maps each row into a LogEventEntity. In finally, it closes the cursor and
   * releases the statement, so callers pass it ownership of the statement and must not use it
   * afterwards.
   */
  private List<LogEventEntity> __readLogEvents(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLogAction = _cursor.getColumnIndexOrThrow("logAction");
      final int _cursorIndexOfActionAt = _cursor.getColumnIndexOrThrow("actionAt");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
      final int _cursorIndexOfCounter = _cursor.getColumnIndexOrThrow("counter");
      final List<LogEventEntity> _result = new ArrayList<LogEventEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LogEventEntity _item;
        final int _tmpId;
        // id and logAction are read with getInt, so a NULL in either becomes 0. Only counter is
        // checked with isNull, so it stays null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpLogAction;
        _tmpLogAction = _cursor.getInt(_cursorIndexOfLogAction);
        final String _tmpActionAt;
        _tmpActionAt = _cursor.getString(_cursorIndexOfActionAt);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpMeta;
        _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
        final Integer _tmpCounter;
        if (_cursor.isNull(_cursorIndexOfCounter)) {
          _tmpCounter = null;
        } else {
          _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
        }
        _item = new LogEventEntity(_tmpId,_tmpLogAction,_tmpActionAt,_tmpDescription,_tmpMeta,_tmpCounter);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
