/*
 * Watches for content changes and, on each one, reads the current music stream volume, converts it
 * to a percent and pushes it into MainFragment's view model via setVolume, keeping the view
 * model's volume in step with the system.
 */
package app.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import app.util.AppHelpers;

import com.cylerex.dailytunes.Fragments.MainFragment;

public class VolumeObserver extends ContentObserver {
    public final MainFragment fragment;

    public VolumeObserver(MainFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // getContext() is null once the fragment is detached, in which case the change is ignored.
        if (this.fragment.getContext() != null) {
            AudioManager streamManager = (AudioManager) this.fragment.getContext().getSystemService(Context.AUDIO_SERVICE);
            int currentStreamVol = streamManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int adapterSeekBarVol = AppHelpers.volumeToPercent(streamManager, currentStreamVol, AudioManager.STREAM_MUSIC);
            // Only the view model is updated here; no view is touched directly.
            MainFragment.viewModelOf(this.fragment).setVolume(adapterSeekBarVol);
        }
    }
}
