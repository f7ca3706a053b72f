package com.quatetia.adtd.adtlab.appCore.interfaces

/**
 * Screens implement this to consume the back press before the activity does.
 */
interface IOnBackPressed {
    /**
     * If you return true the back press will not be taken into account, otherwise the activity will act naturally
     * @return true if your processing has priority if not false
     */
    fun onBackPressed(): Boolean
}
