package app.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Keeps the two buttons and both texts; rootView is accepted but not stored.
 */
public final class TitleBinding {
  @NonNull
  public final ImageView b1;

  @NonNull
  public final ImageView b2;

  @NonNull
  public final TextView tvItem;

  @NonNull
  public final TextView tvSubItem;

  public TitleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView b1,
      @NonNull ImageView b2, @NonNull TextView tvItem, @NonNull TextView tvSubItem) {
    this.b1 = b1;
    this.b2 = b2;
    this.tvItem = tvItem;
    this.tvSubItem = tvSubItem;
  }

}
