/*
 * Plays one radio stream, either locally through an ExoPlayer or on a Cast receiver through
 * AppHelpers, and publishes its state and metadata to the MusicService's media session,
 * notification and widgets. play builds the local player at most once until release clears it, and
 * does nothing while isCasting is set. Cast commands are serialized by busy and a single
 * pendingAction slot: sendPlayCommand and sendStopCommand start at once when idle or else replace
 * the queued command, and completePending, run when a cast request reports back, either starts
 * that command or clears busy. setState and updateArtist cast serviceCallback to
 * MusicService.MediaNotifier, so the callback given to the constructor must be of that type.
 */
package app.player.media;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;

import app.util.AppHelpers;

import app.helpers.metadata.RegexPatterns;
import app.playback.AudioPlayerBase;
import app.playback.PlaybackHost;
import app.util.ValueCallback;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.MusicService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import okhttp3.OkHttpClient;

public final class RadioPlayer extends AudioPlayerBase {

   

	/**
	 * Application context taken from the constructor's context; used for strings, the user agent
	 * and building the player.
	 */
	public final Context appContext;
	public final PlaybackHost serviceCallback;
	/**
	 * Stays null when AppHelpers.getCastContext returns null; every cast call passes it to
	 * AppHelpers as is.
	 */
	public SessionManager sessionManager;
	/**
	 * Null before play and after release; play only builds a player while this is null.
	 */
	public SimpleExoPlayer exoPlayer;
	/**
	 * Set when a cast session is connected or starts, cleared when one ends; while true, play
	 * builds no local player.
	 */
	public boolean isCasting;
	public boolean resumeOnFocusGain;
	/**
	 * True while a cast load or stop is outstanding; commands sent meanwhile go to pendingAction
	 * instead of running.
	 */
	public boolean busy;
	/**
	 * Holds at most one queued command, so the last one sent while busy wins: a play then a stop
	 * leaves only the stop.
	 */
	public ValueCallback pendingAction;
	/**
	 * True only when the last setState was STATE_PLAYING; onSessionStarted reads it to hand local
	 * playback over to the cast receiver.
	 */
	public boolean isPlaying;
	public int playbackState;
	/**
	 * Base station metadata: updateArtist copies its id, title and URI, and cast loads send it to
	 * the receiver.
	 */
	public MediaMetadataCompat metadata;
	/**
	 * Current artist line, also used as a status text: it holds the please-wait string while the
	 * player buffers.
	 */
	public String statusText;
	public String streamUrl;
	/**
	 * Cleared by resumeOnCast's callback once no further resume is waiting.
	 */
	public boolean resumeStarted;
	/**
	 * A resume to run when the current resumeOnCast load reports back; taken and cleared before it
	 * runs.
	 */
	public ValueCallback pendingResume;

	public RadioPlayer(Context context, PlaybackHost callback) {
		super(context);
		appContext = context.getApplicationContext();
		serviceCallback = callback;
		// With no cast context, sessionManager stays null and isCasting false, so play() always
		// builds a local player.
		CastContext castContext = AppHelpers.getCastContext(context);
		if(castContext != null) {
			sessionManager = castContext.getSessionManager();
			sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
			// A true result marks isCasting, which makes play() skip local playback.
			if(AppHelpers.isCastConnected(sessionManager))
				isCasting = true;
		}
		// The initial paused state goes through setState, which uses the service, so the callback
		// must already reach a live MusicService.
		setState(PlaybackStateCompat.STATE_PAUSED);
	}

	@Override
	public void setVolume(float value) {
		// With no local player the value is ignored and not kept for a player built later.
		if(exoPlayer != null) {
			// Clamped to [0, 1]; listeners hear only of a change
			exoPlayer.setVolume(value);
		}
	}

