package com.quatetia.adtd.adtlab.appCore;

/**
 * Base of the screens that ask for a runtime permission themselves; the asking and the rationale
 * live in each subclass.
 */
public class QuestionPermissionActivity extends ADTD_Activity {}
