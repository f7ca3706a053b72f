/*
 * Holds the rise elements chosen for an order under a fixed data tag. The list is either taken as
 * given or built by keeping only the Firebase references that a catalogue of RiseElement contains.
 * The tag and the list are parcelled together.
 */
package com.quatetia.adtd.adtlab.appCore.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import java.util.ArrayList;
import java.util.List;

public class OrderRiseElements implements Parcelable {
    public String data;
    public ArrayList<OrderRiseElement> riseElements;

    public OrderRiseElements(ArrayList<OrderRiseElement> riseElements) {
        data = "riseElementsSelected";
        this.riseElements = riseElements;
    }

    /**
     * Each reference string becomes one OrderRiseElement if some catalogue element's Firebase
     * reference equals it. The catalogue only filters, since the stored value is the input string
     * itself. References "a" and "x" with only "a" in the catalogue give one element, "a".
     */
    public OrderRiseElements(ArrayList<String> riseElementsF, List<RiseElement> riseElements) {
        data = "riseElementsSelected";
        this.riseElements = new ArrayList<>();
        for (String elRise : riseElementsF) {
            for (RiseElement element : riseElements) {
                if (element.elementF.getFirebaseRef().equals(elRise)) {
                    this.riseElements.add(new OrderRiseElement(elRise));
                    // Ends the scan at the first match, so each input reference is added at most
                    // once per occurrence.
                    break;
                }
            }
        }
    }

    protected OrderRiseElements(Parcel in) {
        data = in.readString();
        // Reads the list with the element CREATOR, matching the format writeTypedList produces.
        riseElements = in.createTypedArrayList(OrderRiseElement.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(data);
        parcel.writeTypedList(riseElements);
    }

    public static final Creator<OrderRiseElements> CREATOR = new Creator<OrderRiseElements>() {
        @Override
        public OrderRiseElements createFromParcel(Parcel in) {
            return new OrderRiseElements(in);
        }

        @Override
        public OrderRiseElements[] newArray(int size) {
            return new OrderRiseElements[size];
        }
    };


}
