package app.player.media;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import b.q.k.r;

import app.helpers.metadata.RegexPatterns;
import app.playback.AudioPlayerBase;
import app.playback.PlaybackHost;
import app.util.ValueCallback;
import c.f.b.b.c2.q;
import c.f.b.b.d2.c0;
import c.f.b.b.k1;
import c.f.b.b.p1.a1;
import c.f.b.b.p1.b1;
import c.f.b.b.p1.f0;
import c.f.b.b.q1.p;
import c.f.b.b.r0;
import c.f.b.b.u1.a.a_2;
import c.f.b.c.d.s.b_2;
import c.f.b.c.d.s.m;
import c.f.b.c.d.s.n;
import c.f.b.c.d.s.o;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.MusicService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Plays a stream locally or hands play and stop to sessionManager. Session commands run one at a
 * time, tracked by busy and pendingAction.
 */
public final class RadioPlayer extends AudioPlayerBase {

   

	public final Context appContext;
	public final PlaybackHost serviceCallback;
	public n sessionManager;
	public k1 exoPlayer;
	public boolean shouldResume;
	public boolean ready;
	public boolean busy;
	public ValueCallback pendingAction;
	public boolean isPlaying;
	public int playbackState;
	public MediaMetadataCompat metadata;
	public String statusText;
	public String streamUrl;

	public RadioPlayer(Context context, PlaybackHost callback) {
		super(context);
		appContext = context.getApplicationContext();
		serviceCallback = callback;
		// With no context here, sessionManager stays null and shouldResume false, so play() always
		// builds a local player.
		b_2 castContext = r.i0(context);
		if(castContext != null) {
			sessionManager = castContext.a();
			r.q("Must be called from the main thread.");
			sessionManager.a(sessionListener, m.class);
			// A true result marks shouldResume, which makes play() skip local playback.
			if(r.O0(sessionManager))
				shouldResume = true;
		}
		// Starts paused so setState runs its paused branch, which starts the service the first
		// time.
		setState(PlaybackStateCompat.STATE_PAUSED);
	}

	@Override
	public void setVolume(float value) {
		final k1 player = exoPlayer;
		if(player != null) {
			player.w();
			// Clamp to [0, 1] and only notify listeners when the volume changes
			final float volume = c0.o(value, 0.0F, 1.0F);
			if(player.F != volume) {
				player.F = volume;
				player.r(1, 2, player.m_2.g * volume);
				final a1 analytics = player.k;
				final b1.a_2 eventTime = analytics.Y();
				final f0 event = new f0(eventTime, volume);
				analytics.g.put(1019, eventTime);
				final c.f.b.b.d2.m listeners = analytics.h;
				listeners.d(1019, event);
				listeners.a();
				for(p listener : player.g)
					listener.e();
			}
		}
	}