	/**
	 * Offers media-session actions that match playbackState: STOPPED allows play and pause but not
	 * stop, PAUSED allows play and stop, PLAYING allows pause and stop, and any other state allows
	 * all of them plus play/pause.
	 */
	public final PlaybackStateCompat buildPlaybackState() {
		final List<PlaybackStateCompat.CustomAction> actions = new ArrayList<>();
		long actionsMask = 0;
		switch(playbackState) {
			case PlaybackStateCompat.STATE_STOPPED:
				actionsMask = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
					| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
					| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
					| PlaybackStateCompat.ACTION_PLAY
					| PlaybackStateCompat.ACTION_PAUSE;
				break;
			case PlaybackStateCompat.STATE_PAUSED:
				actionsMask = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
					| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
					| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
					| PlaybackStateCompat.ACTION_PLAY
					| PlaybackStateCompat.ACTION_STOP;
				break;
			case PlaybackStateCompat.STATE_PLAYING:
				actionsMask = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
					| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
					| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
					| PlaybackStateCompat.ACTION_PAUSE
					| PlaybackStateCompat.ACTION_STOP;
				break;
			default:
				actionsMask = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
					| PlaybackStateCompat.ACTION_PLAY_PAUSE
					| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
					| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
					| PlaybackStateCompat.ACTION_PLAY
					| PlaybackStateCompat.ACTION_PAUSE
					| PlaybackStateCompat.ACTION_STOP;
				break;
		}

		// Position -1 is PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, and the speed is 1,
		// stamped with elapsedRealtime as the builder expects.
		return new PlaybackStateCompat.Builder().setState(playbackState, -1, 1,
			SystemClock.elapsedRealtime()).setActions(actionsMask).build();
	}

	/**
	 * When idle this marks busy before loading on cast, so a second command sent before the result
	 * arrives is queued rather than overlapping.
	 */
	public final void sendPlayCommand() {
		if(!busy) {
			busy = true;
			playWhenReady(null);
		} else {
			pendingAction = this::playWhenReady;
		}
	}

	public final void sendStopCommand() {
		if(!busy) {
			busy = true;
			stopWhenReady(null);
		} else {
			pendingAction = this::stopWhenReady;
		}
	}

