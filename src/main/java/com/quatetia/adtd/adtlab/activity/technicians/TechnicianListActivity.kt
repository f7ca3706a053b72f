/*
 * Lists technicians or moderators, chosen by the role extra, in a TechnicianListFragment and opens
 * the detail and add screens for a result. Adding is gated: when the session has Firebase enabled,
 * the subscription must be premium or its id must be among the SKUs that allow one more technician
 * than are stored, otherwise a billing fragment or a message dialog appears. When the detail or
 * add screen returns a technician under TechnicianDetailActivity.EXTRA_TECHNICIAN, the fragment is
 * asked to reload. The role constants here are shared with TechnicianDetailActivity.
 */
package com.quatetia.adtd.adtlab.activity.technicians

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianListFragment
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.interfaces.ISubscriptionResult
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.billing.DTLabSku
import com.quatetia.adtd.adtlab.appCore.repositories.billing.getAppNameByProviderId
import com.quatetia.adtd.adtlab.appCore.repositories.billing.getBillingProviderId
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.utils.optional.showMessageDialog
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment

class TechnicianListActivity : ADTD_Activity(), TechnicianListFragment.onTechnicianItemClickListener, ISubscriptionResult {

	private lateinit var toolbar: Toolbar
    private var technicianListFragment: TechnicianListFragment? = null
	private var desiredRole = DESIRED_ROLE_TECHNICIAN // Default value is technician

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_technician_list)

        // get Intent data
        desiredRole= intent.getStringExtra(EXTRA_DESIRED_ROLE)?: DESIRED_ROLE_TECHNICIAN

        // Init Views
		toolbar = findViewById(R.id.techniciansToolbar)
		setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)


        // go to first TechniciansList screen
        technicianListFragment = TechnicianListFragment.newInstance(desiredRole)
        replaceFragment(technicianListFragment!!, false)
    }

	override fun onResume() {
		super.onResume()
		// A role other than these two values leaves the toolbar title unchanged.
		if (desiredRole == DESIRED_ROLE_TECHNICIAN) {
			toolbar.title = getString(R.string.technicians_title)
		} else if (desiredRole== DESIRED_ROLE_MODERATOR) {
			toolbar.title = getString(R.string.moderators_title)
		}
	}

	override fun onBtnAddTechnicianClicked() {
		// When the secondary device check refuses, neither the subscription check nor the add
		// screen runs.
		if (!isAllowedOnSecondaryDevice()) {
			return
		}
		// Without Firebase the add screen opens with no subscription check.
		val forCheckAvailable = SessionProvider.getInstance().isFirebaseEnabled
		if (forCheckAvailable) {
			checkAvailable {
				goToAddTechnicianScreen()
			}
			return
		}
		goToAddTechnicianScreen()
	}
	
	/**
	 * A premium plan calls onAvailable at once; otherwise the stored list is loaded first, so the
	 * decision and any navigation happen later in the repository callback.
	 */
	private fun checkAvailable(onAvailable: ()->Unit) {
		val user = SessionProvider.getInstance().user
		val subscription = user?.userF?.subscription
		
		if (subscription != null) {

			if (subscription.premiumPlan) {
				onAvailable()
				return
			}
			val subscriptionId = subscription.subscriptionId
			TechnicianRepo.getInstance().getPersonalList(object : TechnicianRepo.OnTechniciansLoadedCallback {
				override fun onTechniciansLoaded(list: List<Technician>) {
					// One is added because the plan must cover the list after the addition: with 3
					// stored technicians the SKUs allowing 4 are asked for, and the subscription
					// id must be among them.
					val availableSkuList = DTLabSku.getAvailableSkuList(list.size + 1)
					if (availableSkuList.contains(subscriptionId) || subscription.premiumPlan) {
						onAvailable()
					} else {
						// A subscription bought through this app's billing provider can be
						// upgraded here; one from another provider only gets a dialog naming that
						// app.
						if (subscription.providerId == getBillingProviderId()) {
							goToPaymentScreen()
						} else {
							val messsage: String = getString(R.string.can_not_add_technician) + getString(R.string.in_app, getAppNameByProviderId(subscription.providerId))
							val title: String = getString(R.string.error)
							val buttonTitle: String = getString(R.string.cancel)
							showMessageDialog(this@TechnicianListActivity, title, messsage, buttonTitle) {}
						}
					}
				}
			})
		} else {
			// Without a subscription the add screen never opens.
			Toast.makeText(this, "You don't have any subscription", Toast.LENGTH_SHORT).show()
		}
		
	}

	private fun goToAddTechnicianScreen() {
		val intent = Intent(this, TechnicianAddActivity::class.java)
		intent.putExtra(EXTRA_DESIRED_ROLE, desiredRole)
		startActivityForResult(intent, TECHNICIAN_LIST_REQUEST_ADD)
	}

    override fun onTechnicianClicked(technician: Technician) {
        Log.d(TAG, "technicianId=" + technician._id)
        Log.d(TAG, "onTechnicianClicked Technician = $technician")
        val intent = Intent(this, TechnicianDetailActivity::class.java)
        intent.putExtra("technician_data", technician)
        intent.putExtra(EXTRA_DESIRED_ROLE, desiredRole)
        startActivityForResult(intent, TECHNICIAN_LIST_REQUEST_DETAILS)
    }

	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
		android.util.Log.e(TAG, "onActivityResult: ")
		if (data != null) {
			var updatedTech: Technician? = null
			when (requestCode) {
                // Both request codes read the same key, so the add screen's result must use
                // TechnicianDetailActivity.EXTRA_TECHNICIAN to cause a reload.
                TECHNICIAN_LIST_REQUEST_DETAILS -> {
                    updatedTech =
                        data.getParcelableExtra(TechnicianDetailActivity.EXTRA_TECHNICIAN) as Technician?
                }
                TECHNICIAN_LIST_REQUEST_ADD -> {
                    updatedTech = data.getParcelableExtra(TechnicianDetailActivity.EXTRA_TECHNICIAN) as Technician?
                }
            }

			// The list reloads only when a technician came back; the result code itself is not
			// checked.
			if (updatedTech != null && technicianListFragment != null) {
				android.util.Log.e(TAG, "updatedTech != null")
				technicianListFragment!!.updateData()
			}
		}
    }
	
	internal fun goToPaymentScreen() {
		val reason = getString(R.string.can_not_add_technician)
		val subscriptionFragment = BillingFragment.newInstance(reason)
		// Pushed on the back stack so onSubscriptionResult can remove it with one pop.
		replaceFragment(subscriptionFragment, true)
	}

	override fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
		// commitAllowingStateLoss lets the transaction run even after the activity state was
		// saved, which goToPaymentScreen can hit because it is called from a repository callback;
		// the change may then be lost if the activity is recreated.
		val transaction = supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		if (addToBackStack) {
			transaction.addToBackStack(fragment.javaClass.simpleName)
		}
		transaction.replace(R.id.technician_activity_fragmentContainer, fragment, fragment.javaClass.simpleName)
			.commitAllowingStateLoss()
	}
	
	override fun onSubscriptionResult(result: Boolean) {
		// Whatever the result, the billing fragment is popped and the list shows again; the add
		// screen is not opened from here.
		supportFragmentManager.popBackStack()
	}

	// *** handle requestCall ***

	override fun jobAfterGrantedCallPermission(number: String) {
		// A SecurityException from the direct call is caught and logged, so without the call
		// permission nothing happens.
		try {
			val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
			startActivity(intent)
		} catch (e: SecurityException) {
			e.printStackTrace()
		}
	}

	companion object {
		private const val TAG = "my_logs"

		const val EXTRA_DESIRED_ROLE = "desired_role"
		const val DESIRED_ROLE_TECHNICIAN = "technician_role"
		const val DESIRED_ROLE_MODERATOR = "moderator_role"

		private const val TECHNICIAN_LIST_REQUEST_DETAILS = 405
		private const val TECHNICIAN_LIST_REQUEST_ADD = 406
	}
}
