package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;

import app.player.media.RadioPlayer;
import app.playback.notification.PlaybackNotifier;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.MusicService;

/**
 * Every subclass must be a RadioPlayer: start, stop, pause and both receivers cast this to
 * RadioPlayer and throw ClassCastException otherwise.
 */
public abstract class AudioPlayerBase {
    public final Context context;

    public final AudioManager audioManager;
    public final AudioFocusListener focusListener;

    public boolean pausedByFocus = false;
    public boolean noisyRegistered = false;
    public boolean screenOffRegistered = false;

    public AudioPlayerBase(Context context) {
        // Receivers are registered on the application context, so every unregisterReceiver call
        // must go through this same field.
        this.context = context.getApplicationContext();

        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);

        focusListener = new AudioFocusListener();

        if (!screenOffRegistered) {
            // Registered once per instance; only pause(true) removes it, and nothing registers it
            // again afterwards.
            this.context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            screenOffRegistered = true;
        }
    }

    public abstract void setVolume(float volume);

    // Pauses playback. Audio focus is kept while it is only lost for a moment.
    public final void stop() {
        // After a transient loss pausedByFocus is true and focus is kept, so the later
        // AUDIOFOCUS_GAIN can still resume playback.
        if (!pausedByFocus) {
            focusListener.release();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the flag check.
        if (noisyRegistered) {
            context.unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }

        RadioPlayer player = (RadioPlayer) this;
        player.setState(PlaybackStateCompat.STATE_PAUSED);
        player.pause();

        // The stop command is sent only with isCasting, matching sendPlayCommand in start.
        if (player.isCasting) {
            player.sendStopCommand();
        }
    }

    public final void start() {
        // Request audio focus before playing
        boolean hasFocus = focusListener.requestFocus();
        // If focus is refused nothing else happens: no receiver, no command, no state change.
        if (hasFocus) {
            if (!noisyRegistered) {
                context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); // Sent when the headphones are unplugged
                noisyRegistered = true;
            }

            RadioPlayer player = (RadioPlayer) this;
            if (player.isCasting) {
                if (player.isPlaying) {
                    // The first resume runs right away, later ones are stored for the player
                    if (!player.resumeStarted) {
                        player.resumeStarted = true;
                        player.resumeOnCast(null);
                    } else {
                        // Only the latest stored resume is kept; each later start overwrites it.
                        player.pendingResume = arg -> player.resumeOnCast(arg);
                    }
                } else {
                    player.sendPlayCommand();
                }
                player.setState(PlaybackStateCompat.STATE_PLAYING);
            } else if (player.exoPlayer != null && !player.exoPlayer.getPlayWhenReady()) {
                player.updateArtist(player.appContext.getString(R.string.please_wait));
                player.exoPlayer.setPlayWhenReady(true);
                player.setState(PlaybackStateCompat.STATE_PLAYING);
            }
        }
    }

    // Stops playback and releases audio focus. If stopAll is set to true, also stops listening for screen-off broadcasts.
    public final void pause(boolean stopAll) {
        // Unlike stop, focus is always abandoned here, so no later focus gain will resume
        // playback.
        focusListener.release();

        if (noisyRegistered) {
            context.unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }

        // pause(false) keeps the screen-off receiver; only pause(true) drops it for good.
        if (stopAll && screenOffRegistered) {
            context.unregisterReceiver(screenOffReceiver);
            screenOffRegistered = false;
        }

        RadioPlayer player = (RadioPlayer) this;
        player.setState(PlaybackStateCompat.STATE_STOPPED);
        player.pause();

        if (player.isCasting) {
            player.sendStopCommand();
        }
    }

    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Headphones unplugged: pause if playing
                RadioPlayer player = (RadioPlayer) AudioPlayerBase.this;
                // stop is used, not pause, so the state becomes STATE_PAUSED and the screen-off
                // receiver stays registered.
                if (player.isPlaying) AudioPlayerBase.this.stop();
            }
        }
    };

    public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Pass the current playback state on to the service when the screen turns off.
                RadioPlayer player = (RadioPlayer) AudioPlayerBase.this;
                // serviceCallback must be a MusicService.MediaNotifier here or the cast throws;
                // nothing is posted until the static flag is set.
                if (PlaybackNotifier.notificationActive) {
                    final MusicService.MediaNotifier callback = (MusicService.MediaNotifier) player.serviceCallback;
                    final PlaybackStateCompat playbackState = player.buildPlaybackState();
                    callback.poster.post(playbackState);
                }
            }
        }
    };

    // Listens to audio focus changes. If we lose audio focus,
    // Stops playback of the sound (or sets the volume to a low level if we can carry on)
    public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        public boolean requestFocus() {
            // Any result other than AUDIOFOCUS_REQUEST_GRANTED returns false, and start then does
            // nothing.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        }

        public void release() {
            audioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS: {
                    // A permanent loss brings no later gain, so the resume mark is dropped before
                    // playback stops.
                    audioManager.abandonAudioFocus(this);
                    pausedByFocus = false;
                    pause(false);
                    break;
                }

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    // Only a playing player is marked; a transient loss while idle leaves
                    // pausedByFocus false, so the next gain resumes nothing.
                    if (((RadioPlayer) AudioPlayerBase.this).isPlaying) {
                        pausedByFocus = true;
                        RadioPlayer player = (RadioPlayer) AudioPlayerBase.this;
                        if (player.exoPlayer != null && player.isPlaying) {
                            // Hold the player until focus comes back
                            player.exoPlayer.setPlayWhenReady(false);
                            player.resumeOnFocusGain = true; // Marked for resume
                        }
                    }
                    break;
                }

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : {
                    // Lower the volume while another app briefly holds focus
                    AudioPlayerBase.this.setVolume(0.2f);
                    break;
                }

                case AudioManager.AUDIOFOCUS_GAIN: {
                    // Volume is restored on every gain, whether focus was ducked or lost.
                    AudioPlayerBase.this.setVolume(1.0f);

                    // Resumes paused-by-focus playback
                    if (pausedByFocus) {
                        // resumeOnFocusGain is set only by the transient-loss case; both flags are
                        // cleared so one gain resumes at most once.
                        if (((RadioPlayer) AudioPlayerBase.this).resumeOnFocusGain) {
                            RadioPlayer player = (RadioPlayer) AudioPlayerBase.this;

                            if (player.exoPlayer != null && player.isPlaying) {
                                player.exoPlayer.setPlayWhenReady(true);
                            }

                            player.resumeOnFocusGain = false;
                        }
                        pausedByFocus = false;
                    }
                    break;
                }
            }
        }
    }
}
