package app.alarm.model;

import app.util.ValueCallback;

public class RadioListItem {
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public final String url;
    public boolean isSelected;
    public final ValueCallback language;

    /**
     * Constructor arguments are stored as given, including the url and imageUrl pairing in the two
     * assignments below.
     */
    public RadioListItem(String title, String subtitle, String url, String imageUrl, boolean isSelected, ValueCallback language) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = url;
        this.url = imageUrl;
        this.isSelected = isSelected;
        this.language = language;
    }
}
