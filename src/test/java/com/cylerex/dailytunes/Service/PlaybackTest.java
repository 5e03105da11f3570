/*
 * Drives the music service end to end through a media-browser client. Each test may seed
 * preferences, the database or the fake radio server, then runs the start-up sync, binds the
 * service through a MusicServiceHelper and sends transport controls. It then waits on the
 * session's playback state and metadata and on the RadioPlayer's ExoPlayer. The fields hold each
 * test's server, service controller and helper, and the titles the client last received. Seven of
 * the nine tests call startUp before connect, so the synced favourites are stored when the service
 * first loads its list.
 */
package com.cylerex.dailytunes.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.alarm.model.Radio;
import app.alarm.repository.PreferenceRepository;
import app.alarm.repository.RadioRepository;
import app.playback.session.MusicServiceHelper;
import app.player.media.RadioPlayer;
import app.testing.AppTest;
import app.testing.Host;
import app.testing.RadioServer;
import app.ui.state.ListLoadState;
import app.viewmodel.BillingViewModel;
import app.viewmodel.PlaybackSettingsViewModel;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlaybackTest extends AppTest {
    /**
     * Passed as the second argument to waitFor in the waits on asynchronous work; waits on the
     * connection or a service flag omit it.
     */
    static final Duration STEP = Duration.ofMillis(50);
    RadioServer server;
    ServiceController<MusicService> service;
    MusicServiceHelper helper;
    /**
     * connect's helper replaces this list on each load, while the browsing test's helper appends
     * to it and logs a count line first.
     */
    final List<String> children = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new RadioServer();
    }

    @After
    public void stopAll() throws Exception {
        // Null when a test failed before connecting, or never connected, hence the checks; the
        // helper stops before the service is destroyed.
        if (helper != null) helper.onStop();
        if (service != null) service.destroy();
        server.close();
    }

    /** The app's start-up sync: the US favourites are Morning Coast FM and Jazz Harbor. */
    void startUp() throws Exception {
        BillingViewModel startUp = new BillingViewModel(app);
        // Only construction is needed to start the work; the wait holds until loadState turns
        // isLoaded, so a later connect finds the favourites stored.
        waitFor(() -> startUp.loadState.getValue() == ListLoadState.isLoaded, STEP);
    }

    /** A screen's connection to the music service, which the host binds. */
    void connect() throws Exception {
        service = Host.musicService(app);
        // Keeps only playable items, by title, so tests compare plain names.
        helper = new MusicServiceHelper(app, MusicService.class) {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                // Clearing first makes the list show only the latest load, not every load so far.
                children.clear();
                for (MediaBrowserCompat.MediaItem item : items) {
                    if (item.isPlayable()) children.add(item.getDescription().getTitle().toString());
                }
            }
        };
        helper.onStart();
        // The service's isInitialized flag must be true as well as the controller being set,
        // before any transport control is sent.
        waitFor(() -> helper.mediaController != null && service.get().isInitialized);
    }

    int state() {
        PlaybackStateCompat state = helper.mediaController.getPlaybackState();
        // A session with no state yet reads as STATE_NONE, so the waits need no null check.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    String metadata(String key) {
        MediaMetadataCompat metadata = helper.mediaController.getMetadata();
        // Missing metadata gives null; the waits call equals on a constant string, so they stay
        // false instead of throwing.
        return metadata == null ? null : metadata.getString(key);
    }

    RadioPlayer player() {
        return (RadioPlayer) service.get().player;
    }

    void playAndWait() throws Exception {
        helper.getTransportControls().play();
        // Both checks are needed: the unreachable-stream test shows the session can report playing
        // with no ready stream behind it.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING
                && player().exoPlayer.getPlaybackState() == Player.STATE_READY, STEP);
    }

    Radio ownRadio(String name, String url) throws Exception {
        // The URL is passed for both URL arguments, and saving the new id as the last radio makes
        // the service open on it, as the listen test asserts.
        Radio radio = onDb(() -> new RadioRepository(app).insertRadio(new Radio(name, url, url)));
        new PreferenceRepository(app).setLastRadio(radio.id + "");
        return radio;
    }

    @Test
    public void playingTheSelectedRadioShowsTheStreamTitleInTheSessionAndNotification() throws Exception {
        startUp();
        connect();
        playAndWait();
        // The artist field carries the stream's current title, station and track, while the title
        // field keeps the station name.
        waitFor(() -> "Morning Coast FM - Track 1".equals(metadata(MediaMetadataCompat.METADATA_KEY_ARTIST)), STEP);
        assertEquals("Morning Coast FM", metadata(MediaMetadataCompat.METADATA_KEY_TITLE));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(412);
        assertEquals("Morning Coast FM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the system's media controls show the session that the notification names
        assertEquals(service.get().mediaSession.getSessionToken().getToken(), notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
    }

    @Test
    public void skippingMovesThroughTheFavouritesAndStoresTheLastRadio() throws Exception {
        startUp();
        connect();
        // Nothing plays here; skipping alone moves the selection and stores the new last radio.
        helper.getTransportControls().skipToNext();
        waitFor(() -> "Jazz Harbor".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)), STEP);
        await(Database.getDatabase(app).radioDao().getLastRadio(), radio -> radio.name.equals("Jazz Harbor"));
        // past the end the queue starts again
        helper.getTransportControls().skipToNext();
        waitFor(() -> "Morning Coast FM".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)), STEP);
        // From Morning Coast FM, the first favourite, previous wraps back to the last one.
        helper.getTransportControls().skipToPrevious();
        waitFor(() -> "Jazz Harbor".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)), STEP);
    }

    @Test
    public void anHlsRadioPlaysThroughTheHlsSource() throws Exception {
        // Rewrites the fake catalogue before the sync so Prairie Live becomes a recommended radio
        // at position 3; the previous skip from the first radio then lands on it, so it sits last
        // in the queue.
        server.edit("\"website\": \"/site/prairie-live\", \"recommended\": false, \"position\": 0", "\"website\": \"/site/prairie-live\", \"recommended\": true, \"position\": 3");
        startUp();
        connect();
        helper.getTransportControls().skipToPrevious();
        waitFor(() -> "Prairie Live".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)), STEP);
        playAndWait();
        assertTrue(player().streamUrl.endsWith("/stream/prairie-live/hq.m3u8"));
        // The .m3u8 ending and the HlsManifest check together show the HLS source was chosen.
        assertTrue(player().exoPlayer.getCurrentManifest() instanceof HlsManifest);
    }

    @Test
    public void qualityOnePlaysTheHighQualityStreamAndOtherwiseTheLowOne() throws Exception {
        PlaybackSettingsViewModel settings = new PlaybackSettingsViewModel(app);
        settings.setQuality(false);
        // false is stored as "0"; the await makes sure the low setting is stored before the
        // service starts.
        await(settings.qualityPreference, preference -> "0".equals(preference.value));
        startUp();
        connect();
        // Play waits for the service's quality value, so the first stream is chosen with the
        // stored setting.
        waitFor(() -> service.get().qualityLiveData.getValue() != null);
        playAndWait();
        assertEquals("http://localhost:8321/stream/morning-coast/lq.mp3", player().streamUrl);
        settings.setQuality(true);
        // Switching to high while playing swaps the URL to hq.mp3 without stopping playback.
        waitFor(() -> "http://localhost:8321/stream/morning-coast/hq.mp3".equals(player().streamUrl), STEP);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void aQualityChangeAfterTheCurrentLastRadioWasDeletedLoadsTheRemainingOne() throws Exception {
        startUp();
        connect();
        helper.getTransportControls().skipToNext();
        waitFor(() -> "Jazz Harbor".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)), STEP);
        RadioRepository radios = new RadioRepository(app);
        // a sync deletes it (the repository's saveRadio deletes a stored radio)
        onDb(() -> { radios.saveRadio(Database.getDatabase(app).radioDao().findRadio(radios.getCountryByCode("US").id, "Jazz Harbor")); return null; });
        // The service's own list must show the deletion before the quality change, or the reload
        // would still find Jazz Harbor.
        waitFor(() -> service.get().radioList.getValue().size() == 1, STEP);
        new PlaybackSettingsViewModel(app).setQuality(false);
        // With the current radio gone, the quality change falls back to the remaining favourite.
        waitFor(() -> "Morning Coast FM".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)), STEP);
    }

    @Test
    public void withWifiOnlyAMeteredNetworkDoesNotPlayAndTellsWhy() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow now reports Wi-Fi disconnected, so the active network
        // is not Wi-Fi.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PlaybackSettingsViewModel settings = new PlaybackSettingsViewModel(app);
        settings.setWifiOnlyEnabled(true);
        await(settings.wifiOnlyPreference, preference -> "1".equals(preference.value));
        startUp();
        connect();
        // Play is sent only after the service reports wifiOnly, so this play is the one refused.
        waitFor(() -> service.get().wifiOnly);
        helper.getTransportControls().play();
        String error = app.getString(R.string.no_connection_wifi, app.getString(R.string.wifi_only));
        // The reason arrives as a session extra under the TOAST_ERROR key: the no_connection_wifi
        // text formatted with the wifi_only label.
        waitFor(() -> helper.mediaController.getExtras() != null
                && error.equals(helper.mediaController.getExtras().getString("com.cylerex.dailytunes.EXTRA.TOAST_ERROR")));
        assertTrue(state() != PlaybackStateCompat.STATE_PLAYING);
        assertNull(player().exoPlayer);
    }


    @Test
    public void aListenOfOverTenSecondsIsRecordedWhenItStopsButNotForAnOwnRadio() throws Exception {
        // The own radio reuses a path the fake server serves, so it really plays.
        ownRadio("My Stream", "http://localhost:8321/stream/city-talk/lq.mp3");
        startUp();
        connect();
        assertEquals("My Stream", metadata(MediaMetadataCompat.METADATA_KEY_TITLE));
        playAndWait();
        // Moves the main looper 12 seconds on, past the ten-second mark in the test's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        helper.getTransportControls().pause();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED, STEP);

        helper.getTransportControls().skipToNext();
        waitFor(() -> "Morning Coast FM".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)), STEP);
        playAndWait();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        helper.getTransportControls().pause();
        // The record is written after the pause and not at once, so the test waits for a row
        // before counting.
        waitFor(() -> !onDb(this::radioTimes).isEmpty(), STEP);
        // seconds listened (the waits move the clock on too) and one listen, for this radio only
        assertEquals(1, onDb(this::radioTimes).size());
        assertTrue(onDb(this::radioTimes).get(0).matches("Morning Coast FM 1[2-9] 1"));
    }

    @Test
    public void aBrowsingClientGetsTheFavouritesAndAnEmptyListStartsASync() throws Exception {
        // No startUp here, so the service's list is still empty when the client first browses.
        service = Host.musicService(app);
        helper = new MusicServiceHelper(app, MusicService.class) {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                // Appends instead of clearing, so the test can see the first, empty load and the
                // later, filled one in order.
                children.add(items.size() + " items");
                for (MediaBrowserCompat.MediaItem item : items) {
                    if (item.isPlayable()) children.add(item.getDescription().getTitle().toString());
                }
            }
        };
        helper.onStart();
        waitFor(() -> !children.isEmpty());
        assertEquals("0 items", children.get(0));
        // the sync that the empty list started fills the favourites, and the client hears of them
        waitFor(() -> children.contains("Jazz Harbor"), STEP);
        assertTrue(children.contains("Morning Coast FM"));
    }

    @Test
    public void anUnreachableStreamEndsPausedWithoutAPlayer() throws Exception {
        ownRadio("Gone", "http://localhost:8321/stream/gone");
        connect();
        helper.getTransportControls().play();
        // The session first reports playing; the stream then fails, leaving the state paused and
        // exoPlayer null.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED && player().exoPlayer == null, STEP);
    }
}
