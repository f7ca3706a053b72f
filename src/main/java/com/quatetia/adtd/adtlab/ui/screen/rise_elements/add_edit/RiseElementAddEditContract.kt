/*
 * Declares the add/edit screen contract for a rise element. loadData takes a nullable element. The
 * view receives its title and rise percent as strings, plus the element and type prosthesis lists,
 * each with a list of Boolean values. Saving from a text title and percent ends in onElementSaved
 * or showError.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.add_edit

import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.ui.base.BasePresenter
import com.quatetia.adtd.adtlab.ui.base.BaseView
import java.util.ArrayList

interface RiseElementAddEditContract {
	interface View : BaseView<Presenter> {
		fun showRiseElementDetails(title: String, risePercent: String)
		fun setElementsProsthesisList(elementsProsthesisList: List<ElementProsthesis>, values: List<Boolean>)
		fun setTypesProsthesisList(typesProsthesisList: List<TypeProsthesis>, values: List<Boolean>)
		fun onElementSaved(riseElement: RiseElement)
		fun showError(errorMsg: String)
	}

	interface Presenter : BasePresenter {
		fun getTitle(): String
		fun isFirebaseEnabled(): Boolean

		fun loadData(riseElement: RiseElement?)
		fun onSaveClicked(title: String, percent: String)

		/**
		 * Each selection callback has two overloads: one takes a list of selected strings and the
		 * other a single nullable string.
		 */
		fun onTypesProsthesisSelected(selectedTypesProsthesis: ArrayList<String>)
		fun onTypesProsthesisSelected(typesProsthesis: String?)
		fun onElementsProsthesisSelected(selectedElementsProsthesis: ArrayList<String>)
		fun onElementsProsthesisSelected(elementsProsthesis: String?)
	}
}
