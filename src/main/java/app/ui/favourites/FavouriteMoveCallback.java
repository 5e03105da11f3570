/*
 * Drives drag-to-reorder of the favourites list. While a row is dragged, the view moves on each
 * step and the start and latest target positions are remembered. On release, the backing list is
 * reordered and the affected radios are renumbered. The adapter must be a FavouriteRadioAdapter
 * and its holders must implement DragVisualState, because both are cast.
 */
package app.ui.favourites;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.alarm.model.RadioCountry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FavouriteMoveCallback extends ItemTouchHelper.Callback {

	public final MovableAdapter adapter;
	/**
	 * NO_POSITION means no drag is in progress; clearView resets both fields after every gesture.
	 */
	public int fromPosition = RecyclerView.NO_POSITION;
	public int toPosition = RecyclerView.NO_POSITION;

	public FavouriteMoveCallback(MovableAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Rows move up and down; nothing is swiped away.
	 */
	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	/**
	 * Records where the drag started and where the row is now, and shows the row there; the list
	 * itself is reordered on release.
	 */
	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Only the first move of a gesture records the start, so later steps don't overwrite it.
		if (fromPosition == RecyclerView.NO_POSITION)
			fromPosition = viewHolder.getAdapterPosition();
		toPosition = target.getAdapterPosition();
		((RecyclerView.Adapter) adapter).notifyItemMoved(viewHolder.getAdapterPosition(), toPosition);
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		super.onSelectedChanged(viewHolder, actionState);
		if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
			((DragVisualState) viewHolder).applyDragBackground();
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		if (fromPosition != RecyclerView.NO_POSITION && toPosition != RecyclerView.NO_POSITION && fromPosition != toPosition) {
			FavouriteRadioAdapter adapterLocal = (FavouriteRadioAdapter) adapter;
			if (adapterLocal.reorderListener != null) {
				Set<RadioCountry> set = new HashSet<>();
				// Moves the dragged row one slot at a time and gives each swapped pair their new
				// indexes as favouriteOrder. For example, moving from 1 to 3 leaves the old rows 2
				// and 3 at orders 1 and 2, and the dragged row at order 3.
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; ++i) {
						adapterLocal.items.get(i).radio.favouriteOrder = i + 1;
						adapterLocal.items.get(i + 1).radio.favouriteOrder = i;

						set.add(adapterLocal.items.get(i));
						set.add(adapterLocal.items.get(i + 1));

						Collections.swap(adapterLocal.items, i, i + 1);
					}
				} else {
					for (int i = fromPosition; i > toPosition; --i) {
						adapterLocal.items.get(i).radio.favouriteOrder = i - 1;
						adapterLocal.items.get(i - 1).radio.favouriteOrder = i;

						set.add(adapterLocal.items.get(i));
						set.add(adapterLocal.items.get(i - 1));

						Collections.swap(adapterLocal.items, i, i - 1);
					}
				}

				// The set holds each touched row object once, even though the dragged row is
				// swapped on every step, so each is reported a single time.
				for (RadioCountry rc : set) {
					adapterLocal.reorderListener.accept(rc);
				}
			}
		}
		fromPosition = RecyclerView.NO_POSITION;
		toPosition = RecyclerView.NO_POSITION;

		((DragVisualState) viewHolder).resetBackground();
	}
}
