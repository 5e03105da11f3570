/*
 * Room database over six tables: countries, radios, radio_times, preferences, alarms and
 * schedules. createOpenHelper wraps a RoomOpenHelper delegate that builds the schema on a fresh
 * file, turns on foreign keys and starts invalidation tracking on every open, and after a
 * migration checks each live table against the expected layout. createInvalidationTracker tells
 * Room which tables to watch for change notifications. Each of the six DAO getters builds its DAO
 * once, bound to this instance, and caches it in a volatile field. clearAllTables empties the data
 * but keeps the schema.
 */
package com.cylerex.dailytunes.Database;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.CountryDao;
import app.alarm.dao.CountryDaoImpl;
import app.alarm.dao.AlarmDaoImpl;
import app.alarm.dao.PreferenceDao;
import app.alarm.dao.RadioDao;
import app.alarm.dao.PreferenceDaoImpl;
import app.alarm.dao.RadioDaoImpl;
import app.alarm.dao.RadioTimeDao;
import app.alarm.dao.RadioTimeDaoImpl;
import app.alarm.dao.ScheduleDao;
import app.alarm.dao.ScheduleDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Room instantiates this subclass of Database, and callers reach the tables only through the DAO
 * getters below. The schema text in createAllTables, the expected layout in validateMigration and
 * the table list in createInvalidationTracker must change together.
 */
public final class Database_Impl extends com.cylerex.dailytunes.Database.Database {
  /**
   * Volatile so that a DAO published by one thread inside the synchronized block is seen fully
   * constructed by another thread that reads it on the unlocked fast path.
   */
  public volatile CountryDao _countryDao;

  public volatile RadioDao _radioDao;

  /**
   * Same role as the other DAO caches; only its name lacks the leading underscore.
   */
  public volatile RadioTimeDao radioTimeDao;

  public volatile PreferenceDao _preferenceDao;

  public volatile AlarmDao _alarmDao;

  public volatile ScheduleDao _scheduleDao;

