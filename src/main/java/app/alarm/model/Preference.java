/*
 * A key–value setting row; two preferences are equal only when both key and value match, which the
 * repository's LiveData change filtering relies on.
 */
package app.alarm.model;

public class Preference {
    public String key;

    public String value;

    public Preference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Preference && ((Preference) o).key.equals(this.key) && ((Preference) o).value.equals(this.value);
    }
}
