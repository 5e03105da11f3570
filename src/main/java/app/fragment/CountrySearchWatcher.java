/*
 * Forwards each change in the country radios search field to the fragment's CountryRadiosViewModel
 * as searchQuery, and shows the clear icon only while the field holds text.
 */
package app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class CountrySearchWatcher implements TextWatcher {
    public final CountryRadiosFragment fragment;

    public CountrySearchWatcher(CountryRadiosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String inputText = s.toString();
        // For example, typing "a" makes the icon visible; deleting it back to "" hides it again.
        int inputVisibility = inputText.isEmpty() ? View.GONE : View.VISIBLE;
        this.fragment.binding.searchBar.clearIcon.setVisibility(inputVisibility);
        this.fragment.getCountryRadiosViewModel().searchQuery.setValue(inputText);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
