package com.cylerex.dailytunes.Service.Alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import app.alarm.model.Preference;
import app.alarm.repository.AlarmRepository;
import app.alarm.repository.PreferenceRepository;

import app.util.AppHelpers;

/**
 * Stops the ringing alarm for good: without the alarms product, alarms ring once, so all of them
 * are cancelled, as when the alarm screen is stopped.
 */
public class AlarmCancelJobService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // The job id must stay distinct from the other alarm services' ids, 4121 and 4122.
        enqueueWork(context, AlarmCancelJobService.class, 4123, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        PreferenceRepository preferences = new PreferenceRepository(getApplication());
        // LiveData can only be observed on the main thread, so the observation is posted there.
        new Handler(Looper.getMainLooper()).post(() -> AppHelpers.observeOnce(preferences.getAlarmsPreference(), (Preference alarmPref) -> {
            // A missing preference, or any value but 1, cancels every alarm. A non-numeric value
            // throws.
            if (alarmPref == null || Integer.parseInt(alarmPref.value) != 1) {
                new AlarmRepository(getApplication()).cancelAllAlarms();
            }
        }));
    }
}
