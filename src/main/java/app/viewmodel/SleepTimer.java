/*
 * Counts down for MainViewModel, publishing the remaining milliseconds to shutdownCountdown on
 * each tick and calling its stopPlayback with false when time runs out.
 */
package app.viewmodel;

import android.os.CountDownTimer;

public class SleepTimer extends CountDownTimer {
	public final MainViewModel owner;

	public SleepTimer(MainViewModel mainViewModel,
										long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		owner = mainViewModel;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		owner.shutdownCountdown.setValue(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		owner.stopPlayback(false);
	}
}
