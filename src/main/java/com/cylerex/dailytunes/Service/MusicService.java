/*
 * A media browser service that plays radio streams from a local list of favourites and history and
 * exposes them to media clients, notifications and home screen widgets. onCreate builds a media
 * session, a RadioPlayer and LiveData observers for the radio list, the last played radio and the
 * quality and Wi-Fi preferences. SessionCallback keeps a queue that mirrors the radio list and an
 * index into it, and syncPlayer pushes the selected item into the player. Skip commands only store
 * the chosen radio through the preference repository. Listening time is measured between
 * recordPlayStart and recordListening and uploaded in the background, grouped by month.
 */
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
import androidx.lifecycle.Observer;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import app.alarm.dao.RadioDao;
import app.alarm.dao.RadioTimeDao;
import app.alarm.model.Preference;
import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;
import app.alarm.model.RadioProgram;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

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
public class MusicService extends MediaBrowserServiceCompat {
    /**
     * Bounds on a listening period worth recording: 10000 ms is 10 seconds and 36000000 ms is 10
     * hours, and recordListening accepts only values strictly between them.
     */
    public static final Long MIN_LISTEN_MS = 10000L;
    public static final Long MAX_LISTEN_MS = 36000000L;

    /** Automatically play the last played radio? */
    public static boolean autoResume = false;

    /**
     * Stays false until the first non-empty radio list has filled the queue; quality changes are
     * ignored before then.
     */
    public boolean isInitialized;
    /** Whether a connection provided via Wi-Fi is required */
    public boolean wifiOnly;
    /** Timestamp of when the last radio has start playing, if any - used to measure the time spent listening */
    public Long playStartTime;
    /**
     * Supplies the Application and the period DAO that recordListening hands to the upload task.
     */
    public StaleMonthCleaner staleMonthCleaner;
    public PreferenceRepository preferenceRepository;
    public LiveData<List<RadioCountry>> radioList;
    public Observer<List<RadioCountry>> radioListObserver;
    public LiveData<Radio> lastRadio;
    public Observer<Radio> lastRadioObserver;
    /**
     * The radio captured by recordPlayStart, so the listening time is charged to the radio that
     * was playing rather than to the newly selected one.
     */
    public Radio currentRadio;
    public LiveData<Preference> qualityLiveData;
    public Observer<Preference> qualityObserver;
    public LiveData<Preference> wifiSettingLiveData;
    public Observer<Preference> wifiSettingObserver;
    public boolean isStarted;

    /**
     * Registered only while the Wi-Fi-only preference is on; connectivityManager is non-null
     * exactly while this callback is registered.
     */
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
        // Order matters here: the session and sessionCallback must exist before the player and the
        // observers, because the observers call into sessionCallback as soon as data arrives.
        super.onCreate();
        isInitialized = false;
        preferenceRepository = new PreferenceRepository(getApplication());
        staleMonthCleaner = new StaleMonthCleaner(getApplication());
        // Create a MediaSessionCompat
        mediaSession = new MediaSessionCompat(this, "MusicService", null, null);
        // Enable callbacks from MediaButtons and TransportControls
        sessionCallback = new SessionCallback();
        // The flags make the session receive media button, transport control and queue commands,
        // which are routed to SessionCallback.
        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS|
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS|
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

            // Set the session's token so that client activities can communicate with it.
            MediaSessionCompat.Token token = mediaSession.getSessionToken();
            // The root id returned by onGetRoot and the id passed to notifyChildrenChanged are
            // both the app name string, so browsing clients reload that one list.
            setSessionToken(token);

