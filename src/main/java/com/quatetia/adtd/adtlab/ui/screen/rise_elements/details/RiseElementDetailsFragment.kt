/*
 * Shows one rise element's details, with edit and delete actions in the options menu. newInstance
 * stores the element as a parcelable argument. setupView starts the presenter on the UI scope,
 * hands it the element and embeds a technician-prices child fragment for that element's id. The
 * presenter then calls back with display strings, the element to edit, a deletion notice or an
 * error message. The presenter is closed in onDestroyView, so each new view starts it again.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.prices.TechnicianPricesFragment
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.ui.base.BaseContentFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.add_edit.RiseElementAddEditFragment

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class RiseElementDetailsFragment: BaseContentFragment(), RiseElementDetailsContract.View {

    companion object {
        const val TAG = "RiseElementDetailsFragm"
        private const val ARG_RISE_ELEMENT = "riseElement"

        /**
         * The element is kept in the arguments bundle, not in a field, so it is still there when
         * the system recreates the fragment.
         */
        fun newInstance(riseElement: RiseElement): RiseElementDetailsFragment {
            return RiseElementDetailsFragment().apply {
                setRiseElement(riseElement)
            }
        }
    }

    /**
     * Koin resolves the presenter lazily on first access and passes this fragment as its view
     * parameter.
     */
    override val presenter by inject<RiseElementDetailsContract.Presenter>{ parametersOf(this@RiseElementDetailsFragment) }
    override fun getScreenTitle(): String
        = getString(R.string.details)

    private val uiScope = UiLifecycleScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, and the edit and delete actions
        // would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rise_element_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with presenter.start in setupView, so a presenter started for one view is closed
        // before the next view starts it again.
        presenter.close()
    }

    /**
     * This replaces the whole arguments bundle. Fragment arguments may only be set before the
     * fragment's state is saved, which is why newInstance calls this straight after construction.
     */
    fun setRiseElement(riseElement: RiseElement) {
        val bundle = Bundle()
        bundle.putParcelable(ARG_RISE_ELEMENT, riseElement)
        arguments = bundle
    }

    override fun setupView(view: android.view.View) {
        // If the argument is missing, the presenter is still started but gets no element, and no
        // prices fragment is added.
        presenter.start(uiScope)
        arguments?.let { bundle ->
            bundle.getParcelable<RiseElement?>(ARG_RISE_ELEMENT)?.let {
                presenter.setRiseElement(it)

                // replace is used rather than add, so setupView running again on a recreated view
                // swaps the child fragment instead of stacking a second one.
                setTechnicianPricesFragment(it)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_edit_delete, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While the loading overlay is visible, menu taps are consumed and ignored. This stops an
        // edit or delete from starting during ongoing work.
        return if (requireView().findViewById<LinearLayout>(R.id.progressLoading).visibility != android.view.View.GONE) {
            true
        } else {
            when (item.itemId) {
                R.id.action_edit -> {
                    presenter.onEditRiseElementClicked()
                    true
                }
                R.id.action_delete -> {
                    deleteElement()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
    }

    override fun showRiseElementDetails(
        title: String,
        risePercent: String,
        typesProsthesis: String,
        elementsProsthesis: String
    ) {
        Log.e(TAG, "showRiseElementDetails")
        requireView().findViewById<TextView>(R.id.tvRiseElementTitle).text = title
        requireView().findViewById<TextView>(R.id.inputRiseElementPercent).text = risePercent

        //Элементы для протезирования
        if (elementsProsthesis.isNotEmpty()) {
            // Title and value are shown or hidden together. An empty string hides both, so no bare
            // heading is left on screen.
            requireView().findViewById<TextView>(R.id.tvSelectedElementProsthesisTitle).visibility = android.view.View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSelectedElementProsthesis).visibility = android.view.View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSelectedElementProsthesis).text = elementsProsthesis
        } else {
            requireView().findViewById<TextView>(R.id.tvSelectedElementProsthesisTitle).visibility = android.view.View.GONE
            requireView().findViewById<TextView>(R.id.tvSelectedElementProsthesis).visibility = android.view.View.GONE
        }

        //Тип протезирования
        if (typesProsthesis.isNotEmpty()) {
            // Same rule as above: an empty types string hides both the heading and the value.
            requireView().findViewById<TextView>(R.id.tvSelectedTypeProsthesisTitle).visibility = android.view.View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSelectedTypeProsthesis).visibility = android.view.View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSelectedTypeProsthesis).text = typesProsthesis
        } else {
            requireView().findViewById<TextView>(R.id.tvSelectedTypeProsthesisTitle).visibility = android.view.View.GONE
            requireView().findViewById<TextView>(R.id.tvSelectedTypeProsthesis).visibility = android.view.View.GONE
        }
    }

    private fun setTechnicianPricesFragment(riseElement: RiseElement) {
        // The prices screen is keyed by the element's _id, given together with the "riseElements:"
        // prefix.
        val fragment = TechnicianPricesFragment.newInstance(riseElement._id, "riseElements:")
        childFragmentManager.beginTransaction()
            .replace(R.id.technicianPricesFragmentContainer, fragment)
            .commit()
    }

    override fun goToEditRiseElementScreen(riseElement: RiseElement) {
        val riseElementAddEditFragment = RiseElementAddEditFragment.newInstance(riseElement)
        // Registers this fragment as the edit screen's target, with request code 999.
        riseElementAddEditFragment.setTargetFragment(this, 999)
        // If there is no main activity, the navigation is silently skipped.
        getMainActivity()?.replaceFragment(riseElementAddEditFragment, true)
    }

    private fun deleteElement() {
        // Only the positive button reaches presenter.deleteRiseElement; cancel just closes the
        // dialog.
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setIcon(R.mipmap.ic_launcher)
            .setTitle(AppDTLab.getResString(R.string.dialog_delete_title))
            .setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                dialog.cancel()
                presenter.deleteRiseElement()
            }.setNegativeButton(getString(android.R.string.cancel)) { dialog, _ ->
                dialog.cancel() }

        val dialog = dialogBuilder.create()
        dialog.show()
    }

    override fun onRiseElementDeleted() {
        // Going back leaves this details screen once its element is gone. Nothing happens if there
        // is no main activity.
        getMainActivity()?.onBackPressed()
    }

    /**
     * The text argument is ignored. Only the overlay that onOptionsItemSelected checks is toggled
     * here.
     */
    override fun showLoading(text: String) {
        requireView().findViewById<LinearLayout>(R.id.progressLoading)?.visibility = android.view.View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<LinearLayout>(R.id.progressLoading)?.visibility = android.view.View.GONE
    }

    override fun showError(errorMsg: String) {
        // The overlay is hidden first, so the menu works again after a failed operation.
        hideLoading()
        getMainActivity()?.showToast(errorMsg)
    }
}