  /**
   * Room calls this once when the database is built. It returns the helper through which every
   * later read, write and transaction opens the file.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 9 passed to the Delegate is the schema version. The two strings after the delegate are
    // the identity hash and a legacy hash, which RoomOpenHelper checks against room_master_table
    // when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Country codes are kept distinct by the unique index on the next line, so inserting a
        // second row with an existing code fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_countries_code` ON `countries` (`code`)");
        // idCountry has no NOT NULL, so a radio may belong to no country. Deleting a country
        // cascades to its radios, but only while foreign keys are enabled, as onOpen does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radios` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idCountry` INTEGER, `name` TEXT NOT NULL, `filterString` TEXT, `urlLq` TEXT NOT NULL, `urlHq` TEXT NOT NULL, `website` TEXT, `isFavourite` INTEGER NOT NULL, `isRecommended` INTEGER NOT NULL, `recommendedPosition` INTEGER NOT NULL, `isOwn` INTEGER NOT NULL, `favouriteOrder` INTEGER NOT NULL, FOREIGN KEY(`idCountry`) REFERENCES `countries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_radios_idCountry` ON `radios` (`idCountry`)");
        // SQLite treats NULLs as distinct in unique indexes. Two radios with the same name and a
        // NULL idCountry are therefore both accepted, while the same name twice under country 3 is
        // rejected.
        _db.execSQL("CREATE UNIQUE INDEX `index_radios_idCountry_name` ON `radios` (`idCountry`, `name`)");
        // Unlike radios, idCountry here is NOT NULL, so every radio_times row must point at a
        // country and is removed with it by the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radio_times` (`idRadioTime` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idCountry` INTEGER NOT NULL, `radioName` TEXT NOT NULL, `monthCode` TEXT NOT NULL, `time` INTEGER NOT NULL, `listenCount` INTEGER NOT NULL, FOREIGN KEY(`idCountry`) REFERENCES `countries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_radio_times_idCountry` ON `radio_times` (`idCountry`)");
        // Uniqueness covers monthCode and radioName but not idCountry. A second row with the same
        // month code and radio name is rejected even if its country differs.
        _db.execSQL("CREATE UNIQUE INDEX `index_radio_times_monthCode_radioName` ON `radio_times` (`monthCode`, `radioName`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `preferences` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        // The primary key on key is already unique; this index is still required because
        // validation in validateMigration() expects it by name.
        _db.execSQL("CREATE UNIQUE INDEX `index_preferences_key` ON `preferences` (`key`)");
        // Alarms reference radios by id. Deleting a radio deletes its alarms, and through
        // schedules the chain continues one more level, so one country delete can remove radios,
        // alarms and schedules together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idRadio` INTEGER NOT NULL, `name` TEXT, `volume` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `postponeMins` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `isIncreasingVolume` INTEGER NOT NULL, FOREIGN KEY(`idRadio`) REFERENCES `radios`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_alarms_idRadio` ON `alarms` (`idRadio`)");
        // Each schedule row belongs to one alarm and goes away when that alarm is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idAlarm` INTEGER NOT NULL, `day` INTEGER NOT NULL, `postponedTime` INTEGER NOT NULL, FOREIGN KEY(`idAlarm`) REFERENCES `alarms`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_schedules_idAlarm` ON `schedules` (`idAlarm`)");
        // Room's bookkeeping table holds a single row whose identity_hash marks which schema built
        // this file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is the fixed key Room reads back. The hash written here must equal the
        // identity hash passed to RoomOpenHelper below, or the next open treats the schema as
        // changed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e773ecb664eb0a30eaba7845352f5617\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every entity table but leaves room_master_table; the hash row is rewritten when
        // createAllTables() runs again.
        _db.execSQL("DROP TABLE IF EXISTS `countries`");
        _db.execSQL("DROP TABLE IF EXISTS `radios`");
        _db.execSQL("DROP TABLE IF EXISTS `radio_times`");
        _db.execSQL("DROP TABLE IF EXISTS `preferences`");
        _db.execSQL("DROP TABLE IF EXISTS `alarms`");
        _db.execSQL("DROP TABLE IF EXISTS `schedules`");
      }

      // Invokes each registered callback's create hook after tables are made; mCallbacks may be
      // null when no callbacks were registered.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (Database_Impl.this.mCallbacks != null) {
          final int _size = Database_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before anything else so that invalidation-tracker setup and user
        // callbacks that go back through the database already find it open.
        Database_Impl.this.mDatabase = _db;
        // SQLite disables foreign key enforcement on each new connection. Without this statement
        // the ON DELETE CASCADE clauses above would be ignored and orphan rows could remain.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Installs the change-tracking hooks for the tables listed in createInvalidationTracker on
        // this connection, before user onOpen callbacks run.
        Database_Impl.this.internalInitInvalidationTracker(_db);
        if (Database_Impl.this.mCallbacks != null) {
          final int _size = Database_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration and checks each table, column by column, against the schema built
      // in createAllTables(); any difference in type, nullability, primary-key position, foreign key or index
      // throws, so a migration that misses a column fails at open instead of corrupting later
      // reads.
      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each map is sized to the table's column count: 2 here, 12 for radios, 6 for radio_times,
        // and so on.
        final HashMap<String, TableInfo.Column> _columnsCountries = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, declared type, not-null flag and primary-key position.
        // Position 1 marks the first key column and 0 a column outside the key.
        _columnsCountries.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCountries.put("code", new TableInfo.Column("code", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountries = new HashSet<TableInfo.Index>(1);
        _indicesCountries.add(new TableInfo.Index("index_countries_code", true, Arrays.asList("code")));
        final TableInfo _infoCountries = new TableInfo("countries", _columnsCountries, _foreignKeysCountries, _indicesCountries);
        final TableInfo _existingCountries = TableInfo.read(_db, "countries");
        if (! _infoCountries.equals(_existingCountries)) {
          throw new IllegalStateException("Migration didn't properly handle countries(com.cylerex.dailytunes.Database.Entities.Country).\n"
                  + " Expected:\n" + _infoCountries + "\n"
                  + " Found:\n" + _existingCountries);
        }
        final HashMap<String, TableInfo.Column> _columnsRadios = new HashMap<String, TableInfo.Column>(12);
        _columnsRadios.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // Expected as nullable (false) to match the radios DDL, which omits NOT NULL for
        // idCountry. Changing one without the other makes every migrated database fail this check.
        _columnsRadios.put("idCountry", new TableInfo.Column("idCountry", "INTEGER", false, 0));
        _columnsRadios.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsRadios.put("filterString", new TableInfo.Column("filterString", "TEXT", false, 0));
        _columnsRadios.put("urlLq", new TableInfo.Column("urlLq", "TEXT", true, 0));
        _columnsRadios.put("urlHq", new TableInfo.Column("urlHq", "TEXT", true, 0));
        _columnsRadios.put("website", new TableInfo.Column("website", "TEXT", false, 0));
        _columnsRadios.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0));
        _columnsRadios.put("isRecommended", new TableInfo.Column("isRecommended", "INTEGER", true, 0));
        _columnsRadios.put("recommendedPosition", new TableInfo.Column("recommendedPosition", "INTEGER", true, 0));
        _columnsRadios.put("isOwn", new TableInfo.Column("isOwn", "INTEGER", true, 0));
        _columnsRadios.put("favouriteOrder", new TableInfo.Column("favouriteOrder", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadios = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns, then referenced columns. CASCADE and NO ACTION must match the order in the
        // CREATE TABLE text.
        _foreignKeysRadios.add(new TableInfo.ForeignKey("countries", "CASCADE", "NO ACTION",Arrays.asList("idCountry"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRadios = new HashSet<TableInfo.Index>(2);
        _indicesRadios.add(new TableInfo.Index("index_radios_idCountry", false, Arrays.asList("idCountry")));
        _indicesRadios.add(new TableInfo.Index("index_radios_idCountry_name", true, Arrays.asList("idCountry", "name")));
        final TableInfo _infoRadios = new TableInfo("radios", _columnsRadios, _foreignKeysRadios, _indicesRadios);
        final TableInfo _existingRadios = TableInfo.read(_db, "radios");
        if (! _infoRadios.equals(_existingRadios)) {
          throw new IllegalStateException("Migration didn't properly handle radios(com.cylerex.dailytunes.Database.Entities.Radio).\n"
                  + " Expected:\n" + _infoRadios + "\n"
                  + " Found:\n" + _existingRadios);
        }
        final HashMap<String, TableInfo.Column> _columnsRadioTimes = new HashMap<String, TableInfo.Column>(6);
        _columnsRadioTimes.put("idRadioTime", new TableInfo.Column("idRadioTime", "INTEGER", true, 1));
        // Here idCountry is expected NOT NULL (true), differing from the radios table on purpose
        // to match its DDL.
        _columnsRadioTimes.put("idCountry", new TableInfo.Column("idCountry", "INTEGER", true, 0));
        _columnsRadioTimes.put("radioName", new TableInfo.Column("radioName", "TEXT", true, 0));
        _columnsRadioTimes.put("monthCode", new TableInfo.Column("monthCode", "TEXT", true, 0));
        _columnsRadioTimes.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsRadioTimes.put("listenCount", new TableInfo.Column("listenCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadioTimes = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRadioTimes.add(new TableInfo.ForeignKey("countries", "CASCADE", "NO ACTION",Arrays.asList("idCountry"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRadioTimes = new HashSet<TableInfo.Index>(2);
        _indicesRadioTimes.add(new TableInfo.Index("index_radio_times_idCountry", false, Arrays.asList("idCountry")));
        _indicesRadioTimes.add(new TableInfo.Index("index_radio_times_monthCode_radioName", true, Arrays.asList("monthCode", "radioName")));
        final TableInfo _infoRadioTimes = new TableInfo("radio_times", _columnsRadioTimes, _foreignKeysRadioTimes, _indicesRadioTimes);
        final TableInfo _existingRadioTimes = TableInfo.read(_db, "radio_times");
        if (! _infoRadioTimes.equals(_existingRadioTimes)) {
          throw new IllegalStateException("Migration didn't properly handle radio_times(com.cylerex.dailytunes.Database.Entities.RadioTime).\n"
                  + " Expected:\n" + _infoRadioTimes + "\n"
                  + " Found:\n" + _existingRadioTimes);
        }
        final HashMap<String, TableInfo.Column> _columnsPreferences = new HashMap<String, TableInfo.Column>(2);
        // In preferences the text key is the primary key (position 1). Because there is no integer
        // id, a row is replaced or looked up only by its key string.
        _columnsPreferences.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsPreferences.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreferences = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreferences = new HashSet<TableInfo.Index>(1);
        _indicesPreferences.add(new TableInfo.Index("index_preferences_key", true, Arrays.asList("key")));
        final TableInfo _infoPreferences = new TableInfo("preferences", _columnsPreferences, _foreignKeysPreferences, _indicesPreferences);
        final TableInfo _existingPreferences = TableInfo.read(_db, "preferences");
        if (! _infoPreferences.equals(_existingPreferences)) {
          throw new IllegalStateException("Migration didn't properly handle preferences(com.cylerex.dailytunes.Database.Entities.Preference).\n"
                  + " Expected:\n" + _infoPreferences + "\n"
                  + " Found:\n" + _existingPreferences);
        }
        final HashMap<String, TableInfo.Column> _columnsAlarms = new HashMap<String, TableInfo.Column>(9);
        _columnsAlarms.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAlarms.put("idRadio", new TableInfo.Column("idRadio", "INTEGER", true, 0));
        _columnsAlarms.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAlarms.put("volume", new TableInfo.Column("volume", "INTEGER", true, 0));
        _columnsAlarms.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0));
        _columnsAlarms.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0));
        _columnsAlarms.put("postponeMins", new TableInfo.Column("postponeMins", "INTEGER", true, 0));
        _columnsAlarms.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0));
        _columnsAlarms.put("isIncreasingVolume", new TableInfo.Column("isIncreasingVolume", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarms = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAlarms.add(new TableInfo.ForeignKey("radios", "CASCADE", "NO ACTION",Arrays.asList("idRadio"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAlarms = new HashSet<TableInfo.Index>(1);
        _indicesAlarms.add(new TableInfo.Index("index_alarms_idRadio", false, Arrays.asList("idRadio")));
        final TableInfo _infoAlarms = new TableInfo("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
        final TableInfo _existingAlarms = TableInfo.read(_db, "alarms");
        if (! _infoAlarms.equals(_existingAlarms)) {
          throw new IllegalStateException("Migration didn't properly handle alarms(com.cylerex.dailytunes.Database.Entities.Alarm).\n"
                  + " Expected:\n" + _infoAlarms + "\n"
                  + " Found:\n" + _existingAlarms);
        }
        final HashMap<String, TableInfo.Column> _columnsSchedules = new HashMap<String, TableInfo.Column>(4);
        _columnsSchedules.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSchedules.put("idAlarm", new TableInfo.Column("idAlarm", "INTEGER", true, 0));
        _columnsSchedules.put("day", new TableInfo.Column("day", "INTEGER", true, 0));
        _columnsSchedules.put("postponedTime", new TableInfo.Column("postponedTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchedules = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSchedules.add(new TableInfo.ForeignKey("alarms", "CASCADE", "NO ACTION",Arrays.asList("idAlarm"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSchedules = new HashSet<TableInfo.Index>(1);
        _indicesSchedules.add(new TableInfo.Index("index_schedules_idAlarm", false, Arrays.asList("idAlarm")));
        final TableInfo _infoSchedules = new TableInfo("schedules", _columnsSchedules, _foreignKeysSchedules, _indicesSchedules);
        final TableInfo _existingSchedules = TableInfo.read(_db, "schedules");
        if (! _infoSchedules.equals(_existingSchedules)) {
          throw new IllegalStateException("Migration didn't properly handle schedules(com.cylerex.dailytunes.Database.Entities.Schedule).\n"
                  + " Expected:\n" + _infoSchedules + "\n"
                  + " Found:\n" + _existingSchedules);
        }
      }
    }, "e773ecb664eb0a30eaba7845352f5617", "e7ef0c7636c1116a9147bb0925f1a087");
    // The helper opens the file named in the Room configuration and runs the RoomOpenHelper
    // callback on create, open and upgrade. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so the SQLite implementation underneath
    // can be swapped without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Empty because no table here has shadow tables, such as full-text tables would need, and no
    // views are declared.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = Collections.emptyMap();
    // Only these six names are observed for change notifications. A new entity table must be added
    // here, or queries over it will not refresh when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "countries","radios","radio_times","preferences","alarms","schedules");
  }

  @Override
  public CountryDao countryDao() {
    // Fast path without locking once the DAO exists. Every getter below follows the same
    // double-checked pattern.
    if (_countryDao != null) {
      return _countryDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because two threads may both have seen null. Only the first
        // creates the DAO, so each getter returns one shared instance for the life of this
        // database.
        if(_countryDao == null) {
          _countryDao = new CountryDaoImpl(this);
        }
        return _countryDao;
      }
    }
  }

  @Override
  public RadioDao radioDao() {
    if (_radioDao != null) {
      return _radioDao;
    } else {
      synchronized(this) {
        if(_radioDao == null) {
          _radioDao = new RadioDaoImpl(this);
        }
        return _radioDao;
      }
    }
  }

  @Override
  public PreferenceDao preferenceDao() {
    if (_preferenceDao != null) {
      return _preferenceDao;
    } else {
      synchronized(this) {
        if(_preferenceDao == null) {
          _preferenceDao = new PreferenceDaoImpl(this);
        }
        return _preferenceDao;
      }
    }
  }

  @Override
  public AlarmDao alarmDao() {
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDaoImpl(this);
        }
        return _alarmDao;
      }
    }
  }

  @Override
  public ScheduleDao scheduleDao() {
    if (_scheduleDao != null) {
      return _scheduleDao;
    } else {
      synchronized(this) {
        if(_scheduleDao == null) {
          _scheduleDao = new ScheduleDaoImpl(this);
        }
        return _scheduleDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as the other getters, caching into the radioTimeDao field.
   */
  @Override
  public RadioTimeDao radioTimeDao() {
    if (radioTimeDao != null) {
      return radioTimeDao;
    } else {
      synchronized(this) {
        if(radioTimeDao == null) {
          radioTimeDao = new RadioTimeDaoImpl(this);
        }
        return radioTimeDao;
      }
    }
  }

