/*
 * Exposes the radios returned by a caller-supplied query as a LiveData list that refreshes
 * whenever the radios table changes. compute registers a RadiosObserver once. After that, each
 * invalidation from the tracker leads ComputableLiveData to run compute on the executor, which
 * reads every row into a new List of Radio and closes the cursor.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;

import app.alarm.model.Radio;

import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class RadioListLiveData extends ComputableLiveData {
    public final RadioDaoImpl dao;
    public final RoomSQLiteQuery query;
    /**
     * Held strongly here because addWeakObserver keeps only a weak reference; without this field
     * the observer could be collected and stop triggering updates.
     */
    public InvalidationTracker.Observer observer;

    public RadioListLiveData(RadioDaoImpl dao, Executor executor, RoomSQLiteQuery query) {
        super(executor);
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object compute() {
        // registered once so the query runs again when the table changes
        if (this.observer == null) {
            // Only radios is watched, so writes to other tables never refresh this list.
            this.observer = new RadiosObserver(this, "radios");
            this.dao.database.getInvalidationTracker().addWeakObserver(this.observer);
        }
        final List<Radio> _result;
        final Cursor _cursor = dao.database.query(query);
        try {
            // Indices are looked up by column name, so the mapping does not depend on column
            // order. A column missing from the query throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfIdCountry = _cursor.getColumnIndexOrThrow("idCountry");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfFilterString = _cursor.getColumnIndexOrThrow("filterString");
            final int _cursorIndexOfUrlLq = _cursor.getColumnIndexOrThrow("urlLq");
            final int _cursorIndexOfUrlHq = _cursor.getColumnIndexOrThrow("urlHq");
            final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
            final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("isFavourite");
            final int _cursorIndexOfIsRecommended = _cursor.getColumnIndexOrThrow("isRecommended");
            final int _cursorIndexOfRecommendedPosition = _cursor.getColumnIndexOrThrow("recommendedPosition");
            final int _cursorIndexOfIsOwn = _cursor.getColumnIndexOrThrow("isOwn");
            final int _cursorIndexOfFavouriteOrder = _cursor.getColumnIndexOrThrow("favouriteOrder");
            // Sized to the row count up front; a result with no rows returns an empty list rather
            // than null.
            _result = new ArrayList<Radio>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Radio _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpIdCountry;
                // A NULL idCountry stays null in the Long; any other value is read as a long.
                if (_cursor.isNull(_cursorIndexOfIdCountry)) {
                    _tmpIdCountry = null;
                } else {
                    _tmpIdCountry = _cursor.getLong(_cursorIndexOfIdCountry);
                }
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrlLq;
                _tmpUrlLq = _cursor.getString(_cursorIndexOfUrlLq);
                final String _tmpUrlHq;
                _tmpUrlHq = _cursor.getString(_cursorIndexOfUrlHq);
                final String _tmpWebsite;
                _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
                final boolean _tmpIsFavourite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
                // Integer flags become booleans by comparing with zero; for example, 0 gives false
                // and 1 gives true.
                _tmpIsFavourite = _tmp != 0;
                final boolean _tmpIsRecommended;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecommended);
                _tmpIsRecommended = _tmp_1 != 0;
                final int _tmpRecommendedPosition;
                _tmpRecommendedPosition = _cursor.getInt(_cursorIndexOfRecommendedPosition);
                final boolean _tmpIsOwn;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsOwn);
                _tmpIsOwn = _tmp_2 != 0;
                final int _tmpFavouriteOrder;
                _tmpFavouriteOrder = _cursor.getInt(_cursorIndexOfFavouriteOrder);
                _item = new Radio(_tmpId,_tmpIdCountry,_tmpName,_tmpUrlLq,_tmpUrlHq,_tmpWebsite,_tmpIsFavourite,_tmpIsRecommended,_tmpRecommendedPosition,_tmpIsOwn,_tmpFavouriteOrder);
                // filterString is assigned after construction because the Radio constructor takes
                // no such argument.
                final String _tmpFilterString;
                _tmpFilterString = _cursor.getString(_cursorIndexOfFilterString);
                _item.filterString=_tmpFilterString;
                _result.add(_item);
            }
        } finally {
            _cursor.close();

        }
        return _result;
    }

    @Override
    public void finalize() {
        // Releases the pooled query when this object is collected, so the query stays bound and
        // usable for every recompute before that.
        query.release();
    }
}
