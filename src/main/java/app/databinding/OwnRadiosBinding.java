package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of the own radios list; the label and the underline are accepted but not stored.
 */
public final class OwnRadiosBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Callers must keep their own reference to labelText or searchUnderline if they need either.
   */
  public OwnRadiosBinding(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView,
      @NonNull TextView labelText, @NonNull View searchUnderline) {
    this.root = root;
    this.recyclerView = recyclerView;
  }
}
