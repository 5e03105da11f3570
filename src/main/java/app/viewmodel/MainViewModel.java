package app.viewmodel;

import com.afollestad.materialdialogs.DialogAction;
import app.util.AppHelpers;
import com.afollestad.materialdialogs.MaterialDialog;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.media.AudioManager;
import android.os.CountDownTimer;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.room.RoomSQLiteQuery;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.lifecycle.LiveData;
import androidx.media.session.MediaButtonReceiver;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.alarm.dao.CountryDao;
import app.alarm.dao.CountryDaoImpl;
import app.alarm.dao.CountryListLiveData;
import app.alarm.dao.AlarmTimePreferenceLiveData;
import app.alarm.dao.TimerMinutesPreferenceLiveData;
import app.alarm.dao.PreferenceDaoImpl;
import app.alarm.dao.RadioDaoImpl;
import app.alarm.dao.RadioListLiveData;
import app.alarm.dao.RadioPreferenceCountryLiveData;
import app.alarm.dao.RateMePreferenceLiveData;
import app.alarm.dao.ShutdownPreferenceLiveData;
import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.alarm.model.Country;
import app.alarm.model.Preference;
import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;
import app.alarm.repository.AlarmRepository;
import app.alarm.repository.PreferenceRepository;
import app.alarm.repository.RadioRepository;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * ViewModel behind the main screen; most fields are live queries that re-emit whenever their table
 * rows change, so the UI observes them rather than reading once.
 */
public class MainViewModel extends AndroidViewModel {
    public final LiveData<List<Country>> countries;
    public final LiveData<List<RadioCountry>> favouriteRadios;
    public final LiveData<List<Radio>> ownRadios;
    public final MutableLiveData<String> radioName;
    public final MutableLiveData<Boolean> timerError;
    public LiveData<Calendar> nextAlarm;
    public LiveData<Preference> lastAlarmTime;
    public LiveData<Radio> selectedRadio;
    public LiveData<Preference> qualityPreference;
    public LiveData<Preference> lastTimerMinutes;
    public LiveData<Preference> shutdownMillis;
    public MediatorLiveData<Long> shutdownCountdown;
    public CountDownTimer shutdownTimer;
    public MutableLiveData<Integer> volumeLevel;
    public MutableLiveData<Boolean> rateMeDialog;
    public MediatorLiveData<Preference> rateMeMerged;
    public Observer<Object> rateMeObserver;
    public LiveData<Preference> adsRemovalPref;
    public LiveData<Preference> alarmsPreference;
    public boolean isRateShown;
    public final RadioRepository radioRepo;
    public final PreferenceRepository prefRepo;
    public final AlarmRepository alarmRepo;
    public boolean isSaving;
    public boolean alarmsPurchased;
    public Preference totalLaunches;
    public Preference lastLaunch;

