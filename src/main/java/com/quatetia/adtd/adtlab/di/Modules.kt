/*
 * Registers with Koin one presenter factory per screen contract: login, password restore, main
 * menu, rise element add/edit, details and list, and staff. Each definition is a factory, so every
 * injection builds a new presenter bound to the view supplied at that moment. override = true lets
 * these definitions replace existing ones for the same type.
 */
package com.quatetia.adtd.adtlab.di

import com.quatetia.adtd.adtlab.ui.screen.auth.login.LoginContract
import com.quatetia.adtd.adtlab.ui.screen.auth.login.LoginPresenter
import com.quatetia.adtd.adtlab.ui.screen.auth.restore_password.RestorePasswordContract
import com.quatetia.adtd.adtlab.ui.screen.auth.restore_password.RestorePasswordPresenter
import com.quatetia.adtd.adtlab.ui.screen.main_menu.MainMenuContract
import com.quatetia.adtd.adtlab.ui.screen.main_menu.MainMenuPresenter
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.add_edit.RiseElementAddEditContract
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.add_edit.RiseElementAddEditPresenter
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.details.RiseElementDetailsContract
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.details.RiseElementDetailsPresenter
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.list.RiseElementsListContract
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.list.RiseElementsListPresenter
import com.quatetia.adtd.adtlab.ui.screen.staff.StaffContract
import com.quatetia.adtd.adtlab.ui.screen.staff.StaffPresenter

import org.koin.dsl.module

/**
 * Each lambda destructures its parameters, so callers must supply the view as the first injection
 * parameter, for example via parametersOf(this). Resolving without it fails at runtime.
 */
val applicationModule = module(override = true) {

    //auth //login
    factory<LoginContract.Presenter> { (view: LoginContract.View) -> LoginPresenter(view) }
    factory<RestorePasswordContract.Presenter> { (view: RestorePasswordContract.View) -> RestorePasswordPresenter(view) }

    //main menu
    factory<MainMenuContract.Presenter> { (view: MainMenuContract.View) -> MainMenuPresenter(view) }

    //rise elements
    factory<RiseElementAddEditContract.Presenter> { (view: RiseElementAddEditContract.View) -> RiseElementAddEditPresenter(view) }
    // Bound under the contract's Presenter interface, so lookups must ask for that interface type
    // rather than the concrete presenter class.
    factory<RiseElementDetailsContract.Presenter> { (view: RiseElementDetailsContract.View) -> RiseElementDetailsPresenter(view) }
    factory<RiseElementsListContract.Presenter> { (view: RiseElementsListContract.View) -> RiseElementsListPresenter(view) }

    //staff
    factory<StaffContract.Presenter> { (view: StaffContract.View) -> StaffPresenter(view) }
}
