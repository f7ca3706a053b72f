/*
 * Presenter contract: start receives a UiLifecycleScope, a main-thread scope whose job is
 * cancelled when its owner pauses.
 */
package com.quatetia.adtd.adtlab.ui.base

interface BasePresenter {
    fun start(uiScope: UiLifecycleScope)
    fun close()
}
