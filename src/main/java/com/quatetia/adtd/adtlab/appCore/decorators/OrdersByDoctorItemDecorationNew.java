/*
 * Item decoration for the orders list with two modes chosen by isAdmin. In admin mode, items get a
 * 10 px left inset, a 10 px top gap where a new combination group starts, and a 4 px bar drawn at
 * the left of combined details. In non-admin mode, items get a 10 px left inset and a 7 px bottom
 * gap, and nothing is drawn. A null divider turns all of it off.
 */
package com.quatetia.adtd.adtlab.appCore.decorators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.activity.details.data.OrdersListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

public class OrdersByDoctorItemDecorationNew extends RecyclerView.ItemDecoration {

    public static final String TAG = "DividerItemDecor";

    private Drawable divider;
    private int modeList;
    private boolean isAdmin = false;

    OrdersListRVAdapter adapter;

    /**
     * Takes the divider from the theme's listDivider attribute. The adapter stays null and isAdmin
     * stays false, so only the non-admin path runs, and that path never reads the adapter.
     */
    public OrdersByDoctorItemDecorationNew(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs,new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();

    }



    public OrdersByDoctorItemDecorationNew(OrdersListRVAdapter adapter, Drawable divider, boolean isAdmin) {
        this.divider = divider;
        this.adapter = adapter;
        this.isAdmin = isAdmin;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null){
            return;
        }
        long position = parent.getChildViewHolder(view).getAdapterPosition();

        // left is set before the early return, so the first item in admin mode still gets the
        // inset.
        outRect.left = 10;
        // The skip applies only in admin mode. A non-admin view at NO_POSITION still gets the 7 px
        // bottom gap.
        if( (position == 0 || position == RecyclerView.NO_POSITION) && isAdmin)
            return;
        if (isAdmin) {
            // gap above an item unless it continues the previous item's combination
            Detail currentDetail = adapter.listItems.get(Util.longToInt(position)).getDetail();
            // isCombined is an int flag here, and 1 marks a combined detail.
            if (currentDetail.isCombined != 1) {
                outRect.top = 10;
            } else {
                Detail previousDetail = adapter.listItems.get(Util.longToInt((position-1))).getDetail();
                if (!currentDetail.combinedDetailId.equals(previousDetail.combinedDetailId)) {
                    outRect.top = 10;
                }
            }
        } else {
            outRect.bottom = 7;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        // In non-admin mode, the bounds stay zero and no bar is drawn.
        int left = 0, right = 0, top = 0, bottom = 0;
        if(isAdmin) {
            // The bar sits 10 px inside the left padding and is 4 px wide.
            left = parent.getPaddingLeft() + 10;
            right = left + 4;


            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                long pos = parent.getChildAdapterPosition(child);
                if (pos >= 0 && adapter.listItems.size() > pos) {
                    Detail currentDetail = adapter.listItems.get(Util.longToInt(pos)).getDetail();

                    if (currentDetail.isCombined == 1) {
                        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        top = child.getTop() - params.topMargin;

                        // extend the bar up by one pixel to join it with the previous item of the same combination
                        long prevPos = pos - 1;
                        // prevPos must be at least 0 before indexing, because position 0 has no
                        // previous item.
                        if (prevPos >= 0 && adapter.listItems.get(Util.longToInt(prevPos)).getDetail().isCombined == 1 &&
                                adapter.listItems.get(Util.longToInt(prevPos)).getDetail().combinedDetailId.equals(currentDetail.combinedDetailId)) {
                            top = child.getTop() - params.topMargin - 1;
                        }
                        bottom = child.getBottom() + 2;
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }
                }
            }
        }

    }
}
