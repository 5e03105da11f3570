/*
 * Groups a LinearLayout container with a RecyclerView and a title and message pair, all supplied
 * through the constructor.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class EmptyStateBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  /**
   * The two TextViews share a type, so the title must come before the message or the fields swap
   * silently.
   */
  public EmptyStateBinding(@NonNull LinearLayout container,
      @NonNull RecyclerView recyclerView, @NonNull TextView titleText,
      @NonNull TextView messageText) {
    this.container = container;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.messageText = messageText;
  }
}
