/*
 * Turns seek bar moves into system music volume: each progress value goes to MainFragment's view
 * model, and only when setVolume returns true is the percent converted to a stream index and
 * applied to STREAM_MUSIC.
 */
package app.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import app.util.AppHelpers;

import app.viewmodel.MainViewModel;

import com.cylerex.dailytunes.Fragments.MainFragment;

public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainFragment fragment;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public VolumeSeekListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Runs for user drags and programmatic changes alike, since fromUser is not checked.
        MainViewModel viewModel = MainFragment.viewModelOf(this.fragment);
        if (viewModel.setVolume(progress)) {
            AudioManager streamManager = (AudioManager) viewModel.getApplication().getSystemService(Context.AUDIO_SERVICE);
            int adapterSeekBarVol = AppHelpers.percentToVolume(streamManager, progress, AudioManager.STREAM_MUSIC);
            // A flags value of 0 sets the volume without showing the system volume UI.
            streamManager.setStreamVolume(AudioManager.STREAM_MUSIC, adapterSeekBarVol, 0);
        }
    }
}
