/*
 * Publishes every row of its query as a list of Country objects and recomputes it whenever the
 * countries table changes. The first compute registers a CountryObserver, kept in a field because
 * the tracker references it weakly, and that observer's invalidate call brings on the next
 * compute. An empty result gives an empty list, not null.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import app.alarm.model.Country;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class CountryListLiveData extends ComputableLiveData {

  public final RoomSQLiteQuery query;

  public final CountryDaoImpl dao;

  public InvalidationTracker.Observer observer;

  public CountryListLiveData(CountryDaoImpl dao, Executor fetchExecutor, RoomSQLiteQuery query) {
    super(fetchExecutor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Object compute() {
    if(observer == null) {
      observer = new CountryObserver(this, "countries");
      dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    final Cursor _cursor = dao.database.query(query);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      // The list is sized from the row count so it doesn't grow while reading.
      final ArrayList<Country> _result = new ArrayList<Country>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Country _item;
        final java.lang.String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        // Country is built from its code only; the id is not a constructor argument and is set on
        // the field afterwards.
        _item = new Country(_tmpCode);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    // Releases the prepared query at finalization.
    query.release();
  }
}
