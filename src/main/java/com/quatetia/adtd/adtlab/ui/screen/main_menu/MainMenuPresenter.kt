/*
 * Drives the main menu screen. start stores and creates the UI scope and reads from the session
 * whether Firebase is enabled. loadData then either shows a loading message while a
 * FirebaseDataLoader runs, or hides loading at once. start must come before close, which reads the
 * lateinit scope. Before start, loadData takes the hide-loading path.
 */
package com.quatetia.adtd.adtlab.ui.screen.main_menu

import android.util.Log
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.repositories.FirebaseDataLoader
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope

class MainMenuPresenter constructor(private val view: MainMenuContract.View) : MainMenuContract.Presenter {

	companion object {
		const val TAG = "MainMenuPresenter"
	}

	/**
	 * Stays false until start reads the session flag.
	 */
	private var isFirebaseEnabled = false
	private lateinit var scope: UiLifecycleScope

	//
	// BasePresenter
	//

	override fun start(uiScope: UiLifecycleScope) {
		Log.e(TAG, "Presenter start")
		scope = uiScope
		scope.onCreate()
		isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled()
	}

	override fun close() {
		Log.e(TAG, "Presenter close")
		scope.destroy()
	}

	//
	// MainMenuContract.Presenter
	//

	override fun loadData() {
		if (isFirebaseEnabled) {
			view.showLoading(AppDTLab.getResString(R.string.loading_text))

			FirebaseDataLoader(
					onLoaded = { view.hideLoading() }
			).execute()
		} else {
			view.hideLoading()
		}
	}
}
