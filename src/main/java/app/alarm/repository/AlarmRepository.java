/*
 * Keeps alarm rows in the database and system alarms in step. Each change writes the alarm or
 * schedule rows and then sets or cancels the matching alarm clocks, keyed by schedule id. Enable,
 * disable, cancel-all and postpone hand their work to Database.executor, while insertAlarm,
 * updateAlarm, deleteAlarm and the update helpers run on the calling thread. Rows with id 0 count
 * as not yet stored and are skipped by updates.
 */
package app.alarm.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.ScheduleDao;
import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.alarm.model.AlarmSnapshot;
import app.alarm.model.Schedule;

import app.util.AppHelpers;

import com.cylerex.dailytunes.Database.Database;

import java.util.Calendar;
import java.util.List;

public class AlarmRepository {
    public final AlarmDao alarmDao;
    public final ScheduleDao scheduleDao;
    public final Application application;

    public AlarmRepository(Application application) {
        Database db = Database.getDatabase(application);
        this.application = application;
        alarmDao = db.alarmDao();
        scheduleDao = db.scheduleDao();
    }

    public void cancelAllAlarms() {
        Database.executor.execute(() -> {
            // Broadcasts are cancelled before deleteAll, since the schedule ids that form the
            // request codes are lost once the rows are gone.
            for (AlarmDetails alarm : alarmDao.getActiveAlarms()) {
                alarm.cancelAlarms(application);
            }
            alarmDao.deleteAll();
        });
    }

    /**
     * The flag flips at once on the caller's object, so it shows the new state before the queued
     * write; an alarm that is already inactive is left alone.
     */
    public void disableAlarm(AlarmDetails alarm) {
        if (alarm.alarm.isActive) {
            alarm.alarm.isActive = false;
            Database.executor.execute(() -> {
                updateAndCancel(alarm);
            });
        }
    }

    public void enableAlarm(AlarmDetails alarm) {
        if (!alarm.alarm.isActive) {
            alarm.alarm.isActive = true;
            Database.executor.execute(() -> {
                updateAndSchedule(alarm);
            });
        }
    }

    public LiveData<List<AlarmDetails>> getAllAlarms() {
        return alarmDao.getAllAlarms();
    }

    public LiveData<AlarmSnapshot> getScheduleById(Integer id) {
        return scheduleDao.getById(id);
    }

    /**
     * Runs synchronously on the calling thread, unlike enable and disable.
     */
    public void deleteAlarm(AlarmDetails alarm) {
        alarm.cancelAlarms(application);
        alarmDao.deleteAlarm(alarm.alarm);
    }

    public void updateAndCancel(AlarmDetails a) {
        // An alarm with id 0 is not written, yet its broadcasts are still cancelled.
        if(a.alarm.id > 0)
            alarmDao.updateAlarm(a.alarm);
        a.cancelAlarms(application);
    }

    public void updateAndSchedule(AlarmDetails a) {
        if(a.alarm.id > 0)
            alarmDao.updateAlarm(a.alarm);
        a.scheduleAlarms(application);
    }

    /**
     * Inserts the alarm first so each schedule row can carry its new id, then uses each schedule's
     * own new id as the request code. An empty days array stores the alarm with no schedules and
     * sets no alarm.
     */
    public void insertAlarm(Alarm a, Integer[] days) {
        long aId = alarmDao.insertAlarm(a);
        for (int d : days) {
            Schedule schedule = new Schedule(aId, d);
            long scheduleId = scheduleDao.insertAndReturnId(schedule);
            long triggerMillis = AppHelpers.nextAlarmTime(schedule.dayOfWeek, a.hour, a.minute);

            int pendingIntentId = (int)scheduleId;
            AppHelpers.setAlarmClock(triggerMillis, pendingIntentId, application);


        }
    }

    /**
     * Persists the schedule, including the nextTriggerMillis the caller has set, then sets an
     * alarm clock under that schedule's request code; schedules with id 0 are ignored.
     */
    public void scheduleOneTimeAlarm(AlarmSnapshot a, long nextTriggerMillis) {
        if(a.schedule.id > 0) {
            scheduleDao.update(a.schedule);
            int pendingIntentId = (int)a.schedule.id;
            AppHelpers.setAlarmClock(nextTriggerMillis, pendingIntentId, application);

        }
    }

    /**
     * The old schedules' broadcasts are cancelled before their rows are deleted. New rows get new
     * ids.
     */
    public void updateAlarm(Alarm a, Integer[] days) {
        // An alarm without a stored id is neither updated nor rescheduled.
        if (a.id > 0) {
            for (AlarmDetails old : alarmDao.getActiveAlarms()) {
                if (old.alarm.id == a.id) old.cancelAlarms(application);
            }
            alarmDao.updateAlarm(a);
            scheduleDao.deleteByAlarmId(a.id);
            for (int d : days) {
                Schedule schedule = new Schedule(a.id, d);
                long scheduleId = scheduleDao.insertAndReturnId(schedule);
                long triggerMillis = AppHelpers.nextAlarmTime(schedule.dayOfWeek, a.hour, a.minute);
                int pendingIntentId = (int)scheduleId;
                AppHelpers.setAlarmClock(triggerMillis, pendingIntentId, application);


            }
        }
    }

    public void postponeAlarm(AlarmSnapshot a) {
        int minutes = a.alarm.postponeMins;
        // With a 10-minute snooze at 07:03:41, the seconds are zeroed first, giving 07:13:00; that
        // time's weekday, hour and minute are what nextAlarmTime receives.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, minutes);
        // Converts Calendar.DAY_OF_WEEK back to the stored day index, the inverse of the mapping in
        // AlarmDetails.
        long nextTriggerMillis = AppHelpers.nextAlarmTime((cal.get(Calendar.DAY_OF_WEEK) - 2) % 7, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        // Set on the snapshot before queueing so that scheduleDao.update persists it with the row.
        a.schedule.nextTriggerMillis = nextTriggerMillis;

        Database.executor.execute(() -> scheduleOneTimeAlarm(a, nextTriggerMillis));

    }
}
