/*
 * Shows a tabbed radio browser: a tab strip above one child container, and each tab selection
 * swaps in a favourites, country list, country radios or own radios child fragment. onViewCreated
 * builds three tabs. A fourth tab comes and goes as the own radios LiveData changes, and the third
 * tab takes its label from the selected country, set by both onCountrySelected and a LiveData
 * observer. Every handler shares the nullable binding, which onCreateView creates and
 * onDestroyView clears. The selected tab index is kept across recreation through the saved state
 * bundle.
 */
package com.cylerex.dailytunes.Fragments;

import com.afollestad.materialdialogs.MaterialDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.util.AppHelpers;

import app.alarm.model.Country;
import app.alarm.model.Preference;
import app.databinding.FragmentRadiosBinding;
import app.dialog.DayNightTheme;
import app.fragment.BaseFragment;
import app.fragment.CountriesFragment;
import app.fragment.CountryRadiosFragment;
import app.fragment.FavouriteRadiosFragment;
import app.fragment.OwnRadiosFragment;
import app.util.ViewUtils;
import app.viewmodel.MainViewModel;
import app.viewmodel.RadioListViewModel;

import com.cylerex.dailytunes.Activities.MainActivity;
import com.cylerex.dailytunes.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Hosts the favourites, countries, country radios and own radios tabs.
 */
public class RadiosFragment extends BaseFragment {

  /**
   * View references for this fragment; null before onCreateView and after onDestroyView, which is
   * why several methods check it first.
   */
  public FragmentRadiosBinding binding;
  public RadioListViewModel countryRadiosViewModel;
  public MainViewModel ownRadiosViewModel;

  /**
   * Created lazily and cached; stays null while getActivity() returns null, so callers in early lifecycle
   * must handle a null result.
   */
  public final RadioListViewModel getCountryRadiosViewModel() {
    if (countryRadiosViewModel == null && getActivity() != null) {
      countryRadiosViewModel = new ViewModelProvider(getActivity()).get(RadioListViewModel.class);
    }
    return countryRadiosViewModel;
  }

  /**
   * Same lazy caching as the country radios model; null until getActivity() is available.
   */
  public final MainViewModel getOwnRadiosViewModel() {
    if (ownRadiosViewModel == null && getActivity() != null) {
      ownRadiosViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }
    return ownRadiosViewModel;
  }

  /**
   * Observer for the own radios list that keeps tab index 3 in step with it: removed for a null or
   * empty list, appended when items exist and it is absent. Checking index 3 first means repeated
   * emissions never add or remove twice. The appended tab lands at index 3 only because the three
   * fixed tabs from onViewCreated already exist.
   */
  public void updateOwnRadiosTab(List userCustomRadios) {
    if (userCustomRadios == null || userCustomRadios.isEmpty()) {
      // Remove the own radios tab if it was added
      if (binding.tlSlidingTabs.getTabAt(3) != null) {
        TabLayout tabLayout = binding.tlSlidingTabs;
        // Removing the selected own radios tab moves the selection to index 2, the country radios
        // tab; tabs after it are renumbered.
        tabLayout.removeTabAt(3);
      }
    } else {
      // Add the own radios tab
      if (binding.tlSlidingTabs.getTabAt(3) == null) {
        TabLayout tabLayout = binding.tlSlidingTabs;
        TabLayout.Tab newTab = tabLayout.newTab();
        newTab.setText(ViewUtils.getEmoji(128190));
        tabLayout.addTab(newTab);
      }
    }
  }

