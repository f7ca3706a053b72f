package com.quatetia.adtd.adtlab.ui.screen.rise_elements

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.ui.base.BaseContentFragment
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.list.RiseElementsListFragment

/**
 * Host of the rise-element screens: the list first, then details and add/edit, which the
 * fragments open through [replaceFragment] on their getMainActivity(). The toolbar shows the
 * title of the fragment on screen.
 */
class RiseElementsActivity : ADTD_Activity() {

    private var toolbar: Toolbar? = null

    private val titleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f is BaseContentFragment) {
                supportActionBar?.title = f.screenTitle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rise_elements)

        toolbar = findViewById<Toolbar>(R.id.rise_elements_activity_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        supportFragmentManager.registerFragmentLifecycleCallbacks(titleCallbacks, false)
        if (savedInstanceState == null) {
            // The list is the root screen, kept off the back stack, so Back on it finishes.
            replaceFragment(RiseElementsListFragment.newInstance(), false)
        }
    }

    override fun onDestroy() {
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(titleCallbacks)
        super.onDestroy()
    }

    override fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        if (addToBackStack) {
            transaction.addToBackStack(fragment.javaClass.simpleName)
        }
        transaction
            .replace(R.id.rise_elements_activity_fragmentContainer, fragment, fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up pops details or add/edit back to the list, and closes the screen from the list.
        onBackPressed()
        return true
    }
}
