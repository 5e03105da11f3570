/*
 * Holds a display label together with the click listener to attach for it.
 */
package app.menu;

import android.view.View;

public class ClickItem {
    public final String label;
    public final View.OnClickListener clickListener;

    public ClickItem(String label, View.OnClickListener clickListener) {
        this.label = label;
        this.clickListener = clickListener;
    }
}
