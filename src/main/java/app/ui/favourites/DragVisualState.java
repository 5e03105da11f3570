package app.ui.favourites;

/** ViewHolder contract for the drag background. */
public interface DragVisualState {

	/** Applies the highlighted background. */
	void applyDragBackground();

	/** Restores the default transparent background on release. */
	void resetBackground();
}
