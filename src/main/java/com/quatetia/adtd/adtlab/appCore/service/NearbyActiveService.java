/*
 * Keeps a Nearby advertising server alive inside a bound, sticky service and reacts to status
 * broadcasts about it. A client binds through NearbyServiceBinder and calls initServer, which
 * registers the status receiver and creates the NearbyConnectionServer. The client may then call
 * foreground or background to show or remove an ongoing notification; that notification's action
 * restarts the service with "Stop_Service", which stops it. The receiver shares connectionServer
 * and isServerRunning with the public methods. An advertising-started status can trigger one sync
 * broadcast gated by a shared-preference flag, and a recreate status replaces the server.
 * onDestroy unregisters the receiver and tears the server down.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionServer;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySync;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

public class NearbyActiveService extends Service {

    /**
     * Action that br is registered for in initServer; senders put the status code in the int extra
     * "nearby_service_action".
     */
    public static final String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService";

    /**
     * Null before initServer and after cancelConnection; recreateServer swaps in a new instance.
     */
    NearbyConnectionServer connectionServer;

    private static final String TAG = NearbyActiveService.class.getSimpleName();

    private static final int NOTIFICATION_ID = 1;

    /**
     * Set false on create and destroy and true by any broadcast br receives, so it tracks received
     * status rather than connectionServer.isAdvertising().
     */
    private boolean isServerRunning;

    private final IBinder serviceBinder = new NearbyServiceBinder();

    /**
     * Guards unregisterReceiver in onDestroy, since unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isServerRunning = false;
        Log.d(TAG, "onCreate Service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    @Override
    public int onStartCommand(final Intent start_intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand Service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // check and work with what comes from intent
        if (start_intent != null) {
            Log.d(TAG, "intent != null");
            if (start_intent.getAction() != null) {
                Log.d(TAG, "intent.getAction() != null");
                if (start_intent.getAction().equals("Stop_Service")) {
                    Log.d(TAG, "intent.getAction().equals(ConstantsValues.STOP_SERVICE)");
                    stopSelf();
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Binding service");
        }
        return serviceBinder;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
        isServerRunning = false;
        if (isReceiverRegistered) {
            unregisterReceiver(br);
        }
        // Runs after the receiver is gone, so no recreate status can build a new server once
        // teardown has begun.
        cancelConnection();
        super.onDestroy();
    }

    /**
     * Must run after binding and before the server is needed. The receiver is registered before
     * the server exists, so status broadcasts from the new server reach br.
     */
    public void initServer() {
        Log.d(TAG, "NearbyActiveService initServer");
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
        registerReceiver(br, filter);
        isReceiverRegistered = true;
        // Arms the one-time sync check that br performs on the next advertising-started status.
        SharedPreferenceHelper.setNeedSyncAfterStartAdvertising(AppDTLab.Companion.getContext(), true);
        connectionServer = new NearbyConnectionServer();
    }

    /**
     * Stops advertising, disconnects endpoints, then stops them, and finally drops the reference.
     * When no server exists it only logs and leaves the field null.
     */
    public void cancelConnection() {
        Log.d(TAG, "cancelConnection");
        if (null != connectionServer) {
            connectionServer.stopAdvertising();
            connectionServer.disconnectFromAllEndpoints();
            connectionServer.stopAllEndpoints();
        }
        connectionServer = null;
    }

    /**
     * The advertising state is only logged; the result is the flag set by br.
     */
    public boolean isServerRunning() {
        Log.d(TAG, "isServerRunning =" + isServerRunning);
        if (connectionServer != null)
            Log.d(TAG, "isAdvertising =" + connectionServer.isAdvertising());
        return isServerRunning;
    }

    public void foreground() {
        Log.d(TAG, "startForeground(NOTIFICATION_ID, createNotification())");
        // Reusing NOTIFICATION_ID means a repeated call replaces the same notification instead of
        // adding another.
        startForeground(NOTIFICATION_ID, createNotification());
    }

    public void background() {
        // Passing true removes the notification too; the service itself keeps running while bound
        // or started.
        stopForeground(true);
    }

    /**
     * The notification carries a "turn off" action that restarts this service with the stop
     * action, and a tap opens MainMenuActivity.
     */
    private Notification createNotification() {
        Intent stopIntent = new Intent(this, NearbyActiveService.class);
        stopIntent.setAction("Stop_Service");

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh the same
        // PendingIntent.
        PendingIntent pendingStopIntent = PendingIntent.getService(
                this,
                0,
                stopIntent,
                getPendingFlags()
        );

        NotificationCompat.Builder builder;
        String myChanelID = "";
        // Notification channels exist only from API 26; below that no channel is created and the
        // builder's channel ID is unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myChanelID = createChannel();
        }

        builder = new NotificationCompat.Builder(this, myChanelID)
                .setContentTitle(getString(R.string.foreground_notification_title))
                .setContentText(getString(R.string.foreground_notification_message))
                .addAction(android.R.drawable.ic_delete, getString(R.string.turn_off), pendingStopIntent);

        builder.setSmallIcon(R.drawable.ic_notif_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square_middle));

        Intent activityIntent = new Intent(this, MainMenuActivity.class);
        PendingIntent activityPendingIntent =
                PendingIntent.getActivity(this, 0, activityIntent, getPendingFlags());
        builder.setContentIntent(activityPendingIntent);

        return builder.build();
    }

    private int getPendingFlags() {
        // FLAG_IMMUTABLE exists from API 23, and apps targeting API 31 or later must state
        // mutability on every PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String name = "DTLab Nearby notification chanel";
        String id = "com.quatetia.adtd.adtlab.nearby";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return id;
    }

    /**
     * Status receiver that decides between a one-time cache sync and rebuilding the advertising
     * server.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("nearby_service_action", 0);

            // Set for every broadcast, whatever its action code.
            isServerRunning = true;

            Log.d(TAG, "onReceive");
            boolean needTrySync = SharedPreferenceHelper.needSyncAfterStartAdvertising(context);
            Log.d(TAG, "needTrySync =" + needTrySync);
            // 64: advertising started
            Log.d(TAG, "NEARBY_ADVERTISING_STARTED =" + (action == 64));

            // A sync is considered only while the flag armed by initServer is still set.
            if ((action == ConstantsValues.NEARBY_ADVERTISING_STARTED) && needTrySync) {
                int elsOnBazaCount = NeedSyncElsDataSource.getInstance().getNeedSyncElsCount();
                // Only a non-main device counts pending confirmation details; a main device checks
                // the sync table alone.
                int detailsForConfirmingCount = (!SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext())) ?
                        TempDetailsForConfirmingDataSource.getInstance().getDetailsListSize() :
                        0;

                if (elsOnBazaCount > 0
                        || detailsForConfirmingCount > 0) {
                    Log.d(TAG, "DATABASE CONTAINS CACHE");
                    // Cleared before sending, so later advertising-started broadcasts skip the
                    // sync. For example, with 3 cached rows the first such broadcast sends and
                    // clears, and a second one sends nothing. With 0 rows the flag stays set and
                    // the next start checks again.
                    SharedPreferenceHelper.setNeedSyncAfterStartAdvertising(context, false);
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    AppDTLab.Companion.getContext().sendBroadcast(syncIntent);
                }
            } else if (action == ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE) {
                // 74: advertising has to be recreated
                NearbySync nearbySync = NearbySync.getInstance();
                // Rebuilding is skipped while a sync runs or a connection request is pending, so
                // an active exchange is not torn down.
                if (!nearbySync.isNearbySyncRunning() && !nearbySync.isConnectionRequestSent()) {
                    recreateServer();
                }

            }

        }
    };

    /**
     * Teardown runs only when the current server is advertising; a server that exists but is not
     * advertising is simply replaced.
     */
    private void recreateServer() {
        if (connectionServer != null && connectionServer.isAdvertising()) {
            cancelConnection();
        }

        connectionServer = new NearbyConnectionServer();
    }

    /**
     * Works only for clients in the same process: getService hands back the service object itself,
     * so clients call initServer and the other public methods on it directly.
     */
    public class NearbyServiceBinder extends Binder {
        public NearbyActiveService getService() {
            return NearbyActiveService.this;
        }
    }
}