        // Initialise the notification builder
        notificationBuilder = new PlaybackNotifier(this);
        // Initialise the media player
        player = new RadioPlayer( this,  new MediaNotifier());
        //observe changes in the stream quality setting
        qualityLiveData = preferenceRepository.getQualityPreference();
        // The observer is kept in a field so onDestroy can remove it; observeForever registrations
        // are not tied to any lifecycle.
        qualityLiveData.observeForever(qualityObserver = this::onQualityChanged);
        //observe the list of favourites and history
        Database database = Database.getDatabase(getApplication());
        RadioDao dao = database.radioDao();
        radioList = dao.getRadios();
        // Only the first non-empty list builds the queue and selects a radio, with force so it is
        // also stored as the last radio; later lists only tell browsing clients to reload. An
        // empty list is ignored in both cases.
        radioList.observeForever(radioListObserver = (List<RadioCountry> radios) -> {
            if (!radios.isEmpty()){
                if (!isInitialized) {
                    sessionCallback.appendRadios(radios);
                    // start from the last played radio, or from the first one
                    sessionCallback.selectRadio(lastRadio.getValue() != null? lastRadio.getValue() : radios.get(0).radio, true);
                    isInitialized = true;
                    observeAutoResume();
                }
                else {
                    // notify the browsing clients that the list changed
                    notifyChildrenChanged(getString(R.string.app_name));
                }
            }
        });
        //observe the last played radio
        lastRadio = dao.getLastRadio();
        // A non-null last radio is selected without force, so selectRadio returns early when it is
        // already the current queue item and skips a reload.
        lastRadio.observeForever(lastRadioObserver = (Radio radio) -> {
            if (radio != null) {
                sessionCallback.selectRadio(radio, false);
            }
        });
        // observe the setting for Wi-Fi stream
        wifiSettingLiveData = preferenceRepository.getWifiOnlyPreference();
        wifiSettingLiveData.observeForever(wifiSettingObserver = this::onWifiOnlyChanged);
    }

    /**
     * Start observing changes applied to the auto-resume preference
     */
    public final void observeAutoResume(){
        // Called once, after the first queue is built, so onAutoResumeChanged can start playback
        // with a filled queue.
        LiveData<Preference> autoResumeLiveData = preferenceRepository.getAutoplayPreference();
        // The observer is wrapped in a SelfRemovingObserver that receives the LiveData; no field
        // keeps it, so onDestroy does not remove it.
        autoResumeLiveData.observeForever(new SelfRemovingObserver(autoResumeLiveData,
                (Observer<Preference>) this::onAutoResumeChanged));
    }

    /**
     * Release the player and the session and remove observers when the service is destroyed
     */
    @Override
    public void onDestroy() {
        // Tear down in reverse of setup: stop the player, release the session, unregister the
        // network callback, then detach every observer stored in onCreate.
        player.pause(true);
        mediaSession.release();

        if (connectivityManager != null) {
            if (networkCallback != null)
                connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager = null;
        }
        if (wifiSettingLiveData != null && wifiSettingObserver != null) {
            wifiSettingLiveData.removeObserver(wifiSettingObserver);
        }
        if (qualityLiveData != null && qualityObserver != null) {
            qualityLiveData.removeObserver(qualityObserver);
        }
        if (lastRadio != null && lastRadioObserver != null) {
            lastRadio.removeObserver(lastRadioObserver);
        }
        if (radioList != null && radioListObserver != null) {
            radioList.removeObserver(radioListObserver);
        }
    }

    /**
     * Handling actions needed when the user removes the app by swiping it away.
     * @param rootIntent intent from swipe action
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service when its task is swiped away instead of keeping it running in the
        // background.
        stopSelf();
    }

    /**
     * Forwards incoming media button intents to the media session
     * @param startIntent Intent received by the service
     * @return START_STICKY, the service remains running and try to recreate to recover
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Media button intents are turned into session callbacks; START_STICKY asks the system to
        // recreate the service if it is killed.
        MediaButtonReceiver.handleIntent(mediaSession,startIntent);
        return START_STICKY;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach is followed by sendResult in the same call, so the result is always delivered
        // synchronously.
        result.detach();
        List<RadioCountry> browseRadios = radioList.getValue();
        ArrayList<MediaBrowserCompat.MediaItem> radios = new ArrayList<>();
        // A missing quality preference counts as high quality; otherwise only the value "1" does.
        // A non-numeric value makes parseInt throw.
        boolean highQuality = qualityLiveData.getValue() == null || Integer.parseInt(qualityLiveData.getValue().value) == 1;
        if (browseRadios != null) {
            for (RadioCountry radio : browseRadios) {
                radios.add(new MediaBrowserCompat.MediaItem(radio.radio.toMediaMetadata(highQuality).getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(radios);
        //trigger update
        if (radioList.getValue() == null || radioList.getValue().isEmpty()){
            Handler handler = new Handler(Looper.getMainLooper());
            Executor service = Executors.newCachedThreadPool();
            RadiosUpdater fetchTask = new RadiosUpdater(null, getApplication(), 0, true);
            try {
                service.execute(new BackgroundRunner<>(handler, fetchTask));
            } catch (Exception e) {
                // A failure to schedule the fetch is reported and not thrown, so browsing still
                // gets its empty result.
                FirebaseCrashlytics.getInstance().recordException(e);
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
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The content style extras announce that the client may apply style hints, with the same
        // hint value for browsable and playable items.
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        return new BrowserRoot(getString(R.string.app_name), extras);
    }

    /**
     * Only the value "1" turns auto-resume on and starts playback; any other value leaves the
     * static flag as it was.
     */
    public void onAutoResumeChanged(Preference value){
        if (value != null && Integer.parseInt(value.value) == 1) {
            autoResume = true;
            sessionCallback.onPlay();
        }
    }

    /**
     * A quality change rebuilds the queue with new stream URIs and reloads the player, but only
     * after the first queue exists.
     */
    public void onQualityChanged(Preference value){
        if (value != null && isInitialized) {
            sessionCallback.refreshQueue(Integer.parseInt(value.value) == 1);
        }
    }

    /**
     * On "1" a network callback is registered once; a repeated "1" finds connectivityManager set
     * and does nothing. Any other non-null value unregisters it, and null changes nothing.
     */
    public void onWifiOnlyChanged(Preference value){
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
        // Two broadcasts go out, one per widget provider, each listing that provider's widget ids;
        // without a player nothing is sent.
        if (player != null) {

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            //update large widget
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, HomeWidgetProvider.class));
            Intent updateIntent = new Intent(context, HomeWidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            // The metadata argument wins when given, because the player's own metadata may not be
            // updated yet.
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
        // An explicit intent aimed at ConnectivityReceiver, carrying a flag extra that the
        // receiver can read.
        return new Intent("com.cylerex.dailytunes.ACTION.CONNECTIVITY_CHANGE")
                    .setClass(ctx.getApplicationContext(), ConnectivityReceiver.class)
                    .putExtra("com.cylerex.dailytunes.EXTRA.USE_CONSTANT", true);
    }

    public static void recordPlayStart(MusicService ctx) {
        // elapsedRealtime is monotonic, so changes to the wall clock do not distort the measured
        // duration.
        ctx.playStartTime = SystemClock.elapsedRealtime();
        ctx.currentRadio = ctx.lastRadio.getValue();
    }

    public static void recordListening(MusicService ctx) {
        try {
            // Example: a start 95,500 ms ago gives listenMs 95500, which passes both bounds and is
            // stored as 95 seconds after integer division.
            long listenMs = SystemClock.elapsedRealtime() - ctx.playStartTime;
            // Periods are skipped when no radio was captured, when the radio is marked isOwn, or
            // when the duration is outside the bounds.
            if (ctx.currentRadio != null && !ctx.currentRadio.isOwn && listenMs > MIN_LISTEN_MS && listenMs < MAX_LISTEN_MS) {
                StaleMonthCleaner repository = ctx.staleMonthCleaner;
                Radio radio = ctx.currentRadio;
                // listening periods are grouped by month
                String month = new SimpleDateFormat("yyMM", new Locale("en")).format(Calendar.getInstance().getTime());
                RadioProgram period = new RadioProgram(0L, radio.idCountry, radio.name, month, (int) (listenMs / 1000L), 1);
                Handler handler = new Handler(Looper.getMainLooper());
                Executor executor = Executors.newCachedThreadPool();
                Application application = repository.application;
                RadioTimeDao radioTimeDao = repository.periodDao;
                RadioTimesUploader uploadTask = new RadioTimesUploader(application, radioTimeDao, period);
                try {
                    // The upload runs on a new cached thread pool, and a main-thread Handler is
                    // handed to the runner.
                    executor.execute(new BackgroundRunner<>(handler, uploadTask));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch(Exception ex) {
            // Any exception, including the unboxing of a null playStartTime, is reported instead
            // of propagating into playback code.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The PlaybackHost given to RadioPlayer; syncPlayer reaches it through the player's
     * serviceCallback and casts it back to this type to post notifications.
     */
    public class MediaNotifier extends PlaybackHost {

        public final MusicService musicService = MusicService.this;
        public final NotificationPoster poster = new NotificationPoster();

        public class NotificationPoster {
            public final MediaNotifier mediaNotifier = MediaNotifier.this;

            /**
             * Builds the notification from the player's current metadata, the given state and the
             * session token; the fixed id makes each post replace the previous notification.
             */
            public final void post (final PlaybackStateCompat state) {
                if (MusicService.this.player != null) {
                    Notification notify = MusicService.this.notificationBuilder.buildNotification(MusicService.this.getApplicationContext(),
                            ((RadioPlayer) MusicService.this.player).metadata, state, MusicService.this.getSessionToken());
                    MusicService.this.notificationBuilder.notificationManager.notify(412, notify);
                }
            }
        }

    }

    public class SessionCallback extends MediaSessionCompat.Callback {
        /**
         * Mirrors the radio list as session queue items, each with a queue id derived from its
         * description's hashCode; queueIndex is -1 until an item is selected.
         */
        public final List<QueueItem> queue = new ArrayList<>();
        public int queueIndex = -1;
        /**
         * Null means the player must be reloaded; onPlay calls onPrepare whenever it is null.
         */
        public MediaMetadataCompat currentMetadata;

        /**
         * Duplicates are detected by media id. A new item becomes the current one and is loaded at
         * once through syncPlayer.
         */
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            boolean alreadyInList = false;
            for (int i = 0; i < queue.size(); i++) {
                if(queue.get(i).getDescription().getMediaId().equals(description.getMediaId()))
                    alreadyInList = true;
            }
            if (!alreadyInList) {
                queue.add(new QueueItem(description, description.hashCode()));
                queueIndex = queue.size() - 1;
                mediaSession.setQueue(queue);
                syncPlayer();
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Re-sorts the list by favourite order and rebuilds the queue with the current
            // quality; the player is not reloaded.
            if ("reorder_radios".equals(action)) {
                rebuildQueue(qualityLiveData.getValue() == null || Integer.parseInt(qualityLiveData.getValue().value) == 1, true);
            }
        }

        /**
         * Keeps queueIndex on the same item. Example: queue A, B, C with index 2; removing A gives
         * index 1, still C. Removing the only selected first item drops the index to -1, which is
         * reset to 0 if items remain.
         */
        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            int index = -1;
            for (int i = 0; i < queue.size(); i++) {
                if(queue.get(i).getDescription().getMediaId().equals(description.getMediaId())){
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                queue.remove(index);
                if (index <= queueIndex) queueIndex -= 1;
                if (queueIndex < 0 && queue.size() > 0) queueIndex = 0;
                mediaSession.setQueue(queue);
            }
        }

        /**
         * With Wi-Fi-only set and no connected Wi-Fi network, the error text is put in the session
         * extras for clients to show, and nothing plays.
         */
        @Override
        public void onPlay() {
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
                    mediaSession.setExtras(bundle);
                    return;
                }
            }

            //post delayed if queue not set yet (the list may be still be downloading)
            if (queue.isEmpty()) {
                // An empty queue retries every 100 ms on the calling thread's looper until the
                // radio list arrives.
                Handler handler = new Handler();
                handler.postDelayed(this::onPlay, 100L);
                return;
            }

            // Playback marks the notification as in use, and stopping clears the flag. syncPlayer
            // reads it to decide whether to refresh the notification.
            PlaybackNotifier.notificationActive = true;
            // Three cases follow: a new stream URL releases the player and starts the new stream;
            // the same URL while stopped restarts it; the same URL while playing does nothing.
            if (currentMetadata == null) {
                onPrepare();
            }
            RadioPlayer radioPlayer = ((RadioPlayer)player);
            String mediaUrl = radioPlayer.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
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
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Plays the currently selected item; mediaId and extras are not read.
            onPlay();
        }

        /**
         * Stop playback.
         */
        @Override
        public void onPause() {
            // Calls the player's stop method, while onStop below calls pause with false.
            player.stop();
        }

        /**
         * Skip to the next item in the queue.
         */
        @Override
        public void onSkipToNext() {
            // Selection is made only by storing the next radio as the last radio; queueIndex is
            // not changed here. Example: index 4 in a queue of 5 wraps to 0.
            if (queue.isEmpty())
                return;

            int nextIndex = (queueIndex + 1) % queue.size();
            preferenceRepository.setLastRadio(queue.get(nextIndex).getDescription().getMediaId());
        }

        /**
         * Skip to the previous item in the queue.
         */
        @Override
        public void onSkipToPrevious() {
            // Mirrors onSkipToNext: from index 0, or from -1, it wraps to the last item.
            if (queue.isEmpty())
                return;

            int nextIndex = queueIndex > 0 ? queueIndex -1 : queue.size() -1;
            preferenceRepository.setLastRadio(queue.get(nextIndex).getDescription().getMediaId());
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // Matches the id against the hashCode-based queue ids; an unknown id stores nothing.
            if (queue.isEmpty())
                return;

            for (int i = 0; i < queue.size(); i++) {
                if (id == queue.get(i).getQueueId()) {
                    preferenceRepository.setLastRadio(queue.get(i).getDescription().getMediaId());
                    break;
                }
            }
        }

        @Override
        public void onStop() {
            // Clears the flag first, so a following syncPlayer will not repost the notification,
            // then deactivates the session.
            PlaybackNotifier.notificationActive = false;
            player.pause(false);
            mediaSession.setActive(false);
        }

        /**
         * Sets the media if needed and reloads it.
         */
        @Override
        public void onPrepare() {
            // Returns only when nothing is selected and the queue is empty.
            if (queueIndex < 0 && queue.isEmpty()) {
                return;
            }
            AudioPlayerBase player = MusicService.this.player;
            // Rebuilds only when the player has no metadata or its stream URI differs from the
            // selected item's; otherwise currentMetadata stays as it was.
            if (((RadioPlayer)player).metadata == null ||
                    !((RadioPlayer)player).metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                            .equals(queue.get(queueIndex).getDescription().getMediaUri().toString())) {
                MediaDescriptionCompat description = queue.get(queueIndex).getDescription();
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId());
                builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, description.getTitle().toString());
                builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, description.getMediaUri().toString());
                // An item without an icon gets an empty icon URI instead of null.
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, description.getIconUri() != null ? description.getIconUri().toString() : "");
                currentMetadata = builder.build();
                ((RadioPlayer)player).metadata = currentMetadata;
                ((RadioPlayer)player).onMetadataChanged(null);
                if (!mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }
            }
        }



        /**
         * Adds every radio and points queueIndex at the last item; onCreate then calls selectRadio
         * with force to pick the real starting radio.
         */
        public void appendRadios(List<RadioCountry> radios) {
            boolean highQuality = qualityLiveData.getValue() == null || Integer.parseInt(qualityLiveData.getValue().value) == 1;
            for (RadioCountry radio : radios) {
                MediaDescriptionCompat desc = radio.radio.toMediaMetadata(highQuality).getDescription();
                queue.add(new QueueItem(desc, desc.hashCode()));
            }
            queueIndex = queue.size() - 1;
            mediaSession.setQueue(queue);
        }

        /**
         * Used when the quality changes: the rebuilt queue carries new URIs, and syncPlayer
         * reloads the player if the current URI changed.
         */
        public void refreshQueue(boolean highQuality) {
            rebuildQueue(highQuality, false);
            syncPlayer();
        }

        /**
         * With force the shared radio list is sorted in place, so later reads of radioList see the
         * new order. An empty or missing list leaves the queue untouched.
         */
        public final void rebuildQueue(boolean highQuality, boolean force) {
            List<RadioCountry> radios = radioList.getValue();
            if (radios == null || radios.isEmpty()) {
                return;
            }

            if (force && radios.size() > 1) {
                Collections.sort(radios, RadioCountry::compareByFavouriteOrder);
            }

            queue.clear();
            int index = 0;
            for(RadioCountry radioEntry: radios) {
                MediaDescriptionCompat desc = radioEntry.radio.toMediaMetadata(highQuality).getDescription();
                queue.add(new QueueItem(desc, desc.hashCode()));
                // queueIndex follows the current radio by id. If that radio is no longer in the
                // list, the index is left unchanged, but no further than the new last item.
                if (currentMetadata != null && Long.parseLong(currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) == radioEntry.radio.id)
                    queueIndex = index;
                index++;
            }
            // Example: index 5 and a new list of 3 that lacks the current radio leaves 5, which is
            // clamped to 2.
            if (queueIndex >= queue.size()) queueIndex = queue.size() - 1;

            mediaSession.setQueue(queue);

        }

        /**
         * Call after queueIndex or the queue changes; it loads the selected item and then either
         * resumes playback or refreshes the paused views.
         */
        public final void syncPlayer(){
            // Clearing currentMetadata makes onPlay() reload through onPrepare(), which only rebuilds the
            // metadata when the stream URI differs from the player's.
            currentMetadata = null;
            // reload the current media
            onPrepare();

            // When playing, the period of the previous radio is saved before a new period is
            // started, so time is never charged to the wrong radio.
            RadioPlayer radioPlayer = ((RadioPlayer) player);
            //if was playing, keep on playing
            if (radioPlayer.isPlaying) {
                //record listening before interrupting/spawning of a new stream
                if (playStartTime != null)
                    recordListening(MusicService.this);
                recordPlayStart(MusicService.this);
                onPlay();
            }
            else {
                //if was paused, refresh the metadata
                if (PlaybackNotifier.notificationActive) {
                    // The player's host is the MediaNotifier created in onCreate, which this cast
                    // relies on.
                    PlaybackHost host = radioPlayer.serviceCallback;
                    PlaybackStateCompat state = radioPlayer.buildPlaybackState();
                    ((MediaNotifier) host).poster.post(state);
                }
                // Widgets always receive the paused state here, with the player's own metadata.
                updateWidgets(getApplicationContext(), PlaybackStateCompat.STATE_PAUSED, null);
            }
        }

        /**
         * Selects the given radio in the queue; when forced, it is also stored as the last radio.
         */
        public void selectRadio(Radio radio, boolean force) {
            // Matches the radio by its id as a string. With force the radio is stored as the last
            // radio and reloaded even when already selected; without force an already selected
            // radio returns at once. A radio not in the queue changes nothing.
            if (queue.isEmpty())
                return;

            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getDescription().getMediaId().equals(radio.id +"")) {
                    if (force)
                        preferenceRepository.setLastRadio(radio.id +"");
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
