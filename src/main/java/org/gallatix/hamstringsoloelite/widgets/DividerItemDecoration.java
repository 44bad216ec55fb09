/*
 * Each divider belongs to the row below it, so two adjacent rows share exactly one divider.
 * getItemOffsets reserves the divider's height in the layout and onDraw paints the drawable into
 * that reserved space. Both use the same hasTopDivider and hasBottomDivider rules, so reserved
 * space and drawing always agree. Only the last row can get a divider under it.
 */
package org.gallatix.hamstringsoloelite.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a vertical list, and optionally above the
 * first row and below the last one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean showFirstDivider;
    private boolean showLastDivider;

    public DividerItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider) {
        // Reads the theme's listDivider drawable; index 0 refers to the single attribute requested
        // here.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // The typed array is recycled right after the drawable is taken out of it, and must not be
        // read after this point.
        a.recycle();
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    private boolean hasTopDivider(int position) {
        // A row that has no adapter position (NO_POSITION, -1) gets no divider.
        return position > 0 || (position == 0 && showFirstDivider);
    }

    private boolean hasBottomDivider(int position, RecyclerView.State state) {
        // Only the last row gets one, because every other row's lower edge is covered by the next
        // row's top divider.
        return showLastDivider && position == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasTopDivider(position)) {
            // Moves the row down by the divider's height so the divider never overlaps the row's
            // content.
            outRect.top = divider.getIntrinsicHeight();
        }
        if (hasBottomDivider(position, state)) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = parent.getChildAdapterPosition(child);
            if (hasTopDivider(position)) {
                // The divider is drawn just above the child's top margin. For a child at top 100
                // with no margin and a 2-pixel divider, it fills 98..100, which is the gap
                // getItemOffsets reserved.
                int bottom = child.getTop() - params.topMargin;
                divider.setBounds(left, bottom - height, right, bottom);
                divider.draw(c);
            }
            if (hasBottomDivider(position, state)) {
                // Mirrors the top case below the last row, so with no margin a 2-pixel divider
                // under a child ending at 400 fills 400..402.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + height);
                divider.draw(c);
            }
        }
    }
}
