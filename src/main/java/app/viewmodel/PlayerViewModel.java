package app.viewmodel;

import a.a.a.a.h.i_2;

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

import androidx.lifecycle.LiveData;

import app.alarm.dao.PreferenceDao3;
import app.alarm.dao.PreferenceLiveData;
import app.alarm.dao.PreferenceLiveData5;
import app.alarm.dao.PreferenceSingleLiveData;
import app.alarm.dao.StoreMarker;
import app.alarm.model.AlarmSnapshot;
import app.alarm.model.Preference;
import app.alarm.repository.AlarmRepository;
import app.helpers.metadata.RegexPatterns;

import b.n.a_2;
import b.n.q;
import b.n.s;
import b.n.t;
import b.q.k.r;
import b.t.j;

import c.f.b.b.d2.c0;
import c.f.b.b.k1;
import c.f.b.b.v1.f_2;
import c.f.b.b.z1.k;

import com.cylerex.dailytunes.Activities.BlankActivity;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.regex.Matcher;

public class PlayerViewModel extends a_2 implements AudioManager.OnAudioFocusChangeListener {

	public final AlarmRepository radioRepository;


	public final s<Integer> stationId;

	public final s<String> statusMessage;
	public final s<String> stationName;
	public final s<String> stationImage;
	public final q<Object> mediatorData;
	public final LiveData<Preference> adsRemovalPref;

	public k1 exoPlayer;
	public MediaPlayer alarmPlayer;

	public boolean keepPlaying;
	public boolean alarmStopped;
	public boolean useFallbackUri;
	public boolean stationLoaded;
	public boolean alarmSettingLoaded;

	public AlarmSnapshot currentStation;

	public Preference alarmPref;
	public Preference qualityPref;

	public Uri streamUri;
	public BroadcastReceiver connectivityReceiver;

	public AudioManager audioManager;
	public AudioFocusRequest audioFocusRequest;
	public int savedVolume;

	public Handler timeoutHandler;
	public Runnable connectionTimeoutTask;

	public Handler volumeRampHandler;
	public Runnable volumeRampTask;


	public PlayerViewModel(Application application) {
		super(application);
		radioRepository = new AlarmRepository(application);

		Database db = Database.getDatabase(application);
		StoreMarker store = db.radioDao();

		this.stationId = new s<>(0);
		this.statusMessage = new s<>(c_4.getString(R.string.please_wait));
		this.stationName = new s<>("");
		this.stationImage = new s<>("");

		this.mediatorData = new q<>();

		this.mediatorData.g(new t<Object>() {
			@Override
			public void a(Object o) {
				if (o instanceof AlarmSnapshot) {
					currentStation = (AlarmSnapshot) o;
					stationName.l(currentStation.radio.name);
					stationImage.l(currentStation.alarm.name);
				} else if (o instanceof Preference && ((Preference) o).key.equals("quality")) {
					qualityPref = (Preference) o;
				} else if (o instanceof Preference && ((Preference) o).key.equals("key_inapp_alarms")) {
					alarmPref = (Preference) o;
				}

				// Playback starts only once a station snapshot is present and both preference
				// queries have emitted at least once; the observer then removes itself so later
				// emissions never restart the stream.
				if (currentStation != null && stationLoaded && alarmSettingLoaded && !useFallbackUri) {
					startPlayback();
					mediatorData.k(this);
				}
			}
		});

		// A positive id loads the schedule; -1 starts playback at once with no station, which
		// falls back to the default sound; 0 is the idle start value and does nothing.
		LiveData<AlarmSnapshot> getStationLiveData = i_2.p0(this.stationId, stationId -> {
			if (stationId > 0) {
				return radioRepository.getScheduleById(stationId);
			} else if (stationId == -1) {
				startPlayback();
			}
			return null;
		});

		PreferenceDao3 dao = (PreferenceDao3) store;
		j qualityQuery = j.k("SELECT * FROM preferences WHERE `key` = 'quality'", 0);
		LiveData<Preference> qualityPrefLiveData = i_2.u(new PreferenceLiveData(dao, dao.database.b_4, qualityQuery).b_4);

		dao = (PreferenceDao3) store;
		j alarmsQuery = j.k("SELECT * FROM preferences WHERE `key` = 'key_inapp_alarms'", 0);
		LiveData<Preference> settingAlarmPrefLiveData = i_2.u(new PreferenceLiveData5(dao, dao.database.b_4, alarmsQuery).b_4);

		this.mediatorData.m(getStationLiveData, dataFromDb -> {
			if (dataFromDb != null) {
				mediatorData.l(dataFromDb);
			}
		});

		this.mediatorData.m(qualityPrefLiveData, dataFromDb -> {
			// The flag is set even when the row is missing, so an absent preference does not block
			// playback.
			stationLoaded = true;
			if (dataFromDb != null) {
				mediatorData.l(dataFromDb);
			}
		});

		this.mediatorData.m(settingAlarmPrefLiveData, dataFromDb -> {
			// Same rule as the quality source: a missing row still counts as loaded.
			alarmSettingLoaded = true;
			if (dataFromDb != null) {
				mediatorData.l(dataFromDb);
			}
		});

		dao = (PreferenceDao3) store;
		j adsRemovalQuery = j.k("SELECT * FROM preferences WHERE `key` = 'key_inapp_ads_removal'", 0);
		adsRemovalPref = i_2.u(new PreferenceSingleLiveData(dao, dao.database.b_4, adsRemovalQuery).b_4);
	}

