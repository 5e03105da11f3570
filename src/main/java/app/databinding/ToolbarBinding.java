package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * Binding of the included toolbar layout, whose root is the toolbar itself.
 */
public final class ToolbarBinding {
  @NonNull
  public final Toolbar root;

  @NonNull
  public final Toolbar toolbar;

  /**
   * root and toolbar may be the same view; both are kept as given.
   */
  public ToolbarBinding(@NonNull Toolbar root, @NonNull Toolbar toolbar) {
    this.root = root;
    this.toolbar = toolbar;
  }
}
