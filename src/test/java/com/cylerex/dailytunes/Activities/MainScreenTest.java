/*
 * Robolectric tests of the launcher's main screen and its player page. LauncherTest supplies the
 * launched activity (main), the player fragment (player), the radio shown at launch (current), and
 * helpers to idle, poll, read and set preferences, and relaunch. Each test drives the player
 * page's buttons and checks the result in the media session's state, the database, the scheduled
 * alarm triggers, preferences or started intents. Several tests relaunch the activity to run the
 * app's launch-time logic again after a preference or purchase has been changed.
 */
package com.cylerex.dailytunes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.SeekBar;

import android.widget.EditText;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.cylerex.dailytunes.Activities.Alarm.AlarmSettingsActivity;

import app.alarm.model.AlarmDetails;
import app.alarm.model.Radio;
import app.alarm.repository.RadioRepository;
import app.testing.LauncherTest;
import app.testing.Host;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.util.Date;
import java.util.List;

public class MainScreenTest extends LauncherTest {
    @Test
    public void theLauncherSyncsAndOpensThePlayerPageWithTheCurrentRadio() {
        // Page 1 of the pager is expected at launch, and its radio must match the title in the
        // media session's metadata.
        assertEquals(1, main.binding.pager.getCurrentItem());
        assertTrue(current.equals("Morning Coast FM") || current.equals("Jazz Harbor"));
        assertEquals(current, player.browser.mediaController.getMetadata().getDescription().getTitle().toString());
    }

