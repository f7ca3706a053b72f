/*
 * Shows a fixed explanation of the Firebase migration, rendered from an HTML string resource, with
 * a cancel button that forwards a back press to the hosting activity.
 */
package com.quatetia.adtd.adtlab.ui.screen.apply_firebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.utils.optional.setHtmlText
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class FirebaseExplanationFragment : BaseFragment() {
    companion object {
        const val TAG = "FirebaseExplanationFrgmnt"

        fun newInstance(): FirebaseExplanationFragment {
            return FirebaseExplanationFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_firebase_explanation, container, false)
    }

    /**
     * Finds its views through requireView(), so it can only run after onCreateView has returned
     * the inflated layout.
     */
    override fun setupView(view: View) {
        val tvExplanation = requireView().findViewById<TextView>(R.id.tvExplanation)
        val explanation = getString(R.string.firebase_migration_explanation)
        tvExplanation.setHtmlText(explanation)

        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            baseActivity?.onBackPressed()
        }
    }


}
