/*
 * Forwards ViewPager page selections to optional callbacks on MainActivity: page 0 fires
 * onRadiosPageSelected and page 1 fires onPlayerPageSelected.
 */
package app.ui.listeners;

import androidx.viewpager.widget.ViewPager;

import app.util.ViewUtils;

import com.cylerex.dailytunes.Activities.MainActivity;

public class PagerChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * The main activity.
     */
    public final MainActivity activity;

    /**
     * Construct the listener.
     */
    public PagerChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Each callback is null-checked because it may be unset; any other position does nothing.
        if (position == 0 && activity.onRadiosPageSelected != null) {
            activity.onRadiosPageSelected.accept(null);
        }
        if (position == 1 && activity.onPlayerPageSelected != null) {
            activity.onPlayerPageSelected.accept(null);
            // Selecting the player page also hides the soft keyboard from the focused view.
            ViewUtils.hideKeyboard(activity, activity.getCurrentFocus());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