    /**
     * Initializes the ViewModel with all required LiveData subscriptions for the main UI screen.
     *
     * <p>Loads countries, favorite radios, custom radios, restores last-used alarm time,
     * timer minutes, and ad-removal preference. Computes the nearest upcoming alarm time
     * from all registered alarms. Also restores volume level and timer state.
     *
     * @param app the application instance
     */
    public MainViewModel(Application app) {
        super(app);
        CountryDao countryDao = Database.getDatabase(app).countryDao();
        radioRepo = new RadioRepository(app);
        alarmRepo = new AlarmRepository(app);
        prefRepo = new PreferenceRepository(app);
        CountryDaoImpl countryDaoImpl = (CountryDaoImpl) countryDao;
        RoomSQLiteQuery countriesQuery = RoomSQLiteQuery.acquire("SELECT * from countries ORDER BY code ASC", 0);
        countries = new CountryListLiveData(countryDaoImpl, countryDaoImpl.database.getQueryExecutor(), countriesQuery).getLiveData();
        RadioDaoImpl favouriteRadioDao = (RadioDaoImpl) radioRepo.radioDao;
        // A radio appears here when it is a favourite or when it is the one stored under
        // 'id_last_radio', so the current station shows even if it is not a favourite.
        RoomSQLiteQuery favouritesQuery = RoomSQLiteQuery.acquire("SELECT r.*, c.id AS c_id, c.code AS c_code FROM radios r LEFT JOIN preferences p ON r.id=p.value AND p.`key`='id_last_radio' LEFT JOIN countries c ON r.idCountry=c.id WHERE r.isFavourite = 1 OR p.value IS NOT NULL ORDER BY favouriteOrder ASC",
                0);
        favouriteRadios = new RadioPreferenceCountryLiveData(favouriteRadioDao, favouriteRadioDao.database.getQueryExecutor(), favouritesQuery).getLiveData();
        RadioDaoImpl ownRadioDao = (RadioDaoImpl) radioRepo.radioDao;
        // COLLATE UNICODE sorts names by locale-aware rules, so accented names sort next to their
        // base letters rather than after 'z'.
        RoomSQLiteQuery ownRadiosQuery = RoomSQLiteQuery.acquire("SELECT * FROM radios WHERE isOwn = 1 ORDER BY name COLLATE UNICODE ASC", 0);
        ownRadios = new RadioListLiveData(ownRadioDao, ownRadioDao.database.getQueryExecutor(), ownRadiosQuery).getLiveData();
        radioName = new MutableLiveData<>("");
        isSaving = false;
        alarmsPurchased = false;
        timerError = new MutableLiveData<>();
        LiveData<List<AlarmDetails>> allAlarms = alarmRepo.getAllAlarms();
        nextAlarm = new MutableLiveData<>();
        // Picks the nearest upcoming alarm time
        Function<List<AlarmDetails>, Calendar> nearestAlarm = alarms -> {
            Calendar nearest = null;
            for (AlarmDetails details : alarms) {
                Calendar calendar = details.getNearestAlarm();
                // Uses <= so that on equal times the later alarm in the list wins. Alarms whose
                // calculate() returns null are skipped, and an empty list yields null.
                if (calendar != null && (nearest == null || calendar.compareTo(nearest) <= 0))
                    nearest = calendar;
            }
            return nearest;
        };
        // Recomputed on every change to the alarm table, so adding or removing an alarm updates
        // the next-alarm display without a manual refresh.
        LiveData<Calendar> nearestAlarmLiveData = Transformations.map(allAlarms, nearestAlarm);
        nextAlarm = nearestAlarmLiveData;
        PreferenceDaoImpl alarmTimeDao = (PreferenceDaoImpl) prefRepo.preferenceDao;
        RoomSQLiteQuery alarmTimeQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'last_used_alarm_time'", 0);
        lastAlarmTime = new AlarmTimePreferenceLiveData(alarmTimeDao, alarmTimeDao.database.getQueryExecutor(), alarmTimeQuery).getLiveData();
        selectedRadio = radioRepo.observeLastRadio(false);
        qualityPreference = prefRepo.getQualityPreference();
        PreferenceDaoImpl timerMinutesDao = (PreferenceDaoImpl) prefRepo.preferenceDao;
        RoomSQLiteQuery timerMinutesQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'last_used_timer_minutes'", 0);
        lastTimerMinutes = new TimerMinutesPreferenceLiveData(timerMinutesDao, timerMinutesDao.database.getQueryExecutor(), timerMinutesQuery).getLiveData();
        PreferenceDaoImpl shutdownDao = (PreferenceDaoImpl) prefRepo.preferenceDao;
        RoomSQLiteQuery shutdownQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'shutdown_timer_millis'", 0);
        // Same wrapper as the rate-me source below, presumably so repeated equal rows are not
        // re-delivered and the countdown is not restarted without cause.
        shutdownMillis = Transformations.distinctUntilChanged(new ShutdownPreferenceLiveData(shutdownDao, shutdownDao.database.getQueryExecutor(), shutdownQuery).getLiveData());
        shutdownCountdown = new MediatorLiveData<>();
        // Starts at 0 so the UI sees "no timer" before the stored shutdown value arrives.
        shutdownCountdown.setValue(0L);
        // onShutdownChanged removes this source on its first call, so a stored timestamp resumes
        // the countdown only once per ViewModel.
        this.shutdownCountdown.addSource(shutdownMillis, this::onShutdownChanged);
        // Volume level is used to save current level and avoid related UI events/actions
        @SuppressLint("WrongConstant")
        final AudioManager audioManager = (AudioManager) getApplication().getSystemService(Service.AUDIO_SERVICE);
        volumeLevel = new MutableLiveData<>();
        // Seeds volumeLevel so the first real change can be told apart from the starting level.
        setVolume(AppHelpers.volumeToPercent(audioManager, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.STREAM_MUSIC));
        isRateShown = false;
        rateMeDialog = new MutableLiveData<>();
        PreferenceDaoImpl rateMeDao = (PreferenceDaoImpl) prefRepo.preferenceDao;
        RoomSQLiteQuery rateMeQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'display_rateme'", 0);
        LiveData<Preference> launchDisplay = Transformations.distinctUntilChanged(new RateMePreferenceLiveData(rateMeDao, rateMeDao.database.getQueryExecutor(), rateMeQuery).getLiveData());
        // Both derived sources switch on display_rateme. While it is not "1" the switch returns
        // null and no launch stats are fed in.
        LiveData<Preference> totalLaunchesSource = Transformations.switchMap(launchDisplay, this::totalLaunchesLiveData);
        LiveData<Preference> lastLaunchSource = Transformations.switchMap(launchDisplay, this::lastLaunchLiveData);
        rateMeMerged = new MediatorLiveData<>();
        rateMeObserver = new LaunchStatsObserver(this);
        // Observed here with observeForever-style registration, so the observer has to be removed
        // explicitly; onRateMeChanged and onCleared do this.
        rateMeMerged.observeForever(rateMeObserver);
        rateMeMerged.addSource(launchDisplay, this::onRateMeChanged);
        // totalLaunchesSource and lastLaunchSource are forwarded unchanged into one stream, so
        // LaunchStatsObserver sees both the launch count and the last-launch preference.
        rateMeMerged.addSource(totalLaunchesSource, preference -> rateMeMerged.setValue(preference));
        rateMeMerged.addSource(lastLaunchSource, preference -> rateMeMerged.setValue(preference));
        adsRemovalPref = prefRepo.getAdsRemovalPreference();
        alarmsPreference = prefRepo.getAlarmsPreference();
    }

