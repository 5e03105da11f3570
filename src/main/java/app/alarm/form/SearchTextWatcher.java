/*
 * Feeds each edit of the chooser's search box into the radio view model's searchQuery, whose
 * observer in AlarmFormActivity runs the search, and shows the clear icon only while the box holds
 * text. Only onTextChanged does any work.
 */
package app.alarm.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

public class SearchTextWatcher implements TextWatcher {
    public final AlarmFormActivity activity;
    public final ImageView clearIcon;

    public SearchTextWatcher(AlarmFormActivity activity, ImageView clearIcon) {
        this.activity = activity;
        this.clearIcon = clearIcon;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String query = s.toString();
        clearIcon.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
        activity.getRadioViewModel().searchQuery.setValue(query);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
