/*
 * Holds the prosthesis elements chosen for an order under a fixed data tag. The list is either
 * taken as given or built by matching Firebase entries against a catalogue of ElementProsthesis.
 * The tag is parcelled first, then the list as a typed list of OrderElProsthesis.
 */
package com.quatetia.adtd.adtlab.appCore.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.firebase.models.OrderElementsProsthesisF;

import java.util.ArrayList;
import java.util.List;

public class OrderElementsProsthesis implements Parcelable {
    public String data;
    public ArrayList<OrderElProsthesis> elementsProsthesis;

    public OrderElementsProsthesis(ArrayList<OrderElProsthesis> elementsProsthesis) {
        data = "elementsProsthesisSelected";
        this.elementsProsthesis = elementsProsthesis;
    }

    /**
     * Keeps the input order and only those entries whose reference equals some catalogue element's
     * Firebase reference. Unmatched entries are dropped, and an entry listed twice is added twice.
     * Entries (A, 2) and (Z, 1) with only A in the catalogue yield one pair: count "2", element A.
     */
    public OrderElementsProsthesis(ArrayList<OrderElementsProsthesisF> elementsProsthesisF, List<ElementProsthesis> elementsProsthesis) {
        data = "elementsProsthesisSelected";
        this.elementsProsthesis = new ArrayList<>();
        for (OrderElementsProsthesisF elProsthesis : elementsProsthesisF) {
            for (ElementProsthesis elementProsthesis : elementsProsthesis) {
                if (elementProsthesis.elementF.getFirebaseRef().equals(elProsthesis.getRef())) {
                    this.elementsProsthesis.add(new OrderElProsthesis(String.valueOf(elProsthesis.getAmount()), elProsthesis.getRef()));
                    // Stops at the first catalogue match, so a reference repeated in the catalogue
                    // does not add the entry twice.
                    break;
                }
            }
        }
    }

    protected OrderElementsProsthesis(Parcel in) {
        data = in.readString();
        // createTypedArrayList pairs with writeTypedList below and needs the element CREATOR to
        // rebuild each OrderElProsthesis.
        elementsProsthesis = in.createTypedArrayList(OrderElProsthesis.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(data);
        parcel.writeTypedList(elementsProsthesis);
    }

    public static final Creator<OrderElementsProsthesis> CREATOR = new Creator<OrderElementsProsthesis>() {
        @Override
        public OrderElementsProsthesis createFromParcel(Parcel in) {
            return new OrderElementsProsthesis(in);
        }

        @Override
        public OrderElementsProsthesis[] newArray(int size) {
            return new OrderElementsProsthesis[size];
        }
    };

    @Override
    public String toString() {
        return "OrderElementsProsthesis{" +
                "data='" + data + '\'' +
                ", elementsProsthesis=" + elementsProsthesis +
                '}';
    }
}
