/*
 * Binds a list of CAD_CAM entries into card rows of a RecyclerView, showing each name and, when
 * present, a phone number with a call button. Row views are inflated once per holder and looked up
 * once in the holder constructor, then rebound for each position as rows scroll. Card taps and
 * call taps are forwarded to an optional OnItemClickListener, which may be set at any time after
 * construction.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.List;

public class CAD_CAMsListRVAdapter extends RecyclerView.Adapter<CAD_CAMsListRVAdapter.CadCamsListViewHolder>  {

    /**
     * Callbacks for the host: a card tap hands over the whole item, while a call tap hands over
     * only its phone string.
     */
    public interface OnItemClickListener{
        void onItemClicked(CAD_CAM cadCam);
        void onCadCamCalled(String phone);
    }

    /* [PRIVATE FIELDS]*/
    private List<CAD_CAM> cadCams;
    /**
     * Null until setItemClickListener is called; both click handlers check it at tap time, so taps
     * made before a listener is set are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /* [CONSTRUCTOR]*/
    public CAD_CAMsListRVAdapter(List<CAD_CAM> cadCams){
        // The list is kept by reference, so getItemCount and binding always read the caller's
        // current list.
        this.cadCams = cadCams;
    }

    @NonNull
    @Override
    public CadCamsListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_cad_cams_list_item, viewGroup, false);
        return new CadCamsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final @NonNull CadCamsListViewHolder holder, int i) {
        final CAD_CAM cam = cadCams.get(i);
        holder.cadCamName.setText(cam.name);


        String number = cam.phone;
        // An empty phone hides both the number and the call button. Holders are recycled, so both
        // branches must set visibility, or a reused row would keep the previous item's state.
        // cam.phone must be non-null here, because length() is called on it.
        if (number.length() > 0){
            holder.cadCamNumber.setText(number);
            holder.cadCamNumber.setVisibility(View.VISIBLE);
            holder.buttonCall.setVisibility(View.VISIBLE);
        } else {
            holder.cadCamNumber.setVisibility(View.GONE);
            holder.buttonCall.setVisibility(View.GONE);
        }

        // The call handler keeps the item bound at this moment. The card handler below instead
        // re-reads the holder's adapter position at tap time and skips NO_POSITION, which a row
        // reports while it is being removed or the data is being rebuilt.
        holder.buttonCall.setOnClickListener(
                (v)-> {
                    if (itemClickListener != null)
                        itemClickListener.onCadCamCalled(cam.phone);
                }
        );

        holder.cardView.setOnClickListener(
                (v)-> {
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClicked(cadCams.get(pos));
                }
        );

    }

    @Override
    public int getItemCount() {
        return cadCams.size();
    }

    static class CadCamsListViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        TextView cadCamName;
        TextView cadCamNumber;
        ImageView buttonCall;

        CadCamsListViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.v2_cadCams_list_item_cv);
            cadCamName = itemView.findViewById(R.id.v2_cadCams_list_item_soname);
            cadCamNumber = itemView.findViewById(R.id.v2_cadCams_list_item_phone);
            buttonCall = itemView.findViewById(R.id.v2_cadCams_list_item_buttonCall);
        }
    }
}
