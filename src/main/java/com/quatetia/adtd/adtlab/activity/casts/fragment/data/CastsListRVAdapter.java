/*
 * Binds Cast objects to card rows that show the full name, the phone and an avatar, and reports
 * card and call-button taps through OnItemClickListener. The list is held by reference, so its
 * owner changes the contents and then calls notifyDataSetChanged. The parent's Context is captured
 * when a holder is created and passed to each bind for avatar loading.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar;

import java.util.List;

/**
 * Adapter class for showing Casts in recyclerview
 * Contains inner class for caching View's data of one item of list
 */

public class CastsListRVAdapter extends RecyclerView.Adapter<CastsListRVAdapter.CastsListViewHolder> {

    /**
     * The caller's list instance, not a copy, so getItemCount and onBindViewHolder see its current
     * size and order.
     */
    private final List<Cast> casts;
    private Context context;
    /**
     * May be null; the holder's null checks then ignore taps.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(Cast cast);
        void onCastCalled(String number);
    }

    public CastsListRVAdapter(List<Cast> items) {
        this.casts = items;
    }

    @Override
    public CastsListViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // Stored for bindView. A holder is always created before it is first bound, so the field
        // is set by then.
        context = parent.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.v2_casts_list_item, parent, false);
        return new CastsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder (CastsListViewHolder holder, int position) {
        holder.bindView(casts.get(position), itemClickListener, context );
    }

    @Override
    public int getItemCount () {
        return casts.size();
    }

    /**
     * Caches the row's child views, so each bind skips the findViewById lookups.
     */
    static class CastsListViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView castSoname;
        TextView castNumber;
        ImageView castAvatar;
        ImageView buttonCall;

        CastsListViewHolder (View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.v2_casts_list_item_cv);
            castSoname = (TextView) itemView.findViewById(R.id.v2_casts_list_item_soname);
            castNumber = (TextView) itemView.findViewById(R.id.v2_casts_list_item_phone);
            castAvatar = (ImageView) itemView.findViewById(R.id.v2_casts_list_item_avatar);
            buttonCall = (ImageView) itemView.findViewById(R.id.v2_casts_list_item_buttonCall);
        }

        void  bindView(final Cast cast, final OnItemClickListener itemClickListener, Context context) {
            // Joins soname, name and patronymic with single spaces, so "A", "B" and "C" give "A B
            // C"; a null part appears as "null".
            String fullname = cast.soname+" "+cast.name+" "+cast.patronymic;
            castSoname.setText(fullname);
            // An empty phone hides both the number and the call button. phone must be non-null, or
            // length() throws.
            if (cast.phone.length()>0) {
                castNumber.setText(cast.phone);
                castNumber.setVisibility(View.VISIBLE);
                buttonCall.setVisibility(View.VISIBLE);

            } else {
                castNumber.setVisibility(View.GONE);
                buttonCall.setVisibility(View.GONE);
            }

            Avatar avatar = new Avatar(true);
            avatar.withPerson(cast).show(context, castAvatar);

            // Listeners are set again on every bind, so a recycled holder reports the cast it
            // shows now, not the one it held before.
            buttonCall.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onCastCalled(cast.phone);
                }
            });

            cardView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(cast);
                }
            });
        }
    }
}