    @Override
    public void onCleared() {
        // The shutdown timer keeps running, so it still pauses playback after the screen is gone.
        rateMeMerged.removeObserver(rateMeObserver);
    }

    /**
     * Cancels the running shutdown timer and resets its state without pausing playback.
     */
    public void cancelShutdownTimer() {
        // Throws if no timer was ever started in this ViewModel, because shutdownTimer is still
        // null.
        shutdownTimer.cancel();
        // Passing true clears the stored timestamp and countdown but does not send a pause intent.
        stopPlayback(true);
    }

    /**
     * Marks the rate-me dialog as permanently dismissed for this user.
     */
    public void rejectRateMe() {
        // Stored as "0", so totalLaunchesLiveData and lastLaunchLiveData stop supplying sources,
        // and onRateMeChanged detaches the observer.
        prefRepo.upsertPreference(new Preference("display_rateme", "0"));
        rateMeDialog.setValue(false);
    }

    /**
     * Dismisses the rate-me dialog without marking it as permanently declined.
     */
    public void dismissRateMe() {
        rateMeDialog.setValue(false);
    }

    /**
     * Persists an alarm for the selected radio with the current media volume, on every weekday.
     *
     * <p>No-op if no radio is currently selected. Also records the alarm time in preferences.
     *
     * @param hour the hour of the alarm (0–23)
     * @param min  the minute of the alarm (0–59)
     */
    public void setAlarm(int hour, int min) {
        if (selectedRadio.getValue() != null) {
            // Save the current media volume with the alarm
            @SuppressLint("WrongConstant")
            final AudioManager audioManager = (AudioManager) getApplication().getSystemService(Service.AUDIO_SERVICE);
            final int volume = AppHelpers.volumeToPercent(audioManager, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.STREAM_MUSIC);
            // The alarm is stored with an empty label. The 10 and the two booleans are fixed
            // values here, and the alarm is repeated on all seven days.
            Alarm alarm = new Alarm(selectedRadio.getValue().id, "", volume, hour, min, 10, true, false);
            Integer[] weekDays = {0, 1, 2, 3, 4, 5, 6};
            // Runs on the database writer. The preference below is upserted without waiting, so it
            // may land before the alarm row.
            Database.executor.execute(() -> alarmRepo.insertAlarm(alarm, weekDays));
            // Zero-padded as HH:mm, for example 7 and 5 give "07:05", which is the form
            // lastAlarmTime reads back.
            prefRepo.upsertPreference(new Preference("last_used_alarm_time", String.format("%02d:%02d", hour, min)));
        }
    }

