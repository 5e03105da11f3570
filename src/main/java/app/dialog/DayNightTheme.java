package app.dialog;

import android.content.Context;
import android.graphics.Color;

import com.cylerex.dailytunes.R;

import lib.dialogs.ThemedDialog;
import support.content.ContextResources;
import support.util.ResourceUtils;

/**
 * Builder preset with the day/night palette, so dialogs share one look.
 */
public class DayNightTheme extends ThemedDialog.Builder {

    public DayNightTheme(Context context) {
        super(context);
        backgroundColor = ContextResources.getColor(this.context, R.color.daynight_background);
        titleColor = ContextResources.getColor(this.context, R.color.daynight_title_text);
        // Each colour is paired with its Set flag; a colour without its flag may not take effect.
        titleColorSet = true;
        contentColor = ContextResources.getColor(this.context, R.color.daynight_text);
        contentColorSet = true;
        positiveColor = ResourceUtils.colorListFromResource(this.context, R.color.daynight_title_text);
        positiveColorSet = true;
        neutralColor = ResourceUtils.colorListFromResource(this.context, R.color.daynight_title_text);
        neutralColorSet = true;
        // The negative button alone uses a fixed red instead of a themed resource.
        negativeColor = ResourceUtils.colorListFromColor(this.context, Color.parseColor("#ff0000"));
        negativeColorSet = true;
    }
}
