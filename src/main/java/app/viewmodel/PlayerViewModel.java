/*
 * Plays an alarm as an internet radio stream. The constructor merges the scheduled alarm and two
 * preference rows into mediatorData, and once all three have arrived, startPlayback arms a
 * ten-second timeout, a connectivity receiver and the alarm volume. Whichever of the receiver or
 * the timeout fires first calls playStation. That method plays the stream through ExoPlayer or the
 * alarm sound through MediaPlayer, and stopPlayback undoes all of it.
 */
package app.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.room.RoomSQLiteQuery;

import app.alarm.dao.PreferenceDaoImpl;
import app.alarm.dao.PreferenceLiveData;
import app.alarm.dao.AlarmsPreferenceLiveData;
import app.alarm.dao.PreferenceSingleLiveData;
import app.alarm.dao.PreferenceDao;
import app.alarm.model.AlarmSnapshot;
import app.alarm.model.Preference;
import app.alarm.repository.AlarmRepository;
import app.helpers.metadata.RegexPatterns;

import app.util.AppHelpers;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.Util;

import com.cylerex.dailytunes.Activities.BlankActivity;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import okhttp3.OkHttpClient;

import java.util.regex.Matcher;

public class PlayerViewModel extends AndroidViewModel implements AudioManager.OnAudioFocusChangeListener {

	public final AlarmRepository alarmRepository;


	/**
	 * 0 does nothing, a positive id loads that schedule into mediatorData, and -1 starts playback
	 * at once with no alarm, which makes playStation use the alarm sound.
	 */
	public final MutableLiveData<Integer> scheduleId;

	/**
	 * Starts as the please-wait text and is replaced by the no-connection text on timeout, or by
	 * stream titles from ICY metadata.
	 */
	public final MutableLiveData<String> statusMessage;
	public final MutableLiveData<String> stationName;
	public final MutableLiveData<String> alarmName;
	/**
	 * Carries mixed types: the AlarmSnapshot, and Preference rows keyed quality or
	 * key_inapp_alarms, which the observer tells apart by type and key.
	 */
	public final MediatorLiveData<Object> mediatorData;
	public final LiveData<Preference> adsRemovalPref;

	public SimpleExoPlayer exoPlayer;
	public MediaPlayer alarmPlayer;

	public boolean keepPlaying;
	/**
	 * Set by cancelAlarm and cleared by playStation; a playAlarm that finds it set stops its
	 * player right after starting.
	 */
	public boolean alarmStopped;
	/**
	 * Once playStation has picked the alarm sound, the mediator observer no longer starts
	 * playback.
	 */
	public boolean useFallbackUri;
	/**
	 * The loaded flags are set even when a preference row is missing and arrives as null, so a
	 * missing row does not block playback.
	 */
	public boolean qualityLoaded;
	public boolean alarmSettingLoaded;

	public AlarmSnapshot currentAlarm;

	public Preference alarmPref;
	public Preference qualityPref;

	public Uri streamUri;
	public BroadcastReceiver connectivityReceiver;

	public AudioManager audioManager;
	public AudioFocusRequest audioFocusRequest;
	/**
	 * Raw music-stream index read in startPlayback before any change; timeoutHandler is non-null
	 * only after that read, and stopPlayback uses this to decide whether to restore it.
	 */
	public int savedVolume;

	public Handler timeoutHandler;
	public Runnable connectionTimeoutTask;

	public Handler volumeRampHandler;
	public Runnable volumeRampTask;


