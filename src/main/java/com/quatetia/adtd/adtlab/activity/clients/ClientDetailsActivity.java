/*
 * Shows one doctor in ClientDetailFragment and performs the actions the fragment requests: debts,
 * works, editing and printing prices, editing, deleting and calling. The doctor arrives in the
 * "doctor_data" extra and is handed to the fragment as an argument. The toolbar edit and delete
 * buttons are wired only for admin users. Editing opens ClientEditActivity for a result. A
 * returned doctor, like a successful delete, is passed back to this activity's caller under
 * EXTRA_DOCTOR with RESULT_OK, and the activity then finishes.
 */
package com.quatetia.adtd.adtlab.activity.clients;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.IndebtedOrdersListByDoctorActivity;
import com.quatetia.adtd.adtlab.activity.clients.fragment.ClientDetailFragment;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.prices.PricesSelectCategoryActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintPricesTask;
import com.quatetia.adtd.adtlab.session.SessionProvider;

/**
 * Активity детали информации о контакте
 */
public class ClientDetailsActivity extends ADTD_Activity implements
        ClientDetailFragment.OnDoctorDetailsListener {

    private static final String TAG_DEBUG = "DoctorDetailsActivity";
    private static final String TAG = "life_cycle"; //debug life cycle
    /**
     * Result key under which callers receive the changed or deleted doctor; ClientAddActivity uses
     * it too.
     */
    public static final String EXTRA_DOCTOR = "doctor_changed";
    /**
     * Request code passed when starting ClientEditActivity.
     */
    private static final int CODE_DOCTOR_EDIT = 121;

    private ClientDetailFragment clientDetailFragment;
    private Doctor doctor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.d(TAG, "DetailsActivity onCreate");

        // May be null if the extra is absent. Here it is only logged and passed on to the
        // fragment.
        doctor = getIntent().getParcelableExtra("doctor_data");
        Log.d(TAG, "Doctor " + doctor);

        setContentView(R.layout.v2_doctor_details_activity);

        final Toolbar toolbar = findViewById(R.id.v2_doctor_details_activity_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // For other users the two buttons keep the visibility set in the layout and get no click
        // handlers.
        if (SessionProvider.Companion.getInstance().isAdminUser()) {
            ImageButton btnEdit = findViewById(R.id.imageButton_edit);
            btnEdit.setOnClickListener(v -> clientDetailFragment.editDoctor());
            btnEdit.setVisibility(View.VISIBLE);

            ImageButton btnDelete = findViewById(R.id.imageButton_delete);
            btnDelete.setOnClickListener(v -> clientDetailFragment.deleteDoctor());
            btnDelete.setVisibility(View.VISIBLE);
        }
        // progressBar is not declared in this class, so it is an inherited field. Price printing
        // makes it visible.
        progressBar = findViewById(R.id.doctor_details_activity_progress_bar);


        Bundle args = new Bundle();
        // Same argument key that ClientEditActivity uses for the doctor it passes to its fragment.
        args.putParcelable("AppCore.service.managers.DoctorsManagerGetDoctor", doctor);

        clientDetailFragment = new ClientDetailFragment();
        clientDetailFragment.setArguments(args);

        // replace, not add, so on recreation the restored fragment is swapped for a new one built
        // from the intent's doctor.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.v2_doctor_details_activity_fragmentContainer, clientDetailFragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnCreditDetailsClicked(Doctor doctor) {
        Intent intent = new Intent(this, IndebtedOrdersListByDoctorActivity.class);
        intent.putExtra("selectedDoctor", doctor);
        startActivity(intent);
    }

    @Override
    public void onBtnEditClicked(Doctor doctor) {
        Intent intent = new Intent(this, ClientEditActivity.class);
        intent.putExtra("editedDoctor", doctor);
        startActivityForResult(intent, CODE_DOCTOR_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(Doctor doctor) {
        // A successful delete arrives through the same saved-doctor callback, and the returned
        // doctor is passed back under EXTRA_DOCTOR.
        DoctorRepo.Companion.getInstance().deleteDoctor(doctor, new DoctorRepo.OnDoctorSavedCallback() {
            @Override
            public void onDoctorSaved(Doctor savedDoctor) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DOCTOR, savedDoctor);
                    ClientDetailsActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // On failure the activity stays open and only shows an error toast.
                makeToast(R.string.common_error);
            }
        });
    }

    @Override
    public void onBtnDoctorWorksClicked(Doctor doctor) {
        Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
        intent.putExtra("doctor", doctor);
        startActivity(intent);
    }

    @Override
    public void onBtnEditDoctorsPricesClicked(Doctor doctor) {
        Intent intent = new Intent(this, PricesSelectCategoryActivity.class);
        intent.putExtra("price_for", doctor);
        intent.putExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        startActivity(intent);
    }

    @Override
    public void onBtnPrintDoctorsPricesClicked(Doctor doctor) {
        // The bar is shown on every tap, but while the inherited isPdfGenerateNow flag is set no
        // second PrintPricesTask starts. A repeat tap during generation only shows the bar again.
        progressBar.setVisibility(View.VISIBLE);
        if (!isPdfGenerateNow) {
            isPdfGenerateNow = true;
            new PrintPricesTask(this, doctor).execute();
        }
    }

    /**
     * Обработчик события возврата из активити редактирования
     *
     * @param requestCode Код запроса на который пришел ответ
     * @param resultCode  Код результата
     * @param data        Интент с обновленным доктором в поле "updated_Doctor"
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null data is read as the edited doctor from the "updated_Doctor" extra that
        // ClientEditActivity sets. Leaving the editor with Up sets no result, so data is null and
        // nothing changes.
        if (data != null) {
            Doctor updatedDoctor = data.getParcelableExtra("updated_Doctor");
            clientDetailFragment.setDoctor(updatedDoctor);
            doctor = updatedDoctor;
            Log.d(TAG_DEBUG, updatedDoctor._id + " " + updatedDoctor.avatar);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DOCTOR, doctor);
            setResult(RESULT_OK, intent);
            // Finishes right after passing the updated doctor on, so the caller receives it
            // instead of this screen showing it.
            finish();

        }
    }

    @Override
    public void jobAfterGrantedCallPermission(String phone) {
        try {
            // ACTION_CALL dials at once and needs the call permission. A SecurityException is
            // caught and printed, and no call starts.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
