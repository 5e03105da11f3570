/*
 * Supplies a single Preference from the first row of its query, reading key and value as strings,
 * with null standing for no matching row. The first compute adds a TotalLaunchesPreferenceObserver
 * on the preferences table and keeps it in a field, since the tracker only refers to it weakly.
 * Each change there invalidates the live data and brings on another compute on the fetch executor.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import app.alarm.model.Preference;

import java.util.concurrent.Executor;

public class TotalLaunchesPreferenceLiveData extends ComputableLiveData {
    public final RoomSQLiteQuery query;
    public InvalidationTracker.Observer observer;
    public final PreferenceDaoImpl database;

    public TotalLaunchesPreferenceLiveData(PreferenceDaoImpl db, Executor fetchExecutor, RoomSQLiteQuery query) {
        super(fetchExecutor);
        database = db;
        this.query = query;
    }

    @Override
    public java.lang.Object compute() {
        // The null check stops repeat registrations on later computes.
        if(observer == null) {
            observer = new TotalLaunchesPreferenceObserver(this, "preferences");
            database.database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.database.query(query);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            final Preference _result;
            // An empty cursor makes moveToFirst return false, which leads to the null result
            // below.
            if(_cursor.moveToFirst()) {
                final java.lang.String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final java.lang.String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _result =  new Preference(_tmpId,_tmpValue);
            }  else  {
                _result = null;
            }
            return _result;
        }  finally  {
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Releases the prepared query during finalization.
        query.release();
    }
}
