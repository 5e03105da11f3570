/*
 * States a list screen can be in: loading, updating or loaded.
 */
package app.ui.state;

public enum ListLoadState {
    isLoading,
    isUpdating,
    isLoaded
}
