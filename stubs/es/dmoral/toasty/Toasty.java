/*
 * Tints the platform toast's view rather than Toasty's own layout, so no icon shows.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for Toasty, which the registry does not serve: plain toasts, tinted by kind (red for an
 * error, blue for information, green for success).
 */
public class Toasty {

    public static Toast error(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT, 0xFFD32F2F);
    }

    public static Toast info(Context context, int message) {
        return info(context, context.getString(message), Toast.LENGTH_SHORT, true);
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT, true);
    }

    /**
     * withIcon is ignored here; Toasty shows an icon when it is true.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, 0xFF1976D2);
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT, 0xFF388E3C);
    }

    static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (view != null) {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) text.setTextColor(Color.WHITE);
        }
        return toast;
    }
}
