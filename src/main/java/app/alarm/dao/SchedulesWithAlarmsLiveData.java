/*
 * Builds a list of AlarmDetails, one per row of its query, each holding an alarm, its radio and a
 * schedule list, and recomputes whenever schedules, alarms or radios change. Rows are read inside
 * a transaction. While reading, compute gathers an empty list per alarm id into a map, and
 * AlarmDaoImpl.loadSchedulesByAlarmId fills those lists before the transaction commits. The lists
 * are shared by reference, so items created earlier see the schedules loaded afterwards.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ComputableLiveData;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.alarm.model.Radio;
import app.alarm.model.Schedule;

import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * The database field here is the alarm DAO. Its own database field gives the connection and
 * tracker, and the DAO also provides the schedule loader.
 */
public class SchedulesWithAlarmsLiveData extends ComputableLiveData {
    public final RoomSQLiteQuery query;
    /**
     * Registered lazily and kept here because the invalidation tracker references it only weakly.
     */
    public InvalidationTracker.Observer observer;
    public final AlarmDaoImpl database;

    public SchedulesWithAlarmsLiveData(final AlarmDaoImpl __db, Executor __executor, RoomSQLiteQuery __query) {
        super(__executor);
        database = __db;
        query = __query;
    }

    /**
     * Runs on the executor given to the constructor, and the list it returns is what the LiveData
     * publishes.
     */
    @Override
    public Object compute() {
        if (observer == null) {
            // Schedules are watched alongside alarms and radios because the schedule lists are
            // part of each result, even though only alarm and radio columns are read from the main
            // cursor.
            observer = new SchedulesWithAlarmsObserver(this, "schedules", "alarms", "radios");
            database.database.getInvalidationTracker().addWeakObserver(observer);
        }
        // The transaction spans both the main query and the schedule load, so the lists come from
        // the same database state as the rows they are attached to.
        database.database.beginTransaction();
        try {
            final Cursor _cursor = database.database.query(query);
            try {
                // schedule lists keyed by alarm id, filled in by the DAO after the rows are read
                final ArrayMap<Long, ArrayList<Schedule>> _collectionSchedules = new ArrayMap<Long, ArrayList<Schedule>>();
                // Alarm columns are unprefixed and radio columns use the r_ prefix. Each index is
                // resolved by name, and getColumnIndexOrThrow throws if the query lacks a column.
                final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                final int _cursorIndexOfIdRadio = _cursor.getColumnIndexOrThrow("idRadio");
                final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
                final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
                final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
                final int _cursorIndexOfPostponeMins = _cursor.getColumnIndexOrThrow("postponeMins");
                final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
                final int _cursorIndexOfIsIncreasingVolume = _cursor.getColumnIndexOrThrow("isIncreasingVolume");
                final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("r_id");
                final int _cursorIndexOfIdCountry = _cursor.getColumnIndexOrThrow("r_idCountry");
                final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("r_name");
                final int _cursorIndexOfFilterString = _cursor.getColumnIndexOrThrow("r_filterString");
                final int _cursorIndexOfUrlLq = _cursor.getColumnIndexOrThrow("r_urlLq");
                final int _cursorIndexOfUrlHq = _cursor.getColumnIndexOrThrow("r_urlHq");
                final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("r_website");
                final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("r_isFavourite");
                final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("r_isRecommended");
                final int _cursorIndexOfRecommendedPosition = _cursor.getColumnIndexOrThrow("r_recommendedPosition");
                final int _cursorIndexOfIsOwn = _cursor.getColumnIndexOrThrow("r_isOwn");
                final int _cursorIndexOfFavouriteOrder = _cursor.getColumnIndexOrThrow("r_favouriteOrder");
                // The list is sized to the row count up front. moveToNext starts before the first
                // row, so it visits every row, and an empty cursor returns an empty list rather
                // than null.
                final ArrayList<AlarmDetails> _resultList = new ArrayList<AlarmDetails>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final Alarm _tmpAlarm;
                    // An Alarm is built unless all nine alarm columns are NULL, so rows with only
                    // some NULL columns still produce one.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfIdRadio) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfVolume) && _cursor.isNull(_cursorIndexOfHour) && _cursor.isNull(_cursorIndexOfMinute) && _cursor.isNull(_cursorIndexOfPostponeMins) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfIsIncreasingVolume))) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpIdRadio;
                        _tmpIdRadio = _cursor.getLong(_cursorIndexOfIdRadio);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final int _tmpVolume;
                        _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
                        final int _tmpHour;
                        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
                        final int _tmpMinute;
                        _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
                        final int _tmpPostponeMins;
                        _tmpPostponeMins = _cursor.getInt(_cursorIndexOfPostponeMins);
                        final boolean _tmpIsActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        // Stored integers become booleans by comparison with zero, so any non-zero
                        // value reads as true.
                        _tmpIsActive = _tmp != 0;
                        final boolean _tmpIsIncreasingVolume;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsIncreasingVolume);
                        _tmpIsIncreasingVolume = _tmp_1 != 0;
                        _tmpAlarm = new Alarm(_tmpId, _tmpIdRadio, _tmpName, _tmpVolume, _tmpHour, _tmpMinute, _tmpPostponeMins, _tmpIsActive, _tmpIsIncreasingVolume);
                    }
                    else  {
                        _tmpAlarm = null;
                    }
                    final Radio _tmpRadio;
                    // The radio becomes null only when all twelve r_ columns are NULL. A row whose
                    // radio columns are all empty still yields an item, with a null radio.
                    if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfIdCountry) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfFilterString) && _cursor.isNull(_cursorIndexOfUrlLq) && _cursor.isNull(_cursorIndexOfUrlHq) && _cursor.isNull(_cursorIndexOfWebsite) && _cursor.isNull(_cursorIndexOfIsFavourite) && _cursor.isNull(_cursorIndexOfIsRecommended) && _cursor.isNull(_cursorIndexOfRecommendedPosition) && _cursor.isNull(_cursorIndexOfIsOwn) && _cursor.isNull(_cursorIndexOfFavouriteOrder))) {
                        final long _tmpId_1;
                        _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
                        final Long _tmpIdCountry;
                        // idCountry alone is read as a boxed Long, so a NULL value is kept as
                        // null.
                        if (!_cursor.isNull(_cursorIndexOfIdCountry)) {
                            _tmpIdCountry = _cursor.getLong(_cursorIndexOfIdCountry);
                        }
                        else  {
                            _tmpIdCountry = null;
                        }
                        final String _tmpName_1;
                        _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
                        final String _tmpUrlLq;
                        _tmpUrlLq = _cursor.getString(_cursorIndexOfUrlLq);
                        final String _tmpUrlHq;
                        _tmpUrlHq = _cursor.getString(_cursorIndexOfUrlHq);
                        final String _tmpWebsite;
                        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                        final boolean _tmpIsFavourite;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
                        _tmpIsFavourite = _tmp_2 != 0;
                        final boolean _tmpIsRecommended;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRecommended);
                        _tmpIsRecommended = _tmp_3 != 0;
                        final int _tmpRecommendedPosition;
                        _tmpRecommendedPosition = _cursor.getInt(_cursorIndexOfRecommendedPosition);
                        final boolean _tmpIsOwn;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOwn);
                        _tmpIsOwn = _tmp_4 != 0;
                        final int _tmpFavouriteOrder;
                        _tmpFavouriteOrder = _cursor.getInt(_cursorIndexOfFavouriteOrder);
                        _tmpRadio = new Radio(_tmpId_1, _tmpIdCountry, _tmpName_1, _tmpUrlLq, _tmpUrlHq, _tmpWebsite, _tmpIsFavourite, _tmpIsRecommended, _tmpRecommendedPosition, _tmpIsOwn, _tmpFavouriteOrder);
                        // filterString is set after construction because the Radio constructor
                        // does not take it.
                        _tmpRadio.filterString = _cursor.getString(_cursorIndexOfFilterString);
                    }
                    else  {
                        _tmpRadio = null;
                    }
                    final AlarmDetails _item = new AlarmDetails();
                    // Schedules are attached only when the alarm id column is non-NULL. Otherwise
                    // the schedules field is left unassigned on the new item.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        // Items with the same alarm id get the same list object. For example, two
                        // rows with alarm id 3 both point at one list, so the schedules loaded for
                        // 3 appear on both items.
                        ArrayList<Schedule> _tmpSchedulesCollection = _collectionSchedules.get(_tmpKey);
                        if (_tmpSchedulesCollection == null) {
                            _tmpSchedulesCollection = new ArrayList<Schedule>();
                            _collectionSchedules.put(_tmpKey, _tmpSchedulesCollection);
                        }
                        _item.schedules = _tmpSchedulesCollection;
                    }
                    _item.alarm = _tmpAlarm;
                    _item.radio = _tmpRadio;
                    _resultList.add(_item);
                }
                // This must run after the loop, once every alarm id is in the map, and before the
                // transaction is marked successful, so both reads share that transaction.
                database.loadSchedulesByAlarmId(_collectionSchedules);
                database.database.setTransactionSuccessful();
                return _resultList;
            } finally {
                _cursor.close();
            }
        } finally {
            database.database.endTransaction();
        }
    }

    @Override
    public void finalize() {
        // Returns the pooled query when this object is finalized. Every recompute before then
        // reuses it.
        query.release();
    }
}
