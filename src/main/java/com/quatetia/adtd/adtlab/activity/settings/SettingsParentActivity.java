/*
 * Hosts the settings screen as a single fragment container. A list fragment is shown first, and
 * its callbacks either start separate activities or swap another fragment into the same container
 * through replaceFragment. Back and the toolbar up arrow first offer the press to the visible
 * fragment. Sending logs runs on an AsyncTask that builds a send intent with a file attachment in
 * the background, then opens a chooser on the UI thread. A subscription result pops the top
 * back-stack entry, returning to the screen beneath.
 */
package com.quatetia.adtd.adtlab.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.auth.fragment.ChangeLoginOrPasswordFragment;
import com.quatetia.adtd.adtlab.activity.auth.settings.SettingsSecurityActivity;
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMsListActivity;
import com.quatetia.adtd.adtlab.activity.casts.CastsListActivity;
import com.quatetia.adtd.adtlab.activity.currency.CurrencyActivity;
import com.quatetia.adtd.adtlab.activity.db_work.WorkWithDBActivity;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.ElementsProsthesisListActivity;
import com.quatetia.adtd.adtlab.activity.settings.fragment.SettingsListFragment;
import com.quatetia.adtd.adtlab.activity.settings.theme.ThemeActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.SyncSettingsListActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypesProsthesisTabsListActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ActionLogsDataSource;
import com.quatetia.adtd.adtlab.appCore.interfaces.IOnBackPressed;
import com.quatetia.adtd.adtlab.appCore.interfaces.ISubscriptionResult;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ActionLog;
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseFragment;
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.FirebaseExplanationFragment;
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.OpenScreenPurpose;
import com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment;
import com.quatetia.adtd.adtlab.ui.screen.rise_elements.RiseElementsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each overridden handler below fulfils a method of one of these three callback interfaces.
 */
