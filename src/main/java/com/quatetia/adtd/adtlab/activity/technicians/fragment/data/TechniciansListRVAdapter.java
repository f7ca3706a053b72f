/*
 * Binds each Technician in a caller-owned list to a card showing the full name, phone, avatar and
 * a call button, and passes card and call taps to OnItemClickListener. The constructor keeps the
 * list reference rather than a copy, so the owner must call notifyDataSetChanged after changing
 * it. The context is taken from the parent in onCreateViewHolder and reused when binding avatars.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar;

import java.util.List;

public class TechniciansListRVAdapter extends RecyclerView.Adapter<TechniciansListRVAdapter.TechniciansListViewHolder> {

    /**
     * May be null; each click checks it, so taps before setItemClickListener do nothing.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Same list object as the caller's; getItemCount and onBindViewHolder read it live.
     */
    private List<Technician> technicians;
    private Context context;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(Technician technician);

        void onTechnicianCalled(String phoneNum);
    }

    public TechniciansListRVAdapter(List<Technician> technicians) {
        this.technicians = technicians;
    }

    @NonNull
    @Override
    public TechniciansListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Overwritten on each holder creation, so the most recent parent's context is used for all
        // binds.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(com.quatetia.adtd.adtlab.R.layout.v2_doctors_list_item, parent, false);
        return new TechniciansListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TechniciansListViewHolder holder, int position) {
        // The listener is captured at bind time, so one set later only reaches rows that bind
        // again.
        holder.bindView(technicians.get(position), itemClickListener, context);
    }

    @Override
    public int getItemCount() {
        return technicians.size();
    }

    static class TechniciansListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView technicianSoname;
        TextView technicianNumber;
        ImageView technicianAvatar;
        ImageView buttonCall;

        TechniciansListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(com.quatetia.adtd.adtlab.R.id.v2_doctors_list_item_cv);
            technicianSoname = (TextView) itemView.findViewById(com.quatetia.adtd.adtlab.R.id.v2_doctors_list_item_soname);
            technicianNumber = (TextView) itemView.findViewById(com.quatetia.adtd.adtlab.R.id.v2_doctors_list_item_phone);
            technicianAvatar = (ImageView) itemView.findViewById(com.quatetia.adtd.adtlab.R.id.v2_doctors_list_item_avatar);
            buttonCall = (ImageView) itemView.findViewById(com.quatetia.adtd.adtlab.R.id.v2_doctors_list_item_buttonCall);
        }

        void bindView(final Technician technician, final OnItemClickListener itemClickListener, Context context) {

            // Shown in surname, name, patronymic order, joined by single spaces.
            technicianSoname.setText(technician.soname + " " + technician.name + " " + technician.patronymic);

            // An empty phone hides both the number and the call button, so no call can start with
            // an empty number; phone must not be null.
            if (technician.phone.length() > 0) {
                technicianNumber.setText(technician.phone);
                technicianNumber.setVisibility(View.VISIBLE);
                buttonCall.setVisibility(View.VISIBLE);
            } else {
                technicianNumber.setVisibility(View.GONE);
                buttonCall.setVisibility(View.GONE);
            }

            new Avatar(true).withPerson(technician).show(context, technicianAvatar);

            // Click handlers are reassigned on every bind because a recycled holder would
            // otherwise act on the previous technician.
            buttonCall.setOnClickListener(v -> {
                if (null != itemClickListener) {
                    itemClickListener.onTechnicianCalled(technician.phone);
                }
            });

            // The whole card is the tap target for selecting the technician.
            cardView.setOnClickListener(v -> {
                if (null != itemClickListener) {
                    itemClickListener.onItemClicked(technician);
                }
            });

        }
    }
}
