package com.quatetia.adtd.adtlab.ui.base

import com.quatetia.adtd.adtlab.appCore.ADTD_Activity

/**
 * Base of the fragments shown as the content of a host screen, which puts their title on its
 * toolbar.
 */
abstract class BaseContentFragment : BaseFragment() {

    open fun getScreenTitle(): String = ""

    @get:JvmName("screenTitleValue")
    val screenTitle: String
        get() = getScreenTitle()

    fun getMainActivity(): ADTD_Activity? = activity as? ADTD_Activity
}
