/*
 * Robolectric tests of the ringing screen. The tests insert a radio and an alarm, then either open
 * AlarmActivity directly with a schedule id or go through ring(), which fires the scheduled
 * AlarmManager alarm and follows the notification's full-screen intent. Each test then checks the
 * player the view model holds, the music stream volume, and whether the alarm and its trigger
 * times remain after Stop or Snooze. Tests that need a reachable stream open a RadioServer with
 * try-with-resources, so it is closed even when an assertion fails.
 */
package com.cylerex.dailytunes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.alarm.model.Alarm;
import app.alarm.model.Radio;
import app.alarm.repository.AlarmRepository;
import app.alarm.repository.RadioRepository;
import app.testing.AppTest;
import app.testing.Host;
import app.testing.RadioServer;

import app.util.AppHelpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class AlarmActivityTest extends AppTest {

    @Test
    public void alarmWithAnUnreachableRadioRingsTheFallbackSound() throws Exception {
        // The two stream addresses of this radio are on the local host, and this test opens no
        // RadioServer.
        Radio radio = onDb(() -> new RadioRepository(app).insertRadio(new Radio("Gone FM", "http://127.0.0.1:9/lq", "http://127.0.0.1:9/hq")));
        AlarmRepository alarms = new AlarmRepository(app);
        onDb(() -> { alarms.insertAlarm(new Alarm(radio.id, "Wake", 40, 6, 30, 10, true, false), new Integer[]{1}); return null; });
        // The schedule id is read back from the database because AlarmActivity takes the schedule,
        // not the alarm, as its extra.
        long scheduleId = onDb(() -> alarms.alarmDao.getActiveAlarms()).get(0).schedules.get(0).id;

        // the device's alarm sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AppHelpers.getAlarmSound()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        Intent intent = new Intent(app, AlarmActivity.class).putExtra("id_schedule", (int) scheduleId);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        AlarmActivity activity = controller.get();
        // Waiting for the radio name ensures the alarm and its radio have been loaded before the
        // screen's fields are checked.
        waitFor(() -> "Gone FM".contentEquals(activity.binding.radioName.getText()));
        assertEquals("Wake", activity.binding.alarmName.getText().toString());
        // Advancing the main looper's clock by 11 seconds runs the delayed main-thread work, after
        // which the fallback player is expected to exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> activity.viewModel.alarmPlayer != null, Duration.ofMillis(100));
        assertTrue(activity.viewModel.alarmPlayer.isPlaying());
        assertTrue(activity.viewModel.alarmPlayer.isLooping());

        activity.binding.stopButton.performClick();
        // Stop finishes the screen at once; the alarm's removal from the database happens later,
        // so the next line polls for it.
        assertTrue(activity.isFinishing());
        // without the alarms product an alarm rings once
        waitFor(() -> onDb(() -> alarms.alarmDao.getActiveAlarms()).isEmpty());
    }

    @Test
    public void stoppingARingingScreenWhoseAlarmIsGoneKeepsTheMusicVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // No alarm is inserted in this test, so the schedule id 99 matches nothing in the
        // database.
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("id_schedule", 99);
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.binding.stopButton.performClick();
        // Stop must leave the music volume at the 7 set before opening, even though no alarm was
        // found for the screen.
        assertEquals(7, musicVolume());
    }

    /** Sets an alarm on the server's radio, with the connection up (Android's sticky broadcast). */
    long alarmOnMorningCoast(int volume, boolean increasing) throws Exception {
        // The two stream URLs end in lq.mp3 and hq.mp3, so a test can check which quality was
        // chosen.
        String stream = "http://localhost:" + RadioServer.PORT + "/stream/morning-coast/";
        Radio radio = onDb(() -> new RadioRepository(app).insertRadio(new Radio("Morning Coast FM", stream + "lq.mp3", stream + "hq.mp3")));
        // The volume argument goes third and the increasing flag goes last; the 10 matches the
        // ten-minute gap the snooze test expects.
        onDb(() -> { new AlarmRepository(app).insertAlarm(new Alarm(radio.id, "Wake", volume, 6, 30, 10, true, increasing), new Integer[]{1}); return null; });
        // A sticky connectivity broadcast is sent so that a receiver registered later still gets
        // it at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return radio.id;
    }

    /** AlarmManager fires the due alarm; the notification's full-screen intent opens the ringing screen. */
    AlarmActivity ring() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the first scheduled alarm is fired, so callers must leave exactly the one due alarm
        // scheduled, as the snooze test does.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).getScheduledAlarms().get(0));
        // Idling the main looper lets the alarm's receiver run and post the notification that the
        // next lines read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's full-screen intent starts the activity, which Host.open then
        // creates from the next started intent.
        shadowOf(notifications).getNotification(412).fullScreenIntent.send();
        AlarmActivity activity = (AlarmActivity) Host.open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> "Morning Coast FM".contentEquals(activity.binding.radioName.getText()));
        // it rings once the alarm and both settings are read; the connection is known at once
        waitFor(() -> activity.viewModel.exoPlayer != null);
        return activity;
    }

    int musicVolume() {
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void theDueAlarmRingsWithItsRadioAtItsVolumeAndShowsTheStreamTitle() throws Exception {
        try (RadioServer server = new RadioServer()) {
            alarmOnMorningCoast(40, false);
            AlarmActivity activity = ring();
            assertEquals("Wake", activity.binding.alarmName.getText().toString());
            // Polling every 100 ms, playback starts once ExoPlayer has buffered the RadioServer
            // stream.
            waitFor(() -> activity.viewModel.exoPlayer.isPlaying(), Duration.ofMillis(100));
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            // The expected level is the alarm's 40 percent converted by the same helper the app
            // uses, so the test does not depend on the stream's maximum.
            assertEquals(AppHelpers.percentToVolume(audio, 40, AudioManager.STREAM_MUSIC), musicVolume());
            // The status text starts with the radio's name followed by the stream title that
            // RadioServer sends.
            waitFor(() -> activity.binding.statusInfo.getText().toString().startsWith("Morning Coast FM - Track "), Duration.ofMillis(100));
            activity.binding.stopButton.performClick();
        }
    }

    @Test
    public void withIncreasingVolumeTheAlarmStartsLowAndRises() throws Exception {
        try (RadioServer server = new RadioServer()) {
            alarmOnMorningCoast(40, true);
            AlarmActivity activity = ring();
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            // With increasing volume the alarm starts at 10 percent, not at the alarm's 40.
            int start = AppHelpers.percentToVolume(audio, 10, AudioManager.STREAM_MUSIC);
            assertEquals(start, musicVolume());
            // Eleven simulated seconds let at least one volume step run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertTrue(musicVolume() > start);
            activity.binding.stopButton.performClick();
        }
    }

    @Test
    public void snoozeRingsAgainAfterTheSnoozeMinutesAndStopDeletesTheAlarm() throws Exception {
        try (RadioServer server = new RadioServer()) {
            alarmOnMorningCoast(40, false);
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            int before = musicVolume();
            AlarmActivity first = ring();
            // The snooze time is taken on the wall clock; the check below accepts any trigger
            // within one minute of ten minutes later.
            long snoozedAt = System.currentTimeMillis();
            first.binding.postponeButton.performClick();
            assertTrue(first.isFinishing());
            AlarmRepository alarms = new AlarmRepository(app);
            // Exactly one trigger is expected, so snoozing replaces the schedule's trigger rather
            // than adding one.
            waitFor(() -> alarmTriggers().size() == 1 && Math.abs(alarmTriggers().get(0) - (snoozedAt + 10 * 60000)) < 60000);
            assertEquals(1, onDb(() -> alarms.alarmDao.getActiveAlarms()).size());

            // The second ring() fires the snooze trigger, which is then the only scheduled alarm.
            AlarmActivity second = ring();
            second.binding.stopButton.performClick();
            assertTrue(second.isFinishing());
            // without the alarms product an alarm rings once
            waitFor(() -> onDb(() -> alarms.alarmDao.getActiveAlarms()).isEmpty() && alarmTriggers().isEmpty());
            // After Stop the music volume returns to its level from before the first ring.
            assertEquals(before, musicVolume());
        }
    }
}