    @Test
    public void playAndPauseReachTheMusicServiceAndTheControlShowsTheState() throws Exception {
        player.binding.ivPlayControl.performClick();
        // The play icon's tag holds the drawable last set on it, which is how the test reads
        // whether the control shows stop or play.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING
                && Integer.valueOf(R.drawable.animation_play_to_stop).equals(player.binding.ivPlayControlIcon.getTag()), STEP);
        player.binding.ivPlayControl.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED
                && Integer.valueOf(R.drawable.animation_stop_to_play).equals(player.binding.ivPlayControlIcon.getTag()), STEP);
    }

    @Test
    public void nextAndPreviousChangeTheShownRadio() throws Exception {
        // The launch radio is one of the two US radios, so next moves to the other one and
        // previous returns to it.
        String other = current.equals("Morning Coast FM") ? "Jazz Harbor" : "Morning Coast FM";
        player.binding.layoutPlayControls.ivArrowRight.performClick();
        waitFor(() -> other.equals(radioName(main)), STEP);
        player.binding.layoutPlayControls.ivArrowLeft.performClick();
        waitFor(() -> current.equals(radioName(main)), STEP);
    }

    Radio radio(String name) throws Exception {
        // Radio names are looked up within the US country, the only country whose radios these
        // tests play.
        long us = onDb(() -> new RadioRepository(app).getCountryByCode("US")).id;
        return onDb(() -> Database.getDatabase(app).radioDao().findRadio(us, name));
    }

    @Test
    public void theHeartTakesTheRadioFromTheFavouritesAndBack() throws Exception {
        // The selected radio starts as a favourite, so the first click removes it and the second
        // adds it back.
        String hearted = selected();
        player.binding.ivHeart.performClick();
        waitFor(() -> !radio(hearted).isFavourite, STEP);
        // After removal the heart's content description offers to add the radio, which the test
        // uses to read the heart's state.
        waitFor(() -> main.getString(R.string.accessibility_add_favourite_radio).contentEquals(player.binding.ivHeart.getContentDescription()), STEP);
        player.binding.ivHeart.performClick();
        waitFor(() -> radio(hearted).isFavourite, STEP);
    }

    @Test
    public void theVolumeBarSetsTheMusicVolumeByPercentAndFollowsOutsideChanges() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar bar = player.binding.sbVolumeComponent;
        // The bar is moved to 50, or to 100 if it is already at 50, so the value always changes
        // and the listener fires.
        bar.setProgress(bar.getProgress() == 50 ? 100 : 50);
        // The volume is the percent of the stream maximum, rounded; with a maximum of 15 and 50
        // percent, 750 / 100f = 7.5, which rounds to 8.
        assertEquals(Math.round(bar.getProgress() * max / 100f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a volume key: the system changes the volume and tells the settings' observers
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 5, 0);
        // Under Robolectric, setting the volume sends no change notification, so the test notifies
        // the settings' observers itself.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        // The bar must follow back to a percent, rounded; with a maximum of 15, max / 5 = 3 and
        // 100 * 3 / 15 gives 20.
        waitFor(() -> bar.getProgress() == Math.round(100f * (max / 5) / max));
    }

    @Test
    public void theInfoDialogSharesTheRadioAndOpensItsWebsite() throws Exception {
        String shown = selected();
        player.binding.ivInfo.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The info dialog is read from main.dialog, which holds the dialog the activity shows.
        main.dialog.findViewById(R.id.sb_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so the actual share intent is the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_radio_text, shown)));

        main.dialog.findViewById(R.id.sb_website).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(radio(shown).website, web.getStringExtra("extra_url"));
        // The radio's website points at the local test server's site path.
        assertTrue(web.getStringExtra("extra_url").startsWith("http://localhost:8321/site/"));
        // Opening the website also dismisses the info dialog.
        assertFalse(main.dialog.isShowing());
    }

    /**
     * The dialog needs 100 ms of idle time to show before its minutes field can be filled; the
     * positive button then confirms the entered value.
     */
    void startTimer(String minutes) {
        player.binding.sivTimer.performClick();
        idle(Duration.ofMillis(100));
        ((EditText) main.dialog.findViewById(R.id.met_shutdown_min)).setText(minutes);
        pressInDialog(DialogAction.POSITIVE);
    }

    @Test
    public void theSleepTimerCountsDownAndPausesTheRadioWhenItEnds() throws Exception {
        player.binding.ivPlayControl.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING, STEP);
        startTimer("3");
        idle(Duration.ofSeconds(3));
        // After 3 seconds of a 3-minute timer the text must read between 02:50 and 02:59, and the
        // assertion message shows the actual text.
        assertTrue(player.binding.tvTimerText.getText().toString(), player.binding.tvTimerText.getText().toString().matches("02:5\\d"));

        idle(Duration.ofMinutes(3));
        // Host.deliverStarts(app) is called after the timer has run out, before the pause is
        // awaited.
        Host.deliverStarts(app);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED, STEP);
        assertEquals(main.getString(R.string.no_time), player.binding.tvTimerText.getText().toString());
        // When the timer ends, the stored end time is reset to "0".
        waitFor(() -> "0".equals(preference("shutdown_timer_millis")));
    }

    @Test
    public void aRunningTimerCanBeCancelledAndAnEmptyFieldStartsNone() throws Exception {
        startTimer("");
        idle(Duration.ofSeconds(2));
        assertEquals(main.getString(R.string.no_time), player.binding.tvTimerText.getText().toString());
        // An empty field writes nothing, so the preference stays null rather than "0".
        assertEquals(null, preference("shutdown_timer_millis"));

        startTimer("5");
        idle(Duration.ofSeconds(2));
        // A running timer enables the icon, and a second click asks whether to cancel it.
        assertTrue(player.binding.sivTimer.isIconEnabled());
        player.binding.sivTimer.performClick();
        idle(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.cancel_timer_question), main.dialog.getTitleView().getText().toString());
        pressInDialog(DialogAction.POSITIVE);
        idle(Duration.ofSeconds(2));
        assertEquals(main.getString(R.string.no_time), player.binding.tvTimerText.getText().toString());
        assertFalse(player.binding.sivTimer.isIconEnabled());
        // Cancelling stores "0", the same value written when a timer ends on its own.
        waitFor(() -> "0".equals(preference("shutdown_timer_millis")));
    }

    @Test
    public void aQuickAlarmIsSetForEveryDayAtThePickedTimeAndCanBeCancelled() throws Exception {
        String alarmed = selected();
        // With the storage permission already granted and the alarms product not bought, the alarm
        // button opens the quick time picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The last used time seeds the picker, so pressing OK without changing it picks 06:30.
        setPreference("last_used_alarm_time", "06:30");
        waitFor(() -> "06:30".equals(main.alarmTime));
        player.binding.sivAlarm.performClick();
        idle(Duration.ofMillis(100));
        TimePickerDialog picker = (TimePickerDialog) main.getSupportFragmentManager().findFragmentByTag("RadioStartTimepicker");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

        // A quick alarm gets seven schedules, and both the count and the size are polled because
        // they are written after the alarm row.
        waitFor(() -> onDb(() -> Database.getDatabase(app).alarmDao().getActiveAlarms()).size() == 1
                && onDb(() -> Database.getDatabase(app).alarmDao().getActiveAlarms()).get(0).schedules.size() == 7);
        AlarmDetails alarm = onDb(() -> Database.getDatabase(app).alarmDao().getActiveAlarms()).get(0);
        assertEquals(6, alarm.alarm.hour);
        assertEquals(30, alarm.alarm.minute);
        assertEquals(radio(alarmed).id, alarm.alarm.radioId);
        // The expected triggers are the next 06:30 on each day of the week, as computed by
        // nextTimes.
        List<Long> expected = nextTimes(6, 30, DayOfWeek.values());
        waitFor(() -> alarmTriggers().equals(expected));
        // The player shows the first trigger as a short weekday and the time, formatted in the
        // default locale.
        String shown = new SimpleDateFormat("E, HH:mm").format(new Date(expected.get(0)));
        waitFor(() -> shown.contentEquals(player.binding.tvAlarmText.getText()), STEP);

        player.binding.sivAlarm.performClick();
        idle(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.cancel_alarm_question), main.dialog.getTitleView().getText().toString());
        pressInDialog(DialogAction.POSITIVE);
        // Cancelling removes both the scheduled triggers and the alarm row.
        waitFor(() -> alarmTriggers().isEmpty() && onDb(() -> Database.getDatabase(app).alarmDao().getActiveAlarms()).isEmpty());
        waitFor(() -> main.getString(R.string.no_time).contentEquals(player.binding.tvAlarmText.getText()), STEP);
    }

    @Test
    public void theAlarmButtonAsksForStorageAndOpensTheAlarmListOnlyWithTheAlarmsProduct() throws Exception {
        player.binding.sivAlarm.performClick();
        // With no storage permission, the first click only requests it.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by calling the result callback directly with request code 2, and
        // the activity answers with a toast.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_missing), ShadowToast.getTextOfLatestToast());

        // The purchase is recorded before the relaunch so that the new launch sees it and stores
        // key_inapp_alarms as "1".
        BillingClient.recordPurchase("alarms");
        relaunch();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        waitFor(() -> "1".equals(preference("key_inapp_alarms")));
        idle(Duration.ofMillis(100));
        // With the product bought and the permission granted, the button opens the alarm list
        // instead of the picker.
        player.binding.sivAlarm.performClick();
        assertEquals(AlarmSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rate dialog on the screen, if one shows. */
    MaterialDialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog is taken as the rate dialog when it is showing and contains the fifth star.
            if (dialog.isShowing() && dialog.findViewById(R.id.iv_star5) != null) return (MaterialDialog) dialog;
        }
        return null;
    }

    @Test
    public void theRateDialogOpensOnTheTenthLaunchAndGoodStarsGoToTheStoreOthersToMail() throws Exception {
        // With the count at 8, the next launch is the ninth, which shows no dialog, and the launch
        // after it is the tenth, which does.
        setPreference("total_launches", "8");
        relaunch();
        assertNull(rateDialog());
        relaunch();
        MaterialDialog rate = rateDialog();
        assertNotNull(rate);

        // Five stars followed by the action button leads to the app's store page.
        rate.findViewById(R.id.iv_star5).performClick();
        rate.findViewById(R.id.b_action).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // Three stars leads to a mail chooser instead, whose wrapped intent is a SENDTO to a bare
        // mailto address.
        rate.findViewById(R.id.iv_star3).performClick();
        rate.findViewById(R.id.b_action).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        // "Close" leaves it for a later tenth launch
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(rateDialog());
        // After Close, display_rateme stays "1", so a later tenth launch can show the dialog
        // again.
        assertEquals("1", preference("display_rateme"));
    }

    @Test
    public void dontAskAgainKeepsTheRateDialogClosedOnTheNextTenthLaunch() throws Exception {
        setPreference("total_launches", "9");
        relaunch();
        // The neutral button is the "don't ask again" choice and stores display_rateme as "0".
        rateDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertNull(rateDialog());
        waitFor(() -> "0".equals(preference("display_rateme")));

        setPreference("total_launches", "9");
        relaunch();
        // The launch counter still resets to "0" on the tenth launch, even though no dialog is
        // shown.
        waitFor(() -> "0".equals(preference("total_launches")));
        idle(Duration.ofSeconds(1));
        assertNull(rateDialog());
    }
}
