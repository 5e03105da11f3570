package app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Filters the country list and mirrors the search text into the shared ViewModel.
 */
public class CountriesSearchWatcher implements TextWatcher {
    public final CountriesFragment countries;

    public CountriesSearchWatcher(CountriesFragment countries) {
        this.countries = countries;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String term = s.toString();
        this.countries.adapter.filter.filter(term);
        // The ViewModel may be null if getActivity() is not available; the binding may be null after the
        // view is gone, so both are checked.
        if (this.countries.getViewModel() != null) {
            this.countries.getViewModel().radioName.setValue(term);
            if (this.countries.binding != null && this.countries.binding.searchBar.clearIcon != null) {
                // The clear icon is shown only while there is text.
                int inputVisibility = term.isEmpty() ? View.GONE : View.VISIBLE;
                this.countries.binding.searchBar.clearIcon.setVisibility(inputVisibility);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
