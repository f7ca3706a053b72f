/*
 * Serves doctor records to remote listeners from a three-page cache (previous, current and next)
 * held in static maps, each page loaded from its own stored offset with one shared page size.
 * Every public call does its work on a new thread. Reads poll the flags of the shared
 * DataAccessControl, sleeping between tries until no refresh or sync is pending and the cache is
 * readable, then copy a page under lockReadWrite and broadcast it through the RemoteCallbackList.
 * sync starts a DoctorsWorker that waits until the control object is writable, reloads or shifts
 * the pages from DoctorsDataSource, and ends with finishSync or failedSync. Writes go to the data
 * source under the lock and call refresh. Each retry loop has a cap, after which it sends an empty
 * list, sends nothing, falls back to a database lookup, or writes without the lock.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.service.DoctorListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances share all cached pages, offsets, the data source and the control object through static
 * fields; only the listener list belongs to each instance.
 */
public class DoctorsManager {

    // CONSTANTS
    public static final String GET_DOCTORS = "AppCore.service.managers.DoctorsManagerAllDoctors";
    public static final String GET_DOCTOR = "AppCore.service.managers.DoctorsManagerGetDoctor";
    private static final String TAG_DEBUG = "AppCore.service.managers.DoctorsManager";

    // LISTS
    private static HashMap<String, Doctor> mDoctorsMapPrev = new HashMap<>();
    /**
     * Prev, Now and Next pages are keyed by doctor id, as the lookups in get_DoctorFromListById
     * and the removal in delete_Doctor use; each is filled from one getPartDoctors call or copied
     * from a neighbouring page.
     */
    private static HashMap<String, Doctor> mDoctorsMapNow = new HashMap<>();
    private static HashMap<String, Doctor> mDoctorsMapNext = new HashMap<>();

    // LISTS PARAMS
    private static long mDoctorsCount = -1;
    /**
     * Page offsets, where -1 marks no page, as for Prev after a rebuild at offset 0. mDoctorsCount
     * stays -1 until a worker reads the database size, and while it is -1 get_Doctors turns away
     * every non-negative startPos.
     */
    private static long mDoctorsPrevN = -1;
    private static long mDoctorsNowN = -1;
    private static long mDoctorsNextN = -1;

    /**
     * Both are reassigned by every constructor call, so all instances and running workers use the
     * objects set by the most recent construction.
     */
    private static DoctorsDataSource doctorsDataSource;
    private static DataAccessControl dataAccessControl;

    //DOCTOR
    /** The RemoteCallbackList. **/
    private final RemoteCallbackList<DoctorListener> mDoctorsListeners = new RemoteCallbackList<>();

    // CONSTRUCTOR
    /** The Constructor. **/
    public DoctorsManager(Context context) {
        doctorsDataSource = DoctorsDataSource.getInstance(); // get unique DoctorsDataSource instance for this app
        dataAccessControl = new DataAccessControl(); // init control data object
        // Starts a worker only if the new control object reports a pending sync or refresh; the
        // worker then loads Now from offset 0 and Next from offset 200, with 200 records per page.
        sync(0, 200);
    }

    /**
     * close() - close all data objects
     */
    public void close() {
        // Registered listeners are released here; the shared data source stays for other users.
        mDoctorsListeners.kill();
        Log.d(TAG_DEBUG, "CLOSE");
    }

    // APPCORE INTERFACE METHODS
    public void setDoctorListener(DoctorListener l) {
        // Null listeners are ignored rather than registered.
        if (l != null) {
            mDoctorsListeners.register(l);
            Log.d(TAG_DEBUG, "setDoctorListener(//)2");
        }
    }

    public void unsetDoctorListener(DoctorListener l) {
        if (l != null) {
            mDoctorsListeners.unregister(l);
            Log.d(TAG_DEBUG, "unsetDoctorListener(//)2");
        }
    }

