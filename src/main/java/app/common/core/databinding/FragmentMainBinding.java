/*
 * Holds the already-inflated views of the player page so callers reach them by field rather than
 * by lookup. The constructor stores each argument as given; it runs no checks. layoutPlayControls
 * is a nested binding rather than a view, and mainGuideline is the one reference that may be null.
 */
package app.common.core.databinding;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.databinding.TitleBinding;

import com.github.zagum.switchicon.SwitchIconView;

/**
 * Binding of the player page: the radio's controls, the volume bar, and the alarm and timer
 * switches.
 */
public final class FragmentMainBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView ivFrequency;

  @NonNull
  public final ImageView ivHeart;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final ImageView ivMainControlsBackground;

  @NonNull
  public final ImageView ivPlayControl;

  @NonNull
  public final ImageView ivPlayControlIcon;

  /**
   * A nested binding: its views are reached through this object's own fields, not directly from
   * here.
   */
  @NonNull
  public final TitleBinding layoutPlayControls;

  /**
   * The only field marked Nullable; code using it must check for null, unlike every other field
   * here.
   */
  @Nullable
  public final Guideline mainGuideline;

  @NonNull
  public final SeekBar sbVolumeComponent;

  @NonNull
  public final SwitchIconView sivAlarm;

  @NonNull
  public final SwitchIconView sivTimer;

  @NonNull
  public final TextView tvAlarmText;

  @NonNull
  public final TextView tvTimerText;

  /**
   * The NonNull annotations are not enforced at run time, so a null passed for one of them is
   * stored as is and only fails when it is used.
   */
  public FragmentMainBinding(@NonNull ConstraintLayout root, @NonNull ImageView ivFrequency,
      @NonNull ImageView ivHeart, @NonNull ImageView ivInfo,
      @NonNull ImageView ivMainControlsBackground, @NonNull ImageView ivPlayControl,
      @NonNull ImageView ivPlayControlIcon, @NonNull TitleBinding layoutPlayControls,
      @Nullable Guideline mainGuideline, @NonNull SeekBar sbVolumeComponent,
      @NonNull SwitchIconView sivAlarm, @NonNull SwitchIconView sivTimer,
      @NonNull TextView tvAlarmText, @NonNull TextView tvTimerText) {
    this.root = root;
    this.ivFrequency = ivFrequency;
    this.ivHeart = ivHeart;
    this.ivInfo = ivInfo;
    this.ivMainControlsBackground = ivMainControlsBackground;
    this.ivPlayControl = ivPlayControl;
    this.ivPlayControlIcon = ivPlayControlIcon;
    this.layoutPlayControls = layoutPlayControls;
    this.mainGuideline = mainGuideline;
    this.sbVolumeComponent = sbVolumeComponent;
    this.sivAlarm = sivAlarm;
    this.sivTimer = sivTimer;
    this.tvAlarmText = tvAlarmText;
    this.tvTimerText = tvTimerText;
  }
}
