/*
 * Collects the total_launches and last_launch preferences into MainViewModel and, once both are
 * present, decides whether to show the rate dialog. The dialog shows when the launch count is a
 * multiple of ten or the rate interval has passed since the last launch; both preferences are then
 * reset, and the observer detaches from rateMeMerged so the decision is made once.
 */
package app.viewmodel;

import androidx.lifecycle.Observer;

import app.alarm.model.Preference;
import app.util.ViewUtils;

public class LaunchStatsObserver implements Observer<Object> {

	public final MainViewModel owner;


	public LaunchStatsObserver(MainViewModel mainViewModel) {
		this.owner = mainViewModel;
	}

	@Override
	public void onChanged(Object o) {
		Preference data = (Preference) o;

		if (data != null) {
			if (data.key.equals("total_launches")) {
				owner.totalLaunches = data;
			} else if (data.key.equals("last_launch")) {
				owner.lastLaunch = data;
			}

			if (owner.totalLaunches != null && owner.lastLaunch != null) {
				// A count of 20 asks at once; a count of 23 asks only if the interval has passed.
				boolean canAskForRate = Integer.parseInt(owner.totalLaunches.value) % 10 == 0;
				boolean wait30days = System.currentTimeMillis() - Long.parseLong(owner.lastLaunch.value) > ViewUtils.RATE_DIALOG_INTERVAL;

				if (canAskForRate || wait30days) {
					owner.rateMeDialog.setValue(true);
					owner.prefRepo.upsertPreference(new Preference("last_launch", String.valueOf(System.currentTimeMillis())));
					owner.prefRepo.upsertPreference(new Preference("total_launches", String.valueOf(0)));
				} else {
					owner.rateMeDialog.setValue(false);
				}

				owner.rateMeMerged.removeObserver(this);
			}
		}
	}
}
