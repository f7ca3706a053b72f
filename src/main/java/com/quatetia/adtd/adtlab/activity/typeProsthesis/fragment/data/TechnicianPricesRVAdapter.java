/*
 * Lists technician prices and coordinates the edit mode of their rows. Every view holder reports
 * its mode switches to one shared callback here. Entering edit mode on a row closes the rows of
 * other technicians. Leaving it hands the edited price to the OnPriceEditedListener set by the
 * owner.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.technicianPrice.TechnicianPriceModel;
import com.quatetia.adtd.adtlab.databinding.TechnicianPriceItemBinding;

import java.util.List;

public class TechnicianPricesRVAdapter extends RecyclerView.Adapter<TechnicianPriceViewHolder> {

    public interface OnPriceEditedListener {
        void onPriceEdited(PriceForTechnician price);
    }

    @NonNull
    public List<TechnicianPriceModel> listItems;
    /**
     * Technicians are compared by reference, so only rows holding the same technician object as
     * the tapped row stay in edit mode.
     */
    private TechnicianPriceViewHolder.OnOptionsCalledListener onOptionsCalledListener = priceModel -> {
        if (priceModel.getIsEditMode().get()) {
            for (TechnicianPriceModel listItem : listItems) {
                if (listItem.getTechnician() != priceModel.getTechnician()) {
                    listItem.setIsEditMode(false);
                }
            }
        } else {
            // setOnPriceEditedListener must have been called before any row leaves edit mode.
            this.onPriceEditedListener.onPriceEdited(priceModel.getPrice());
        }
    };
    OnPriceEditedListener onPriceEditedListener;

    public static final String TAG = "RVAdapter";

    public void setOnPriceEditedListener(OnPriceEditedListener listener) {
        this.onPriceEditedListener = listener;
    }

    public TechnicianPricesRVAdapter(@NonNull List<TechnicianPriceModel> listItems) {
        this.listItems = listItems;
    }

    @Override
    public int getItemCount() {
        return listItems != null ? listItems.size() : 0;
    }

    /**
     * Swaps the backing list without notifying RecyclerView, so the caller must refresh the
     * adapter for the change to show.
     */
    public void setListItems(List<TechnicianPriceModel> listItems) {
        this.listItems = listItems;
    }

    @Override
    public TechnicianPriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TechnicianPriceItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.technician_price_item, parent, false);
        TechnicianPriceViewHolder viewHolder = new TechnicianPriceViewHolder(binding);
        // All holders share this one callback, which is what lets a single tap close the other
        // rows.
        viewHolder.setOnOptionsCalledListener(onOptionsCalledListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TechnicianPriceViewHolder holder, final int position) {
        holder.bind(listItems.get(position));
    }

}
