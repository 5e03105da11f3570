package app.alarm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Only month code, radio name and time come from JSON. Id, listenCount and idCountry are local.
 */
public class RadioProgram {
    @Expose
    @SerializedName("month_code")
    public String monthCode;

    @Expose
    @SerializedName("radio_name")
    public String radioName;

    @Expose
    @SerializedName("time")
    public int time;

    public long id;

    public int listenCount;

    public long idCountry;

    public RadioProgram(long id, long idCountry, String radioName, String monthCode, int time, int listenCount) {
        this.id = id;
        this.idCountry = idCountry;
        this.radioName = radioName;
        this.monthCode = monthCode;
        this.time = time;
        this.listenCount = listenCount;
    }
}
