/*
 * Room 2.0.0 implementation of InteractionLocalDataSource over the `interaction_event_entity`
 * table: inserts (REPLACE, id 0 gets a generated id), the whole list, and clearing every row.
 */
package br.com.ralrenor.interactions.data.local.dataSource;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ralrenor.interactions.data.local.model.InteractionEventEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs in its own transaction, and the read frees its cursor and query in finally.
 */
@SuppressWarnings("unchecked")
public final class InteractionLocalDataSource_Impl implements InteractionLocalDataSource {
  private final RoomDatabase __db;

  /**
   * A single INSERT OR REPLACE statement shared by addInteraction and addInteractions.
   */
  private final EntityInsertionAdapter<InteractionEventEntity> __insertionAdapterOfInteractionEventEntity;

  /**
   * Holds the one DELETE statement used by dropTable. SharedSQLiteStatement hands out its compiled
   * statement, so every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDropTable;

  public InteractionLocalDataSource_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInteractionEventEntity = new EntityInsertionAdapter<InteractionEventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0, and a row with an existing id is
        // replaced by the new one.
        return "INSERT OR REPLACE INTO `interaction_event_entity`(`id`,`userId`,`operationAt`,`distance`,`actionType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InteractionEventEntity value) {
        // Positions follow the column list: id 1, userId 2, operationAt 3, distance 4, actionType
        // 5. id is bound as a long, and each of the others binds NULL when its getter returns
        // null.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getOperationAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOperationAt());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getDistance());
        }
        if (value.getActionType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getActionType());
        }
      }
    };
    this.__preparedStmtOfDropTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // DELETE without a WHERE clause removes every row but keeps the table and its schema, so
        // inserts work right after it.
        final String _query = "DELETE  FROM interaction_event_entity";
        return _query;
      }
    };
  }

  @Override
  public void addInteraction(final InteractionEventEntity event) {
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the insert back.
      __insertionAdapterOfInteractionEventEntity.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addInteractions(final List<InteractionEventEntity> events) {
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so any failing element undoes the entire batch.
      __insertionAdapterOfInteractionEventEntity.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void dropTable() {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDropTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDropTable.release(_stmt);
    }
  }

  @Override
  public List<InteractionEventEntity> getInteractions() {
    // With no LIMIT, every row is loaded into memory at once.
    final String _sql = "SELECT * FROM interaction_event_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOperationAt = _cursor.getColumnIndexOrThrow("operationAt");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
      final List<InteractionEventEntity> _result = new ArrayList<InteractionEventEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InteractionEventEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOperationAt;
        _tmpOperationAt = _cursor.getString(_cursorIndexOfOperationAt);
        final Double _tmpDistance;
        // distance uses isNull because getDouble would read a NULL as 0. userId, operationAt and
        // actionType come back as null from getString.
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        final String _tmpActionType;
        _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
        _item = new InteractionEventEntity(_tmpId,_tmpUserId,_tmpOperationAt,_tmpDistance,_tmpActionType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool whether or not mapping
      // succeeded.
      _cursor.close();
      _statement.release();
    }
  }
}
