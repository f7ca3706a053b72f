/*
 * Pairs the restore-password view, which shows results, field errors and the online or local mode,
 * with a presenter that restores by email for the chosen mode.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.restore_password

import com.quatetia.adtd.adtlab.ui.base.BasePresenter
import com.quatetia.adtd.adtlab.ui.base.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */
interface RestorePasswordContract {

    interface View : BaseView<Presenter> {
        fun showSuccessMessage(msg: String)
        fun showError(errorMsg: String)
        fun showEmailError()
        fun setStatusApp(onlineStatus: Boolean)
    }

    interface Presenter : BasePresenter {
        fun restorePassword(email: String, onlineStatus: Boolean)
    }
}