  /**
   * OK hands the dialog to the main view model's addRadio, and Back goes through
   * MainActivity.dismissDialog. autoDismiss is off, so neither button closes the dialog by itself.
   * The built dialog is stored on the activity before it is prepared.
   */
  public void onAddOwnStreamClick(View view) {
    // Close fam
    if (binding != null) {
      binding.famAdd.collapse();
    }
    final MainActivity mainActivity = (MainActivity) activity;
    MaterialDialog.Builder builder = new DayNightTheme(mainActivity);
    builder.title(R.string.add_own);
    builder.customView(LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_own_stream, null), true);
    builder.positiveText(R.string.ok);
    builder.onPositive(mainActivity.getViewModel()::addRadio);
    MaterialDialog.Builder negativeBuilder = builder.negativeText(R.string.back);
    negativeBuilder.onNegative(MainActivity::dismissDialog);
    negativeBuilder.autoDismiss(false);
    ViewUtils.prepareDialog(mainActivity.dialog = negativeBuilder.build());
  }

  /**
   * The email subject is the request text followed by the selected country label. The activity's
   * RadioListViewModel is created here if it is still unset, because that label is read from it.
   */
  public void onSuggestRadioClick(View view) {
    // Close fam
    if (binding != null) {
      binding.famAdd.collapse();
    }
    final MainActivity mainActivity = (MainActivity) activity;
    AppHelpers.logRadioSuggestion(mainActivity, "fab");
    if (mainActivity.radioListViewModel == null) {
      mainActivity.radioListViewModel =
          new ViewModelProvider(mainActivity).get(RadioListViewModel.class);
    }
    String fullAddRadioRequest =
        mainActivity.getString(R.string.add_radio_request) + mainActivity.radioListViewModel
            .getSelectedCountryLabel();
    String fullRadioName = mainActivity.getString(R.string.radio_name) + ": ";
    String title = mainActivity.getString(R.string.send_via_email);
    ViewUtils.sendEmail(mainActivity, fullAddRadioRequest, fullRadioName, title);
  }

  /**
   * Hands this fragment's toolbar to the activity; does nothing before the view exists.
   */
  public final void updateToolbar() {
    // Set for each tab page own toolbar.
    if (getView() != null) {
      ((MainActivity) activity).updateToolbarForPage(
          (Toolbar) getView().findViewById(R.id.t_app_toolbar),
          0);
    }
  }

  /**
   * Binds the six required views by hand. id always holds the resource last looked up, so when a
   * lookup returns null the exception names that view. For example, a layout without v_overlay
   * fails naming v_overlay.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_radios, container, false);
    int id = R.id.fab_add_own_stream;
    FloatingActionButton fabAddOwnStream = (FloatingActionButton) rootView.findViewById(id);
    if (fabAddOwnStream != null) {
      id = R.id.fab_suggest_radio;
      FloatingActionButton fabSuggestRadio = (FloatingActionButton) rootView.findViewById(id);
      if (fabSuggestRadio != null) {
        id = R.id.fam_add;
        FloatingActionsMenu famAdd = (FloatingActionsMenu) rootView.findViewById(id);
        if (famAdd != null) {
          id = R.id.fl_child_fragment_container;
          FrameLayout flChildFragmentContainer = (FrameLayout) rootView.findViewById(id);
          if (flChildFragmentContainer != null) {
            id = R.id.tl_sliding_tabs;
            TabLayout tlSlidingTabs = (TabLayout) rootView.findViewById(id);
            if (tlSlidingTabs != null) {
              id = R.id.v_overlay;
              View vOverlay = rootView.findViewById(id);
              if (vOverlay != null) {
                binding = new FragmentRadiosBinding((ConstraintLayout) rootView, fabAddOwnStream,
                    fabSuggestRadio, famAdd, flChildFragmentContainer, tlSlidingTabs, vOverlay);
                return binding.rootView;
              }
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops view references so the null checks elsewhere treat the fragment as having no view.
    binding = null;
  }

  /**
   * True only when this call collapsed an expanded add menu; false when the view is gone or the
   * menu was already closed.
   */
  @Override
  public boolean supportsSearch() {
    // If FAM was expanded, then collapse it.
    boolean collapseInsteadSearch = false;
    if (binding != null) {
      FloatingActionsMenu famAdd = binding.famAdd;
      if (famAdd.isExpanded()) {
        famAdd.collapse();
        collapseInsteadSearch = true;
      }
    }
    return collapseInsteadSearch;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Skipped when the view is gone, so no key is written and restore falls back to index 0.
    if (binding != null) {
      TabLayout tl_sliding_tabs = binding.tlSlidingTabs;
      if (tl_sliding_tabs != null) {
        // Restored in onViewCreated, which re-adds the own radios tab first if index 3 was saved.
        outState.putInt("key_selected_tab", tl_sliding_tabs.getSelectedTabPosition());
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Refreshes the toolbar now and registers the activity callback so it is refreshed again
    // whenever the radios page is selected.
    updateToolbar();
    ((MainActivity) activity).onRadiosPageSelected = state -> updateToolbar();

    // Favourites tab with a custom view
    TabLayout tabLayout = binding.tlSlidingTabs;
    // The first tab added to an empty TabLayout becomes selected, but the listener is not attached
    // yet, so this shows no child fragment; the else branch below covers that.
    final TabLayout.Tab favouritesTab = tabLayout.newTab();
    favouritesTab.setCustomView(
        getLayoutInflater().inflate(R.layout.tab_favourites, null));
    tabLayout.addTab(favouritesTab);
    // country
    tabLayout = binding.tlSlidingTabs;
    TabLayout.Tab countryTab = tabLayout.newTab();
    countryTab.setText(ViewUtils.getEmoji(127759));
    tabLayout.addTab(countryTab);

    // Country radios tab, labelled once a country is selected
    tabLayout = binding.tlSlidingTabs;
    // Added with no text; the listener's case 2 treats empty text as no country chosen yet.
    TabLayout.Tab preselectTab = tabLayout.newTab();
    tabLayout.addTab(preselectTab);
    // Both observers use the view lifecycle owner, so they are removed when the view is destroyed.
    getOwnRadiosViewModel().ownRadios.observe(getViewLifecycleOwner(), this::updateOwnRadiosTab);
    getCountryRadiosViewModel().selectedCountry.observe(getViewLifecycleOwner(), country -> {
      if (country != null) {
        // Relabels the country radios tab, including after recreation when the model still holds a
        // country.
        TabLayout.Tab tab = binding.tlSlidingTabs.getTabAt(2);
        tab.setText(ViewUtils.getCountryTabText(country));
      }
    });

    TabLayout.OnTabSelectedListener tabLayoutListener = new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // Do Nothing
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        // Do Nothing
      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Dispatches on the selected index: 0 favourites, 1 countries, 2 country radios, 3 own
        // radios.
        switch (binding.tlSlidingTabs.getSelectedTabPosition()) {
          case 0:
            showFavouriteRadios();
            break;
          case 1: {
            setFabVisible(false);
            // Show the country list
            getOwnRadiosViewModel().radioName.setValue("");
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_child_fragment_container, new CountriesFragment(),
                "countries_fragment");
            transaction.commit();
            break;
          }
          case 2:
            // With no country chosen the tab has no text and nothing is replaced, so the previous
            // child fragment stays in the container.
            if (!TextUtils.isEmpty(binding.tlSlidingTabs.getTabAt(2).getText())) {
              setFabVisible(true);
              // Clear the previous input
              getCountryRadiosViewModel().searchQuery.setValue("");
              FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
              transaction.replace(R.id.fl_child_fragment_container, new CountryRadiosFragment(),
                  "country_radios_fragment");
              transaction.commit();
            }
            break;
          case 3: {
            setFabVisible(true);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_child_fragment_container, new OwnRadiosFragment(),
                "own_radios_fragment");
            transaction.commit();
            break;
          }
        }
        // The connectivity toast follows every selection that reaches this listener, whichever tab
        // it is.
        MainActivity mainActivity = (MainActivity) activity;
        if (!AppHelpers.isConnected(mainActivity)) {
          mainActivity.showToast(mainActivity.getString(R.string.no_internet));
        }
      }
    };
    // Attached before the restore below, so its select() swaps in the matching child fragment.
    binding.tlSlidingTabs.addOnTabSelectedListener(tabLayoutListener);
    // Restore selected tab position or set Favs as default.
    if (savedInstanceState != null) {
      int selectedTabPosition = savedInstanceState.getInt("key_selected_tab", 0);
      // If the own radios observer has not yet added index 3, it is added here so getTabAt(3) is
      // not null. The observer then finds it present and does not append a second one.
      if (selectedTabPosition == 3 && binding.tlSlidingTabs.getTabAt(3) == null) {
        // Add the own radios tab first.
        TabLayout tabLayout2 = binding.tlSlidingTabs;
        TabLayout.Tab ownRadiosTab = tabLayout2.newTab();
        ownRadiosTab.setText(ViewUtils.getEmoji(128190));
        tabLayout2.addTab(ownRadiosTab);
      }
      binding.tlSlidingTabs.getTabAt(selectedTabPosition).select();
    } else {
      // Fresh start: tab 0 was selected without the listener, so favourites are shown directly.
      showFavouriteRadios();
    }

    // Show the overlay while the FAM is expanded.
    if (binding != null) {
      binding.famAdd.setOnFloatingActionsMenuUpdateListener(
          new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuCollapsed() {
              binding.vOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onMenuExpanded() {
              binding.vOverlay.setVisibility(View.VISIBLE);
            }
          });
      // The listener only reports later changes, so the overlay is synced here for a menu that is
      // already expanded.
      if (binding.famAdd.isExpanded()) {
        binding.vOverlay.setVisibility(View.VISIBLE);
      }
    }
    binding.fabAddOwnStream.setOnClickListener(this::onAddOwnStreamClick);
    binding.fabSuggestRadio.setOnClickListener(this::onSuggestRadioClick);
  }

  /**
   * Favourites and countries hide the add menu; country radios and own radios show it.
   */
  public final void showFavouriteRadios() {
    // Show favourites
    setFabVisible(false);
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.fl_child_fragment_container, new FavouriteRadiosFragment(),
        "favourite_radios_fragment");
    transaction.commit();
  }

  /**
   * Does nothing when there is no view.
   */
  public void setFabVisible(boolean visible) {
    if (binding != null) {
      binding.famAdd.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Saves the code under last_country_code, publishes the country to the view model, then labels
   * and selects tab 2. The label must be set before select(), because the listener only loads
   * country radios when that tab has text. This needs a live view, since binding is used here
   * without a check.
   */
  public void onCountrySelected(Country selectedCountry) {
    RadioListViewModel countryRadiosViewModel = getCountryRadiosViewModel();
    countryRadiosViewModel.preferenceRepository.upsertPreference(
        new Preference("last_country_code", selectedCountry.code));
    countryRadiosViewModel.selectedCountry.setValue(selectedCountry);

    TabLayout.Tab tab = binding.tlSlidingTabs.getTabAt(2);
    tab.setText(ViewUtils.getCountryTabText(selectedCountry));
    tab.setContentDescription(ViewUtils.getCountryContentDescription(selectedCountry));
    tab.select();
  }
}
