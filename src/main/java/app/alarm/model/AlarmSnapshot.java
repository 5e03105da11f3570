/*
 * Bundles one alarm with its radio and a single schedule, as returned for a schedule id.
 */
package app.alarm.model;

public class AlarmSnapshot {

    public Alarm alarm;

    public Radio radio;

    public Schedule schedule;
}
