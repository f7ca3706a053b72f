/*
 * Empty type that OrderColorMarkActivity implements and passes to its view model.
 */
package com.quatetia.adtd.adtlab.activity.ordercolors;

public interface OrderColorMarkNavigator {
}
