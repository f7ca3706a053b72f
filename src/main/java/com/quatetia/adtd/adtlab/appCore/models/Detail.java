/*
 * Holds one order as flat public fields. It can be built three ways: from an OrderF, where
 * second-based fit and submit dates become millisecond strings; from an explicit argument list; or
 * from a Parcel. writeToParcel and readFromParcel must keep the same field order. Photos and audio
 * records are kept as single semicolon-joined strings, and the add and delete methods edit those
 * strings in place. compareTo orders details by group id first, then by numeric _id inside a
 * group. Between groups it orders by the date from getDateForSorting, which depends on typeSorting
 * and on the reference time set through withSortDate.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.decorators.model.Order;
import com.quatetia.adtd.adtlab.appCore.utils.StorageUtil;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.firebase.models.OrderF;
import com.quatetia.adtd.adtlab.firebase.models.parsers.OrderParser;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class Detail implements Parcelable, Comparable<Detail> {

    private static final String TAG = Detail.class.getSimpleName();
    /**
     * Default mode for getDateForSorting, which picks the first or second date that falls on the
     * same calendar day as dateTimeSort.
     */
    private static final int TYPE_SORTING_PER_DAY = 101;
    public static final int TYPE_SORTING_BY_DOCTOR = 102;

    /**
     * Only the per-day value switches getDateForSorting to its day-window logic; any other value,
     * such as TYPE_SORTING_BY_DOCTOR, makes it return dateTimeSort unchanged. This field is not
     * written to the parcel, so a parcelled copy always returns to the per-day default.
     */
    public int typeSorting = TYPE_SORTING_PER_DAY;

    /**
     * Values of status; isStatusDefault, isStatusPayed, isStatusDebt and hasAdvance compare
     * against these codes.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_PAYED = 1;
    public static final int STATUS_DEBT = 2;

    public String _id;
    public String teeth;
    public String colorTeeth;
    public String elementsProsthesis;
    public String riseElements;
    /**
     * Epoch milliseconds stored as decimal strings. Constructors, getDateForSorting and
     * isDeadlineOrder parse them with Long.parseLong or Long.valueOf, so they must hold digits
     * only.
     */
    public String firstDate;
    public String secondDate;
    /**
     * 1 when the matching date string is set; other values count as not set.
     */
    public int isFirstDate;
    public int isSecondDate;
    public long dateCreated;
    public long dateUpdated;
    private int status;
    public String doctor;
    public String technician;
    public String patientSoname;
    public String patientGander;
    public int patientAge;
    public String detailInformation;
    public String cast;
    public String cadCam;
    public String photos;
    public String videos;
    public String audios;
    public double payed;
    public double endPrice;
    public int visible;
    public int needSync;
    /**
     * Reference instant for sorting. It starts as firstDate and can be replaced by withSortDate.
     */
    private long dateTimeSort;
    public int fullPayment;
    public double endPriceForTechnician;
    public String combinedDetailId;
    public int isCombined;
    public int typeDetail;
    public int color;
    /**
     * Appears only in toString here and is not parcelled.
     */
    public double sortId;

    /**
     * Set only by the OrderF constructor and by readFromParcel; the argument constructor leaves it
     * null.
     */
    public OrderF orderF;

    public Detail() {

    }

    private Detail(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copies an OrderF into the flat fields. needSync starts at 0 and videos is always the literal
     * placeholder "videos".
     */
    public Detail(OrderF orderF) {
        _id = orderF.getId();
        cadCam = orderF.getCadCam();
        cast = orderF.getCaster();
        colorTeeth = OrderParser.Companion.parseTeethColor(orderF);
        detailInformation = orderF.getComment();
        doctor = orderF.getDoctor();
        technician = orderF.getTechnician();
        endPrice = orderF.getPrice();
        // OrderF dates are in seconds, so they are scaled to milliseconds; for example, 1700000000
        // becomes "1700000000000". An unset date of 0 stays "0".
        firstDate = String.valueOf(orderF.getFitDate() * 1000L);
        secondDate = String.valueOf(orderF.getSubmitDate() * 1000L);
        // A zero source date gives flag 0, which getDateForSorting and isDeadlineOrder use to skip
        // that date.
        isFirstDate = orderF.getFitDate() == 0L ? 0 : 1;
        isSecondDate = orderF.getSubmitDate() == 0L ? 0 : 1;
        dateCreated = orderF.retrieveCreatedDate();
        dateUpdated = orderF.retrieveUpdatedDate();
        status = orderF.getState();
        patientAge = orderF.getAge();
        patientGander = OrderParser.Companion.parseGander(orderF);
        patientSoname = orderF.getName();
        payed = orderF.getPrepaidAmount();
        audios = OrderParser.Companion.parseAudios(orderF);
        photos = OrderParser.Companion.parsePhotos(orderF);
        videos = "videos";
        riseElements = OrderParser.Companion.retrieveRiseElements(orderF);
        elementsProsthesis = OrderParser.Companion.retrieveElementsProsthesis(orderF);
        teeth = OrderParser.Companion.retrieveTeeth(orderF);
        visible = orderF.getEnabled() ? 1 : 0;
        this.needSync = 0;
        // The sort reference defaults to the fit date in milliseconds.
        dateTimeSort = Long.parseLong(firstDate);
        fullPayment = orderF.getTechnicianState();
        endPriceForTechnician = orderF.getTechnicianPrice();
        combinedDetailId = orderF.getGroupId();
        isCombined = orderF.isGroup ? 1 : 0;
        typeDetail = ConstantsValues.DEFAULT_DETAIL;
        // An empty row color maps to 1. Otherwise the string must parse as an int, or
        // Integer.valueOf throws NumberFormatException.
        color = orderF.getRowColor().isEmpty() ? 1 : Integer.valueOf(orderF.getRowColor());
        this.orderF = orderF;
    }

    /**
     * Sets every persisted field directly. firstDate must be a numeric string because dateTimeSort
     * is parsed from it. orderF stays null and typeSorting stays per-day.
     */
    public Detail(String _id, String teeth, String colorTeeth, String elementsProsthesis, String riseElements,
                  String firstDate, String secondDate, int isFirstDate, int isSecondDate, long dateCreated,
                  long dateUpdated, int status, String doctor, String patientSoname, String patientGander,
                  int patientAge, String detailInformation, String cast, String cadCam, String photos,
                  String videos, String audios, double payed, double endPrice, int visible, int needSync,
                  String technician, int fullPayment, double endPriceForTechnician, String combinedDetailId,
                  int isCombined, int typeDetail, int color) {
        this._id = _id;
        this.audios = audios;
        this.cadCam = cadCam;
        this.cast = cast;
        this.colorTeeth = colorTeeth;
        this.detailInformation = detailInformation;
        this.doctor = doctor;
        this.technician = technician;
        this.elementsProsthesis = elementsProsthesis;
        this.endPrice = endPrice;
        this.firstDate = firstDate;
        this.secondDate = secondDate;
        this.isFirstDate = isFirstDate;
        this.isSecondDate = isSecondDate;
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.status = status;
        this.patientAge = patientAge;
        this.patientGander = patientGander;
        this.patientSoname = patientSoname;
        this.payed = payed;
        this.photos = photos;
        this.riseElements = riseElements;
        this.teeth = teeth;
        this.videos = videos;
        this.visible = visible;
        this.needSync = needSync;
        dateTimeSort = Long.parseLong(firstDate);
        this.fullPayment = fullPayment;
        this.endPriceForTechnician = endPriceForTechnician;
        this.combinedDetailId = combinedDetailId;
        this.isCombined = isCombined;
        this.typeDetail = typeDetail;
        this.color = color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.teeth);
        dest.writeString(this.colorTeeth);
        dest.writeString(this.elementsProsthesis);
        dest.writeString(this.riseElements);
        dest.writeString(this.firstDate);
        dest.writeString(this.secondDate);
        dest.writeInt(this.isFirstDate);
        dest.writeInt(this.isSecondDate);
        dest.writeLong(this.dateCreated);
        dest.writeLong(this.dateUpdated);
        dest.writeInt(this.status);
        dest.writeString(this.doctor);
        dest.writeString(this.patientSoname);
        dest.writeString(this.patientGander);
        dest.writeInt(this.patientAge);
        dest.writeString(this.detailInformation);
        dest.writeString(this.cast);
        dest.writeString(this.cadCam);
        dest.writeString(this.photos);
        dest.writeString(this.videos);
        dest.writeString(this.audios);
        dest.writeDouble(this.payed);
        dest.writeDouble(this.endPrice);
        dest.writeInt(visible);
        dest.writeInt(needSync);
        dest.writeLong(dateTimeSort);
        dest.writeString(technician);
        dest.writeInt(fullPayment);
        dest.writeDouble(endPriceForTechnician);
        dest.writeString(combinedDetailId);
        dest.writeInt(isCombined);
        dest.writeInt(typeDetail);
        dest.writeInt(color);
        // orderF goes last; Parcel.writeParcelable also accepts null here.
        dest.writeParcelable(orderF, flags);
    }

    public void readFromParcel(Parcel in) {
        // Reads mirror writeToParcel one for one; a change in order or type here shifts every
        // later field.
        _id = in.readString();
        teeth = in.readString();
        colorTeeth = in.readString();
        elementsProsthesis = in.readString();
        riseElements = in.readString();
        firstDate = in.readString();
        secondDate = in.readString();
        isFirstDate = in.readInt();
        isSecondDate = in.readInt();
        dateCreated = in.readLong();
        dateUpdated = in.readLong();
        status = in.readInt();
        doctor = in.readString();
        patientSoname = in.readString();
        patientGander = in.readString();
        patientAge = in.readInt();
        detailInformation = in.readString();
        cast = in.readString();
        cadCam = in.readString();
        photos = in.readString();
        videos = in.readString();
        audios = in.readString();
        payed = in.readDouble();
        endPrice = in.readDouble();
        visible = in.readInt();
        needSync = in.readInt();
        dateTimeSort = in.readLong();
        technician = in.readString();
        fullPayment = in.readInt();
        endPriceForTechnician = in.readDouble();
        combinedDetailId = in.readString();
        isCombined = in.readInt();
        typeDetail = in.readInt();
        color = in.readInt();
        orderF = in.readParcelable(Order.class.getClassLoader());
    }

    public int getStatus() {
        return status;
    }

    public boolean isStatusDefault() {
        return status == STATUS_DEFAULT;
    }

    public boolean isStatusPayed() {
        return status == STATUS_PAYED;
    }

    public boolean isStatusDebt() {
        return status == STATUS_DEBT;
    }

    /**
     * True only for an order in default status that already has a positive prepaid amount.
     */
    public boolean hasAdvance() {
        return status == STATUS_DEFAULT && payed > 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCombined() {
        return isCombined == 1;
    }

    /**
     * now is read once so both bounds use the same instant. The result is true only when the
     * submit date is flagged, the status is default, and secondDate lies strictly after now but
     * less than ConstantsValues.ONE_DAY milliseconds ahead. A submit date in the past or exactly
     * at now gives false.
     */
    public boolean isDeadlineOrder() {
        long now = System.currentTimeMillis();
        return isSecondDate == 1 && this.isStatusDefault() && Long.valueOf(this.secondDate) - now > 0 &&
                (Long.valueOf(this.secondDate) - now) < ConstantsValues.ONE_DAY;
    }

    public boolean isFirstDate() {
        return isFirstDate == 1;
    }

    public boolean isSecondDate() {
        return isSecondDate == 1;
    }

    public boolean isVisible() {
        return visible == 1;
    }

    @Override
    public String toString() {
        // Date fields are formatted through Util.dateToString; all other fields print raw.
        return "Detail{" +
                "_id='" + _id + '\'' +
                ", teeth='" + teeth + '\'' +
                ", colorTeeth='" + colorTeeth + '\'' +
                ", elementsProsthesis='" + elementsProsthesis + '\'' +
                ", riseElements='" + riseElements + '\'' +
                ", firstDate='" + Util.dateToString(firstDate) + '\'' +
                ", secondDate='" + Util.dateToString(secondDate) + '\'' +
                ", isFirstDate='" + isFirstDate + '\'' +
                ", isSecondDate='" + isSecondDate + '\'' +
                ", dateCreated='" + Util.dateToString(dateCreated) + '\'' +
                ", dateUpdated='" + Util.dateToString(dateUpdated) + '\'' +
                ", status='" + status + '\'' +
                ", doctor='" + doctor + '\'' +
                ", technician='" + technician + '\'' +
                ", patientSoname='" + patientSoname + '\'' +
                ", patientGander='" + patientGander + '\'' +
                ", patientAge='" + patientAge + '\'' +
                ", detailInformation='" + detailInformation + '\'' +
                ", cast='" + cast + '\'' +
                ", cadCam='" + cadCam + '\'' +
                ", photos='" + photos + '\'' +
                ", videos='" + videos + '\'' +
                ", audios='" + audios + '\'' +
                ", payed='" + payed + '\'' +
                " , endPrice='" + endPrice + '\'' +
                ", visible='" + visible + '\'' +
                ", needSync='" + needSync + '\'' +
                ", fullPayment=" + fullPayment +
                " , endPriceForTechnician=" + endPriceForTechnician +
                " , combinedDetailId=" + combinedDetailId +
                " , isCombined=" + isCombined +
                ", typeDetail=" + typeDetail +
                ", color=" + color +
                ", sortId=" + sortId +
                ", orderF=" + orderF +
                '}';
    }

    @Override
    public int hashCode() {
        // Identity rests on _id alone, matching equals; _id must be non-null for either method.
        return _id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Detail) {
            Detail detail = (Detail) o;
            return _id.equals(detail._id);
        } else {
            return false;
        }
    }


    /**
     * Overwrites the sort reference and returns this, so a call can be chained before sorting.
     */
    public Detail withSortDate(long timeToCompare) {
        this.dateTimeSort = timeToCompare;
        return this;
    }

    /**
     * In per-day mode, builds the local calendar day around dateTimeSort, from 00:00:00.000 to
     * 23:59:59.999. It then returns the first date if it is flagged and inside that day, else the
     * second date if it is flagged and inside. Failing both, it falls back to firstDate. For
     * example, with the reference at 10:00, an unflagged firstDate and a flagged secondDate at
     * 15:00 the same day, the result is secondDate.
     */
    public long getDateForSorting() {
        if (typeSorting == TYPE_SORTING_PER_DAY) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTimeSort);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long dayStart = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            long dayEnd = calendar.getTimeInMillis();

            // Both strings are parsed before any check, so a non-numeric secondDate throws even
            // when firstDate matches.
            long firstDetailDate = Long.parseLong(firstDate);
            long secondDetailDate = Long.parseLong(secondDate);

            if (firstDetailDate >= dayStart && firstDetailDate <= dayEnd && isFirstDate == 1) {
                return firstDetailDate;
            }

            if (secondDetailDate >= dayStart && secondDetailDate <= dayEnd && isSecondDate == 1) {
                return secondDetailDate;
            }

            return firstDetailDate;
        }else {
            return dateTimeSort;
        }
    }

    @Override
    public int compareTo(Detail another) {
        // Group ids compare as strings when the session reports Firebase enabled, and as integers
        // otherwise; in integer mode both must parse.
        int combinedCompared = SessionProvider.Companion.getInstance().isFirebaseEnabled()?
                combinedDetailId.compareTo(another.combinedDetailId) :
                Integer.valueOf(combinedDetailId).compareTo(Integer.valueOf(another.combinedDetailId));
        // Inside one group, details order by numeric _id, which must parse as an Integer. Across
        // groups they order by sort date, not by group id.
        if (combinedCompared == 0) {
            return Integer.valueOf(_id).compareTo(Integer.valueOf(another._id));
        }
        return Long.compare(getDateForSorting(), another.getDateForSorting());
    }

    public void addPhoto(File file) {

        // The placeholder "photos" is cleared first. A separator is added only when the existing
        // list is longer than one character, so "photos" plus a.jpg gives "a.jpg", and then adding
        // b.jpg gives "a.jpg;b.jpg". photos must be non-null.
        if (photos.equals("photos")) photos = "";
        if (photos.length() > 1) photos = photos + ";";
        // Only the file name is stored, not its path.
        photos = photos + file.getName();
    }

    /**
     * Same joining rule as the File overload, but the URL string is stored whole.
     */
    public void addPhoto(String url) {

        if (photos.equals("photos")) photos = "";
        if (photos.length() > 1) photos = photos + ";";
        photos = photos + url;
    }

    /**
     * Appends each Uri in list order through the string overload; an empty list leaves photos
     * unchanged.
     */
    public void addPhotos (List<Uri> photosList){
        for(Uri photoUri: photosList){
            addPhoto(photoUri.toString());
        }
    }

    public void deletePhoto(String path) {
        // StorageUtil.deleteMedia returns the new joined string, which replaces photos.
        photos = StorageUtil.deleteMedia(photos, path);
    }

    public void deletePhoto(int indexMediaForDelete) {
        photos = StorageUtil.deleteMedia(photos, indexMediaForDelete);
    }

    public void addRecord(File file) {

        // Same placeholder and separator rules as addPhoto, using "audios" as the placeholder.
        if (audios.equals("audios")) audios = "";
        if (audios.length() > 1) audios = audios + ";";
        audios = audios + file.getName();
    }

    public void addRecord(String record) {

        if (audios.equals("audios")) audios = "";
        if (audios.length() > 1) audios = audios + ";";
        audios = audios + record;
    }

    public void deleteRecord(String record) {
        // The updated joined string from StorageUtil.deleteMedia replaces audios.
        audios = StorageUtil.deleteMedia(audios, record);
    }

    public void deleteRecord(int indexMediaForDelete){
        audios = StorageUtil.deleteMedia(audios, indexMediaForDelete);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Detail> CREATOR
            = new Parcelable.Creator<Detail>() {
        public Detail createFromParcel(Parcel in) {
            return new Detail(in);
        }

        public Detail[] newArray(int size) {
            return new Detail[size];
        }
    };
}
