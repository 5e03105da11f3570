package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Binding for a country's radios and the search results, each with its own progress wheel, plus
 * a search bar and an info text; searchLayout is dropped.
 */
public final class ProgressListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView radiosList;

  @NonNull
  public final SearchBarBinding searchBar;

  @NonNull
  public final ProgressWheel loadingWheel;

  @NonNull
  public final RecyclerView searchResults;

  @NonNull
  public final ProgressWheel lazyLoadingWheel;

  @NonNull
  public final TextView infoText;

  /**
   * The lazy-loading wheel comes before the loading wheel; both share a type, so order matters.
   */
  public ProgressListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SearchBarBinding searchBar, @NonNull LinearLayout searchLayout,
      @NonNull ProgressWheel lazyLoadingWheel, @NonNull ProgressWheel loadingWheel,
      @NonNull RecyclerView radiosList, @NonNull RecyclerView searchResults,
      @NonNull TextView infoText) {
    this.rootView = rootView;
    this.radiosList = radiosList;
    this.searchBar = searchBar;
    this.loadingWheel = loadingWheel;
    this.searchResults = searchResults;
    this.lazyLoadingWheel = lazyLoadingWheel;
    this.infoText = infoText;
  }

}
