/*
 * Shows a searchable, locale-sorted list of countries and hands the chosen one to its parent
 * fragment. The view is bound by hand in onCreateView, then onViewCreated wires the adapter and
 * subscribes to the activity-scoped MainViewModel. When the country list arrives it is sorted and
 * given to the adapter, and a CountriesSearchWatcher is attached so that typing filters the
 * adapter and stores the term in radioName. The adapter's filter results come back through
 * updateCountryCount, which switches between the list and the info text.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import app.alarm.model.Country;
import app.databinding.ListWithSearchBinding;
import app.databinding.SearchBarBinding;
import app.dialog.LineDividerDecoration;
import app.ui.adapter.CountryAdapter;
import app.util.ViewUtils;
import app.viewmodel.MainViewModel;

import com.cylerex.dailytunes.Fragments.RadiosFragment;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountriesFragment extends BaseFragment {
    public CountryAdapter adapter;
    public ListWithSearchBinding binding;
    public MainViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_countries, container, false);
        // Binds the inflated layout, failing fast when a required view is missing
        int id = R.id.layout_search;
        View searchView = root.findViewById(R.id.layout_search);
        if (searchView != null) {
            SearchBarBinding searchBar = SearchBarBinding.bind(searchView);
            id = R.id.ll_focusable;
            LinearLayout focusable = (LinearLayout) root.findViewById(R.id.ll_focusable);
            if (focusable != null) {
                id = R.id.rv_countries;
                RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_countries);
                if (recyclerView != null) {
                    id = R.id.tv_info;
                    TextView emptyText = (TextView) root.findViewById(R.id.tv_info);
                    if (emptyText != null) {
                        this.binding = new ListWithSearchBinding((ConstraintLayout) root, searchBar, focusable, recyclerView, emptyText);
                        return this.binding.rootView;
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Receives the adapter's filtered result count as a boxed Integer: a count of 0 shows the info
     * text and hides the list, while 3 hides the text and shows the list.
     */
    public void updateCountryCount(Object o) {
        // Filter results may arrive after the view is gone.
        if (this.binding == null) return;
        int countryCount = ((Integer) o).intValue();
        if (this.binding.emptyText != null) {
            this.binding.emptyText.setVisibility(countryCount > 0 ? View.GONE : View.VISIBLE);
        }
        if (this.binding.recyclerView != null) {
            this.binding.recyclerView.setVisibility(countryCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.binding.recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        this.binding.recyclerView.addItemDecoration(new LineDividerDecoration(getContext()));
        // The adapter must exist before the countries observer below fires, because
        // onCountriesLoaded writes into it.
        this.adapter = new CountryAdapter(getContext(), this::onCountryClicked);
        this.adapter.resultsListener = this::updateCountryCount;
        this.binding.recyclerView.setAdapter(this.adapter);
        getViewModel().countries.observe(getViewLifecycleOwner(), this::onCountriesLoaded);
        // Restores the last search term kept in radioName into the search field a single time.
        AppHelpers.observeOnce(getViewLifecycleOwner(), getViewModel().radioName, text -> this.binding.searchBar.searchField.setText(text));
        ViewUtils.applyInsets(getContext(), view);
        this.binding.searchBar.searchField.setHint(R.string.search_countries);
        this.binding.searchBar.clearIcon.setOnClickListener(this::onClearSearchClicked);
        this.binding.searchBar.searchIcon.setOnClickListener(this::onSearchFocusClicked);
    }

    public void onCountriesLoaded(List<Country> countries) {
        Locale locale = ViewUtils.getLocale(this.adapter.context);
        // Sorts the received list in place by name for the adapter context's locale; both adapter
        // lists are then set to this same sorted list.
        Collections.sort(countries, (first, second) -> CountryAdapter.compareByName(locale, first, second));
        this.adapter.countries = countries;
        this.adapter.filteredCountries = countries;
        this.adapter.notifyDataSetChanged();
        this.binding.searchBar.searchField.addTextChangedListener(new CountriesSearchWatcher(this));
    }

    /**
     * Requires this fragment to be nested in a RadiosFragment; the cast fails otherwise.
     */
    public void onCountryClicked(Object obj) {
        RadiosFragment radiosFragment = (RadiosFragment) this.getParentFragment();
        radiosFragment.onCountrySelected((Country) obj);
    }

    public final void onClearSearchClicked(View view) {
        // Setting empty text also reaches any attached CountriesSearchWatcher, which refilters
        // with the empty term.
        this.binding.searchBar.searchField.setText("");
        this.binding.searchBar.clearIcon.setVisibility(View.GONE);
    }

    /**
     * Focus comes first so the soft keyboard opens for the search field.
     */
    public final void onSearchFocusClicked(View view) {
        this.binding.searchBar.searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.binding.searchBar.searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Scoped to the activity, so the same MainViewModel instance is shared with the activity's
     * other fragments; it is cached after the first lookup and stays null while no activity is
     * available.
     */
    public final MainViewModel getViewModel() {
        if (this.viewModel == null && getActivity() != null) {
            this.viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        }
        return this.viewModel;
    }
}
