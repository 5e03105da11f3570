/*
 * Holds the radios page's root layout, the two add buttons, their menu, the child fragment
 * container, the tab strip and an overlay view, stored by the constructor in the order given.
 * Nothing is inflated, checked or copied here.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of the radios page: the country tabs, the child list container and the add menu.
 */
public final class FragmentRadiosBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddOwnStream;

  @NonNull
  public final FloatingActionButton fabSuggestRadio;

  @NonNull
  public final FloatingActionsMenu famAdd;

  @NonNull
  public final FrameLayout flChildFragmentContainer;

  @NonNull
  public final TabLayout tlSlidingTabs;

  /**
   * Typed only as View, so any view type can fill it.
   */
  @NonNull
  public final View vOverlay;

  /**
   * Parameter order matches field order one to one. Because fabAddOwnStream and fabSuggestRadio
   * share a type, swapping them still compiles and would only show up when the buttons are used.
   */
  public FragmentRadiosBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddOwnStream, @NonNull FloatingActionButton fabSuggestRadio,
      @NonNull FloatingActionsMenu famAdd, @NonNull FrameLayout flChildFragmentContainer,
      @NonNull TabLayout tlSlidingTabs, @NonNull View vOverlay) {
    this.rootView = rootView;
    this.fabAddOwnStream = fabAddOwnStream;
    this.fabSuggestRadio = fabSuggestRadio;
    this.famAdd = famAdd;
    this.flChildFragmentContainer = flChildFragmentContainer;
    this.tlSlidingTabs = tlSlidingTabs;
    this.vOverlay = vOverlay;
  }
}
