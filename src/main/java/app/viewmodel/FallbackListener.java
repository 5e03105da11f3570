/*
 * Listens to an ExoPlayer and, on a playback error, has the PlayerViewModel play the device alarm
 * sound, unless the stream that failed was already that sound.
 */
package app.viewmodel;

import android.net.Uri;

import app.util.AppHelpers;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Leaves every player event to the defaults and acts only on playback errors.
 */
public class FallbackListener implements Player.EventListener {

	public final PlayerViewModel viewModel;
	public final Uri fallbackUri;


	public FallbackListener(PlayerViewModel viewModel, Uri streamUri) {
		this.viewModel = viewModel;
		fallbackUri = streamUri;
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		Uri networkErrorUri = AppHelpers.getAlarmSound();
		if (!fallbackUri.equals(networkErrorUri)) {
			viewModel.playAlarm(networkErrorUri);
		}
	}
}
