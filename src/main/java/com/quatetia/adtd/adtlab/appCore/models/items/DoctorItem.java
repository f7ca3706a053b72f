/*
 * Wraps a Doctor as a list row of the doctor type so it can sit in a ListItem list and pass
 * through a Parcel. Only the Doctor itself is parcelled. getSortDate is not overridden, so
 * ListItem.compareTo sorts doctor rows with a date of 0.
 */
package com.quatetia.adtd.adtlab.appCore.models.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

public class DoctorItem extends ListItem implements Parcelable {

    private Doctor doctor;

    public DoctorItem(Doctor doctor) {
        this.doctor = doctor;
    }

    /**
     * Used only by CREATOR; the Doctor is filled in afterwards by readFromParcel.
     */
    private DoctorItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    public Doctor getDoctor() {
        return doctor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(doctor, flags);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads back the single value writeToParcel wrote, passing Doctor's class loader so the
        // nested Parcelable can be rebuilt.
        doctor = (Doctor) in.readParcelable(Doctor.class.getClassLoader());
    }

    public static final Creator<DoctorItem> CREATOR = new Creator<DoctorItem>() {
        @Override
        public DoctorItem createFromParcel(Parcel parcel) {
            return new DoctorItem(parcel);
        }

        @Override
        public DoctorItem[] newArray(int i) {
            return new DoctorItem[i];
        }
    };

    @Override
    public int getTypeItem() {
        return ConstantsValues.TYPE_ITEM_DOCTOR;
    }

    @Override
    public String toString() {
        return "DoctorItem{" +
                "doctor=" + doctor +
                '}';
    }
}
