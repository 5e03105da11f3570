package app.alarm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Only month code, radio name and time come from JSON. Id, position and radioId are local.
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

    public int position;

    public long radioId;

    public RadioProgram(long id, long radioId, String radioName, String monthCode, int time, int position) {
        this.id = id;
        this.radioId = radioId;
        this.radioName = radioName;
        this.monthCode = monthCode;
        this.time = time;
        this.position = position;
    }
}