	@Override
	public void a() {
		stopPlayback();
	}

	public final void stopPlayback() {
		if (exoPlayer != null) {
			exoPlayer.q();
			exoPlayer = null;
		}
		if (alarmPlayer != null) {
			alarmPlayer.release();
			alarmPlayer = null;
		}

		if (volumeRampHandler != null && volumeRampTask != null) {
			volumeRampHandler.removeCallbacks(volumeRampTask);
		}

		AudioManager am = (AudioManager) c_4.getSystemService(c_4.AUDIO_SERVICE);

		// Restores the music volume captured in startPlayback, undoing any ramp or forced level.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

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

		// Alarms are cancelled when playback ends unless keepPlaying is set or the alarm
		// preference holds 1; a missing preference also cancels.
		if (!keepPlaying) {
			if (alarmPref == null || Integer.parseInt(alarmPref.value) != 1) {
				radioRepository.cancelAllAlarms();
			}
		}
	}

	public final void startPlayback() {
		// If no connection arrives within 10 seconds, playback proceeds anyway through
		// onConnectionTimeout, which ends up on the fallback sound.
		connectionTimeoutTask = this::onConnectionTimeout;
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(connectionTimeoutTask, 10000);

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm =
						(ConnectivityManager) context.getSystemService(c_4.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

				// The first connected broadcast cancels the timeout and unregisters, so
				// playStation runs once from this path.
				if (isConnected) {
					timeoutHandler.removeCallbacks(connectionTimeoutTask);
					unregisterConnectivityReceiver();
					playStation();
				}
			}
		};

