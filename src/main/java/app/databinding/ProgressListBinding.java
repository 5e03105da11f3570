package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Binding for two lists, each with its own progress wheel, plus a search bar and message text;
 * searchLayout is dropped.
 */
public final class ProgressListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchBarBinding searchBar;

  @NonNull
  public final ProgressWheel secondProgressWheel;

  @NonNull
  public final RecyclerView secondRecyclerView;

  @NonNull
  public final ProgressWheel progressWheel;

  @NonNull
  public final TextView textView;

  /**
   * The first wheel goes to progressWheel and the second to secondProgressWheel; both share a
   * type, so order matters.
   */
  public ProgressListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SearchBarBinding searchBar, @NonNull LinearLayout searchLayout,
      @NonNull ProgressWheel progressWheel, @NonNull ProgressWheel secondProgressWheel,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView secondRecyclerView,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.searchBar = searchBar;
    this.secondProgressWheel = secondProgressWheel;
    this.secondRecyclerView = secondRecyclerView;
    this.progressWheel = progressWheel;
    this.textView = tvMessage;
  }

}
