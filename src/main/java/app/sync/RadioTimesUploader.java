/*
 * Records one listening session for a station and month, then uploads the stored listening stats
 * once enough listens have built up. call() looks for a stored row with the same country, radio
 * name and month code. It either inserts the new record or adds the session's time and one listen
 * to that row. It then sums listenCount over all rows. At 10 or more, it reads every row with a
 * positive count joined to its country, splits the rows into per-country batches and sends each
 * batch through uploadRadioTimes. After a successful upload, resetListenCount is called for that
 * country.
 */
package app.sync;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import app.util.AppHelpers;

import app.alarm.dao.RadioTimeDao;
import app.alarm.dao.RadioTimeDaoImpl;
import app.alarm.model.RadioProgram;
import app.alarm.model.CountryProgram;
import app.alarm.model.Country;
import app.async.ResultTask;

import app.network.RadioApi;
import app.util.FileUtils;

import com.cylerex.dailytunes.Network.RequestPOJO.RadioTimesPOJO;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class RadioTimesUploader extends ResultTask
{
    public final Application application;
    public final RadioTimeDao dao;
    /**
     * The session being recorded; its time is added into a matching stored row, or the whole
     * record is inserted when no row matches.
     */
    public final RadioProgram radioTime;

    public RadioTimesUploader(Application application, RadioTimeDao dao, RadioProgram radioTime)
    {
        this.application = application;
        this.dao = dao;
        this.radioTime = radioTime;
    }

    @Override
    public Object call()
    {
        // The queries below run straight against the implementation's database field, so dao must
        // be a RadioTimeDaoImpl or this cast throws ClassCastException.
        RadioTimeDaoImpl radioTimeDao = (RadioTimeDaoImpl) this.dao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM radio_times WHERE idCountry = ? AND radioName = ? AND monthCode = ?", 3);
        query.bindLong(1, radioTime.idCountry);
        // A null name or month code is bound as SQL NULL, and "= NULL" matches no row in SQL, so
        // such a record always takes the insert branch below.
        if (radioTime.radioName == null) {
            query.bindNull(2);
        }
        else {
            query.bindString(2, radioTime.radioName);
        }
        if (radioTime.monthCode == null) {
            query.bindNull(3);
        }
        else {
            query.bindString(3, radioTime.monthCode);
        }
        Cursor cursor = radioTimeDao.database.query(query);
        RadioProgram localRadioTime;
        try {
            int idRadioTimeIndex = cursor.getColumnIndexOrThrow("idRadioTime");
            int idCountryIndex = cursor.getColumnIndexOrThrow("idCountry");
            int radioNameIndex = cursor.getColumnIndexOrThrow("radioName");
            int monthCodeIndex = cursor.getColumnIndexOrThrow("monthCode");
            int timeIndex = cursor.getColumnIndexOrThrow("time");
            int listenCountIndex = cursor.getColumnIndexOrThrow("listenCount");
            // Only the first matching row is used; if there is none, localRadioTime stays null and
            // the record is inserted as new.
            if (cursor.moveToFirst()) {
                localRadioTime = new RadioProgram(cursor.getLong(idRadioTimeIndex), cursor.getLong(idCountryIndex),
                        cursor.getString(radioNameIndex), cursor.getString(monthCodeIndex),
                        cursor.getInt(timeIndex), cursor.getInt(listenCountIndex));
            }
            else {
                localRadioTime = null;
            }
        }
        finally {
            // Runs even if a column lookup throws, so the cursor is closed and the query is given
            // back to Room's pool.
            cursor.close();
            query.release();
        }
        if (localRadioTime == null) {
            this.dao.insert(radioTime);
        }
        else {
            // Example: a stored row with time 300 and listenCount 2, plus a session of 120,
            // becomes time 420 and listenCount 3; the row keeps its stored idRadioTime when handed
            // back to insert.
            localRadioTime.listenCount++;
            localRadioTime.time += radioTime.time;
            this.dao.insert(localRadioTime);
        }

        // An aggregate query returns one row even on an empty table, so the 0 fallback applies
        // only if moveToFirst finds no row.
        RoomSQLiteQuery sumQuery = RoomSQLiteQuery.acquire("SELECT SUM(listenCount) FROM radio_times", 0);
        Cursor sumCursor = radioTimeDao.database.query(sumQuery);
        int sumRadioTime;
        try {
            sumRadioTime = sumCursor.moveToFirst() ? sumCursor.getInt(0) : 0;
        }
        finally {
            sumCursor.close();
            sumQuery.release();
        }
        // The threshold is the total across every station, month and country, not per country.
        if (sumRadioTime >= 10) {
            List<RadioProgram> radioTimes = new ArrayList<>();

            // The inner join drops rows whose country is not in countries. Ordering by idCountry
            // keeps each country's rows together, and the batching loop below depends on that.
            RoomSQLiteQuery notEmptyQuery = RoomSQLiteQuery.acquire("SELECT rt.*, c.* FROM radio_times rt JOIN countries c ON rt.idCountry=c.id WHERE rt.listenCount > 0 ORDER BY rt.idCountry",
                    0);
            List<CountryProgram> countryRadioTimes;
            // The read is wrapped in a transaction so that all rows come from one consistent view
            // of the tables.
            radioTimeDao.database.beginTransaction();
            try {
                Cursor notEmptyCursor = radioTimeDao.database.query(notEmptyQuery);
                try {
                    int idRadioTimeIndex = notEmptyCursor.getColumnIndexOrThrow("idRadioTime");
                    int idCountryIndex = notEmptyCursor.getColumnIndexOrThrow("idCountry");
                    int radioNameIndex = notEmptyCursor.getColumnIndexOrThrow("radioName");
                    int monthCodeIndex = notEmptyCursor.getColumnIndexOrThrow("monthCode");
                    int timeIndex = notEmptyCursor.getColumnIndexOrThrow("time");
                    int listenCountIndex = notEmptyCursor.getColumnIndexOrThrow("listenCount");
                    int idIndex = notEmptyCursor.getColumnIndexOrThrow("id");
                    int codeIndex = notEmptyCursor.getColumnIndexOrThrow("code");
                    countryRadioTimes = new ArrayList<>(notEmptyCursor.getCount());
                    while (notEmptyCursor.moveToNext()) {
                        RadioProgram program;
                        // A program is left null only when all six radio_times columns are null;
                        // any non-null column builds a full RadioProgram.
                        if (notEmptyCursor.isNull(idRadioTimeIndex) && notEmptyCursor.isNull(idCountryIndex)
                                && notEmptyCursor.isNull(radioNameIndex) && notEmptyCursor.isNull(monthCodeIndex)
                                && notEmptyCursor.isNull(timeIndex) && notEmptyCursor.isNull(listenCountIndex)) {
                            program = null;
                        }
                        else {
                            program = new RadioProgram(notEmptyCursor.getLong(idRadioTimeIndex),
                                    notEmptyCursor.getLong(idCountryIndex), notEmptyCursor.getString(radioNameIndex),
                                    notEmptyCursor.getString(monthCodeIndex), notEmptyCursor.getInt(timeIndex),
                                    notEmptyCursor.getInt(listenCountIndex));
                        }
                        Country rowCountry;
                        if (notEmptyCursor.isNull(idIndex) && notEmptyCursor.isNull(codeIndex)) {
                            rowCountry = null;
                        }
                        else {
                            // The country is built from its code, and its id is filled in
                            // afterwards from the joined id column.
                            rowCountry = new Country(notEmptyCursor.getString(codeIndex));
                            rowCountry.id = notEmptyCursor.getLong(idIndex);
                        }
                        CountryProgram countryProgram = new CountryProgram();
                        countryProgram.program = program;
                        countryProgram.country = rowCountry;
                        countryRadioTimes.add(countryProgram);
                    }
                    radioTimeDao.database.setTransactionSuccessful();
                }
                finally {
                    notEmptyCursor.close();
                    notEmptyQuery.release();
                }
            }
            finally {
                radioTimeDao.database.endTransaction();
            }

            // Rows are ordered by country, so each country's radio times are uploaded as one batch
            Country previousCountry = null;
            Country country;
            for (CountryProgram countryRadioTime : countryRadioTimes) {
                country = countryRadioTime.country;
                // Example: rows for countries 1, 1, 2 put the first two into one batch, which is
                // sent when the row for country 2 arrives; country 2's batch is sent after the
                // loop.
                if (previousCountry == null || previousCountry.id != country.id) {
                    if (previousCountry != null) {
                        uploadRadioTimes(radioTimes, previousCountry);
                        // The upload finishes before it returns, so the list can be cleared and
                        // reused for the next country.
                        radioTimes.clear();
                    }
                    previousCountry = country;
                }
                radioTimes.add(countryRadioTime.program);
            }
            // Sends the last country's batch, which the loop never reaches because no later
            // country follows it.
            if (!radioTimes.isEmpty()) {
                uploadRadioTimes(radioTimes, previousCountry);
            }
        }
        return null;
    }

    @Override
    public void onResult(Object result)
    {

    }

    /**
     * The request runs synchronously through execute(), so this must run off Android's main
     * thread.
     */
    public final void uploadRadioTimes(List<RadioProgram> radioTimes, Country country)
    {
        RadioApi service = AppHelpers.createRetrofit(false).create(RadioApi.class);
        String countryCode = country.code;
        Context context = this.application.getApplicationContext();
        String installationId;
        // Persistent per-install identifier, created on first use
        synchronized (FileUtils.class) {
            // The id is cached in the static FileUtils.lastContent. Locking on FileUtils.class
            // stops two uploads from both creating the file. Any I/O failure is rethrown as a
            // RuntimeException, which ends call().
            if (FileUtils.lastContent == null) {
                File installation = new File(context.getFilesDir(), "INSTALLATION");
                try {
                    // The id file is written only when absent, so the same random UUID is reused
                    // across runs.
                    if (!installation.exists()) {
                        FileOutputStream out = new FileOutputStream(installation);
                        out.write(UUID.randomUUID().toString().getBytes());
                        out.close();
                    }
                    FileUtils.lastContent = FileUtils.readFile(installation);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            installationId = FileUtils.lastContent;
        }

        RadioTimesPOJO radioTimesResponsePOJO = new RadioTimesPOJO(countryCode, installationId, radioTimes);
        Call<ResponseBody> response = service.fetchRadioTimes("YOUR_API_KEY", radioTimesResponsePOJO);
        try
        {
            // On a non-success response or an IOException, the counts are not reset. They remain
            // in the table and are sent again the next time the total reaches the threshold.
            if (!response.execute().isSuccessful()) return;
            this.dao.resetListenCount(country.id);
        }
        catch (IOException e)
        {
            // Network failures are reported to Crashlytics instead of being thrown, so the other
            // country batches are still attempted.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
