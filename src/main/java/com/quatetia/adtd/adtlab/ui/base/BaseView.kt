/*
 * View contract: holds a presenter of type T; showLoading takes a text, and hideLoading takes
 * none.
 */
package com.quatetia.adtd.adtlab.ui.base

interface BaseView<T> {
    val presenter: T
    fun showLoading(text: String)
    fun hideLoading()
}
