/*
 * Holds an order's teeth under a fixed data tag as one OrderTooth per tooth, each carrying a tooth
 * number, display color and prosthesis type reference. The Firebase constructor expands each
 * TeethF group into its teeth and colors them from the matching TypeProsthesis. The flat list is
 * parcelled as a typed list after the tag.
 */
package com.quatetia.adtd.adtlab.appCore.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.firebase.models.TeethF;

import java.util.ArrayList;
import java.util.List;

public class OrderTeeth implements Parcelable {
    public String data;
    public ArrayList<OrderTooth> teeth;

    public OrderTeeth(ArrayList<OrderTooth> teeth) {
        data = "db_teeth";
        this.teeth = teeth;
    }

    /**
     * Output keeps the group order and, within a group, the order of its tooth ids. A group with
     * ref R and teeth 11 and 12, whose type R has color C, gives OrderTooth("11", C as text, R)
     * followed by OrderTooth("12", C as text, R).
     */
    public OrderTeeth(ArrayList<TeethF> teethF, List<TypeProsthesis> typesProsthesis) {
        data = "db_teeth";
        this.teeth = new ArrayList<OrderTooth>();

        for (TeethF el : teethF) {
            boolean isExist = false;
            for (TypeProsthesis element : typesProsthesis) {
                if (element.elementF.getFirebaseRef().equals(el.getRef())) {
                    isExist = true;
                    for (int toothId : el.getTeeth()) {
                        teeth.add(new OrderTooth(String.valueOf(toothId), String.valueOf(element.colorTypeProsthesis), element.elementF.getFirebaseRef()));
                    }
                    // Leaves the type scan at the first match, so a group is expanded only once
                    // even if the catalogue repeats its reference.
                    break;
                }
            }
            // teeth whose prosthesis type is not found get a gray color and a placeholder id
            if (!isExist) {
                for (int toothId : el.getTeeth()) {
                    teeth.add(new OrderTooth(String.valueOf(toothId), String.valueOf(AppDTLab.Companion.getResColor(R.color.background_gray)), "unknown_Id"));
                }
            }
        }
    }

    protected OrderTeeth(Parcel in) {
        data = in.readString();
        // Reads with OrderTooth.CREATOR to mirror writeTypedList.
        teeth = in.createTypedArrayList(OrderTooth.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(data);
        parcel.writeTypedList(teeth);
    }

    public static final Creator<OrderTeeth> CREATOR = new Creator<OrderTeeth>() {
        @Override
        public OrderTeeth createFromParcel(Parcel in) {
            return new OrderTeeth(in);
        }

        @Override
        public OrderTeeth[] newArray(int size) {
            return new OrderTeeth[size];
        }
    };
}
