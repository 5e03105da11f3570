/*
 * A radio station with low- and high-quality stream URLs, a country, and favourite and
 * recommendation data. Gson maps only the exposed fields, under one-letter keys. The constructor
 * derives filterString from the name once, so later name changes leave it stale. toMediaMetadata
 * turns the station into playback metadata.
 */
package app.alarm.model;

import android.support.v4.media.MediaMetadataCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util.ViewUtils;

import java.util.Objects;

public class Radio {
    public long id;

    public Long idCountry;

    @Expose
    @SerializedName("n")
    public String name;

    public String filterString;

    @Expose
    @SerializedName("l")
    public String urlLq;
    @Expose
    @SerializedName("h")
    public String urlHq;

    @Expose
    @SerializedName("w")
    public String website;

    public boolean isFavourite;

    @Expose
    @SerializedName("r")
    public boolean isRecommended;

    @Expose
    @SerializedName("p")
    public int recommendedPosition;

    public boolean isOwn;

    public int favouriteOrder;

    /**
     * name must be non-null, since it is lowercased here to build filterString.
     */
    public Radio(long id, Long idCountry, String name, String urlLq, String urlHq, String website, boolean isFavourite, boolean isRecommended, int recommendedPosition, boolean isOwn, int favouriteOrder) {
        this.id = id;
        this.idCountry = idCountry;
        this.name = name;
        filterString = ViewUtils.normalize(name.toLowerCase());
        this.urlLq = urlLq;
        this.urlHq = urlHq;
        this.website = website;
        this.isFavourite = isFavourite;
        this.isRecommended = isRecommended;
        this.recommendedPosition = recommendedPosition;
        this.isOwn = isOwn;
        this.favouriteOrder = favouriteOrder;
    }

    /**
     * A user-added station: id 0, no country, empty website, not favourite or recommended, and
     * isOwn true.
     */
    public Radio(String name, String urlLq, String urlHq) {
        this(0, null, name, urlLq, urlHq, "", false, false, 0, true, 0);
    }

    /**
     * The media id is the numeric id as text; isHQ selects urlHq, otherwise urlLq. The icon URI is
     * the same fixed image for every station.
     */
    public MediaMetadataCompat toMediaMetadata(boolean isHQ) {
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                "" + this.id);
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.name);
        builder.putString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_URI, isHQ ? this.urlHq : this.urlLq);
        builder.putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, "https://lh3.googleusercontent.com/r9XmOsLPj5_q4UbKqvVVXT-HkEMXf2mJ_8hdlkrz30QT12a_ziC5NslQ9XV5MHpWy0s=w300-rw");
        return builder.build();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Radio) {
            Radio o = ((Radio) obj);
            // Identity is the country id (null-safe), the name and both URLs; id, website and
            // flags are ignored.
            return Objects.equals(o.idCountry, this.idCountry) && o.name.equals(this.name) && o.urlHq.equals(this.urlHq) && o.urlLq.equals(this.urlLq);
        }

        return false;
    }

    /**
     * Keeps only ASCII letters and digits, e.g. a filter string of "radio 1.fm" gives "radio1fm".
     */
    public String getCleanFilter() {
        return filterString.replaceAll("[^a-zA-Z0-9]", "");
    }

    public String getFilterString() {
        return filterString;
    }

    public String getName() {
        return name;
    }

    public boolean isFavourite() {
        return isFavourite;
    }
}
