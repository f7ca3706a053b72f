/*
 * Keeps an in-memory cache of CAD_CAM records in three adjacent windows (previous, current, next),
 * serves reads from it to remote listeners registered in a RemoteCallbackList, and sends writes
 * straight to CAD_CAMsDataSource. Each public request method starts a new thread that runs a
 * private polling loop: the loop checks flags on a shared DataAccessControl, sleeps and retries,
 * and then either answers from a window or calls sync. sync starts a CAT_CAMsWorker thread that
 * reloads or shifts the windows. The windows, their offsets, the total count, the data source and
 * the access control are all static, so every instance shares them. The constructor must run
 * first, because it sets the data source and access control that every other path reads.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CadCamsManager {

    /**
     * Log tag used by every Log call in this class, including those made from the static worker.
     */
    private static final String TAG_DEBUG = "AppCore.service.managers.CAT_CAMsManager";
    //tags to request manager
    public static final String GET_CAT_CAM = "AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM";
    /**
     * Bundle key under which get_CAT_CAMs puts the unsorted id-to-record map it passes to
     * onCAD_CAMsLoaded.
     */
    public static final String GET_CAT_CAMS = "AppCore.service.managers.CAT_CAMsManagerAllCAT_CAMs";

    /**
     * Static, so the static CAT_CAMsWorker can reach it without an outer instance. The constructor
     * sets it and close() sets it back to null.
     */
    private static CAD_CAMsDataSource CAT_CAMsDataSource;
    /**
     * Shared coordination object for all request loops and the worker. They read its isReadable,
     * isWritable, isNeedRefresh and isNeedSync flags and call its lock, unlock, refresh,
     * startSync, finishSync and failedSync methods. Each construction replaces it for every
     * instance.
     */
    private static DataAccessControl dataAccessControl;

    /**
     * The call sync(0, 200) starts a worker only if the new DataAccessControl already reports
     * isNeedSync or isNeedRefresh. In that case the worker's startPos==0 path fills Now with rows
     * from offset 0 and Next with rows from offset 200, each asking for 200 rows.
     */
    public CadCamsManager(Context context) {
        CAT_CAMsDataSource = CAD_CAMsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        sync(0, 200);   //creates list
    }

    /**
     * Only the data-source reference is cleared; the registered listeners, the cached windows and
     * the access control are left as they are.
     */
    public void close() {
        CAT_CAMsDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }


    //LISTENERS:
    //MUST BE PRIVATE!!!!!
    private final RemoteCallbackList<CAD_CAMListener> mGET_CAT_CAMsListeners = new RemoteCallbackList<>();

        //get listener WITHOUT locker and WITHOUT threading!
    public void setCAT_CAMListener(CAD_CAMListener listener) {
        // A null listener is ignored without logging anything.
        if (listener != null) {
            mGET_CAT_CAMsListeners.register(listener);
            Log.d(TAG_DEBUG, "setCAT_CAMListener(//)2");
        }
    }
    /**
     * A null listener is ignored, mirroring setCAT_CAMListener.
     */
    public void unsetCAT_CAMListener(CAD_CAMListener listener) {
        if (listener != null) {
            mGET_CAT_CAMsListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetCAT_CAMListener(//)2");
        }
    }


    //METHODS
    public void getCAT_CAMs(final long startPos, final long count) {

        // Returns at once. The answer arrives later on a new thread through onCAD_CAMsLoaded and
        // onSortedCAD_CAMsLoaded, or through onSortedCAD_CAMsLoaded alone with an empty list when
        // the request gives up. Concurrent calls each get their own thread and loop.
        Log.d(TAG_DEBUG, "getCAT_CAMs(startPos="+startPos+", count="+count+")" );
        Thread myThread;
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_CAT_CAMs(startPos, count);
            }
        });
        myThread.start();
    }

    public void getCAT_CAM(final String id) {

        // The answer arrives later through onCAD_CAMLoaded, sent to every registered listener
        // rather than only to the caller.
        Log.d(TAG_DEBUG, "getCAT_CAMFromListById(" + id + ")");
        Thread myThread;
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_CAT_CAMFromListById(id);
            }
        });
        myThread.start();
    }

    public void addCAT_CAM(final CAD_CAM cat_cam) {

        // cat_cam.name is read here on the caller's thread, so a null argument throws
        // NullPointerException before any thread is started.
        Log.d(TAG_DEBUG, "CAD_CAM name=" + cat_cam.name);
        Thread myThread;
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                add_CAT_CAM(cat_cam);
            }
        });
        myThread.start();
    }

    public void updateCAT_CAM(final CAD_CAM cat_cam) {

        // The fields _id and name are read on the caller's thread before the update thread starts.
        Log.d(TAG_DEBUG, "updateCAD_CAM id=" + cat_cam._id + " name=" + cat_cam.name);
        Thread myThread;
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                update_CAT_CAM(cat_cam);
            }
        });
        myThread.start();
    }
    public void deleteCAT_CAM(final CAD_CAM cat_cam) {

        // The deletion itself runs on the new thread, and so does the removal from the Now window.
        Log.d(TAG_DEBUG, "deleteCAD_CAM id=" + cat_cam._id + " name=" + cat_cam.name);
        Thread myThread;
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                delete_CAT_CAM(cat_cam);
            }
        });
        myThread.start();
    }



