/*
 * Item decoration for the multi-payment list that, when a divider is set, adds a 10 px gap above
 * every item except the one at adapter position 0.
 */
package com.quatetia.adtd.adtlab.appCore.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.MultPaymentRVAdapter;

public class MultPaymentDecoration extends RecyclerView.ItemDecoration {

    public static final String TAG = "MultPaymentDecoration";

    private Drawable divider;

    MultPaymentRVAdapter adapter;

    public MultPaymentDecoration(MultPaymentRVAdapter adapter, Drawable divider) {
        this.divider = divider;
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null){
            return;
        }
        // Only position 0 is skipped, so a view at NO_POSITION (-1) still gets the gap.
        if(parent.getChildViewHolder(view).getAdapterPosition() == 0)
            return;
        outRect.top = 10;

    }

    /**
     * Nothing is drawn: the base method is called only when the divider is null.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
        }
    }
}