    /**
     * Validates and persists a custom radio from the given MaterialDialog.
     *
     * <p>Shows error messages for empty fields. Duplicate names are caught in the background.
     * If the dialog already has a {@link Radio} tag (edit mode), the existing radio is updated;
     * otherwise a new radio is inserted.
     *
     * @param dialog the material dialog containing the radio name and URL fields
     * @param action the positive button action (unused)
     */
    public void addRadio(final MaterialDialog dialog, DialogAction action) {
        MaterialEditText
                nameField = dialog.getCustomView().findViewById(R.id.met_radio_name);
        String name = nameField.getText().toString();
        if (name.isEmpty())
            nameField.setError("");
        MaterialEditText urlField = dialog.getCustomView().findViewById(R.id.met_url);
        String url = urlField.getText().toString();
        if (url.isEmpty())
            urlField.setError("");
        if (!name.isEmpty() && !url.isEmpty()) {
            // Error is posted from a worker thread via postValue, which this observer delivers on
            // the main thread.
            final MutableLiveData<String> error = new MutableLiveData<>();
            error.observeForever(nameField::setError);
            Object tag = nameField.getTag();
            // The tag holds the Radio being edited; anything else, including null, means a new
            // radio.
            if (tag instanceof Radio) {
                final Radio r = (Radio) tag;
                // A new pool is created per save; the name lookup inside must run off the main
                // thread.
                Executor executor = Executors.newCachedThreadPool();
                executor.execute(() -> saveRadio(name, r, error, url, dialog));
            } else {
                Executor executor = Executors.newCachedThreadPool();
                executor.execute(() -> insertRadio(name, error, url, dialog));
            }
        }
    }

    /**
     * Reads the minutes from the dialog field and starts the shutdown timer.
     *
     * @param dialog the material dialog containing the countdown minutes field
     * @param action the positive button action (unused)
     */
    public void setShutdownTimer(final MaterialDialog dialog, DialogAction action) {
        final MaterialEditText
                minutesField = dialog.getCustomView().findViewById(R.id.met_shutdown_min);
        startShutdownTimer(minutesField.getText().toString());
    }

    /**
     * Returns the total-launches preference LiveData if the rate-me display is enabled,
     * otherwise returns {@code null} to stop the merge chain.
     *
     * @param preference the current display_rateme preference (1 = shown)
     * @return LiveData of the total-launches preference, or {@code null} if not active
     */
    public LiveData<Preference> totalLaunchesLiveData(Preference preference) {
        // Throws NumberFormatException if the stored value is not an integer.
        return preference != null && Integer.parseInt(preference.value) == 1
                ? prefRepo.getTotalLaunchesPreference() : null;
    }

    /**
     * Returns the last-launch-timestamp LiveData if the rate-me dialog is currently active,
     * otherwise returns {@code null} to stop the merge chain.
     *
     * @param preference the current display_rateme preference (1 = shown)
     * @return LiveData of the last-launch preference, or {@code null} if not active
     */
    public LiveData<Preference> lastLaunchLiveData(Preference preference) {
        return preference != null && Integer.parseInt(preference.value) == 1
                ? prefRepo.getLastLaunchPreference() : null;
    }

    /**
     * Detaches the {@link LaunchStatsObserver} once the rate-me display preference is disabled.
     *
     * @param preference the current display_rateme preference
     */
    public void onRateMeChanged(Preference preference) {
        // A null preference is ignored, so the observer stays attached until the value is known to
        // be other than "1".
        if (preference != null && Integer.parseInt(preference.value) != 1)
            rateMeMerged.removeObserver(rateMeObserver);
    }

    /**
     * Recomputes the remaining shutdown time whenever the persisted shutdown timestamp changes.
     *
     * @param preference the current shutdown_timer_millis preference
     */
    public void onShutdownChanged(Preference preference) {
        // Removed on the first emission: later changes, including the reset to 0 by stopPlayback,
        // do not start another timer here.
        shutdownCountdown.removeSource(shutdownMillis);
        // Timer is active
        if (preference != null) {
            // Display a countdown to the end of the timer
            long futureTime = Long.parseLong(preference.value);
            long now = System.currentTimeMillis();
            // A stored 0 ("no timer") or a past time gives diffTime <= 0, so no timer starts.
            long diffTime = futureTime - now;
            // Check if timer is not already completed
            if (diffTime > 0)
                shutdownTimer = new SleepTimer(this, diffTime, 1000).start();
        }
    }

    /**
     * Persists an edited custom radio using both stream URLs set to the same value.
     *
     * @param name              the new radio name
     * @param r                 the radio entity to update
     * @param nameLiveData      LiveData used to emit a duplicate-name error
     * @param url               the new stream URL
     * @param materialDialog    the dialog to dismiss on success
     */
    public void saveRadio(String name, Radio r, MutableLiveData nameLiveData, String url, MaterialDialog materialDialog) {
        // Check duplicate name
        Radio dupRadio = radioRepo.getOwnRadioByName(name);
        // Matching the radio's own id is allowed, so saving without renaming is not a duplicate.
        if (dupRadio != null && r.id != dupRadio.id)
            nameLiveData.postValue(getApplication().getString(R.string.already_exists));
        else {
            r.name = name;
            r.urlHq = url;
            r.urlLq = url;
            // dismiss() is called from the worker thread that runs saveRadio.
            Database.executor.execute(() -> radioRepo.updateRadio(r));
            materialDialog.dismiss();
        }
    }

