/*
 * Hosts the screen for adding or editing a note. Setup installs the toolbar with an up button and
 * gets the activity-scoped view model. It finds or creates the form fragment, seeding it with the
 * note id and date from the intent, and hands the view model to the fragment before passing the
 * activity itself to the view model. Saving or deleting a note returns the relevant date as a
 * RESULT_OK result; after a launch from a notification, those paths close the task instead. Back
 * asks whether to save when the view model reports unsaved changes, while toolbar up leaves at
 * once. Date picks go to the calendar screen and return through onActivityResult, and time picks
 * use a 24-hour time dialog.
 */
package com.quatetia.adtd.adtlab.activity.notes;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.utils.ActivityUtils;

import java.util.Calendar;

public class AddEditNoteActivity extends ADTD_Activity implements AddEditNoteNavigator {
    AddEditNoteViewModel viewModel;
    /**
     * Intent extra key for a long date. It is read from the launching intent and written into the
     * result on save or delete.
     */
    public static final String ARG_SELECTED_DATE = "selected_date";
    /**
     * Request code for the calendar pick, also sent as the calendar's "type" extra and matched in
     * onActivityResult.
     */
    public static final int CODE_RETURN_DATE = 800;

    /**
     * Set only by toolbar up and never reset, so after up is pressed every later back also skips
     * the unsaved-changes prompt.
     */
    boolean isSupportNavigateClicked;

    /**
     * Taken from the latest intent. When true, leaving finishes the affinity stack instead of
     * returning a result to a caller.
     */
    boolean isLaunchFromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        // onNewIntent runs the same setup, so each intent goes through this one path.
        setupActivity(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.onActivityDestroyed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("my_logs", "onNewIntent intent= " + intent);
        // Setup runs again for the new intent, so the notification flag follows it. An existing
        // fragment is reused, though, and keeps its original arguments.
        setupActivity(intent);
    }

    private void setupActivity(Intent intent) {
        isLaunchFromNotification = intent.getBooleanExtra("launchAddEditNoteActivityFromNotification", false);
        setSupportActionBar((Toolbar) findViewById(com.quatetia.adtd.online.R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Scoped to this activity, so repeated setup calls get the same instance for as long as
        // the activity lives.
        viewModel = ViewModelProviders.of(this).get(AddEditNoteViewModel.class);
        observeViewModel(viewModel);

        AddEditNoteFragment addEditNoteFragment = findOrCreateViewFragment(intent);
        // The fragment binds its layout to this view model, so it must receive it before its view
        // is created.
        addEditNoteFragment.setViewModel(viewModel);

        viewModel.onActivityCreated(this);
    }

    private void observeViewModel(AddEditNoteViewModel viewModel) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        isSupportNavigateClicked = true;
        // Goes through onBackPressed with the flag already set, which takes the branch that leaves
        // without the save prompt.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Up always leaves. Back leaves directly only when there is nothing unsaved; otherwise it
        // just opens the dialog and stays on the screen.
        if (isSupportNavigateClicked) {
            super.onBackPressed();
            if (isLaunchFromNotification) {
                // super.onBackPressed finishes this activity; finishAffinity also finishes the
                // activities below it in the task that share its affinity.
                clearStack();
            }
        } else {
            if (viewModel.hasChangesForSave()) {
                showSaveBeforeCloseDialog();
            } else {
                super.onBackPressed();
                if (isLaunchFromNotification) {
                    clearStack();
                }
            }
        }
    }

    /**
     * Used by the dialog's No button and by save and delete after a notification launch.
     * finishAffinity already finishes this activity, so finish is needed only in the other case.
     * Unlike onNoteSaved, this path sets no result.
     */
    private void finishActivity() {
        if (isLaunchFromNotification) {
            clearStack();
        } else {
            finish();
        }
    }

    private void clearStack() {
        // finishAffinity exists from API 16 (Jelly Bean); on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
    }
    private void showSaveBeforeCloseDialog() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the dialog without a button reaches neither case, so the screen stays
                // open with its edits.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        finishActivity();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // This does not close the screen; onNoteSaved finishes it once it is
                        // called.
                        viewModel.saveNote();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.save_question))
                .setPositiveButton(getResources().getString(R.string.action_yes), listener)
                .setNegativeButton(getResources().getString(R.string.action_no), listener)
                .show();
    }

    @Override
    public void onNoteSaved(Note note) {
        if (isLaunchFromNotification) {
            finishActivity();
        } else {
            Intent intent = new Intent();
            // A zero attached date means none is set, so the creation date is returned instead.
            // For example, attached 0 and created 500 returns 500, while attached 700 returns 700.
            if (note.getDateAttached() == 0) {
                intent.putExtra(ARG_SELECTED_DATE, note.getDateCreated());
            } else {
                intent.putExtra(ARG_SELECTED_DATE, note.getDateAttached());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onNoteDeleted(long date) {
        if (isLaunchFromNotification) {
            finishActivity();
        } else {
            Intent intent = new Intent();
            // The date comes from the caller of this method, not from the note.
            intent.putExtra(ARG_SELECTED_DATE, date);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDateClicked(long date) {
        // Sends the current date plus "type" and load_orders=false. The reply is read in
        // onActivityResult from the "date" extra, not from ARG_SELECTED_DATE.
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.putExtra("type", CODE_RETURN_DATE);
        intent.putExtra(ARG_SELECTED_DATE, date);
        intent.putExtra("load_orders", false);
        startActivityForResult(intent, CODE_RETURN_DATE);
    }

    @Override
    public void onTimeClicked(long time) {
        // Starts from the given time so the dialog opens on its hour and minute. Only those two
        // fields are replaced, so the day and the seconds stay the same: 09:15:30 picked as 14:05
        // becomes 14:05:30 on the same day.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                (view, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    viewModel.setTimeStr(calendar.getTimeInMillis());
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);

        timePickerDialog.show();
    }

    /**
     * Creates the fragment to show, or recovers the fragment.
     *
     * @param intent carries the note id and the selected date to pass to a new fragment.
     */
    private AddEditNoteFragment findOrCreateViewFragment(Intent intent) {
        // After recreation, the fragment manager restores the fragment into contentFrame; finding
        // it here keeps a second copy from being added.
        AddEditNoteFragment fragment =
                (AddEditNoteFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (fragment == null) {

            fragment = AddEditNoteFragment.newInstance();

            Bundle bundle = new Bundle();
            // A null id means a new note, and the fragment treats a non-null id as edit mode. A
            // missing date extra becomes 0.
            bundle.putString("EDIT_NOTE_ID", intent.getStringExtra("EDIT_NOTE_ID"));
            bundle.putLong(AddEditNoteActivity.ARG_SELECTED_DATE, intent.getLongExtra(AddEditNoteActivity.ARG_SELECTED_DATE, 0));
            fragment.setArguments(bundle);

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, so a cancelled pick leaves the date untouched.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case CODE_RETURN_DATE:
                        // A missing extra gives 0. A null intent throws here and ends in the
                        // catch, which shows the toast.
                        viewModel.setDate(intent.getLongExtra("date", 0));
                        break;
                    default:
                        // Any other request code is routed to the catch below, which also shows
                        // the toast.
                        throw new IllegalArgumentException("unknown result");
                }
            } catch (Exception e) {
                e.printStackTrace();
                makeToast("Something went wrong");
            }
        }
    }
}
