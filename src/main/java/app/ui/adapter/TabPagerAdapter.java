/*
 * Builds the fragments for a two-page pager and passes the behavior flag straight to
 * FragmentPagerAdapter.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cylerex.dailytunes.Fragments.MainFragment;
import com.cylerex.dailytunes.Fragments.RadiosFragment;

/**
 * The main screen's two pages: the radio lists (0) and the player (1).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, and every position other than 0 yields a MainFragment.
        return position == 0 ? new RadiosFragment() : new MainFragment();
    }

    @Override
    public int getCount() {
        // Must stay in step with the pages getItem can build.
        return 2;
    }
}
