/*
 * ParamsManager keeps a static in-memory map of Param objects copied from ParamsDataSource and
 * uses the flags of a shared DataAccessControl to decide whether a thread reads that map, waits,
 * or goes straight to the data source. Each public get, add, update and delete call starts its own
 * thread, which polls the flags with short sleeps. Reads deliver results to registered
 * ParamListener callbacks through RemoteCallbackList broadcasts. Writes change both the data
 * source and the map. The constructor calls sync(), which starts a ParamsWorker thread to reload
 * the map; once a retry limit is passed, operations work on the data source directly.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.service.ParamListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.HashMap;

public class ParamsManager {
    private static final String TAG_DEBUG = "AppCore.service.managers.ParamsManager";

    /**
     * Bundle key under which the whole parameter map is handed to onParamsLoaded.
     */
    public static final String GET_PARAMS = "allParamsHashMap";

    /**
     * Static and shared with ParamsWorker and every instance; each constructor call replaces it
     * with a fresh DataAccessControl.
     */
    private static DataAccessControl dataAccessControl;


    /**
     * Shared cache keyed by Param.key; ParamsWorker clears it and then reassigns it to the map
     * returned by getAllParams, and every access here is bracketed by
     * lockReadWrite/unlockReadWrite.
     */
    private static HashMap<String, Param> mParamsMap = new HashMap<>();
    private static ParamsDataSource paramsDataSource;
    /**
     * Per-instance listener registry; all results are delivered through it, never returned.
     */
    private final RemoteCallbackList<ParamListener> mParamsListeners;

    /**
     * The data source and dataAccessControl must be assigned before sync(), because sync() reads
     * the flags and the worker it starts reads paramsDataSource.
     */
    public ParamsManager(Context context) {

        mParamsListeners = new RemoteCallbackList<>();

        paramsDataSource = ParamsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        sync();
    }

    /**
     * Clears only the shared data source reference; registered listeners and the cached map are
     * left as they are.
     */
    public void close() {

        paramsDataSource = null;

        Log.d(TAG_DEBUG,"CLOSE");
    }

    /**
     * Null listeners are ignored, and RemoteCallbackList handles registration of the listener.
     */
    public void setParamListener(ParamListener listener) {
        Log.d(TAG_DEBUG,"setParamListener(//)1");
        if (listener != null) {
            this.mParamsListeners.register(listener);
            Log.d(TAG_DEBUG,"setParamListener(//)2");
        }
    }

    public void unsetParamListener(ParamListener listener) {
        Log.d(TAG_DEBUG,"unsetParamListener(//)1");
        if (listener != null) {
            this.mParamsListeners.unregister(listener);
            Log.d(TAG_DEBUG,"unsetParamListener(//)2");
        }
    }

    //************************ get ****************************

    public void getParams() {
        // Returns at once; the map arrives later through onParamsLoaded on a background thread.
        Log.d(TAG_DEBUG,"getParams()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_Params();}
        }).start();
    }

    public void getParam(final String key) {
        // The result is sent to every registered listener through onParamLoaded, not just to the
        // caller; key is final so the anonymous Runnable can capture it.
        Log.d(TAG_DEBUG,"getParam(" + key + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_Param(key);}
        }).start();
    }

    //************************ add ****************************

    public void addParam(final Param param) {
        // param.key is read on the calling thread, so a null param throws here rather than in the
        // worker.
        Log.d(TAG_DEBUG,"addParam key=" + param.key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                adderParam(param);}
        }).start();
    }

    //************************ upd ****************************

    public void updateParam(final Param param) {
        Log.d(TAG_DEBUG,"updateParam key=" + param.key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                updaterParam(param);}
        }).start();
    }

    //************************ del ****************************

    public void deleteParam(final Param param) {
        Log.d(TAG_DEBUG,"deleteParam key=" + param.key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleterParam(param);}
        }).start();
    }

    //********************** PRIVATE **************************


    private void get_Params() {
        // Polls until one branch broadcasts: cached map when readable, data source after the sync
        // or unreadable retry limits are exceeded.
        boolean loop = true;
        int loopCount = 0;
        while (loop) {

            // Sync pending: every pass sleeps 120 ms and calls sync() again, which starts another
            // ParamsWorker while either flag is still set; after 121 passes, about 14.5 s, it
            // gives up on the cache.
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                loopCount++;
                try { Thread.sleep(120);
                sync();} catch (InterruptedException e) { e.printStackTrace();}
                if (loopCount > 120) {
                    // RemoteCallbackList allows only one broadcast at a time, so begin/finish
                    // pairs are serialized on the list itself.
                    synchronized (this.mParamsListeners) {
                    try {

                        final int N = this.mParamsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mParamsListener N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            Bundle b = new Bundle();
                            // The class loader lets the Param values inside the serialized map be
                            // resolved when the Bundle is read.
                            b.setClassLoader(Param.class.getClassLoader());
                            // Fallback reads straight from the data source without taking the
                            // read/write lock.
                            b.putSerializable(GET_PARAMS, paramsDataSource.getAllParams());
                            this.mParamsListeners.getBroadcastItem(i).onParamsLoaded(b);
                        }
                        this.mParamsListeners.finishBroadcast();

                    } catch (RemoteException e) { this.mParamsListeners.finishBroadcast(); e.printStackTrace();}
                    }
                    loop = false;
                }
            } else if (dataAccessControl.isReadable) {

                // The lock is held for the whole broadcast so the cached map cannot be replaced or
                // edited while it is being put into bundles; finally releases it even on failure.
                dataAccessControl.lockReadWrite();

                synchronized (this.mParamsListeners) {
                try {
                    final int N = this.mParamsListeners.beginBroadcast();
                    Log.d(TAG_DEBUG, "mParamsListener N = " + N);
                    for (int i = 0; i < N; i++) {
                        Log.d(TAG_DEBUG, "index=" + i);
                        Bundle b = new Bundle();
                        b.setClassLoader(Param.class.getClassLoader());
                        b.putSerializable(GET_PARAMS, mParamsMap);
                        this.mParamsListeners.getBroadcastItem(i).onParamsLoaded(b);
                    }
                    this.mParamsListeners.finishBroadcast();
                } catch (RemoteException e) {
                    this.mParamsListeners.finishBroadcast();
                    e.printStackTrace();
                } finally {
                    dataAccessControl.unlockReadWrite();
                }
                }
                loop = false;

            } else {
                // Neither sync pending nor readable: waits 123 ms per pass, and after 101 passes,
                // about 12.4 s, falls back to the data source.
                loopCount++;
                try { Thread.sleep(123);} catch (InterruptedException e) { e.printStackTrace();}
                if (loopCount > 100) {
                    synchronized (this.mParamsListeners) {
                    try {

                        final int N = this.mParamsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mParamsListener N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            Bundle b = new Bundle();
                            b.setClassLoader(Param.class.getClassLoader());
                            b.putSerializable(GET_PARAMS, paramsDataSource.getAllParams());
                            this.mParamsListeners.getBroadcastItem(i).onParamsLoaded(b);
                        }
                        this.mParamsListeners.finishBroadcast();

                    } catch (RemoteException e) { this.mParamsListeners.finishBroadcast(); e.printStackTrace();}
                    }

                    loop = false;
                }

            }
        }
    }

    /**
     * Same three-branch polling as get_Params for a single key; mParamsMap.get returns null for an
     * absent key, so listeners can receive null.
     */
    private void get_Param(String key) {
        boolean loop = true;
        int loopCount = 0;
        while (loop) {

            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                loopCount++;
                try { Thread.sleep(120);
                sync();} catch (InterruptedException e) { e.printStackTrace();}
                if (loopCount > 120) {
                    synchronized (this.mParamsListeners) {
                    try {

                        final int N = this.mParamsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mParamsListener N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);

                            this.mParamsListeners.getBroadcastItem(i).onParamLoaded(paramsDataSource.getParamByKey(key));
                        }
                        this.mParamsListeners.finishBroadcast();

                    } catch (RemoteException e) { this.mParamsListeners.finishBroadcast(); e.printStackTrace();}
                    }
                    loop = false;
                }
            } else if (dataAccessControl.isReadable) {

                dataAccessControl.lockReadWrite();

                synchronized (this.mParamsListeners) {
                try {
                    final int N = this.mParamsListeners.beginBroadcast();
                    Log.d(TAG_DEBUG, "mParamsListener N = " + N);
                    for (int i = 0; i < N; i++) {
                        Log.d(TAG_DEBUG, "index=" + i);
                        this.mParamsListeners.getBroadcastItem(i).onParamLoaded(mParamsMap.get(key));
                    }
                    this.mParamsListeners.finishBroadcast();
                } catch (RemoteException e) {
                    this.mParamsListeners.finishBroadcast();
                    e.printStackTrace();
                } finally {
                    dataAccessControl.unlockReadWrite();
                }
                }
                loop = false;

            } else {
                loopCount++;
                try { Thread.sleep(121);} catch (InterruptedException e) { e.printStackTrace();}
                // This wait uses 121 ms passes and a limit of 121, about 14.6 s.
                if (loopCount > 120) {
                    synchronized (this.mParamsListeners) {
                    try {

                        final int N = this.mParamsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mParamsListener N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            this.mParamsListeners.getBroadcastItem(i).onParamLoaded(paramsDataSource.getParamByKey(key));
                        }
                        this.mParamsListeners.finishBroadcast();

                    } catch (RemoteException e) { this.mParamsListeners.finishBroadcast(); e.printStackTrace();}
                    }

                    loop = false;
                }

            }
        }
    }

    /**
     * Writes wait until the state is both readable and writable; at 98 ms per pass, the fallback
     * starts after 301 passes, about 29.5 s.
     */
    private void adderParam(Param param) {
        boolean loop = true;
        int loopCount = 0;
        while (loop) {

            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {

                dataAccessControl.lockReadWrite();

                try {
                    Param paramNew = paramsDataSource.createParam(param);
                    // The map is keyed by the key of the Param returned from the data source, not
                    // the one passed in.
                    mParamsMap.put(paramNew.key, paramNew);
                } finally {
                    dataAccessControl.unlockReadWrite();
                }
                loop = false;

            } else {

                loopCount++;
                try { Thread.sleep(98);} catch (InterruptedException e) { e.printStackTrace();}
                if (loopCount > 300) {
                    // Fallback writes to the data source only, outside the lock, and calls
                    // refresh() instead of touching the cached map.
                    paramsDataSource.createParam(param);
                    dataAccessControl.refresh();
                    loop = false;
                }
            }
        }
    }

    private void updaterParam(Param param) {
        boolean loop = true;
        int loopCount = 0;
        while (loop) {

            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {

                dataAccessControl.lockReadWrite();

                try {
                    Param paramNew = paramsDataSource.updateParam(param);
                    // The returned Param replaces the cached entry for its key.
                    mParamsMap.put(paramNew.key, paramNew);
                } finally {
                    dataAccessControl.unlockReadWrite();
                }
                loop = false;

            } else {

                loopCount++;
                try { Thread.sleep(98);} catch (InterruptedException e) { e.printStackTrace();}
                if (loopCount > 300) {
                    // Unlike adderParam, refresh() is called before the data source write, and the
                    // map is again left unchanged.
                    dataAccessControl.refresh();
                    paramsDataSource.updateParam(param);
                    loop = false;
                }
            }
        }
    }

    private void deleterParam(Param param) {
        boolean loop = true;
        int loopCount = 0;
        while (loop) {

            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {

                dataAccessControl.lockReadWrite();

                try {
                    paramsDataSource.deleteParam(param);
                    // The cached entry is removed by the key of the passed Param.
                    mParamsMap.remove(param.key);
                } finally {
                    dataAccessControl.unlockReadWrite();
                }
                loop = false;

            } else {

                loopCount++;
                try { Thread.sleep(98);} catch (InterruptedException e) { e.printStackTrace();}
                if (loopCount > 300) {
                    dataAccessControl.refresh();
                    // Fallback deletes from the data source without the lock; the cached entry is
                    // not removed here.
                    paramsDataSource.deleteParam(param);
                    loop = false;
                }
            }
        }
    }

    /**
     * A worker starts only when a sync or refresh is pending, and startSync is called before the
     * thread starts.
     */
    private void sync() {
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {

            dataAccessControl.startSync();

            Thread thread = new Thread(new ParamsWorker());
            thread.start();
            Log.d(TAG_DEBUG,"sync() thread started");
        }
    }

    //\********WORKER********\\

    private static final class ParamsWorker implements Runnable {

        public ParamsWorker() {
        }

        /**
         * Waits only for isWritable, in 13 ms steps; after 101 waits, about 1.3 s, it reports
         * failedSync and leaves the map unchanged.
         */
        @Override
        public void run() {
            boolean loop = true;
            int loopCount = 0;
            while (loop) {
                if (dataAccessControl.isWritable) {
                    dataAccessControl.lockReadWrite();
                    // The old map is cleared and then replaced under the lock, so readers holding
                    // the lock never see a partial swap.
                    mParamsMap.clear();
                    mParamsMap = paramsDataSource.getAllParams();

                    // refreshed() is called while the lock is still held, and finishSync only
                    // after the lock is released.
                    dataAccessControl.refreshed();
                    dataAccessControl.unlockReadWrite();

                    dataAccessControl.finishSync();
                    loop = false;

                    Log.e(TAG_DEBUG,"ParamsWorker PARAM LIST CREATED");
                } else {
                    try { Thread.sleep(13);
                        loopCount++;
                        Log.e(TAG_DEBUG,"ParamsWorker WAITED");} catch (InterruptedException e) { e.printStackTrace();}
                    if (loopCount > 100) {
                        dataAccessControl.failedSync();
                        loop = false;
                        Log.e(TAG_DEBUG,"ParamsWorker PARAM LIST NOT CREATED");
                    }
                }
            }
        }
    }
}
