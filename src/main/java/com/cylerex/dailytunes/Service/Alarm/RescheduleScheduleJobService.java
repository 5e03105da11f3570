/*
 * Looks up the fired schedule by the id in the intent, clears its snooze time, works out the next
 * alarm for the same weekday and time, and has AlarmRepository set a one-time alarm for it.
 */
package com.cylerex.dailytunes.Service.Alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import app.alarm.model.AlarmSnapshot;
import app.alarm.repository.AlarmRepository;

import app.util.AppHelpers;

import com.cylerex.dailytunes.Database.Database;

/**
 * Runs when a schedule's alarm fires: clears its snooze and sets the same weekday's alarm of next
 * week.
 */
public class RescheduleScheduleJobService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // 4121 is this service's job id, apart from the ids of the postpone and cancel services.
        enqueueWork(context, RescheduleScheduleJobService.class, 4121, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AlarmRepository repository = new AlarmRepository(getApplication());
        int scheduleId = intent.getIntExtra("id_schedule", -1);
        // Observed on the main looper, as LiveData requires; a null snapshot means the schedule is
        // gone and nothing is set.
        new Handler(Looper.getMainLooper()).post(() -> AppHelpers.observeOnce(repository.getScheduleById(scheduleId), (AlarmSnapshot snapshot) -> {
            if (snapshot != null) {
                // Zeroed on the snapshot handed to scheduleOneTimeAlarm.
                snapshot.schedule.nextTriggerMillis = 0;
                long nextWeek = AppHelpers.nextAlarmTime(snapshot.schedule.dayOfWeek, snapshot.alarm.hour, snapshot.alarm.minute);
                // The scheduling call goes to the database executor so the repository work runs
                // off the main thread, where this observer callback runs.
                Database.executor.execute(() -> repository.scheduleOneTimeAlarm(snapshot, nextWeek));
            }
        }));
    }
}
