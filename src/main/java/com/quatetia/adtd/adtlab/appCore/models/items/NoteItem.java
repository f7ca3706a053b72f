/*
 * Wraps a Note as a list row of the note type and parcels only the Note. For sorting, the note's
 * attachment date is preferred over its creation date.
 */
package com.quatetia.adtd.adtlab.appCore.models.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.Note;

public class NoteItem extends ListItem implements Parcelable {

    private Note noteModel;

    public NoteItem(Note note) {
        noteModel = note;
    }

    protected NoteItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    public Note getNoteModel() {
        return noteModel;
    }

    /**
     * A zero attachment date counts as none, so the creation date is used. With attached 0 and
     * created 1500 the result is 1500; with attached 2000 the result is 2000 whatever the creation
     * date.
     */
    @Override
    protected long getSortDate() {
        return noteModel.getDateAttached() != 0 ? noteModel.getDateAttached() : noteModel.getDateCreated();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(noteModel, flags);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads back the one value writeToParcel wrote, using Note's class loader for the nested
        // Parcelable.
        noteModel = (Note) in.readParcelable(Note.class.getClassLoader());
    }

    public static final Parcelable.Creator<NoteItem> CREATOR = new Parcelable.Creator<NoteItem>() {
        @Override
        public NoteItem createFromParcel(Parcel parcel) {
            return new NoteItem(parcel);
        }

        @Override
        public NoteItem[] newArray(int i) {
            return new NoteItem[i];
        }
    };

    @Override
    public int getTypeItem() {
        return ConstantsValues.TYPE_ITEM_NOTE;
    }

}
