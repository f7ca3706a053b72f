/*
 * Shows a menu of synchronisation options and sends the user on from the chosen item. onCreate
 * sets up the toolbar and a vertical RecyclerView backed by SyncSettingsRVAdapter, and hands that
 * adapter the click listener. The listener routes each item id to an action: a notice dialog for
 * the GSM option, or another activity for nearby sync settings or sending the database.
 */
package com.quatetia.adtd.adtlab.activity.synchronization;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.synchronization.model.SyncSettingsRVAdapter;
import com.quatetia.adtd.adtlab.activity.synchronization.nearby.NearbySyncSettingsActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.send_db.SendDBActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class SyncSettingsListActivity extends ADTD_Activity {

    /**
     * These ids must match the ids that SyncSettingsRVAdapter reports through its click listener;
     * any other id reaches the default branch and throws.
     */
    private static final int ITEM_GSM_SETTINGS = 1;
    private static final int ITEM_NEARBY_SETTINGS = 2;
    private static final int ITEM_SEND_DB = 3;

    private static final String TAG_DEBUG = ".activity.settings.SettingsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sync_settings_list);
        Toolbar toolbar = findViewById(R.id.sync_settings_toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is used without a null check, which depends on the toolbar having
        // just been set as the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.sync_settings_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false );
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize lets RecyclerView skip relayout of itself when item contents change,
        // which fits a list whose size does not depend on its data.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        SyncSettingsRVAdapter adapter = new SyncSettingsRVAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(onItemClickListener);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs once per item click; every case either shows a dialog or starts an activity, and an
     * unknown id throws IllegalArgumentException.
     */
    private SyncSettingsRVAdapter.OnItemClickListener onItemClickListener = id -> {
        Log.d(TAG_DEBUG, "click id=" + id);
        switch (id) {
            case ITEM_GSM_SETTINGS:
                showGSMSyncInDevelopmentDialog();
                break;
            case ITEM_NEARBY_SETTINGS:
                startActivity(new Intent(SyncSettingsListActivity.this, NearbySyncSettingsActivity.class));
                break;
            case ITEM_SEND_DB:
                startActivity(new Intent(SyncSettingsListActivity.this, SendDBActivity.class));
                break;
            default: throw new IllegalArgumentException("Unknown id");
        }
    };

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so its only cancel
     * button is the sole way to close it.
     */
    private void showGSMSyncInDevelopmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.in_development));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.gsm_sync_in_development)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }
}
