package com.github.zagum.switchicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for SwitchIconView, which the registry does not serve: an icon that shows whether it is
 * on (full strength) or off (faded).
 */
public class SwitchIconView extends AppCompatImageView {
    private boolean iconEnabled = true;

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconEnabled(boolean enabled) {
        iconEnabled = enabled;
        // The change is an instant fade here; the real view animates the switch.
        setAlpha(enabled ? 1f : 0.35f);
    }

    public boolean isIconEnabled() {
        return iconEnabled;
    }
}
