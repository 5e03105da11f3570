/*
 * Holds a ConstraintLayout row and its sub-item TextView, taken from views the caller has already
 * found.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvSubItem;

  /**
   * Of the two TextViews, the last argument becomes tvSubItem.
   */
  public ItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView b1,
      @NonNull ImageView b2, @NonNull TextView tvItem, @NonNull TextView tvSubItem) {
    this.rootView = rootView;
    this.tvSubItem = tvSubItem;
  }

}
