/*
 * A country keyed by its code, with a localized display name cached per locale; only code is
 * marked for Gson, and equality compares codes only.
 */
package app.alarm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util.ViewUtils;

import java.util.Locale;

public class Country {
    public long id;

    @Expose
    @SerializedName("code")
    public String code;

    public Locale locale;

    public String localizedName;

    /**
     * Recomputes the lowercased, normalized name when none is cached or the requested locale
     * differs from the cached one, and remembers the new locale.
     */
    public String getLocalizedName(Locale locale) {
        if(localizedName == null || localizedName.isEmpty() || this.locale == null || !this.locale.equals(locale)) {
            this.locale = locale;
            localizedName = ViewUtils.normalize(ViewUtils.getCountryName(this).toLowerCase());
        }
        return localizedName;
    }

    public Country(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Country) {
            return ((Country) obj).code.equals(this.code);
        }
        return false;
    }
}
