/*
 * Computes spacing and draws a marker strip for rows of the order lists. getItemOffsets gives each
 * row a top gap and a left inset based on its type. onDrawOver paints a narrow strip of the
 * divider drawable beside every combined order row. Both methods read rows through
 * getItemsFromAdapter, which only knows the two adapter classes. Consecutive combined orders with
 * the same combinedDetailId get no gap between them, so their strips join into one continuous bar.
 */
package com.quatetia.adtd.adtlab.appCore.decorators.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.activity.details.data.DetailsByDayListRVAdapter;
import com.quatetia.adtd.adtlab.activity.details.data.OrdersByDoctorsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class MainOrdersItemDecoration extends RecyclerView.ItemDecoration {
    public static final String TAG = "DividerItemDecor";
    /**
     * Top gap in pixels. It goes above doctor rows and above order rows that begin a new group.
     */
    public final static int ITEM_INTERVAL = 10;

    /**
     * Row source for both callbacks. Only the adapter-taking constructors set it.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * When null, rows get no offsets and nothing is drawn.
     */
    private Drawable divider;


    public MainOrdersItemDecoration(Context context, AttributeSet attrs) {
        // Reads the theme's listDivider drawable. The TypedArray is recycled only after the
        // drawable has been taken from it.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public MainOrdersItemDecoration(OrdersByDoctorsListRVAdapter adapter, Drawable divider) {
        this.divider = divider;
        this.adapter = adapter;
    }

    public MainOrdersItemDecoration(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, Drawable divider) {
        this.divider = divider;
        this.adapter = adapter;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, so each early return leaves the row with no offsets.
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }


        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // NO_POSITION is returned for a view whose adapter position is not known yet, for example
        // while updates are pending. Such a row keeps zero offsets.
        long adapterPosition = holder.getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        List<ListItem> listItems = getItemsFromAdapter();
        ListItem currItem = listItems.get(safeLongToInt(adapterPosition));

        int currItemType = currItem.getTypeItem();


        // item types: 0 - header, 1 - order item, 2 - divider
        if (adapterPosition == 0) {
            // At the top of the list only an order row gets the gap and the inset. A doctor row in
            // first place gets neither.
            if (currItemType == ConstantsValues.TYPE_ITEM_ORDER) {
                outRect.top = ITEM_INTERVAL;
                outRect.left = 15;
            }
        } else {           //если к нам пришел не первый элемент то...
            // Doctor rows get the gap but no left inset.
            if (currItemType == ConstantsValues.TYPE_ITEM_DOCTOR) {
                outRect.top = ITEM_INTERVAL; //отступ сверху
            } else if (currItemType == ConstantsValues.TYPE_ITEM_ORDER) {
                OrderItem currentOrderItem = (OrderItem) currItem;
                // A combined order's gap depends on the row above it. Position is at least 1 here,
                // so adapterPosition - 1 is a valid index.
                if (currentOrderItem.getDetail().isCombined == 1) {
                    ListItem prevItem = listItems.get(safeLongToInt(adapterPosition - 1));
                    int prevItemtype = prevItem.getTypeItem();
                    // A doctor or note row above means this order opens a combined group. Any
                    // other row type above is cast to OrderItem.
                    if (prevItemtype == ConstantsValues.TYPE_ITEM_DOCTOR || prevItemtype == ConstantsValues.TYPE_ITEM_NOTE) {
                        outRect.top = ITEM_INTERVAL;
                    } else {
                        OrderItem prevOrderItem = (OrderItem) prevItem;
                        // Example: the rows are doctor, order A with combined id X, order B with
                        // id X, and order C with id Y. A gets 10 because a doctor row is above it.
                        // B gets 0 because it shares X with A. C gets 10 because its id differs.
                        if (currentOrderItem.getDetail().combinedDetailId.equals(prevOrderItem.getDetail().combinedDetailId))
                            outRect.top = 0;
                        else outRect.top = ITEM_INTERVAL;
                    }
                }
                else outRect.top = ITEM_INTERVAL;
                // Every order row is shifted 15 px right, leaving room for the strip drawn at
                // paddingLeft + 15.
                outRect.left = 15;
            }
        }

    }

    /**
     * Runs after the children are drawn, so the strip sits on top of the rows.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        //коорды для левого отступа от элемента
        int left = parent.getPaddingLeft();
        // The strip is 4 px wide. With the added 15 it spans paddingLeft + 15 to paddingLeft + 19.
        int right = parent.getPaddingLeft() + 4;

        //далее проверяем, нужно ли рисовать разделитель для элемента и, если надо, рисуем.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            long childAdapterPosition = parent.getChildAdapterPosition(child);
            // Skips views with no adapter position (-1) and positions past the current item count.
            if (adapter.getItemCount() <= childAdapterPosition || childAdapterPosition <= -1)
                continue;

            List<ListItem> listItems = getItemsFromAdapter();
            ListItem currItem = listItems.get(safeLongToInt(childAdapterPosition));
            int currItemType = currItem.getTypeItem();

            if (currItemType == ConstantsValues.TYPE_ITEM_ORDER) {
                OrderItem orderItem = (OrderItem) currItem;
                if (orderItem.getDetail().isCombined == 1) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Example: a child with top 100, bottom 160 and top margin 0 gets bounds
                    // (pl+15, 100, pl+19, 161). The extra pixel at the bottom meets the next
                    // combined row, which has a zero gap above it.
                    int top = child.getTop() - params.topMargin;
                    int bottom = child.getBottom() + 1;
                    divider.setBounds(left + 15, top, right + 15, bottom);
                    divider.draw(c);

                }
            }

        }
    }


    /**
     * For OrdersByDoctorsListRVAdapter this returns the adapter's own listItems field, not a copy.
     * For any adapter class other than the two checked it returns a new empty list.
     */
    private List<ListItem> getItemsFromAdapter() {
        List<ListItem> listItems = new ArrayList<>();
        if (adapter instanceof OrdersByDoctorsListRVAdapter) {
            listItems =  ((OrdersByDoctorsListRVAdapter) adapter).listItems;

        } else if (adapter instanceof DetailsByDayListRVAdapter) {
            listItems =  ((DetailsByDayListRVAdapter) adapter).getOrdersList();

        }
        return listItems;
    }

    /**
     * Narrows a long to an int and throws IllegalArgumentException when the value is outside int
     * range. For example, 2147483648L throws.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
