/*
 * Pairs a radio with its country for Gson; equality follows the radio only.
 */
package app.alarm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RadioCountry {
    @Expose
    @SerializedName("radio")
    public Radio radio;

    @Expose
    @SerializedName("country")
    public Country country;

    /**
     * Orders ascending by favouriteOrder by subtraction, so it fits Comparator use such as a
     * method reference.
     */
    public static int compareByFavouriteOrder(RadioCountry o1, RadioCountry o2) {
        return o1.radio.favouriteOrder - o2.radio.favouriteOrder;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof RadioCountry) {
            return radio.equals(((RadioCountry) obj).radio);
        }
        return false;
    }
}
