/*
 * Takes a schedule id from the intent, looks the schedule up on the main thread and, when it
 * exists, snoozes it through AlarmRepository.postponeAlarm.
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

/**
 * Snoozes the ringing schedule by its alarm's snooze minutes.
 */
public class AlarmPostponeJobService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // 4122 is this service's job id, kept apart from 4121 and 4123 used by the other alarm
        // services.
        enqueueWork(context, AlarmPostponeJobService.class, 4122, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AlarmRepository repository = new AlarmRepository(getApplication());
        int scheduleId = intent.getIntExtra("id_schedule", -1);
        // LiveData may only be observed on the main thread, so the lookup is posted to the main
        // looper; a missing schedule gives null and nothing is postponed.
        new Handler(Looper.getMainLooper()).post(() -> AppHelpers.observeOnce(repository.getScheduleById(scheduleId), (AlarmSnapshot snapshot) -> {
            if (snapshot != null) {
                repository.postponeAlarm(snapshot);
            }
        }));
    }
}