	public PlayerViewModel(Application application) {
		super(application);
		alarmRepository = new AlarmRepository(application);

		Database db = Database.getDatabase(application);
		PreferenceDao store = db.preferenceDao();

		this.scheduleId = new MutableLiveData<>(0);
		this.statusMessage = new MutableLiveData<>(getApplication().getString(R.string.please_wait));
		this.stationName = new MutableLiveData<>("");
		this.alarmName = new MutableLiveData<>("");

		this.mediatorData = new MediatorLiveData<>();

		// Observed forever because a ViewModel has no lifecycle owner; the observer removes itself
		// after starting playback, so later preference changes do not restart it.
		this.mediatorData.observeForever(new Observer<Object>() {
			@Override
			public void onChanged(Object o) {
				if (o instanceof AlarmSnapshot) {
					currentAlarm = (AlarmSnapshot) o;
					stationName.setValue(currentAlarm.radio.name);
					alarmName.setValue(currentAlarm.alarm.name);
				} else if (o instanceof Preference && ((Preference) o).key.equals("quality")) {
					qualityPref = (Preference) o;
				} else if (o instanceof Preference && ((Preference) o).key.equals("key_inapp_alarms")) {
					alarmPref = (Preference) o;
				}

				if (currentAlarm != null && qualityLoaded && alarmSettingLoaded && !useFallbackUri) {
					startPlayback();
					mediatorData.removeObserver(this);
				}
			}
		});

		// A null result from switchMap emits nothing, so ids of 0 or below never reach the
		// mediator; -1 instead starts playback without waiting for the alarm or preferences.
		LiveData<AlarmSnapshot> scheduleLiveData = Transformations.switchMap(this.scheduleId, scheduleId -> {
			if (scheduleId > 0) {
				return alarmRepository.getScheduleById(scheduleId);
			} else if (scheduleId == -1) {
				startPlayback();
			}
			return null;
		});

		PreferenceDaoImpl dao = (PreferenceDaoImpl) store;
		RoomSQLiteQuery qualityQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'quality'", 0);
		LiveData<Preference> qualityPrefLiveData = Transformations.distinctUntilChanged(new PreferenceLiveData(dao, dao.database.getQueryExecutor(), qualityQuery).getLiveData());

		dao = (PreferenceDaoImpl) store;
		RoomSQLiteQuery alarmsQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'key_inapp_alarms'", 0);
		LiveData<Preference> settingAlarmPrefLiveData = Transformations.distinctUntilChanged(new AlarmsPreferenceLiveData(dao, dao.database.getQueryExecutor(), alarmsQuery).getLiveData());

		this.mediatorData.addSource(scheduleLiveData, dataFromDb -> {
			if (dataFromDb != null) {
				mediatorData.setValue(dataFromDb);
			}
		});

		// Unlike the schedule source, null rows are forwarded here, so the loaded flag is set even
		// when the row does not exist.
		this.mediatorData.addSource(qualityPrefLiveData, dataFromDb -> {
			qualityLoaded = true;
			mediatorData.setValue(dataFromDb);
		});

		this.mediatorData.addSource(settingAlarmPrefLiveData, dataFromDb -> {
			alarmSettingLoaded = true;
			mediatorData.setValue(dataFromDb);
		});

		dao = (PreferenceDaoImpl) store;
		RoomSQLiteQuery adsRemovalQuery = RoomSQLiteQuery.acquire("SELECT * FROM preferences WHERE `key` = 'key_inapp_ads_removal'", 0);
		adsRemovalPref = Transformations.distinctUntilChanged(new PreferenceSingleLiveData(dao, dao.database.getQueryExecutor(), adsRemovalQuery).getLiveData());
	}

	@Override
	public void onCleared() {
		stopPlayback();
	}

	/**
	 * Each step checks for null, so this can run before startPlayback or more than once. It ends
	 * by cancelling all scheduled alarms unless keepPlaying is set or key_inapp_alarms holds 1; a
	 * missing row counts as not 1.
	 */
	public final void stopPlayback() {
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
		}
		if (alarmPlayer != null) {
			alarmPlayer.release();
			alarmPlayer = null;
		}

		if (volumeRampHandler != null && volumeRampTask != null) {
			volumeRampHandler.removeCallbacks(volumeRampTask);
		}

