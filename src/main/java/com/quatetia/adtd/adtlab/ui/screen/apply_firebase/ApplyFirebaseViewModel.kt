package com.quatetia.adtd.adtlab.ui.screen.apply_firebase

/**
 * File-private log tag, so it does not clash with other TAG constants.
 */
private const val TAG = "ApplyFirebaseViewModel"