	/**
	 * Does nothing when a player already exists or isCasting is set. url must not be null.
	 */
	public final void play(String url) {
		// A new OkHttpClient and media source are built for each player, so a rebuilt player
		// starts from fresh network state.
		if(exoPlayer == null && !isCasting) {
			// The builder may only be used once
			final SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(appContext);
			exoPlayer = builder.build();
			exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK);

			final String userAgent;
			// Only URLs with this prefix take the user agent from AppHelpers.getBrowserUserAgent. All
			// others pass the package name to Util.getUserAgent.
			if(url.startsWith("http://radio-data.example/radioLiveData"))
				userAgent = AppHelpers.getBrowserUserAgent();
			else
				userAgent = Util.getUserAgent(appContext,
					appContext.getPackageName());
			OkHttpDataSource.Factory factory = new OkHttpDataSource.Factory(
				new OkHttpClient());
			factory.setUserAgent(userAgent);
			final MediaSource mediaSource;
			// HLS URLs get an HlsMediaSource with an explicit HLS MIME type; all others are played
			// progressively with the default extractors.
			if(AppHelpers.isHls(url)) {
				final HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(factory);
				final MediaItem.Builder itemBuilder = new MediaItem.Builder();
				itemBuilder.setUri(Uri.parse(url));
				itemBuilder.setMimeType("application/x-mpegURL");
				mediaSource = hlsFactory.createMediaSource(itemBuilder.build());
			} else {
				final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
				final MediaItem.Builder itemBuilder = new MediaItem.Builder();
				itemBuilder.setUri(Uri.parse(url));
				final MediaItem item = itemBuilder.build();
				mediaSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory)
					.createMediaSource(item);
			}
			exoPlayer.setMediaSource(mediaSource);
			exoPlayer.prepare();
			// Timed metadata from the stream goes to onMetadataRead, which turns it into the
			// artist line.
			exoPlayer.addMetadataOutput(this::onMetadataRead);
			exoPlayer.addListener(new Player.EventListener() {
				@Override
				public void onPlaybackStateChanged(int state) {
					// On READY the please-wait text is cleared only if it is still showing, so an
					// artist line that arrived while buffering is kept.
					if(state == Player.STATE_READY) {
						final String text = appContext.getString(
							R.string.please_wait);
						if(text.equals(statusText))
							updateArtist(null);
					} else if(state == 6
							|| state == 8) {
						updateArtist(appContext.getString(R.string.please_wait));
					}
				}

				@Override
				public void onPlayerError(ExoPlaybackException exception) {
					// After an error the player is released, so the next play call builds a new
					// one instead of returning early.
					setState(PlaybackStateCompat.STATE_PAUSED);
					release();
					if(isCasting)
						sendStopCommand();
				}
			});
		}
	}

	/**
	 * Holds the local stream where it is; start() lets it play on.
	 */
	public void pause() {
		if(exoPlayer != null)
			exoPlayer.setPlayWhenReady(false);
	}

	/**
	 * Loads the stream on the cast receiver again; a resume asked for meanwhile runs when this one
	 * is done.
	 */
	public void resumeOnCast(Object ignored) {
		// The pending resume is read and cleared before it runs, so a resume it queues lands in an
		// empty slot rather than being lost.
		AppHelpers.loadOnCast(sessionManager, metadata, appContext, result -> {
			final ValueCallback next = pendingResume;
			pendingResume = null;
			if(next != null)
				next.accept(null);
			else
				resumeStarted = false;
		});
	}

	/**
	 * Publishes the newly set metadata with the current status text.
	 */
	public void onMetadataChanged(Object ignored) {
		updateArtist(statusText);
	}

	public void onSessionReady(Object ignored) {
		// Stops the cast session first; ResultForwarder then loads the stream again and passes
		// that result to onResult, which advances the command queue.
		AppHelpers.stopCast(sessionManager, new ResultForwarder(this));
	}

	public void playWhenReady(Object ignored) {
		AppHelpers.loadOnCast(
			sessionManager, metadata, appContext,
			result -> {
				// Any result other than "OK" publishes STOPPED; either way completePending runs,
				// so a failed load never leaves busy stuck with nothing queued behind it.
				if(!result.equals("OK"))
					setState(PlaybackStateCompat.STATE_STOPPED);
				completePending();
			});
	}

	public void stopWhenReady(Object ignored) {
		// CompletionForwarder ignores the stop result and only advances the command queue.
		AppHelpers.stopCast(sessionManager, new CompletionForwarder(this));
	}

	public void onMetadataRead(Metadata metadata) {
		// Only the first metadata entry is matched; each match's first group becomes the artist,
		// so with several matches the last one stays as statusText.
		final Matcher matcher = RegexPatterns.METADATA_PATTERN.matcher(
			metadata.get(0).toString());
		while(matcher.find())
			updateArtist(matcher.group(1));
	}

	public void onResult(Object result) {
		if(!result.equals("OK"))
			setState(PlaybackStateCompat.STATE_STOPPED);
		completePending();
	}

	/**
	 * Running the queued action leaves busy true, because that action is itself a cast request
	 * whose result will call this again; e.g. a play queued during a stop runs when the stop ends,
	 * and busy clears only after the play reports back.
	 */
	public final void completePending() {
		if(pendingAction != null) {
			pendingAction.accept(null);
			pendingAction = null;
		} else {
			busy = false;
		}
	}

	public final void release() {
		// Clearing the artist publishes metadata with no artist before the player goes away.
		updateArtist(null);
		if(exoPlayer != null) {
			exoPlayer.release();
			// Nulling the reference lets the next play call build a fresh player.
			exoPlayer = null;
		}
	}

	public final void setState(int state) {
		// Both fields are set before buildPlaybackState, which reads playbackState; the local
		// variable below shadows that field.
		isPlaying = state == PlaybackStateCompat.STATE_PLAYING;
		playbackState = state;
		final PlaybackStateCompat playbackState = buildPlaybackState();
		MusicService.MediaNotifier callback =
			(MusicService.MediaNotifier)serviceCallback;
		callback.musicService.mediaSession.setPlaybackState(playbackState);
		// States other than stopped, paused and playing, such as buffering, only update the
		// session and the widgets.
		switch(playbackState.getState()) {
			// Marking the service not started makes the next pause or play start it again.
			case PlaybackStateCompat.STATE_STOPPED:
				MusicService.autoResume = false;
				// Stopping records the listening time, removes the notification, stops the service
				// and marks it not started.
				MusicService.MediaNotifier.NotificationPoster poster =
					callback.poster;
				MusicService.recordListening(poster.mediaNotifier.musicService);
				poster.mediaNotifier.musicService.stopForeground(true);
				poster.mediaNotifier.musicService.stopSelf();
				poster.mediaNotifier.musicService.isStarted = false;
				break;
			case PlaybackStateCompat.STATE_PAUSED:
				MusicService.autoResume = false;
				if(!callback.musicService.isStarted) {
					poster = callback.poster;
					// startForegroundService obliges the service to call startForeground soon, so
					// a notification without metadata is shown and then removed at once with
					// stopForeground(true).
					ContextCompat.startForegroundService(poster.mediaNotifier.musicService,
						new Intent(poster.mediaNotifier.musicService,
							MusicService.class));
					MusicService musicService = poster.mediaNotifier.musicService;
					musicService.isStarted = true;
					Notification notification =
						musicService.notificationBuilder.buildNotification(
							musicService.getApplicationContext(),
							null, playbackState, poster.mediaNotifier.musicService.getSessionToken());
					poster.mediaNotifier.musicService.startForeground(412, notification);
					poster.mediaNotifier.musicService.stopForeground(true);
				} else {
					poster = callback.poster;
					MusicService.recordListening(poster.mediaNotifier.musicService);
					// An already started service leaves the foreground but keeps its notification,
					// which the poster then updates with the paused state.
					poster.mediaNotifier.musicService.stopForeground(false);
					poster.post(playbackState);
				}
				break;
			case PlaybackStateCompat.STATE_PLAYING:
				poster = callback.poster;
				MusicService.recordPlayStart(poster.mediaNotifier.musicService);
				MusicService musicService = poster.mediaNotifier.musicService;
				// The notification takes its metadata from the service's player, which is cast to
				// RadioPlayer, so that player must be one.
				Notification notification = musicService.notificationBuilder.buildNotification(
					musicService.getApplicationContext(),
					((RadioPlayer)musicService.player).metadata, playbackState,
					musicService.getSessionToken());
				if(!poster.mediaNotifier.musicService.isStarted) {
					ContextCompat.startForegroundService(poster.mediaNotifier.musicService,
						new Intent(poster.mediaNotifier.musicService,
							MusicService.class));
					poster.mediaNotifier.musicService.isStarted = true;
				}
				poster.mediaNotifier.musicService.startForeground(412, notification);
				break;
		}
		// Widgets get the new state with no metadata in every case, after the switch.
		callback.musicService.updateWidgets(
			callback.musicService.getApplicationContext(),
			playbackState.getState(), null);
	}

	/**
	 * statusText is always stored, but nothing is published while metadata is null. Only id, title
	 * and URI are copied from metadata, with statusText as the artist and a fixed icon URI; the
	 * metadata field itself is not replaced, so each call rebuilds from the same base.
	 */
	public final void updateArtist(String artist) {
		statusText = artist;
		if(metadata != null) {
			final MediaMetadataCompat.Builder builder =
				new MediaMetadataCompat.Builder();
			builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
				metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
			builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
				metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
			builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
				metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
			builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, statusText);
			builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
				appContext.getString(R.string.google_play_image));
			final MediaMetadataCompat updatedMetadata = builder.build();
			MusicService.MediaNotifier callback =
				(MusicService.MediaNotifier)serviceCallback;
			callback.musicService.mediaSession.setMetadata(updatedMetadata);
			// The widget state comes from the service's player, which is cast to RadioPlayer.
			callback.musicService.updateWidgets(
				callback.musicService.getApplicationContext(),
				((RadioPlayer)callback.musicService.player).playbackState, updatedMetadata);
		}
	}

	public final SessionManagerListener<CastSession> sessionListener
		= new SessionManagerListener<CastSession>() {
		@Override
		public void onSessionStarted(CastSession session, String sessionId) {
			// If audio was playing locally, the local player is released and a play command is
			// sent, moving playback to the cast receiver.
			isCasting = true;
			if(isPlaying) {
				release();
				sendPlayCommand();
			}
		}

		@Override
		public void onSessionStartFailed(CastSession session, int error) {}

		@Override
		public void onSessionResuming(CastSession session, String sessionId) {}

		@Override
		public void onSessionResumeFailed(CastSession castSession, int i) {

		}

		@Override
		public void onSessionEnded(CastSession session, int error) {
			// The stopped state is published before release, then a stop is sent while isCasting
			// is still true; busy is cleared afterwards, so commands sent later run at once
			// instead of queueing behind that stop.
			setState(PlaybackStateCompat.STATE_STOPPED);
			release();
			if(isCasting)
				sendStopCommand();
			isCasting = false;
			busy = false;
		}

		@Override
		public void onSessionResumed(CastSession session, boolean wasSuspended) {}

		@Override
		public void onSessionSuspended(CastSession castSession, int i) {

		}

		@Override
		public void onSessionStarting(CastSession session) {}

		@Override
		public void onSessionEnding(CastSession session) {}
	};
}
