/*
 * A BaseWorkingElement variant whose inherited price field holds a whole-number percent, with two
 * criterion strings and a sync marker. It is built from plain values, from a RiseElementF (kept in
 * elementF), or from a Parcel. The Parcel constructor and writeToParcel list the fields directly,
 * so both must keep the same order and encodings.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.firebase.models.BaseWorkingElementF;
import com.quatetia.adtd.adtlab.firebase.models.RiseElementF;

public class RiseElement extends BaseWorkingElement implements Parcelable {

    public String criterion_typeProsthesis;
    public String criterion_elementProsthesis;
    public int needSync;

    public RiseElement() {
    }

    /**
     * The percent argument is stored in the inherited price field.
     */
    public RiseElement(String _id, String name, String criterion_typeProsthesis, String criterion_elementProsthesis, int percent, int needSync, boolean isEnabled) {
        this._id = _id;
        this.name = name;
        this.criterion_typeProsthesis = criterion_typeProsthesis;
        this.criterion_elementProsthesis = criterion_elementProsthesis;
        this.price = percent;
        this.needSync = needSync;
        this.enabled = isEnabled;
    }

    /**
     * The criterion fields and needSync are not filled here and stay null and 0.
     */
    public RiseElement(RiseElementF riseElementF) {
        this._id = riseElementF.getFirebaseRef();
        this.name = riseElementF.getTitle();
        this.elementF = riseElementF;
        this.price = riseElementF.retrieveDefaultAmount();
        this.enabled = riseElementF.getEnabled();
    }

    protected RiseElement(Parcel in) {
        _id = in.readString();
        name = in.readString();
        criterion_typeProsthesis = in.readString();
        criterion_elementProsthesis = in.readString();
        // Read as an int to match the cast in writeToParcel, so a fractional price does not
        // survive the round trip.
        price = in.readInt();
        needSync = in.readInt();
        // Loaded with RiseElementF's class loader and cast to the base type of the inherited
        // elementF field.
        elementF = (BaseWorkingElementF) in.readParcelable(RiseElementF.class.getClassLoader());
        // enabled travels as 1 or 0; any stored value other than 1 reads back as false.
        enabled = in.readInt() == 1;
    }

    @Override
    public String getJsonType() {
        // Colon-terminated kind prefix for this element type, matching what
        // PriceForTechnician.getType extracts from an element id.
        return "riseElements:";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(criterion_typeProsthesis);
        dest.writeString(criterion_elementProsthesis);
        // The cast truncates toward zero, for example 12.7 becomes 12.
        dest.writeInt((int) price);
        dest.writeInt(needSync);
        dest.writeParcelable(this.elementF, flags);
        dest.writeInt(this.enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "RiseElement{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", criterion_typeProsthesis='" + criterion_typeProsthesis + '\'' +
                ", criterion_elementProsthesis='" + criterion_elementProsthesis + '\'' +
                ", percent=" + price +
                ", needSync=" + needSync +
                ", enabled=" + enabled +
                ", riseElementF=" + elementF +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RiseElement> CREATOR = new Parcelable.Creator<RiseElement>() {
        @Override
        public RiseElement createFromParcel(Parcel in) {
            return new RiseElement(in);
        }

        @Override
        public RiseElement[] newArray(int size) {
            return new RiseElement[size];
        }
    };
}
