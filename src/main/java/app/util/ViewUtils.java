package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.alarm.model.Country;

import app.util.AppHelpers;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdSize;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text and view helpers shared by the screens, lists and the radio sync.
 */
public class ViewUtils {
    /**
     * How long after the last rating prompt the next one may show: 30 days.
     */
    public static final long RATE_DIALOG_INTERVAL = 30L * 24 * 60 * 60 * 1000;

    /**
     * Strips accents, so "rádio" gives "radio"; the case is left as given.
     */
    public static String normalize(String text) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // drops the marks, so "é" becomes "e". Letters with no decomposition are kept as they are,
        // and null text throws.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * The country's name from its ISO code, in the locale the country was last named in, or the
     * default one.
     */
    public static String getCountryName(Country country) {
        Locale locale = country.locale != null ? country.locale : Locale.getDefault();
        // An empty language with the ISO code as region names just the country, in the chosen
        // locale's language. A code Java does not know comes back as the code itself.
        return new Locale("", country.code).getDisplayCountry(locale);
    }

    /**
     * The country's flag: the two regional indicator symbols of its ISO code.
     */
    public static String getFlag(Country country) {
        // ROOT keeps the case mapping the same on every device, so a Turkish locale cannot change
        // how the letters map.
        String code = country.code.toUpperCase(Locale.ROOT);
        // Regional indicator A is U+1F1E6 and each letter is offset from it. For example, "de"
        // gives 0x1F1E9 and 0x1F1EA. A code shorter than two characters throws.
        return getEmoji(0x1F1E6 + code.charAt(0) - 'A') + getEmoji(0x1F1E6 + code.charAt(1) - 'A');
    }

    public static String getEmoji(int codePoint) {
        // These code points lie above U+FFFF, so each one becomes a surrogate pair of two chars.
        // An invalid code point throws.
        return new String(Character.toChars(codePoint));
    }

    /**
     * A country tab shows the country's flag.
     */
    public static String getCountryTabText(Country country) {
        return getFlag(country);
    }

    /**
     * A country tab is read out as the country's name.
     */
    public static String getCountryContentDescription(Country country) {
        return getCountryName(country);
    }

    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From N there is a locale list whose first entry is the preferred locale. Before N there
        // is only the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
    }

    /**
     * Dims a row's text while it is pressed; the touch goes on to the click listener.
     */
    public static View.OnTouchListener getTouchListener(Context context) {
        return (view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the view's own press and click
            // handling still run.
            return false;
        };
    }

    /**
     * Opens the user's mail app on a new message with the subject and text, through a chooser.
     */
    public static void sendEmail(Context context, String subject, String body, String chooserTitle) {
        // A mailto: SENDTO intent only matches mail apps, unlike SEND, which any share target
        // accepts.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(email, chooserTitle);
        // Starting an activity from a non-Activity context without NEW_TASK throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Shows a built dialog.
     */
    public static void prepareDialog(MaterialDialog dialog) {
        dialog.show();
    }

    public static void showKeyboard(EditText editText, Context context) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard of the focused view, if there is one.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNightMode(Context context) {
        // Only UI_MODE_NIGHT_YES counts as night; an undefined mode reads as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Colours the status bar with the theme's dark primary colour.
     */
    public static void applyWindowStyle(Window window, Context context) {
        // setStatusBarColor exists only from Lollipop, so older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, AppHelpers.getColorResId(context, "primary_dark_color")));
        }
    }

    /**
     * Keeps the view's content clear of the navigation bar by padding its bottom.
     */
    public static void applyInsets(Context context, View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // The inset replaces the bottom padding instead of adding to it, so repeated inset
            // passes don't stack. Any bottom padding from the layout is lost.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    /**
     * An adaptive banner as wide as the screen.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The banner width is in dp. For example, 1080 px at density 3.0 gives 360.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (metrics.widthPixels / metrics.density));
    }
}
