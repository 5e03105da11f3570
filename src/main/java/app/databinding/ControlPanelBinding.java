/*
 * Holds the views of one ConstraintLayout screen, passed in through the constructor. There is no
 * inflate or bind method here, so whoever calls the constructor must find every view first.
 */
package app.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the views of the ringing alarm's layout; the TextClock is accepted but not stored.
 */
public final class ControlPanelBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button postponeButton;

  @NonNull
  public final Button stopButton;

  @NonNull
  public final ImageView alarmIcon;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final TextView radioName;

  @NonNull
  public final TextView alarmName;

  @NonNull
  public final TextView statusInfo;

  /**
   * Arguments are matched by position. Two Buttons and three TextViews share types, so passing
   * stop before postpone, or the alarm name before the radio name, compiles but swaps the fields.
   */
  public ControlPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Button postponeButton,
      @NonNull Button stopButton, @NonNull ImageView alarmIcon, @NonNull LinearLayout adContainer,
      @NonNull TextClock timeView, @NonNull TextView radioName, @NonNull TextView alarmName,
      @NonNull TextView statusInfo) {
    this.rootView = rootView;
    this.postponeButton = postponeButton;
    this.stopButton = stopButton;
    this.alarmIcon = alarmIcon;
    this.adContainer = adContainer;
    this.radioName = radioName;
    this.alarmName = alarmName;
    this.statusInfo = statusInfo;
  }

}
