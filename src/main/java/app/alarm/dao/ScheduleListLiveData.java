/*
 * Loads every row of a query joining alarm and "r_"-prefixed radio columns into a list of
 * AlarmDetails, then hands the AlarmDaoImpl a map of each alarm's schedule list to fill. The first
 * compute registers a TableObserver on the schedules, alarms and radios tables with the
 * invalidation tracker. All reads of one compute share a single transaction, so the rows and their
 * schedules match. An empty cursor gives an empty list, and the query is released only in
 * finalize.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ScheduleListLiveData extends ComputableLiveData {
    /**
     * The prepared query is reused on each compute and released only in finalize.
     */
    public final RoomSQLiteQuery query;
    /**
     * Set on the first compute; the field keeps a strong reference, which the weakly held tracker
     * registration needs to stay alive.
     */
    public InvalidationTracker.Observer observer;
    /**
     * Supplies the Room database through its database field and the loadSchedulesByAlarmId step
     * that receives the lists.
     */
    public final AlarmDaoImpl database;

    public ScheduleListLiveData(AlarmDaoImpl database, Executor fetchExecutor, RoomSQLiteQuery query) {
        super(fetchExecutor);
        this.database = database;
        this.query = query;
    }

    @Override
    public java.lang.Object compute() {
        // Checking for null keeps the registration to one observer across recomputes.
        if(observer == null) {
            observer = new TableObserver(this, "schedules", "alarms", "radios");
            database.database.getInvalidationTracker().addWeakObserver(observer);
        }
        // Beginning the transaction before the query keeps the alarm rows and the schedule lookup
        // consistent. endTransaction in the outer finally commits only if setTransactionSuccessful
        // was reached, and otherwise rolls back.
        database.database.beginTransaction();
        try {
            Cursor _cursor = database.database.query(query);
            try {
                // Holds one list per distinct alarm id, shared between the map and every
                // AlarmDetails with that id. loadSchedulesByAlarmId receives the map after the
                // loop, so it is called once for all rows.
                final ArrayMap<java.lang.Long, ArrayList<app.alarm.model.Schedule>> _collectionSchedules = new ArrayMap<java.lang.Long, ArrayList<app.alarm.model.Schedule>>();
                // Each lookup throws IllegalArgumentException if the query does not return that
                // column name.
                final int _cursorIndexOfAlarmsId = _cursor.getColumnIndexOrThrow("id");
                final int _cursorIndexOfAlarmsIdRadio = _cursor.getColumnIndexOrThrow("idRadio");
                final int _cursorIndexOfAlarmsName = _cursor.getColumnIndexOrThrow("name");
                final int _cursorIndexOfAlarmsVolume = _cursor.getColumnIndexOrThrow("volume");
                final int _cursorIndexOfAlarmsHour = _cursor.getColumnIndexOrThrow("hour");
                final int _cursorIndexOfAlarmsMinute = _cursor.getColumnIndexOrThrow("minute");
                final int _cursorIndexOfAlarmsPostponeMins = _cursor.getColumnIndexOrThrow("postponeMins");
                final int _cursorIndexOfAlarmsIsActive = _cursor.getColumnIndexOrThrow("isActive");
                final int _cursorIndexOfAlarmsIsIncreasingVolume = _cursor.getColumnIndexOrThrow("isIncreasingVolume");
                // The r_ prefix separates radio columns from alarm columns that share names like
                // id and name.
                final int _cursorIndexOfRadiosId = _cursor.getColumnIndexOrThrow("r_id");
                final int _cursorIndexOfRadiosIdCountry = _cursor.getColumnIndexOrThrow("r_idCountry");
                final int _cursorIndexOfRadiosName = _cursor.getColumnIndexOrThrow("r_name");
                final int _cursorIndexOfRadiosFilterString = _cursor.getColumnIndexOrThrow("r_filterString");
                final int _cursorIndexOfRadiosUrlLq = _cursor.getColumnIndexOrThrow("r_urlLq");
                final int _cursorIndexOfRadiosUrlHq = _cursor.getColumnIndexOrThrow("r_urlHq");
                final int _cursorIndexOfRadiosWebsite = _cursor.getColumnIndexOrThrow("r_website");
                final int _cursorIndexOfRadiosIsFavourite = _cursor.getColumnIndexOrThrow("r_isFavourite");
                final int _cursorIndexOfRadiosIsRecommended = _cursor.getColumnIndexOrThrow("r_isRecommended");
                final int _cursorIndexOfRadiosRecommendedPosition = _cursor.getColumnIndexOrThrow("r_recommendedPosition");
                final int _cursorIndexOfRadiosIsOwn = _cursor.getColumnIndexOrThrow("r_isOwn");
                final int _cursorIndexOfRadiosFavouriteOrder = _cursor.getColumnIndexOrThrow("r_favouriteOrder");
                // Capacity is taken from the row count so the list is not resized while reading.
                final ArrayList<app.alarm.model.AlarmDetails> _result = new ArrayList<app.alarm.model.AlarmDetails>(_cursor.getCount());
                // moveToNext starts before the first row, so this loop visits every row, and none
                // if the cursor is empty.
                while(_cursor.moveToNext()) {
                    final app.alarm.model.AlarmDetails _item;
                    final app.alarm.model.Alarm _tmpSchedule_1;
                    // An Alarm is built unless every one of the nine alarm columns is NULL in this
                    // row; in that case the item's alarm is null.
                    if (!(_cursor.isNull(_cursorIndexOfAlarmsId) && _cursor.isNull(_cursorIndexOfAlarmsIdRadio) && _cursor.isNull(_cursorIndexOfAlarmsName) && _cursor.isNull(_cursorIndexOfAlarmsVolume) && _cursor.isNull(_cursorIndexOfAlarmsHour) && _cursor.isNull(_cursorIndexOfAlarmsMinute) && _cursor.isNull(_cursorIndexOfAlarmsPostponeMins) && _cursor.isNull(_cursorIndexOfAlarmsIsActive) && _cursor.isNull(_cursorIndexOfAlarmsIsIncreasingVolume))) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfAlarmsId);
                        final long _tmpIdRadio;
                        _tmpIdRadio = _cursor.getLong(_cursorIndexOfAlarmsIdRadio);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfAlarmsName);
                        final int _tmpVolume;
                        _tmpVolume = _cursor.getInt(_cursorIndexOfAlarmsVolume);
                        final int _tmpHour;
                        _tmpHour = _cursor.getInt(_cursorIndexOfAlarmsHour);
                        final int _tmpMinute;
                        _tmpMinute = _cursor.getInt(_cursorIndexOfAlarmsMinute);
                        final int _tmpPostponeMins;
                        _tmpPostponeMins = _cursor.getInt(_cursorIndexOfAlarmsPostponeMins);
                        final boolean _tmpIsActive;
                        // Integer flags become booleans: 0 is false, and any other value such as 1
                        // is true.
                        _tmpIsActive = _cursor.getInt(_cursorIndexOfAlarmsIsActive) != 0;
                        final boolean _tmpIsIncreasingVolume;
                        _tmpIsIncreasingVolume = _cursor.getInt(_cursorIndexOfAlarmsIsIncreasingVolume) != 0;
                        _tmpSchedule_1 = new app.alarm.model.Alarm(_tmpId,_tmpIdRadio,_tmpName,_tmpVolume,_tmpHour,_tmpMinute,_tmpPostponeMins,_tmpIsActive,_tmpIsIncreasingVolume);
                    }  else  {
                        _tmpSchedule_1 = null;
                    }
                    final app.alarm.model.Radio _tmpRadio_1;
                    // The radio likewise is null only when all twelve r_ columns are NULL.
                    if (!(_cursor.isNull(_cursorIndexOfRadiosId) && _cursor.isNull(_cursorIndexOfRadiosIdCountry) && _cursor.isNull(_cursorIndexOfRadiosName) && _cursor.isNull(_cursorIndexOfRadiosFilterString) && _cursor.isNull(_cursorIndexOfRadiosUrlLq) && _cursor.isNull(_cursorIndexOfRadiosUrlHq) && _cursor.isNull(_cursorIndexOfRadiosWebsite) && _cursor.isNull(_cursorIndexOfRadiosIsFavourite) && _cursor.isNull(_cursorIndexOfRadiosIsRecommended) && _cursor.isNull(_cursorIndexOfRadiosRecommendedPosition) && _cursor.isNull(_cursorIndexOfRadiosIsOwn) && _cursor.isNull(_cursorIndexOfRadiosFavouriteOrder))) {
                        final long _tmpId_1;
                        _tmpId_1 = _cursor.getLong(_cursorIndexOfRadiosId);
                        final Long _tmpIdCountry;
                        // The country id is kept as a nullable Long so a NULL column does not turn
                        // into 0.
                        if (_cursor.isNull(_cursorIndexOfRadiosIdCountry)) {
                            _tmpIdCountry = null;
                        } else {
                            _tmpIdCountry = _cursor.getLong(_cursorIndexOfRadiosIdCountry);
                        }
                        final String _tmpName_1;
                        _tmpName_1 = _cursor.getString(_cursorIndexOfRadiosName);
                        final String _tmpUrlLq;
                        _tmpUrlLq = _cursor.getString(_cursorIndexOfRadiosUrlLq);
                        final String _tmpUrlHq;
                        _tmpUrlHq = _cursor.getString(_cursorIndexOfRadiosUrlHq);
                        final String _tmpWebsite;
                        _tmpWebsite = _cursor.getString(_cursorIndexOfRadiosWebsite);
                        final boolean _tmpIsFavourite;
                        _tmpIsFavourite = _cursor.getInt(_cursorIndexOfRadiosIsFavourite) != 0;
                        final boolean _tmpIsRecommended;
                        _tmpIsRecommended = _cursor.getInt(_cursorIndexOfRadiosIsRecommended) != 0;
                        final int _tmpRecommendedPosition;
                        _tmpRecommendedPosition = _cursor.getInt(_cursorIndexOfRadiosRecommendedPosition);
                        final boolean _tmpIsOwn;
                        _tmpIsOwn = _cursor.getInt(_cursorIndexOfRadiosIsOwn) != 0;
                        final int _tmpFavouriteOrder;
                        _tmpFavouriteOrder = _cursor.getInt(_cursorIndexOfRadiosFavouriteOrder);
                        _tmpRadio_1 = new app.alarm.model.Radio(_tmpId_1,_tmpIdCountry,_tmpName_1,_tmpUrlLq,_tmpUrlHq,_tmpWebsite,_tmpIsFavourite,_tmpIsRecommended,_tmpRecommendedPosition,_tmpIsOwn,_tmpFavouriteOrder);
                        // filterString is assigned after the constructor because the Radio
                        // constructor does not take it.
                        _tmpRadio_1.filterString = _cursor.getString(_cursorIndexOfRadiosFilterString);
                    }  else  {
                        _tmpRadio_1 = null;
                    }
                    _item = new app.alarm.model.AlarmDetails();
                    // Schedules are attached only for a non-null alarm id. Example: two rows with
                    // alarm id 3 both get the one list stored under key 3L, so both see the same
                    // schedules.
                    if (!_cursor.isNull(_cursorIndexOfAlarmsId)) {
                        final java.lang.Long _tmpKey = _cursor.getLong(_cursorIndexOfAlarmsId);
                        ArrayList<app.alarm.model.Schedule> _tmpScheduleCollection = _collectionSchedules.get(_tmpKey);
                        if(_tmpScheduleCollection == null) {
                            _tmpScheduleCollection = new ArrayList<app.alarm.model.Schedule>();
                            _collectionSchedules.put(_tmpKey, _tmpScheduleCollection);
                        }
                        _item.schedules = _tmpScheduleCollection;
                    }
                    _item.alarm = _tmpSchedule_1;
                    _item.radio = _tmpRadio_1;
                    _result.add(_item);
                }
                // Runs after all rows are read and before the cursor closes, inside the same
                // transaction; with no rows the map is empty.
                database.loadSchedulesByAlarmId(_collectionSchedules);
                // Marking success after the schedule load makes the commit cover both steps.
                database.database.setTransactionSuccessful();
                return _result;
            }  finally  {
                _cursor.close();
            }
        }  finally  {
            database.database.endTransaction();
        }
    }

    @Override
    public void finalize() {
        // Releases the prepared query when the object is finalized.
        query.release();
    }
}
