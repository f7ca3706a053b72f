/*
 * Pairs the main menu view with a presenter whose only added call is loadData.
 */
package com.quatetia.adtd.adtlab.ui.screen.main_menu

import com.quatetia.adtd.adtlab.ui.base.BasePresenter
import com.quatetia.adtd.adtlab.ui.base.BaseView

interface MainMenuContract {

	interface View : BaseView<Presenter> {

	}

	interface Presenter : BasePresenter {

		fun loadData()

	}
}
