/*
 * Loading, search and empty-result states for a radio list screen.
 */
package app.ui.state;

public enum RadioLoadState {
    isLoadingRadios,
    isLoadingMoreRadios,
    isRadiosLoaded,
    isSearchedOneChar,
    isSearched,
    noResults
}
