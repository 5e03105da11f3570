/*
 * Tags a payload with an integer type; type 1 means the payload is a Radio.
 */
package app.menu;

import app.alarm.model.Radio;

public class TypedItem {
    public final int type;
    public final Object payload;
    public String title;

    public TypedItem(int type, Object payload) {
        this.type = type;
        this.payload = payload;
        switch (type) {
            case 1:
                // The payload must be a Radio here or the cast throws; every other type leaves the
                // title null.
                Radio radio = (Radio) payload;
                this.title = radio.getCleanFilter();
                break;
            default:
                break;
        }
    }
}
