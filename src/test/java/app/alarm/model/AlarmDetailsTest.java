/*
 * Checks AlarmDetails on Robolectric: which of two weekday schedules rings first, and how the time
 * left is put in words, both from the weekdays and from a pending snooze in nextTriggerMillis.
 */
package app.alarm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmDetailsTest {

    static int dayIndex(Calendar cal) {
        // Maps Calendar's Sunday=1 to Saturday=7 onto Monday=0 to Sunday=6, for example Monday
        // (2+5)%7=0 and Sunday (1+5)%7=6.
        return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    @Test
    public void nearestOfTwoWeekdaysAndAPendingSnoozeAreShownInWords() {
        Context ctx = RuntimeEnvironment.getApplication();
        Calendar target = Calendar.getInstance();
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        // Seconds are zeroed before adding 2 days 3 hours 6 minutes, so the time left is a little
        // under that: from 10:00:40 it is 2 days, 3 hours, 5 minutes and 20 seconds, which reads
        // as 5 minutes.
        target.add(Calendar.MINUTE, 2 * 24 * 60 + 3 * 60 + 6);
        Calendar later = (Calendar) target.clone();
        // Same time three days later; it is listed first so the result must not depend on the
        // order of the schedules.
        later.add(Calendar.DAY_OF_MONTH, 3);

        AlarmDetails details = new AlarmDetails();
        details.alarm = new Alarm(1, "Work", 20, target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), 10, true, false);
        details.schedules = Arrays.asList(new Schedule(1, 1, dayIndex(later), 0), new Schedule(2, 1, dayIndex(target), 0));

        assertEquals(target.getTimeInMillis(), details.getNearestAlarm().getTimeInMillis());
        assertEquals("Alarm in 2 days, 3 hours and 5 minutes", details.getNearestAlarmText(ctx));

        // A snooze 1 hour 30 minutes and 30 seconds away is nearer than the weekday and wins; the
        // extra 30 seconds keeps it above 90 minutes while the test runs.
        details.schedules.get(0).nextTriggerMillis = System.currentTimeMillis() + (60 + 30) * 60000L + 30000L;
        assertEquals("Alarm in 1 hour and 30 minutes", details.getNearestAlarmText(ctx));

        // A snooze already in the past is ignored and the weekday alarm is shown again.
        details.schedules.get(0).nextTriggerMillis = System.currentTimeMillis() - 60000L;
        assertEquals("Alarm in 2 days, 3 hours and 5 minutes", details.getNearestAlarmText(ctx));
    }
}
