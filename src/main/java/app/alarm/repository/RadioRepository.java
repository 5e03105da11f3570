/*
 * Reads and writes radio and country rows in the app's Room database, mixing plain DAO calls with
 * hand-built queries run on the database behind the DAO. Every hand-built query casts radioDao to
 * RadioDaoImpl to reach its database and insertion adapter, so the DAO must be that class.
 * Synchronous reads map cursor columns by name into Radio and Country objects and always close the
 * cursor and release the pooled query in a finally block. The observe methods wrap their queries
 * in LiveData helpers that run on the database query executor. Updates and deletes use the radio
 * id when it is positive, and otherwise look up a stored radio by country and name.
 */
package app.alarm.repository;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.alarm.dao.CountryDao;
import app.alarm.dao.RadioDao;
import app.alarm.dao.RadioCountryLiveData;
import app.alarm.dao.RadioDaoImpl;
import app.alarm.dao.RadioPreferenceLiveData;
import app.alarm.model.Country;
import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;

import com.cylerex.dailytunes.Database.Database;

import java.util.ArrayList;
import java.util.List;

public class RadioRepository {
    public final RadioDao radioDao;
    public final CountryDao radioInserter;

    public RadioRepository(Application application) {
        Database database = Database.getDatabase(application);
        radioDao = database.radioDao();
        radioInserter = database.countryDao();
    }

    /**
     * Takes the application context from the given context, so this builds from the same source as
     * the Application constructor.
     */
    public RadioRepository(Context context) {
        Database database = Database.getDatabase(context.getApplicationContext());

        radioDao = database.radioDao();
        radioInserter = database.countryDao();
    }



