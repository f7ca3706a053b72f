/*
 * Holds a person record with surname, first name, patronymic, contacts, a note, an avatar
 * reference, int flags and a boolean enabled flag. It can be built empty, from explicit values,
 * from a CasterF, or from a Parcel through CREATOR. The write and read methods must keep the same
 * field order, with the nested CasterF last. getShortName turns the three name parts into a short
 * display form.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.firebase.models.CasterF;

public class Cast implements Parcelable {

    public String _id;
    public String soname;
    public String name;
    public String patronymic;
    public String phone;
    public String email;
    public String address;
    public String inform;
    public String avatar;
    public int visible;
    public int needSync;
    public int isDefault;
    public boolean enabled;
    /**
     * Present only when built from a CasterF or read back from a parcel that carried one;
     * otherwise null.
     */
    public CasterF casterF;

    public Cast() {
        //empty
    }

    public Cast(String _id, String soname, String name, String patronymic, String phone, String email, String address, String inform, String avatar, int visible, int needSync, int isDefault, boolean enabled) {
        this._id = _id;
        this.soname = soname;
        this.name = name;
        this.patronymic = patronymic;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.inform = inform;
        this.avatar = avatar;
        this.visible = visible;
        this.needSync = needSync;
        this.isDefault = isDefault;
        this.enabled = enabled;
    }

    /**
     * Maps lastName to soname, firstName to name and middleName to patronymic. visible is set to 1
     * and needSync to 0, and the boolean isDefault becomes 1 or 0.
     */
    public Cast(CasterF casterF) {
        this._id = casterF.getFirebaseRef();
        this.soname = casterF.getLastName();
        this.name = casterF.getFirstName();
        this.patronymic = casterF.getMiddleName();
        this.phone = casterF.getPhone();
        this.email = casterF.getEmail();
        this.address = casterF.getAddress();
        this.inform = casterF.getComment();
        this.avatar = casterF.getAvatarUrl();
        this.visible = 1;
        this.needSync = 0;
        this.isDefault = casterF.isDefault ? 1 : 0;
        this.enabled = casterF.getEnabled();
        this.casterF = casterF;
    }

    private Cast(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(soname);
        parcel.writeString(name);
        parcel.writeString(patronymic);
        parcel.writeString(phone);
        parcel.writeString(email);
        parcel.writeString(address);
        parcel.writeString(inform);
        parcel.writeString(avatar);
        parcel.writeInt(visible);
        parcel.writeInt(needSync);
        parcel.writeInt(isDefault);
        // The boolean is stored as 1 or 0; readFromParcel treats only 1 as true.
        parcel.writeInt(enabled ? 1 : 0);
        // Written last, so it must also be read last; a null casterF is written as a null marker.
        parcel.writeParcelable(casterF, i);
    }

    public static final Creator<Cast> CREATOR = new Creator<Cast>() {
        @Override
        public Cast createFromParcel(Parcel in) {
            return new Cast(in);
        }

        @Override
        public Cast[] newArray(int size) {
            return new Cast[size];
        }
    };

    /**
     * Thirteen flat fields and then the nested CasterF, in exactly the order of writeToParcel. A
     * mismatch shifts every later value.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        soname = parcel.readString();
        name = parcel.readString();
        patronymic = parcel.readString();
        phone = parcel.readString();
        email = parcel.readString();
        address = parcel.readString();
        inform = parcel.readString();
        avatar = parcel.readString();
        visible = parcel.readInt();
        needSync = parcel.readInt();
        isDefault = parcel.readInt();
        enabled = parcel.readInt() == 1;
        // The class loader of CasterF is needed to rebuild the nested object.
        casterF = parcel.readParcelable(CasterF.class.getClassLoader());
    }

    // Surname with initials; without a surname the first name is kept whole
    public String getShortName() {
        // Null and empty parts are both skipped. For surname "Doe", name "Jane" and patronymic
        // "Ann", the result is "Doe J. A.".
        String shortName = "";
        if (soname != null && soname.length() > 0) {
            shortName += soname + " ";
        }
        // A non-empty string here means a surname was added, so the first name shrinks to its
        // initial. Without a surname, "Jane" and "Ann" give "Jane A.".
        if (shortName.length() > 0) {
            shortName += name != null && name.length() > 0 ? name.substring(0, 1) + ". " : "";
        } else {
            shortName += name != null && name.length() > 0 ? name + " " : "";
        }
        // The patronymic initial never gets a trailing space, but the other parts do. A surname
        // alone gives "Doe " with a trailing space, and all parts empty give "".
        shortName += patronymic != null && patronymic.length() > 0 ? patronymic.substring(0, 1) + "." : "";

        return shortName;
    }

    @Override
    public String toString() {
        // casterF is not included.
        return "Cast{" +
                "_id='" + _id + '\'' +
                ", soname='" + soname + '\'' +
                ", name='" + name + '\'' +
                ", patronymic='" + patronymic + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", inform='" + inform + '\'' +
                ", avatar='" + avatar + '\'' +
                ", visible=" + visible +
                ", needSync=" + needSync +
                ", isDefault=" + isDefault +
                ", enabled=" + enabled +
                '}';
    }
}
