/*
 * Pairs a country with one radio program record.
 */
package app.alarm.model;

public class CountryProgram {
    public Country country;
    public RadioProgram program;
}