    /**
     * Returns the first radio with this name whose isOwn flag is 1, or null when there is none. A
     * null name binds SQL NULL, and "name = NULL" matches no row, so a null name always yields
     * null.
     */
    public Radio getOwnRadioByName(String name) {
        RadioDaoImpl dao = (RadioDaoImpl) radioDao;
        Radio radio = null;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM radios WHERE name = ? AND isOwn=1 LIMIT 1", 1);
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        Cursor cursor = dao.database.query(query);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result has no such
            // column, so these names must match the radios table.
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int idCountryColumn = cursor.getColumnIndexOrThrow("idCountry");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int filterStringColumn = cursor.getColumnIndexOrThrow("filterString");
            int urlLqColumn = cursor.getColumnIndexOrThrow("urlLq");
            int urlHqColumn = cursor.getColumnIndexOrThrow("urlHq");
            int websiteColumn = cursor.getColumnIndexOrThrow("website");
            int isFavouriteColumn = cursor.getColumnIndexOrThrow("isFavourite");
            int isRecommendedColumn = cursor.getColumnIndexOrThrow("isRecommended");
            int recommendedPositionColumn = cursor.getColumnIndexOrThrow("recommendedPosition");
            int isOwnColumn = cursor.getColumnIndexOrThrow("isOwn");
            int favouriteOrderColumn = cursor.getColumnIndexOrThrow("favouriteOrder");
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idColumn);
                // The country id can be NULL in the table, and getLong would read NULL as 0, so
                // the null check keeps it null.
                Long idCountry = !cursor.isNull(idCountryColumn) ? Long.valueOf(cursor.getLong(idCountryColumn)) : null;
                String radioName = cursor.getString(nameColumn);
                String urlLq = cursor.getString(urlLqColumn);
                String urlHq = cursor.getString(urlHqColumn);
                String website = cursor.getString(websiteColumn);
                // Flags are stored as integers, and any non-zero value reads as true.
                boolean isFavourite = cursor.getInt(isFavouriteColumn) != 0;
                boolean isRecommended = cursor.getInt(isRecommendedColumn) != 0;
                int recommendedPosition = cursor.getInt(recommendedPositionColumn);
                boolean isOwn = cursor.getInt(isOwnColumn) != 0;
                int favouriteOrder = cursor.getInt(favouriteOrderColumn);
                radio = new Radio(id, idCountry, radioName, urlLq, urlHq, website, isFavourite, isRecommended,
                        recommendedPosition, isOwn, favouriteOrder);
                // filterString is not a constructor argument, so it is set on the built object.
                radio.filterString = cursor.getString(filterStringColumn);
            }
        } finally {
            // Closing and releasing run even when mapping throws; the released query goes back to
            // Room's pool and must not be used again.
            cursor.close();
            query.release();
        }
        return radio;
    }
    /**
     * Observes the radio whose id equals the value stored under the id_last_radio preference. With
     * next true, repeated results equal to the previous one are not passed on; with next false,
     * every emission of the query reaches observers.
     */
    public LiveData<Radio> observeLastRadio(boolean next) {
        if (next) {
            RadioDaoImpl dao = (RadioDaoImpl) radioDao;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN preferences p ON r.id=p.value AND p.`key`='id_last_radio'",
                    0);
            return Transformations.distinctUntilChanged(new RadioPreferenceLiveData(dao, dao.database.getQueryExecutor(), query).getLiveData());
        }
        RadioDaoImpl dao = (RadioDaoImpl) radioDao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN preferences p ON r.id=p.value AND p.`key`='id_last_radio'", 0);
        return new RadioPreferenceLiveData(dao, dao.database.getQueryExecutor(), query).getLiveData();
    }

    public void saveRadio(Radio radio) {
        // With a positive id the radio is deleted directly; otherwise a matching stored radio is
        // deleted if found, and nothing happens if none matches.
        if (radio.id > 0) radioDao.deleteRadio(radio);
        else  {
            // Without a stored id, the radio is looked up by its country and name
            Radio existingRadio = radioDao.findRadio(radio.idCountry, radio.name);
            if(existingRadio != null)
            radioDao.deleteRadio(existingRadio);
        }
    }



    /**
     * With a positive id every field of the given radio is written. Otherwise the URLs,
     * recommendation, favourite, order and isOwn values are copied onto the stored match, so its
     * name, country, website and filterString stay as stored; with no match nothing is written.
     */
    public void updateRadio(Radio radio) {
        if (radio.id > 0) radioDao.updateRadio(radio);
        else  {
            Radio existingRadio = radioDao.findRadio(radio.idCountry, radio.name);

            if(existingRadio != null) {
                existingRadio.urlLq = radio.urlLq;
                existingRadio.urlHq = radio.urlHq;
                existingRadio.isRecommended = radio.isRecommended;
                existingRadio.recommendedPosition = radio.recommendedPosition;
                existingRadio.isFavourite = radio.isFavourite;
                existingRadio.favouriteOrder = radio.favouriteOrder;
                existingRadio.isOwn = radio.isOwn;

                radioDao.updateRadio(existingRadio);
            }
        }
    }


    /**
     * Like updateRadio, but a radio found by country and name only takes the URLs and
     * recommendation fields, keeping its favourite flag, favourite order and isOwn as stored. A
     * radio with a positive id is still written in full.
     */
    public void updateRadioLite(Radio radio) {
        if (radio.id > 0) radioDao.updateRadio(radio);
        else  {
            Radio existingRadio = radioDao.findRadio(radio.idCountry, radio.name);
            if(existingRadio != null) {
                existingRadio.urlLq = radio.urlLq;
                existingRadio.urlHq = radio.urlHq;
                existingRadio.isRecommended = radio.isRecommended;
                existingRadio.recommendedPosition = radio.recommendedPosition;

                radioDao.updateRadio(existingRadio);
            }
        }
    }

    public List<RadioCountry> getFavouriteRadios() {
        RadioDaoImpl dao = (RadioDaoImpl) radioDao;
        // The LEFT JOIN sets p.value only for the last played radio, so that radio is listed even
        // when not a favourite, e.g. id_last_radio = 5 adds radio 5. The inner join on countries
        // drops radios with no matching country.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.*, c.id AS c_id, c.code AS c_code FROM radios r JOIN countries c ON r.idCountry=c.id LEFT JOIN preferences p ON r.id=p.value AND p.`key`='id_last_radio' WHERE r.isFavourite = 1 OR p.value IS NOT NULL ORDER BY favouriteOrder ASC",
                0);
        Cursor cursor = dao.database.query(query);
        ArrayList<RadioCountry> list;
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int idCountryColumn = cursor.getColumnIndexOrThrow("idCountry");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int filterStringColumn = cursor.getColumnIndexOrThrow("filterString");
            int urlLqColumn = cursor.getColumnIndexOrThrow("urlLq");
            int urlHqColumn = cursor.getColumnIndexOrThrow("urlHq");
            int websiteColumn = cursor.getColumnIndexOrThrow("website");
            int isFavouriteColumn = cursor.getColumnIndexOrThrow("isFavourite");
            int isRecommendedColumn = cursor.getColumnIndexOrThrow("isRecommended");
            int recommendedPositionColumn = cursor.getColumnIndexOrThrow("recommendedPosition");
            int isOwnColumn = cursor.getColumnIndexOrThrow("isOwn");
            int favouriteOrderColumn = cursor.getColumnIndexOrThrow("favouriteOrder");
            // The country columns are aliased so they do not clash with the radio's own id column.
            int countryIdColumn = cursor.getColumnIndexOrThrow("c_id");
            int countryCodeColumn = cursor.getColumnIndexOrThrow("c_code");
            // The list is sized from the row count up front; each row adds one entry.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Radio radio;
                // A row whose radio columns are all null carries no radio
                if (cursor.isNull(idColumn) && cursor.isNull(idCountryColumn)
                        && cursor.isNull(nameColumn) && cursor.isNull(filterStringColumn)
                        && cursor.isNull(urlLqColumn) && cursor.isNull(urlHqColumn)
                        && cursor.isNull(websiteColumn) && cursor.isNull(isFavouriteColumn)
                        && cursor.isNull(isRecommendedColumn) && cursor.isNull(recommendedPositionColumn)
                        && cursor.isNull(isOwnColumn) && cursor.isNull(favouriteOrderColumn)) {
                    radio = null;
                } else {
                    long id = cursor.getLong(idColumn);
                    Long idCountry = cursor.isNull(idCountryColumn) ? null
                            : Long.valueOf(cursor.getLong(idCountryColumn));
                    String name = cursor.getString(nameColumn);
                    String urlLq = cursor.getString(urlLqColumn);
                    String urlHq = cursor.getString(urlHqColumn);
                    String website = cursor.getString(websiteColumn);
                    boolean isFavourite = cursor.getInt(isFavouriteColumn) != 0;
                    boolean isRecommended = cursor.getInt(isRecommendedColumn) != 0;
                    int recommendedPosition = cursor.getInt(recommendedPositionColumn);
                    boolean isOwn = cursor.getInt(isOwnColumn) != 0;
                    int favouriteOrder = cursor.getInt(favouriteOrderColumn);
                    radio = new Radio(id, idCountry, name, urlLq, urlHq, website, isFavourite, isRecommended,
                            recommendedPosition, isOwn, favouriteOrder);
                    radio.filterString = cursor.getString(filterStringColumn);
                }
                Country country;
                // A country is built unless both its id and code are null.
                if (cursor.isNull(countryIdColumn) && cursor.isNull(countryCodeColumn)) {
                    country = null;
                } else {
                    String code = cursor.getString(countryCodeColumn);
                    country = new Country(code);
                    country.id = cursor.getLong(countryIdColumn);
                }
                RadioCountry radioCountry = new RadioCountry();
                radioCountry.radio = radio;
                radioCountry.country = country;
                list.add(radioCountry);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    public void saveRadioAsync(Radio Radio) {
        // Runs saveRadio on the shared database executor and returns at once, with no signal when
        // it finishes.
        Database.executor.execute(() -> saveRadio(Radio));
    }

    /**
     * Returns the first country with this code, or null when none matches; a null code binds NULL
     * and so never matches.
     */
    public Country getCountryByCode(String code) {
        RadioDaoImpl dao = (RadioDaoImpl) radioDao;
        Country country = null;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM countries WHERE code=? LIMIT 1", 1);
        if (code == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, code);
        }
        Cursor cursor = dao.database.query(query);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int codeColumn = cursor.getColumnIndexOrThrow("code");
            if (cursor.moveToFirst()) {
                String countryCode = cursor.getString(codeColumn);
                country = new Country(countryCode);
                country.id = cursor.getLong(idColumn);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return country;
    }

    public LiveData<List<Radio>> observeRadiosByCountry(String code) {
        RadioDaoImpl dao = (RadioDaoImpl) radioDao;
        // Recommended radios come first in recommendedPosition order, then the rest by name with
        // the UNICODE collation; at most 30 rows are returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN countries c ON r.idCountry=c.id  WHERE c.code=? ORDER BY r.isRecommended DESC, r.recommendedPosition ASC, r.name COLLATE UNICODE ASC LIMIT 30",
                1);
        if (code == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, code);
        }
        // Emissions equal to the previous list are not passed on to observers.
        return Transformations.distinctUntilChanged(new RadioCountryLiveData(dao, dao.database.getQueryExecutor(), query).getLiveData());
    }

    public void insertRadios(List<Radio> radios) {
        radioDao.insertRadios(radios);
    }

    public Radio insertRadio(Radio radio) {
        RadioDaoImpl dao = (RadioDaoImpl) radioDao;
        // The insert runs in a transaction; if it throws, endTransaction runs without
        // setTransactionSuccessful, which rolls it back, and the id is never set.
        dao.database.beginTransaction();
        long id;
        try {
            id = dao.insertionAdapter.insertAndReturnId(radio);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        // Writes the generated row id into the given radio, and the same instance is returned.
        radio.id = id;

        return radio;
    }
}
