/*
 * A note record with title, body, owner id, three timestamps, three flags and a sync marker, built
 * either from plain values or from a NoteF, which is then kept in noteF beside the copied fields.
 * It moves between Android components as a Parcel, with the three flags packed into one boolean
 * array and noteF written as a nested Parcelable. Sorting puts favorites first, then notes with a
 * nonzero dateAttached by that date latest first, then the rest by creation date latest first.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.firebase.models.NoteF;

public class Note implements Parcelable, Comparable<Note> {

    private String _id;
    private String title;
    private String content;
    private String technicianId;
    private long dateCreated;
    private long dateUpdated;
    private long dateAttached;
    private boolean needAlarm;
    private boolean isFavorite;
    private boolean isDone;
    private int needSync;

    /**
     * The value-based constructors leave this null; it is set by the NoteF constructor and carried
     * through the Parcel.
     */
    public NoteF noteF;

    public Note() {
    }

    /**
     * Leaves _id null, so hashCode returns 0 until setId is called.
     */
    public Note(String title, String content, String technicianId, long dateCreated, long dateUpdated, long dateAttached, boolean needAlarm, boolean isFavorite, boolean isDone, int needSync) {
        this.title = title;
        this.content = content;
        this.technicianId = technicianId;
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.dateAttached = dateAttached;
        this.needAlarm = needAlarm;
        this.isFavorite = isFavorite;
        this.isDone = isDone;
        this.needSync = needSync;
    }

    public Note(String _id, String title, String content, String technicianId, long dateCreated, long dateUpdated, long dateAttached, boolean needAlarm, boolean isFavorite, boolean isDone, int needSync) {
        this._id = _id;
        this.title = title;
        this.content = content;
        this.technicianId = technicianId;
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.dateAttached = dateAttached;
        this.needAlarm = needAlarm;
        this.isFavorite = isFavorite;
        this.isDone = isDone;
        this.needSync = needSync;
    }

    /**
     * needAlarm is set to false and needSync is left at its default 0 instead of being copied from
     * the NoteF.
     */
    public Note(NoteF noteF) {
        this._id = noteF.getFirebaseRef();
        this.title = noteF.getTitle();
        this.content = noteF.getBody();
        this.technicianId = noteF.getTechnician();
        this.dateCreated = noteF.retrieveCreatedDate();
        this.dateUpdated = noteF.retrieveUpdatedDate();
        this.dateAttached = noteF.retrieveAlarmDate();
        this.needAlarm = false;
        this.isFavorite = noteF.getFavorite();
        this.isDone = noteF.getDone();
        this.noteF = noteF;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTechnicianId() {
        return technicianId;
    }

    public void setTechnicianId(String technicianId) {
        this.technicianId = technicianId;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public long getDateAttached() {
        return dateAttached;
    }

    public void setDateAttached(long dateAttached) {
        this.dateAttached = dateAttached;
    }

    public boolean isNeedAlarm() {
        return needAlarm;
    }

    public void setNeedAlarm(boolean needAlarm) {
        this.needAlarm = needAlarm;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean getIsDone() {
        return isDone;
    }

    public void setIsDone(boolean done) {
        isDone = done;
    }

    public int getNeedSync() {
        return needSync;
    }

    public void setNeedSync(int needSync) {
        this.needSync = needSync;
    }

    private Note(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(technicianId);
        parcel.writeLong(dateCreated);
        parcel.writeLong(dateUpdated);
        parcel.writeLong(dateAttached);
        // The three flags travel as one array in the order needAlarm, isFavorite, isDone;
        // readFromParcel unpacks them by that position.
        parcel.writeBooleanArray(new boolean[]{needAlarm,isFavorite,isDone});
        parcel.writeInt(needSync);
        parcel.writeParcelable(noteF, i);
    }

    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        title = parcel.readString();
        content = parcel.readString();
        technicianId = parcel.readString();
        dateCreated = parcel.readLong();
        dateUpdated = parcel.readLong();
        dateAttached = parcel.readLong();
        // The array length must match the three values writeToParcel stored, since
        // readBooleanArray throws when the stored length differs.
        boolean[] booleanArray = new boolean[3];
        parcel.readBooleanArray(booleanArray);
        needAlarm = booleanArray[0];
        isFavorite = booleanArray[1];
        isDone = booleanArray[2];
        needSync = parcel.readInt();
        // NoteF's class loader lets the nested object be rebuilt; a null noteF written by
        // writeParcelable reads back as null.
        noteF = parcel.readParcelable(NoteF.class.getClassLoader());
    }

    /**
     * True only when both title and content are null or empty; whitespace-only text counts as not
     * empty.
     */
    public boolean isEmpty(){
        return (title == null || title.isEmpty()) && (content == null || content.isEmpty());
    }

    @Override
    public int hashCode() {
        // A decimal integer _id is used as the hash itself. Any other _id falls back to its
        // string hash, and a null _id gives 0.
        try {
            return Integer.parseInt(_id);
        } catch (NumberFormatException e) {
            return _id == null ? 0 : _id.hashCode();
        }
    }

    @Override
    public int compareTo(Note note) {
        // Favorite status decides first: if only the other note is a favorite this returns 1, so
        // this note sorts after it.
        if (isFavorite == note.isFavorite){
            // Example: two non-favorites with dateAttached 500 and 900 sort with 900 first, and a
            // note whose dateAttached is 0 sorts after any note with a nonzero date.
            if (dateAttached != 0  && note.dateAttached != 0) {
                return Long.compare(note.dateAttached, dateAttached);
            } else if (note.dateAttached != 0) {
                return  1;
            } else if (dateAttached != 0){
                return -1;
            }
            else return Long.compare(note.dateCreated, dateCreated);
        } else return note.isFavorite ? 1 : -1;
    }

    @Override
    public String toString() {
        // The dates are printed raw and then dateCreated and dateAttached again through
        // Util.dateToString; the three boolean values follow in the order needAlarm, isFavorite,
        // isDone.
        return "Note{" +
                "_id='" + _id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", technicianId='" + technicianId + '\'' +
                ", dateCreated=" + dateCreated +
                "', dateUpdated=" + dateUpdated +
                "', dateAttached=" + dateAttached +
                "', dateCreated=" + Util.dateToString(dateCreated) +
                "', dateAttached=" + Util.dateToString(dateAttached) +
                "', isDone=" + needAlarm +
                ", isDone=" + isFavorite +
                ", isDone=" + isDone +
                ", needSync=" + needSync +
                ", noteF=" + noteF +
                '}';
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            // Goes through the private constructor, which delegates to readFromParcel and so stays
            // in step with writeToParcel.
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
