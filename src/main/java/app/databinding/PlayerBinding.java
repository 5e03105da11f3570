/*
 * Holds a player screen's views, all passed in by the caller: previous, play/stop and next image
 * buttons, a radio name, an ad container and a WebView.
 */
package app.databinding;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class PlayerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final ImageView previousButton;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ImageView playStopButton;

  @NonNull
  public final TextView radioName;

  /**
   * The three buttons come before the ad container, unlike the field order.
   */
  public PlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView previousButton,
      @NonNull ImageView playStopButton, @NonNull ImageView nextButton,
      @NonNull LinearLayout adContainer, @NonNull TextView radioName, @NonNull WebView webView) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.previousButton = previousButton;
    this.nextButton = nextButton;
    this.webView = webView;
    // The three buttons are all ImageViews, so only the argument order previous, play/stop, next
    // routes each one to its field. Swapping them still compiles.
    this.playStopButton = playStopButton;
    this.radioName = radioName;
  }

}
