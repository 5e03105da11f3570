/*
 * Holds a ConstraintLayout screen with a LinearLayout container and a ViewPager, supplied through
 * the constructor.
 */
package app.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

public final class PagerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ViewPager pager;

  /**
   * Arguments follow the order root, guideline, container, toolbar binding, pager, and all five
   * are marked non-null.
   */
  public PagerBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull LinearLayout container, @NonNull ToolbarBinding placeholder,
      @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.container = container;
    this.pager = pager;
  }

}
