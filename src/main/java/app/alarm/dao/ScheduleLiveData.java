/*
 * Produces an AlarmSnapshot for one schedule row joined with its alarm and radio, and recomputes
 * whenever schedules, alarms or radios change. ScheduleDaoImpl.getById creates it with a bound
 * query. compute runs on the given executor, registers a ScheduleObserver on first use, reads the
 * cursor inside a transaction and splits each column group into its own object. The query is
 * reused across recomputes and released in finalize.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmSnapshot;
import app.alarm.model.Radio;
import app.alarm.model.Schedule;

import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Executor;

/**
 * Holds the bound query and the DAO whose database field supplies both the invalidation tracker
 * and the connection used in compute.
 */
public class ScheduleLiveData extends ComputableLiveData {
    public final RoomSQLiteQuery query;
    /**
     * Created lazily in compute and held here. The tracker holds it only weakly, so this reference
     * keeps it reachable for as long as this LiveData is.
     */
    public InvalidationTracker.Observer observer;
    public final ScheduleDaoImpl dao;

    public ScheduleLiveData(final ScheduleDaoImpl __db, Executor __executor, RoomSQLiteQuery __query) {
        super(__executor);
        dao = __db;
        query = __query;
    }

    /**
     * Runs on the executor passed to the constructor. Its return value, an AlarmSnapshot or null,
     * is what the LiveData publishes.
     */
    @Override
    public Object compute() {
        if (observer == null) {
            // All three joined tables are watched, because a change to the alarm or the radio
            // alters the snapshot just as a change to the schedule does.
            observer = new ScheduleObserver(this, "schedules", "alarms", "radios");
            dao.database.getInvalidationTracker().addWeakObserver(observer);
        }
        // The read runs inside a transaction that is marked successful only after mapping
        // completes. endTransaction in the outer finally still runs if mapping throws.
        dao.database.beginTransaction();
        try {
            final Cursor _cursor = dao.database.query(query);
            try {
                // Column indexes are looked up by name once per compute. Schedule columns come
                // unprefixed from s.*, alarm columns carry the a_ prefix and radio columns r_,
                // matching the aliases in the getById query; a missing alias makes
                // getColumnIndexOrThrow throw.
                final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                final int _cursorIndexOfIdAlarm = _cursor.getColumnIndexOrThrow("idAlarm");
                final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
                final int _cursorIndexOfPostponedTime = _cursor.getColumnIndexOrThrow("postponedTime");
                final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("a_id");
                final int _cursorIndexOfIdRadio = _cursor.getColumnIndexOrThrow("a_idRadio");
                final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("a_name");
                final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("a_volume");
                final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("a_hour");
                final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("a_minute");
                final int _cursorIndexOfPostponeMins = _cursor.getColumnIndexOrThrow("a_postponeMins");
                final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("a_isActive");
                final int _cursorIndexOfIsIncreasingVolume = _cursor.getColumnIndexOrThrow("a_isIncreasingVolume");
                final int _cursorIndexOfId_2 = _cursor.getColumnIndexOrThrow("r_id");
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
                final AlarmSnapshot _result;
                // Only the first row is mapped and any later rows are ignored. An empty cursor
                // leads to the null branch below.
                if(_cursor.moveToFirst()) {
                    final Schedule _tmpSchedule;
                    // A Schedule is built unless all four of its columns are NULL. A row with only
                    // some NULLs still produces a Schedule, with those columns read through
                    // getLong and getInt.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfIdAlarm) && _cursor.isNull(_cursorIndexOfDay) && _cursor.isNull(_cursorIndexOfPostponedTime))) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpIdAlarm;
                        _tmpIdAlarm = _cursor.getLong(_cursorIndexOfIdAlarm);
                        final int _tmpDay;
                        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                        final long _tmpPostponedTime;
                        _tmpPostponedTime = _cursor.getLong(_cursorIndexOfPostponedTime);
                        // The four values are passed in column order: id, idAlarm, day,
                        // postponedTime.
                        _tmpSchedule = new Schedule(_tmpId, _tmpIdAlarm, _tmpDay, _tmpPostponedTime);
                    }
                    else {
                        _tmpSchedule = null;
                    }
                    final Alarm _tmpAlarm;
                    // The alarm group follows the same rule: it becomes null only when all nine a_
                    // columns are NULL.
                    if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfIdRadio) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfVolume) && _cursor.isNull(_cursorIndexOfHour) && _cursor.isNull(_cursorIndexOfMinute) && _cursor.isNull(_cursorIndexOfPostponeMins) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfIsIncreasingVolume))) {
                        final long _tmpId_1;
                        _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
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
                        // Booleans are stored as integers, and any non-zero value counts as true,
                        // so 1 and 2 both give true and only 0 gives false.
                        _tmpIsActive = _tmp != 0;
                        final boolean _tmpIsIncreasingVolume;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsIncreasingVolume);
                        _tmpIsIncreasingVolume = _tmp_1 != 0;
                        _tmpAlarm = new Alarm(_tmpId_1, _tmpIdRadio, _tmpName, _tmpVolume, _tmpHour, _tmpMinute, _tmpPostponeMins, _tmpIsActive, _tmpIsIncreasingVolume);
                    }
                    else {
                        _tmpAlarm = null;
                    }
                    final Radio _tmpRadio;
                    // The radio group is null only when all twelve r_ columns are NULL, and that
                    // count includes filterString even though it is not a constructor argument.
                    if (!(_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfIdCountry) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfFilterString) && _cursor.isNull(_cursorIndexOfUrlLq) && _cursor.isNull(_cursorIndexOfUrlHq) && _cursor.isNull(_cursorIndexOfWebsite) && _cursor.isNull(_cursorIndexOfIsFavourite) && _cursor.isNull(_cursorIndexOfIsRecommended) && _cursor.isNull(_cursorIndexOfRecommendedPosition) && _cursor.isNull(_cursorIndexOfIsOwn) && _cursor.isNull(_cursorIndexOfFavouriteOrder))) {
                        final long _tmpId_2;
                        _tmpId_2 = _cursor.getLong(_cursorIndexOfId_2);
                        final Long _tmpIdCountry;
                        // idCountry is the only column read into a boxed Long, so a NULL country
                        // stays null instead of becoming a number.
                        if (!_cursor.isNull(_cursorIndexOfIdCountry)) {
                            _tmpIdCountry = _cursor.getLong(_cursorIndexOfIdCountry);
                        }
                        else {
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
                        _tmpRadio = new Radio(_tmpId_2, _tmpIdCountry, _tmpName_1, _tmpUrlLq, _tmpUrlHq, _tmpWebsite, _tmpIsFavourite, _tmpIsRecommended, _tmpRecommendedPosition, _tmpIsOwn, _tmpFavouriteOrder);
                        // filterString is not a constructor argument, so it is assigned on the
                        // built Radio afterwards.
                        _tmpRadio.filterString = _cursor.getString(_cursorIndexOfFilterString);
                    }
                    else {
                        _tmpRadio = null;
                    }
                    // The snapshot is created whenever a row exists, even if all three of its
                    // parts came out null.
                    _result = new AlarmSnapshot();
                    _result.schedule = _tmpSchedule;
                    _result.alarm = _tmpAlarm;
                    _result.radio = _tmpRadio;
                }
                else {
                    _result = null;
                }
                // This is reached only after the whole row was mapped, and it lets endTransaction
                // commit.
                dao.database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
            }
        } finally {
            dao.database.endTransaction();
        }
    }

    @Override
    public void finalize() {
        // Hands the pooled query back once this object is finalized. Until then, every recompute
        // reuses it.
        query.release();
    }
}