		AudioManager am = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);

		// Restores the music volume captured in startPlayback, undoing any ramp or forced level;
		// before playback has started there is nothing to restore.
		if (timeoutHandler != null) am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (audioManager != null && audioFocusRequest != null) {
				audioManager.abandonAudioFocusRequest(audioFocusRequest);
			}
		} else {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(this);
			}
		}

		if (timeoutHandler != null && connectionTimeoutTask != null) {
			timeoutHandler.removeCallbacks(connectionTimeoutTask);
		}

		unregisterConnectivityReceiver();

		if (!keepPlaying) {
			if (alarmPref == null || Integer.parseInt(alarmPref.value) != 1) {
				alarmRepository.cancelAllAlarms();
			}
		}
	}

	/**
	 * The receiver removes the timeout and the timeout unregisters the receiver, so the station is
	 * started by only one of them.
	 */
	public final void startPlayback() {
		connectionTimeoutTask = this::onConnectionTimeout;
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(connectionTimeoutTask, 10000);

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm =
						(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

				if (isConnected) {
					timeoutHandler.removeCallbacks(connectionTimeoutTask);
					unregisterConnectivityReceiver();
					playStation();
				}
			}
		};

		getApplication().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Without increasing volume, the alarm's own level is used if it is at least 25 percent;
		// otherwise the current level is kept but lifted to at least 25. For example, alarm 10
		// with the device at 15 gives 25, with the device at 40 it stays 40, and alarm 70 gives
		// 70.
		if (currentAlarm == null || currentAlarm.alarm == null || !currentAlarm.alarm.isIncreasingVolume) {

			if (currentAlarm != null && currentAlarm.alarm != null) {
				int volume = AppHelpers.volumeToPercent(audioManager, savedVolume, AudioManager.STREAM_MUSIC);

				if (currentAlarm.alarm.volume >= 25) {
					volume = currentAlarm.alarm.volume;
				} else if (volume <= 25) {
					volume = 25;
				}

				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AppHelpers.percentToVolume(audioManager, volume, AudioManager.STREAM_MUSIC), 0);
			}

		} else {
			// Increasing volume starts at 10 percent, and the first ramp step runs five seconds
			// later.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AppHelpers.percentToVolume(audioManager, 10, AudioManager.STREAM_MUSIC), 0);
			volumeRampTask = () -> rampVolume(audioManager, AudioManager.STREAM_MUSIC);
			volumeRampHandler = new Handler();
			volumeRampHandler.postDelayed(volumeRampTask, 5000);
		}
	}

	/**
	 * Only the receiver is dropped here; playStation rechecks connectivity and picks the alarm
	 * sound if the device is still offline.
	 */
	public void onConnectionTimeout() {
		statusMessage.setValue(getApplication().getString(R.string.no_connection));
		unregisterConnectivityReceiver();
		playStation();
	}

	/**
	 * Reads only the first metadata entry; each match of the pattern's first group is posted, so
	 * the last match is the status left showing.
	 */
	public void onIcyMetadata(Metadata metadata) {
		String metadataRaw = metadata.get(0).toString();

		Matcher matcher = RegexPatterns.METADATA_PATTERN.matcher(metadataRaw);

		while (matcher.find()) {
			statusMessage.setValue(matcher.group(1));
		}
	}

	/**
	 * Adds a twentieth of the maximum, rounded, every five seconds until the index passes 60
	 * percent of the maximum. With a maximum of 15 the step is round(0.75) = 1, and the ramp ends
	 * after raising 9 to 10, since 10 > 9.
	 */
	public void rampVolume(AudioManager audioManager, int streamType) {
		int currentVolume = audioManager.getStreamVolume(streamType);
		int maxVolume = audioManager.getStreamMaxVolume(streamType);

		if (currentVolume <= 0.6 * maxVolume) {
			int increment = (int) Math.round((double) maxVolume / 20);

			int newVolume = currentVolume + increment;
			newVolume = Math.min(newVolume, maxVolume);

			audioManager.setStreamVolume(streamType, newVolume, 0);

			volumeRampHandler.postDelayed(volumeRampTask, 5000);
		}
	}

	public final void playStation() {
		alarmStopped = false;
		String url = null;

		try {
			if (currentAlarm != null) {
				// A missing quality row or the value 1 selects the high-quality URL, and any other
				// number selects the low-quality one.
				boolean isHqMode = qualityPref == null || Integer.parseInt(qualityPref.value) == 1;

				url = isHqMode ? currentAlarm.radio.urlHq : currentAlarm.radio.urlLq;
			}

			// No alarm, no URL or no network falls back to the device alarm sound, as does any
			// exception such as a non-numeric quality value.
			if (url == null || !AppHelpers.isConnected(this.getApplication())) {
				useFallbackUri = true;
				streamUri = AppHelpers.getAlarmSound();
			} else {
				useFallbackUri = false;
				streamUri = Uri.parse(url);
			}
		} catch (Exception e) {
			useFallbackUri = true;
			streamUri = AppHelpers.getAlarmSound();
		}

		// During a call the alarm is cancelled instead of played, and BlankActivity is started.
		if (!AppHelpers.isInCall(this.getApplication())) {
			audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build();

				// Delayed gain is accepted and the request's result is not checked, so playback
				// starts either way.
				audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
						.setAudioAttributes(audioAttributes)
						.setAcceptsDelayedFocusGain(true)
						.setOnAudioFocusChangeListener(this, new Handler())
						.build();

				audioManager.requestAudioFocus(audioFocusRequest);
			} else {
				audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}

			if (useFallbackUri) {
				playAlarm(streamUri);
			} else {
				Uri uri = streamUri;

				Context appContext = getApplication();

				SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(appContext);
				exoPlayer = builder.build();

				exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK);

				String rawUrl = uri.toString();
				String userAgent;

				// URLs with this prefix get a browser user agent, and all others get the
				// package-based agent from Util.
				if (rawUrl.startsWith("http://streams.example/radioLiveData")) {
					userAgent = AppHelpers.getBrowserUserAgent();
				} else {
					userAgent = Util.getUserAgent(appContext, getApplication().getPackageName());
				}

				OkHttpDataSource.Factory httpDataSourceFactory = new OkHttpDataSource.Factory(new OkHttpClient());
				httpDataSourceFactory.setUserAgent(userAgent);

				MediaSource mediaSource;

				// HLS playlists need HlsMediaSource; every other URL is read as a progressive
				// stream with the default extractors.
				if (AppHelpers.isHls(rawUrl)) {
					HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(httpDataSourceFactory);
					MediaItem.Builder hlsItemBuilder = new MediaItem.Builder();
					hlsItemBuilder.setUri(uri);
					hlsItemBuilder.setMimeType("application/x-mpegURL");
					mediaSource = hlsFactory.createMediaSource(hlsItemBuilder.build());
				} else {
					DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

					MediaItem.Builder builder1 = new MediaItem.Builder();

					builder1.setUri(uri);

					MediaItem media = builder1.build();

					mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory)
							.createMediaSource(media);
				}

				exoPlayer.setMediaSource(mediaSource);

				exoPlayer.prepare();
				exoPlayer.setPlayWhenReady(true);

				MetadataOutput asf = this::onIcyMetadata;

				exoPlayer.addMetadataOutput(asf);

				// Given the stream URI so that its error handler can compare it with the alarm
				// sound before switching.
				FallbackListener eventListener = new FallbackListener(this, uri);
				exoPlayer.addListener(eventListener);
			}
		} else {
			cancelAlarm();
			AppHelpers.cancelAlarmNotification(this.getApplication());
			BlankActivity.start(this.getApplication());
		}
	}

	/**
	 * Tries the given URI, then the device alarm sound if it differs, then the bundled R.raw.alarm
	 * resource, since MediaPlayer.create returns null when a source cannot be opened.
	 */
	public final void playAlarm(Uri alarmUri) {
		alarmPlayer = MediaPlayer.create(getApplication(), alarmUri);

		if (alarmPlayer == null) {
			Uri fallbackUri = AppHelpers.getAlarmSound();

			if (!alarmUri.equals(fallbackUri)) {
				alarmPlayer = MediaPlayer.create(getApplication(), fallbackUri);
			}

			if (alarmPlayer == null) {
				Context ctx = this.getApplication();
				alarmPlayer = MediaPlayer.create(this.getApplication(),
						new Uri.Builder()
								.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
								.authority(ctx.getResources().getResourcePackageName(R.raw.alarm))
								.appendPath(ctx.getResources().getResourceTypeName(R.raw.alarm))
								.appendPath(ctx.getResources().getResourceEntryName(R.raw.alarm)).build());
			}
		}
		alarmPlayer.setLooping(true);
		alarmPlayer.start();

		// A cancel that came before this call leaves alarmStopped set, so the player is stopped
		// and released at once.
		if (alarmStopped) {
			alarmPlayer.stop();
			alarmPlayer.release();
		}
	}

	/**
	 * The flag is set before stopPlayback, so a later playAlarm, such as one from
	 * FallbackListener, silences itself.
	 */
	public void cancelAlarm() {
		alarmStopped = true;
		stopPlayback();
	}

	/**
	 * The field is cleared after unregistering, so the receiver, the timeout and stopPlayback can
	 * all call this without unregistering twice.
	 */
	public final void unregisterConnectivityReceiver() {
		if (connectivityReceiver != null) {
			getApplication().unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Loss codes are negative, so permanent, transient and can-duck losses all end the alarm,
		// handled like a call in playStation.
		if (focusChange <= 0) {
			// Focus lost: stop the alarm
			cancelAlarm();
			AppHelpers.cancelAlarmNotification(this.getApplication());
			BlankActivity.start(this.getApplication());
		}
	}
}
