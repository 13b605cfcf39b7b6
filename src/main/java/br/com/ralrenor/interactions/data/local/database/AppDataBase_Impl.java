/*
 * Defines the Room database for the app: four tables at schema version 5, and how they are
 * created, dropped and checked after a migration through a `RoomOpenHelper` delegate.
 * createOpenHelper wires that delegate into a SQLite open helper built from the supplied
 * configuration. When the database opens, the delegate stores the handle and starts the
 * invalidation tracker, which watches all four tables and drives `LiveData` refreshes in the data
 * sources. clearAllTables empties the tables in one transaction and then compacts the file. Each
 * data-source accessor creates its implementation lazily, at most once per database instance, and
 * passes this database to it so they share its transactions and tracker.
 */
package br.com.ralrenor.interactions.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource;
import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource_Impl;
import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource;
import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource_Impl;
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource;
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource_Impl;
import br.com.ralrenor.interactions.data.local.dataSource.TipsLocalDataSource;
import br.com.ralrenor.interactions.data.local.dataSource.TipsLocalDataSource_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDataBase_Impl extends AppDataBase {
  /**
   * These fields are volatile so that the double-checked locking in the accessors below publishes
   * a fully built instance to other threads.
   */
  private volatile BluetoothLocalDataSource _bluetoothLocalDataSource;

  private volatile TipsLocalDataSource _tipsLocalDataSource;

  private volatile LogLocalDataSource _logLocalDataSource;

  private volatile InteractionLocalDataSource _interactionLocalDataSource;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 5 is the schema version this helper expects. RoomOpenHelper calls the delegate's
    // methods when it creates, opens or migrates the database file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CREATE TABLE IF NOT EXISTS leaves tables that already exist untouched, so repeating this
        // step does not fail. Table and column definitions here must match the expectations in
        // validateMigration below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bluetooth_event_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `operation` TEXT, `operationAt` TEXT NOT NULL, `distance` REAL, `rssi` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tip_entity` (`id` TEXT NOT NULL, `title` TEXT, `text` TEXT, `iconUrl` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log_event_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `logAction` INTEGER NOT NULL, `actionAt` TEXT NOT NULL, `description` TEXT, `meta` TEXT, `counter` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `interaction_event_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `operationAt` TEXT NOT NULL, `distance` REAL, `actionType` TEXT)");
        // The identity hash stored in `room_master_table` must stay equal to the first hash string
        // passed to RoomOpenHelper below. RoomOpenHelper compares the two on open to detect a
        // schema that does not match this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d6a1d928fc804fbc4b0cd404165755ff\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `bluetooth_event_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `tip_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `log_event_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `interaction_event_entity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no database callbacks were registered, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is initialised, and both happen
        // before any registered onOpen callback runs, so callbacks see a fully ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBluetoothEventEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsBluetoothEventEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBluetoothEventEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsBluetoothEventEntity.put("operation", new TableInfo.Column("operation", "TEXT", false, 0));
        _columnsBluetoothEventEntity.put("operationAt", new TableInfo.Column("operationAt", "TEXT", true, 0));
        _columnsBluetoothEventEntity.put("distance", new TableInfo.Column("distance", "REAL", false, 0));
        _columnsBluetoothEventEntity.put("rssi", new TableInfo.Column("rssi", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBluetoothEventEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBluetoothEventEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBluetoothEventEntity = new TableInfo("bluetooth_event_entity", _columnsBluetoothEventEntity, _foreignKeysBluetoothEventEntity, _indicesBluetoothEventEntity);
        final TableInfo _existingBluetoothEventEntity = TableInfo.read(_db, "bluetooth_event_entity");
        if (!_infoBluetoothEventEntity.equals(_existingBluetoothEventEntity)) {
          throw new IllegalStateException("Migration didn't properly handle bluetooth_event_entity(br.com.ralrenor.interactions.data.local.model.BluetoothEventEntity).\n"
                  + " Expected:\n" + _infoBluetoothEventEntity + "\n"
                  + " Found:\n" + _existingBluetoothEventEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsTipEntity = new HashMap<String, TableInfo.Column>(4);
        // Unlike the other three tables, whose `id` is an INTEGER autoincrement key, `tip_entity`
        // uses a TEXT `id` as its primary key. That is why the tips data source binds ids as
        // strings.
        _columnsTipEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTipEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTipEntity.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsTipEntity.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTipEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTipEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTipEntity = new TableInfo("tip_entity", _columnsTipEntity, _foreignKeysTipEntity, _indicesTipEntity);
        final TableInfo _existingTipEntity = TableInfo.read(_db, "tip_entity");
        if (!_infoTipEntity.equals(_existingTipEntity)) {
          throw new IllegalStateException("Migration didn't properly handle tip_entity(br.com.ralrenor.interactions.data.local.model.TipEntity).\n"
                  + " Expected:\n" + _infoTipEntity + "\n"
                  + " Found:\n" + _existingTipEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsLogEventEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsLogEventEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // `logAction` is stored as a NOT NULL INTEGER, while `counter` may be null.
        _columnsLogEventEntity.put("logAction", new TableInfo.Column("logAction", "INTEGER", true, 0));
        _columnsLogEventEntity.put("actionAt", new TableInfo.Column("actionAt", "TEXT", true, 0));
        _columnsLogEventEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsLogEventEntity.put("meta", new TableInfo.Column("meta", "TEXT", false, 0));
        _columnsLogEventEntity.put("counter", new TableInfo.Column("counter", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogEventEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogEventEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogEventEntity = new TableInfo("log_event_entity", _columnsLogEventEntity, _foreignKeysLogEventEntity, _indicesLogEventEntity);
        final TableInfo _existingLogEventEntity = TableInfo.read(_db, "log_event_entity");
        if (!_infoLogEventEntity.equals(_existingLogEventEntity)) {
          throw new IllegalStateException("Migration didn't properly handle log_event_entity(br.com.ralrenor.interactions.data.local.model.LogEventEntity).\n"
                  + " Expected:\n" + _infoLogEventEntity + "\n"
                  + " Found:\n" + _existingLogEventEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsInteractionEventEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsInteractionEventEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsInteractionEventEntity.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsInteractionEventEntity.put("operationAt", new TableInfo.Column("operationAt", "TEXT", true, 0));
        _columnsInteractionEventEntity.put("distance", new TableInfo.Column("distance", "REAL", false, 0));
        _columnsInteractionEventEntity.put("actionType", new TableInfo.Column("actionType", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInteractionEventEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInteractionEventEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInteractionEventEntity = new TableInfo("interaction_event_entity", _columnsInteractionEventEntity, _foreignKeysInteractionEventEntity, _indicesInteractionEventEntity);
        final TableInfo _existingInteractionEventEntity = TableInfo.read(_db, "interaction_event_entity");
        if (!_infoInteractionEventEntity.equals(_existingInteractionEventEntity)) {
          throw new IllegalStateException("Migration didn't properly handle interaction_event_entity(br.com.ralrenor.interactions.data.local.model.InteractionEventEntity).\n"
                  + " Expected:\n" + _infoInteractionEventEntity + "\n"
                  + " Found:\n" + _existingInteractionEventEntity);
        }
      }
    }, "d6a1d928fc804fbc4b0cd404165755ff", "df483a3bd47a140d442252116ef9655b");
    // The open helper is built from the configuration's context and file name, with the
    // migration-aware callback above attached.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables named here are watched, so `LiveData` built on a table must have that table
    // listed here to refresh on changes.
    return new InvalidationTracker(this, "bluetooth_event_entity","tip_entity","log_event_entity","interaction_event_entity");
  }

  @Override
  public void clearAllTables() {
    // The call throws if made on the main thread, because it does blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes run in one transaction, so either every table is emptied or, if one
      // delete fails, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bluetooth_event_entity`");
      _db.execSQL("DELETE FROM `tip_entity`");
      _db.execSQL("DELETE FROM `log_event_entity`");
      _db.execSQL("DELETE FROM `interaction_event_entity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The write-ahead log is checkpointed after the transaction ends. VACUUM cannot run inside a
      // transaction, so it is skipped when the connection is still in an outer transaction owned
      // by the caller.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BluetoothLocalDataSource bluetoothLocalDataSource() {
    if (_bluetoothLocalDataSource != null) {
      return _bluetoothLocalDataSource;
    } else {
      synchronized(this) {
        if(_bluetoothLocalDataSource == null) {
          _bluetoothLocalDataSource = new BluetoothLocalDataSource_Impl(this);
        }
        return _bluetoothLocalDataSource;
      }
    }
  }

  @Override
  public TipsLocalDataSource tipsLocalDataSource() {
    if (_tipsLocalDataSource != null) {
      return _tipsLocalDataSource;
    } else {
      synchronized(this) {
        if(_tipsLocalDataSource == null) {
          _tipsLocalDataSource = new TipsLocalDataSource_Impl(this);
        }
        return _tipsLocalDataSource;
      }
    }
  }

  @Override
  public LogLocalDataSource logLocalDataSource() {
    if (_logLocalDataSource != null) {
      return _logLocalDataSource;
    } else {
      synchronized(this) {
        if(_logLocalDataSource == null) {
          _logLocalDataSource = new LogLocalDataSource_Impl(this);
        }
        return _logLocalDataSource;
      }
    }
  }

  @Override
  public InteractionLocalDataSource interactionLocalDataSource() {
    if (_interactionLocalDataSource != null) {
      return _interactionLocalDataSource;
    } else {
      synchronized(this) {
        if(_interactionLocalDataSource == null) {
          _interactionLocalDataSource = new InteractionLocalDataSource_Impl(this);
        }
        return _interactionLocalDataSource;
      }
    }
  }
}
