/*
 * Mutable value holder for the display data of one order. The first constructor stores every value
 * exactly as passed. The second takes most values from a Detail: id, patient, payment and debt
 * status, second date, combined flag and id, and prices. It derives the records, photos and
 * prosthetics flags through OrderVisualiser. All fields are public, and the Detail reference is
 * kept as is, so later changes to that Detail show through the detail field. The copied fields do
 * not follow such changes.
 */
package com.quatetia.adtd.adtlab.appCore.decorators.model;

import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

public class Order {

    public String detailId;
    public String teethText;
    public String doctor;
    public String patient;
    public String typeDateText;
    public String dateText;
    public boolean configTextViewDate;
    public boolean isPayed;
    public boolean isDebt;
    public String secondDate;
    /**
     * An int flag, copied unchanged from detail.isSecondDate by the Detail-based constructor.
     */
    public int isSecondDate;
    public boolean isSelected;
    /**
     * Boolean form of Detail.isCombined. The Detail constructor sets it to true only when that int
     * equals 1.
     */
    public boolean isCombined;
    public boolean hasAdvance;
    public boolean hasRecords;
    public boolean hasPhotos;
    public boolean hasElementsProsthetics;
    public double endPrice;
    public double payed;
    /**
     * Copied from detail.combinedDetailId. The list decoration compares the same value to group
     * combined orders.
     */
    public String combinedID;
    public Detail detail;


    /**
     * Performs no checks or derivation. Any null or inconsistent combination is stored as given.
     */
    public Order(String detailId, String teethText, String doctor, String patient, String typeDateText, String dateText, boolean configTextViewDate, boolean isPayed, boolean isDebt, String secondDate, int isSecondDate, boolean isSelected, boolean isCombined, boolean hasAdvance, boolean hasRecords, boolean hasPhotos, boolean hasElementsProsthetics, double endPrice, double payed, String combinedID, Detail detail) {
        this.detailId = detailId;
        this.teethText = teethText;
        this.doctor = doctor;
        this.patient = patient;
        this.typeDateText = typeDateText;
        this.dateText = dateText;
        this.configTextViewDate = configTextViewDate;
        this.isPayed = isPayed;
        this.isDebt = isDebt;
        this.secondDate = secondDate;
        this.isSecondDate = isSecondDate;
        this.isSelected = isSelected;
        this.isCombined = isCombined;
        this.hasAdvance = hasAdvance;

        this.hasRecords = hasRecords;
        this.hasPhotos = hasPhotos;
        this.hasElementsProsthetics = hasElementsProsthetics;

        this.endPrice = endPrice;
        this.payed = payed;
        this.combinedID = combinedID;
        this.detail = detail;
    }

    public Order(String teethText, String doctor, String typeDateText, String dateText, boolean configTextViewDate, boolean isSelected, Detail detail) {

        // Reads from detail straight away, so a null detail throws NullPointerException here.
        this.detailId = detail._id;
        this.teethText = teethText;
        this.doctor = doctor;
        this.patient = detail.patientSoname;
        this.typeDateText = typeDateText;
        this.dateText = dateText;
        this.configTextViewDate = configTextViewDate;
        // Payment and debt flags come from Detail's status methods and are not computed here.
        this.isPayed = detail.isStatusPayed();
        this.isDebt = detail.isStatusDebt();
        this.secondDate = detail.secondDate;
        this.isSecondDate = detail.isSecondDate;
        this.isSelected = isSelected;
        this.isCombined = detail.isCombined == 1;
        this.hasAdvance = detail.hasAdvance();
        // These three flags are derived by OrderVisualiser from the detail, not passed in by the
        // caller.
        this.hasRecords = OrderVisualiser.getAudioVisibility(detail);
        this.hasPhotos = OrderVisualiser.getPhotoVisibility(detail);
        this.hasElementsProsthetics = OrderVisualiser.getElementsProsthesisVisibility(detail);
        this.endPrice = detail.endPrice;
        this.payed = detail.payed;
        this.combinedID = detail.combinedDetailId;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Lists every field except detail.
        return "Order{" +
                "detailId='" + detailId + '\'' +
                ", teethText='" + teethText + '\'' +
                ", doctor='" + doctor + '\'' +
                ", patient='" + patient + '\'' +
                ", typeDateText='" + typeDateText + '\'' +
                ", dateText='" + dateText + '\'' +
                ", configTextViewDate=" + configTextViewDate +
                ", isPayed=" + isPayed +
                ", isDebt=" + isDebt +
                ", secondDate='" + secondDate + '\'' +
                ", isSecondDate=" + isSecondDate +
                ", isSelected=" + isSelected +
                ", isCombined=" + isCombined +
                ", hasAdvance=" + hasAdvance +
                ", hasRecords=" + hasRecords +
                ", hasPhotos=" + hasPhotos +
                ", hasElementsProsthetics=" + hasElementsProsthetics +
                ", endPrice=" + endPrice +
                ", payed=" + payed +
                ", combinedID=" + combinedID +
                '}';
    }
}