  /**
   * Empties every table in one transaction, children before parents, with foreign keys off
   * during the deletes.
   */
  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can block for long, so calling this from the main thread throws
    // before any data is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      _db.execSQL("PRAGMA foreign_keys = FALSE");
      // Grouping the six deletes in one transaction means a failure partway leaves every table as
      // it was, since endTransaction rolls back unless success was marked.
      super.beginTransaction();
      // Schedules go first, then alarms, then radio_times and radios, and countries last, so no
      // delete leaves rows pointing at a removed parent even if enforcement were active.
      _db.execSQL("DELETE FROM `schedules`");
      _db.execSQL("DELETE FROM `alarms`");
      _db.execSQL("DELETE FROM `radio_times`");
      _db.execSQL("DELETE FROM `radios`");
      _db.execSQL("DELETE FROM `preferences`");
      _db.execSQL("DELETE FROM `countries`");
      // Marks the deletes for commit. If any execSQL above throws, this line is skipped and the
      // finally block rolls them back.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back depending on whether setTransactionSuccessful was reached, and runs
      // even when a delete threw.
      super.endTransaction();
      _db.execSQL("PRAGMA foreign_keys = TRUE");
      // Forces the write-ahead log into the main file so the following VACUUM can reclaim the
      // space. The result cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If an outer transaction is still open on this
      // connection, the space is not reclaimed now and the method still returns normally.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
