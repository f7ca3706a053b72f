package com.quatetia.adtd.adtlab.ui.screen.auth.registration

/**
 * File-private tag, separate from RegistrationFragment.TAG.
 */
private const val TAG = "RegistrationViewModel"
