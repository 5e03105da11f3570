/*
 * Loads one AlarmDetails from a query whose rows join alarm columns with radio columns prefixed
 * "r_", and republishes it whenever the schedules, alarms or radios tables change. compute runs on
 * the fetch executor given to the constructor. On its first run it registers an
 * AlarmDetailsObserver, whose onInvalidated calls invalidate and so brings on another compute
 * while the live data is observed. Each compute reads the first row inside one transaction and
 * builds the Alarm and Radio from it. It then hands an alarm-id-to-schedule-list map to the
 * AlarmDaoImpl's loadSchedulesByAlarmId and returns the result; the query is released only in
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

public class AlarmDetailsLiveData extends ComputableLiveData {
    /**
     * The prepared query run on each compute; it stays bound for the life of this object and is
     * released in finalize.
     */
    public final RoomSQLiteQuery query;
    /**
     * The owning DAO: its database field supplies the connection, transactions and invalidation
     * tracker, and its loadSchedulesByAlarmId receives the schedule map.
     */
    public final AlarmDaoImpl database;
    /**
     * Created lazily on the first compute. The field matters because addWeakObserver keeps only a
     * weak reference; without this strong one the observer could be collected and change
     * notifications would stop.
     */
    public InvalidationTracker.Observer observer;

    public AlarmDetailsLiveData(AlarmDaoImpl database, Executor fetchExecutor, RoomSQLiteQuery query) {
        super(fetchExecutor);
        this.database = database;
        this.query = query;
    }

    @Override
    public java.lang.Object compute() {
        // Registering only when the field is null avoids adding a new observer on every recompute.
        if(observer == null) {
            observer = new AlarmDetailsObserver(this, "schedules", "alarms", "radios");
            database.database.getInvalidationTracker().addWeakObserver(observer);
        }
        // The main query and the schedule loading run in one transaction, so the alarm, radio and
        // schedules come from the same database state. An exception before
        // setTransactionSuccessful leaves it unmarked, so endTransaction rolls it back.
        database.database.beginTransaction();
        try {
            final Cursor _cursor = database.database.query(query);
            try {
                // Maps an alarm id to the list that will hold its schedules. The lists start empty
                // here and are shared with the result, so anything loadSchedulesByAlarmId adds to
                // them appears in the returned AlarmDetails without a second pass.
                final ArrayMap<java.lang.Long, ArrayList<app.alarm.model.Schedule>> _collectionSchedules = new ArrayMap<java.lang.Long, ArrayList<app.alarm.model.Schedule>>();
                // Column positions are looked up by name once; getColumnIndexOrThrow throws
                // IllegalArgumentException if the query's projection lacks any of these names.
                final int _cursorIndexOfAlarmsId = _cursor.getColumnIndexOrThrow("id");
                final int _cursorIndexOfAlarmsIdRadio = _cursor.getColumnIndexOrThrow("idRadio");
                final int _cursorIndexOfAlarmsName = _cursor.getColumnIndexOrThrow("name");
                final int _cursorIndexOfAlarmsVolume = _cursor.getColumnIndexOrThrow("volume");
                final int _cursorIndexOfAlarmsHour = _cursor.getColumnIndexOrThrow("hour");
                final int _cursorIndexOfAlarmsMinute = _cursor.getColumnIndexOrThrow("minute");
                final int _cursorIndexOfAlarmsPostponeMins = _cursor.getColumnIndexOrThrow("postponeMins");
                final int _cursorIndexOfAlarmsIsActive = _cursor.getColumnIndexOrThrow("isActive");
                final int _cursorIndexOfAlarmsIsIncreasingVolume = _cursor.getColumnIndexOrThrow("isIncreasingVolume");
                // The "r_" prefix keeps radio columns apart from alarm columns with the same
                // names, such as id and name.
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
                final app.alarm.model.AlarmDetails _result;
                // Only the first row is read and any further rows are ignored; an empty cursor
                // yields null and leaves the map empty.
                if (_cursor.moveToFirst()) {
                    final app.alarm.model.Alarm _tmpSchedule_1;
                    // The Alarm is null only when all nine alarm columns are NULL, as in a join
                    // row with no matching alarm; a single non-null column is enough to build it.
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
                        // Flags are stored as integers; any nonzero value, for example 1 or 2,
                        // reads as true.
                        _tmpIsActive = _cursor.getInt(_cursorIndexOfAlarmsIsActive) != 0;
                        final boolean _tmpIsIncreasingVolume;
                        _tmpIsIncreasingVolume = _cursor.getInt(_cursorIndexOfAlarmsIsIncreasingVolume) != 0;
                        _tmpSchedule_1 = new app.alarm.model.Alarm(_tmpId,_tmpIdRadio,_tmpName,_tmpVolume,_tmpHour,_tmpMinute,_tmpPostponeMins,_tmpIsActive,_tmpIsIncreasingVolume);
                    }  else  {
                        _tmpSchedule_1 = null;
                    }
                    final app.alarm.model.Radio _tmpRadio_1;
                    // The same rule applies to the radio: it is null only if all twelve r_ columns
                    // are NULL.
                    if (!(_cursor.isNull(_cursorIndexOfRadiosId) && _cursor.isNull(_cursorIndexOfRadiosIdCountry) && _cursor.isNull(_cursorIndexOfRadiosName) && _cursor.isNull(_cursorIndexOfRadiosFilterString) && _cursor.isNull(_cursorIndexOfRadiosUrlLq) && _cursor.isNull(_cursorIndexOfRadiosUrlHq) && _cursor.isNull(_cursorIndexOfRadiosWebsite) && _cursor.isNull(_cursorIndexOfRadiosIsFavourite) && _cursor.isNull(_cursorIndexOfRadiosIsRecommended) && _cursor.isNull(_cursorIndexOfRadiosRecommendedPosition) && _cursor.isNull(_cursorIndexOfRadiosIsOwn) && _cursor.isNull(_cursorIndexOfRadiosFavouriteOrder))) {
                        final long _tmpId_1;
                        _tmpId_1 = _cursor.getLong(_cursorIndexOfRadiosId);
                        final Long _tmpIdCountry;
                        // idCountry is the one radio column mapped to a nullable Long, so a
                        // missing country stays null instead of becoming 0.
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
                        // filterString is not a constructor argument, so it is set on the field
                        // after construction.
                        _tmpRadio_1.filterString = _cursor.getString(_cursorIndexOfRadiosFilterString);
                    }  else  {
                        _tmpRadio_1 = null;
                    }
                    _result = new app.alarm.model.AlarmDetails();
                    // Schedules are linked only when the alarm id is present; otherwise the
                    // schedules field keeps whatever AlarmDetails starts with. For alarm id 7 the
                    // key is 7L, and the same list object goes into both the map and the result.
                    if (!_cursor.isNull(_cursorIndexOfAlarmsId)) {
                        final java.lang.Long _tmpKey = _cursor.getLong(_cursorIndexOfAlarmsId);
                        ArrayList<app.alarm.model.Schedule> _tmpScheduleCollection = _collectionSchedules.get(_tmpKey);
                        if (_tmpScheduleCollection == null) {
                            _tmpScheduleCollection = new ArrayList<app.alarm.model.Schedule>();
                            _collectionSchedules.put(_tmpKey, _tmpScheduleCollection);
                        }
                        _result.schedules = _tmpScheduleCollection;
                    }
                    _result.alarm = _tmpSchedule_1;
                    _result.radio = _tmpRadio_1;
                }  else  {
                    _result = null;
                }
                // Called even when the result is null, in which case the map is empty; it runs
                // while the cursor is still open and inside the open transaction.
                database.loadSchedulesByAlarmId(_collectionSchedules);
                // Marked successful only after the schedules are loaded, so the commit covers both
                // reads.
                database.database.setTransactionSuccessful();
                return _result;
            }  finally  {
                // The cursor closes before endTransaction runs in the outer finally.
                _cursor.close();
            }
        }  finally  {
            database.database.endTransaction();
        }
    }

    @Override
    public void finalize() {
        // Releases the prepared query when the garbage collector finalizes this object.
        query.release();
    }
}
