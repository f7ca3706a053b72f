/*
 * Defines the view and presenter interfaces of the rise element list: the presenter loads
 * elements, and the view renders them or an error message.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.list

import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.ui.base.BasePresenter
import com.quatetia.adtd.adtlab.ui.base.BaseView

class RiseElementsListContract {

    interface View : BaseView<Presenter> {
        fun showRiseElementsList(riseElements: List<RiseElement>)
        fun showError(errorMsg: String)
    }

    interface Presenter : BasePresenter {
        fun loadRiseElements()
    }
}