//REAL METHODS
        //REAL FUNC to get lists and notify listeners (use from thread***)
    private void get_CAT_CAMs(long startPos, long count) {

        // The loop ends only when notExecuted is cleared. One attempt counter is shared by every
        // branch, so the give-up limits of 320, 100 and 400 are reached sooner when branches
        // alternate.
        boolean notExecuted = true;
        int getCAT_CAMsAttempts = 0;

        while (notExecuted)
        {
            // CHECK n <> NEED REFRESH <> NEED SYNC
            if ((dataAccessControl.isNeedRefresh) || (dataAccessControl.isNeedSync))
            {
                // This branch runs while a refresh or sync is pending. Each round sleeps 41 ms and
                // calls sync again; if every round lands here, giving up takes 321 rounds, roughly
                // 13.2 s of sleep.
                getCAT_CAMsAttempts++;
                Log.d(TAG_DEBUG, "needRefresh or sync");
                try {
                    //thread wait - not a good solution (interference in iSync?)
                    Thread.sleep(41);
                    // sync starts a new worker only while a flag still asks for one, so repeated
                    // rounds do not each start a worker unless the flags allow it.
                    sync(startPos,count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getCAT_CAMsAttempts > 320)
                {
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");

                    // Listener broadcasts from several threads are serialized on the list itself.
                    // RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a
                    // time and throws IllegalStateException on a nested begin.
                    synchronized (mGET_CAT_CAMsListeners) {
                    try {
                        // Broadcast to all clients the new value.
                        //get lists needed
                    final int N = mGET_CAT_CAMsListeners.beginBroadcast();
                    for (int i = 0; i < N; i++) {

                        ArrayList<CAD_CAM> sortedCAT_CAMsList = new ArrayList<>();

                        // A timed-out request is reported as an empty sorted list;
                        // onCAD_CAMsLoaded is not called on this path.
                        mGET_CAT_CAMsListeners.getBroadcastItem(i).onSortedCAD_CAMsLoaded(sortedCAT_CAMsList);
                    }
                    // Broadcast to all clients the new value.
                    mGET_CAT_CAMsListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        // finishBroadcast is also called here, so a listener that throws
                        // RemoteException still leaves the list ready for the next broadcast.
                        mGET_CAT_CAMsListeners.finishBroadcast();
                        e.printStackTrace();
                    }
                    }
                    //LetList is Failed
                    notExecuted = false;
                }
            }
            else
            {   //CHECK READABLE
                    // Only when readable does the loop take the lock and look at the windows.
                    // Every branch below releases the lock before sleeping or broadcasting.
                    if (dataAccessControl.isReadable){
                        Log.d(TAG_DEBUG, "READABLE");
                        //lock DB
                        dataAccessControl.lockReadWrite();
                        // mCAT_CAMsCount stays at -1 until a worker has run, so until then any
                        // startPos of 0 or more fails this check and the caller gets an empty
                        // list.
                        if (startPos < mCAT_CAMsCount) {
                            Log.d(TAG_DEBUG, "startPos = OK");
                            //CAT_CAMsMap PREV <- или NOW <- или NEXT <- или ПЕРЕСОЗДАТЬ!!!!!!!!!!!!!!
                            HashMap<String, CAD_CAM> readedMap = new HashMap<>();
                            boolean readyForSend = false;
                            // The Prev window is a hit. Its map is copied before the lock is
                            // released, so the broadcast below sends the copy even if the worker
                            // started by sync then clears or refills the window. That worker
                            // either shifts Prev into Now or, if isNeedRefresh is set, reloads all
                            // three windows around startPos.
                            if (startPos == mCAT_CAMsPrevN){
                                readedMap.putAll(mCAT_CAMsMapPrev);
                                dataAccessControl.refresh();
                                dataAccessControl.unlockReadWrite();
                                readyForSend = true;
                                sync(startPos, count);
                            } else if (startPos == mCAT_CAMsNowN){
                                // The Now window is a hit. It is the only hit that neither calls
                                // refresh nor starts a resync.
                                readedMap.putAll(mCAT_CAMsMapNow);
                                readyForSend = true;
                                dataAccessControl.unlockReadWrite();
                            } else if (startPos == mCAT_CAMsNextN){
                                // The Next window is a hit. The copy is sent, and sync lets a
                                // worker move the windows forward around this startPos.
                                readedMap.putAll(mCAT_CAMsMapNext);
                                readyForSend = true;
                                dataAccessControl.refresh();
                                dataAccessControl.unlockReadWrite();
                                sync(startPos,count);
                            } else {
                                // startPos matches no window offset. A worker is asked to rebuild
                                // around it, and the loop sleeps 121 ms and checks again, normally
                                // landing on the Now hit once the worker has set mCAT_CAMsNowN to
                                // startPos.
                                Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                                dataAccessControl.refresh();
                                dataAccessControl.unlockReadWrite();
                                sync(startPos,count);
                                try {
                                    //thread wait - not a good solution (interference in iSync?)
                                    Thread.sleep(121);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                getCAT_CAMsAttempts++;
                                // After 101 attempts the loop ends with no listener call on this
                                // path.
                                if (getCAT_CAMsAttempts > 100)
                                {
                                    Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                    //LetList is Failed
                                    notExecuted = false;
                                }

                            }
                            if (readyForSend) {
                                Log.d(TAG_DEBUG, "READY FOR SEND");
                                // Serialized broadcast; see the same pattern in the timeout branch
                                // above.
                                synchronized (mGET_CAT_CAMsListeners) {
                                try {
                                    // Broadcast to all clients the new value.
                                    //get lists needed
                                    final int N = mGET_CAT_CAMsListeners.beginBroadcast();
                                    try {
                                    for (int i = 0; i < N; i++) {
                                        Log.d(TAG_DEBUG, "index=" + i);

                                        //отправить сразу:
                                        Bundle rawListBundle = new Bundle();
                                        // Sets CAD_CAM's class loader as the one this Bundle uses
                                        // when its contents are unparcelled.
                                        rawListBundle.setClassLoader(CAD_CAM.class.getClassLoader());

                                        // The whole HashMap is stored as one Serializable value,
                                        // keyed by the same strings the windows use.
                                        rawListBundle.putSerializable(GET_CAT_CAMS, readedMap);
                                        mGET_CAT_CAMsListeners.getBroadcastItem(i).onCAD_CAMsLoaded(rawListBundle);

                                        //after sort:
                                        ArrayList<CAD_CAM> sortedCAT_CAMsList = new ArrayList<>(readedMap.values());
                                        // Sorts by name ignoring case; for example "beta",
                                        // "Alpha", "gamma" become "Alpha", "beta", "gamma". The
                                        // list is rebuilt and sorted again for each listener.
                                        Collections.sort(sortedCAT_CAMsList, new IgnoreCaseComparator());
                                        Log.e(TAG_DEBUG, "2!" + sortedCAT_CAMsList.size());
                                        mGET_CAT_CAMsListeners.getBroadcastItem(i).onSortedCAD_CAMsLoaded(sortedCAT_CAMsList);
                                    }
                                    } finally {
                                        // Broadcast to all clients the new value.
                                        mGET_CAT_CAMsListeners.finishBroadcast();
                                    }
                                    // Reached only when no listener threw. A RemoteException skips
                                    // this line, so the loop runs again from the top and sends
                                    // both callbacks once more.
                                    notExecuted = false;
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                }
                            }

                        } else {  //INCORRECT startPos (IS>COUNT)
                            // Also covers the state before the first worker run (count -1) and any
                            // startPos at or past the row count, for example startPos 200 when 150
                            // rows exist.
                            Log.d(TAG_DEBUG, "startPos INVALID!");

                            synchronized (mGET_CAT_CAMsListeners) {
                            try {
                                // Broadcast to all clients the new value.
                                //get lists needed
                                final int N = mGET_CAT_CAMsListeners.beginBroadcast();
                                for (int i = 0; i < N; i++) {

                                    ArrayList<CAD_CAM> sortedCAT_CAMsList = new ArrayList<>();

                                    mGET_CAT_CAMsListeners.getBroadcastItem(i).onSortedCAD_CAMsLoaded(sortedCAT_CAMsList);
                                }
                                // Broadcast to all clients the new value.
                                mGET_CAT_CAMsListeners.finishBroadcast();
                                // The lock taken at the top of the readable branch is released
                                // here after the broadcast, and in the catch block as well.
                                dataAccessControl.unlockReadWrite();
                            } catch (RemoteException e) {
                                mGET_CAT_CAMsListeners.finishBroadcast();
                                e.printStackTrace();
                                dataAccessControl.unlockReadWrite();
                            }
                            }
                            // The request ends after the empty reply whether or not a listener
                            // threw.
                            notExecuted = false;
                        }

                    } else {  //NOT READABLE
                        // Each round here sleeps 31 ms. If every round lands here, the empty reply
                        // comes after 401 rounds, roughly 12.4 s of sleep.
                        Log.d(TAG_DEBUG, "NOT READABLE");
                        getCAT_CAMsAttempts++;
                        try {
                            //thread wait - not a good solution (interference in iSync?)
                            Thread.sleep(31);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The shared counter may already hold attempts from the other branches
                        // when this limit is checked.
                        if (getCAT_CAMsAttempts > 400)
                        {
                            Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");

                            synchronized (mGET_CAT_CAMsListeners) {
                            try {
                                // Broadcast to all clients the new value.
                                //get lists needed
                                final int N = mGET_CAT_CAMsListeners.beginBroadcast();
                                for (int i = 0; i < N; i++) {
                                    Log.d(TAG_DEBUG, "index=" + i);

                                    ArrayList<CAD_CAM> sortedCAT_CAMsList = new ArrayList<>();

                                    mGET_CAT_CAMsListeners.getBroadcastItem(i).onSortedCAD_CAMsLoaded(sortedCAT_CAMsList);
                                }
                                // Broadcast to all clients the new value.
                                mGET_CAT_CAMsListeners.finishBroadcast();
                            } catch (RemoteException e) {
                                mGET_CAT_CAMsListeners.finishBroadcast();
                                e.printStackTrace();
                            }
                            }
                            //LetList is Failed
                            notExecuted = false;
                        }
                    }
                }
            }
    }

    /**
     * Inner class used only for the sorted reply. It compares name with compareToIgnoreCase, so a
     * record whose name is null makes the sort throw NullPointerException.
     */
    class IgnoreCaseComparator implements Comparator<CAD_CAM>
    {
        /**
         * Returns a negative, zero or positive value as String.compareToIgnoreCase does for the
         * two names.
         */
        public int compare( CAD_CAM CAD_CAMFirst, CAD_CAM CAD_CAMSecond )
        {
            return CAD_CAMFirst.name.compareToIgnoreCase(CAD_CAMSecond.name) ;
        }
    }

    // data from local CAT_CAMs list and map
    private static HashMap<String, CAD_CAM> mCAT_CAMsMapPrev = new HashMap<>();
    /**
     * The Prev map (above), this Now map and the Next map below are filled by getPartCAD_CAMs and
     * read as keyed by record id, because lookups and delete use the id as the key. They are
     * static, so every instance and the worker see the same windows.
     */
    private static HashMap<String, CAD_CAM> mCAT_CAMsMapNow = new HashMap<>();
    private static HashMap<String, CAD_CAM> mCAT_CAMsMapNext = new HashMap<>();
    /**
     * Total row count read by the worker on each run. It is -1 until the first worker run, which
     * makes every get_CAT_CAMs request answer with an empty list.
     */
    private static long mCAT_CAMsCount = -1;
    /**
     * These offsets mark where each window starts; -1 means not loaded. For example, after a
     * rebuild at startPos 400 with count 200 they are Prev 200, Now 400 and Next 600.
     */
    private static long mCAT_CAMsPrevN = -1;
    private static long mCAT_CAMsNowN = -1;
    private static long mCAT_CAMsNextN = -1;

    private void get_CAT_CAMFromListById(String CAT_CAM_id) {

        // Number of listeners in the current broadcast, as returned by beginBroadcast.
        int broadcastItemCounter;
        boolean noHaveList = true;
        int getCAT_CAMAttempts = 0;
        // Unlike get_CAT_CAMs, every timeout here falls back to reading the record straight from
        // the data source, so the listeners always get an onCAD_CAMLoaded call unless a listener
        // throws.
        while (noHaveList)
        {
            //CHECK NeedRefresh and NeedSync
            if ((dataAccessControl.isNeedRefresh) || (dataAccessControl.isNeedSync))
            {
                // While a refresh or sync is pending, each round sleeps 43 ms and asks for a
                // resync around the current window.
                getCAT_CAMAttempts++;
                try {
                    //thread wait - not a good solution (interference in iSync?)
                    Thread.sleep(43);
                    // The current window offset and spacing are kept; with no window loaded the
                    // cache is rebuilt from offset 0 with the 200 rows used at construction.
                    long windowSize = (mCAT_CAMsNowN >= 0 && mCAT_CAMsNextN > mCAT_CAMsNowN) ? (mCAT_CAMsNextN - mCAT_CAMsNowN) : 200;
                    sync((mCAT_CAMsNowN >= 0) ? mCAT_CAMsNowN : 0, windowSize); //создать лист вокруг последней позиции или ничего - возьметьть в свежих - ОК
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After 321 pending rounds the cache is bypassed and the record is read from the
                // data source.
                if (getCAT_CAMAttempts > 320)
                {
                    get_CAT_CAMByIdFromDB(CAT_CAM_id);
                    noHaveList = false;
                }
            }
            else {
                //CHECK READABLE
                if (dataAccessControl.isReadable) {
                    //lock DB
                    dataAccessControl.lockReadWrite();
                    CAD_CAM readedCAD_CAM;
                    // The lookup order is Now, then Prev, then Next, and the first non-null hit
                    // wins. Each map is queried twice, once for the test and once for the value.
                    if (mCAT_CAMsMapNow.get(CAT_CAM_id) != null) {
                        readedCAD_CAM = mCAT_CAMsMapNow.get(CAT_CAM_id);
                    }
                    else if (mCAT_CAMsMapPrev.get(CAT_CAM_id) != null) {
                        readedCAD_CAM = mCAT_CAMsMapPrev.get(CAT_CAM_id);
                    }
                    else if (mCAT_CAMsMapNext.get(CAT_CAM_id) != null) {
                        readedCAD_CAM = mCAT_CAMsMapNext.get(CAT_CAM_id);
                    } else {
                        //not in the lists - GET FROM DB
                        dataAccessControl.unlockReadWrite();
                        // On a miss the lock has already been released, so the data-source read
                        // and its broadcast run without it, on this same thread. The return then
                        // ends the method.
                        get_CAT_CAMByIdFromDB(CAT_CAM_id);
                        noHaveList = false;
                        Log.d(TAG_DEBUG, "start search on DB");
                        return;
                    }

                    // Serialized broadcast. The inner finally always closes the broadcast, and the
                    // outer finally always releases the read lock.
                    synchronized (mGET_CAT_CAMsListeners) {
                    try {
                        broadcastItemCounter = mGET_CAT_CAMsListeners.beginBroadcast();
                        try {
                            for (int i = 0; i < broadcastItemCounter; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                mGET_CAT_CAMsListeners.getBroadcastItem(i).onCAD_CAMLoaded(readedCAD_CAM);
                            }
                        } finally {
                            // Broadcast to all clients the new value.
                            mGET_CAT_CAMsListeners.finishBroadcast();
                        }

                    } catch (RemoteException e) {
                        // A RemoteException is only printed. noHaveList is still cleared below, so
                        // the record is not sent again.
                        e.printStackTrace();
                    } finally {
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                    noHaveList = false;
                } //NOT READABLE
                else {
                    // Not readable: each round sleeps 33 ms, and after 401 rounds (roughly 13.2 s
                    // of sleep) the data source is read directly.
                    getCAT_CAMAttempts++;
                    try {
                        //thread wait - not a good solution (interference in iSync?)
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (getCAT_CAMAttempts > 400) {
                        get_CAT_CAMByIdFromDB(CAT_CAM_id);
                        noHaveList = false;
                    }
                }
            }
        }
    }

    // get CAT_CAM by id from DB (without thread!!!)
    private void get_CAT_CAMByIdFromDB(String CAT_CAM_id) {
        // Takes no DataAccessControl lock. Runs on the calling request thread.
        int broadcastItemCounter;
        synchronized (mGET_CAT_CAMsListeners) {
        try {
            broadcastItemCounter = mGET_CAT_CAMsListeners.beginBroadcast();
            try {
                for (int i = 0; i < broadcastItemCounter; i++) {
                    Log.d(TAG_DEBUG, "index=" + i);
                    // getCAD_CAMById is called again for every listener, so N listeners cause N
                    // data-source reads.
                    mGET_CAT_CAMsListeners.getBroadcastItem(i).onCAD_CAMLoaded(CAT_CAMsDataSource.getCAD_CAMById(CAT_CAM_id));
                }
            } finally {
                // Broadcast to all clients the new value.
                mGET_CAT_CAMsListeners.finishBroadcast();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        }
    }

// METHODS TO ActionS worked on DATA in separate thread
    private void add_CAT_CAM(CAD_CAM catCAM) {

        // Writes wait until the store is both readable and writable, because the write path takes
        // the same lock as the read path.
        boolean noAddDone = true;
        int addCAT_CAMAttempts = 0;
        while (noAddDone)
        {
            //CHECK WRITABLE
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                //lock DB for write
                dataAccessControl.lockReadWrite();
                // The record goes straight to the data source; no window is updated here, and
                // refresh() follows, as on every write path in this class.
                CAT_CAMsDataSource.createCAD_CAM(catCAM);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();

                Log.d(TAG_DEBUG, "added");
                noAddDone = false;
            } //NOT WRITABLE
            else {
                addCAT_CAMAttempts++;
                try {
                    //thread wait - not a good solution (interference in iSync?)
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After 301 rounds of 118 ms (roughly 35.5 s of sleep) the record is written
                // without taking the lock.
                if (addCAT_CAMAttempts > 300)
                {
                    CAT_CAMsDataSource.createCAD_CAM(catCAM);
                    dataAccessControl.refresh();
                    noAddDone = false;
                }

            }
        }

    }

    private void update_CAT_CAM(CAD_CAM catCAM) {
        // Same wait-then-force pattern as add_CAT_CAM, with 108 ms sleeps.
        boolean noUpdateDone = true;
        int updateCAT_CAMAttempts = 0;
        while (noUpdateDone) {
            //CHECK WRITABLE
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                //lock DB for write
                dataAccessControl.lockReadWrite();
                // Only the data source is updated; cached windows keep the old copy until a worker
                // reloads them.
                CAT_CAMsDataSource.updateCAD_CAM(catCAM);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();

                noUpdateDone = false;
            } //NOT WRITABLE
            else {
                updateCAT_CAMAttempts++;
                try {
                    //thread wait - not a good solution (interference in iSync?)
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After 301 rounds (roughly 32.5 s of sleep) the update runs without the lock.
                if (updateCAT_CAMAttempts > 300)
                {
                    CAT_CAMsDataSource.updateCAD_CAM(catCAM);
                    dataAccessControl.refresh();
                    noUpdateDone = false;
                }
            }
        }
    }

    private void delete_CAT_CAM(CAD_CAM catCAM) {
        // Same wait-then-force pattern, with 98 ms sleeps.
        boolean noDeleteDone = true;
        int deleteCAT_CAMAttempts = 0;
        while (noDeleteDone) {
            //CHECK WRITABLE
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                //lock DB for write
                dataAccessControl.lockReadWrite();
                CAT_CAMsDataSource.deleteCAD_CAM(catCAM);
                // Prev and Next may still hold the deleted record until a worker reloads them.
                mCAT_CAMsMapNow.remove(catCAM._id);//only Now is required!
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();

                noDeleteDone = false;
            } //NOT WRITABLE
            else {
                deleteCAT_CAMAttempts++;
                try {
                    //thread wait - not a good solution (interference in iSync?)
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (deleteCAT_CAMAttempts > 300)
                {
                    // After 301 rounds (roughly 29.5 s of sleep) the delete runs without the lock,
                    // and the Now window is left as it is.
                    CAT_CAMsDataSource.deleteCAD_CAM(catCAM);
                    dataAccessControl.refresh();
                    noDeleteDone = false;
                }

            }
        }
    }

    //SYNC - READ (MAKE SNAPSHOT LIST) DATA BEFORE SEND!
    private void sync(final long startPos, final long count) {

        // Does nothing unless a sync or refresh is pending, so callers can call it on every retry
        // round.
        if ((dataAccessControl.isNeedSync) || (dataAccessControl.isNeedRefresh))
        {
            //locks readWrite (reading) in other methods (WAITING END SYNC)
            dataAccessControl.startSync();

            //CREATING ACTUALIZED LIST
            //PASS NEW THREAD
            new Thread(new CAT_CAMsWorker(startPos,count)).start();
            // startSync() runs on the calling thread before the worker exists, so the
            // access-control state has already changed when this returns.
            Log.d(TAG_DEBUG,"sync(startPos="+startPos+", count="+count+") thread started");

        }
    }

    /**
     * A static nested class: it works only through the static windows, offsets, count, data source
     * and access control. Each instance serves one sync request.
     */
    private static final class CAT_CAMsWorker implements Runnable  {

        private long startPos;
        private long count;

        public CAT_CAMsWorker (long startPos, long count)
        {
            this.startPos=startPos;
            this.count=count;
        }
        //active only while creating list
        //run to create CAT_CAMsList
        public void run() {
            // The worker waits for isWritable, sleeping 104 ms per round. After 91 rounds (roughly
            // 9.5 s of sleep) it calls failedSync and ends.
            boolean createListNow = true;

            //TRY TO CREATE LIST
            int createListAttempt = 0;
            while(createListNow)
            {
                //CHECK WRITABLE
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG,"isWritable");
                    //lock DB for write
                    dataAccessControl.lockReadWrite();
                    // The row count is read fresh on each run, under the lock, before startPos is
                    // checked against it.
                    mCAT_CAMsCount = CAT_CAMsDataSource.getCAD_CAMsListSize();

                    // startPos 0 always starts fresh with no previous window. With count 200, Now
                    // loads from offset 0 and Next from offset 200, and Prev stays empty at -1.
                    if (startPos == 0) {
                        Log.d(TAG_DEBUG,"if1 START POS=0");

                        mCAT_CAMsMapPrev.clear();
                        mCAT_CAMsMapNow.clear();
                        mCAT_CAMsMapNext.clear();
                        mCAT_CAMsPrevN = -1;
                        mCAT_CAMsNowN = startPos;
                        mCAT_CAMsNextN = startPos + count;
                        // getPartCAD_CAMs is given a start offset and the window size.
                        mCAT_CAMsMapNow.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNowN, count));
                        mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN, count));
                        // The order is refreshed, then unlock, then finishSync, so the lock is
                        // released before the sync is marked finished.
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();

                        //CURRENT THREAD WILL END
                        Log.d(TAG_DEBUG,"CAD_CAM LIST CREATED");
                        createListNow =false;
                    } else {
                        Log.d(TAG_DEBUG,"else1 START POS>0");
                        // A startPos at or past the row count leads to failedSync. For example,
                        // with 150 rows, startPos 200 gives no windows.
                        if (startPos < mCAT_CAMsCount) {
                            Log.d(TAG_DEBUG,"START_POS - OK");
                            // A pending refresh forces a full reload of all three windows,
                            // whatever the current offsets.
                            if (dataAccessControl.isNeedRefresh)
                            {
                                Log.d(TAG_DEBUG,"needRefresh");

                                mCAT_CAMsMapPrev.clear();
                                mCAT_CAMsMapNow.clear();
                                mCAT_CAMsMapNext.clear();

                                // For example, startPos 400 with count 200 gives Prev 200, Now 400
                                // and Next 600.
                                mCAT_CAMsPrevN = startPos - count;
                                mCAT_CAMsNowN = startPos;
                                mCAT_CAMsNextN = startPos + count;

                                mCAT_CAMsMapPrev.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsPrevN, count));
                                mCAT_CAMsMapNow.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNowN, count));
                                mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN, count));
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG,"LIST CREATED!!!<SYNC needRefresh> <S Prev>="+mCAT_CAMsPrevN+"<S Now>="+mCAT_CAMsNowN+ "<S Next>="+mCAT_CAMsNextN);
                            } else {
                                Log.d(TAG_DEBUG,"noNeedRefresh");
                                // Backward shift, which needs one data-source read. For example,
                                // with windows at 200/400/600 and count 200, a request at 200
                                // makes Next 400, Now 200, and loads Prev from 0.
                                if (startPos == mCAT_CAMsPrevN)//move to now move now to Next last Next to create
                                {
                                    Log.d(TAG_DEBUG,"move previous to now");

                                    // Next is overwritten first, because its old contents are the
                                    // only window being dropped.
                                    mCAT_CAMsMapNext.clear(); //del last prev and create new
                                    mCAT_CAMsNextN = mCAT_CAMsNowN; //reinit next
                                    mCAT_CAMsMapNext.putAll(mCAT_CAMsMapNow); //declare new next
                                    //new map - TO BE GARBADGE (Now)
                                    mCAT_CAMsMapNow.clear();
                                    //TO BE MAP AS NOW - prev becomes now
                                    mCAT_CAMsNowN = mCAT_CAMsPrevN;
                                    mCAT_CAMsMapNow.putAll(mCAT_CAMsMapPrev);
                                    //new map - TO BE GARBADGE (Prev)
                                    mCAT_CAMsMapPrev.clear();
                                    //RENEW PREV AND PREV N
                                    mCAT_CAMsPrevN = startPos - count;
                                    mCAT_CAMsMapPrev.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsPrevN, count));
                                } else if (startPos == mCAT_CAMsNextN) {
                                    Log.d(TAG_DEBUG,"move next to now");

                                    //new map - TO BE GARBADGE (Prev)
                                    mCAT_CAMsMapPrev.clear();
                                    //RENEW PREV AND PREV N
                                    mCAT_CAMsPrevN = mCAT_CAMsNowN;
                                    mCAT_CAMsMapPrev.putAll(mCAT_CAMsMapNow);
                                    //new map - TO BE GARBADGE (Now)
                                    mCAT_CAMsMapNow.clear();
                                    //TO BE MAP AS NOW
                                    mCAT_CAMsNowN = mCAT_CAMsNextN;
                                    mCAT_CAMsMapNow.putAll(mCAT_CAMsMapNext);
                                    //new map - TO BE GARBADGE (Next)
                                    mCAT_CAMsMapNext.clear();
                                    //RENEW next AND next N
                                    mCAT_CAMsNextN = startPos + count;
                                    mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN, count));
                                } else {
                                    // No window matches, so all three are reloaded. When startPos
                                    // is below count, Prev starts at a negative offset; for
                                    // example, startPos 100 with count 200 gives Prev -100.
                                    Log.d(TAG_DEBUG,"create new lists");

                                    //new map - TO BE GARBADGE (ALL)
                                    mCAT_CAMsMapPrev.clear();
                                    mCAT_CAMsMapNow.clear();
                                    mCAT_CAMsMapNext.clear();

                                    mCAT_CAMsPrevN = startPos - count;
                                    mCAT_CAMsNowN = startPos;
                                    mCAT_CAMsNextN = startPos + count;

                                    mCAT_CAMsMapPrev.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsPrevN, count));
                                    mCAT_CAMsMapNow.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNowN, count));
                                    mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN, count));
                                }
                            }
                            // Called after every path of a valid startPos, including the refresh
                            // path, which already called it once.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();

                            //CURRENT THREAD WILL END
                            createListNow = false;
                        } else {
                            Log.d(TAG_DEBUG,"INCORRECT START_POS>COUNT!!");

                            // failedSync is called without unlockReadWrite on this path.
                            dataAccessControl.failedSync();
                            createListNow = false; //incorrect STARTPOS - nothing to do
                        }
                    }
                } //NOT WRITABLE
                else {
                    Log.d(TAG_DEBUG,"isNOTWritable");
                    createListAttempt++;
                    try {
                        Log.e(TAG_DEBUG, "CAT_CAMWorker WAITED");
                        //thread wait - not a good solution (interference in iSync?)
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The 91st wait is the first past the limit.
                    if (createListAttempt > 90) {
                        Log.e(TAG_DEBUG, "CAT_CAMWorker CAD_CAM LIST NOT CREATED");

                        dataAccessControl.failedSync();
                        createListNow = false; //WILL BE DESTROYED
                    }
                }
            }

            // Logged after every run, whether or not the windows were rebuilt.
            Log.e(TAG_DEBUG, "CAT_CAMWorker CAD_CAM Count=" + mCAT_CAMsCount);
            Log.e(TAG_DEBUG, "Prev = " + mCAT_CAMsMapPrev.size() + " Now = " + mCAT_CAMsMapNow.size() + " Next = " + mCAT_CAMsMapNext.size());
        }


    }

}
