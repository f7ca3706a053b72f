/*
 * Concrete settings screen; all of its behaviour is inherited from SettingsParentActivity.
 */
package com.quatetia.adtd.adtlab.activity.settings;

public class SettingsActivity extends SettingsParentActivity {}
