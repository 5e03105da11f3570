/*
 * Combines an alarm with its weekly schedules and radio, and turns them into system alarms and a
 * countdown text. Each schedule's row id, narrowed to int, is the PendingIntent request code both
 * when scheduling and when cancelling, so the two must stay in step. getNearestAlarmText builds on
 * getNearestAlarm, which maps each stored day index to a Calendar weekday and also weighs any
 * postponed one-time trigger.
 */
package app.alarm.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.AppHelpers;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Receivers.AlarmStartReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmDetails {
    public Alarm alarm;
    public List<Schedule> schedules;
    public Radio radio;

    /**
     * Cancels one broadcast per schedule; AlarmManager drops an alarm only when the PendingIntent
     * matches, meaning the same request code and an Intent for AlarmStartReceiver.
     */
    public void cancelAlarms(Context ctx) {
        for (Schedule s : schedules) {
            int pendingIntentId = (int) s.id;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, pendingIntentId, new Intent(ctx, AlarmStartReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
        }
    }

    /**
     * Sets one alarm clock per schedule at the next occurrence of that weekday at the alarm's
     * time; isActive is not checked here.
     */
    public void scheduleAlarms(Context ctx) {

        for (Schedule schedule : schedules) {
            long triggerMillis = AppHelpers.nextAlarmTime(schedule.dayOfWeek, alarm.hour, alarm.minute);
            int pendingIntentId = (int) schedule.id;
            AppHelpers.setAlarmClock(triggerMillis, pendingIntentId, ctx);
        }

    }

    /**
     * Returns the stored day indexes in schedule order; no schedules gives an empty array.
     */
    public Integer[] getDays() {
        List<Integer> days = new ArrayList<>();
        for (Schedule s : schedules) {
            days.add(s.dayOfWeek);
        }

        return days.toArray(new Integer[0]);
    }

    public String getNearestAlarmText(Context ctx) {

        Calendar cal = getNearestAlarm();
        if (cal == null) {
            return null;
        }

        Calendar now = Calendar.getInstance();
        // Integer division drops the seconds: 93,900,000 ms gives 1565 minutes, 26 hours and 1
        // day, and the modulo steps then leave 1 day, 2 hours, 5 minutes.
        long minutes = (cal.getTimeInMillis() - now.getTimeInMillis()) / 1000 / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        minutes %= 60;
        hours %= 24;
        // Picks the coarsest non-zero unit; with under one minute left the text shows 0 minutes.
        if (days > 0) {
            return ctx.getString(R.string.nearest_alarm_period_days,
                    ctx.getResources().getQuantityString(R.plurals.days, (int) days, (int) days),
                    ctx.getResources().getQuantityString(R.plurals.hours, (int) hours, (int) hours),
                    ctx.getResources().getQuantityString(R.plurals.minutes, (int) minutes, (int) minutes)
            );
        } else if (hours > 0) {
            return ctx.getString(R.string.nearest_alarm_period_hours,
                    ctx.getResources().getQuantityString(R.plurals.hours, (int) hours, (int) hours),
                    ctx.getResources().getQuantityString(R.plurals.minutes, (int) minutes, (int) minutes)
            );
        } else {
            return ctx.getString(R.string.nearest_alarm_period_minutes,
                    ctx.getResources().getQuantityString(R.plurals.minutes, (int) minutes, (int) minutes)

            );
        }

    }

    /**
     * Returns the earliest upcoming trigger over all schedules, or null only when there are none.
     */
    public Calendar getNearestAlarm() {
        Calendar now = Calendar.getInstance();
        Calendar nearest = null;
        for (Schedule nearestAlarmCandidate : schedules) {
            Calendar cal = Calendar.getInstance();
            // Maps the stored index to Calendar weekdays: 0 becomes 2 (MONDAY), 5 becomes 7
            // (SATURDAY), 6 becomes 1 (SUNDAY).
            cal.set(Calendar.DAY_OF_WEEK, (nearestAlarmCandidate.dayOfWeek + 1) % 7 + 1);
            cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
            cal.set(Calendar.MINUTE, alarm.minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // A time equal to or before now belongs to next week, so it moves 7 days on.
            if (cal.compareTo(now) <= 0) {
                cal.add(Calendar.DAY_OF_MONTH, 7);
            }

            if (nearest == null || cal.compareTo(nearest) <= 0) {
                nearest = (Calendar) cal.clone();
            }

            // A positive nextTriggerMillis is a postponed trigger; it counts only while not in the
            // past, and it wins ties with the weekly time.
            if (nearestAlarmCandidate.nextTriggerMillis > 0) {
                //rescheduled one-time alarms
                cal = Calendar.getInstance();
                cal.setTimeInMillis(nearestAlarmCandidate.nextTriggerMillis);
                if (now.compareTo(cal) <= 0 && (nearest == null || cal.compareTo(nearest) <= 0)) {
                    nearest = (Calendar) cal.clone();
                }
            }
        }

        return nearest;
    }
}