	/**
	 * Stopped (1) offers play and pause, paused (2) play and stop, playing (3) pause and stop. Any
	 * other state offers all of them, including play/pause.
	 */
	public final PlaybackStateCompat buildPlaybackState() {
		final List<PlaybackStateCompat.CustomAction> actions = new ArrayList<>();
		long actionsMask = 0;
		switch(playbackState) {
			case 1:
				actionsMask = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
					| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
					| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
					| PlaybackStateCompat.ACTION_PLAY
					| PlaybackStateCompat.ACTION_PAUSE;
				break;
			case 2:
				actionsMask = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
					| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
					| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
					| PlaybackStateCompat.ACTION_PLAY
					| PlaybackStateCompat.ACTION_STOP;
				break;
			case 3:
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

		// Position -1, speed 1, update time now. The custom action list is always empty.
		return new PlaybackStateCompat(playbackState, -1, 0, 1,
			actionsMask, 0, null, SystemClock.elapsedRealtime(), actions, -1, null);
	}

	/**
	 * While a command is in flight, the newest request replaces any queued one. Of several calls,
	 * only the last runs next.
	 */
	public final void sendPlayCommand() {
		if(!busy) {
			busy = true;
			playWhenReady(null);
		} else {
			pendingAction = this::playWhenReady;
		}
	}

	/**
	 * Shares the single queue slot with sendPlayCommand, so a stop queued after a play overwrites
	 * it.
	 */
	public final void sendStopCommand() {
		if(!busy) {
			busy = true;
			stopWhenReady(null);
		} else {
			pendingAction = this::stopWhenReady;
		}
	}

	/**
	 * Does nothing when a player already exists or shouldResume is set. url must not be null.
	 */
	public final void play(String url) {
		if(exoPlayer == null && !shouldResume) {
			// The builder may only be used once
			final k1.b_2 builder = new k1.b_2(appContext);
			r.y(!builder.r);
			builder.r = true;
			exoPlayer = new k1(builder);
			exoPlayer.u(2);

			final String userAgent;
			// Only URLs with this prefix take the user agent from r.t0. All others pass the
			// package name to c0.R.
			if(url.startsWith("http://radio-data.example/radioLiveData"))
				userAgent = r.t0();
			else
				userAgent = c0.R(appContext,
					appContext.getPackageName());
			a_2.b_2 factory = new a_2.b_2(
				new g.c0());
			factory.c = userAgent;
			final c.f.b.b.z1.k mediaSource;
			// HLS streams get the MIME type set explicitly. Every other URL uses the progressive
			// source path.
			if(r.S0(url)) {
				final HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(factory);
				final r0.c_2 itemBuilder = new r0.c_2();
				itemBuilder.b_4 = Uri.parse(url);
				itemBuilder.c = "application/x-mpegURL";
				mediaSource = hlsFactory.a(itemBuilder.a());
			} else {
				final c.f.b.b.v1.f_2 extractorsFactory = new c.f.b.b.v1.f_2();
				final c.f.b.b.t1.p drmProvider = new c.f.b.b.t1.p();
				final q errorPolicy = new q();
				final r0.c_2 itemBuilder = new r0.c_2();
				itemBuilder.b_4 = Uri.parse(url);
				final r0 item = itemBuilder.a();
				r.w(item.b_4);
				final r0.g_2 properties = item.b_4;
				Object itemTag = properties.h;
				String itemKey = properties.f;
				mediaSource = new c.f.b.b.z1.f0(item, factory, extractorsFactory,
					drmProvider.b(item), errorPolicy, 1048576);
			}
			exoPlayer.s(mediaSource);
			exoPlayer.p();
			exoPlayer.i.add(this::onMetadataRead);
			exoPlayer.d.j(new c.f.b.b.b1.a_2() {
				@Override
				public void C(int state) {
					// Clears the artist only while it still shows the wait text, so a title read
					// from metadata is kept.
					if(state == 3) {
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
				public void m(ExoPlaybackException exception) {
					setState(PlaybackStateCompat.STATE_PAUSED);
					release();
					if(shouldResume)
						sendStopCommand();
				}
			});
		}
	}

	public void onSessionReady(Object ignored) {
		r.W1(sessionManager, new ResultForwarder(this));
	}

	/**
	 * Any result other than "OK" marks playback stopped, and the result must not be null.
	 * completePending always runs, so the queue advances.
	 */
	public void playWhenReady(Object ignored) {
		r.T1(
			sessionManager, metadata, appContext,
			result -> {
				if(!result.equals("OK"))
					setState(PlaybackStateCompat.STATE_STOPPED);
				completePending();
			});
	}

	/**
	 * The result is ignored here; completion only advances the queue.
	 */
	public void stopWhenReady(Object ignored) {
		r.W1(sessionManager, new CompletionForwarder(this));
	}

	/**
	 * Reads only the first entry, which must exist. Every match calls updateArtist, so the last
	 * title wins.
	 */
	public void onMetadataRead(c.f.b.b.x1.a_2 metadata) {
		final Matcher matcher = RegexPatterns.METADATA_PATTERN.matcher(
			metadata.c_4[0].toString());
		while(matcher.find())
			updateArtist(matcher.group(1));
	}

	public void onResult(Object result) {
		if(!result.equals("OK"))
			setState(PlaybackStateCompat.STATE_STOPPED);
		completePending();
	}

	/**
	 * Hands over to the queued command and keeps busy true. busy clears only when nothing is
	 * queued.
	 */
	public final void completePending() {
		if(pendingAction != null) {
			pendingAction.accept(null);
			pendingAction = null;
		} else {
			busy = false;
		}
	}

	/**
	 * With no player, this only clears the artist text.
	 */
	public final void release() {
		updateArtist(null);
		if(exoPlayer != null) {
			exoPlayer.q();
			exoPlayer = null;
		}
	}

	/**
	 * Both fields must be set before buildPlaybackState, which reads playbackState. Widgets are
	 * updated for every state.
	 */
	public final void setState(int state) {
		isPlaying = state == PlaybackStateCompat.STATE_PLAYING;
		playbackState = state;
		final PlaybackStateCompat playbackState = buildPlaybackState();
		MusicService.MediaNotifier callback =
			(MusicService.MediaNotifier)serviceCallback;
		callback.musicService.mediaSession.a.i(playbackState);
		switch(playbackState.c_4) {
			// Marking the service uninitialized makes the next pause or play start it again.
			case PlaybackStateCompat.STATE_STOPPED:
				MusicService.autoResume = false;
				MusicService.MediaNotifier.NotificationPoster poster =
					callback.poster;
				MusicService.recordListening(poster.mediaNotifier.musicService);
				poster.mediaNotifier.musicService.stopForeground(true);
				poster.mediaNotifier.musicService.stopSelf();
				poster.mediaNotifier.musicService.initialized = false;
				break;
			case PlaybackStateCompat.STATE_PAUSED:
				MusicService.autoResume = false;
				// On first use, the service is started and then enters and leaves the foreground
				// at once, removing that notification.
				if(!callback.musicService.initialized) {
					poster = callback.poster;
					b.h.f.a_2.g(poster.mediaNotifier.musicService,
						new Intent(poster.mediaNotifier.musicService,
							MusicService.class));
					MusicService musicService = poster.mediaNotifier.musicService;
					musicService.initialized = true;
					Notification notification =
						musicService.notificationBuilder.buildNotification(
							musicService.getApplicationContext(),
							null, playbackState, poster.mediaNotifier.musicService.sessionToken);
					poster.mediaNotifier.musicService.startForeground(412, notification);
					poster.mediaNotifier.musicService.stopForeground(true);
				} else {
					poster = callback.poster;
					MusicService.recordListening(poster.mediaNotifier.musicService);
					// Passing false leaves the notification up so the paused state can be posted
					// to it.
					poster.mediaNotifier.musicService.stopForeground(false);
					poster.post(playbackState);
				}
				break;
			case PlaybackStateCompat.STATE_PLAYING:
				poster = callback.poster;
				MusicService.recordPlayStart(poster.mediaNotifier.musicService);
				MusicService musicService = poster.mediaNotifier.musicService;
				Notification notification = musicService.notificationBuilder.buildNotification(
					musicService.getApplicationContext(),
					((RadioPlayer)musicService.player).metadata, playbackState,
					musicService.sessionToken);
				// Both branches use id 412, so this notification replaces the paused one.
				if(!poster.mediaNotifier.musicService.initialized) {
					b.h.f.a_2.g(poster.mediaNotifier.musicService,
						new Intent(poster.mediaNotifier.musicService,
							MusicService.class));
					poster.mediaNotifier.musicService.initialized = true;
				}
				poster.mediaNotifier.musicService.startForeground(412, notification);
				break;
		}
		callback.musicService.updateWidgets(
			callback.musicService.getApplicationContext(),
			playbackState.c_4, null);
	}

	/**
	 * statusText always changes, but nothing is published while metadata is null. The stored
	 * metadata is not replaced; only the copy sent out carries the artist.
	 */
	public final void updateArtist(String artist) {
		statusText = artist;
		if(metadata != null) {
			PlaybackHost callback = serviceCallback;
			final MediaMetadataCompat.b_2 builder =
				new MediaMetadataCompat.b_2();
			builder.c("android.media.metadata.MEDIA_ID",
				metadata.c("android.media.metadata.MEDIA_ID"));
			builder.c("android.media.metadata.TITLE",
				metadata.c("android.media.metadata.TITLE"));
			builder.c("android.media.metadata.MEDIA_URI",
				metadata.c("android.media.metadata.MEDIA_URI"));
			builder.c("android.media.metadata.ARTIST", statusText);
			builder.c("android.media.metadata.DISPLAY_ICON_URI",
				appContext.getString(R.string.google_play_image));
			final MediaMetadataCompat updatedMetadata = builder.a();
			MusicService.MediaNotifier callback2 =
				(MusicService.MediaNotifier)callback;
			callback2.musicService.mediaSession.a.m(updatedMetadata);
			callback2.musicService.updateWidgets(
				callback2.musicService.getApplicationContext(),
				((RadioPlayer)callback2.musicService.player).playbackState, updatedMetadata);
		}
	}

	public final o<m> sessionListener
		= new o<m>() {
		@Override
		public void a(m session, String sessionId) {
			shouldResume = true;
			if(isPlaying) {
				release();
				sendPlayCommand();
			}
		}

		@Override
		public void b(m session, int error) {}

		@Override
		public void c(m session, String sessionId) {}

		@Override
		public void d(m castSession, int i) {

		}

		@Override
		public void e(m session, int error) {
			setState(PlaybackStateCompat.STATE_STOPPED);
			release();
			if(shouldResume)
				sendStopCommand();
			shouldResume = false;
			busy = false;
		}

		@Override
		public void f(m session, boolean wasSuspended) {}

		@Override
		public void g(m castSession, int i) {

		}

		@Override
		public void h(m session) {}

		@Override
		public void i(m session) {}
	};
}
