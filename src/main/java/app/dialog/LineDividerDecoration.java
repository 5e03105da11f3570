/*
 * RecyclerView decoration that paints one shared divider drawable under each attached child, after
 * the children are drawn, so the divider sits on top of them.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.dailytunes.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;

    public LineDividerDecoration(Context context) {
        // The drawable is loaded once, then given new bounds for every child on each draw pass.
        divider = context.getResources().getDrawable(R.drawable.line_divider, null);
    }

    // Draws the divider below every child, inside the horizontal padding
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and is as tall as the drawable: a
            // child bottom of 200, a margin of 8 and a height of 2 give bounds from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
