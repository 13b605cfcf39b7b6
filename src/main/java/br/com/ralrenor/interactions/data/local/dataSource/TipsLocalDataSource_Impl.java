/*
 * Stores, deletes and reads tips in the `tip_entity` table. Each write runs in its own transaction
 * on the shared `RoomDatabase`. Reads map every cursor row to a `TipEntity`, either once as a
 * plain list or as `LiveData` that re-runs the query whenever the invalidation tracker reports a
 * change to `tip_entity`. The two delete statements are compiled once and reused, so every
 * `acquire()` must be matched by a `release()`.
 */
package br.com.ralrenor.interactions.data.local.dataSource;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ralrenor.interactions.data.local.model.TipEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class TipsLocalDataSource_Impl implements TipsLocalDataSource {
  /**
   * All transactions and queries go through this database, so its invalidation tracker sees the
   * writes made here and can refresh the `LiveData` returned by getTipsLiveData.
   */
  private final RoomDatabase __db;

  /**
   * Binds `id`, `title`, `text` and `iconUrl` to placeholders 1 to 4. INSERT OR REPLACE overwrites
   * an existing row with the same primary key `id` instead of failing, so for duplicate ids the
   * last insert wins.
   */
  private final EntityInsertionAdapter<TipEntity> __insertionAdapterOfTipEntity;

  /**
   * Holds a compiled statement that is reused between calls; callers acquire it, bind, execute and
   * release it in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTipsById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTips;

  public TipsLocalDataSource_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTipEntity = new EntityInsertionAdapter<TipEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tip_entity`(`id`,`title`,`text`,`iconUrl`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TipEntity value) {
        // Null fields are bound as SQL NULL. `tip_entity.id` is declared NOT NULL, so a tip with a
        // null id does not produce a stored row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconUrl());
        }
      }
    };
    this.__preparedStmtOfDeleteTipsById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tip_entity WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTips = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tip_entity";
        return _query;
      }
    };
  }

  @Override
  public void addTip(final TipEntity tip) {
    // setTransactionSuccessful is reached only if the insert returns normally. If the insert
    // throws, endTransaction in the finally block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTipEntity.insert(tip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addTips(final List<TipEntity> tips) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so it is all or nothing: one failing row
      // rolls back the rows before it. An empty list commits without changing the table.
      __insertionAdapterOfTipEntity.insert(tips);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTipsById(final String tipId) {
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally block, so it is returned to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTipsById.acquire();
    __db.beginTransaction();
    try {
      // A null tipId binds NULL, and `id = NULL` is never true in SQL, so that call deletes
      // nothing.
      if (tipId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, tipId);
      }
      // The number of deleted rows is returned by executeUpdateDelete but is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTipsById.release(_stmt);
    }
  }

  @Override
  public void deleteAllTips() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTips.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of `tip_entity`. The commit marks the table as changed, which makes
      // active `LiveData` from getTipsLiveData recompute to an empty list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTips.release(_stmt);
    }
  }

  @Override
  public List<TipEntity> getTips() {
    final String _sql = "SELECT * FROM tip_entity";
    // The second argument is 0 because the query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the row loop; getColumnIndexOrThrow
      // throws if a column is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      // The list is given the row count as its starting capacity. An empty table yields an empty
      // list, never null.
      final List<TipEntity> _result = new ArrayList<TipEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TipEntity _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final String _tmpIconUrl;
        if (_cursor.isNull(_cursorIndexOfIconUrl)) {
          _tmpIconUrl = null;
        } else {
          _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        }
        _item = new TipEntity(_tmpId,_tmpTitle,_tmpText,_tmpIconUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TipEntity>> getTipsLiveData() {
    final String _sql = "SELECT * FROM tip_entity";
    // This query object is acquired once for each `LiveData` and reused by every recompute. It is
    // released only in finalize below, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database query executor, not on the calling thread. The caller receives
    // the `LiveData` at once, and its value arrives after the first query completes.
    return new ComputableLiveData<List<TipEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TipEntity> compute() {
        // Register once so that changes to tip_entity trigger a recompute
        if (_observer == null) {
          // The observer is created on the first compute and watches only `tip_entity`. Its call
          // to invalidate() schedules a new compute, so the list follows inserts and deletes.
          _observer = new InvalidationTracker.Observer("tip_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // A weak registration keeps the tracker from holding the observer strongly.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Every recompute runs the full SELECT again and builds a new list, rather than patching
        // the previous one.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
          final List<TipEntity> _result = new ArrayList<TipEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TipEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _item = new TipEntity(_tmpId,_tmpTitle,_tmpText,_tmpIconUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
