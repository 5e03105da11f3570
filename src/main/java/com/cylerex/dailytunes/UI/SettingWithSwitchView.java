package com.cylerex.dailytunes.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * A settings row with a switch: its title (android:text in the layout) above the switch.
 */
public class SettingWithSwitchView extends SettingBasic {
    public final Switch switchView;

    public SettingWithSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The caption stays hidden, so the title from android:text is the only text in the row.
        captionView.setVisibility(GONE);
        switchView = new Switch(context);
        addView(switchView);
    }

    /**
     * Sets the switch without telling the listener.
     */
    public void setDefaultValue(boolean checked) {
        // The listener is dropped before setChecked so this change cannot reach it; it stays
        // dropped until setOnCheckedChangeListener is called again.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
