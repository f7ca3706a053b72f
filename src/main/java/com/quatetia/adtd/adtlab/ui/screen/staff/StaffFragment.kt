/*
 * Shows the staff menu as a fragment. In setup it starts the presenter with the fragment's UI
 * lifecycle scope and asks it for data. The presenter answers through showStaffList, and list
 * clicks go back to the presenter, which calls one of the open methods. The presenter is either
 * set explicitly by newInstance or injected by Koin with this fragment as its parameter.
 */
package com.quatetia.adtd.adtlab.ui.screen.staff

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMsListActivity
import com.quatetia.adtd.adtlab.activity.casts.CastsListActivity
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.data.ListMenuItemsRVAdapter
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianListActivity
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem
import com.quatetia.adtd.adtlab.ui.base.BaseFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class StaffFragment: BaseFragment(), StaffContract.View {
    private val injectedPresenter by inject<StaffContract.Presenter> { parametersOf(this) }
    private var presenterSet: StaffContract.Presenter? = null
    /**
     * Uses the explicitly set presenter first. Koin's inject is lazy, so the injected presenter is
     * only resolved if none was set.
     */
    override val presenter: StaffContract.Presenter get() = presenterSet ?: injectedPresenter
    fun setPresenter(presenter: StaffContract.Presenter) { presenterSet = presenter }
    private val uiScope = UiLifecycleScope()
    companion object {
        const val TAG = "StaffFragment"

        fun newInstance(): StaffFragment {
            val fragment = StaffFragment()
            // Binds the presenter with this fragment as its view, so the getter never resolves the
            // injected one for instances made here.
            fragment.setPresenter(StaffPresenter(fragment))
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_items_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the scope that setupView handed to the presenter. This needs start to have run
        // first, because the presenter's scope is lateinit.
        presenter.close()
    }

    override fun onResume() {
        super.onResume()
        baseActivity?.title = getString(R.string.staff)
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        baseActivity?.supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun setupView(view: View) {
        // start has to store the scope before close can destroy it.
        presenter.start(uiScope)
        presenter.initData()
    }

    override fun showStaffList(listItems: List<ListMenuItem>) {
        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Each call sets up the RecyclerView again and attaches a fresh adapter over listItems,
        // replacing any previous one.
        requireView().findViewById<RecyclerView>(R.id.rvItemsList).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvItemsList).setHasFixedSize(true)
        val adapter = ListMenuItemsRVAdapter(listItems)
        adapter.setItemClickListener(object : ListMenuItemsRVAdapter.OnItemClickListener {
            // Forwards the clicked item's id. The presenter maps 0 to technicians, 1 to
            // moderators, 2 to casters and 3 to CAD/CAM.
            override fun onItemClicked(itemId: Int) {
                presenter.onItemClicked(itemId)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvItemsList).addItemDecoration(
            com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration(10)
        )
        requireView().findViewById<RecyclerView>(R.id.rvItemsList).adapter = adapter
    }

    override fun openTechniciansScreen() {
        // Does nothing when the fragment has no context.
        context?.let {
            val intent = Intent(it, TechnicianListActivity::class.java)
            // Technicians and moderators share one list activity; the desired_role extra is the
            // only difference from openModeratorsScreen.
            intent.putExtra("desired_role", "technician_role")
            startActivity(intent)
        }
    }

    override fun openModeratorsScreen() {
        context?.let {
            val intent = Intent(it, TechnicianListActivity::class.java)
            intent.putExtra("desired_role", "moderator_role")
            startActivity(intent)
        }
    }

    override fun openCastersScreen() {
        context?.let {
            startActivity(Intent(it, CastsListActivity::class.java))
        }
    }

    override fun openCadCamsScreen() {
        context?.let {
            startActivity(Intent(it, CAD_CAMsListActivity::class.java))
        }
    }



    override fun showLoading(text: String) {
        TODO("not implemented")
    }

    override fun hideLoading() {
        TODO("not implemented")
    }
}
