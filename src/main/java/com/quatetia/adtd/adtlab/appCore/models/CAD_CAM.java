/*
 * Holds a single contact record with name, phone, email, address and a free-text note, plus int
 * flags for visibility, sync state and default status and a boolean enabled flag. An instance is
 * built empty, from explicit values, from a CadCamF, or rebuilt from a Parcel through CREATOR.
 * writeToParcel and readFromParcel must move the same fields in the same order, ending with the
 * nested CadCamF.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.firebase.models.CadCamF;

public class CAD_CAM implements Parcelable {
    public String _id;
    public String name;
    public String phone;
    public String email;
    public String address;
    public String inform;
    public int visible;
    public int needSync;
    public int isDefault;
    /**
     * Set only by the CadCamF constructor or by reading a parcel; the other constructors leave it
     * null, and writeParcelable then writes a null marker that readParcelable turns back into
     * null.
     */
    public CadCamF cadCamF;
    public boolean enabled;

    public CAD_CAM() {
        //empty
    }

    public CAD_CAM(String _id, String name, String phone, String email, String address, String inform, int visible, int needSync, int isDefault, boolean enabled) {
        this._id = _id;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.inform = inform;
        this.visible = visible;
        this.needSync = needSync;
        this.isDefault = isDefault;
        this.enabled = enabled;
    }

    /**
     * Copies the CadCamF fields across. visible is forced to 1, the boolean isDefault becomes 1 or
     * 0, and needSync is not assigned, so it keeps its default of 0.
     */
    public CAD_CAM(CadCamF cadCamF) {
        this._id = cadCamF.getFirebaseRef();
        this.name = cadCamF.getTitle();
        this.phone = cadCamF.getPhone();
        this.email = cadCamF.getEmail();
        this.address = cadCamF.getAddress();
        this.inform = cadCamF.getComment();
        this.visible = 1;
        this.isDefault = cadCamF.isDefault ? 1 : 0;
        this.cadCamF = cadCamF;
        this.enabled = cadCamF.getEnabled();
    }

    private CAD_CAM(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeString(email);
        parcel.writeString(address);
        parcel.writeString(inform);
        parcel.writeInt(visible);
        parcel.writeInt(needSync);
        parcel.writeInt(isDefault);
        // Parcel has no boolean writer here, so enabled goes out as 1 or 0, and readFromParcel
        // turns it back with == 1.
        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeParcelable(cadCamF, i);
    }

    public static final Creator<CAD_CAM> CREATOR = new Creator<CAD_CAM>() {
        @Override
        public CAD_CAM createFromParcel(Parcel in) {
            return new CAD_CAM(in);
        }

        @Override
        public CAD_CAM[] newArray(int size) {
            return new CAD_CAM[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Reordering or skipping any one
     * would shift every later value into the wrong field. Being public, it can also refill an
     * existing instance.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        name = parcel.readString();
        phone = parcel.readString();
        email = parcel.readString();
        address = parcel.readString();
        inform = parcel.readString();
        visible = parcel.readInt();
        needSync = parcel.readInt();
        isDefault = parcel.readInt();
        enabled = parcel.readInt() == 1;
        // The class loader of CadCamF is needed to rebuild the nested object.
        cadCamF = parcel.readParcelable(CadCamF.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Leaves out cadCamF, so the output shows only the flat fields.
        return "CAD_CAM{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", inform='" + inform + '\'' +
                ", visible='" + visible + '\'' +
                ", needSync=" + needSync +
                ", enabled=" + enabled +
                ", isDefault=" + isDefault +
                '}';
    }
}
