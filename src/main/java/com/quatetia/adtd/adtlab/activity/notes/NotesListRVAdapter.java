/*
 * Renders notes as cards in a RecyclerView and reports card taps through OnItemClickListener. The
 * adapter keeps one mutable list for its whole life: setNotes empties it, copies the new notes in
 * and redraws every row, so the list passed to the constructor must support clear and addAll. Each
 * NotesListViewHolder looks up its views once, and bind fills them for the note at each position.
 */
package com.quatetia.adtd.adtlab.activity.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.utils.NotesUtil;

import java.util.List;

public class NotesListRVAdapter extends
        RecyclerView.Adapter<NotesListRVAdapter.NotesListViewHolder> {
    private static final String TAG = "NotesListRVAdapter";
    // region declare variables
    public List<Note> notes;
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // endregion
    @NonNull
    @Override
    public NotesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.notes_list_item, parent, false);
        return new NotesListViewHolder(view);

    }

    /**
     * The given list is stored as is and later modified in place by setNotes.
     */
    NotesListRVAdapter(List<Note> notes) {
        this.notes = notes;
    }

    @Override
    public void onBindViewHolder(@NonNull NotesListRVAdapter.NotesListViewHolder holder, int position) {
        // Passes whatever listener was last set; bind attaches it to the card on each rebind.
        holder.bind(notes.get(position), itemClickListener);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    static class NotesListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvNoteTitle;
        TextView tvNoteContent;
        TextView tvDateCreated;
        TextView tvDateAttached;
        ImageView imgDateAttached;
        ImageView imgNoteAttached;

        NotesListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.notes_list_item_cv);
            tvNoteTitle = itemView.findViewById(R.id.tv_note_title);
            tvNoteContent = itemView.findViewById(R.id.tv_note_content);
            tvDateCreated = itemView.findViewById(R.id.tv_date_created);
            tvDateAttached = itemView.findViewById(R.id.tv_date_attached);
            imgDateAttached = itemView.findViewById(R.id.img_date_attached);
            imgNoteAttached = itemView.findViewById(R.id.img_note_attached);
        }

        /**
         * Sets the note data and the click listener in the UI.
         *
         * @param item          The note item
         * @param listenerClick The listener for taps on note
         */
        public void bind(@NonNull Note item, OnItemClickListener listenerClick) {

            // Null or empty title and content are hidden with GONE rather than left blank, so the
            // card collapses those rows.
            if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                tvNoteTitle.setText(item.getTitle());
                tvNoteTitle.setVisibility(View.VISIBLE);
            } else tvNoteTitle.setVisibility(View.GONE);

            if (item.getContent() != null && !item.getContent().isEmpty()) {
                tvNoteContent.setText(item.getContent());
                tvNoteContent.setVisibility(View.VISIBLE);
            } else tvNoteContent.setVisibility(View.GONE);

            // 0 means no attached date and hides both the text and its icon; with an alarm
            // NotesUtil.getDateString is used, otherwise getDateStringShort.
            if (item.getDateAttached() != 0) {
                String dateToShow = item.isNeedAlarm()
                        ? NotesUtil.getDateString(item.getDateAttached())
                        : NotesUtil.getDateStringShort(item.getDateAttached());
                tvDateAttached.setText(dateToShow);
                tvDateAttached.setVisibility(View.VISIBLE);
                imgDateAttached.setVisibility(View.VISIBLE);
            } else {
                tvDateAttached.setVisibility(View.GONE);
                imgDateAttached.setVisibility(View.GONE);
            }

            // The creation date is always shown, in the short form.
            tvDateCreated.setText(NotesUtil.getDateStringShort(item.getDateCreated()));

            cardView.setOnClickListener(v -> {
                listenerClick.onItemClicked(item);
            });

        }
    }

    /**
     * notifyDataSetChanged redraws all rows, as no per-item difference is computed.
     */
    public void setNotes(List<Note> newNote) {
        notes.clear();
        notes.addAll(newNote);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClicked(Note item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(Note item);
    }
}
