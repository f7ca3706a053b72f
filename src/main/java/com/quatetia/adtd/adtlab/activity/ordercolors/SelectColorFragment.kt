/*
 * Hosts a grid of color swatches fed from OrderColorMarkViewModel, which is scoped to the host
 * activity. onAttach saves the host only when it is an OrderColorMarkActivity, and onCreateView
 * gets the view model from it. onViewCreated then builds the adapter over the view model's
 * colorsList. Selecting a swatch calls onColorSelected on that view model, and onDetach drops both
 * references.
 */
package com.quatetia.adtd.adtlab.activity.ordercolors

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.utils.NoScrollGridLayoutManager
import com.quatetia.adtd.adtlab.appCore.utils.optional.calculateNoOfColumns

class SelectColorFragment : Fragment() {

    companion object {
        const val TAG: String = "SelectColorFragment"
        fun newInstance() = SelectColorFragment()
    }

    private var mViewModel: OrderColorMarkViewModel? = null
    private var targetActivity: OrderColorMarkActivity? = null
    private lateinit var colorsAdapter: OrderColorsAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_select_color, container, false)

        // With the activity as owner, ViewModelProvider returns the activity's shared instance
        // rather than one per fragment. If the host is not an OrderColorMarkActivity, mViewModel
        // stays null.
        targetActivity?.let {
            mViewModel = ViewModelProvider(it).get(OrderColorMarkViewModel::class.java)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupColorsList()
    }

    /**
     * onAttach runs before onCreateView, so targetActivity is already set when the view model is
     * fetched.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OrderColorMarkActivity) targetActivity = context
    }

    /**
     * Only the references are cleared here. The view model itself stays owned by the activity.
     */
    override fun onDetach() {
        super.onDetach()
        mViewModel = null
        targetActivity = null
    }

    /**
     * Requires mViewModel to be set, because the !! on colorsList throws NullPointerException when
     * it is null.
     */
    private fun setupColorsList() {
        context?.let { itContext ->
            colorsAdapter = OrderColorsAdapter(mViewModel?.colorsList!!, itContext,
                { colorItem -> mViewModel?.onColorSelected(colorItem) })
            val mNoOfColumns = calculateNoOfColumns(itContext, 56f, 32f)
            // view!! holds because this runs from onViewCreated, after onCreateView has returned
            // the root.
            view!!.findViewById<RecyclerView>(R.id.rvColors).adapter = colorsAdapter
            view!!.findViewById<RecyclerView>(R.id.rvColors).layoutManager =
                NoScrollGridLayoutManager(itContext, mNoOfColumns)
        }
    }
}
