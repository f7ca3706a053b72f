/*
 * Declares how the rise-element details screen and its presenter talk to each other. The view
 * passes in the element and the user's edit and delete actions. The presenter answers through the
 * view's display, navigation, deletion and error callbacks.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.details

import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.ui.base.BasePresenter
import com.quatetia.adtd.adtlab.ui.base.BaseView

interface RiseElementDetailsContract {

    interface View: BaseView<Presenter> {
        /**
         * All four values arrive as ready-made strings. The fragment hides a prosthesis section
         * whenever its string is empty.
         */
        fun showRiseElementDetails(
            title: String,
            risePercent: String,
            typesProsthesis: String,
            elementsProsthesis: String
        )
        fun goToEditRiseElementScreen(riseElement: RiseElement)
        fun onRiseElementDeleted()
        fun showError(errorMsg: String)
    }

    interface Presenter: BasePresenter {
        fun setRiseElement(riseElement: RiseElement)
        fun onEditRiseElementClicked()
        fun deleteRiseElement()
    }

}
