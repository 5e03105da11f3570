/*
 * Synchronises the stored radio list for the device's country with the server, then tells a view
 * model that radios are ready. call() makes sure a country row exists and loads that country's
 * stored radios. When the device is connected, it sends the favourite radios to one endpoint and
 * the full local list to another. It then applies the returned edits, deletions and additions
 * through RadioRepository, much of it queued on Database.executor. Finally it pads the elapsed
 * time up to minDurationMs, after which onResult sets radiosReady and calls updateLoadState.
 */
package app.sync;

import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;

import androidx.room.RoomSQLiteQuery;

import app.util.AppHelpers;

import app.alarm.dao.CountryDaoImpl;
import app.alarm.dao.RadioDaoImpl;
import app.alarm.model.Radio;
import app.alarm.model.Country;
import app.alarm.model.RadioCountry;
import app.alarm.repository.RadioRepository;
import app.async.ResultTask;
import app.network.RadioApi;
import app.ui.state.ListLoadState;
import app.util.ViewUtils;
import app.viewmodel.BillingViewModel;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.Network.RequestPOJO.ContentRadiosPOJO;
import com.cylerex.dailytunes.Network.RequestPOJO.CountryRadiosPOJO;
import com.cylerex.dailytunes.Network.ResponsePOJO.ContentRadiosToUpdatePOJO;
import com.cylerex.dailytunes.Network.ResponsePOJO.RadiosToUpdatePOJO;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RadiosUpdater extends ResultTask
{
    /**
     * Cast to BillingViewModel wherever it is used, so a non-null listener of any other type
     * throws ClassCastException.
     */
    public final UpdateListener listener;
    public final Application application;
    /**
     * The shortest wall-clock time call() may take; shorter runs sleep for the remainder.
     */
    public final int minDurationMs;
    /**
     * Together with an empty local list, this turns on automatic favouriting of the radios added
     * on this sync.
     */
    public final boolean firstSync;

    public RadiosUpdater(
            UpdateListener listener, Application application, int minDurationMs, boolean firstSync
    )
    {
        this.listener = listener;
        this.application = application;
        this.minDurationMs = minDurationMs;
        this.firstSync = firstSync;
    }

    @Override
    public void onResult(Object result)
    {
        // call() catches network IOExceptions itself, so radiosReady is set whether or not the
        // server was reached or sent changes.
        if (this.listener != null) {
            BillingViewModel viewModel = (BillingViewModel) this.listener;
            viewModel.radiosReady = true;
            viewModel.updateLoadState();
        }
    }

    @Override
    public Object call()
    {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
        // minimum-duration padding.
        long multipleUpdateStartTime = SystemClock.elapsedRealtime();
        boolean firstSyncEver = this.firstSync;
        // This value is posted only when a server reply actually contains a change list.
        ListLoadState listLoadState = ListLoadState.isUpdating;

        String countryCode = AppHelpers.getCountryCode(this.application);
        RadioRepository radioRepository = new RadioRepository(this.application);
        Country country = radioRepository.getCountryByCode(countryCode);
        if (country == null)
        {
            country = new Country(countryCode);
            CountryDaoImpl countryDao = (CountryDaoImpl) radioRepository.radioInserter;
            countryDao.database.beginTransaction();
            long countryId;
            try {
                // insertAndReturnId returns -1 when no row was inserted. In that case the stored
                // row is read again by code to get its real id.
                countryId = countryDao.insertionAdapter.insertAndReturnId(country);
                countryDao.database.setTransactionSuccessful();
            } finally {
                countryDao.database.endTransaction();
            }
            country.id = countryId;
            if (countryId == -1) country= radioRepository.getCountryByCode(country.code);
        }
        // The code comes from the resolved country row and selects which stored radios are loaded
        // below.
        String localCountryCode = country.code;

        RadioDaoImpl radioDao = (RadioDaoImpl) radioRepository.radioDao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN countries c ON r.idCountry=c.id WHERE c.code=? ORDER BY r.name",
                1);
        if (localCountryCode == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, localCountryCode);
        }
        Cursor cursor = radioDao.database.query(query);
        List<Radio> localRadios;
        try {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int idCountryIndex = cursor.getColumnIndexOrThrow("idCountry");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int filterStringIndex = cursor.getColumnIndexOrThrow("filterString");
            int urlLqIndex = cursor.getColumnIndexOrThrow("urlLq");
            int urlHqIndex = cursor.getColumnIndexOrThrow("urlHq");
            int websiteIndex = cursor.getColumnIndexOrThrow("website");
            int isFavouriteIndex = cursor.getColumnIndexOrThrow("isFavourite");
            int isRecommendedIndex = cursor.getColumnIndexOrThrow("isRecommended");
            int recommendedPositionIndex = cursor.getColumnIndexOrThrow("recommendedPosition");
            int isOwnIndex = cursor.getColumnIndexOrThrow("isOwn");
            int favouriteOrderIndex = cursor.getColumnIndexOrThrow("favouriteOrder");
            localRadios = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // idCountry may be NULL and stays null here. The flags are stored as integers,
                // where any non-zero value means true. filterString is not a constructor argument,
                // so it is set afterwards.
                Radio localRadio = new Radio(cursor.getLong(idIndex),
                        cursor.isNull(idCountryIndex) ? null : Long.valueOf(cursor.getLong(idCountryIndex)),
                        cursor.getString(nameIndex), cursor.getString(urlLqIndex), cursor.getString(urlHqIndex),
                        cursor.getString(websiteIndex), cursor.getInt(isFavouriteIndex) != 0,
                        cursor.getInt(isRecommendedIndex) != 0, cursor.getInt(recommendedPositionIndex),
                        cursor.getInt(isOwnIndex) != 0, cursor.getInt(favouriteOrderIndex));
                localRadio.filterString = cursor.getString(filterStringIndex);
                localRadios.add(localRadio);
            }
        } finally {
            cursor.close();
            query.release();
        }

        // When offline, both requests are skipped, but the minimum duration still applies and
        // onResult still runs.
        if (AppHelpers.isConnected(this.application))
        {
            RadioApi service = AppHelpers.createRetrofit(true).create(RadioApi.class);

            List<RadioCountry> favouriteRadios = radioRepository.getFavouriteRadios();
            // The favourites request is sent only when at least one favourite exists.
            if (!favouriteRadios.isEmpty())
            {
                Call<ContentRadiosToUpdatePOJO> response = service.fetchContentRadios("YOUR_API_KEY", new ContentRadiosPOJO(favouriteRadios));
                try
                {
                    // Retrofit gives a null body for an unsuccessful HTTP response, so nothing is
                    // applied in that case.
                    ContentRadiosToUpdatePOJO contentRadiosToUpdatePOJO = response.execute().body();
                    if (contentRadiosToUpdatePOJO != null) {
                        // Even an empty but non-null edit or delete list switches the view model's
                        // load state to isUpdating.
                        if (contentRadiosToUpdatePOJO.getEdit() != null
                                || contentRadiosToUpdatePOJO.getDelete() != null) {
                            if (this.listener != null) ((BillingViewModel) this.listener).loadState.postValue(listLoadState);
                        }
                        for (RadioCountry radioCountry : favouriteRadios) {
                            if (contentRadiosToUpdatePOJO.getEdit() != null && !contentRadiosToUpdatePOJO.getEdit().isEmpty()) {
                                for (RadioCountry radioCountryToUpdate : contentRadiosToUpdatePOJO.getEdit()) {
                                    // Radios are matched on country code plus radio name; only the
                                    // first match is used, and only the stream URLs and website
                                    // are copied over.
                                    if (radioCountry.country.code.equals(radioCountryToUpdate.country.code)
                                            && radioCountry.radio.name.equals(radioCountryToUpdate.radio.name)) {
                                        radioCountry.radio.urlLq = radioCountryToUpdate.radio.urlLq;
                                        radioCountry.radio.urlHq = radioCountryToUpdate.radio.urlHq;
                                        radioCountry.radio.website = radioCountryToUpdate.radio.website;
                                        Radio radioToUpdate = radioCountry.radio;
                                        // The radio is copied to a local variable because the
                                        // lambda can only capture an effectively final value.
                                        Database.executor.execute(() ->  radioRepository.updateRadioLite(radioToUpdate));
                                        break;
                                    }
                                }
                            }
                            if (contentRadiosToUpdatePOJO.getDelete() != null && !contentRadiosToUpdatePOJO.getDelete().isEmpty()) {
                                for (RadioCountry radioCountryToUpdate : contentRadiosToUpdatePOJO.getDelete()) {
                                    if (radioCountry.country.code.equals(radioCountryToUpdate.country.code)
                                            && radioCountry.radio.name.equals(radioCountryToUpdate.radio.name)) {
                                        // A favourite listed for deletion is passed unchanged to
                                        // saveRadioAsync.
                                        radioRepository.saveRadioAsync(radioCountry.radio);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Sends the device's country code with every locally stored radio, so the server can
            // reply with what to add, edit or delete.
            Call<RadiosToUpdatePOJO> cr = service.fetchRadios("YOUR_API_KEY", new CountryRadiosPOJO(
                    countryCode, localRadios
            ));
            try {
                RadiosToUpdatePOJO countryRadiosToUpdatePOJO = cr.execute().body();
                if (countryRadiosToUpdatePOJO != null) {
                    if (countryRadiosToUpdatePOJO.getAdd() != null || countryRadiosToUpdatePOJO.getEdit() != null
                            || countryRadiosToUpdatePOJO.getDelete() != null) {
                        if (this.listener != null) ((BillingViewModel) this.listener).loadState.postValue(listLoadState);
                    }

                    if (countryRadiosToUpdatePOJO.getAdd() != null && !countryRadiosToUpdatePOJO.getAdd().isEmpty()) {
                        int currentFavourite = 0;
                        List<Radio> radiosToAdd = new ArrayList<>();
                        // Example: on a first sync with no stored radios, if the recommended
                        // radios are the 2nd and 4th received, they become favourites with
                        // favouriteOrder 0 and 1.
                        boolean autoFavouriteRecommended = firstSyncEver && localRadios.isEmpty();
                        for (Radio radioToAdd : countryRadiosToUpdatePOJO.getAdd()) {
                            if (autoFavouriteRecommended && radioToAdd.isRecommended) {
                                radioToAdd.isFavourite = true;
                                radioToAdd.favouriteOrder = currentFavourite;
                                currentFavourite ++;
                            }
                            // Received radios take the local country id, and their lower-cased
                            // name is passed through ViewUtils.normalize to fill filterString.
                            radioToAdd.idCountry = country.id;
                            String fs = ViewUtils.normalize(radioToAdd.name.toLowerCase());
                            radioToAdd.filterString = fs;
                            radiosToAdd.add(radioToAdd);
                        }
                        // When no recommended radio arrived, only the first added radio is made a
                        // favourite, and its favouriteOrder stays as received.
                        if (autoFavouriteRecommended && currentFavourite == 0) {
                            // If no recommended radios are added, and the local list is empty,
                            // make the first added radio a favourite.
                            radiosToAdd.get(0).isFavourite = true;
                        }
                        // All additions are inserted together in one task on the executor, after
                        // the list is fully built.
                        Database.executor.execute(() -> radioRepository.insertRadios(radiosToAdd));
                    }
                    if (countryRadiosToUpdatePOJO.getEdit() != null && !countryRadiosToUpdatePOJO.getEdit().isEmpty()) {
                        for (Radio radioToUpdate : countryRadiosToUpdatePOJO.getEdit()) {
                            radioToUpdate.idCountry = country.id;
                            // Each edited radio is queued as its own executor task with the local
                            // country id set.
                            Database.executor.execute(() -> radioRepository.updateRadioLite(radioToUpdate));
                        }
                    }
                    if (countryRadiosToUpdatePOJO.getDelete() != null && !countryRadiosToUpdatePOJO.getDelete().isEmpty()) {
                        for (String radioNameToDelete : countryRadiosToUpdatePOJO.getDelete()) {
                            // Only a name arrives for each deletion, so a Radio with id 0, the
                            // local country id, that name and empty or false or zero fields is
                            // passed to saveRadioAsync.
                            radioRepository.saveRadioAsync(new Radio(0, country.id, radioNameToDelete, "", "", "", false, false, 0, false, 0));
                        }
                    }
                }
            } catch (IOException e) {
                // A failure here is logged only; changes already queued from the favourites reply
                // are still applied.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Example: with minDurationMs 2000 and 700 ms of work, the thread sleeps 1300 ms; work
        // that takes longer than 2000 ms causes no sleep.
        long duration = SystemClock.elapsedRealtime() - multipleUpdateStartTime;
        if (duration < this.minDurationMs) {
            SystemClock.sleep(this.minDurationMs - duration);
        }
        return null;
    }
}
