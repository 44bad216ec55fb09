package org.gallatix.hamstringsoloelite.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical gap of the given height between the rows of a vertical list; none after the last row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public VerticalSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}
