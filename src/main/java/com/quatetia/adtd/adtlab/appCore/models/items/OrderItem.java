/*
 * Holds one order row for display: label texts, several flags, a color and the order's Detail.
 * Equality, hashing and sorting all go through the Detail. Two OrderItems are equal when their
 * Detail ids match, ListItem.compareTo orders them by Detail.compareTo, and the shared comparators
 * order them by numeric id or by doctor. Every field is parcelled, including the selection state
 * and the color set after construction. readFromParcel must read in exactly the order
 * writeToParcel writes.
 */
package com.quatetia.adtd.adtlab.appCore.models.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.Comparator;

public class OrderItem extends ListItem implements Parcelable {

    private String typeDate;
    private String textDate;
    private String teethText;
    /**
     * isSelected is set by no constructor; it starts false and changes only through setSelected or
     * a parcel read.
     */
    private boolean configTextViewDate, isSelected, hasAdvance, hasRecords, hasPhotos, hasElementsProsthetics, isInterimStage;
    private Detail detail;
    /**
     * Not a constructor argument; stays 0 until setColor is called or a parcel is read.
     */
    private int color;


    public OrderItem() {
    }

    public OrderItem(String typeDate, String textDate, String teethText, boolean configTextViewDate, boolean hasAdvance,
                     boolean hasRecords, boolean hasPhotos, boolean hasElementsProsthetics,
                     boolean isInterimStage, Detail detail) {
        this.typeDate = typeDate;
        this.textDate = textDate;
        this.teethText = teethText;
        this.configTextViewDate = configTextViewDate;
        this.hasAdvance = hasAdvance;
        this.hasRecords = hasRecords;
        this.hasPhotos = hasPhotos;
        this.hasElementsProsthetics = hasElementsProsthetics;
        this.isInterimStage = isInterimStage;
        this.detail = detail;
    }

    protected OrderItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getTypeDate() {
        return typeDate;
    }

    public String getTextDate() {
        return textDate;
    }

    public String getTeethText() {
        return teethText;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isConfigTextViewDate() {
        return configTextViewDate;
    }

    public boolean isHasRecords() {
        return hasRecords;
    }

    public boolean isHasPhotos() {
        return hasPhotos;
    }

    public boolean isHasAdvance() {
        return hasAdvance;
    }

    public boolean isHasElementsProsthetics() {
        return hasElementsProsthetics;
    }

    public boolean isInterimStage() {
        return isInterimStage;
    }

    public Detail getDetail() {
        return detail;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Reached from ListItem.compareTo only when this item is compared with a non-OrderItem; two
     * OrderItems compare by Detail instead.
     */
    @Override
    protected long getSortDate() {
        return detail.getDateForSorting();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(typeDate);
        out.writeString(textDate);
        out.writeString(teethText);
        // Each boolean goes out as one byte, 1 for true and 0 for false; readFromParcel treats any
        // non-zero byte as true.
        out.writeByte((byte) (configTextViewDate ? 1 : 0));
        out.writeByte((byte) (hasAdvance ? 1 : 0));
        // isSelected sits third among the flags here, not in declaration order, and readFromParcel
        // must read it at this same position.
        out.writeByte((byte) (isSelected ? 1 : 0));
        out.writeByte((byte) (hasRecords ? 1 : 0));
        out.writeByte((byte) (hasPhotos ? 1 : 0));
        out.writeByte((byte) (hasElementsProsthetics ? 1 : 0));
        out.writeByte((byte) (isInterimStage ? 1 : 0));
        // The Detail is nested with the same flags and read back with Detail's class loader.
        out.writeParcelable(detail, flags);
        out.writeInt(color);
    }

    @Override
    public void readFromParcel(Parcel in) {
        typeDate = in.readString();
        textDate = in.readString();
        teethText = in.readString();
        configTextViewDate = in.readByte() != 0;
        hasAdvance = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        hasRecords = in.readByte() != 0;
        hasPhotos = in.readByte() != 0;
        hasElementsProsthetics = in.readByte() != 0;
        isInterimStage = in.readByte() != 0;
        detail = (Detail) in.readParcelable(Detail.class.getClassLoader());
        color = in.readInt();
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel parcel) {
            return new OrderItem(parcel);
        }

        @Override
        public OrderItem[] newArray(int i) {
            return new OrderItem[i];
        }
    };

    @Override
    public String toString() {
        return "OrderItem{" +
                "typeDate='" + typeDate + '\'' +
                ", textDate='" + textDate + '\'' +
                ", teethText='" + teethText + '\'' +
                ", configTextViewDate=" + configTextViewDate +
                ", isSelected=" + isSelected +
                ", hasAdvance=" + hasAdvance +
                ", hasRecords=" + hasRecords +
                ", hasPhotos=" + hasPhotos +
                ", hasElementsProsthetics=" + hasElementsProsthetics +
                ", isInterimStage=" + isInterimStage +
                ", detail=" + detail +
                '}';
    }

    @Override
    public int getTypeItem() {
        return ConstantsValues.TYPE_ITEM_ORDER;
    }

    /**
     * Two OrderItems are equal when their Detail ids are equal, even if their labels, flags or
     * selection differ. Any other object falls back to the inherited equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrderItem) {
            OrderItem orderItem = (OrderItem) obj;
            return this.detail._id.equals(orderItem.detail._id);
        }

        return super.equals(obj);
    }

    /**
     * Hashes only the Detail id to match equals, so a hash set keeps at most one OrderItem per id.
     */
    @Override
    public int hashCode() {
        return detail._id.hashCode();
    }

    /**
     * Converts each Detail id with Integer.valueOf and subtracts, so ids must parse as integers.
     * Ids 7 and 12 give -5, which puts 7 first.
     */
    private static Comparator<OrderItem> idComparator = (OrderItem item1, OrderItem item2) -> {
        return Integer.valueOf(item1.getDetail()._id) - Integer.valueOf(item2.getDetail()._id);
    };

    /**
     * The doctor key depends on the session. With Firebase enabled, the doctor values are compared
     * with compareTo; otherwise they are turned into integers and subtracted. In both branches a
     * tie falls back to Detail.compareTo, so orders of the same doctor keep their Detail order.
     */
    private static Comparator<OrderItem> doctorComparator = (OrderItem item1, OrderItem item2) -> {
        if (SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
            int result = item1.getDetail().doctor.compareTo(item2.getDetail().doctor);
            return (result == 0) ? item1.getDetail().compareTo(item2.getDetail()) : result;
        } else {
            // Doctors 2 and 5 give -3, so doctor 2 comes first; doctors 3 and 3 give 0 and defer
            // to the Detail comparison.
            int result = Integer.valueOf(item1.getDetail().doctor).intValue() - Integer.valueOf(item2.getDetail().doctor).intValue();

            return (result == 0) ? item1.getDetail().compareTo(item2.getDetail()) : result;
        }
    };

    /**
     * Each call returns the same shared comparator instance.
     */
    public static Comparator<OrderItem> getIdComparator() {
        return idComparator;
    }

    public static Comparator<OrderItem> getDoctorComparator() {
        return doctorComparator;
    }
}
