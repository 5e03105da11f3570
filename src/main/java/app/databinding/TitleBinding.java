/*
 * Holds two arrow ImageViews and two TextViews of a title bar, passed in by the caller.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class TitleBinding {
  @NonNull
  public final ImageView ivArrowLeft;

  @NonNull
  public final ImageView ivArrowRight;

  @NonNull
  public final TextView tvStatusInfo;

  @NonNull
  public final TextView vpRadios;

  /**
   * After the root, the order is left arrow, right arrow, status text, then vpRadios, which is
   * typed as a TextView.
   */
  public TitleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrowLeft,
      @NonNull ImageView ivArrowRight, @NonNull TextView tvStatusInfo, @NonNull TextView vpRadios) {
    this.ivArrowLeft = ivArrowLeft;
    this.ivArrowRight = ivArrowRight;
    this.tvStatusInfo = tvStatusInfo;
    this.vpRadios = vpRadios;
  }

}
