/*
 * Runs the repositories and DAOs against the app's database: the populated countries, alarms with
 * their schedules, favourite order with the last radio, own radios, preferences and in-app flags,
 * listening times, the stale-month cleanup and the upgrade of a version 8 database. onDb runs a
 * call and returns its result, await returns the first value of a LiveData that matches the
 * predicate, and waitFor repeats a check until it holds.
 */
package app.alarm.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.alarm.model.Radio;
import app.testing.AppTest;

import com.cylerex.dailytunes.Database.Database;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DataLayerTest extends AppTest {

    @Test
    public void freshDatabaseHoldsThePopulatedCountries() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        // Countries are filled in after the database is created, so the test waits until LI is
        // there before asserting.
        waitFor(() -> onDb(() -> radios.getCountryByCode("LI")) != null);
        assertNotNull(onDb(() -> radios.getCountryByCode("CZ")));
        assertNotNull(onDb(() -> radios.getCountryByCode("LI")));
        // An unknown code gives null rather than an error.
        assertNull(onDb(() -> radios.getCountryByCode("XX")));
    }

    @Test
    public void alarmWithSchedulesComesBackAndItsUpdateAndDeleteReachTheSchedules() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        AlarmRepository alarms = new AlarmRepository(app);
        // insertRadio returns the radio with its new id, which the alarm then points to.
        Radio radio = onDb(() -> radios.insertRadio(new Radio("Morning FM", "http://lq", "http://hq")));
        Alarm alarm = new Alarm(radio.id, "Work", 40, 6, 30, 10, true, false);
        // The days 0, 2 and 4 give the alarm three schedules.
        onDb(() -> { alarms.insertAlarm(alarm, new Integer[]{0, 2, 4}); return null; });

        List<AlarmDetails> all = await(alarms.getAllAlarms(), list -> list.size() == 1);
        AlarmDetails details = all.get(0);
        assertEquals("Work", details.alarm.name);
        assertEquals("Morning FM", details.radio.name);
        // getDays gives the schedule days in the order they were inserted.
        assertEquals(Arrays.asList(0, 2, 4), Arrays.asList(details.getDays()));

        Alarm changed = details.alarm;
        changed.hour = 7;
        // Updating with {5, 6} replaces the old days, not adds to them.
        onDb(() -> { alarms.updateAlarm(changed, new Integer[]{5, 6}); return null; });
        // The predicate waits for hour 7, so an earlier emission that still holds hour 6 is
        // skipped.
        details = await(alarms.getAllAlarms(), list -> list.size() == 1 && list.get(0).alarm.hour == 7).get(0);
        assertEquals(Arrays.asList(5, 6), Arrays.asList(details.getDays()));

        AlarmDetails toDelete = details;
        // The schedule id is kept before the delete so the test can check the schedule went with
        // its alarm.
        long scheduleId = toDelete.schedules.get(0).id;
        onDb(() -> { alarms.deleteAlarm(toDelete); return null; });
        await(alarms.getAllAlarms(), List::isEmpty);
        assertTrue(onDb(() -> alarms.alarmDao.getActiveAlarms()).isEmpty());
        LiveData<app.alarm.model.AlarmSnapshot> snapshot = alarms.getScheduleById((int) scheduleId);
        // observeForever makes the LiveData run its query; the sleep lets that query finish and
        // idle delivers its result on the main looper before the value is read.
        snapshot.observeForever(value -> { });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Null shows that deleting the alarm also removed its schedules.
        assertNull(snapshot.getValue());
    }

    @Test
    public void countryRadiosAreFoundMadeFavouriteAndListedInOrderWithTheLastRadio() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        PreferenceRepository prefs = new PreferenceRepository(app);
        waitFor(() -> onDb(() -> radios.getCountryByCode("SK")) != null);
        long sk = onDb(() -> radios.getCountryByCode("SK")).id;
        onDb(() -> { radios.insertRadios(Arrays.asList(
                new Radio(0, sk, "Alpha", "http://a/lq", "http://a/hq", "", false, false, 0, false, 0),
                new Radio(0, sk, "Beta", "http://b/lq", "http://b/hq", "", false, false, 0, false, 0),
                new Radio(0, sk, "Gamma", "http://g/lq", "http://g/hq", "", false, false, 0, false, 0))); return null; });
        // The cast reaches findRadio, getRadios and getLastRadio.
        app.alarm.dao.RadioDaoImpl dao = (app.alarm.dao.RadioDaoImpl) radios.radioDao;
        Radio alpha = onDb(() -> dao.findRadio(sk, "Alpha"));
        Radio beta = onDb(() -> dao.findRadio(sk, "Beta"));
        Radio gamma = onDb(() -> dao.findRadio(sk, "Gamma"));
        // findRadio returns the whole row, so the high-quality URL comes back as inserted.
        assertEquals("http://b/hq", beta.urlHq);
        assertNull(onDb(() -> dao.findRadio(sk, "Delta")));

        // Beta before Alpha; Gamma is no favourite but the last played radio
        beta.isFavourite = true;
        beta.favouriteOrder = 1;
        alpha.isFavourite = true;
        alpha.favouriteOrder = 2;
        onDb(() -> { radios.updateRadio(beta); radios.updateRadio(alpha); return null; });
        // The last radio is stored as the radio id in text form.
        prefs.setLastRadio(gamma.id + "");

        List<app.alarm.model.RadioCountry> live = await(dao.getRadios(), list -> list.size() == 3);
        // Gamma is first as the last played radio, then the favourites by favouriteOrder: Beta (1)
        // before Alpha (2).
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names(live));
        // Each RadioCountry carries its country, so the country code is at hand without another
        // lookup.
        assertEquals("SK", live.get(1).country.code);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names(onDb(radios::getFavouriteRadios)));
        assertEquals("Gamma", await(dao.getLastRadio(), r -> true).name);

        // moved to the end of the favourites
        beta.favouriteOrder = 3;
        // With order 3 Beta now follows Alpha (2), while Gamma stays first.
        onDb(() -> { radios.updateRadio(beta); return null; });
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), names(onDb(radios::getFavouriteRadios)));
    }

    /**
     * Turns a list into its radio names in list order, so whole orderings can be compared at once.
     */
    static List<String> names(List<app.alarm.model.RadioCountry> list) {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (app.alarm.model.RadioCountry rc : list) names.add(rc.radio.name);
        return names;
    }

    @Test
    public void ownRadioIsStoredAndFoundByItsName() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        Radio own = onDb(() -> radios.insertRadio(new Radio("My Stream", "http://my/stream", "http://my/stream")));
        // An id above zero shows the row was written and given an id.
        assertTrue(own.id > 0);
        // A radio with no country that is not marked own, so the lookup by own name must leave it
        // out.
        onDb(() -> { radios.insertRadio(new Radio(0, null, "Not Own", "http://x", "http://x", "", false, false, 0, false, 0)); return null; });

        Radio found = onDb(() -> radios.getOwnRadioByName("My Stream"));
        assertEquals(own.id, found.id);
        assertTrue(found.isOwn);
        assertEquals("http://my/stream", found.urlLq);
        assertNull(onDb(() -> radios.getOwnRadioByName("Not Own")));
        assertNull(onDb(() -> radios.getOwnRadioByName("Other")));

        onDb(() -> { radios.saveRadio(found); return null; });
        // After saveRadio the radio is no longer found by getOwnRadioByName.
        assertNull(onDb(() -> radios.getOwnRadioByName("My Stream")));
    }

    @Test
    public void preferencesReachTheLiveGettersAndInAppFlagsAreCleared() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        PreferenceRepository prefs = new PreferenceRepository(app);
        Radio first = onDb(() -> radios.insertRadio(new Radio("First", "http://1", "http://1")));
        Radio second = onDb(() -> radios.insertRadio(new Radio("Second", "http://2", "http://2")));

        prefs.setLastRadio(first.id + "");
        assertEquals("First", await(radios.observeLastRadio(true), r -> true).name);
        // the key exists now, so the second write takes the update path
        prefs.setLastRadio(second.id + "");
        // The first write made the key, so this write takes the update path; the predicate waits
        // for Second because a value still naming First may arrive first.
        assertEquals("Second", await(radios.observeLastRadio(false), r -> r.name.equals("Second")).name);

        prefs.setInAppPurchased("ads_removal");
        prefs.upsertPreference(new app.alarm.model.Preference("quality", "1"));
        // A purchased product reads back as "1".
        assertEquals("1", await(prefs.getAdsRemovalPreference(), p -> true).value);
        assertNull(onDb(prefs::getWidgetPreference));
        prefs.setInAppPurchased("widget");
        // setInAppPurchased stores its value in the background, so the test waits until the widget
        // row appears.
        waitFor(() -> onDb(prefs::getWidgetPreference) != null);
        // The stored key puts key_inapp_ before the product name.
        assertEquals("key_inapp_widget", onDb(prefs::getWidgetPreference).key);

        onDb(() -> { prefs.preferenceDao.deleteInAppPreferences(); return null; });
        assertNull(onDb(prefs::getWidgetPreference));
        LiveData<app.alarm.model.Preference> ads = prefs.getAdsRemovalPreference();
        ads.observeForever(value -> { });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Both in-app rows are gone after deleteInAppPreferences.
        assertNull(ads.getValue());
        // Ordinary preferences such as quality survive the in-app cleanup.
        assertEquals("1", await(prefs.getQualityPreference(), p -> true).value);
    }

    @Test
    public void listeningTimesMergePerRadioAndMonthAndResetOneCountry() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        waitFor(() -> onDb(() -> radios.getCountryByCode("AT")) != null);
        long at = onDb(() -> radios.getCountryByCode("AT")).id;
        long de = onDb(() -> radios.getCountryByCode("DE")).id;
        app.alarm.dao.RadioTimeDao times = Database.getDatabase(app).radioTimeDao();
        onDb(() -> {
            times.insert(new app.alarm.model.RadioProgram(0, at, "FM4", "2412", 30, 1));
            // Same radio name and month as the row above, which the unique (monthCode, radioName)
            // index allows only once.
            times.insert(new app.alarm.model.RadioProgram(0, at, "FM4", "2412", 90, 2));
            times.insert(new app.alarm.model.RadioProgram(0, de, "WDR", "2412", 40, 3));
            return null;
        });
        // The second FM4 row replaces the first, so it holds 90 and 2 rather than summed values;
        // radioTimes lists each row as name, time and count.
        assertEquals(Arrays.asList("FM4 90 2", "WDR 40 3"), onDb(this::radioTimes));

        // Only AT's counts go to zero; the times and the DE row are left as they were.
        onDb(() -> { times.resetListenCount(at); return null; });
        assertEquals(Arrays.asList("FM4 90 0", "WDR 40 3"), onDb(this::radioTimes));
    }


    @Test
    public void staleMonthsAreDeletedKeepingThisAndLastMonth() throws Exception {
        RadioRepository radios = new RadioRepository(app);
        waitFor(() -> onDb(() -> radios.getCountryByCode("AT")) != null);
        long at = onDb(() -> radios.getCountryByCode("AT")).id;
        // Month codes are two-digit year then month, for example 2412.
        java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("yyMM", java.util.Locale.ENGLISH);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        String now = month.format(cal.getTime());
        cal.add(java.util.Calendar.MONTH, -1);
        String last = month.format(cal.getTime());
        cal.add(java.util.Calendar.MONTH, -1);
        String older = month.format(cal.getTime());
        app.alarm.dao.RadioTimeDao times = Database.getDatabase(app).radioTimeDao();
        onDb(() -> {
            times.insert(new app.alarm.model.RadioProgram(0, at, "A", now, 1, 1));
            times.insert(new app.alarm.model.RadioProgram(0, at, "B", last, 2, 1));
            times.insert(new app.alarm.model.RadioProgram(0, at, "C", older, 3, 1));
            new StaleMonthCleaner(app).deleteAllExceptRecentMonths();
            return null;
        });
        // The row two months old is deleted, while this month's and last month's stay.
        assertEquals(Arrays.asList("A 1 1", "B 2 1"), onDb(this::radioTimes));
    }

    @Test
    public void versionEightDatabaseIsMigratedKeepingItsRadios() throws Exception {
        // The version 8 file is written under the name radio_db before any repository opens it, so
        // the first repository call upgrades it.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("radio_db"), null);
        old.execSQL("CREATE TABLE `countries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL)");
        old.execSQL("CREATE UNIQUE INDEX `index_countries_code` ON `countries` (`code`)");
        old.execSQL("CREATE TABLE `radios` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idCountry` INTEGER, `name` TEXT NOT NULL, `filterString` TEXT, `urlLq` TEXT NOT NULL, `urlHq` TEXT NOT NULL, `isFavourite` INTEGER NOT NULL, `isRecommended` INTEGER NOT NULL, `isOwn` INTEGER NOT NULL, `favouriteOrder` INTEGER NOT NULL, `recommendedPosition` integer not null default 0, FOREIGN KEY(`idCountry`) REFERENCES `countries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_radios_idCountry` ON `radios` (`idCountry`)");
        old.execSQL("CREATE UNIQUE INDEX `index_radios_idCountry_name` ON `radios` (`idCountry`, `name`)");
        old.execSQL("CREATE TABLE `radio_times` (`idRadioTime` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idCountry` INTEGER NOT NULL, `radioName` TEXT NOT NULL, `monthCode` TEXT NOT NULL, `time` INTEGER NOT NULL, `listenCount` INTEGER NOT NULL, FOREIGN KEY(`idCountry`) REFERENCES `countries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_radio_times_idCountry` ON `radio_times` (`idCountry`)");
        old.execSQL("CREATE UNIQUE INDEX `index_radio_times_monthCode_radioName` ON `radio_times` (`monthCode`, `radioName`)");
        old.execSQL("CREATE TABLE `preferences` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        old.execSQL("CREATE UNIQUE INDEX `index_preferences_key` ON `preferences` (`key`)");
        old.execSQL("CREATE TABLE `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idRadio` INTEGER NOT NULL, `name` TEXT, `volume` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `postponeMins` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `isIncreasingVolume` INTEGER NOT NULL, FOREIGN KEY(`idRadio`) REFERENCES `radios`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_alarms_idRadio` ON `alarms` (`idRadio`)");
        old.execSQL("CREATE TABLE `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idAlarm` INTEGER NOT NULL, `day` INTEGER NOT NULL, `postponedTime` INTEGER NOT NULL, FOREIGN KEY(`idAlarm`) REFERENCES `alarms`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_schedules_idAlarm` ON `schedules` (`idAlarm`)");
        old.execSQL("INSERT INTO radios(`name`, `urlLq`, `urlHq`, `isFavourite`, `isRecommended`, `isOwn`, `favouriteOrder`) VALUES ('Kept', 'http://k', 'http://k', 0, 0, 1, 0)");
        old.setVersion(8);
        old.close();

        Radio kept = onDb(() -> new RadioRepository(app).getOwnRadioByName("Kept"));
        assertEquals("http://k", kept.urlHq);
        // website has no column in the version 8 schema, so a kept row has it null after the
        // upgrade.
        assertNull(kept.website);
    }
}
