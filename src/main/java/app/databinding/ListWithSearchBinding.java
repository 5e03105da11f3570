/*
 * Holds a list screen under a ConstraintLayout root: a nested search bar binding, a RecyclerView
 * and an empty-state TextView.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListWithSearchBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Nested binding whose views are reached through this field. SearchBarBinding.bind builds one
   * from the bar's root view.
   */
  @NonNull
  public final SearchBarBinding searchBar;

  public ListWithSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull SearchBarBinding searchBar, @NonNull LinearLayout searchLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
    this.searchBar = searchBar;
  }

}
