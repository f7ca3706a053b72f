/*
 * Shows the account-money screen and chooses its content by the session's role. Admin users get
 * AccountMoneyMainFragment, whose three detail cards open AccountMoneyTabsActivity on a named
 * page. Other users get MultTechnicianPaymentFragment for their own technician id. That fragment
 * reports a payment request through onPayment, which asks for confirmation, shows the fragment's
 * progress bar and passes the details to the inherited doPayment. When the base class calls
 * onActionFinish, the progress bar is hidden and a success dialog appears, and its button swaps in
 * a fresh payment fragment.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.AccountMoneyMainFragment;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.MultTechnicianPaymentFragment;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.HashMap;

public class AccountMoneyMainActivity extends ActionsActivity implements AccountMoneyMainFragment.onAccountMoneyMainListener,
        MultTechnicianPaymentFragment.OnFragmentInteractionListener {

    /**
     * The tag is exactly 23 characters long, the most that older Android versions accept for a log
     * tag.
     */
    private static final String TAG = "AccountMoneyMainActivit";

    Toolbar toolbar;
    AccountMoneyMainFragment accountMoneyMainFragment;
    /**
     * Set only for non-admin users or by recreateMultPaymentFragment; for admins it stays null, so
     * the progress and success steps below do nothing.
     */
    MultTechnicianPaymentFragment multTechnicianPaymentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_account_money_main_activity);
        // The role is read once here to pick the fragment; onResume reads it again when it picks
        // the title.
        boolean isAdminAccount = SessionProvider.Companion.getInstance().isAdminUser();
        toolbar = findViewById(R.id.v2_account_money_main_activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        if (isAdminAccount) {
            accountMoneyMainFragment = new AccountMoneyMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.v2_account_money_main_activity_fragmentContainer,
                    accountMoneyMainFragment).commit();
        } else {
            String technicianId = SessionProvider.Companion.getInstance().getCurrentTechnicianId();
            multTechnicianPaymentFragment = MultTechnicianPaymentFragment.Companion.newInstance(technicianId, true);
            getSupportFragmentManager().beginTransaction().replace(R.id.v2_account_money_main_activity_fragmentContainer, multTechnicianPaymentFragment).commit();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is chosen by the current role on every resume, matching the fragment that
        // onCreate picked.
        if (SessionProvider.Companion.getInstance().isAdminUser()) {
            toolbar.setTitle(getString(R.string.accountMoneyTitle));
        } else {
            toolbar.setTitle(getString(R.string.account_money_technician_FullCalculation));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like the back button, and returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnDetailActualWorksClicked() {
        // The three card handlers differ only in the "page" extra they pass to
        // AccountMoneyTabsActivity.
        Intent intent = new Intent(this, AccountMoneyTabsActivity.class);
        intent.putExtra("page", "ActualWorks");
        startActivity(intent);
    }

    @Override
    public void onBtnDetailActualCreditClicked() {
        Intent intent = new Intent(this, AccountMoneyTabsActivity.class);
        intent.putExtra("page", "ActualCredit");
        startActivity(intent);
    }

    @Override
    public void onBtnDetailStatisticClicked() {
        Intent intent = new Intent(this, AccountMoneyTabsActivity.class);
        intent.putExtra("page", "DetailStatistic");
        startActivity(intent);
    }


    /**
     * Builds a new payment fragment exactly as onCreate does and puts it in the container in place
     * of the current one.
     */
    private void recreateMultPaymentFragment() {
        String technicianId = SessionProvider.Companion.getInstance().getCurrentTechnicianId();
        multTechnicianPaymentFragment = MultTechnicianPaymentFragment.Companion.newInstance(technicianId, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_account_money_main_activity_fragmentContainer,
                multTechnicianPaymentFragment).commit();
    }

    private void showFullPaymentSuccessMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        // The dialog cannot be cancelled, so the only way out is the continue button, which always
        // recreates the payment fragment before the dialog closes.
        builder.setMessage(getString(R.string.full_payment_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.action_continue), (dialog, id) -> {
                    recreateMultPaymentFragment();
                    dialog.cancel();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void showFullPaymentConfirmDialog(HashMap<String, Detail> dataMap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.full_payment));
        builder.setIcon(R.mipmap.ic_launcher);
        // Only "yes" starts the payment; "close" just dismisses the dialog and leaves the data
        // unused.
        builder.setMessage(getString(R.string.full_payment_confirm_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                    setUpPayment(dataMap);
                    dialog.cancel();
                })
                .setNegativeButton(getString(R.string.close), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    @Override
    public void onPayment(HashMap<String, Detail> dataMap) {
        // A null or empty map means there is nothing to pay, so the activity closes without
        // asking.
        if (dataMap != null && !dataMap.isEmpty()) {
           showFullPaymentConfirmDialog(dataMap);
        } else {
            finish();
        }
    }


    private void setUpPayment(HashMap<String, Detail> data) {
        Log.e(TAG, "setUpPayment");
        // The progress bar is shown only when the payment fragment exists and is attached, and
        // getProgressBar's result is checked for null.
        if (multTechnicianPaymentFragment != null && multTechnicianPaymentFragment.isAdded()) {
            ProgressBar progressBar = multTechnicianPaymentFragment.getProgressBar();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        // Turns the string-keyed map into Detail keys, each with the amount 0.0, and drops the
        // string keys. For example, {"a"=d1, "b"=d2} becomes {d1=0.0, d2=0.0}, and two entries
        // that hold equal Detail objects collapse into one.
        HashMap<Detail, Double> dataMap = new HashMap<>();
        for (Detail detail : data.values()) {
            dataMap.put(detail, 0D);
        }
        doPayment(dataMap, null, 1);
    }

    @Override
    protected void onActionFinish() {
        super.onActionFinish();
        // Skipped while the activity is finishing, so no dialog opens on a closing window; for
        // admins the payment fragment is null and nothing happens.
        if (!isFinishing()) {
            if (multTechnicianPaymentFragment != null && multTechnicianPaymentFragment.isAdded()) {
                showFullPaymentSuccessMessage();
                ProgressBar progressBar = multTechnicianPaymentFragment.getProgressBar();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
