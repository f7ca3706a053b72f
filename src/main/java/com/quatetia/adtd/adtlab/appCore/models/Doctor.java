/*
 * Holds one doctor's contact details. It can be built from a DoctorF, from explicit arguments, or
 * from a Parcel, and writeToParcel and readFromParcel share one field order. The doctor's debt is
 * computed lazily from the details data sources on first request and then cached on the instance.
 * getShortName builds a compact surname-plus-initials label. Ordering uses the first name, and
 * hashing uses the numeric id when _id parses as an int.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.firebase.models.DoctorF;

/**
 * Класс с информацией о докторе
 */
public class Doctor implements Parcelable, Comparable<Doctor> {

    public String _id;
    public String soname;
    public String name;
    public String patronymic;
    public String phone;
    public String email;
    public String address;
    public String inform;
    public String tackField;
    public String avatar;
    public int activeOrdersCount;
    /**
     * doctorsCredit is set only by the argument constructor and by parcel reads. doctorsDebt uses
     * -1 to mean not yet computed. Neither the -1 sentinel nor a computed debt is parcelled, so
     * each copy recomputes the debt on its first call.
     */
    private double doctorsCredit = 0;
    private double doctorsDebt = -1;
    public int visible;
    public int needSync;
    public int needSyncG;
    public DoctorF doctorF;

    public Doctor() {

    }

    private Doctor(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Fills the contact fields from DoctorF; needSync, needSyncG and doctorsCredit keep their
     * defaults.
     */
    public Doctor(DoctorF doctorF) {
        _id = doctorF.getFirebaseRef();
        soname = doctorF.getLastName();
        name = doctorF.getFirstName();
        patronymic = doctorF.getMiddleName();
        phone = doctorF.getPhone();
        email = doctorF.getEmail();
        address = doctorF.getAddress();
        inform = doctorF.getComment();
        tackField = doctorF.getPreference();
        avatar = doctorF.getAvatarUrl();
        visible = doctorF.getEnabled() ? 1 : 0;
        activeOrdersCount = doctorF.getOrdersCount();

        this.doctorF = doctorF;
    }

    public Doctor(String _id, String soname, String name, String patronymic, String phone, String email,
                  String address, String inform, String tackField, String avatar, int activeOrdersCount,
                  double doctorsCredit, int visible, int needSync, int needSyncG) {
        this._id = _id;
        this.soname = soname;
        this.name = name;
        this.patronymic = patronymic;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.inform = inform;
        this.tackField = tackField;
        this.avatar = avatar;
        this.activeOrdersCount = activeOrdersCount;
        this.doctorsCredit = doctorsCredit;
        this.visible = visible;
        this.needSync = needSync;
        this.needSyncG = needSyncG;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.soname);
        dest.writeString(this.name);
        dest.writeString(this.patronymic);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.inform);
        dest.writeString(this.tackField);
        dest.writeString(this.avatar);
        dest.writeInt(this.activeOrdersCount);
        dest.writeDouble(this.doctorsCredit);
        dest.writeInt(this.visible);
        dest.writeInt(needSync);
        dest.writeInt(needSyncG);
        dest.writeParcelable(doctorF, flags);
    }

    public void readFromParcel(Parcel in) {
        this._id = in.readString();
        this.soname = in.readString();
        this.name = in.readString();
        this.patronymic = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.inform = in.readString();
        this.tackField = in.readString();
        this.avatar = in.readString();
        this.activeOrdersCount = in.readInt();
        this.doctorsCredit = in.readDouble();
        this.visible = in.readInt();
        this.needSync = in.readInt();
        this.needSyncG = in.readInt();
        this.doctorF = in.readParcelable(DoctorF.class.getClassLoader());
    }

    /**
     * On the first call, sums the debts for this _id from DetailsDataSource. On a device that is
     * not the main one, it also adds the sum from the temporary confirming store. The cached value
     * then stays the same for this instance even if the stored details change.
     */
    public double getDoctorsDebt() {
        if (doctorsDebt == -1) {
            doctorsDebt = DetailsDataSource.getInstance().getSumDoctorsDebts(_id);
            if (!SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext()))
                doctorsDebt += TempDetailsForConfirmingDataSource.getInstance().getSumDoctorsDebts(_id);
        }
        return doctorsDebt;
    }

    /**
     * Builds the surname with initials when a surname exists. For example, "Aaa", "Bbb", "Ccc"
     * gives "Aaa B. C.". Without a surname the full first name is kept, so "Bbb C.". A null or
     * empty part is skipped, and a surname alone ends with a trailing space.
     */
    public String getShortName() {
        String res = "";
        res += (soname != null && soname.length() > 0) ? (soname + " ") : "";
        if (res.length() > 0)
            res += (name != null && name.length() > 0) ? (name.substring(0, 1) + ". ") : "";
        else
            res += (name != null && name.length() > 0) ? (name + " ") : "";

        // The patronymic initial is added in both cases, with no trailing space.
        res += (patronymic != null && patronymic.length() > 0) ? (patronymic.substring(0, 1) + ".") : "";

        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Doctor> CREATOR
            = new Parcelable.Creator<Doctor>() {
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    /**
     * A decimal int _id is used as the hash. A non-numeric id, such as a Firebase reference, uses
     * the string hash of _id.
     */
    @Override
    public int hashCode() {
        try {
            return Integer.parseInt(_id);
        } catch (NumberFormatException e) {
            return _id != null ? _id.hashCode() : 0;
        }
    }

    /**
     * Orders by first name only, using case-sensitive String order; both names must be non-null.
     */
    @Override
    public int compareTo(Doctor doctor) {

        return name.compareTo(doctor.name);
    }

    @Override
    public String toString() {
        return "Doctor =\n" +
                " _id = " + _id + "\n" +
                " soname = " + soname + "\n" +
                " name = " + name + "\n" +
                " patronymic = " + patronymic + "\n" +
                " phone = " + phone + "\n" +
                " email = " + email + "\n" +
                " address = " + address + "\n" +
                " inform = " + inform + "\n" +
                " tackField = " + tackField + "\n" +
                " avatar = " + avatar + "\n" +
                " activeOrdersCount = " + activeOrdersCount + "\n" +
                " doctorsCredit = " + doctorsCredit + "\n" +
                " visible = " + visible + "\n" +
                " needSync = " + needSync + "\n" +
                " doctorF = " + doctorF;
    }
}
