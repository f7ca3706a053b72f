/*
 * Holds one set of statistics filter criteria: a date selection mode, a start and end value, and
 * four optional ids for doctor, technician, CAD/CAM and cast. All fields are set in the
 * constructor and can be changed later through setters, so an instance is mutable. equals compares
 * every field and toString prints them all, which lets two selections be compared or logged as a
 * whole.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment.data;

import java.util.Objects;

public class StatisticSelection {
    private int dateSelectionMode;
    private long initialDate;
    private long endDate;
    private String doctorId;
    private String technicianId;
    private String cadCamId;
    private String castId;

    /**
     * Arguments are stored as given, with no check on range or order; nothing here requires
     * initialDate to come before endDate, and any id may be null.
     */
    public StatisticSelection(int dateSelectionMode, long initialDate, long endDate, String doctorId, String technicianId, String cadCamId, String castId) {
        this.dateSelectionMode = dateSelectionMode;
        this.initialDate = initialDate;
        this.endDate = endDate;
        this.doctorId = doctorId;
        this.technicianId = technicianId;
        this.cadCamId = cadCamId;
        this.castId = castId;
    }

    public int getDateSelectionMode() {
        return dateSelectionMode;
    }

    public void setDateSelectionMode(int dateSelectionMode) {
        this.dateSelectionMode = dateSelectionMode;
    }

    public long getInitialDate() {
        return initialDate;
    }

    public void setInitialDate(long initialDate) {
        this.initialDate = initialDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getTechnicianId() {
        return technicianId;
    }

    public void setTechnicianId(String technicianId) {
        this.technicianId = technicianId;
    }

    public String getCadCamId() {
        return cadCamId;
    }

    public void setCadCamId(String cadCamId) {
        this.cadCamId = cadCamId;
    }

    public String getCastId() {
        return castId;
    }

    public void setCastId(String castId) {
        this.castId = castId;
    }

    /**
     * Two selections are equal only when the mode, both dates and all four ids match. Ids are
     * compared with Objects.equals, so two null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Each check returns false as soon as a field differs, so the order only affects how
        // quickly a mismatch is found, not the result.
        if (o == null) {
            return false;
        }

        // Rejects objects of other classes; instances of subclasses pass this check and are
        // compared field by field.
        if (!(o instanceof StatisticSelection)) {
            return false;
        }

        StatisticSelection that = (StatisticSelection) o;

        if (that.getDateSelectionMode() != this.getDateSelectionMode()) {
            return false;
        }

        if (that.getInitialDate() != this.getInitialDate()) {
            return false;
        }

        if (that.getEndDate() != this.getEndDate()) {
            return false;
        }

        if (!Objects.equals(that.getDoctorId(), this.getDoctorId())) {
            return false;
        }

        if (!Objects.equals(that.getTechnicianId(), this.getTechnicianId())) {
            return false;
        }

        if (!Objects.equals(that.getCadCamId(), this.getCadCamId())) {
            return false;
        }

        if (!Objects.equals(that.getCastId(), this.getCastId())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Ids are wrapped in single quotes so a null id prints as 'null' and can be told apart
        // from the other fields.
        return "StatisticSelection{" +
                "dateSelectionMode=" + dateSelectionMode +
                ", initialDate=" + initialDate +
                ", endDate=" + endDate +
                ", doctorId='" + doctorId + '\'' +
                ", technicianId='" + technicianId + '\'' +
                ", cadCamId='" + cadCamId + '\'' +
                ", castId='" + castId + '\'' +
                '}';
    }
}