    /**
     * Persists a new custom radio using the same URL for both stream levels.
     *
     * @param name              the radio name
     * @param nameLiveData      LiveData used to emit a uniqueness error
     * @param url               the stream URL
     * @param materialDialog    the dialog to dismiss on success
     */
    public void insertRadio(String name, MutableLiveData nameLiveData, String url, MaterialDialog materialDialog) {
        // Check unique name
        if (radioRepo.getOwnRadioByName(name) != null)
            nameLiveData.postValue(getApplication().getString(R.string.already_exists));
        else {
            final Radio radio = new Radio(name, url, url);
            radioRepo.insertRadio(radio);
            // Relies on insertRadio filling radio.id synchronously; the new radio becomes the
            // selected one.
            prefRepo.setLastRadio("" + radio.id);
            materialDialog.dismiss();
        }
    }

    /**
     * Toggles the favourite state of a radio and saves it.
     *
     * <p>A radio that becomes favourite is put at the end of the ordered favourite radios.
     *
     * @param r {@link Radio} to toggle or null to reverse state of currently selected Radio
     */
    public void toggleFavourite(Radio r) {
        if (r == null)
            r = selectedRadio.getValue();
        if (r == null)
            return;

        r.isFavourite = !r.isFavourite;
        if (r.isFavourite) {
            int maxOrder = 0;
            // Put the radio at the end of the ordered favourite radios
            for (RadioCountry radio : favouriteRadios.getValue())
                maxOrder = Math.max(maxOrder, radio.radio.favouriteOrder);
            maxOrder++;
            r.favouriteOrder = maxOrder;
        } else {
            // Order 0 marks a non-favourite; favourite orders start at 1.
            r.favouriteOrder = 0;
        }
        final Radio radio = r;
        Database.executor.execute(() -> radioRepo.updateRadio(radio));
    }

    /**
     * Schedules a new shutdown timer and persists the corresponding timestamp.
     *
     * <p>Starts a new {@link SleepTimer} with the given duration converted from minutes
     * to milliseconds. Invalid input is reported and otherwise ignored.
     *
     * @param minutesInput the duration in minutes as a numeric string
     */
    public void startShutdownTimer(String minutesInput) {
        try {
            final int minutesValue = Integer.parseInt(minutesInput);
            // Input is valid
            if (minutesValue > 0) {
                // Computed in long, so large minute counts do not overflow. Example: 30 gives
                // 1 800 000 ms.
                final long minutesMillis = 60000L * minutesValue;
                // Stores the absolute end time so onShutdownChanged can resume the countdown after
                // the ViewModel is recreated.
                prefRepo.setShutdownTimer(System.currentTimeMillis() + minutesMillis);
                // A timer still counting down is replaced, so it cannot pause playback early.
                if (shutdownTimer != null) shutdownTimer.cancel();
                shutdownTimer = new SleepTimer(this, minutesMillis, 1000).start();
                prefRepo.upsertPreference(new Preference("last_used_timer_minutes", "" + minutesValue));
            }
        } catch (NumberFormatException exHandled) {
            // Minutes field not valid
            FirebaseCrashlytics.getInstance().recordException(exHandled);
        }
    }

    /**
     * Updates the stored volume level if it differs from the current one.
     *
     * @param currentVolume the current volume index
     * @return {@code true} if the volume has changed; {@code false} if it is the same as the stored one
     */
    public boolean setVolume(int currentVolume) {
        // Compared by unboxing; a null stored level always counts as changed.
        if (null != volumeLevel.getValue() && volumeLevel.getValue() == currentVolume)
            return false;
        volumeLevel.setValue(currentVolume);
        return true;
    }

    /**
     * Resets the shutdown timer and, unless cancelled by the user, sends a pause
     * media button intent to stop playback.
     *
     * @param stopTimer {@code true} when the timer is cancelled, so playback is not paused
     */
    public final void stopPlayback(boolean stopTimer) {
        // Writing 0 marks "no timer"; onShutdownChanged treats a non-future value as inactive.
        prefRepo.setShutdownTimer(0L);
        shutdownCountdown.setValue(0L);
        try {
            if (!stopTimer)
                // 2L is the pause action
                MediaButtonReceiver.buildMediaButtonPendingIntent(getApplication(), 2L).send();
        } catch (PendingIntent.CanceledException exHandled) {
            // May happen if service is no longer running
        }
    }
}
