/*
 * Adds a bottom offset to each list item except the last. The stored dp gap is converted to pixels
 * with the item view's display metrics each time offsets are asked for.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.divider;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves an empty gap below every item of a vertical list except the last one.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeightDp;

    /**
     * @param verticalSpaceHeight the gap in dp
     */
    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeightDp = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no known adapter position also gets the gap. With 5 items, positions 0 to 3
        // get it and position 4 does not.
        if (position == RecyclerView.NO_POSITION || position < state.getItemCount() - 1) {
            outRect.bottom = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    verticalSpaceHeightDp, view.getResources().getDisplayMetrics()));
        }
    }
}
