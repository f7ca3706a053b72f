/*
 * Lists audio record paths or URLs as labelled rows and reports taps and long presses to
 * registered listeners. row_index picks the mode. At -1, clicks and long clicks are forwarded with
 * the position from bind time. Any other value is a single-selection highlight: a click moves
 * row_index, rebinds every row and then reports the click. prepareRecordName derives each label
 * from the path, using a different rule depending on whether the session has Firebase enabled.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.files.FileUtilsKt;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.List;

public class RecordsRecyclerViewAdapter extends RecyclerView.Adapter<RecordsRecyclerViewAdapter.ItemHolder> {
    /**
     * -1 turns off selection and highlighting; any other value is the highlighted row, which
     * callers can read here.
     */
    public int row_index;
    /**
     * Filled by copying in the constructor, so later changes to the caller's list are not seen;
     * use add to insert.
     */
    private List<String> itemsRecords = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onLongClickListener;
    private Context context;
    /**
     * Always the holder created most recently; each onCreateViewHolder call overwrites it.
     */
    public ItemHolder holder;

    /**
     * Pass -1 for a plain list, or the row to highlight first.
     */
    public RecordsRecyclerViewAdapter(Context context, List<String> itemsRecords, int selected_position) {
        this.context = context;
        this.itemsRecords.clear();
        this.itemsRecords.addAll(itemsRecords);
        this.row_index = selected_position;
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.records_list_item, parent, false);
        holder = new ItemHolder(view, this);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        Log.v("TAG", "row_index = " + row_index);

        // In plain mode both listeners use the position passed to this bind, not the position at
        // click time.
        if (row_index == -1) {
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("TAG", "onBindViewHolder onItem Click");
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder, position);
                    }
                }
            });
            holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onLongClickListener != null) {
                        onLongClickListener.onItemLongClick(holder, position);
                        // A long press is consumed only when a listener is set; returning false
                        // lets the view handle it normally.
                        return true;
                    }
                    return false;

                }
            });
        } else {
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("TAG", "onBindViewHolder onItem Click");
                    // The position is read at click time; NO_POSITION means the holder is no
                    // longer tied to a row, so the click is ignored.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    row_index = currentPosition;
                    // Rebinding every row clears the old highlight and paints the new one before
                    // the listener is told.
                    notifyDataSetChanged();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder, currentPosition);
                    }
                }
            });

            // The selected row gets an accent background with white text and the others get the
            // reverse. Colours are only set in selection mode.
            if (row_index == position) {
                holder.linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
        }

        // Keeps the raw path on the holder so getItemUri returns the source rather than the label.
        holder.setItemUri(itemsRecords.get(position));
        holder.tv.setText(prepareRecordName(itemsRecords.get(position), position));
    }


    @Override
    public int getItemCount() {
        return itemsRecords.size();
    }

    /**
     * Looks up the adapter's current listeners at click time through the parent reference, so it
     * sees listeners set after the holder was built.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        TextView tv;
        private RecordsRecyclerViewAdapter parent;
        String itemUri;
        LinearLayout linearLayout;

        public ItemHolder(View itemView, RecordsRecyclerViewAdapter parent) {
            super(itemView);
            this.parent = parent;
            imageView = itemView.findViewById(R.id.record_item_img_view);
            tv = itemView.findViewById(R.id.record_item_tv);
            linearLayout = itemView.findViewById(R.id.item_layout);


        }

        public void setItemUri(String itemUri) {
            this.itemUri = itemUri;
        }

        public String getItemUri() {
            return itemUri;

        }

        public void setImageView(Bitmap mBitmap) {
            imageView.setImageBitmap(mBitmap);
        }

        @Override
        public void onClick(View v) {
            Log.v("TAG", "onClick");
            OnItemClickListener onItemClickListener = parent.getOnItemClickListener();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this,getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            OnItemLongClickListener onLongClickListener = parent.getOnLongClickListener();
            if(onLongClickListener != null){
                onLongClickListener.onItemLongClick(this,getAdapterPosition());
            }
            // Always consumes the long press, even when no listener is set.
            return true;
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.onItemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.onLongClickListener = onItemLongClickListener;
    }

    public OnItemClickListener getOnItemClickListener(){
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    /**
     * position must be between 0 and the current size, or the list add throws
     * IndexOutOfBoundsException.
     */
    public void add(int position, String uri) {
        itemsRecords.add(position,uri);
        notifyItemInserted(position);
    }

    /**
     * With Firebase on, the label starts 8 characters past "Audio" (skipping "Audio" plus a
     * three-character escape) and ends at "?alt=media". In the label, "%3A" becomes ':', "%20"
     * becomes '_' and "%2B" is removed. For ".../Audio%2Frec%2012%3A30.m4a?alt=media" the result
     * is "RECORD_rec_12:30.m4a".
     */
    private String prepareRecordName(String recordPath,int position) {
        if (SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
            int startIndexAudio = recordPath.contains("Audio") ? recordPath.indexOf("Audio")+8 : 0;
            int indexAlt = recordPath.contains("?alt=media") ? recordPath.indexOf("?alt=media") : 0;

            // When "?alt=media" is missing or does not come after the start, the label is based on
            // the row, e.g. position 3 gives "RECORD_3".
            if (indexAlt> startIndexAudio) {
                return "RECORD_" + recordPath.substring(startIndexAudio, indexAlt)
                        .replaceAll("%3A",":")
                        .replaceAll("%20", "_")
                        .replaceAll("%2B", "");
            } else {
                return "RECORD_" + position;
            }
        } else {
            // Without Firebase, a URI keeps only the text after its last '/', and any other string
            // is returned unchanged.
            if (FileUtilsKt.isUri(recordPath)) {
                Log.v("TAG", "recordPath.contains(ConstantsValues.CONTENT_URI_FILE_NOTE)");
                int lastSlashIndex = recordPath.lastIndexOf("/");
                Log.v("TAG", "recordPath.lastIndexOf(/) = " + lastSlashIndex);
                recordPath = recordPath.substring(lastSlashIndex + 1);
            }
        }
        return recordPath;
    }

    public interface OnItemClickListener{
        void onItemClick(ItemHolder item, int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(ItemHolder item, int position);
    }
}
