package com.cylerex.dailytunes.Service;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.LiveData;
import androidx.media.session.MediaButtonReceiver;

import b.n.t;

import app.alarm.dao.PreferenceDao2;
import app.alarm.dao.RadioTimeDao;
import app.alarm.model.Preference;
import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;
import app.alarm.model.RadioTime;
import app.alarm.repository.PreferenceRepository;
import app.alarm.repository.StaleMonthCleaner;
import app.async.BackgroundRunner;
import app.playback.AudioPlayerBase;
import app.playback.MusicNetworkCallback;
import app.playback.PlaybackHost;
import app.playback.notification.PlaybackNotifier;
import app.player.media.RadioPlayer;
import app.sync.RadiosUpdater;
import app.sync.RadioTimesUploader;
import app.util.SelfRemovingObserver;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Receivers.ConnectivityReceiver;
import com.cylerex.dailytunes.Widget.HomeWidgetProvider;
import com.cylerex.dailytunes.Widget.HomeWidgetSmallProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Service managing the media.
 * It instantiates the player, which provides the interface of the actual media player.
 */
public class MusicService extends b.p.d_2 {
    /**
     * 10 000 ms is 10 s, the lower (exclusive) bound for recording a listening period.
     */
    public static final Long MIN_LISTEN_MS = 10000L;
    /**
     * 36 000 000 ms is 10 h, the upper (exclusive) bound for recording a listening period.
     */
    public static final Long MAX_LISTEN_MS = 36000000L;

    /** Automatically play the last played radio? */
    public static boolean autoResume = false;

    public boolean isInitialized;
    /** Whether a connection provided via Wi-Fi is required */
    public boolean wifiOnly;
    /** Timestamp of when the last radio has start playing, if any - used to measure the time spent listening */
    public Long playStartTime;
    public StaleMonthCleaner historyRepository;
    public PreferenceRepository radioRepository;
    public LiveData<List<RadioCountry>> radioList;
    public t<List<RadioCountry>> radioListObserver;
    public LiveData<Radio> lastRadio;
    public t<Radio> lastRadioObserver;
    public Radio currentRadio;
    public LiveData<Preference> settingsLiveData;
    public t<Preference> settingsObserver;
    public LiveData<Preference> wifiSettingLiveData;
    public t<Preference> wifiSettingObserver;
    public boolean initialized;

    public ConnectivityManager.NetworkCallback networkCallback;
    public ConnectivityManager connectivityManager;
    public PlaybackNotifier notificationBuilder;
    public AudioPlayerBase player;
    public MediaSessionCompat mediaSession;
    public SessionCallback sessionCallback;

