/*
 * A Parcelable envelope for one sync operation between devices. It holds a numeric id, a sync type
 * code, an optional pending-sync element id, up to eleven model payloads, a text message and a
 * confirmation type. writeToParcel and readFromParcel walk the fields in exactly the same order,
 * because a Parcel is read back by position. CREATOR rebuilds instances through the private
 * constructor, which hands off to readFromParcel.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.models.ActionLog;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class SyncElement implements Parcelable {
    /**
     * Package-private, and used directly as the hash code.
     */
    int id;
    public String needSyncElementId;
    /**
     * Sync type code; toString renders it through ActionLog.getTypeString instead of printing the
     * raw number.
     */
    public int syncType;

    /**
     * Model payloads. Any of them may be null: the public constructor sets only detail, and
     * writeParcelable/readParcelable carry a null through the parcel as null.
     */
    public Detail detail;
    public Note note;
    public CAD_CAM cadCam;
    public Cast cast;
    public Doctor doctor;
    public TypeProsthesis typeProsthesis;
    public ElementProsthesis elementProsthesis;
    public RiseElement riseElement;
    public Technician technician;
    public Price price;
    public PriceForTechnician priceForTechnician;

    public String message;
    /**
     * Written and read as the last int in the parcel, so it must stay at the end of both methods.
     */
    public int confirmSyncType;

    /**
     * Fills only id, syncType, detail and message; needSyncElementId, the other ten payloads and
     * confirmSyncType keep their defaults until assigned.
     */
    public SyncElement(int id, int syncType, Detail detail, String message) {
        this.id = id;
        this.syncType = syncType;
        this.detail = detail;
        this.message = message;
    }

    /**
     * Used only by CREATOR, so every unparcelled instance is built from the stream.
     */
    private SyncElement(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format; adding, removing or reordering a field requires the
        // identical change in readFromParcel.
        dest.writeInt(id);
        dest.writeString(needSyncElementId);
        dest.writeInt(syncType);
        dest.writeParcelable(detail, flags);
        dest.writeParcelable(note, flags);
        dest.writeParcelable(cadCam, flags);
        dest.writeParcelable(cast, flags);
        dest.writeParcelable(doctor, flags);
        dest.writeParcelable(typeProsthesis, flags);
        dest.writeParcelable(elementProsthesis, flags);
        dest.writeParcelable(riseElement, flags);
        dest.writeParcelable(technician, flags);
        dest.writeParcelable(price, flags);
        dest.writeParcelable(priceForTechnician, flags);
        dest.writeString(message);
        dest.writeInt(confirmSyncType);
    }

    /**
     * Each payload is read with its own model class's loader so that the nested Parcelable class
     * can be resolved. A mismatch with the write order would shift every later field.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        needSyncElementId = in.readString();
        syncType = in.readInt();
        detail = in.readParcelable(Detail.class.getClassLoader());
        note = in.readParcelable(Note.class.getClassLoader());
        cadCam = in.readParcelable(CAD_CAM.class.getClassLoader());
        cast = in.readParcelable(Cast.class.getClassLoader());
        doctor = in.readParcelable(Doctor.class.getClassLoader());
        typeProsthesis = in.readParcelable(TypeProsthesis.class.getClassLoader());
        elementProsthesis = in.readParcelable(ElementProsthesis.class.getClassLoader());
        riseElement = in.readParcelable(RiseElement.class.getClassLoader());
        technician = in.readParcelable(Technician.class.getClassLoader());
        price = in.readParcelable(Price.class.getClassLoader());
        priceForTechnician = in.readParcelable(PriceForTechnician.class.getClassLoader());
        message = in.readString();
        confirmSyncType = in.readInt();
    }

    @Override
    public int hashCode() {
        // Hash equals id, but equals is not overridden, so two instances with the same id share a
        // bucket yet stay unequal.
        return id;
    }

    @Override
    public String toString() {
        return "SyncElement{" +
                "id=" + id +
                ", needSyncElementId='" + needSyncElementId + '\'' +
                ", syncType=" + ActionLog.getTypeString(syncType) +
                ", detail=" + detail +
                ", note=" + note +
                ", cadCam=" + cadCam +
                ", cast=" + cast +
                ", doctor=" + doctor +
                ", typeProsthesis=" + typeProsthesis +
                ", elementProsthesis=" + elementProsthesis +
                ", riseElement=" + riseElement +
                ", technician=" + technician +
                ", price=" + price +
                ", priceForTechnician=" + priceForTechnician +
                ", message='" + message + '\'' +
                ", confirmSyncType=" + confirmSyncType +
                '}';
    }

    /**
     * Parcel-based deserialization goes through this Creator.
     */
    public static final Parcelable.Creator<SyncElement> CREATOR = new Parcelable
                .Creator<SyncElement>() {

        @Override
        public SyncElement createFromParcel(Parcel source) {
            return new SyncElement(source);
        }

        @Override
        public SyncElement[] newArray(int size) {
            return new SyncElement[size];
        }
    };
}
