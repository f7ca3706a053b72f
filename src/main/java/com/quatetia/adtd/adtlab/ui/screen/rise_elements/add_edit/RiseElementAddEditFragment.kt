/*
 * Screen for adding or editing a rise element: it inflates a form with name and percent fields,
 * two multi-select spinners for prosthesis types and elements, and a save button, and hands all
 * user input to an injected presenter. setupView starts the presenter, fills both spinners with a
 * loading placeholder, wires the save button and passes the RiseElement from the arguments,
 * possibly null, to presenter.loadData. The presenter then calls back into the view methods to
 * fill the fields, replace the spinner contents, toggle the loading panel, report errors and leave
 * the screen after saving. Spinner selections go back to the presenter either as a list of ids or
 * as a hand-built JSON string, depending on presenter.isFirebaseEnabled at the moment of
 * selection. presenter.close is called from onDestroyView, pairing with the start in setupView.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.add_edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.ui.base.BaseContentFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.details.RiseElementDetailsFragment
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class RiseElementAddEditFragment : BaseContentFragment(), RiseElementAddEditContract.View {

    companion object {
        const val TAG = "RiseElementAddEditFragment"
        private const val ARG_RISE_ELEMENT = "riseElement"

        /**
         * The bundle is created even when riseElement is null, so setupView still finds arguments
         * and calls loadData with null, which is the add case; a fragment built without this
         * factory has no arguments and never calls loadData.
         */
        fun newInstance(riseElement: RiseElement? = null): RiseElementAddEditFragment {
            val args = Bundle()
            args.putParcelable(ARG_RISE_ELEMENT, riseElement)

            val fragment = RiseElementAddEditFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Koin resolves the presenter lazily with this fragment as its parameter, so the presenter can
     * call the View methods below; the screen title is whatever the presenter reports.
     */
    override val presenter: RiseElementAddEditContract.Presenter by inject { parametersOf(this) }
    override fun getScreenTitle(): String
        = presenter.getTitle()

    /**
     * The same scope instance is handed to presenter.start each time setupView runs, including
     * after the view is recreated.
     */
    private val uiScope = UiLifecycleScope()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rise_element_edit, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // close runs on every view teardown, while start runs in setupView, so each view lifetime
        // gets one start and one close.
        presenter.close()
    }


    override fun setupView(view: View) {
        // The spinner placeholders are installed before loadData runs at the end of this method,
        // so lists the presenter supplies replace the placeholder and are not overwritten by it.
        presenter.start(uiScope)

        setupSpinners()

        // Подписка на событие клика по кнопке сохранения редактирования
        requireView().findViewById<FloatingActionButton>(R.id.fabSaveEditing).setOnClickListener {
            // Both fields are read at click time and sent as raw strings; any parsing or
            // validation of the percent text is up to the presenter.
            presenter.onSaveClicked(requireView().findViewById<EditText>(R.id.inputRiseElementName).text.toString(),
                requireView().findViewById<EditText>(R.id.inputRiseElementPercent).text.toString())
        }


        // The element is read back from the key written in newInstance.
        arguments?.also { bundle ->
            val riseElement: RiseElement? = bundle.getParcelable(ARG_RISE_ELEMENT)
            presenter.loadData(riseElement)
        }
    }

    /**
     * A single adapter holding one loading entry is shared by both spinners until
     * setTypesProsthesisList or setElementsProsthesisList installs the real items; with no context
     * nothing is set.
     */
    private fun setupSpinners() {
        // Присвоение списка для заполнения спинеров типа и элемента протеза
        context?.let {
            val itemsTypesProsthesis: MutableList<String> = mutableListOf<String>().apply {
                add(AppDTLab.getResString(R.string.loading_text))
            }
            ArrayAdapter(it, android.R.layout.simple_spinner_item, itemsTypesProsthesis).also { adapter ->
                // Указываем макет, который будет использоваться для списка вариантов выбора
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // Связываем адаптер с Spinner
                requireView().findViewById<MultiSpinner>(R.id.spinnerTypesProsthesis).adapter =
                    adapter
                requireView().findViewById<MultiSpinner>(R.id.spinnerElementsProsthesis).adapter =
                    adapter
            }
        }
    }


    /**
     * Метод View
     * Заполнение полей данными элемента
     */
    override fun showRiseElementDetails(title: String, risePercent: String) {
        Log.e(TAG, "showRiseElementDetails")

        requireView().findViewById<EditText>(R.id.inputRiseElementName).setText(title)
        requireView().findViewById<EditText>(R.id.inputRiseElementPercent).setText(risePercent)
    }

    override fun onElementSaved(riseElement: RiseElement) {
        Log.e(TAG, "onElementSaved")

        // Copying the property into a local val lets the is-check smart cast hold; only a
        // RiseElementDetailsFragment target receives the saved element, and the screen then closes
        // through the activity's back handling.
        val targetFragment = targetFragment
        if (targetFragment is RiseElementDetailsFragment) {
            targetFragment.setRiseElement(riseElement)
        }
        getMainActivity()?.onBackPressed()
    }

    /**
     * Метод View
     * Заполнение списка выпадающей кнопки элементов протеза
     */
    override fun setElementsProsthesisList(elementsProsthesisList: List<ElementProsthesis>, values: List<Boolean>) {
        // A non-empty list becomes selectable items; an empty list falls through to a single
        // list_empty placeholder in a plain adapter.
        if (elementsProsthesisList.isNotEmpty()) {
            var selectedElementsProsthesis: String = ""
            val itemsElementsProsthesisMulti = arrayListOf<String>()
            // Drops the placeholder adapter installed by setupSpinners before the real items are
            // set.
            requireView().findViewById<MultiSpinner>(R.id.spinnerElementsProsthesis).adapter =
                null
            val itemsElementsProsthesis: MutableList<String> = mutableListOf()
            Log.v(TAG, "Rise element values = $values")
            // Формирование заголовка из выбранных элементов
            var headerText = ""
            // values is walked by its own indices and used to index the list, so values must not
            // be longer than elementsProsthesisList. For names A, B, C with values [true, false,
            // true] the header becomes "A, C, ", and the trailing ", " is cut to give "A, C"; with
            // no true value the selectAction text is used.
            for ((index, isSelected) in values.withIndex()) {
                if (isSelected) {
                    headerText += elementsProsthesisList[index].name + ", "
                }
            }
            if (headerText.isEmpty())
                headerText = AppDTLab.getResString(R.string.selectAction)
            else
                headerText = headerText.substring(0, headerText.length - 2)

            // Копирование наименований элементов для отображения в выпадающем списке
            for (index in elementsProsthesisList.indices) {
                itemsElementsProsthesis.add(elementsProsthesisList[index].name)
            }
            // selectedItems in the callback is indexed like elementsProsthesisList, and
            // itemsElementsProsthesisMulti is shared across callbacks, which is why it is cleared
            // before each rebuild.
            requireView().findViewById<MultiSpinner>(R.id.spinnerElementsProsthesis).setItems(itemsElementsProsthesis, headerText,
                getString(R.string.selectedAll), getString(R.string.selectedNone)) { selectedItems, _ ->

                val isFirebaseEnabled = presenter.isFirebaseEnabled()
                // The mode is checked on each selection, not when the list is set, so the payload
                // format follows the presenter's current answer.
                if (isFirebaseEnabled) {
                    // When using Firebase
                    itemsElementsProsthesisMulti.clear()
                    for (index in elementsProsthesisList.indices) {
                        if (selectedItems[index]) {
                            // Selected
                            itemsElementsProsthesisMulti.add(elementsProsthesisList[index]._id)
                        }
                    }
                    presenter.onElementsProsthesisSelected(itemsElementsProsthesisMulti)
                } else {
                    // With local DB
                    selectedElementsProsthesis = "{\n"
                    selectedElementsProsthesis += "\"data\": \"elementsProsthesisSelected\",\n"
                    selectedElementsProsthesis += "\"elementsProsthesis\": ["
                    var selectedElementsProsthesisList: String = ""
                    var isEmptySelection: Boolean = true
                    for (index in elementsProsthesisList.indices) {
                        if (selectedItems[index]) {
                            // Selected
                            if (selectedElementsProsthesisList != "") {
                                selectedElementsProsthesisList += ", "
                            }
                            isEmptySelection = false
                            selectedElementsProsthesisList += "\n"
                            selectedElementsProsthesisList += "{\"elementProsthesis\": \"${elementsProsthesisList[index]._id}\"}"
                        }
                    }
                    selectedElementsProsthesis += selectedElementsProsthesisList
                    selectedElementsProsthesis += "]}"
                    // With nothing selected the presenter gets an empty string rather than JSON
                    // with an empty array.
                    if (isEmptySelection){
                        // If selection is empty - add empty string
                        selectedElementsProsthesis = ""
                    }
                    presenter.onElementsProsthesisSelected(selectedElementsProsthesis)
                    Log.e(TAG, "elProsthesis=$selectedElementsProsthesis")
                }
            }
            // The checked states from values are applied after setItems, so the spinner opens with
            // the same selection the header shows.
            requireView().findViewById<MultiSpinner>(R.id.spinnerElementsProsthesis).setValues(values.toBooleanArray())
        } else {
            // Присвоение списка для заполнения спинера элемента протеза
            context?.let { context_ ->
                val itemsElementsProsthesis: MutableList<String> = mutableListOf<String>().apply {
                    add(AppDTLab.getResString(R.string.list_empty))
                }
                ArrayAdapter(context_, android.R.layout.simple_spinner_item, itemsElementsProsthesis).also { adapter ->
                    // Указываем макет, который будет использоваться для списка вариантов выбора
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Связываем адаптер с Spinner
                    requireView().findViewById<MultiSpinner>(R.id.spinnerElementsProsthesis).adapter = adapter
                }
            }
        }
    }

    /**
     * Метод View
     * Заполнение списка выпадающей кнопки типов протеза
     */
    override fun setTypesProsthesisList(typesProsthesisList: List<TypeProsthesis>,
                                        values: List<Boolean>) {

        // Same flow as setElementsProsthesisList, but builds the names and the header in one loop
        // and sends a typesProsthesis payload.
        if (typesProsthesisList.isNotEmpty()) {
            var selectedTypesProsthesis: String = ""
            val itemsTypesProsthesisMulti = arrayListOf<String>()
            requireView().findViewById<MultiSpinner>(R.id.spinnerTypesProsthesis).adapter =
                null
            val itemsTypesProsthesis: MutableList<String> = mutableListOf()
            // Копирование наименований типов протезов для отображения в выпадающем списке
            var headerText = ""
            // Here the loop runs over the list's indices and reads values[index], so values must
            // be at least as long as typesProsthesisList, the reverse of the check in the elements
            // method.
            for (index in typesProsthesisList.indices) {
                itemsTypesProsthesis.add(typesProsthesisList[index].name)
                if (values[index])
                    headerText += typesProsthesisList[index].name + ", "
            }
            if (headerText.isEmpty())
                headerText = AppDTLab.getResString(R.string.selectAction)
            else
                headerText = headerText.substring(0, headerText.length - 2)

            requireView().findViewById<MultiSpinner>(R.id.spinnerTypesProsthesis)
                .setItems(
                    itemsTypesProsthesis,
                    headerText,
                    AppDTLab.getResString(R.string.selectedAll),
                    AppDTLab.getResString(R.string.selectedNone)
                ) { selectedItems, _ ->
                    val isFirebaseEnabled = presenter.isFirebaseEnabled()
                    // With Firebase the presenter receives the ids of the checked types in list
                    // order, rebuilt from scratch on each change.
                    if (isFirebaseEnabled) {
                        // When using Firebase
                        itemsTypesProsthesisMulti.clear()
                        for (index in typesProsthesisList.indices) {
                            if (selectedItems[index]) {
                                // Selected
                                itemsTypesProsthesisMulti.add(typesProsthesisList[index]._id)
                            }
                        }
                        presenter.onTypesProsthesisSelected(itemsTypesProsthesisMulti)
                    } else {
                        // With local DB
                        selectedTypesProsthesis = "{\n"
                        selectedTypesProsthesis += "\"data\": \"typesProsthesisSelected\",\n"
                        selectedTypesProsthesis += "\"typesProsthesis\": ["
                        var selectedTypesProsthesisList: String = ""
                        var isEmptySelection: Boolean = true
                        for (index in typesProsthesisList.indices) {
                            if (selectedItems[index]) {
                                // Selected
                                if (selectedTypesProsthesisList != "") {
                                    selectedTypesProsthesisList += ", "
                                }
                                isEmptySelection = false
                                selectedTypesProsthesisList += "\n"
                                selectedTypesProsthesisList += "{\"typeProsthesis\": \"${typesProsthesisList[index]._id}\"}"
                            }
                        }
                        selectedTypesProsthesis += selectedTypesProsthesisList
                        selectedTypesProsthesis += "]}"
                        if (isEmptySelection){
                            // If selection is empty - add empty string
                            selectedTypesProsthesis = ""
                        }
                        presenter.onTypesProsthesisSelected(selectedTypesProsthesis)
                        Log.e(TAG, "typeProsthesis=$selectedTypesProsthesis")
                    }
                }
            // Restores the checked states after the items are set, matching the header built
            // above.
            requireView().findViewById<MultiSpinner>(R.id.spinnerTypesProsthesis)
                .setValues(values.toBooleanArray())
        } else {
            // Присвоение списка для заполнения спинера типа протеза
            context?.let { context_ ->
                val itemsTypesProsthesis: MutableList<String> = mutableListOf<String>().apply {
                    // The empty-list placeholder replaces the loading text from setupSpinners;
                    // with no context the spinner keeps its previous adapter.
                    add(AppDTLab.getResString(R.string.list_empty))
                }
                ArrayAdapter(context_, android.R.layout.simple_spinner_item, itemsTypesProsthesis).also { adapter ->
                    // Указываем макет, который будет использоваться для списка вариантов выбора
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Связываем адаптер с Spinner
                    requireView().findViewById<MultiSpinner>(R.id.spinnerTypesProsthesis).adapter = adapter
                }
            }
        }
    }

    override fun showLoading(text: String) {
        // The text argument is not shown; only the progressLoading panel's visibility changes.
        requireView().findViewById<LinearLayout>(R.id.progressLoading)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        requireView().findViewById<LinearLayout>(R.id.progressLoading)?.visibility = View.GONE
    }

    override fun showError(errorMsg: String) {
        // Errors appear as a toast through the main activity; if getMainActivity returns null the
        // message is dropped.
        getMainActivity()?.showToast(errorMsg)
    }
}
