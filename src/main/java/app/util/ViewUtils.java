package app.util;

import app.alarm.model.Country;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text and view helpers shared by the screens, lists and the radio sync.
 */
public class ViewUtils {

    /**
     * Strips accents, so "rádio" gives "radio"; the case is left as given.
     */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * The country's name from its ISO code, in the locale the country was last named in, or the
     * default one.
     */
    public static String getCountryName(Country country) {
        Locale locale = country.locale != null ? country.locale : Locale.getDefault();
        return new Locale("", country.code).getDisplayCountry(locale);
    }
}
