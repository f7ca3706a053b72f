/*
 * Holds one lab user (technician, moderator or admin) as a Parcelable model that can be built from
 * raw local values, from a TechnicianF server record or from a UserF account. Each constructor
 * sets the role field: from the local isAdmin code, from the server role, or fixed to ADMIN. The
 * role predicates read that field, while getRoles decodes isAdmin again. Parceling writes every
 * field in one fixed order, and readFromParcel reads them back in the same order. Identity for
 * hashing and sorting rests on _id alone.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quatetia.adtd.adtlab.firebase.models.TechnicianF;
import com.quatetia.adtd.adtlab.firebase.models.UserF;
import com.quatetia.adtd.adtlab.firebase.models.UserRole;
import com.quatetia.adtd.adtlab.firebase.models.UserRoleKt;

import java.util.ArrayList;

public class Technician implements Parcelable, Comparable<Technician> {

    public String _id;
    public String soname;
    public String name;
    public String patronymic;
    public String phone;
    public String email;

    @SerializedName("addressTech")
    public String address;

    public String inform;
    public String tackField;
    public String avatar;
    public int activeOrdersCount;
    public double techniciansCredit;
    public int visible; // bool
    public int needSync; // bool
    public int needSyncG; // bool
    public String password;
    public int isAdmin; // bool

    public TechnicianF technicianF;
    public UserRole role;

    public Technician() {
    }

    public Technician(String _id, String soname, String name, String patronymic,
                      String phone, String email, String address, String inform, String tackField, String avatar,
                      int activeOrdersCount, double techniciansCredit, int visible, int needSync,
                      int needSyncG, String password, int isAdmin) {
        this._id = _id;
        this.soname = soname;
        this.name = name;
        this.patronymic = patronymic;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.inform = inform;
        this.tackField = tackField;
        this.avatar = avatar;
        this.activeOrdersCount = activeOrdersCount;
        this.techniciansCredit = techniciansCredit;
        this.visible = visible;
        this.needSync = needSync;
        this.needSyncG = needSyncG;
        this.password = password;
        this.isAdmin = isAdmin;

        // The role is decoded from the same int passed as isAdmin, so the two fields stay
        // consistent for objects built here.
        this.role = UserRoleKt.getRoleByLocalValue(isAdmin);
    }

    /**
     * Builds from a server record: visible becomes 1 or 0 from getEnabled(), needSync is 0, and
     * tackField, password, activeOrdersCount and techniciansCredit keep their defaults. isAdmin is
     * the local code derived from the server role, while role is resolved from that server value
     * directly.
     */
    public Technician(TechnicianF technicianF) {
        this._id = technicianF.getFirebaseRef();
        this.soname = technicianF.getLastName();
        this.name = technicianF.getFirstName();
        this.patronymic = technicianF.getMiddleName();
        this.phone = technicianF.getPhone();
        this.email = technicianF.getEmail();
        this.address = technicianF.getAddress();
        this.inform = technicianF.getComment();
        this.avatar = technicianF.getAvatarUrl();

        this.visible = technicianF.getEnabled() ? 1 : 0;
        this.isAdmin = UserRoleKt.getLocalValueFromServer(technicianF.getRole());
        this.role = UserRoleKt.getRoleByValue(technicianF.getRole());
        this.needSync = 0;

        this.technicianF = technicianF;
    }

    /**
     * Treats any UserF account as an admin with visible set to 1. It creates a TechnicianF that
     * carries only the account's ref and avatar URLs, so code reading technicianF still gets an
     * object, with its other fields left at their defaults.
     */
    public Technician(UserF userF) {
        this._id = userF.getFirebaseRef();
        this.soname = userF.getLastName();
        this.name = userF.getFirstName();
        this.patronymic = userF.getMiddleName();
        this.phone = userF.getPhone();
        this.email = userF.getEmail();
        this.address = userF.getAddress();
        this.inform = userF.getComment();
        this.avatar = userF.getAvatarUrl();
        this.isAdmin = 1;
        this.role = UserRole.ADMIN;
        this.visible = 1;
        this.needSync = 0;

        this.technicianF = new TechnicianF();
        this.technicianF.setFirebaseRef(userF.getFirebaseRef());
        this.technicianF.setAvatarUrl(userF.getAvatarUrl());
        this.technicianF.setAvatarThumbnailUrl(userF.getAvatarThumbnailUrl());
    }

    private Technician(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The write order here is the contract for readFromParcel. Adding, removing or reordering a
     * field in one method without the other shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(soname);
        dest.writeString(name);
        dest.writeString(patronymic);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(inform);
        dest.writeString(tackField);
        dest.writeString(avatar);
        dest.writeInt(activeOrdersCount);
        dest.writeDouble(techniciansCredit);
        dest.writeInt(visible);
        dest.writeInt(needSync);
        dest.writeInt(needSyncG);
        dest.writeString(password);
        dest.writeInt(isAdmin);
        dest.writeParcelable(technicianF, flags);
        // A null role is written as the marker "-1", because the reader needs some string to test
        // before it calls UserRole.valueOf.
        dest.writeString(role != null ? role.name() : "-1");
    }

    public void readFromParcel(Parcel source) {
        _id = source.readString();
        soname = source.readString();
        name = source.readString();
        patronymic = source.readString();
        phone = source.readString();
        email = source.readString();
        address = source.readString();
        inform = source.readString();
        tackField = source.readString();
        avatar = source.readString();
        activeOrdersCount = source.readInt();
        techniciansCredit = source.readDouble();
        visible = source.readInt();
        needSync = source.readInt();
        needSyncG = source.readInt();
        password = source.readString();
        isAdmin = source.readInt();
        technicianF = source.readParcelable(TechnicianF.class.getClassLoader());

        // When the marker "-1" or null comes back, role is left unset (null for an object made by
        // the parcel constructor). Any other string must exactly match a UserRole constant name,
        // or valueOf throws IllegalArgumentException.
        String roleName = source.readString();
        if (roleName != null && !roleName.equals("-1"))
            role = UserRole.valueOf(roleName);
    }

    /**
     * Builds "Surname N. P.": the surname comes first, then the first name as an initial only if
     * something already precedes it, then the patronymic initial. Example: "Smith", "John", "Paul"
     * gives "Smith J. P."; with an empty surname it gives "John P."; with all three empty it gives
     * "".
     */
    public String getShortName() {
        String shortName = "";
        shortName += soname != null && soname.length() > 0 ? soname + " " : "";
        shortName += !shortName.isEmpty() && name != null && name.length() > 0 ? name.substring(0, 1) + ". " : (name != null && name.length() > 0 ? name + " " : "");
        return shortName + (patronymic != null && patronymic.length() > 0 ? patronymic.substring(0, 1) + "." : "");
    }

    public boolean isAdminTechnician() {
        return role == UserRole.ADMIN;
    }

    /**
     * TECHNICIAN_MODERATOR counts as both a simple technician and a moderator, so both predicates
     * can be true for one user.
     */
    public boolean isSimpleTechnician() {
        return role == UserRole.TECHNICIAN || role == UserRole.TECHNICIAN_MODERATOR;
    }

    public boolean isModerator() {
        return role == UserRole.MODERATOR || role == UserRole.TECHNICIAN_MODERATOR;
    }

    public boolean isTechnicianModerator() {
        return role == UserRole.TECHNICIAN_MODERATOR;
    }

    /**
     * Decodes the local isAdmin code into a role list rather than reading the role field, so it
     * reflects whatever isAdmin currently holds.
     */
    public ArrayList<UserRole> getRoles() {
        return UserRoleKt.getRolesListByLocalValue(isAdmin);
    }

    @Override
    public int hashCode() {
        // The hash depends only on _id, and a null _id hashes to 0.
        return _id != null ? _id.hashCode() : 0;
    }

    @Override
    public int compareTo(Technician o) {
        // Orders by _id string; both this and o must have a non-null _id, or the call throws
        // NullPointerException.
        return _id.compareTo(o._id);
    }

    @Override
    public String toString() {
        return "Technician{" +
                "_id='" + _id + '\'' +
                ", soname='" + soname +
                ", name='" + name + '\'' +
                ", patronymic='" + patronymic +
                ", phone='" + phone +
                ", email='" + email +
                ", address='" + address +
                ", inform=" + inform +
                ", tackField=" + tackField +
                ", avatar=" + avatar +
                ", activeOrdersCount='" + activeOrdersCount +
                ", techniciansCredit='" + techniciansCredit +
                ", visible='" + visible +
                ", needSync='" + needSync +
                ", needSyncG=" + needSyncG +
                ", isAdmin='" + isAdmin +
                ", technicianF='" + technicianF +
                ", role='" + role +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the private
     * constructor, which in turn calls readFromParcel.
     */
    public static final Parcelable.Creator<Technician> CREATOR = new Parcelable.Creator<Technician>() {
        public Technician createFromParcel(Parcel in) {
            return new Technician(in);
        }

        public Technician[] newArray(int size) {
            return new Technician[size];
        }
    };
}
