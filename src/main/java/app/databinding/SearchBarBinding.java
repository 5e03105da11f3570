/*
 * Finds the clear icon, search icon, search field and underline of a search bar under a given root
 * view, then wraps the icons and the field in a binding. bind is the path that checks every view;
 * the constructor takes views that were already found.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.dailytunes.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public final class SearchBarBinding {
  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final MaterialEditText searchField;

  @NonNull
  public final ImageView searchIcon;

  public SearchBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView clearIcon,
      @NonNull ImageView searchIcon, @NonNull MaterialEditText searchField,
      @NonNull View searchUnderline) {
    this.clearIcon = clearIcon;
    this.searchField = searchField;
    this.searchIcon = searchIcon;
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a failed check can break straight out with id
    // already naming the missing view. The return inside the block is the only way out without an
    // exception.
    missingId: {
      id = R.id.iv_clear_icon;
      ImageView clearIcon = rootView.findViewById(id);
      if (clearIcon == null) {
        break missingId;
      }

      id = R.id.iv_search_icon;
      ImageView searchIcon = rootView.findViewById(id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.met_search;
      MaterialEditText searchField = rootView.findViewById(id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.v_search_underline;
      View searchUnderline = rootView.findViewById(id);
      if (searchUnderline == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SearchBarBinding((ConstraintLayout) rootView, clearIcon, searchIcon, searchField,
          searchUnderline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
