/*
 * Shows the radios of the selected country in a list and lets the user search them, with data and
 * UI state held in a RadioListViewModel shared at activity scope. onViewCreated wires the list
 * adapter, starts the load and observes radioList and loadingState. The visibility of the list,
 * the search results, the info text and both progress wheels is set only in updateState, which
 * each loadingState value passes through. Search text arrives through the view model's searchQuery
 * in onSearchQueryChanged. A two-character prefix is fetched by startSearch, its results land in
 * onSearchResults, and longer queries are filtered locally by searchAdapter.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;
import app.util.AppHelpers;

import app.alarm.model.Radio;
import app.databinding.ProgressListBinding;
import app.databinding.SearchBarBinding;
import app.dialog.LineDividerDecoration;
import app.ui.adapter.MixedListAdapter;
import app.ui.adapter.RadioAdapter;
import app.ui.state.RadioLoadState;
import app.util.ViewUtils;
import app.viewmodel.MainViewModel;
import app.viewmodel.RadioListViewModel;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

public class CountryRadiosFragment extends BaseFragment {
    /**
     * Created in onViewCreated; onRadiosLoaded replaces its list wholesale, and the default branch
     * of updateState clears its loadingMore flag.
     */
    public RadioAdapter radioAdapter;
    /**
     * Read it through getCountryRadiosViewModel, which fills this cache lazily from the activity.
     */
    public RadioListViewModel countryRadiosViewModel;
    public MainViewModel radioActionsViewModel;
    /**
     * Holds the current search. Null means no prefix has been fetched, and onSearchQueryChanged
     * resets it to null whenever the query drops below two characters, so the next two-character
     * query fetches again.
     */
    public MixedListAdapter searchAdapter;
    /**
     * Valid between onCreateView and onDestroyView; the observers registered with the view
     * lifecycle owner are removed with the view, so they do not run while this is null.
     */
    public ProgressListBinding binding;


    public final void observeSearchQuery() {
        // Called from the observeOnce callback in onViewCreated, after the saved query has been
        // written back into the search field.
        getCountryRadiosViewModel().searchQuery.observe(this.getViewLifecycleOwner(), this::onSearchQueryChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Seven children are looked up in a fixed order, and the binding is built only when all of
        // them are present.
        View view = inflater.inflate(R.layout.fragment_country_radios, container, false);
        int missingId = R.id.layout_search;
        View searchLayout = view.findViewById(R.id.layout_search);
        if (searchLayout != null) {
            SearchBarBinding searchBar = SearchBarBinding.bind(searchLayout);
            missingId = R.id.ll_focusable;
            LinearLayout focusableLayout = view.findViewById(R.id.ll_focusable);
            if (focusableLayout != null) {
                missingId = R.id.pw_lazy_loading;
                ProgressWheel lazyLoadingWheel = view.findViewById(R.id.pw_lazy_loading);
                if (lazyLoadingWheel != null) {
                    missingId = R.id.pw_loading;
                    ProgressWheel loadingWheel = view.findViewById(R.id.pw_loading);
                    if (loadingWheel != null) {
                        missingId = R.id.rv_radios;
                        RecyclerView radiosList = view.findViewById(R.id.rv_radios);
                        if (radiosList != null) {
                            missingId = R.id.rv_search_results;
                            RecyclerView searchResults = view.findViewById(R.id.rv_search_results);
                            if (searchResults != null) {
                                missingId = R.id.tv_info;
                                TextView infoText = view.findViewById(R.id.tv_info);
                                if (infoText != null) {
                                    // The root is cast to ConstraintLayout, so the layout's root
                                    // element must be one.
                                    this.binding = new ProgressListBinding((ConstraintLayout) view, searchBar, focusableLayout, lazyLoadingWheel, loadingWheel, radiosList, searchResults, infoText);
                                    return this.binding.rootView;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the required child views is absent; missingId holds the id of
        // the first one that was not found, so the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Picks the search state from the query length and expects a non-null query. Typing "r" shows
     * the insert_more hint, "ro" fetches via startSearch, and "rock" then filters the loaded
     * results locally without another fetch.
     */
    public void onSearchQueryChanged(String query) {
        // An empty query returns to the full country list and drops the search adapter, so the
        // next prefix is fetched anew.
        if (query.length() <= 0) {
            getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isRadiosLoaded);
            this.searchAdapter = null;
        } else if (query.length() == 1) {
            getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isSearchedOneChar);
            this.searchAdapter = null;
        } else if (query.length() == 2) {
            // When a fetch starts here the state is left unchanged; onSearchResults sets it once
            // the results arrive.
            if (this.searchAdapter == null) {
                startSearch(query);
            } else {
                this.searchAdapter.filter.filter(query);
                getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isSearched);
            }
        } else {
            // Three or more characters start a new fetch when there is no adapter or isLoaded() is
            // false; otherwise the existing results are filtered locally.
            if (this.searchAdapter == null || !this.searchAdapter.isLoaded()) {
                startSearch(query);
            } else {
                this.searchAdapter.filter.filter(query);
            }
            getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isSearched);
        }
    }

    /**
     * Builds a fresh MixedListAdapter and asks the view model for radios matching only the first
     * two characters, so the query needs at least two characters or substring throws. For example,
     * "rock" fetches with "ro".
     */
    public final void startSearch(String query) {
        // The divider decoration is added to the RecyclerView by the first search only.
        binding.searchResults.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        if (binding.searchResults.getItemDecorationCount() == 0) binding.searchResults.addItemDecoration(new LineDividerDecoration(getContext()));
        searchAdapter = new MixedListAdapter(getContext());
        searchAdapter.favouriteListener = item -> getRadioActionsViewModel().toggleFavourite((Radio) item);
        searchAdapter.itemClickListener = item -> getMainActivity().onRadioSelected((Radio) item);
        searchAdapter.suggestListener = this::onNoResults;
        // Sends the same email request as the clickable info text in the noResults state:
        // add_radio_request followed by the selected country label.
        searchAdapter.addRadioListener = item -> {
            AppHelpers.logRadioSuggestion(getContext(), "adapter");
            ViewUtils.sendEmail(getContext(), getString(R.string.add_radio_request) + getCountryRadiosViewModel().getSelectedCountryLabel(),
                    getString(R.string.radio_name) + ": ", getString(R.string.send_via_email));
        };
        binding.searchResults.setAdapter(searchAdapter);
        getCountryRadiosViewModel().searchRadios(query.substring(0, 2)).observe(getViewLifecycleOwner(), this::onSearchResults);
    }

    /**
     * Re-applies the latest query, which may be longer than the fetched prefix. For example,
     * results for "ro" that arrive while "roc" is typed are filtered to "roc".
     */
    public void onSearchResults(List<Radio> radios) {
        if (radios == null || radios.isEmpty()) {
            getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.noResults);
        } else {
            // A null adapter means the query went below two characters after the fetch started, so
            // the late results are dropped.
            if (searchAdapter == null)
                return;
            searchAdapter.setRadios(radios);
            searchAdapter.filter.filter(getCountryRadiosViewModel().searchQuery.getValue());
            getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isSearched);
        }
    }

    /**
     * Installed as the search adapter's suggestListener; its argument is ignored.
     */
    public void onNoResults(Object o) {
        getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.noResults);
    }

    /**
     * A null or empty list keeps the full-screen loading wheel instead of an empty list. A
     * non-empty list replaces the adapter's data and redraws all rows.
     */
    public void onRadiosLoaded(List<Radio> radios) {
        if (radios == null || radios.isEmpty()) {
            getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isLoadingRadios);
        } else {
            radioAdapter.radios = radios;
            radioAdapter.notifyDataSetChanged();
            getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isRadiosLoaded);
        }
    }

    /**
     * Each case sets all five views, so the result does not depend on the previous state.
     */
    public void updateState(RadioLoadState loadState) {
        switch (loadState) {
            // isRadiosLoaded has no case of its own and lands here along with any other unlisted
            // value.
            default:
                binding.infoText.setVisibility(View.GONE);
                binding.radiosList.setVisibility(View.VISIBLE);
                binding.searchResults.setVisibility(View.GONE);
                binding.loadingWheel.setVisibility(View.GONE);
                binding.lazyLoadingWheel.setVisibility(View.GONE);
                if (radioAdapter != null) {
                    radioAdapter.loadingMore = false;
                }
                break;
            case isLoadingMoreRadios:
                binding.infoText.setVisibility(View.GONE);
                binding.radiosList.setVisibility(View.VISIBLE);
                binding.searchResults.setVisibility(View.GONE);
                binding.loadingWheel.setVisibility(View.GONE);
                binding.lazyLoadingWheel.setVisibility(View.VISIBLE);
                break;
            // The text becomes clickable to request a missing radio by email; isSearchedOneChar
            // removes that click listener again.
            case noResults:
                binding.infoText.setVisibility(View.VISIBLE);
                binding.infoText.setText(R.string.no_results_propose);
                binding.infoText.setOnClickListener(v -> {
                    AppHelpers.logRadioSuggestion(getContext(), "adapter");
                    ViewUtils.sendEmail(getContext(),
                            getString(R.string.add_radio_request) + getCountryRadiosViewModel().getSelectedCountryLabel(),
                            getString(R.string.radio_name) + ": ", getString(R.string.send_via_email));
                });
                binding.radiosList.setVisibility(View.GONE);
                binding.searchResults.setVisibility(View.GONE);
                binding.loadingWheel.setVisibility(View.GONE);
                binding.lazyLoadingWheel.setVisibility(View.GONE);
                break;
            case isSearched:
                binding.infoText.setVisibility(View.GONE);
                binding.radiosList.setVisibility(View.GONE);
                binding.searchResults.setVisibility(View.VISIBLE);
                binding.loadingWheel.setVisibility(View.GONE);
                binding.lazyLoadingWheel.setVisibility(View.GONE);
                break;
            case isSearchedOneChar:
                binding.infoText.setVisibility(View.VISIBLE);
                binding.infoText.setText(R.string.insert_more);
                binding.infoText.setOnClickListener(null);
                binding.radiosList.setVisibility(View.GONE);
                binding.searchResults.setVisibility(View.GONE);
                binding.loadingWheel.setVisibility(View.GONE);
                binding.lazyLoadingWheel.setVisibility(View.GONE);
                break;
            case isLoadingRadios:
                binding.infoText.setVisibility(View.GONE);
                binding.radiosList.setVisibility(View.GONE);
                binding.searchResults.setVisibility(View.GONE);
                binding.loadingWheel.setVisibility(View.VISIBLE);
                binding.lazyLoadingWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Because the view model is scoped to the activity, every fragment of that activity gets the
     * same instance, and state such as searchQuery outlives this fragment's view.
     */
    public final RadioListViewModel getCountryRadiosViewModel() {
        // Stays null while getActivity() is null, so callers before attachment receive null.
        if (countryRadiosViewModel == null && getActivity() != null) {
            countryRadiosViewModel = new ViewModelProvider(getActivity()).get(RadioListViewModel.class);
        }
        return countryRadiosViewModel;
    }

    /**
     * The same lazy, activity-scoped lookup for MainViewModel, which both adapters use to toggle
     * favourites; it also returns null before attachment.
     */
    public final MainViewModel getRadioActionsViewModel() {
        if (radioActionsViewModel == null && getActivity() != null) {
            radioActionsViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        }
        return radioActionsViewModel;
    }

    public final void onClearClicked(View v) {
        binding.searchBar.searchField.setText("");
        binding.searchBar.clearIcon.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Focus comes first because the input method shows the keyboard for the focused view;
     * SHOW_IMPLICIT marks the request as not made directly by the user.
     */
    public final void onFocusSearchClicked(View v) {
        binding.searchBar.searchField.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(binding.searchBar.searchField,
                InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter and its listeners are in place before radioList is observed. loadingState is
        // set to isLoadingRadios before it is observed, so the first updateState call shows the
        // loading wheel.
        binding.radiosList.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        binding.radiosList.addItemDecoration(new LineDividerDecoration(getContext()));
        radioAdapter = new RadioAdapter(getContext(), binding.radiosList);
        radioAdapter.favouriteListener = item -> getRadioActionsViewModel().toggleFavourite((Radio) item);
        radioAdapter.clickListener = item -> getMainActivity().onRadioSelected((Radio) item);
        radioAdapter.loadMoreListener = pos -> this.getCountryRadiosViewModel().loadMoreRadios(pos);
        binding.radiosList.setAdapter(radioAdapter);
        getCountryRadiosViewModel().loadingState.setValue(RadioLoadState.isLoadingRadios);
        // runInBackground is deferred by 100 ms through a Handler on the current thread's looper
        // instead of being called inline.
        new Handler().postDelayed(getCountryRadiosViewModel()::runInBackground, 100L);
        getCountryRadiosViewModel().radioList.observe(getViewLifecycleOwner(), this::onRadiosLoaded);
        binding.searchBar.searchField.addTextChangedListener(new CountrySearchWatcher(this));
        getCountryRadiosViewModel().loadingState.observe(getViewLifecycleOwner(), this::updateState);
        // The stored query is written into the field before observeSearchQuery subscribes, so
        // onSearchQueryChanged reacts only after the text is restored.
        AppHelpers.observeOnce(getViewLifecycleOwner(), getCountryRadiosViewModel().searchQuery, query -> {
            binding.searchBar.searchField.setText(query);
            observeSearchQuery();
        });
        ViewUtils.hideKeyboard(getContext(), view);
        binding.searchBar.searchIcon.setOnClickListener(this::onFocusSearchClicked);
        binding.searchBar.clearIcon.setOnClickListener(this::onClearClicked);
    }
}
