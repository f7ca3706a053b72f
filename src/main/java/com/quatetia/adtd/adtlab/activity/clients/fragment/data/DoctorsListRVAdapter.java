/*
 * Shows a list of doctors in a RecyclerView, one card per doctor with full name, phone and avatar.
 * The adapter keeps its own list, replaced as a whole by setDoctorsList, and one listener to which
 * every bound holder forwards card taps and call-button taps. The inflating parent's context is
 * cached in onCreateViewHolder and handed to each bind for loading the avatar, so binding relies
 * on a holder having been created first, which RecyclerView always does before binding.
 */
package com.quatetia.adtd.adtlab.activity.clients.fragment.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar;

import java.util.ArrayList;
import java.util.List;

public class DoctorsListRVAdapter extends RecyclerView.Adapter<DoctorsListRVAdapter.DoctorsListViewHolder> {

    /**
     * Owned by the adapter: setDoctorsList copies the caller's elements into it, so later edits to
     * the caller's list show up only after another setDoctorsList call.
     */
    private final List<Doctor> doctors;
    /**
     * May stay null; both click handlers check for it and then do nothing.
     */
    private OnItemClickListener itemClickListener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClicked(Doctor doctor, ImageView avatar, TextView soname, TextView number);
        void onDoctorCalled(String number);
    }

    public DoctorsListRVAdapter() {
        this.doctors = new ArrayList<>();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the whole list and redraws every row; an empty list leaves the RecyclerView blank.
     * Passing null makes addAll throw after the old items were already cleared.
     */
    public void setDoctorsList(List<Doctor> doctors) {
        this.doctors.clear();
        this.doctors.addAll(doctors);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DoctorsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cached here because onBindViewHolder has no parent to read it from; every holder of one
        // RecyclerView shares this context.
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.v2_doctors_list_item, parent, false);
        return new DoctorsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DoctorsListViewHolder holder, int position) {
        holder.bindView(doctors.get(position), itemClickListener, context);
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    static class DoctorsListViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView doctorSoname;
        TextView doctorNumber;
        ImageView doctorAvatar;

        ImageView buttonCall;

        DoctorsListViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.v2_doctors_list_item_cv);
            doctorSoname = itemView.findViewById(R.id.v2_doctors_list_item_soname);
            doctorNumber = itemView.findViewById(R.id.v2_doctors_list_item_phone);
            doctorAvatar = itemView.findViewById(R.id.v2_doctors_list_item_avatar);
            buttonCall = itemView.findViewById(R.id.v2_doctors_list_item_buttonCall);
        }

        public void bindView(final Doctor doctor, final OnItemClickListener onItemClickListener, Context context) {
            String fullName = doctor.soname + " " + doctor.name + " " + doctor.patronymic;

            doctorSoname.setText(fullName);

            // Holders are recycled, so both branches set text and visibility; without the else
            // branch a row with no phone would keep the number and call button of the doctor shown
            // in it before. Example: a phone of "" hides both views with GONE, which also takes
            // their space out of the layout.
            if (doctor.phone.length() > 0) {
                doctorNumber.setText(doctor.phone);
                doctorNumber.setVisibility(View.VISIBLE);
                buttonCall.setVisibility(View.VISIBLE);
            } else {
                doctorNumber.setText("");
                doctorNumber.setVisibility(View.GONE);
                buttonCall.setVisibility(View.GONE);
            }

            new Avatar(true)
                  .withPerson(doctor)
                  .show(context, doctorAvatar);

            // Listeners are set anew on each bind so the lambdas capture the doctor now shown in
            // this row, not the one from an earlier bind.
            buttonCall.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onDoctorCalled(doctor.phone);
            });

            cardView.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClicked(doctor, doctorAvatar, doctorSoname, doctorNumber);
            });
        }
    }
}