    /**
     * Returns at once; results reach listeners later through onDoctorsLoaded and
     * onSortedDoctorsLoaded. Each call starts its own thread, and concurrent calls work on the
     * same static cache.
     */
    public void getDoctors(final long startPos, final long count) {
        Log.d(TAG_DEBUG, "getDoctors(startPos=" + startPos + ", count=" + count + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_Doctors(startPos, count);
            }
        }).start();
    }

    /**
     * The result reaches listeners through onDoctorLoaded, taken from a cached page when the id is
     * there and otherwise from the database.
     */
    public void getDoctor(final String id) {
        Log.d(TAG_DEBUG, "getDoctorFromListById(" + id + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_DoctorFromListById(id);
            }
        }).start();
    }

    /**
     * doctor must be non-null here and in updateDoctor and deleteDoctor, because its fields are
     * read for the log on the caller's thread before the work moves to a new thread.
     */
    public void addDoctor(final Doctor doctor) {
        Log.d(TAG_DEBUG, "addDoctor soname=" + doctor.soname);
        new Thread(new Runnable() {
            @Override
            public void run() {
                add_Doctor(doctor);
            }
        }).start();
    }

    public void updateDoctor(final Doctor doctor) {
        Log.d(TAG_DEBUG, "updateDoctor id=" + doctor._id + " soname=" + doctor.soname);
        new Thread(new Runnable() {
            @Override
            public void run() {
                update_Doctor(doctor);
            }
        }).start();
    }

    public void deleteDoctor(final Doctor doctor) {
        Log.d(TAG_DEBUG, "deleteTechnician id=" + doctor._id + " soname=" + doctor.soname);
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete_Doctor(doctor);
            }
        }).start();
    }

    // COMPARATOR
    /**
     * IgnoreCaseComparator - comparing doctors by soname + name, ignoring case
     */
    private class IgnoreCaseComparator implements Comparator<Doctor> {
        /**
         * Orders by soname followed directly by name, ignoring case. For example, "Li"+"Ann" gives
         * "liann", which sorts before "lianna" from "Lian"+"Na". A null field adds the text "null"
         * to the key instead of failing.
         */
        @Override
        public int compare(Doctor o1, Doctor o2) {
            return (o1.soname + o1.name).compareToIgnoreCase(
                    o2.soname + o2.name);
        }
    }

    // LOCAL METHODS
    /** get_Doctors() **/
    private void get_Doctors(long startPos, final long count) {
        // i counts passes from all branches together, so the caps of 320, 100 and 400 measure
        // combined waiting; for example, 60 sync waits plus 41 unmatched retries already exceed
        // 100.
        boolean isNeedExecute = true;
        int i = 0;
        while (isNeedExecute) {
            // While a refresh or sync is pending, each pass sleeps 41 ms and calls sync, which
            // starts a new worker only if a flag is still set at that moment.
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "needRefresh or sync");
                i++;
                try {
                    Thread.sleep(41);
                    sync(startPos, count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After 321 passes, at least 13.2 s of sleeping (321 × 41 ms), listeners get an
                // empty sorted list and the request ends.
                if (i > 320) {
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    // beginBroadcast cannot be nested on one RemoteCallbackList, so every
                    // broadcast in this class holds the list's monitor to keep request threads
                    // from overlapping.
                    synchronized (mDoctorsListeners) {
                    try {
                        final int N = mDoctorsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
                        // Broadcast to all clients the new value
                        for (int ib = 0; ib < N; ib++) {
                            // empty Doctors list
                            ArrayList<Doctor> listDoctors = new ArrayList<>();
                            // send listeners list of doctors
                            mDoctorsListeners.getBroadcastItem(ib).onSortedDoctorsLoaded(listDoctors);
                        }
                        mDoctorsListeners.finishBroadcast();
                        dataAccessControl.unlockReadWrite();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDoctorsListeners.finishBroadcast();
                    }
                    }
                    isNeedExecute = false;
                }
            } else {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                // With no sync pending and the cache readable, the request is answered from the
                // cached pages.
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    boolean needSend = false;
                    // Each page branch releases the lock before any sync or broadcast; the
                    // invalid-position branch holds it through its empty broadcast.
                    dataAccessControl.lockReadWrite();
                    // With 500 records, startPos 0 to 499 passes. A startPos of 500 or more, or
                    // any startPos while mDoctorsCount is still -1, gets the empty-list reply
                    // below.
                    if (startPos < mDoctorsCount) { // break if list invalid
                        Log.d(TAG_DEBUG, "startPos = OK");
                        // sendingDoctors is a new map filled by putAll, so the broadcast below
                        // reads its own set of entries while the worker may repage the static
                        // maps.
                        Map<String, Doctor> sendingDoctors = new HashMap<>();
                        // A hit on Prev or Next sends that cached page now and also asks for a
                        // sync at the same startPos. When sync starts a worker, the worker either
                        // shifts the window so that startPos becomes Now or, if a refresh is
                        // pending, rebuilds around it.
                        if (startPos == mDoctorsPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mDoctorsPrevN");
                            sendingDoctors.putAll(mDoctorsMapPrev);
                            // if startpos=(old)previous => start async-sync for update data
                            needSend = true;
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else if (startPos == mDoctorsNowN) {
                            Log.d(TAG_DEBUG, "startPos == mDoctorsNowN");
                            // A hit on Now is sent without a sync and leaves the window where it
                            // is.
                            sendingDoctors.putAll(mDoctorsMapNow);
                            needSend = true;
                            dataAccessControl.unlockReadWrite();
                        } else if (startPos == mDoctorsNextN) {
                            // With count 200 and pages at 0/200/400, asking for 400 sends the Next
                            // page. The worker's shift and its rebuild both leave Prev=200,
                            // Now=400, Next=600.
                            Log.d(TAG_DEBUG, "startPos == mDoctorsNextN");
                            sendingDoctors.putAll(mDoctorsMapNext);
                            needSend = true;
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else {
                            // No page starts at startPos, so a rebuild is requested and nothing is
                            // sent yet. The loop sleeps 121 ms and tries again, so a later pass
                            // can find startPos as the Now offset that both worker rebuild paths
                            // set.
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                            // 100 passes of 121 ms come to about 12.1 s; once the cap is reached
                            // the request ends without a broadcast.
                            if (i > 100) { // 12 s
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                isNeedExecute = false;
                            }
                        }
                        if (needSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            synchronized (mDoctorsListeners) {
                            try {
                                final int N = mDoctorsListeners.beginBroadcast();
                                Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
                                for (int ib = 0; ib < N; ib++) {
                                    Log.d(TAG_DEBUG, "index=" + ib);
                                    Bundle resultMap = new Bundle();
                                    resultMap.setClassLoader(Doctor.class.getClassLoader());
                                    // The cast succeeds because sendingDoctors was created as a
                                    // HashMap, which is Serializable; listeners read the map under
                                    // the GET_DOCTORS key.
                                    resultMap.putSerializable(GET_DOCTORS, (HashMap) sendingDoctors);
                                    mDoctorsListeners.getBroadcastItem(ib).onDoctorsLoaded(resultMap);

                                    // prepare all Doctors list and sort
                                    ArrayList<Doctor> listDoctors = new ArrayList<>(sendingDoctors.values());
                                    // sort list
                                    Collections.sort(listDoctors, new IgnoreCaseComparator());
                                    // Besides the raw map, each listener gets the same records as
                                    // a list sorted by IgnoreCaseComparator; the list is rebuilt
                                    // and sorted once per listener.
                                    Log.e(TAG_DEBUG, "2!" + listDoctors.size());
                                    // send listeners list of doctors
                                    mDoctorsListeners.getBroadcastItem(ib).onSortedDoctorsLoaded(listDoctors);
                                }
                            } catch (RemoteException e) {
                                // A RemoteException from one listener skips the listeners after
                                // it. The finally block still closes the broadcast and ends the
                                // loop, so no retry follows.
                                e.printStackTrace();
                            } finally {
                                mDoctorsListeners.finishBroadcast();
                                // break loop
                                isNeedExecute = false;
                            }
                            }
                        }
                    } else {
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mDoctorsListeners) {
                        try {
                            final int N = mDoctorsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
                            // Broadcast to all clients the new value
                            for (int ib = 0; ib < N; ib++) {
                                // empty Doctors list
                                ArrayList<Doctor> listDoctors = new ArrayList<>();
                                // send listeners list of doctors
                                mDoctorsListeners.getBroadcastItem(ib).onSortedDoctorsLoaded(listDoctors);
                            }
                            mDoctorsListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDoctorsListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                        isNeedExecute = false;
                    }
                } else {
                    // When not readable, each pass sleeps 31 ms. 401 passes, counted with the
                    // other branches, come to about 12.4 s before listeners get an empty list.
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    i++;
                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 400) { // 12 s on null list
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        synchronized (mDoctorsListeners) {
                        try {
                            final int N = mDoctorsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
                            // Broadcast to all clients the new value
                            for (int ib = 0; ib < N; ib++) {
                                Log.d(TAG_DEBUG, "index=" + ib);
                                // empty Doctors list
                                ArrayList<Doctor> listDoctors = new ArrayList<>();
                                // send listeners list of doctors
                                mDoctorsListeners.getBroadcastItem(ib).onSortedDoctorsLoaded(listDoctors);
                            }
                            mDoctorsListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDoctorsListeners.finishBroadcast();
                        }
                        }
                        // break loop
                        isNeedExecute = false;
                    }
                }
            }
        }
    }

    /** get_DoctorFromListById(id) - get Doctor from list **/
    private void get_DoctorFromListById(String id) {
        // Uses the same waiting scheme as get_Doctors, with one counter for all branches, but
        // every cap falls back to a database lookup instead of an empty reply.
        boolean isNeedExecute = true;
        int i = 0;
        while (isNeedExecute) {
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                i++;
                try {
                    Thread.sleep(43);
                    // Resyncs around the current Now page with its page size, or the first page
                    // of 200 when no page is loaded.
                    sync(Math.max(mDoctorsNowN, 0), mDoctorsNowN < 0 ? 200 : mDoctorsNextN - mDoctorsNowN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After 321 waits of 43 ms, about 13.8 s, the cache is bypassed and the record is
                // read from the database.
                if (i > 320) {
                    get_DoctorByIdFromDB(id);
                    isNeedExecute = false;
                }
            } else {
                if (dataAccessControl.isReadable) {
                    Doctor resultDoctor;
                    dataAccessControl.lockReadWrite();
                    // Pages are searched in the order Now, Prev, Next. get returns null for a
                    // missing id and for an id mapped to null, so either case moves on to the next
                    // page.
                    if (mDoctorsMapNow.get(id) != null) {
                        resultDoctor = mDoctorsMapNow.get(id);
                    } else if (mDoctorsMapPrev.get(id) != null) {
                        resultDoctor = mDoctorsMapPrev.get(id);
                    } else if (mDoctorsMapNext.get(id) != null) {
                        resultDoctor = mDoctorsMapNext.get(id);
                    } else {
                        // A miss in all three pages releases the lock before the database lookup,
                        // and break leaves the loop at once.
                        dataAccessControl.unlockReadWrite();
                        get_DoctorByIdFromDB(id);
                        isNeedExecute = false;
                        Log.d(TAG_DEBUG, "start search on DB");
                        break;
                    }
                    // Here the lock is held through the broadcast and released in finally,
                    // together with finishBroadcast.
                    synchronized (mDoctorsListeners) {
                    try {
                        // Broadcast to all clients the new value
                        final int N = mDoctorsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
                        for (int ib = 0; ib < N; ib++) {
                            Log.d(TAG_DEBUG, "index=" + ib);
                            mDoctorsListeners.getBroadcastItem(ib).onDoctorLoaded(resultDoctor);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        mDoctorsListeners.finishBroadcast();
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                    isNeedExecute = false;
                } else {
                    i++;
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 401 unreadable passes of 33 ms, about 13.2 s, counted together with the sync
                    // branch, lead to the database fallback.
                    if (i > 400) {
                        get_DoctorByIdFromDB(id);
                        isNeedExecute = false;
                    }
                }
            }
        }
    }

    /** get_DoctorByIdFromDB(id) - get Doctor by id from database **/
    private void get_DoctorByIdFromDB(final String id) {
        // getDoctorById runs once per registered listener, so N listeners mean N database reads,
        // each listener getting its own result; no cache lock is taken here.
        synchronized (mDoctorsListeners) {
        try {
            int i = 0;
            // Broadcast to all clients the new value
            final int N = mDoctorsListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
            for (i = 0; i < N; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                mDoctorsListeners.getBroadcastItem(i).onDoctorLoaded(doctorsDataSource.getDoctorById(id));
            }
            mDoctorsListeners.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
            mDoctorsListeners.finishBroadcast();
        }
        }
    }

    /** add_Doctor() **/
    private void add_Doctor(final Doctor doctor) {
        // Waits until the control object is both readable and writable, then inserts under the
        // lock and calls refresh before unlocking. After 301 waits of 118 ms, about 35.5 s, the
        // insert and refresh run without taking the lock.
        boolean isNeedExecute = true;
        int i = 0;
        while (isNeedExecute) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                doctorsDataSource.createDoctor(doctor);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                Log.d(TAG_DEBUG, "added");
                isNeedExecute = false;
            } else {
                i++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i > 300) {
                    doctorsDataSource.createDoctor(doctor);
                    dataAccessControl.refresh();
                    isNeedExecute = false;
                }
            }
        }
    }

    /** update_Doctor() : **/
    private void update_Doctor(final Doctor doctor) {
        // Same scheme as add_Doctor with 108 ms waits, so the unlocked update comes after 301
        // waits, about 32.5 s.
        boolean isNeedExecute = true;
        int i = 0;
        while (isNeedExecute) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                doctorsDataSource.updateDoctor(doctor);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedExecute = false;
            } else {
                i++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i > 300) {
                    doctorsDataSource.updateDoctor(doctor);
                    dataAccessControl.refresh();
                    isNeedExecute = false;
                }
            }
        }
    }

    /** delete_Doctor() : **/
    private void delete_Doctor(final Doctor doctor) {
        // Same scheme with 98 ms waits, about 29.5 s before the unlocked delete. The locked path
        // also drops the doctor from the Now page by _id; Prev and Next are not touched here.
        boolean isNeedExecute = true;
        int i = 0;
        while (isNeedExecute) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                doctorsDataSource.deleteDoctor(doctor);
                mDoctorsMapNow.remove(doctor._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedExecute = false;
            } else {
                i++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i > 300) {
                    doctorsDataSource.deleteDoctor(doctor);
                    dataAccessControl.refresh();
                    isNeedExecute = false;
                }
            }
        }
    }

    /** sync() : update doctors list **/
    private void sync(long startPos, long count) {
        // Does nothing when neither flag is set. Otherwise startSync runs on the calling thread
        // before the worker thread starts.
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            Thread thread = new Thread(new DoctorsWorker(startPos, count));
            thread.start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
        }
    }

    // DOCTORS WORKER
    /**
     * Worker Thread.
     */
    private static final class DoctorsWorker implements Runnable {

        /**
         * count is both the page size and the distance between the offsets of neighbouring pages.
         */
        private long startPos;
        private long count;

        public DoctorsWorker(long startPos, long count) {
            this.startPos = startPos;
            this.count = count;
        }

        /**
         * Repages the shared cache around startPos; the static maps and offsets are changed only
         * while lockReadWrite is held.
         */
        @Override
        public void run() {
            boolean isExecute = true;
            int i = 0;
            while (isExecute) {
                // Every writable run ends with unlockReadWrite followed by finishSync or
                // failedSync.
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();
                    // The total is read again on every run, so the bounds check below and the
                    // startPos test in get_Doctors use the size from this sync.
                    mDoctorsCount = doctorsDataSource.getDoctorsListSize();
                    // Offset 0 always rebuilds, whatever the refresh flag: Now is loaded from 0
                    // and Next from count, and Prev stays empty at -1. With count 200, Now=0 and
                    // Next=200.
                    if (startPos == 0) {
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        mDoctorsMapPrev.clear();
                        mDoctorsMapNow.clear();
                        mDoctorsMapNext.clear();
                        mDoctorsPrevN = -1;
                        mDoctorsNowN = 0;
                        mDoctorsNextN = count;
                        mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
                        mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        Log.d(TAG_DEBUG, "DOCTOR LIST CREATED");
                    } else {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        // A startPos at or past the total leaves the pages as they are and reports
                        // failedSync; for example, with 350 records, startPos 400 fails.
                        if (startPos >= mDoctorsCount) { // start pos>count
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                        } else {
                            Log.d(TAG_DEBUG, "START_POS - OK");
                            // A pending refresh reloads all three pages from the database around
                            // startPos; with startPos 400 and count 200, Prev=200, Now=400,
                            // Next=600.
                            if (dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG, "needRefresh");
                                mDoctorsMapPrev.clear();
                                mDoctorsMapNow.clear();
                                mDoctorsMapNext.clear();
                                mDoctorsPrevN = startPos - count;
                                mDoctorsNowN = startPos;
                                mDoctorsNextN = startPos + count;

                                mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
                                mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
                                mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));

                                dataAccessControl.refreshed();

                                Log.d(TAG_DEBUG, "LIST CREATED!!!" + "<SYNC needRefresh> <S Prev>=" + mDoctorsPrevN + "<S Now>=" + mDoctorsNowN + "<S Next>=" + mDoctorsNextN);
                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Moving back one page reuses Now as Next and Prev as Now, and
                                // loads only the new Prev. From 200/400/600, a request for 200
                                // gives 0/200/400 with a single database read.
                                if (startPos == mDoctorsPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    mDoctorsMapNext.clear();
                                    mDoctorsNextN = mDoctorsNowN;
                                    mDoctorsMapNext.putAll(mDoctorsMapNow);

                                    mDoctorsMapNow.clear();
                                    mDoctorsNowN = mDoctorsPrevN;
                                    mDoctorsMapNow.putAll(mDoctorsMapPrev);

                                    mDoctorsMapPrev.clear();
                                    mDoctorsPrevN = startPos - count;
                                    mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
                                } else if (startPos == mDoctorsNextN) {
                                    // Moving forward mirrors this: from 0/200/400, a request for
                                    // 400 gives 200/400/600 and reads only the new Next page.
                                    Log.d(TAG_DEBUG, "move next to now");
                                    mDoctorsMapPrev.clear();
                                    mDoctorsPrevN = mDoctorsNowN;
                                    mDoctorsMapPrev.putAll(mDoctorsMapNow);

                                    mDoctorsMapNow.clear();
                                    mDoctorsNowN = mDoctorsNextN;
                                    mDoctorsMapNow.putAll(mDoctorsMapNext);

                                    mDoctorsMapNext.clear();
                                    mDoctorsNextN = startPos + count;
                                    mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
                                } else {
                                    // Any other offset reloads all three pages around startPos, as
                                    // the refresh path does.
                                    Log.d(TAG_DEBUG, "create new lists");
                                    mDoctorsMapPrev.clear();
                                    mDoctorsMapNow.clear();
                                    mDoctorsMapNext.clear();
                                    mDoctorsPrevN = startPos - count;
                                    mDoctorsNowN = startPos;
                                    mDoctorsNextN = startPos + count;

                                    mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
                                    mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
                                    mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
                                }
                            }
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                        }
                    }
                    isExecute = false;
                } else {
                    // While not writable, the worker sleeps 104 ms per pass. After 91 passes,
                    // about 9.5 s, it reports failedSync and leaves the pages unchanged.
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    i++;
                    try {
                        Log.e(TAG_DEBUG, "DoctorsWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 90) {
                        Log.e(TAG_DEBUG, "DoctorsWorker DOCTOR LIST NOT CREATED");
                        dataAccessControl.failedSync();
                        isExecute = false;
                    }
                }
            }
            // Counts are logged after every outcome, including a failed sync.
            Log.e(TAG_DEBUG, "DoctorsWorker DOCTORS Count=" + mDoctorsCount);
            Log.e(TAG_DEBUG, "Prev = " + mDoctorsMapPrev.size() + " Now = " + mDoctorsMapNow.size() + " Next = " + mDoctorsMapNext.size());
        }
    }
}
