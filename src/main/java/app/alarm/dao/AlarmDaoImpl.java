/*
 * Stores alarms in a Room database and reads them back joined with their radio and schedules.
 * Writes go through adapters and statements built once in the constructor, and each write runs in
 * its own transaction. Reads join alarms to radios and build one AlarmDetails per row. A second
 * query in loadSchedulesByAlarmId then fills each alarm's schedule list, adding into the lists
 * already attached to the results.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.util.StringUtil;

import androidx.lifecycle.LiveData;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.alarm.model.Radio;
import app.alarm.model.Schedule;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AlarmDaoImpl implements AlarmDao {
    /**
     * All adapters and statements below are tied to this database, and every public method opens
     * and ends its transactions on it.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertAdapter;
    public final EntityDeletionOrUpdateAdapter deleteAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public AlarmDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds the nine columns in the order of the INSERT column list. Booleans are stored as 1
        // or 0, and a null name as SQL NULL.
        this.insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object o) {
                Alarm entity = (Alarm) o;
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.radioId);
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }

                statement.bindLong(4, (long) entity.volume);
                statement.bindLong(5, (long) entity.hour);
                statement.bindLong(6, (long) entity.minute);
                statement.bindLong(7, (long) entity.postponeMins);
                int _tmp = entity.isActive ? 1 : 0;
                statement.bindLong(8, (long) _tmp);
                _tmp = entity.isIncreasingVolume ? 1 : 0;
                statement.bindLong(9, (long) _tmp);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so SQLite assigns a new row id. A
                // non-zero id that matches an existing row replaces that row rather than failing.
                return "INSERT OR REPLACE INTO `alarms`(`id`,`idRadio`,`name`,`volume`,`hour`,`minute`,`postponeMins`,`isActive`,`isIncreasingVolume`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        // Deletion matches on id alone; the other fields of the alarm are ignored.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object o) {
                Alarm entity = (Alarm) o;
                statement.bindLong(1, entity.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `alarms` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object o) {
                Alarm entity = (Alarm) o;
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.radioId);
                if (entity.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.name);
                }

                statement.bindLong(4, (long) entity.volume);
                statement.bindLong(5, (long) entity.hour);
                statement.bindLong(6, (long) entity.minute);
                statement.bindLong(7, (long) entity.postponeMins);
                // Booleans go in as 1 or 0, which matches how the reads turn any non-zero value
                // into true.
                int _tmp = entity.isActive ? 1 : 0;
                statement.bindLong(8, (long) _tmp);
                _tmp = entity.isIncreasingVolume ? 1 : 0;
                statement.bindLong(9, (long) _tmp);
                // The tenth parameter is the WHERE id, so the row is found by the alarm's id. The
                // same id is also written back unchanged as the first column.
                statement.bindLong(10, entity.id);
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, if the new values clash with a unique constraint of another
                // row, SQLite deletes that row and the update goes ahead.
                return "UPDATE OR REPLACE `alarms` SET `id` = ?,`idRadio` = ?,`name` = ?,`volume` = ?,`hour` = ?,`minute` = ?,`postponeMins` = ?,`isActive` = ?,`isIncreasingVolume` = ? WHERE `id` = ?";
            }
        };
        // A shared statement is reused across calls; deleteAll acquires it and releases it around
        // each use.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM alarms";
            }
        };
    }

    /**
     * Fills, in place, the schedule lists stored as map values, keyed by alarm id. These lists are
     * the same objects the caller attached to its results, so nothing is returned. An empty map
     * issues no query.
     */
    public final void loadSchedulesByAlarmId(ArrayMap<Long, ArrayList<Schedule>> map) {
        Set<Long> _mapKeySet = map.keySet();
        if (!_mapKeySet.isEmpty()) {
            // Keys are sent as bound parameters, so maps above 999 keys, a common SQLite limit on
            // bound parameters, are split. For example, 2100 keys run as batches of 999, 999 and
            // 102, and each batch recurses into the single-query branch below.
            if (map.size() > 999) {
                // Process the keys in batches of 999
                ArrayMap<Long, ArrayList<Schedule>> _tmpMap = new ArrayMap<>(999);
                int _tmpIndex = 0;
                int _mapIndex = 0;
                int _limit = map.size();

                // Each batch map holds the same list objects as the caller's map, so rows added
                // while a batch runs show up in the caller's map too.
                while (_mapIndex < _limit) {
                    // Keys and values are copied by position with keyAt and valueAt, so batches
                    // follow the map's internal order.
                    _tmpMap.put(map.keyAt(_mapIndex), map.valueAt(_mapIndex));
                    ++_mapIndex;
                    ++_tmpIndex;
                    if (_tmpIndex != 999) {
                        continue;
                    }

                    this.loadSchedulesByAlarmId(_tmpMap);
                    _tmpMap = new ArrayMap<>(999);
                    _tmpIndex = 0;
                }

                // This sends the last partial batch, 102 keys in the example above; when the key
                // count is an exact multiple of 999, nothing is left over.
                if (_tmpIndex > 0) {
                    this.loadSchedulesByAlarmId(_tmpMap);
                }

                // Without this return, the whole oversized map would also be queried in a single
                // statement after the batches.
                return;
            }

            StringBuilder _stringBuilder = new StringBuilder();
            _stringBuilder.append("SELECT `id`,`idAlarm`,`day`,`postponedTime` FROM `schedules` WHERE `idAlarm` IN (");
            int _inputSize = _mapKeySet.size();
            // Adds one placeholder per key, for example IN (?,?,?) for three alarms, bound below
            // in the key set's iteration order.
            StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
            _stringBuilder.append(")");
            String _sql = _stringBuilder.toString();
            int _argCount = 0 + _inputSize;
            RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
            int _argIndex = 1;
            Iterator<Long> _mSetIterator = _mapKeySet.iterator();

            while (_mSetIterator.hasNext()) {
                Long _item = _mSetIterator.next();
                if (_item == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _item);
                }

                ++_argIndex;
            }

            // The query opens no transaction of its own; when called from getActiveAlarms, it runs
            // inside that method's transaction.
            Cursor _cursor = this.database.query(_stmt);

            try {
                int _itemKeyIndex = _cursor.getColumnIndex("idAlarm");
                // A result without an idAlarm column leaves every list untouched.
                if (_itemKeyIndex == -1) {
                    return;
                }

                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfIdAlarm = _cursor.getColumnIndexOrThrow("idAlarm");
                int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
                int _cursorIndexOfPostponedTime = _cursor.getColumnIndexOrThrow("postponedTime");

                while (_cursor.moveToNext()) {
                    // Rows with a null idAlarm, or with an id that is not among the keys, are
                    // skipped.
                    if (!_cursor.isNull(_itemKeyIndex)) {
                        ArrayList<Schedule> _tmpRelation = map.get(_cursor.getLong(_itemKeyIndex));
                        if (_tmpRelation != null) {
                            Schedule _item_1;
                            _item_1 = new Schedule(_cursor.getLong(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfIdAlarm), _cursor.getInt(_cursorIndexOfDay), _cursor.getLong(_cursorIndexOfPostponedTime));
                            _tmpRelation.add(_item_1);
                        }
                    }
                }
            } finally {
                _cursor.close();
            }
        }

    }

    /**
     * insertAndReturnId gives the new row's id. The transaction commits only if the insert
     * returns; otherwise endTransaction rolls it back.
     */
    public long insertAlarm(Alarm alarm) {
        this.database.beginTransaction();

        long id;
        try {
            id = this.insertAdapter.insertAndReturnId(alarm);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    public void updateAlarm(Alarm alarm) {
        this.database.beginTransaction();
        try {
            // handle binds the alarm and runs the UPDATE; an id with no matching row changes
            // nothing.
            this.updateAdapter.handle(alarm);
            this.database.setTransactionSuccessful();

        } finally {
            this.database.endTransaction();
        }
    }

    public void deleteAlarm(Alarm alarm) {
        this.database.beginTransaction();
        try {
            // An alarm whose id has no row deletes nothing and does not throw.
            this.deleteAdapter.handle(alarm);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Reads active alarms with their radio inside one transaction, so the schedule query at the
     * end sees the same data as the join.
     */
    public List<AlarmDetails> getActiveAlarms() {
        ArrayMap<Long, ArrayList<Schedule>> _collectionSchedules = new ArrayMap<>();
        // a.* keeps the alarm columns under their own names, while the radio's columns get an r_
        // prefix so they don't collide with id and name.
        String _sql = "SELECT a.*, r.id AS r_id, r.idCountry AS r_idCountry, r.name AS r_name, r.filterString AS r_filterString, r.urlLq AS r_urlLq, r.urlHq AS r_urlHq, r.website AS r_website, r.isFavourite AS r_isFavourite, r.isRecommended AS r_isRecommended, r.recommendedPosition AS r_recommendedPosition, r.isOwn AS r_isOwn, r.favouriteOrder AS r_favouriteOrder FROM alarms a JOIN radios r ON a.idRadio=r.id WHERE a.isActive = 1";
        // No arguments are bound, so the pooled query is acquired with a count of 0.
        RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.beginTransaction();
        Cursor _cursor;
        try {
            _cursor = this.database.query(_stmt);
            try {
                // Column "id" resolves to the alarm's id, because the radio's id appears only
                // under r_id.
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfIdRadio = _cursor.getColumnIndexOrThrow("idRadio");
                int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
                int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
                int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
                int _cursorIndexOfPostponeMins = _cursor.getColumnIndexOrThrow("postponeMins");
                int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
                int _cursorIndexOfIsIncreasingVolume = _cursor.getColumnIndexOrThrow("isIncreasingVolume");
                int _cursorIndexOfId2 = _cursor.getColumnIndexOrThrow("r_id");
                int _cursorIndexOfIdCountry = _cursor.getColumnIndexOrThrow("r_idCountry");
                int _cursorIndexOfName2 = _cursor.getColumnIndexOrThrow("r_name");
                int _cursorIndexOfFilterString = _cursor.getColumnIndexOrThrow("r_filterString");
                int _cursorIndexOfUrlLq = _cursor.getColumnIndexOrThrow("r_urlLq");
                int _cursorIndexOfUrlHq = _cursor.getColumnIndexOrThrow("r_urlHq");
                int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("r_website");
                int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("r_isFavourite");
                int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("r_isRecommended");
                int _cursorIndexOfRecommendedPosition = _cursor.getColumnIndexOrThrow("r_recommendedPosition");
                int _cursorIndexOfIsOwn = _cursor.getColumnIndexOrThrow("r_isOwn");
                int _cursorIndexOfFavouriteOrder = _cursor.getColumnIndexOrThrow("r_favouriteOrder");
                // Sized from the row count, since every row yields exactly one AlarmDetails.
                ArrayList<AlarmDetails> _result = new ArrayList(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    Alarm _tmpAlarm;
                    boolean _dbValueIsNull;
                    // An Alarm is built when at least one of its columns is non-null; a row where
                    // all of them are null gives a null alarm.
                    if (!_cursor.isNull(_cursorIndexOfId) || !_cursor.isNull(_cursorIndexOfIdRadio) || !_cursor.isNull(_cursorIndexOfName) || !_cursor.isNull(_cursorIndexOfVolume) || !_cursor.isNull(_cursorIndexOfHour) || !_cursor.isNull(_cursorIndexOfMinute) || !_cursor.isNull(_cursorIndexOfPostponeMins) || !_cursor.isNull(_cursorIndexOfIsActive) || !_cursor.isNull(_cursorIndexOfIsIncreasingVolume)) {
                        long _tmpId = _cursor.getLong(_cursorIndexOfId);
                        long _tmpRadioId = _cursor.getLong(_cursorIndexOfIdRadio);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        int _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
                        int _tmpHour = _cursor.getInt(_cursorIndexOfHour);
                        int _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
                        int _tmpPostponeMins = _cursor.getInt(_cursorIndexOfPostponeMins);
                        // isActive and isIncreasingVolume are stored as integers, and any non-zero
                        // value reads as true.
                        int _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        _dbValueIsNull = _tmp != 0;
                        int _tmpIsActive = _cursor.getInt(_cursorIndexOfIsIncreasingVolume);
                        boolean _tmpIsIncreasingVolume = _tmpIsActive != 0;
                        _tmpAlarm = new Alarm(_tmpId, _tmpRadioId, _tmpName, _tmpVolume, _tmpHour, _tmpMinute, _tmpPostponeMins, _dbValueIsNull, _tmpIsIncreasingVolume);
                    } else {
                        _tmpAlarm = null;
                    }

                    Radio _tmpRadio;
                    // The radio follows the same rule. idCountry is the only column read as a
                    // nullable Long, and filterString is assigned after construction rather than
                    // passed to the constructor.
                    if (!_cursor.isNull(_cursorIndexOfId2) || !_cursor.isNull(_cursorIndexOfIdCountry) || !_cursor.isNull(_cursorIndexOfName2) || !_cursor.isNull(_cursorIndexOfFilterString) || !_cursor.isNull(_cursorIndexOfUrlLq) || !_cursor.isNull(_cursorIndexOfUrlHq) || !_cursor.isNull(_cursorIndexOfWebsite) || !_cursor.isNull(_cursorIndexOfIsFavourite) || !_cursor.isNull(_cursorIndexOfIsRecommended) || !_cursor.isNull(_cursorIndexOfRecommendedPosition) || !_cursor.isNull(_cursorIndexOfIsOwn) || !_cursor.isNull(_cursorIndexOfFavouriteOrder)) {
                        long _tmpId = _cursor.getLong(_cursorIndexOfId2);
                        Long _tmpIdCountry;
                        if (_cursor.isNull(_cursorIndexOfIdCountry)) {
                            _tmpIdCountry = null;
                        } else {
                            _tmpIdCountry = _cursor.getLong(_cursorIndexOfIdCountry);
                        }

                        String _tmpName3 = _cursor.getString(_cursorIndexOfName2);
                        String _tmpUrlLq = _cursor.getString(_cursorIndexOfUrlLq);
                        String _tmpUrlHq = _cursor.getString(_cursorIndexOfUrlHq);
                        String _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                        int _tmp2 = _cursor.getInt(_cursorIndexOfIsFavourite);
                        boolean _tmpIsFavourite = _tmp2 != 0;
                        int _tmpIsOwn = _cursor.getInt(_cursorIndexOfIsRecommended);
                        boolean _tmpIsRecommended = _tmpIsOwn != 0;
                        int _tmpRecommendedPosition = _cursor.getInt(_cursorIndexOfRecommendedPosition);
                        int _tmpIsFavourite2 = _cursor.getInt(_cursorIndexOfIsOwn);
                        boolean dbValueIsNull = _tmpIsFavourite2 != 0;
                        int _tmpRecommendedPosition2 = _cursor.getInt(_cursorIndexOfFavouriteOrder);
                        Radio _item = new Radio(_tmpId, _tmpIdCountry, _tmpName3, _tmpUrlLq, _tmpUrlHq, _tmpWebsite, _tmpIsFavourite, _tmpIsRecommended, _tmpRecommendedPosition, dbValueIsNull, _tmpRecommendedPosition2);
                        _tmpRadio = _item;
                        _tmpRadio.filterString = _cursor.getString(_cursorIndexOfFilterString);
                    } else {
                        _tmpRadio = null;
                    }

                    AlarmDetails _item_2 = new AlarmDetails();
                    // Each alarm id gets one list in the map, and rows that share an id share that
                    // list. The lists start empty and are filled by loadSchedulesByAlarmId after
                    // the loop.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        ArrayList<Schedule> _tmpRelation = _collectionSchedules.get(_tmpKey);
                        if (_tmpRelation == null) {
                            _tmpRelation = new ArrayList();
                            _collectionSchedules.put(_tmpKey, _tmpRelation);
                        }

                        _item_2.schedules = _tmpRelation;
                    }

                    _item_2.alarm = _tmpAlarm;
                    _item_2.radio = _tmpRadio;
                    _result.add(_item_2);
                }

                // Runs only after every row has been read, so one pass, or one set of 999-key
                // batches, covers all alarm ids.
                this.loadSchedulesByAlarmId(_collectionSchedules);
                this.database.setTransactionSuccessful();
                // Returning from inside the try still runs both finally blocks: the cursor is
                // closed and the query released, then endTransaction commits.
                return _result;
            } finally {
                _cursor.close();
                _stmt.release();
            }
        } finally {
            this.database.endTransaction();
        }

    }

    public void deleteAll() {
        // The statement is acquired before the transaction starts and released only after it ends,
        // even when the delete throws.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }

    }

    /**
     * Every alarm with its radio and schedules, refreshed when any of those tables changes.
     */
    public LiveData<List<AlarmDetails>> getAllAlarms() {
        // Same join as getActiveAlarms but without the isActive filter, so inactive alarms are
        // included.
        RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT a.*, r.id AS r_id, r.idCountry AS r_idCountry, r.name AS r_name, r.filterString AS r_filterString, r.urlLq AS r_urlLq, r.urlHq AS r_urlHq, r.website AS r_website, r.isFavourite AS r_isFavourite, r.isRecommended AS r_isRecommended, r.recommendedPosition AS r_recommendedPosition, r.isOwn AS r_isOwn, r.favouriteOrder AS r_favouriteOrder FROM alarms a JOIN radios r ON a.idRadio=r.id", 0);
        return new ScheduleListLiveData(this, this.database.getQueryExecutor(), _stmt).getLiveData();
    }
}
