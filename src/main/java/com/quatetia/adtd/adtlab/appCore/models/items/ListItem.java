/*
 * Base row type for mixed lists. Subclasses report a row type through getTypeItem and a date
 * through getSortDate. compareTo orders rows by that date, except that two OrderItems are ordered
 * by their Details. The base class parcels no fields, so a round trip of a plain ListItem yields
 * an empty item.
 */
package com.quatetia.adtd.adtlab.appCore.models.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ListItem implements Parcelable, Comparable<ListItem> {


    public ListItem() {
    }

    protected ListItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    public void readFromParcel(Parcel in) {
    }

    public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel parcel) {
            return new ListItem(parcel);
        }

        @Override
        public ListItem[] newArray(int i) {
            return new ListItem[i];
        }
    };

    /**
     * -1 marks a plain ListItem; subclasses return their own type constant.
     */
    public int getTypeItem() {
        return -1;
    }


    /**
     * Zero unless overridden, so rows without a date sort before any row with a positive date.
     */
    protected long getSortDate() {
        return 0;
    }

    @Override
    public int compareTo(ListItem listItem) {
        if (this instanceof OrderItem && listItem instanceof OrderItem) {
            final OrderItem item1 = (OrderItem) this;
            final OrderItem item2 = (OrderItem) listItem;
            return item1.getDetail().compareTo(item2.getDetail());
        } else {
            return Long.compare(this.getSortDate(), listItem.getSortDate());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
