/*
 * Publishes the first row of its query as a single Country, or null when there is none, and
 * recomputes when either the countries or the preferences table changes. A
 * CountryPreferenceObserver calls invalidate to bring on that recompute. It is registered on the
 * first compute and held in a field, since the tracker keeps it weakly.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Executor;

public class CountryLiveData extends ComputableLiveData {

  public final RoomSQLiteQuery query;

  public final CountryDaoImpl dao;

  public InvalidationTracker.Observer observer;

  public CountryLiveData(CountryDaoImpl dao, Executor fetchExecutor, RoomSQLiteQuery query) {
    super(fetchExecutor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Object compute() {
    if(observer == null) {
      // Watching preferences as well means a change there also reloads the country, not only an
      // edit to countries.
      observer = new CountryPreferenceObserver(this, "countries", "preferences");
      dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    final Cursor _cursor = dao.database.query(query);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final app.alarm.model.Country _result;
      if(_cursor.moveToFirst()) {
        final java.lang.String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        // The id is set after construction because Country takes only the code.
        _result = new app.alarm.model.Country(_tmpCode);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    query.release();
  }
}
