/*
 * Shows one technician or moderator, handed over by the list screen, inside a
 * TechnicianDetailFragment and turns that fragment's button callbacks into navigation to edit,
 * works, prices, printing, payments and calls. The role string read from the intent decides the
 * toolbar title and is forwarded to the edit screen. A finished edit and a successful delete both
 * end this activity with RESULT_OK and the technician under EXTRA_TECHNICIAN, which
 * TechnicianListActivity checks before reloading its list. Fragments share one container, and only
 * the payment fragment is pushed on the back stack, so back or up returns from it to the details.
 */
package com.quatetia.adtd.adtlab.activity.technicians

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.MultTechnicianPaymentFragment
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity
import com.quatetia.adtd.adtlab.activity.prices.PricesSelectCategoryActivity
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianDetailFragment
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintPricesTask
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView
import com.quatetia.adtd.adtlab.ui.base.BaseContentFragment
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class TechnicianDetailActivity : ADTD_Activity(), TechnicianDetailFragment.onTechnicianDetailsListener {
    private var desiredRole: String = TechnicianListActivity.DESIRED_ROLE_TECHNICIAN
    private var toolbar: Toolbar? = null
    private var technician: Technician? = null
    private var technicianDetailFragment: TechnicianDetailFragment? = null // for update technician data from edit screen
    private var progressLoading: LoaderView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_technician_detail)

        // get Intent data
		// The technician must be present under "technician_data", the key
		// TechnicianListActivity.onTechnicianClicked sets, because the fragment below is built
		// from it with a non-null assertion.
		technician = intent.getParcelableExtra("technician_data")
        // A missing extra falls back to the technician role, so onResume only changes the title
        // for an explicit moderator role.
        desiredRole = intent.getStringExtra(TechnicianListActivity.EXTRA_DESIRED_ROLE)?: TechnicianListActivity.DESIRED_ROLE_TECHNICIAN

        // init views
		toolbar = findViewById(R.id.technician_details_activity_toolbar)
		setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
		progressLoading = findViewById(com.quatetia.adtd.online.R.id.progressLoading)

		// go to Screen TechnicianDetail
		technicianDetailFragment = TechnicianDetailFragment.newInstance(desiredRole, technician!!)
		// Not put on the back stack, so back or up on this first fragment finishes the activity
		// instead of leaving an empty container.
		replaceFragment(technicianDetailFragment!!, false)
	}

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the moderator title is applied again after returning from other
        // screens; for the technician role the title is left as it is.
        if (desiredRole == TechnicianListActivity.DESIRED_ROLE_MODERATOR) {
            Log.v("my_logs", "desiredRole == TechnicianListActivity.DESIRED_ROLE_MODERATOR")
            toolbar?.title = getString(R.string.moderator_details_toolbar_title)
        }
    }

    /**
     * The fragment and its back stack entry are both tagged with its simple class name; with
     * addToBackStack false the replaced fragment cannot be returned to.
     */
    fun replaceFragment(fragment: BaseFragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (addToBackStack) {
            transaction.addToBackStack(fragment.javaClass.simpleName)
        }
        transaction.replace(R.id.technician_details_activity_fragmentContainer,
            fragment, fragment.javaClass.simpleName)
            .commit()
    }

    // invoke from fragments
    fun resetScreenTitle() {
        supportActionBar?.show()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Callers must only use this while the container holds a BaseContentFragment, because the
        // cast throws otherwise.
        val fragment = supportFragmentManager
            .findFragmentById(R.id.technician_details_activity_fragmentContainer) as BaseContentFragment
        toolbar?.title = fragment.screenTitle
    }

    override fun onSupportNavigateUp(): Boolean {
        // Going through onBackPressed first pops a pushed fragment such as the payment screen and
        // only finishes the activity when the back stack is empty.
        onBackPressed()
        return true
    }

    override fun onBtnEditClicked(technician: Technician?) {
        val intent = Intent(this, TechnicianEditActivity::class.java)
        intent.putExtra(TechnicianListActivity.EXTRA_DESIRED_ROLE, desiredRole)
        intent.putExtra("editedTechnician", technician)
        // The result comes back to onActivityResult, which treats any non-null data as the edited
        // technician.
        startActivityForResult(intent, CODE_TECHNICIAN_EDIT)
    }

    override fun onBtnDeleteClicked(technician: Technician) {
        // On success the deleted technician goes back to the caller with RESULT_OK and this screen
        // closes; on failure a toast is shown and the screen stays open.
        TechnicianRepo.getInstance().deleteTechnician(technician, object : TechnicianRepo.OnTechnicianDeletedCallback {
            override fun onTechnicianDeleted() {
                try {
                    val intent = Intent()
                    intent.putExtra(EXTRA_TECHNICIAN, technician)
                    setResult(RESULT_OK, intent)
                    finish()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure() {
                makeToast(R.string.common_error)
            }
        })
    }

    override fun onBtnTechnicianWorksClicked(technician: Technician?) {
        val intent = Intent(this, DetailsByDoctorListActivity::class.java)
        intent.putExtra("technician", technician)
        startActivity(intent)
    }

    override fun onBtnEditTechniciansPricesClicked(technician: Technician?) {
        val intent = Intent(this, PricesSelectCategoryActivity::class.java)
        intent.putExtra("price_for", technician)
        intent.putExtra("type_price", 2)
        startActivity(intent)
    }

    override fun onBtnPrintTechniciansPricesClicked(technician: Technician?) {
        showLoading()
        // The flag is set before the task starts, so further taps while it is set only show the
        // loader and start no second print job.
        if (!isPdfGenerateNow) {
            isPdfGenerateNow = true
            PrintPricesTask(this, technician!!).execute()
        }
    }

    override fun goToTechnicianOrdersCountingScreen(technician: Technician) {
        val technicianId = technician._id
        val fragment = MultTechnicianPaymentFragment.newInstance(
            technicianId,
			false
        )
        // Pushed on the back stack so back or up returns to the details fragment.
        replaceFragment(fragment, true)
    }

    // invoke from fragment:
    override fun showLoading() {
        // Both loader methods do nothing when the view was not found in the layout.
        if (this.progressLoading!= null)
            this.progressLoading!!.show()
    }
    
	// invoke from fragment:
	override fun hideLoading() {
        if (this.progressLoading!= null)
            this.progressLoading!!.hide()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Request and result codes are not checked, so any returned data updates the fragment,
		// stores the technician, returns it with RESULT_OK and finishes.
		if (data != null) {
			val updatedTechnician = data.getParcelableExtra("updated_Technician") as Technician?
			// Если от ScreenTechnicianDetail перейти на экран "Редактирование аккаунта",
			// то в Extra передается updatedTechnician,
			// который мне потом нужно отправить обратно в activity со списком специалистов в Интенте чтобы
			// завершить ScreenTechnicianDetail, и чтобы понять что нужно обновить список специалистов.
			if (technicianDetailFragment != null) {
				technicianDetailFragment!!.setTechnician(updatedTechnician!!)
			}
			technician = updatedTechnician // for send to parent activity TechnicianList
			val intent = Intent()
			intent.putExtra(EXTRA_TECHNICIAN, technician)
			setResult(RESULT_OK, intent)
			finish()
		}
	}

    // *** handle requestCall

    override fun jobAfterGrantedCallPermission(number: String) {
        try {
            // ACTION_CALL dials directly and needs the call permission; a SecurityException is
            // caught and logged, so without the permission nothing happens.
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
            startActivity(intent)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val CODE_TECHNICIAN_EDIT = 121
        /**
         * Result key for the edited or deleted technician; TechnicianListActivity reads it for
         * both of its request codes.
         */
        const val EXTRA_TECHNICIAN = "technician_changed"
    }
}
