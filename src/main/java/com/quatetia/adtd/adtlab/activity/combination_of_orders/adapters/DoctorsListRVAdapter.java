/*
 * Shows doctors as tappable cards, each with the doctor's full name and an avatar image read from
 * local storage, and passes the tapped doctor to a registered listener. onCreateViewHolder
 * inflates the card layout, and its holder looks up the card, name and avatar views once.
 * onBindViewHolder fills those views from the list entry at the given position and sets the card's
 * click handler. The adapter stores the list reference it was given, so getItemCount and clicks
 * read whatever that list holds at the time.
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.util.List;

/**
 * DoctorsListRVAdapter is an adapter for a RecyclerView
 * that represents a list of doctors to choose from.
 */
public class DoctorsListRVAdapter extends RecyclerView.Adapter<DoctorsListRVAdapter.DoctorsListViewHolder> {

    private List<Doctor> doctors;

    /**
     * Optional listener; while it is null, taps on cards do nothing. It can be set before or after
     * binding, because the click handler reads this field only when a tap happens.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(Doctor doctor);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Constructor
     * @param doctors is a list of doctors to be represented in the RecyclerView List
     */
    public DoctorsListRVAdapter(List<Doctor> doctors) {
        this.doctors = doctors;
    }


    @NonNull
    @Override
    public DoctorsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.doctor_list_item_choose, parent, false);
        return new DoctorsListViewHolder(itemView);
    }

    /**
     * Sets data from current Doctor to the itemView
     * @param holder is a DoctorsListViewHolder
     * @param position is current position
     */
    @Override
    public void onBindViewHolder(@NonNull DoctorsListViewHolder holder, int position) {
        Doctor doctor = doctors.get(position);
        // Name parts are joined with single spaces in the order soname, name, patronymic.
        holder.doctorSoname.setText(doctor.soname + " " +
                doctor.name + " " + doctor.patronymic);
        Bitmap avatar;
        try {
            // The path is AVATARS_DIRECTORY, a separator and the doctor's avatar file name.
            // decodeFile returns null when the file is missing or cannot be decoded, and the
            // camera icon is then shown instead, which also replaces any image left in a recycled
            // holder.
            avatar = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY +
                    File.separator + doctor.avatar);
            if (avatar != null) {
                holder.doctorAvatar.setImageBitmap(avatar);
            } else {
                holder.doctorAvatar.setImageResource(R.drawable.camera_icon);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        holder.cardView.setOnClickListener(v -> {
            if (itemClickListener!=null) {
                // The position is read when the tap happens instead of reusing the bound position,
                // because the item may have moved since binding; NO_POSITION means the item is no
                // longer in the adapter, and the tap is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(doctors.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }


    /**
     * Caches the three views so that each bind does not search the layout again.
     */
    static class DoctorsListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView doctorSoname;
        ImageView doctorAvatar;

        DoctorsListViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.doctors_list_item_cv);
            doctorSoname = itemView.findViewById(R.id.doctors_list_item_soname);
            doctorAvatar = itemView.findViewById(R.id.doctors_list_item_avatar);
        }
    }
}
