package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.cylerex.dailytunes.Database.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Base of the tests that run the app: a fresh database per test, and helpers that wait for the
 * app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void openApp() {
        app = RuntimeEnvironment.getApplication();
        // lifecycle keeps the factory of the first app it saw, which is a former test's here
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // made at once for this test's app, so that work a former test left running cannot make
        // it in that test's folder
        Database.instance = null;
        Database.getDatabase(app);
    }

    @After
    public void closeDatabase() {
        Host.stop();
        // the store stand-in keeps a test's recorded purchases and its clients for the JVM's life
        ReflectionHelpers.<List<?>>getStaticField(BillingClient.class, "ownedPurchases").clear();
        ReflectionHelpers.<List<?>>getStaticField(BillingClient.class, "connectedClients").clear();
        // A test may set this property; it is cleared so it does not carry over to the next one.
        System.clearProperty("robolectric.bindRealServices");
        if (Database.instance != null) {
            // Room's close waits on an opening that the app's background queries may have begun,
            // and that opening waits on the close: it is let finish first
            Database.instance.getOpenHelper().getWritableDatabase();
            Database.instance.close();
        }
        Database.instance = null;
    }

    /** Runs database work on the app's database executor, since Room refuses the main thread. */
    protected static <T> T onDb(Callable<T> work) throws Exception {
        // Blocks until the work is done; a failure comes back wrapped in an ExecutionException.
        return Database.executor.submit(work).get();
    }

    /** The listening-time rows: radio, seconds and listens. */
    protected List<String> radioTimes() {
        List<String> rows = new ArrayList<>();
        // Sorted by radio name so the tests can compare fixed lists.
        Cursor c = Database.getDatabase(app).query("SELECT radioName, time, listenCount FROM radio_times ORDER BY radioName", null);
        while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        c.close();
        return rows;
    }

    /** Observes until the live data holds a value that passes the check. */
    protected static <T> T await(LiveData<T> liveData, Predicate<T> check) throws Exception {
        // A live data only computes its value while it has an active observer.
        Observer<T> observer = value -> { };
        liveData.observeForever(observer);
        try {
            // 200 tries 20 ms apart, about 4 seconds, before the test fails.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = liveData.getValue();
                // null never passes, so tests that expect null observe the live data themselves.
                if (value != null && check.test(value)) return value;
                Thread.sleep(20);
            }
            throw new AssertionError("no matching value, last: " + liveData.getValue());
        } finally {
            // The observer is removed so the live data stops updating once the test has its value.
            liveData.removeObserver(observer);
        }
    }

    /** Waits until the check passes, running the main looper meanwhile. */
    protected static void waitFor(Callable<Boolean> check) throws Exception {
        waitFor(check, Duration.ZERO);
    }

    /**
     * Waits until the check passes, moving the clock on by the step each time, for work that the
     * player's threads schedule ahead.
     */
    protected static void waitFor(Callable<Boolean> check, Duration step) throws Exception {
        // Up to 1000 rounds of 10 ms real time each; with Duration.ZERO a round only runs what is
        // already due.
        for (int i = 0; i < 1000 && !check.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        // One more check after the loop, so that the last round's work counts.
        if (!check.call()) throw new AssertionError("condition not reached");
    }

    /** The trigger times that AlarmManager holds, in order. */
    protected List<Long> alarmTriggers() {
        List<Long> triggers = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) triggers.add(alarm.triggerAtTime);
        // Sorted, so the order in which alarms were set does not matter.
        Collections.sort(triggers);
        return triggers;
    }

    /** The next time, strictly ahead, that each of the weekdays reaches hour:minute, in order. */
    protected static List<Long> nextTimes(int hour, int minute, DayOfWeek... days) {
        LocalDateTime now = LocalDateTime.now();
        List<Long> times = new ArrayList<>();
        for (DayOfWeek day : days) {
            // nextOrSame keeps today when today is that weekday.
            LocalDateTime next = now.with(TemporalAdjusters.nextOrSame(day)).withHour(hour).withMinute(minute).withSecond(0).withNano(0);
            // A time that is not strictly ahead moves a week on: Monday 07:00 asked for at Monday
            // 08:00 gives next Monday.
            if (!next.isAfter(now)) next = next.plusWeeks(1);
            // The local time is read in the system zone, to compare with the epoch millis that
            // AlarmManager holds.
            times.add(next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        Collections.sort(times);
        return times;
    }
}
