/*
 * One weekday occurrence of an alarm.
 */
package app.alarm.model;

public class Schedule {
    /**
     * Row id, also used as the PendingIntent request code for this day's alarm.
     */
    public long id;

    public long alarmId;

    /**
     * Index 0 is Monday through 6 for Sunday, per the weekday mapping in AlarmDetails.
     */
    public int dayOfWeek;

    /**
     * Positive only while a postponed one-time trigger is set, otherwise 0.
     */
    public long nextTriggerMillis;

    public Schedule(long id, long alarmId, int dayOfWeek, long nextTriggerMillis) {
        this.id = id;
        this.alarmId = alarmId;
        this.dayOfWeek = dayOfWeek;
        this.nextTriggerMillis = nextTriggerMillis;
    }

    /**
     * For new rows; id and nextTriggerMillis stay 0 until stored.
     */
    public Schedule(long alarmId, int dayOfWeek) {
        this.alarmId = alarmId;
        this.dayOfWeek = dayOfWeek;
    }
}
