/*
 * Describes a kind of prosthesis with its colour, removable/CAD-CAM/cast flags stored as 0/1 ints,
 * and a kind string of either general or interim. It extends BaseWorkingElement, which supplies
 * _id, name, price, enabled and the server element. Instances come from raw values or from a
 * TypeProsthesisF, travel between components as a Parcelable, and can be cloned.
 * checkTypeProsthesis uses the current session and stored preferences to decide whether an admin
 * still has to set this type's price.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.firebase.models.BaseWorkingElementF;
import com.quatetia.adtd.adtlab.firebase.models.TypeProsthesisF;
import com.quatetia.adtd.adtlab.session.SessionProvider;

public class TypeProsthesis extends BaseWorkingElement implements Parcelable, Cloneable {

    private static final String TAG = "TypeProsthesis";

    public static final String KIND_GENERAL = "general";
    public static final String KIND_INTERIM_STAGE = "interim";

    public int colorTypeProsthesis;
    public int removable;
    public int needCAD_CAM;
    public int needCast;
    public String kind;
    public int needSync;

    public TypeProsthesis() {
    }

    public TypeProsthesis(String id, String nameTypeProsthesis, double priceTypeProsthesis,
                          int colorTypeProsthesis, int removable, int needCAD_CAM, int needCast,
                          int needSync, String kind, boolean enabled) {
        this._id = id;
        this.name = nameTypeProsthesis;
        this.price = priceTypeProsthesis;
        this.colorTypeProsthesis = colorTypeProsthesis;
        this.removable = removable;
        this.needCast = needCast;
        this.needCAD_CAM = needCAD_CAM;
        this.kind = kind;
        this.needSync = needSync;
        this.enabled = enabled;
    }

    public TypeProsthesis(TypeProsthesisF typeProsthesisF) {
        this._id = typeProsthesisF.getFirebaseRef();
        this.name = typeProsthesisF.getTitle();
        // The price comes from the record's default amount, and the flag fields are set to 1 when
        // the matching server flag is true and to 0 otherwise.
        this.price = typeProsthesisF.retrieveDefaultAmount();
        this.colorTypeProsthesis = typeProsthesisF.parseColor();
        this.removable = typeProsthesisF.isDetachable ? 1 : 0;
        this.needCast = typeProsthesisF.getNeedsCaster() ? 1 : 0;
        this.needCAD_CAM = typeProsthesisF.getNeedsCadcam() ? 1 : 0;
        // Any record not marked interim is classed as general.
        this.kind = typeProsthesisF.isInterim ? KIND_INTERIM_STAGE : KIND_GENERAL;
        this.needSync = 0;
        this.enabled = typeProsthesisF.getEnabled();

        // The source record is kept as elementF, so it is written into and read back from the
        // parcel with the rest.
        this.elementF = typeProsthesisF;
    }

    private TypeProsthesis(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * readFromParcel must read these fields in exactly this order and with the same types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeInt(colorTypeProsthesis);
        dest.writeInt(removable);
        dest.writeInt(needCAD_CAM);
        dest.writeInt(needCast);
        dest.writeInt(needSync);
        dest.writeString(kind);
        // enabled travels as an int, and on reading only the value 1 restores true.
        dest.writeInt(enabled ? 1 : 0);
        dest.writeParcelable(elementF, flags);
    }

    public void readFromParcel(Parcel source) {
        _id = source.readString();
        name = source.readString();
        price = source.readDouble();
        colorTypeProsthesis = source.readInt();
        removable = source.readInt();
        needCAD_CAM = source.readInt();
        needCast = source.readInt();
        needSync = source.readInt();
        kind = source.readString();
        enabled = source.readInt() == 1;
        // The stored element is read with TypeProsthesisF's class loader and cast to the base
        // element type held by the superclass.
        elementF = (BaseWorkingElementF) source.readParcelable(TypeProsthesisF.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getJsonType() {
        return "typeProsthesis:";
    }

    /**
     * Returns true only when the price is effectively zero (below 0.00005, so 0.00001 qualifies
     * but 0.0001 does not), the kind is general, the session user is an admin, and _id appears in
     * the stored need-price collection. The conditions short-circuit left to right, so kind is
     * only read once the price test passes and must then be non-null.
     */
    public boolean checkTypeProsthesis() {
        if (price < 0.00005
                && kind.equals(KIND_GENERAL)
                && SessionProvider.Companion.getInstance().isAdminUser()) {
            return SharedPreferenceHelper.getNeedPutPriceTypeProsthesis(AppDTLab.Companion.appContext()).contains(_id);
        }
        return false;
    }

    @Override
    public String toString() {
        return "TypeProsthesis{" +
                "colorTypeProsthesis=" + colorTypeProsthesis +
                ", removable=" + removable +
                ", needCAD_CAM=" + needCAD_CAM +
                ", needCast=" + needCast +
                ", kind='" + kind + '\'' +
                ", needSync=" + needSync +
                ", _id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", elementF=" + elementF +
                '}';
    }

    public static final Creator<TypeProsthesis> CREATOR = new Creator<TypeProsthesis>() {
        public TypeProsthesis createFromParcel(Parcel in) {
            return new TypeProsthesis(in);
        }

        public TypeProsthesis[] newArray(int size) {
            return new TypeProsthesis[size];
        }
    };
}