		c_4.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		AudioManager audioManager = (AudioManager) c_4.getSystemService(c_4.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Without increasing volume the alarm's own volume is used when it is 25 or more,
		// otherwise at least 25; with increasing volume it starts at 10 and ramps every 5 seconds.
		if (currentStation == null || currentStation.alarm == null || !currentStation.alarm.isIncreasingVolume) {

			if (currentStation != null && currentStation.alarm != null) {
				int volume = r.s0(audioManager, savedVolume, AudioManager.STREAM_MUSIC);

				if (currentStation.alarm.volume >= 25) {
					volume = currentStation.alarm.volume;
				} else if (volume <= 25) {
					volume = 25;
				}

				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, r.C0(audioManager, volume, AudioManager.STREAM_MUSIC), 0);
			}

		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, r.C0(audioManager, 10, AudioManager.STREAM_MUSIC), 0);
			volumeRampTask = () -> rampVolume(audioManager, AudioManager.STREAM_MUSIC);
			volumeRampHandler = new Handler();
			volumeRampHandler.postDelayed(volumeRampTask, 5000);
		}
	}

	public void onConnectionTimeout() {
		statusMessage.l(c_4.getString(R.string.no_connection));
		unregisterConnectivityReceiver();
		playStation();
	}

	public void onIcyMetadata(c.f.b.b.x1.a_2 metadata) {
		String metadataRaw = metadata.c_4[0].toString();

		Matcher matcher = RegexPatterns.METADATA_PATTERN.matcher(metadataRaw);

		while (matcher.find()) {
			statusMessage.l(matcher.group(1));
		}
	}

	public void rampVolume(AudioManager audioManager, int streamType) {
		int currentVolume = audioManager.getStreamVolume(streamType);
		int maxVolume = audioManager.getStreamMaxVolume(streamType);

		// Ramping stops once the volume passes 60% of the stream maximum. With a maximum of 15 the
		// step is round(0.75) = 1, so the ramp goes up one level per 5 seconds until above 9.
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
			if (currentStation != null) {
				// High quality is the default when the quality preference is missing; only a
				// stored value other than 1 picks the low quality URL.
				boolean isHqMode = qualityPref == null || Integer.parseInt(qualityPref.value) == 1;

				url = isHqMode ? currentStation.radio.urlHq : currentStation.radio.urlLq;
			}

			if (url == null || !r.D0(this.c_4)) {
				useFallbackUri = true;
				streamUri = r.g0();
			} else {
				useFallbackUri = false;
				streamUri = Uri.parse(url);
			}
		} catch (Exception e) {
			useFallbackUri = true;
			streamUri = r.g0();
		}

		if (!r.N0(this.c_4)) {
			audioManager = (AudioManager) c_4.getSystemService(c_4.AUDIO_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build();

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

				Context appContext = c_4;

				k1.b_2 builder = new k1.b_2(appContext);
				// The builder can build only once; this marks it as used.
				r.y(!builder.r);
				builder.r = true;
				exoPlayer = new k1(builder);

				exoPlayer.u(2);

				String rawUrl = uri.toString();
				String userAgent;

				if (rawUrl.startsWith("http://streams.example/radioLiveData")) {
					userAgent = r.t0();
				} else {
					userAgent = c0.R(appContext, c_4.getPackageName());
				}

				c.f.b.b.u1.a.a_2.b_2 httpDataSourceFactory = new c.f.b.b.u1.a.a_2.b_2(new g.c0());
				httpDataSourceFactory.c = userAgent;

				k mediaSource;

				if (r.S0(rawUrl)) {
					HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(httpDataSourceFactory);
					c.f.b.b.r0.c_2 hlsItemBuilder = new c.f.b.b.r0.c_2();
					hlsItemBuilder.b_4 = uri;
					hlsItemBuilder.c = "application/x-mpegURL";
					mediaSource = hlsFactory.a(hlsItemBuilder.a());
				} else {
					f_2 extractorsFactory = new f_2();
					c.f.b.b.t1.p drmManagerProvider = new c.f.b.b.t1.p();
					c.f.b.b.c2.q loadErrorPolicy = new c.f.b.b.c2.q();

					c.f.b.b.r0.c_2 builder1 = new c.f.b.b.r0.c_2();

					builder1.b_4 = uri;

					c.f.b.b.r0 media = builder1.a();

					r.w(media.b_4);
					Object tag = media.b_4.h;

					mediaSource = new c.f.b.b.z1.f0(media, httpDataSourceFactory, extractorsFactory,
							drmManagerProvider.b(media), loadErrorPolicy, 1048576);
				}

				exoPlayer.s(mediaSource);

				exoPlayer.p();
				exoPlayer.t(true);

				c.f.b.b.x1.f_2 asf = this::onIcyMetadata;

				exoPlayer.i.add(asf);

				// The listener keeps the URI it was built for, so a stream error plays the
				// fallback sound at most once.
				FallbackListener eventListener = new FallbackListener(this, uri);
				exoPlayer.d.j(eventListener);
			}
		} else {
			cancelAlarm();
			r.a(this.c_4);
			BlankActivity.start(this.c_4);
		}
	}

	/**
	 * Tries the given URI, then the fallback URI when it differs, then the bundled raw alarm
	 * sound.
	 */
	public final void playAlarm(Uri alarmUri) {
		alarmPlayer = MediaPlayer.create(c_4, alarmUri);

		if (alarmPlayer == null) {
			Uri fallbackUri = r.g0();

			if (!alarmUri.equals(fallbackUri)) {
				alarmPlayer = MediaPlayer.create(c_4, fallbackUri);
			}

			if (alarmPlayer == null) {
				Context ctx = this.c_4;
				alarmPlayer = MediaPlayer.create(this.c_4,
						new Uri.Builder()
								.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
								.authority(ctx.getResources().getResourcePackageName(R.raw.alarm))
								.appendPath(ctx.getResources().getResourceTypeName(R.raw.alarm))
								.appendPath(ctx.getResources().getResourceEntryName(R.raw.alarm)).build());
			}
		}
		alarmPlayer.setLooping(true);
		alarmPlayer.start();

		// A cancel that arrived while the player was being created stops and releases it right
		// away.
		if (alarmStopped) {
			alarmPlayer.stop();
			alarmPlayer.release();
		}
	}

	public void cancelAlarm() {
		alarmStopped = true;
		stopPlayback();
	}

	public final void unregisterConnectivityReceiver() {
		if (connectivityReceiver != null) {
			c_4.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any loss of focus, transient or permanent, cancels the alarm.
		if (focusChange <= 0) {
			// Focus lost: stop the alarm
			cancelAlarm();
			r.a(this.c_4);
			BlankActivity.start(this.c_4);
		}
	}
}