    /**
     * Instantiates the MusicService and inizialises the player and the other objects needed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // This stays false until the first non-empty radio list arrives. Preference changes that
        // need the queue are ignored until then.
        isInitialized = false;
        radioRepository = new PreferenceRepository(getApplication());
        historyRepository = new StaleMonthCleaner(getApplication());
        // Create a MediaSessionCompat
        mediaSession = new MediaSessionCompat(this, "MusicService", null, null);
        // Enable callbacks from MediaButtons and TransportControls
        sessionCallback = new SessionCallback();
        mediaSession.g(sessionCallback);
        mediaSession.a.p(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS|
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS|
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

            // Set the session's token so that client activities can communicate with it.
            MediaSessionCompat.Token token = mediaSession.c();
            // The token must be non-null and may be stored only once. A second assignment throws.
            if (token == null) {
                throw new IllegalArgumentException("Session token may not be null.");
            }
            if (g != null) {
                throw new IllegalStateException("The session token has already been set.");
            }
            g = token;
            c_4.o0(token);

        // Initialise the notification builder
        notificationBuilder = new PlaybackNotifier(this);
        // Initialise the media player
        player = new RadioPlayer( this,  new MediaNotifier());
        //observe changes in the settings
        settingsLiveData = radioRepository.getQualityPreference();
        settingsLiveData.g(settingsObserver = this::onShuffleChanged);
        //observe the list of favourites and history
        Database database = Database.getDatabase(getApplication());
        PreferenceDao2 dao = database.radioDao();
        database.preferenceDao();
        radioList = dao.getRadios();
        // Empty lists are ignored. The first non-empty list fills the queue and selects a radio.
        // Later lists only notify browsing clients and do not rebuild the queue.
        radioList.g(radioListObserver = (List<RadioCountry> radios) -> {
            if (!radios.isEmpty()){
                if (!isInitialized) {
                    sessionCallback.appendRadios(radios);
                    // start from the last played radio, or from the first one
                    sessionCallback.selectRadio(lastRadio.d() != null? lastRadio.d() : radios.get(0).radio, true);
                    isInitialized = true;
                    // Auto-resume is observed only after the queue is filled, so the play request
                    // it may trigger finds items to play.
                    observeLastRadio();
                }
                else {
                    // notify the browsing clients that the list changed
                    a(getString(R.string.app_name));
                }
            }
        });
        //observe the last played radio
        lastRadio = dao.getLastRadio();
        // A non-forced select ignores the radio when it is already the current item, so a repeated
        // emission does not restart the stream.
        lastRadio.g(lastRadioObserver = (Radio radio) -> {
            if (radio != null) {
                sessionCallback.selectRadio(radio, false);
            }
        });
        // observe the setting for Wi-Fi stream
        wifiSettingLiveData = radioRepository.getWifiOnlyPreference();
        wifiSettingLiveData.g(wifiSettingObserver = this::onWifiOnlyChanged);
    }

    /**
     * Start observing changes applied to the auto-resume preference
     */
    public final void observeLastRadio(){
        LiveData<Preference> autoResumeLiveData = radioRepository.getAutoplayPreference();
        autoResumeLiveData.g(new SelfRemovingObserver(autoResumeLiveData,
                (t<Preference>) this::onAutoResumeChanged));
    }

    /**
     * Release the player and the session and remove observers when the service is destroyed
     */
    @Override
    public void onDestroy() {
        player.pause(true);
        mediaSession.a.a();

        // The network callback is unregistered only if it was registered by the Wi-Fi-only
        // preference.
        if (connectivityManager != null) {
            if (networkCallback != null)
                connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager = null;
        }
        // Every observer registered in onCreate is removed here, so the service is no longer
        // referenced after destruction.
        if (wifiSettingLiveData != null && wifiSettingObserver != null) {
            wifiSettingLiveData.k(wifiSettingObserver);
        }
        if (settingsLiveData != null && settingsObserver != null) {
            settingsLiveData.k(settingsObserver);
        }
        if (lastRadio != null && lastRadioObserver != null) {
            lastRadio.k(lastRadioObserver);
        }
        if (radioList != null && radioListObserver != null) {
            radioList.k(radioListObserver);
        }
    }

    /**
     * Handling actions needed when the user removes the app by swiping it away.
     * @param rootIntent intent from swipe action
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away stops the service as well.
        stopSelf();
    }

    /**
     * Forwards incoming media button intents to the media session
     * @param startIntent Intent received by the service
     * @return START_STICKY, the service remains running and try to recreate to recover
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        MediaButtonReceiver.d(mediaSession,startIntent);
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void d(String parentId, b.p.d_2.i_2<List<MediaBrowserCompat.MediaItem>> result) {
        result.a();
        List<RadioCountry> browseRadios = radioList.d();
        ArrayList<MediaBrowserCompat.MediaItem> radios = new ArrayList<>();
        // A missing preference counts as high quality. A non-numeric value makes parseInt throw.
        boolean highQuality = settingsLiveData.d() == null || Integer.parseInt(settingsLiveData.d().value) == 1;
        if (browseRadios != null) {
            for (RadioCountry radio : browseRadios) {
                radios.add(new MediaBrowserCompat.MediaItem(radio.radio.toMediaMetadata(highQuality).b(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.e(radios);
        //trigger update
        if (radioList.d() == null || radioList.d().isEmpty()){
            Handler handler = new Handler(Looper.getMainLooper());
            Executor service = Executors.newCachedThreadPool();
            RadiosUpdater fetchTask = new RadiosUpdater(null, getApplication(), 0, true);
            try {
                service.execute(new BackgroundRunner<>(handler, fetchTask));
            } catch (Exception e) {
                c.f.d.k.e_2.a().b(e);
            }
        }
    }

    /**
     * Allow root connections
     * @param clientPackageName package accessing the service
     * @param clientUid who accesses the service
     * @param rootHints intent from receiver
     * @return the browser root, with the content style hints
     */
    @Override
    public b.p.d_2.b_2 c(String clientPackageName, int clientUid, Bundle rootHints) {
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        return new b.p.d_2.b_2(getString(R.string.app_name), extras);
    }