public class SettingsParentActivity extends ADTD_Activity implements
        SettingsListFragment.OnSettingsClickListener,
        ApplyFirebaseFragment.ApplyFirebaseInteractionListener,
        ISubscriptionResult {

    private static final String TAG = "SettingsActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG,"onCreate");
        setContentView(R.layout.v2_settings_activity);
        setSupportActionBar(findViewById(R.id.settings_toolbar));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The first fragment is added without a back-stack entry, so back on the list falls
        // through to the default handling instead of revealing an empty container.
        replaceFragment(new SettingsListFragment(),false);
    }

    @Override
    public void onBackPressed() {
        // This is the fragment most recently placed in the container by replaceFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof IOnBackPressed) {
            // A fragment returns true when it handled the press itself. Otherwise the default
            // behaviour runs: it pops the back stack if an entry exists, or else finishes the
            // activity.
            boolean consumed = ((IOnBackPressed) fragment).onBackPressed();
            if(!consumed) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow reuses the back logic, so fragments get the same chance to intercept it.
        // Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Like the handlers that follow it, this starts a separate activity on top, while this
     * activity and its current fragment stay underneath.
     */
    @Override
    public void onCadCamsClicked() {
        Intent intent = new Intent(this, CAD_CAMsListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCastersClicked() {
        Intent intent = new Intent(this, CastsListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onElementProsthesesClicked() {
        Intent intent = new Intent(this, ElementsProsthesisListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRiseElementsClicked() {
        Intent intent = new Intent(this, RiseElementsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTypeProsthesesClicked() {
        Intent intent = new Intent(this, TypesProsthesisTabsListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSecurityClicked() {
        Intent intent = new Intent(this, SettingsSecurityActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDBClicked() {
        Intent intent = new Intent(this, WorkWithDBActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSyncClicked() {
        Intent intent = new Intent(this, SyncSettingsListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCurrencyClicked() {
        Intent intent = new Intent(this, CurrencyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onThemeClicked() {
        Intent intent = new Intent(this, ThemeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPrintClicked() {
        Intent intent = new Intent(this, PrintActivity.class);
        startActivity(intent);
    }


    @Override
    public void onLogsClicked() {
        // Log collection and file work run off the UI thread. The task holds this activity only
        // weakly.
        new SendLogsTask(SettingsParentActivity.this).execute();
    }

    @Override
    public void onChangeSubscriptionClicked(){
        // Pushed with a back-stack entry, so back or onSubscriptionResult returns to the previous
        // fragment.
        replaceFragment(BillingFragment.Companion.newInstance(getString(R.string.can_change_subscription), true), true );
    }

    @Override
    public void onOnlineAppVersionClick() {
        replaceFragment(ApplyFirebaseFragment.Companion.newInstance(OpenScreenPurpose.PURPOSE_INTEREST), true);
    }

    @Override
    public void showChangePasswordFragment() {
        replaceFragment(ChangeLoginOrPasswordFragment.Companion.newInstance("password", true), true);
    }

    @Override
    public void showFirebaseExplanationFragment() {
        replaceFragment(FirebaseExplanationFragment.Companion.newInstance(), true );
    }



    /**
     * With back true, the transaction is recorded under the fragment's simple class name, so back
     * or popBackStack restores the previous fragment. With false, the old fragment is replaced
     * without history. The same simple name is used as the fragment tag.
     */
    public void replaceFragment(Fragment fragment, boolean back) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (back) {
            ft.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commitAllowingStateLoss lets the commit run even after state has been saved; the change
        // may then be absent if the activity is later restored.
        ft .replace(R.id.fragmentContainer, fragment, fragment.getClass().getSimpleName())
        .commitAllowingStateLoss();
    }

    @Override
    public void onSubscriptionResult(boolean result) {
        // Pops the most recent back-stack entry, such as the billing screen pushed with back set
        // to true. The result flag does not change what happens.
        getSupportFragmentManager().popBackStack();
    }



    /**
     * Runs in three steps: onPreExecute shows a progress indicator on the UI thread,
     * doInBackground builds the intent off it, and onPostExecute hides the indicator and starts
     * the chooser. As an inner class it can reach the outer activity directly, as generateLogFile
     * does.
     */
    class SendLogsTask extends AsyncTask<Void, Void, Intent> {

        WeakReference<ADTD_Activity> activityWeakReference;

        SendLogsTask(ADTD_Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator shown here is dismissed in onPostExecute through
            // cancelDialogs.
            activityWeakReference.get().showProgressWait();
        }

        @Override
        protected Intent doInBackground(Void... voids) {
            // A null result tells onPostExecute that building the intent failed.
            Intent emailIntent = null;
            try {
                emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "DTLab Logs");
                Uri u;

                // Debuggable builds attach the day's log file. Other builds write a new file from
                // the recent action logs.
                if (AppDTLab.Companion.isDebuggable()) {
                    Log.e("SettingsActivity", "Debuggable File logs");
                    // FileProvider converts the file into a content URI under this authority. It
                    // throws IllegalArgumentException if the file lies outside the paths that
                    // provider exposes, which the catch below turns into a null result.
                    u = FileProvider.getUriForFile(AppDTLab.Companion.getContext(), "com.quatetia.adtd.online.provider", getLogsFile());
                } else {
                    Log.e("SettingsActivity", "NOT Debuggable File logs");
                    u = FileProvider.getUriForFile(AppDTLab.Companion.getContext(), "com.quatetia.adtd.online.provider", generateLogFile());
                }

                // Grants whichever app handles the intent read access to the content URI.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (u != null) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, u);
                }

                emailIntent.putExtra(Intent.EXTRA_TEXT, "Logs from " + Build.MODEL);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including from FileProvider, yields null, so the user sees the
                // error toast instead of an incomplete send.
                emailIntent = null;
            }

            return emailIntent;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            super.onPostExecute(intent);
            ADTD_Activity activity = activityWeakReference.get();
            // The reference is empty once the activity has been collected. UI work is also skipped
            // while it is finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.cancelDialogs();

                if (intent != null) {
                    // The chooser lets the user pick which installed app sends the message.
                    activity.startActivity(Intent.createChooser(intent, "Sending email..."));
                } else {
                    makeToast("Error happened! Cannot send logs!");
                }
            }
        }

        /**
         * Writes each recent ActionLog's toString one after another, with no separator, using the
         * platform default charset. The file goes in the activity's app-specific external files
         * directory and is named by the current time. If an IOException occurs, the error is
         * logged and the File is still returned with whatever was written.
         */
        private File generateLogFile() {
            FileOutputStream outputStream = null;
            File file = null;
            try {
                File dir = SettingsParentActivity.this.getExternalFilesDir(null);
                // Day, month, two-digit year, then hours-minutes-seconds. Locale.ROOT keeps the
                // digits independent of the device locale.
                String timestamp = new SimpleDateFormat("ddMMyy_HH-mm-ss", Locale.ROOT).format(new Date(System.currentTimeMillis()));
                file = new File(dir, "logs_file_" + timestamp + ".txt");
                // The file is opened only after the logs are fetched, so an exception here leaves
                // no stream to close.
                List<ActionLog> actionLogs = ActionLogsDataSource.getInstance().getRecentActionLogs();
                outputStream = new FileOutputStream(file);
                for (ActionLog actionLog : actionLogs) {
                    Log.e("ActionLog", actionLog.toString());
                    outputStream.write(actionLog.toString().getBytes());
                }

            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            } finally {
                // Runs on success and failure alike, so the stream is never left open.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file;
        }

        /**
         * Returns the log file named after today's date in yyyy_MM_dd form, in the application's
         * external files directory. The leading slash in the child name still resolves inside that
         * directory.
         */
        private File getLogsFile() {
            String formattedDate = new SimpleDateFormat("yyyy_MM_dd", Locale.ROOT).format(new Date());

            File dir = AppDTLab.Companion.getContext().getExternalFilesDir(null);
            File file = new File(dir, "/logsDTLab_" + formattedDate + ".txt");

            // An empty file is created when none exists yet, so FileProvider has a real file to
            // share. A creation failure is only printed, and the File is returned regardless.
            if (!file.exists()) {
                try {
                    file.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return file;

        }
    }
}
