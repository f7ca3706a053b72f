/*
 * Starts NearbyActiveService and binds to it, then stops itself. When the binding arrives it
 * starts the server if it is not running, calling foreground() only when
 * ADTD_Activity.counterStart is 0. Stopping leads to onDestroy, which releases the binding.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;

public class StartWiFiService extends Service {
    private static final String TAG = "StartWiFiService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("StartWiFiService", "onCreate StartWiFiService");
    }

    Intent wifiIntent;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("StartWiFiService", "onStartCommand StartWiFiService");
        // Skips the start and bind once a connection has been delivered; serviceBound turns true
        // only in onServiceConnected.
        if (!serviceBound) {
            wifiIntent = new Intent(this, NearbyActiveService.class);
            this.getApplicationContext().startService(wifiIntent);
            // Flags 0 means binding alone does not create the service, which is why startService
            // runs first.
            this.bindService(wifiIntent, mConnection, 0);
        }

        return Service.START_STICKY;
    }

    private final IBinder serviceBinder = new StartWiFiServiceBinder();

    NearbyActiveService.NearbyServiceBinder binder;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("StartWiFiService", "Service bound");
            // The cast only succeeds when NearbyActiveService returns this binder type from a
            // service in the same process.
            binder = (NearbyActiveService.NearbyServiceBinder) service;
            NearbyActiveService wifiService = binder.getService();
            serviceBound = true;

            // Server setup runs only when no server is running, so repeated connections do not
            // start a second one.
            if (!wifiService.isServerRunning()) {
                wifiService.initServer();
                if (ADTD_Activity.counterStart == 0) {
                    wifiService.foreground();
                }
            }

            // The work here ends once the server is checked, so the service stops and onDestroy
            // unbinds.
            stopSelf();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("StartWiFiService", "Service disconnect");
            serviceBound = false;
        }
    };

    /**
     * Read by onStartCommand to avoid binding again; reset on disconnect and in onDestroy.
     */
    private boolean serviceBound = false;

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable("StartWiFiService", Log.VERBOSE)) {
            Log.v("StartWiFiService", "Binding service");
        }
        return serviceBinder;
    }

    public class StartWiFiServiceBinder extends Binder {
        /**
         * Lets a bound client in the same process reach this service object directly.
         */
        public StartWiFiService getService() {
            return StartWiFiService.this;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unbindService(mConnection);
        serviceBound = false;

        Log.d("StartWiFiService", "onDestroy service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
    }
}
