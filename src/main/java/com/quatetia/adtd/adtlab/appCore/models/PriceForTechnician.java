/*
 * Technician-specific price entry holding a technician id, element id, new price, sync marker and
 * an optional BaseWorkingElement, sent between Android components as a Parcel in a fixed field
 * order. getType pulls the element-kind prefix out of elementId.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PriceForTechnician implements Parcelable {

    public String _id;
    public String technicianId;
    public String elementId;
    public double newPrice;
    public int needSync;
    /**
     * Not set by either constructor; null unless assigned, and carried through the Parcel as a
     * nested Parcelable.
     */
    public BaseWorkingElement workingElement;

    public PriceForTechnician(){
    }

    public PriceForTechnician(String _id, String technicianId, String elementId, double newPrice, int needSync) {
        this._id = _id;
        this.technicianId = technicianId;
        this.elementId = elementId;
        this.newPrice = newPrice;
        this.needSync = needSync;
    }

    private PriceForTechnician(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(technicianId);
        parcel.writeString(elementId);
        parcel.writeDouble(newPrice);
        parcel.writeInt(needSync);
        parcel.writeParcelable(workingElement, i);
    }

    /**
     * Must read in the same order writeToParcel writes, ending with the nested working element
     * loaded through BaseWorkingElement's class loader.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        technicianId = parcel.readString();
        elementId = parcel.readString();
        newPrice = parcel.readDouble();
        needSync = parcel.readInt();
        workingElement = parcel.readParcelable(BaseWorkingElement.class.getClassLoader());
    }

    /**
     * Keeps elementId up to and including its first colon: "riseElements:42" gives
     * "riseElements:", the same form RiseElement.getJsonType returns. With no colon indexOf gives
     * -1 and the result is the empty string; a null elementId throws NullPointerException. Each
     * call also logs the result at error level.
     */
    public String getType(){
        String type = elementId.substring(0, elementId.indexOf(":") + 1);
        Log.e("TAG", "getType: " + type );
        return type;
    }

    @Override
    public String toString() {
        return "PriceForTechnician{" +
                "_id='" + _id + '\'' +
                ", technicianId='" + technicianId + '\'' +
                ", elementId='" + elementId + '\'' +
                ", newPrice='" + newPrice + '\'' +
                ", needSync=" + needSync +
                ", workingElement=" + workingElement +
                '}';
    }

    public static final Creator<PriceForTechnician> CREATOR = new Creator<PriceForTechnician>() {
        @Override
        public PriceForTechnician createFromParcel(Parcel in) {
            return new PriceForTechnician(in);
        }

        @Override
        public PriceForTechnician[] newArray(int size) {
            return new PriceForTechnician[size];
        }
    };
}
