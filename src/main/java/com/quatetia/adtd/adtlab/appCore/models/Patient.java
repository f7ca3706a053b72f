/*
 * Holds a patient's name, sex and age and builds a display summary from localized labels fetched
 * through AppDTLab. isEmpty and equals both treat a null or whitespace-only name or sex as absent,
 * so display and comparison agree on what counts as filled in.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;

public class Patient {

    private String name;
    private String sex;
    private int age;

    public Patient(String name, String sex, int age) {
        this.name = name;
        this.sex = sex;
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Example: name "A", blank sex and age 40 give the patient label, ": ", "A", a newline, then
     * the age label and " - 40"; the sex part is skipped and age is appended even when 0.
     */
    public String getItemText() {
        String text = AppDTLab.Companion.getResString(R.string.details_add_patient) + ": ";
        if (name != null && !name.trim().isEmpty()) {
            text += name;
            text += "\n";
        }
        if (sex != null && !sex.trim().isEmpty()) {
            text +=AppDTLab.Companion.getResString(R.string.detail_detail_gander_title);
            text += " - ";
            text += sex;
            text +=";";
        }
        text +=AppDTLab.Companion.getResString(R.string.detail_detail_age_title);
        text += " - ";
        text += age;

        return text;
    }

    /**
     * A patient counts as empty only when name and sex are null or blank and age is 0; the else-if
     * chain stops at the first filled value.
     */
    public boolean isEmpty(){
        boolean empty = true;

        if (name != null && !name.trim().isEmpty()) {
            empty = false;
        } else if (sex != null && !sex.trim().isEmpty()) {
            empty = false;
        } else if (age != 0) {
            empty = false;
        }

        return empty;
    }

    @Override
    public boolean equals( Object toCompare ) {
        if (toCompare == null) return false;
        if (! (toCompare instanceof Patient)) return false;

        boolean result = true;
        Patient patientToCompare = (Patient) toCompare;
        // A null name or sex is compared as an empty value.
        // Whitespace around the values is ignored when comparing.
        result &= trimOrEmpty(this.getName()).equals(trimOrEmpty(patientToCompare.getName()));
        result &= trimOrEmpty(this.getSex()).equals(trimOrEmpty(patientToCompare.getSex()));
        result &= this.getAge() == patientToCompare.getAge();
        return result;
    }

    /**
     * Maps null to the empty string so equals can trim and compare without a null check, making
     * null and "  " equal.
     */
    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    @Override
    public String toString() {
        return "Patient{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", age=" + age +
                '}';
    }
}
