/*
 * Holds one alarm's settings: the radio to play, its name, volume, time of day, snooze length and
 * two flags. Fields are public and are written directly by the repositories as well as through the
 * two setters.
 */
package app.alarm.model;

import java.util.Calendar;

public class Alarm {
    public long id;
    public long radioId;
    public String name;
    public int volume;
    public int hour;
    public int minute;
    public int postponeMins;
    public boolean isActive;
    public boolean isIncreasingVolume;

    public Alarm(long id, long radioId, String name, int volume, int hour, int minute, int postponeMins, boolean isActive, boolean isIncreasingVolume) {
        this.id = id;
        this.radioId = radioId;
        this.name = name;
        this.volume = volume;
        this.hour = hour;
        this.minute = minute;
        this.postponeMins = postponeMins;
        this.isActive = isActive;
        this.isIncreasingVolume = isIncreasingVolume;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Leaves id at 0, which AlarmRepository treats as an alarm not yet stored, so its update paths
     * skip it.
     */
    public Alarm(long radioId, String name, int volume, int hour, int minute, int postponeMins, boolean isActive, boolean isIncreasingVolume) {
        this.radioId = radioId;
        this.name = name;
        this.volume = volume;
        this.hour = hour;
        this.minute = minute;
        this.postponeMins = postponeMins;
        this.isActive = isActive;
        this.isIncreasingVolume = isIncreasingVolume;
    }

    /**
     * Defaults for a new alarm are volume 20, the current hour and minute, a 10-minute snooze,
     * active, and constant volume; radioId stays 0 and name stays null.
     */
    public Alarm() {
        Calendar cal = Calendar.getInstance();
        this.volume = 20;
        this.hour = cal.get(Calendar.HOUR_OF_DAY);
        this.minute = cal.get(Calendar.MINUTE);
        this.postponeMins = 10;
        this.isActive = true;
        this.isIncreasingVolume = false;
    }
}
