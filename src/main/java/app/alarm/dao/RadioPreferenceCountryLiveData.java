/*
 * Builds an observable list of radio/country pairs from a Room query and rebuilds it whenever the
 * radios, preferences or countries table changes. After registering its observer on first use,
 * each compute reads the cursor inside a database transaction. Every row becomes one RadioCountry,
 * whose radio or country is null when all of that side's columns are NULL.
 */
package app.alarm.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import app.alarm.model.Country;
import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class RadioPreferenceCountryLiveData extends ComputableLiveData {

    public final RadioDaoImpl dao;
    /**
     * This field keeps the weakly registered observer reachable, and it is null until the first
     * compute.
     */
    public InvalidationTracker.Observer observer;
    public final RoomSQLiteQuery query;

    public RadioPreferenceCountryLiveData(RadioDaoImpl dao, Executor executor, RoomSQLiteQuery query)
    {
        super(executor);
        this.dao=dao;
        this.query=query;
    }

    @Override
    public List<RadioCountry> compute() {

        if (this.observer == null) {
            this.observer = new RadioPreferenceCountryObserver(this, "radios", "preferences", "countries");
            this.dao.database.getInvalidationTracker().addWeakObserver(this.observer);
        }
        // The transaction begins before the query runs. The inner finally closes the cursor and
        // the outer finally ends the transaction, so the cursor is always closed first.
        dao.database.beginTransaction();

        Cursor cursor;

        List<RadioCountry> radoCountryList;

        try {
            cursor = this.dao.database.query(this.query);

            try {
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
                // c_id and c_code carry the country side of each row, named apart from the radio's
                // id column.
                int c_id = cursor.getColumnIndexOrThrow("c_id");
                int c_code = cursor.getColumnIndexOrThrow("c_code");
                radoCountryList = new ArrayList<>(cursor.getCount());

                while (true) {
                    while(true) {

                        if (!cursor.moveToNext()) {
                            break;
                        }

                        Radio radio;
                        Country country;

                        // A Radio is built if at least one of its twelve columns is non-null. Only
                        // a row with all twelve NULL gets radio = null.
                        if (!(cursor.isNull(id) && cursor.isNull(idCountry) && cursor.isNull(name) && cursor.isNull(filterString) && cursor.isNull(urlLq) && cursor.isNull(urlHq) && cursor.isNull(website) && cursor.isNull(isFavourite) && cursor.isNull(isRecommended) && cursor.isNull(recommendedPosition) && cursor.isNull(isOwn) && cursor.isNull(favouriteOrder))) {

                            // As in the other radio readers, a NULL idCountry maps to a null Long
                            // and a nonzero integer flag maps to true, so favouriteOrder is read
                            // as a plain int.
                            radio=new Radio(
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

                            // filterString is not a constructor argument, so it is set on the
                            // field after construction.
                            radio.filterString = cursor.getString(filterString);


                        } else {
                            radio = null;
                        }

                        // A Country is created when either c_id or c_code is non-null. Its id is
                        // assigned after the constructor, which takes only the code.
                        if (!(cursor.isNull(c_id) && cursor.isNull(c_code))) {
                            country = new Country(cursor.getString(c_code));
                            country.id = cursor.getLong(c_id);
                        } else {
                            country = null;
                        }

                        // Each row adds exactly one pair, even when both sides are null, so the
                        // list length equals the row count.
                        RadioCountry radioCountry= new RadioCountry();
                        radioCountry.radio=radio;
                        radioCountry.country =country;
                        radoCountryList.add(radioCountry);
                    }
                    break;
                }
                // The transaction is marked successful only after every row has been read. An
                // exception before this point skips it, and endTransaction then rolls back.
                dao.database.setTransactionSuccessful();
            } finally {
                cursor.close();
            }
        } finally {
            dao.database.endTransaction();
        }
        return radoCountryList;
    }

    @Override
    public void finalize() {
        // Returns the query to Room's shared pool when this object is collected.
        this.query.release();
    }
}
