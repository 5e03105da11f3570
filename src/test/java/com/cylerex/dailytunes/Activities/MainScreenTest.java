package com.cylerex.dailytunes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alarm.model.Radio;
import app.alarm.repository.RadioRepository;
import app.testing.AppTest;
import app.testing.Host;
import app.testing.RadioServer;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.Fragments.MainFragment;
import com.cylerex.dailytunes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class MainScreenTest extends AppTest {
    static final Duration STEP = Duration.ofMillis(50);
    RadioServer server;
    MainActivity main;
    MainFragment player;
    String current;

    /** The user starts the app; the launcher syncs and opens the main screen on the player page. */
    /**
     * The user starts the app; the launcher syncs and opens the main screen on the player page.
     * Which favourite is current depends on whether the screen's first look at the list came
     * before the service had it, so the tests read it from the screen.
     */
    @Before
    public void startApp() throws Exception {
        server = new RadioServer();
        main = (MainActivity) Host.start(app, top -> top instanceof MainActivity && !radioName(top).isEmpty());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) player = (MainFragment) fragment;
        }
        waitFor(() -> player.browser.mediaController != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        current = radioName(main);
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    static String radioName(android.app.Activity activity) {
        TextView name = activity.findViewById(R.id.vp_radios);
        return name == null ? null : name.getText().toString();
    }

    int state() {
        PlaybackStateCompat state = player.browser.mediaController.getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    @Test
    public void theLauncherSyncsAndOpensThePlayerPageWithTheCurrentRadio() {
        assertEquals(1, main.binding.pager.getCurrentItem());
        assertTrue(current.equals("Morning Coast FM") || current.equals("Jazz Harbor"));
        assertEquals(current, player.browser.mediaController.getMetadata().getDescription().getTitle().toString());
    }

    @Test
    public void playAndPauseReachTheMusicServiceAndTheControlShowsTheState() throws Exception {
        player.binding.ivPlayControl.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING
                && Integer.valueOf(R.drawable.animation_play_to_stop).equals(player.binding.ivPlayControlIcon.getTag()), STEP);
        player.binding.ivPlayControl.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED
                && Integer.valueOf(R.drawable.animation_stop_to_play).equals(player.binding.ivPlayControlIcon.getTag()), STEP);
    }

    @Test
    public void nextAndPreviousChangeTheShownRadio() throws Exception {
        String other = current.equals("Morning Coast FM") ? "Jazz Harbor" : "Morning Coast FM";
        player.binding.layoutPlayControls.ivArrowRight.performClick();
        waitFor(() -> other.equals(radioName(main)), STEP);
        player.binding.layoutPlayControls.ivArrowLeft.performClick();
        waitFor(() -> current.equals(radioName(main)), STEP);
    }

    Radio radio(String name) throws Exception {
        long us = onDb(() -> new RadioRepository(app).getCountryByCode("US")).id;
        return onDb(() -> Database.getDatabase(app).radioDao().findRadio(us, name));
    }

    @Test
    public void theHeartTakesTheRadioFromTheFavouritesAndBack() throws Exception {
        player.binding.ivHeart.performClick();
        waitFor(() -> !radio(current).isFavourite, STEP);
        waitFor(() -> main.getString(R.string.accessibility_add_favourite_radio).contentEquals(player.binding.ivHeart.getContentDescription()), STEP);
        player.binding.ivHeart.performClick();
        waitFor(() -> radio(current).isFavourite, STEP);
    }

    @Test
    public void theVolumeBarSetsTheMusicVolumeByPercentAndFollowsOutsideChanges() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar bar = player.binding.sbVolumeComponent;
        bar.setProgress(bar.getProgress() == 50 ? 100 : 50);
        assertEquals(Math.round(bar.getProgress() * max / 100f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a volume key: the system changes the volume and tells the settings' observers
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 5, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        waitFor(() -> bar.getProgress() == Math.round(100f * (max / 5) / max));
    }

    @Test
    public void theInfoDialogSharesTheRadioAndOpensItsWebsite() throws Exception {
        player.binding.ivInfo.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.dialog.findViewById(R.id.sb_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_radio_text, current)));

        main.dialog.findViewById(R.id.sb_website).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(radio(current).website, web.getStringExtra("extra_url"));
        assertTrue(web.getStringExtra("extra_url").startsWith("http://localhost:8321/site/"));
        assertFalse(main.dialog.isShowing());
    }
}
