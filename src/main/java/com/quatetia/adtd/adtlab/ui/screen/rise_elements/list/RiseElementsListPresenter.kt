/*
 * Loads every rise element from the shared repository and forwards the result to the view, with a
 * loading state shown while it waits. start and close bracket the screen's life, and results that
 * arrive after close are dropped.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.list

import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope

class RiseElementsListPresenter(
    private val view: RiseElementsListContract.View
) : RiseElementsListContract.Presenter {

    companion object {
        const val TAG = "OperationsHistoryPres"
    }

    /**
     * Guards repository callbacks so that a result arriving after close never touches the view.
     */
    private var isActiveScreen = false
    private var scope: UiLifecycleScope? = null
    val list: ArrayList<RiseElement> = ArrayList()

    override fun start(uiScope: UiLifecycleScope) {
        scope = uiScope
        scope?.onCreate()
        isActiveScreen = true
    }

    override fun close() {
        scope?.destroy()
        isActiveScreen = false
    }

    override fun loadRiseElements() {
        view.showLoading("")
        RiseElementsRepo.getInstance().getRiseElementsList(object : RiseElementsRepo.OnRiseElementsLoadedCallback {
            override fun onRiseElementsLoaded(list: List<RiseElement>) {
                // When inactive, hideLoading is skipped as well, so the spinner state is left as
                // it was.
                if (isActiveScreen) {
                    view.hideLoading()
                    this@RiseElementsListPresenter.view.showRiseElementsList(list)
                }
            }
        })
    }
}
