/*
 * Concrete activity that takes all behaviour from DetailTabsParentActivity.
 */
package com.quatetia.adtd.adtlab.activity.details;

public class DetailTabsActivity extends DetailTabsParentActivity {
}
