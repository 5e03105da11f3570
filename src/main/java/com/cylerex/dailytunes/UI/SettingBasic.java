/*
 * Builds a settings row in code rather than from a layout: a clickable vertical LinearLayout with
 * 12dp padding, a 16sp title read from android:text, and a caption below it. Subclasses add their
 * own children after these two.
 */
package com.cylerex.dailytunes.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: its title (android:text in the layout) above a caption.
 */
public class SettingBasic extends LinearLayout {
    public final TextView titleView;
    public final TextView captionView;

    public SettingBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        // 12dp is turned into pixels for the screen density, for example 24px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        // Only android:text is requested, so index 0 is that attribute; when the layout sets none,
        // getText gives null and the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView = new TextView(context);
        titleView.setText(a.getText(0));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Recycled only after the title is read, since a recycled TypedArray can no longer be
        // used.
        a.recycle();
        captionView = new TextView(context);
        addView(titleView);
        addView(captionView);
    }

    public void setCaption(String caption) {
        captionView.setText(caption);
    }
}
