package com.cylerex.dailytunes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.alarm.model.Alarm;
import app.alarm.model.Radio;
import app.alarm.repository.AlarmRepository;
import app.alarm.repository.RadioRepository;
import app.testing.AppTest;

import b.q.k.r;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class AlarmActivityTest extends AppTest {

    @Test
    public void alarmWithAnUnreachableRadioRingsTheFallbackSound() throws Exception {
        Radio radio = onDb(() -> new RadioRepository(app).insertRadio(new Radio("Gone FM", "http://127.0.0.1:9/lq", "http://127.0.0.1:9/hq")));
        AlarmRepository alarms = new AlarmRepository(app);
        onDb(() -> { alarms.insertAlarm(new Alarm(radio.id, "Wake", 40, 6, 30, 10, true, false), new Integer[]{1}); return null; });
        long scheduleId = onDb(() -> alarms.alarmDao.getActiveAlarms()).get(0).schedules.get(0).id;

        // the device's alarm sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, r.g0()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        Intent intent = new Intent(app, AlarmActivity.class).putExtra("id_schedule", (int) scheduleId);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        AlarmActivity activity = controller.get();
        waitFor(() -> "Gone FM".contentEquals(activity.binding.titleView.getText()));
        assertEquals("Wake", activity.binding.subtitleView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> activity.viewModel.alarmPlayer != null, Duration.ofMillis(100));
        assertTrue(activity.viewModel.alarmPlayer.isPlaying());
        assertTrue(activity.viewModel.alarmPlayer.isLooping());

        activity.binding.secondButton.performClick();
        assertTrue(activity.isFinishing());
        // without the alarms product an alarm rings once
        waitFor(() -> onDb(() -> alarms.alarmDao.getActiveAlarms()).isEmpty());
    }
}
