/*
 * Turns a Room query over radio rows into an observable list of Radio objects that is rebuilt
 * whenever the radios or countries table changes. The first compute registers a
 * RadioCountryListObserver with the invalidation tracker. Each compute runs the query, maps every
 * cursor row to a Radio and closes the cursor before returning. The observer calls invalidate on
 * this object, which schedules the next compute on the executor given to the constructor.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import app.alarm.model.Radio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class RadioCountryListLiveData extends ComputableLiveData {

    public final RadioDaoImpl dao;
    /**
     * This is a strong reference to the weakly registered observer, and it stays null until the
     * first compute.
     */
    public InvalidationTracker.Observer observer;
    public final RoomSQLiteQuery query;

    public RadioCountryListLiveData(RadioDaoImpl dao, Executor executor, RoomSQLiteQuery query)
    {
        super(executor);
        this.dao=dao;
        this.query=query;
    }

    @Override
    public List<Radio> compute() {

        if (this.observer == null) {
            this.observer = new RadioCountryListObserver(this, "radios", "countries");
            this.dao.database.getInvalidationTracker().addWeakObserver(this.observer);
        }
        Cursor cursor = this.dao.database.query(this.query);

        List<Radio> radioList;

        try {
            // Indexes are looked up by name once per compute, so column order is irrelevant, but
            // every named column must exist or an IllegalArgumentException is thrown.
            int id = cursor.getColumnIndexOrThrow("id");
            int idCountry = cursor.getColumnIndexOrThrow("idCountry");
            int name = cursor.getColumnIndexOrThrow("name");
            int filterString = cursor.getColumnIndexOrThrow("filterString");
            int urlLq = cursor.getColumnIndexOrThrow("urlLq");
            int urlHq = cursor.getColumnIndexOrThrow("urlHq");
            int website = cursor.getColumnIndexOrThrow("website");
            int isFavourite = cursor.getColumnIndexOrThrow("isFavourite");
            int isRecommended = cursor.getColumnIndexOrThrow("isRecommended");
            int recommendedPosition = cursor.getColumnIndexOrThrow("recommendedPosition");
            int isOwn = cursor.getColumnIndexOrThrow("isOwn");
            int favouriteOrder = cursor.getColumnIndexOrThrow("favouriteOrder");
            // The list is pre-sized to the row count. An empty result returns an empty list, not
            // null.
            radioList = new ArrayList<>(cursor.getCount());

            while (true) {
                // The inner loop walks the rows until moveToNext returns false. The outer loop
                // then exits straight away.
                while(true) {

                    if (!cursor.moveToNext()) {
                        break;
                    }

                    // A NULL idCountry becomes a null Long. Integer flags are true when nonzero,
                    // so isOwn 1 gives true and 0 gives false.
                    Radio radio=new Radio(
                            cursor.getLong(id),
                            cursor.isNull(idCountry) ? null: cursor.getLong(idCountry),
                            cursor.getString(name),
                            cursor.getString(urlLq),
                            cursor.getString(urlHq),
                            cursor.getString(website),
                            cursor.getInt(isFavourite) != 0,
                            cursor.getInt(isRecommended) != 0,
                            cursor.getInt(recommendedPosition),
                            cursor.getInt(isOwn) != 0,
                            cursor.getInt(favouriteOrder)
                    );

                    // The constructor takes no filterString, so it is set on the built Radio
                    // afterwards.
                    radio.filterString = cursor.getString(filterString);
                    radioList.add(radio);
                }
                break;
            }
        } finally {
            cursor.close();
        }

        return radioList;
    }

    @Override
    public void finalize() {
        this.query.release();
    }
}
