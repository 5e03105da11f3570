/*
 * Holds a ConstraintLayout list screen with a swipe-to-refresh wrapper, a RecyclerView, an
 * empty-state text and a LinearLayout, all supplied by the caller.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llAdLayout;

  @NonNull
  public final TextView tvEmptyView;

  @NonNull
  public final RecyclerView rvPurchases;

  @NonNull
  public final SwipeRefreshLayout srlPurchases;

  /**
   * Parameter names differ from field names: container goes to llAdLayout, recyclerView to
   * rvPurchases, refreshLayout to srlPurchases and emptyText to tvEmptyView.
   */
  public RefreshListBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout container,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.llAdLayout = container;
    this.tvEmptyView = emptyText;
    this.rvPurchases = recyclerView;
    this.srlPurchases = refreshLayout;
  }

}