    public void onAutoResumeChanged(Preference value){
        // Only the value 1 enables auto-resume, which also starts playback. This method never sets
        // the static flag back to false.
        if (value != null && Integer.parseInt(value.value) == 1) {
            autoResume = true;
            sessionCallback.f();
        }
    }

    public void onShuffleChanged(Preference value){
        // Changes that arrive before the queue is initialized are dropped.
        if (value != null && isInitialized) {
            sessionCallback.refreshQueue(Integer.parseInt(value.value) == 1);
        }
    }

    public void onWifiOnlyChanged(Preference value){
        // A null value leaves the state unchanged. The network callback is registered only once,
        // however often the preference is reported as on.
        if (value != null && Integer.parseInt(value.value) == 1) {
            wifiOnly = true;
            //register listener
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkCallback = new MusicNetworkCallback(this);
                NetworkRequest networkRequest = new NetworkRequest.Builder().build();
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }
        }
        else if (value != null) {
            wifiOnly = false;
            // Turning the preference off unregisters the callback and clears the manager, so
            // turning it on again registers a fresh one.
            if (connectivityManager != null) {
                if (networkCallback != null)
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                connectivityManager = null;
            }
        }
    }

    /**
     * @param metadata optional argument, for cases where the player may not have yet updated its own metadata
     * @param state buffer, pause, play
     */
    public void updateWidgets(Context context, int state, MediaMetadataCompat metadata){
        if (player != null) {

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            //update large widget
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, HomeWidgetProvider.class));
            Intent updateIntent = new Intent(context, HomeWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            // Callers may pass metadata the player has not applied yet. Otherwise the player's own
            // metadata is sent.
            updateIntent.putExtra("media", metadata != null ? metadata : ((RadioPlayer)player).metadata);
            updateIntent.putExtra("state", state);

            context.sendBroadcast(updateIntent);

            //update small widget
            int[] smallIds = widgetManager.getAppWidgetIds(new ComponentName(context, HomeWidgetSmallProvider.class));
            Intent updateSmallIntent = new Intent(context, HomeWidgetSmallProvider.class);
            updateSmallIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateSmallIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, smallIds);

            updateSmallIntent.putExtra("media", metadata != null ? metadata : ((RadioPlayer)player).metadata);
            updateSmallIntent.putExtra("state", state);

            context.sendBroadcast(updateSmallIntent);
        }
    }


    public static Intent createConnectivityIntent(MusicService ctx) {
        return new Intent("com.cylerex.dailytunes.ACTION.CONNECTIVITY_CHANGE")
                    .setClass(ctx.getApplicationContext(), ConnectivityReceiver.class)
                    .putExtra("com.cylerex.dailytunes.EXTRA.USE_CONSTANT", true);
    }

    public static void recordPlayStart(MusicService ctx) {
        ctx.playStartTime = SystemClock.elapsedRealtime();
        // The radio is captured at start, so the recorded time goes to the radio that was playing,
        // even if another one is selected later.
        ctx.currentRadio = ctx.lastRadio.d();
    }

    public static void recordListening(MusicService ctx) {
        try {
            // If playStartTime is null, the unboxing throws and the outer catch reports it.
            // syncPlayer only calls this after a start was recorded.
            long listenMs = SystemClock.elapsedRealtime() - ctx.playStartTime;
            // Own radios are never recorded. Periods of 10 s or less, or 10 h or more, are also
            // discarded.
            if (ctx.currentRadio != null && !ctx.currentRadio.isOwn && listenMs > MIN_LISTEN_MS && listenMs < MAX_LISTEN_MS) {
                StaleMonthCleaner repository = ctx.historyRepository;
                Radio radio = ctx.currentRadio;
                // listening periods are grouped by month
                String month = new SimpleDateFormat("yyMM", new Locale("en")).format(Calendar.getInstance().getTime());
                // The duration is stored in whole seconds, truncated. For example, 95 400 ms gives
                // 95.
                RadioTime period = new RadioTime(0L, radio.remoteId, radio.name, month, (int) (listenMs / 1000L), 1);
                Handler handler = new Handler(Looper.getMainLooper());
                Executor executor = Executors.newCachedThreadPool();
                Application application = repository.application;
                RadioTimeDao radioTimeDao = repository.radioTimeDao;
                RadioTimesUploader uploadTask = new RadioTimesUploader(application, radioTimeDao, period);
                try {
                    executor.execute(new BackgroundRunner<>(handler, uploadTask));
                } catch (Exception e) {
                    c.f.d.k.e_2.a().b(e);
                }
            }
        } catch(Exception ex) {
            c.f.d.k.e_2.a().b(ex);
        }
    }

    public class MediaNotifier extends PlaybackHost {

        public final NotificationPoster poster = new NotificationPoster();

        public class NotificationPoster {
            public final void post (final PlaybackStateCompat state) {
                if (MusicService.this.player != null) {
                    Notification notify = MusicService.this.notificationBuilder.buildNotification(MusicService.this.getApplicationContext(),
                            ((RadioPlayer) MusicService.this.player).metadata, state, MusicService.this.g);
                    // A fixed id makes each post replace the previous notification instead of
                    // adding a new one.
                    MusicService.this.notificationBuilder.notificationManager.notify(412, notify);
                }
            }
        }

    }

    public class SessionCallback extends MediaSessionCompat.a_2 {
        public final List<QueueItem> queue = new ArrayList<>();
        public int queueIndex = -1;
        public MediaMetadataCompat currentMetadata;

        @Override
        public void b(MediaDescriptionCompat description) {
            boolean alreadyInList = false;
            for (int i = 0; i < queue.size(); i++) {
                // Items are matched by media id, so a description already in the queue is ignored.
                if(queue.get(i).c_4.c.equals(description.c))
                    alreadyInList = true;
            }
            if (!alreadyInList) {
                queue.add(new QueueItem(null, description, description.hashCode()));
                // A newly added item becomes the current one and is loaded into the player.
                queueIndex = queue.size() - 1;
                mediaSession.a.c(queue);
                syncPlayer();
            }
        }

        @Override
        public void c(String action, Bundle extras) {
            if ("reorder_radios".equals(action)) {
                // The reorder action forces sorting by favourite order.
                rebuildQueue(settingsLiveData.d() == null || Integer.parseInt(settingsLiveData.d().value) == 1, true);
            }
        }

        @Override
        public void i(MediaDescriptionCompat description) {
            int index = -1;
            for (int i = 0; i < queue.size(); i++) {
                if(queue.get(i).c_4.c.equals(description.c)){
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                queue.remove(index);
                // This keeps queueIndex on the same item. For example, with 3 items and the
                // current one at index 2, removing index 0 gives index 1. Removing the current
                // item moves the selection to the previous one.
                if (index <= queueIndex) queueIndex -= 1;
                // Removing the first item while it was current leaves -1. That is reset to 0
                // unless the queue is now empty, in which case it stays -1.
                if (queueIndex < 0 && queue.size() > 0) queueIndex = 0;
                mediaSession.a.c(queue);
            }
        }

        @Override
        public void f() {
            //if network requirement for is set, check connectivity
            if (wifiOnly) {
                ConnectivityManager cm =
                        (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isConnected = activeNetwork != null &&
                                      activeNetwork.isConnected();
                if (!isConnected) {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.cylerex.dailytunes.EXTRA.TOAST_ERROR", getString(R.string.no_connection_wifi, getString(R.string.wifi_only)));
                    mediaSession.a.e(bundle);
                    return;
                }
            }

            //post delayed if queue not set yet (the list may be still be downloading)
            if (queue.isEmpty()) {
                Handler handler = new Handler();
                handler.postDelayed(this::f, 100L);
                return;
            }

            // Playback marks the channel as in use, and pausing clears the flag. syncPlayer reads
            // it to decide whether to refresh the notification.
            PlaybackNotifier.channelCreated = true;
            if (currentMetadata == null) {
                // If nothing has been loaded yet, the current queue item is loaded first.
                h();
            }
            RadioPlayer radioPlayer = ((RadioPlayer)player);
            String mediaUrl = radioPlayer.metadata.c("android.media.metadata.MEDIA_URI");
            // A different URL releases the old stream before starting the new one. The same URL is
            // only restarted when it is not already playing.
            if (!mediaUrl.equals(radioPlayer.streamUrl)) {
                radioPlayer.release();
                radioPlayer.streamUrl = mediaUrl;
                radioPlayer.play(mediaUrl);
                radioPlayer.start();
            }
            else if (!radioPlayer.isPlaying) {
                radioPlayer.play(mediaUrl);
                radioPlayer.start();
            }
        }

        @Override
        public void g(String mediaId, Bundle extras) {
            f();
        }

        /**
         * Stop playback.
         */
        @Override
        public void e() {
            player.stop();
        }

        /**
         * Skip to the next item in the queue.
         */
        @Override
        public void k() {
            if (queue.isEmpty())
                return;

            // This wraps around: with 5 items, index 4 goes to 0.
            int nextIndex = (queueIndex + 1) % queue.size();
            // Skipping never changes queueIndex directly. It stores the target as the last radio,
            // and the last-radio observer then selects it and syncs the player.
            radioRepository.setLastRadio(queue.get(nextIndex).c_4.c);
        }

        /**
         * Skip to the previous item in the queue.
         */
        @Override
        public void l() {
            if (queue.isEmpty())
                return;

            // Going back from index 0 (or -1) wraps to the last item.
            int nextIndex = queueIndex > 0 ? queueIndex -1 : queue.size() -1;
            radioRepository.setLastRadio(queue.get(nextIndex).c_4.c);
        }

        @Override
        public void m(long id) {
            if (queue.isEmpty())
                return;

            for (int i = 0; i < queue.size(); i++) {
                // Queue ids are description hash codes, assigned when the items are added.
                if (id == queue.get(i).d) {
                    radioRepository.setLastRadio(queue.get(i).c_4.c);
                    break;
                }
            }
        }

        @Override
        public void n() {
            PlaybackNotifier.channelCreated = false;
            player.pause(false);
            mediaSession.f(false);
        }

        /**
         * Sets the media if needed and reloads it.
         */
        @Override
        public void h() {
            // There is nothing to load while the queue is empty.
            if (queueIndex < 0 && queue.isEmpty()) {
                return;
            }
            AudioPlayerBase player = MusicService.this.player;
            // Metadata is rebuilt only when the player has none or its URI differs from the
            // current item's, so the same stream keeps its metadata.
            if (((RadioPlayer)player).metadata == null ||
                    !((RadioPlayer)player).metadata.c("android.media.metadata.MEDIA_URI")
                            .equals(queue.get(queueIndex).c_4.j.toString())) {
                MediaDescriptionCompat description = queue.get(queueIndex).c_4;
                MediaMetadataCompat.b_2 builder = new MediaMetadataCompat.b_2();
                builder.c(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.c);
                builder.c(MediaMetadataCompat.METADATA_KEY_TITLE, description.d.toString());
                builder.c(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, description.j.toString());
                // A missing icon is stored as an empty string.
                builder.c(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, description.h != null ? description.h.toString() : "");
                currentMetadata = builder.a();
                ((RadioPlayer)player).metadata = currentMetadata;
                ((RadioPlayer)player).onMetadataChanged(null);
                // The session is activated the first time media is loaded.
                if (!mediaSession.e()) {
                    mediaSession.f(true);
                }
            }
        }



        public void appendRadios(List<RadioCountry> radios) {
            boolean highQuality = settingsLiveData.d() == null || Integer.parseInt(settingsLiveData.d().value) == 1;
            for (RadioCountry radio : radios) {
                MediaDescriptionCompat desc = radio.radio.toMediaMetadata(highQuality).b();
                queue.add(new QueueItem(null, desc, desc.hashCode()));
            }
            // The last appended item becomes current until a radio is selected.
            queueIndex = queue.size() - 1;
            mediaSession.a.c(queue);
        }

        public void refreshQueue(boolean shuffle) {
            rebuildQueue(shuffle, false);
            syncPlayer();
        }

        public final void rebuildQueue(boolean shuffle, boolean force) {
            List<RadioCountry> radios = radioList.d();
            if (radios == null || radios.isEmpty()) {
                return;
            }

            // Sorting happens only on the explicit reorder action. It reorders the live list in
            // place.
            if (force && radios.size() > 1) {
                Collections.sort(radios, RadioCountry::compareByFavouriteOrder);
            }

            queue.clear();
            int index = 0;
            for(RadioCountry radioEntry: radios) {
                MediaDescriptionCompat desc = radioEntry.radio.toMediaMetadata(shuffle).b();
                queue.add(new QueueItem(null, desc, desc.hashCode()));
                // queueIndex follows the current radio by id. If that radio is no longer in the
                // list, the index is left unchanged.
                if (currentMetadata != null && Long.parseLong(currentMetadata.c(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) == radioEntry.radio.id)
                    queueIndex = index;
                index++;
            }

            mediaSession.a.c(queue);

        }

        public final void syncPlayer(){
            // Clearing currentMetadata makes f() reload through h(). h() only rebuilds the
            // metadata when the stream URI differs from the player's.
            currentMetadata = null;
            // reload the current media
            h();

            RadioPlayer radioPlayer = ((RadioPlayer) player);
            //if was playing, keep on playing
            if (radioPlayer.isPlaying) {
                //record listening before interrupting/spawning of a new stream
                if (playStartTime != null)
                    recordListening(MusicService.this);
                // If playback was running, the new item is played right away.
                recordPlayStart(MusicService.this);
                f();
            }
            else {
                //if was paused, refresh the metadata
                if (PlaybackNotifier.channelCreated) {
                    PlaybackHost host = radioPlayer.serviceCallback;
                    PlaybackStateCompat state = radioPlayer.buildPlaybackState();
                    ((MediaNotifier) host).poster.post(state);
                }
                updateWidgets(getApplicationContext(), 2, null);
            }
        }

        /**
         * Selects the given radio in the queue; when forced, it is also stored as the last radio.
         */
        public void selectRadio(Radio radio, boolean force) {
            if (queue.isEmpty())
                return;

            for (int i = 0; i < queue.size(); i++) {
                // Queue media ids are the radio id as a string.
                if (queue.get(i).c_4.c.equals(radio.id +"")) {
                    // A forced select also stores the radio as the last radio. The resulting
                    // last-radio emission then takes the non-forced path and returns early,
                    // because queueIndex already equals i, so the player is not synced twice.
                    if (force)
                        radioRepository.setLastRadio(radio.id +"");
                    else if (queueIndex == i)
                        return;
                    queueIndex = i;
                    syncPlayer();
                    break;
                }
            }

        }
    }
}
