/*
 * Shows rise elements in a vertical RecyclerView and sends taps to the detail screen or the add
 * screen. setupView starts the presenter with this fragment's lifecycle scope, wires up the
 * adapter and the add button, and only then asks for a load. Results come back through
 * showLoading, hideLoading and showRiseElementsList. onDestroyView closes the presenter so that a
 * late result is not pushed into a view that no longer exists.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.adapters.RiseElementsListRVAdapter
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.ui.base.BaseContentFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.add_edit.RiseElementAddEditFragment
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.details.RiseElementDetailsFragment

import kotlinx.android.synthetic.main.fragment_rise_elements_list.view.*

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class RiseElementsListFragment : BaseContentFragment(), RiseElementsListContract.View {

    companion object {
        const val TAG = "RiseElementsListFr"

        fun newInstance(): RiseElementsListFragment {
            return RiseElementsListFragment()
        }
    }

    /**
     * Resolved lazily from Koin on first access, with this fragment passed as the parameter so the
     * presenter can call back into the view.
     */
    override val presenter: RiseElementsListContract.Presenter by lazy {
        getKoin().get { parametersOf(this) }
    }

    /**
     * Nullable because setupView creates it, and only when the fragment still has a context.
     */
    private var adapter: RiseElementsListRVAdapter? = null

    /**
     * Handed to the presenter on each start; RiseElementsListPresenter destroys it in close.
     */
    private val uiScope: UiLifecycleScope = UiLifecycleScope()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rise_elements_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is torn down, so the presenter stops delivering results to a view
        // that is gone.
        presenter.close()
    }

    override fun setupView(view: View) {
        presenter.start(uiScope)
        // Starts empty; rows arrive later through setRiseElements in showRiseElementsList.
        adapter = context?.let { RiseElementsListRVAdapter(ArrayList()) }
        adapter?.setItemClickListener { riseElement -> goToRiseElementDetailsScreen(riseElement) }
        requireView().rvRiseElements.adapter = adapter
        requireView().rvRiseElements.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().rvRiseElements.addItemDecoration(VerticalSpaceItemDecoration(10))

        requireView().fabAddRiseElement.setOnClickListener {
            goToAddRiseElementScreen()
        }
        // Requested last, after the adapter is attached, so a result delivered straight away
        // already has a list to fill.
        presenter.loadRiseElements()
    }

    override fun showRiseElementsList(riseElements: List<RiseElement>) {
        // An empty result swaps the RecyclerView for the empty-list message and leaves the
        // adapter's previous rows as they were.
        if (riseElements.isEmpty()) {
            requireView().errorText?.text = getString(R.string.list_empty)
            requireView().errorText?.visibility = View.VISIBLE
            requireView().rvRiseElements?.visibility = View.GONE
        } else {
            adapter?.setRiseElements(riseElements)
            requireView().errorText?.visibility = View.GONE
            requireView().rvRiseElements?.visibility = View.VISIBLE
        }
    }

    private fun goToRiseElementDetailsScreen(riseElement: RiseElement) {
        val fragment = RiseElementDetailsFragment.newInstance(riseElement)
        getMainActivity()?.replaceFragment(fragment, true)
    }

    private fun goToAddRiseElementScreen() {
        val fragment = RiseElementAddEditFragment.newInstance()
        getMainActivity()?.replaceFragment(fragment, true)
    }

    /**
     * The text argument is not used; showing progress also hides any earlier message.
     */
    override fun showLoading(text: String) {
        requireView().errorText?.visibility = View.GONE
        requireView().progressLoading?.visibility = View.VISIBLE
    }

    /**
     * Only hides the spinner; showRiseElementsList decides whether the list or the message becomes
     * visible.
     */
    override fun hideLoading() {
        requireView().progressLoading?.visibility = View.GONE
    }

    /**
     * Errors appear as a toast rather than in errorText, so whatever list is on screen stays
     * visible.
     */
    override fun showError(errorMsg: String) {
        getMainActivity()?.showToast(errorMsg)
    }

    override fun getScreenTitle(): String {
        return getString(R.string.rise_elements_title)
    }
}
