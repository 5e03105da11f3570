/*
 * Pairs a ConstraintLayout root with a floating action button and a ListView, all supplied by the
 * caller.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

public final class ListFabBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ListView list;

  /**
   * Callers pass the views in the order root, fab, ImageView, list.
   */
  public ListFabBinding(@NonNull ConstraintLayout rootView, @NonNull FloatingActionButton fab,
      @NonNull ImageView icArrowDown, @NonNull ListView list) {
    this.rootView = rootView;
    this.fab = fab;
    this.list = list;
  }

}
