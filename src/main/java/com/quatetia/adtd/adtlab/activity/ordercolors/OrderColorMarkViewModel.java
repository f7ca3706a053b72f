/*
 * Holds the orders and the chosen color for the order recolor screen, shared by the activity and
 * its orders list fragment. onColorSelected writes the chosen color's id into every OrderItem and
 * republishes the same list so observers redraw. saveColorChanges sends that list to OrdersRepo
 * and publishes true on ordersColorSaved whether the repo reports success or failure. Only on
 * success does it also register the orders as changed with AppDTLab's data-changes tracker.
 */
package com.quatetia.adtd.adtlab.activity.ordercolors;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderColorItemModel;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.optional.GetOrderColorIdKt;

import java.util.ArrayList;
import java.util.List;

public class OrderColorMarkViewModel extends AndroidViewModel{
    private OrderColorMarkNavigator mNavigator;
    public static final String TAG = "OrderColorMarkViewModel";
    private final ObservableField<OrderColorItemModel> selectedColor = new ObservableField<>();
    private final Context mContext;
    /**
     * Set to true once saveColorChanges passes its checks, and exposed through getLoading for
     * binding.
     */
    private final ObservableBoolean loading = new ObservableBoolean(
            false);//just to avoid double click at confirm button

    // Signals that the color changes of the orders have been saved
    private final MutableLiveData<Boolean> ordersColorSaved = new MutableLiveData<>();

    public OrderColorMarkViewModel(@NonNull Application application) {
        super(application);
        // Keeps the application context rather than an activity, since this model outlives
        // activity instances.
        mContext = application.getApplicationContext();
        Log.d(TAG, "Constructor");

    }


    /*
        Called when the view was created.
     */
    void onActivityCreated(OrderColorMarkNavigator navigator) {
        mNavigator = navigator;
    }


    /*
        Called when the view was destroyed.
     */
    void onActivityDestroyed() {
        mNavigator = null;
    }

    /**
     * The list must be non-null, because its size is logged. setValue must run on the main thread.
     */
    public void setOrders(List<ListItem> ordersList) {
        Log.e(TAG, "setOrders() ordersList.size() = " + ordersList.size());
        for (ListItem listItem : ordersList) Log.d(TAG, "item: " + listItem);
        orders.setValue(ordersList);
    }

    public MutableLiveData<List<ListItem>> getOrders(){
        return orders;
    }

    /**
     * The same list instance is kept across color changes: onColorSelected mutates its items in
     * place and re-sets it.
     */
    public final MutableLiveData<List<ListItem>> orders = new MutableLiveData<>();

    public void onColorSelected(OrderColorItemModel colorItem) {
        selectedColor.set(colorItem);
        // Entries that are not OrderItem are skipped, so only real orders take the color id from
        // getOrderColorId.
        for(ListItem item: orders.getValue()) {
            if (item instanceof OrderItem) {
                ((OrderItem) item).getDetail().color = GetOrderColorIdKt.getOrderColorId(colorItem.getColor());
            }
        }

        // Mutating items alone does not notify LiveData observers, so the list is re-set to make
        // OrdersListFragment redraw with the new colors.
        setOrders(orders.getValue());
    }

    public ObservableField<OrderColorItemModel> getSelectedColor() {
        return this.selectedColor;
    }

    void saveColorChanges() {
        // With no color chosen or no orders, nothing is sent and loading stays unchanged.
        if (selectedColor.get() == null || orders.getValue() == null) return;
        setLoading(true);


        // The repo receives the already-mutated list, whose OrderItems carry the new color id.
        OrdersRepo.Companion.getInstance().colorOrders(orders.getValue(), new OrdersRepo.OnActionDoneCallback() {
            @Override
            public void onActionDone() {

                // setValue calls the activity's observer synchronously, but that observer only
                // schedules finish 300 ms later, so the next line still runs first.
                setOrdersColorSaved(true);
                AppDTLab.Companion.getDataChanges().addOrdersWithChanges(orders.getValue());
            }

            @Override
            public void onFailure() {
                // Failure also publishes true, so the screen closes the same way, but the orders
                // are not registered as changed.
                setOrdersColorSaved(true);
            }
        });
    }


    public ObservableBoolean getLoading() {
        return loading;
    }

    public void setLoading(boolean bool) {
        loading.set(bool);
    }

    public MutableLiveData<Boolean> getOrdersColorSaved() {
        return ordersColorSaved;
    }

    private void setOrdersColorSaved(boolean value) {
        ordersColorSaved.setValue(value);
    }

    /**
     * Builds a new list on each call with ten colors from app resources, in the order written
     * here.
     */
    public ArrayList<OrderColorItemModel> getColorsList() {
        ArrayList<OrderColorItemModel> orderColorItemModels = new ArrayList<>();
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_green)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_dark_green)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_orange)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_yellow)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_blue)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_turquoise)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_pink)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_dark_pink)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.order_color_dark_blue)));
        orderColorItemModels.add(new OrderColorItemModel(AppDTLab.Companion.getResColor(R.color.white)));
        return orderColorItemModels;
    }
}
