/*
 * Runs as a bound, sticky Android service that moves each order's photo and audio files from
 * per-order folders into one shared files directory and records the new file names on the order.
 * upgradeStorage queues the work on the disk I/O executor, where start, doUpgrade and stop run in
 * that order. For each order the files are copied, the old folder is removed and the media names
 * are saved through the matching data source before progress is counted. Start, progress and
 * finish are reported to a single optional listener by posting to the main thread, and stop ends
 * the service. Clients reach the instance through LocalBinder to set the listener and start the
 * upgrade.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnUpgradeStorageProgressListener;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class InternalUpgradeService extends Service {

    public final static String TAG = "InternalUpgradeService";

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * getService hands back the service object itself, which is usable only by clients bound from
     * the same process.
     */
    public class LocalBinder extends Binder {
        public InternalUpgradeService getService() {
            return InternalUpgradeService.this;
        }
    }

    OnUpgradeStorageProgressListener onInternalUpgradeProgressListener;

    /**
     * This is true from start until stop on the executor thread, and isDataUpgrading exposes it to
     * callers on other threads.
     */
    private boolean isDataUpgrading = false;
    /**
     * totalSize is set only when there is at least one order, so getUpgradingProgress is never
     * reached with a zero total. currentSize counts the orders finished so far.
     */
    private int totalSize = 0;
    private int currentSize = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed. No work
        // restarts from here, because upgrading begins only through upgradeStorage.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    public void setOnInternalUpgradeProgressListener(OnUpgradeStorageProgressListener onInternalUpgradeProgressListener) {
        this.onInternalUpgradeProgressListener = onInternalUpgradeProgressListener;
    }

    public void removeOnJobDataProgressListener() {
        onInternalUpgradeProgressListener = null;
    }

    public void upgradeStorage() {
        // onJobStarted is posted before any copying and onFinish after the last order, both on the
        // main thread.
        Runnable runUpgrading = () -> {
            start();
            doUpgrade();
        };

        AppDTLab.Companion.getAppExecutors().diskIO().execute(runUpgrading);
    }

    private void doUpgrade(){
        upgradeOrdersStorage();
        stop();
    }

    private void upgradeOrdersStorage() {
        ArrayList<Detail> totalOrders = new ArrayList<>();

        totalOrders.addAll(getOrdersForUpgrading());

        // With nearby sync off, temp orders are not upgraded and their folders are deleted
        // outright, so their files are removed rather than moved.
        if (SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext()))
            totalOrders.addAll(getTempOrdersForUpgrading());
        else
            deleteTempOrdersDirectories();

        Log.d(TAG, "total orders size" + totalOrders.size());

        if (totalOrders.size() > 0) {

            totalSize = totalOrders.size();

            for (Detail order : totalOrders){
                upgradeOrderStorage(order);
            }
        }
    }

    private void upgradeOrderStorage(Detail order){

        CopyFilesHelper copyFilesHelper = new CopyFilesHelper();

        String orderImagesSrc = "";

        // Default orders use top-level folders named by id, while temp orders use folders nested
        // under temp_orders.
        if (order.typeDetail == ConstantsValues.DEFAULT_DETAIL)
            orderImagesSrc = FileManager.FILES_DIRECTORY("order" + order._id);
        else if (order.typeDetail == ConstantsValues.TEMP_DETAIL)
            orderImagesSrc = FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + order._id);

        // A failed copy returns null and leaves its source folder; the stored names are kept then.
        String photos = upgradeFiles(orderImagesSrc,copyFilesHelper);
        if (photos != null) order.photos = photos;

        String orderRecordsSrc = "";

        if (order.typeDetail == ConstantsValues.DEFAULT_DETAIL)
            orderRecordsSrc = FileManager.FILES_DIRECTORY("order_record" + order._id);
        else if (order.typeDetail == ConstantsValues.TEMP_DETAIL)
            orderRecordsSrc = FileManager.FILES_DIRECTORY("temp_orders_records" + File.separator + "order_record" + order._id);


        String audios = upgradeFiles(orderRecordsSrc, copyFilesHelper);
        if (audios != null) order.audios = audios;

        updateOrder(order);
    }

    private String upgradeFiles(String path, CopyFilesHelper copyFilesHelper){

        File srcDir = new File(path);

        //**********for refreshing database****************
        String fileNames = "";
        StringBuilder sb = new StringBuilder();
        // listFiles returns null for a missing folder, and that is treated like an empty one:
        // nothing is copied, the result is an empty string, and the order's stored names are
        // replaced with it.
        File[] files = srcDir.listFiles();

        if (files != null && files.length > 0)
        {
            for (File file : files){
                sb.append(file.getName()).append(";");
            }

            if (sb.length() > 0) {
                // This drops the trailing separator, so files a.jpg and b.jpg give a.jpg;b.jpg.
                sb.delete(sb.length() - 1, sb.length());
                fileNames = sb.toString();
                Log.e(TAG, "New Path = " + fileNames);
            }

            try {
                copyFilesHelper.copyDirectory(srcDir, new File(FilePaths.FILES_DIRECTORY));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // This runs after a successful copy or when there was nothing to copy, so the source
        // folder is removed in both cases.
        CopyFilesHelper.deleteRecursive(srcDir);

        return sb.toString();
    }

    private void updateOrder(Detail order){
        if (order.typeDetail == ConstantsValues.DEFAULT_DETAIL)
            DetailsDataSource.getInstance().updateOrderMedia(order);
        else if (order.typeDetail == ConstantsValues.TEMP_DETAIL)
            TempDetailsForConfirmingDataSource.getInstance().updateOrderMedia(order);

        // Incremented before the progress is read: with 10 orders the first one reports 10%.
        currentSize++;

        final int progress = getUpgradingProgress();

        // progress is captured in a final local because the lambda runs later on the main thread
        // while this thread keeps counting.
        AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
            if (onInternalUpgradeProgressListener != null)
                onInternalUpgradeProgressListener.onProgress(progress);
        });
    }

    private void start(){
        isDataUpgrading = true;

        AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
            if (onInternalUpgradeProgressListener != null)
                onInternalUpgradeProgressListener.onJobStarted();
        });
    }

    private void stop() {
        isDataUpgrading = false;

        AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
            if (onInternalUpgradeProgressListener != null)
                onInternalUpgradeProgressListener.onFinish();
        });

        stopSelf();
    }

    public ArrayList<Detail> getOrdersForUpgrading() {
        return DetailsDataSource.getInstance().getAllOrders();
    }

    public ArrayList<Detail> getTempOrdersForUpgrading() {
        return TempDetailsForConfirmingDataSource.getInstance().getAllOrders();
    }

    private void deleteTempOrdersDirectories(){

        String path = FileManager.FILES_DIRECTORY("temp_orders");
        CopyFilesHelper.deleteRecursive(new File(path));

        path = FileManager.FILES_DIRECTORY("temp_orders_records");
        CopyFilesHelper.deleteRecursive(new File(path));
    }

    private int getUpgradingProgress(){
        // This rounds the share of orders done: with 3 orders, 1 done gives 33 and 2 done gives
        // 67. Counts above totalSize are capped at 100.
        return currentSize <= totalSize ? Math.round(currentSize * 100f / totalSize) : 100;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean isDataUpgrading(){
        return isDataUpgrading;
    }
}
