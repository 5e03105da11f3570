package app.ui.adapter;

import b.k.d.w;

/**
 * Passes both constructor arguments straight to w.
 */
public class TabPagerAdapter extends w {
    public TabPagerAdapter(b.k.d.r r, int i) {
        super(r, i);
    }
}
