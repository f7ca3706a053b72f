/*
 * Abstract parcelable base holding a string id, name, enabled flag, price and a linked
 * BaseWorkingElementF; concrete subclasses supply getJsonType and the Parcelable methods.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcelable;

import com.quatetia.adtd.adtlab.firebase.models.BaseWorkingElementF;

public abstract class BaseWorkingElement implements Parcelable {

    public abstract String getJsonType();

    public String _id;
    public String name;
    public BaseWorkingElementF elementF;
    public boolean enabled;
    public double price;
}
