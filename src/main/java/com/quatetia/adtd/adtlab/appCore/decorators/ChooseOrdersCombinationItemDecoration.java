/*
 * Item decoration for the order-combination list. It adds a 10 px gap above each item that starts
 * a new group: a non-combined item, or a combined item whose combinedDetailId differs from the
 * previous item's. It also draws a 5 px bar at the left of each visible combined item. Items are
 * read from adapter.getOrders() by adapter position. With a null divider, neither spacing nor bars
 * are applied.
 */
package com.quatetia.adtd.adtlab.appCore.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters.DetailsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

public class ChooseOrdersCombinationItemDecoration extends RecyclerView.ItemDecoration {

    public static final String TAG = "DividerItemDecor";

    private Drawable divider;

    DetailsListRVAdapter adapter;

    public ChooseOrdersCombinationItemDecoration(DetailsListRVAdapter adapter, Drawable divider) {
        this.divider = divider;
        this.adapter = adapter;
    }

    /**
     * Positions 0 and NO_POSITION (-1) are both caught by the "<= 0" check and get no offset. For
     * example, if A and B are both combined under id x, B gets no gap. A following C combined
     * under id y gets top 10.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null){
            return;
        }
        if(parent.getChildViewHolder(view).getAdapterPosition() <= 0)
            return;

        long pos = parent.getChildViewHolder(view).getAdapterPosition();

        // gap above an item unless it continues the previous item's combination
        OrderItem currentOrderItem = adapter.getOrders().get(safeLongToInt(pos));
        if(!currentOrderItem.getDetail().isCombined()){
            outRect.top = 10;
        }else{
            OrderItem previousOrderItem = adapter.getOrders().get(safeLongToInt(pos-1));
            // combinedDetailId must be non-null on combined items, since equals is called on it.
            if(!currentOrderItem.getDetail().combinedDetailId.equals(previousOrderItem.getDetail().combinedDetailId)){
                outRect.top = 10;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        // The bar runs from the parent's left padding to 5 px right of it.
        int left = parent.getPaddingLeft(), right = left + 5, top = 0, bottom = 0;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            long pos = parent.getChildAdapterPosition(child);
            // Children with no valid adapter position, or with a position past the end of the
            // list, are skipped.
            if(pos >= 0 && adapter.getOrders().size()>pos) {
                OrderItem currentOrderItem = adapter.getOrders().get(safeLongToInt(pos));

                // narrow vertical bar on the left of combined items
                if (currentOrderItem.getDetail().isCombined()) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The bar starts at the child's top minus its top margin and ends 2 px below
                    // the child's bottom.
                    top = child.getTop() - params.topMargin;
                    bottom = child.getBottom() + 2;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }

        }
    }



    /**
     * Returns the orientation of a LinearLayoutManager and throws IllegalStateException for any
     * other layout manager.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "ChooseOrdersCombinationItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
    /**
     * Narrows a long to an int only when it fits. For example, 3000000000 throws
     * IllegalArgumentException.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
