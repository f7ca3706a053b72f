/*
 * Represents a prosthesis element as an id, name, price and enabled flag on top of
 * BaseWorkingElement, plus a sync flag. It can be built from explicit values, from an
 * ElementProsthesisF, or from a Parcel. getJsonType supplies the type tag string for this element
 * kind.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.firebase.models.ElementProsthesisF;

public class ElementProsthesis extends BaseWorkingElement implements Parcelable {

    /**
     * Set by the argument constructor and by parcel reads; the ElementProsthesisF constructor
     * leaves it at 0.
     */
    public int needSync;

    public ElementProsthesis() {

    }

    public ElementProsthesis(String _id, String name, double price, int needSync, boolean enabled) {
        this._id = _id;
        this.name = name;
        this.price = price;
        this.needSync = needSync;
        this.enabled = enabled;
    }

    /**
     * The price comes from the source's default amount, and the source object is kept in elementF.
     */
    public ElementProsthesis(ElementProsthesisF elementProsthesisF) {
        this._id = elementProsthesisF.getFirebaseRef();
        this.name = elementProsthesisF.getTitle();
        this.price = elementProsthesisF.retrieveDefaultAmount();
        this.elementF = elementProsthesisF;
        this.enabled = elementProsthesisF.getEnabled();
    }

    private ElementProsthesis(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeInt(this.needSync);
        dest.writeParcelable(this.elementF, flags);
        dest.writeInt(this.enabled? 1 : 0);
    }

    public void readFromParcel(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.price = in.readDouble();
        this.needSync = in.readInt();
        this.elementF = in.readParcelable(ElementProsthesisF.class.getClassLoader());
        // Any value other than 1 reads back as disabled.
        this.enabled = in.readInt() == 1;
    }

    public static final Creator<ElementProsthesis> CREATOR
            = new Creator<ElementProsthesis>() {
        public ElementProsthesis createFromParcel(Parcel in) {
            return new ElementProsthesis(in);
        }

        public ElementProsthesis[] newArray(int size) {
            return new ElementProsthesis[size];
        }
    };

    @Override
    public String toString() {
        return "ElementProsthesis{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", needSync=" + needSync +
                ", enabled=" + enabled +
                ", elementProsthesisF=" + elementF +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getJsonType() {
        return "elementProsthesis:";
    }
}
