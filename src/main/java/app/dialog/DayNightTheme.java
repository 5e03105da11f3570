/*
 * Dialog builder preset with day-night colors for the background, the title, the content and the
 * three action buttons, each read from resources through the builder's own context.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;

import com.cylerex.dailytunes.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.util.DialogUtils;

public class DayNightTheme extends MaterialDialog.Builder {

    public DayNightTheme(Context context) {
        super(context);
        backgroundColor = DialogUtils.getColor(this.context, R.color.daynight_background);
        titleColor = DialogUtils.getColor(this.context, R.color.daynight_title_text);
        // Each color is paired with its Set flag, which marks it as chosen explicitly; the
        // background color has no such flag.
        titleColorSet = true;
        contentColor = DialogUtils.getColor(this.context, R.color.daynight_text);
        contentColorSet = true;
        positiveColor = DialogUtils.getActionTextColorStateList(this.context, R.color.daynight_title_text);
        positiveColorSet = true;
        neutralColor = DialogUtils.getActionTextColorStateList(this.context, R.color.daynight_title_text);
        neutralColorSet = true;
        // The negative action is the only one that uses a fixed parsed color instead of a
        // resource.
        negativeColor = DialogUtils.getActionTextStateList(this.context, Color.parseColor("#ff0000"));
        negativeColorSet = true;
    }
}
