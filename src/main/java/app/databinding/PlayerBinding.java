package app.databinding;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Binding for the player layout with a WebView.
 */
public final class PlayerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView textView;

  /**
   * The two image arguments come before the container, unlike the field order; ivAdd and
   * playerViewPlayButton are both ImageView, so swapping them still compiles.
   */
  public PlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView playerViewPlayButton, @NonNull ImageView ivIcon,
      @NonNull LinearLayout container, @NonNull TextView tvTitle, @NonNull WebView playerView) {
    this.rootView = rootView;
    this.container = container;
    this.ivAdd = ivAdd;
    this.ivIcon = ivIcon;
    this.webView = playerView;
    this.secondIcon = playerViewPlayButton;
    this.textView = tvTitle;
  }

}
