/*
 * Keeps three cached pages of technician records, called the previous, current and next windows,
 * which are loaded from TechniciansDataSource, and answers requests from registered
 * TechnicianListener callbacks. Each public request method starts a new thread that runs a private
 * worker. The worker polls the DataAccessControl flags, sleeping and retrying a bounded number of
 * times, and then reads or writes between lockReadWrite and unlockReadWrite. A read served from a
 * window is broadcast to every listener twice: once as a Bundle holding the map and once as a list
 * sorted by soname plus name. When the requested position matches no window, sync starts a
 * TechniciansWorker thread that reloads the windows or shifts them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.service.TechnicianListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The windows, their offsets, the data source and the access control are all static, so every
 * instance of this class shares one cache and one gate; only the listener list belongs to a single
 * instance.
 */
public class TechniciansManager {
    //Debug constants
    private static final String TAG_DEBUG = "AppCore.service.managers.TechniciansManager";

    // for System
    private static TechniciansDataSource techniciansDataSource;

    /**
     * Replaced by every constructor call, so a second instance resets the gate that threads of an
     * earlier instance are polling.
     */
    private static DataAccessControl dataAccessControl;

    //Current technicians lists
    private static HashMap<String, Technician> mTechniciansMapPrev = new HashMap<>();
    /**
     * Each window maps the string keys returned by getPartTechnicians to records; getTechnician
     * looks ids up here, and delete removes by _id from this current window only.
     */
    private static HashMap<String, Technician> mTechniciansMapNow = new HashMap<>();
    /**
     * Holds the page that starts one count after the current window; after a load from position 0
     * it is the second page.
     */
    private static HashMap<String, Technician> mTechniciansMapNext = new HashMap<>();

    // N-position of list
    private static long mTechniciansCount = -1;
    /**
     * Offset of the first record in each window, with -1 meaning unset. Worked example with count
     * 200 and a request at 400: Prev starts at 200, Now at 400 and Next at 600.
     */
    private static long mTechniciansPrevN = -1;
    private static long mTechniciansNowN = -1;
    private static long mTechniciansNextN = -1;

    // Listeners
    private final RemoteCallbackList<TechnicianListener> mTechniciansListeners = new RemoteCallbackList<TechnicianListener>();

    //Bundle packages

    public static final String GET_TECHNICIANS = "AppCore.service.managers.TechniciansManagerAllTechnicians";
    /**
     * Bundle key under which get_Technicians puts the serialized map of the window it serves.
     */
    public static final String GET_TECHNICIAN = "AppCore.service.managers.TechniciansManagerGetTechnician";

    /**
     * Runs sync(0,200) to load the first two 200-record windows, but sync starts a worker only if
     * the access control already reports that a sync or refresh is needed.
     */
    public TechniciansManager(Context context) {
        techniciansDataSource = TechniciansDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        sync(0,200);
    }

    /**
     * Because the data source field is static, this clears it for every instance; registered
     * listeners stay registered.
     */
    public void close() {
        techniciansDataSource = null;
        Log.d(TAG_DEBUG,"CLOSE");
    }

    /**
     * A null listener is ignored; RemoteCallbackList tracks binder death, so a dead remote
     * listener drops out of later broadcasts.
     */
    public void setTechnicianListener(TechnicianListener listener) {
        if (listener != null) {
            mTechniciansListeners.register(listener);
            Log.d(TAG_DEBUG,"setTechnicianListener(//)2");
        }
    }

    public void unsetTechnicianListener(TechnicianListener listener) {
        if (listener != null) {
            mTechniciansListeners.unregister(listener);
            Log.d(TAG_DEBUG,"unsetTechnicianListener(//)2");
        }
    }

    /**
     * Returns at once. The result reaches every listener later, on a new thread, through
     * onTechniciansLoaded and onSortedTechniciansLoaded, or as an empty sorted list on failure.
     */
    public void getTechnicians(final long startPos, final long count) {
        Log.d(TAG_DEBUG,"getTechnicians(startPos="+startPos+", count="+count+")");
        final Thread getAllTechniciansThread = new Thread(new Runnable(){
            @Override
            public void run() {
                get_Technicians(startPos,count);
            }
        });
        getAllTechniciansThread.start();
    }

    /**
     * The result arrives asynchronously through onTechnicianLoaded, served from a window if
     * possible and otherwise from the data source.
     */
    public void getTechnician(final String id) {
        Log.d(TAG_DEBUG,"getTechnicianFromListById("+id+")");
        final Thread getTechnicianThread = new Thread(new Runnable(){
            @Override
            public void run() {
                get_TechnicianFromListById(id);
            }
        });
        getTechnicianThread.start();
    }

    /**
     * soname is read on the calling thread before the thread starts, so a null technician throws
     * here rather than in the worker.
     */
    public void addTechnician(final Technician technician) {
        Log.d(TAG_DEBUG,"addTechnician soname="+technician.soname);
        final Thread addTechnicianThread = new Thread(new Runnable(){
            @Override
            public void run() {
                add_Technician(technician);
            }
        });
        addTechnicianThread.start();
    }

    /**
     * The caller gets no callback; the effect shows up only through later reads after refresh.
     */
    public void updateTechnician(final Technician technician) {
        Log.d(TAG_DEBUG,"updateTechnician id="+technician._id+" soname="+technician.soname);
        final Thread updateTechnicianThread = new Thread(new Runnable(){
            @Override
            public void run() {
                update_Technician(technician);
            }
        });
        updateTechnicianThread.start();
    }

    /**
     * Removes the record from the data source and from the current window; the other two windows
     * keep it until the next reload.
     */
    public void deleteTechnician(final Technician technician) {
        Log.d(TAG_DEBUG,"deleteTechnician id="+technician._id+" soname="+technician.soname);
        final Thread deleteTechnicianThread = new Thread(new Runnable(){
            @Override
            public void run() {
                delete_Technician(technician);
            }
        });
        deleteTechnicianThread.start();
    }

    /**
     * Loops until it can serve a window or gives up. One counter i is shared by every wait branch,
     * so the limits of 400 sleeps of 31 ms, 320 sleeps of 41 ms and 100 sleeps of 121 ms count all
     * iterations together, not each branch separately.
     */
    private void get_Technicians(long startPos, long count) {
        boolean flag = true;
        int i = 0;
        while (flag) {
            // A read is served only when no refresh or sync is pending; otherwise the last branch
            // keeps asking sync to rebuild and waits.
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG,"noNeedRefresh & sync");
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG,"READABLE");
                    // The lock is taken before the offsets and maps are read, and each branch
                    // below releases it exactly once before it broadcasts or sleeps.
                    dataAccessControl.lockReadWrite();
                    // mTechniciansCount stays -1 until a worker has run, so before the first load
                    // any non-negative startPos is treated as invalid and listeners get an empty
                    // list.
                    if (startPos < mTechniciansCount) {
                        Log.d(TAG_DEBUG,"startPos = OK");
                        HashMap<String, Technician> techniciansHash = new HashMap<String, Technician>();
                        boolean done = false;
                        // A hit on the previous or next window is served from the cache right
                        // away. refresh is called ahead of sync, whose worker launch depends on
                        // isNeedSync or isNeedRefresh, so the worker can slide the windows to
                        // center on startPos.
                        if (startPos == mTechniciansPrevN) {
                            Log.d(TAG_DEBUG,"startPos == mTechniciansPrevN");
                            done = true;
                            techniciansHash.putAll(mTechniciansMapPrev);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else if (startPos == mTechniciansNowN) {
                            Log.d(TAG_DEBUG,"startPos == mTechniciansNowN");
                            done = true;
                            techniciansHash.putAll(mTechniciansMapNow);
                            dataAccessControl.unlockReadWrite();
                        } else if (startPos == mTechniciansNextN) {
                            Log.d(TAG_DEBUG,"startPos == mTechniciansNextN");
                            done = true;
                            techniciansHash.putAll(mTechniciansMapNext);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else {
                            // when you say, that all work doing,
                            // but list in worker in changing,
                            // and you can't find your Technicians
                            Log.d(TAG_DEBUG,"startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos,count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                            if (i>100) {
                                Log.d(TAG_DEBUG,"SYNC WITH NEW START POS FAILED");
                                break;
                            }
                        }
                        if (done) {
                            Log.d(TAG_DEBUG,"READY FOR SEND");
                            // Serialized on the listener list because RemoteCallbackList allows
                            // only one beginBroadcast at a time, and other worker threads
                            // broadcast on the same list.
                            synchronized (mTechniciansListeners) {
                            try {
                                final int N = mTechniciansListeners.beginBroadcast();
                                Log.d(TAG_DEBUG,"mTechniciansListeners N = "+N);
                                for (int index = 0; index < N; index++) {
                                    Log.d(TAG_DEBUG,"index="+index);
                                    Bundle bundle = new Bundle();
                                    // The class loader is set so that Technician objects inside
                                    // the bundle can be unmarshalled by the receiver.
                                    bundle.setClassLoader(Technician.class.getClassLoader());
                                    bundle.putSerializable(GET_TECHNICIANS, techniciansHash);
                                    mTechniciansListeners.getBroadcastItem(index).onTechniciansLoaded(bundle);
                                    ArrayList<Technician> techniciansList;
                                    techniciansList = new ArrayList<>(techniciansHash.values());
                                    // Sorting is repeated for every listener, using soname
                                    // followed by name without regard to case.
                                    Collections.sort(techniciansList, new IgnoreCaseComparator());
                                    Log.e(TAG_DEBUG, "2!" + techniciansList.size());
                                    mTechniciansListeners.getBroadcastItem(index).onSortedTechniciansLoaded(techniciansList);
                                }
                                // Returning inside the try still runs the finally block, so
                                // finishBroadcast always pairs with beginBroadcast.
                                return;
                            } catch (RemoteException re) {
                                re.printStackTrace();
                            } finally {
                                mTechniciansListeners.finishBroadcast();
                            }
                            }
                        }
                        // Reached after a window miss, or after a RemoteException in the broadcast
                        // above; the loop re-checks the flags from the start.
                        continue;
                    } else {
                        // startPos is at or beyond the record count: listeners get an empty sorted
                        // list, and onTechniciansLoaded is not called.
                        Log.d(TAG_DEBUG,"startPos INVALID!");
                        synchronized (mTechniciansListeners) {
                        try {
                            final int N = mTechniciansListeners.beginBroadcast();
                            Log.d(TAG_DEBUG,"mTechniciansListeners N = "+N);
                            for (int index = 0; index < N; index++) {
                                ArrayList<Technician> techniciansList = new ArrayList<>();
                                mTechniciansListeners.getBroadcastItem(index).onSortedTechniciansLoaded(techniciansList);
                            }
                            // finishBroadcast and unlockReadWrite are called on both the normal
                            // path and the exception path, because this block has no finally.
                            mTechniciansListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                            return;
                        } catch (RemoteException re) {
                            re.printStackTrace();
                            mTechniciansListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    }
                } else {
                    // Another thread holds the data; retry every 31 ms, and once the shared
                    // counter passes 400 send empty lists.
                    Log.d(TAG_DEBUG,"NOT READABLE");
                    i++;
                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 400) {
                        Log.d(TAG_DEBUG,"NOT READABLE - LOCKED");
                        synchronized (mTechniciansListeners) {
                        try {
                            final int N = mTechniciansListeners.beginBroadcast();
                            Log.d(TAG_DEBUG,"mTechniciansListeners N = "+N);
                            for (int index = 0; index < N; index++) {
                                Log.d(TAG_DEBUG,"index="+index);
                                ArrayList<Technician> techniciansList = new ArrayList<>();
                                mTechniciansListeners.getBroadcastItem(index).onSortedTechniciansLoaded(techniciansList);
                            }
                            mTechniciansListeners.finishBroadcast();
                            return;
                        } catch (RemoteException re) {
                            re.printStackTrace();
                            mTechniciansListeners.finishBroadcast();
                        }
                        }
                    } else {
                        continue;
                    }
                }
            } else {
                // While a refresh or sync is pending, call sync again every 41 ms; sync only
                // starts a worker while the flags still ask for one. Past 320 iterations, send
                // empty lists.
                Log.d(TAG_DEBUG,"needRefresh or sync");
                i++;
                try {
                    Thread.sleep(41);
                    sync(startPos,count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i > 320) {
                    Log.d(TAG_DEBUG,"SYNC NOT EXECUTED");
                    synchronized (mTechniciansListeners) {
                    try {
                        final int N = mTechniciansListeners.beginBroadcast();
                        Log.d(TAG_DEBUG,"mTechniciansListeners N = "+ N);
                        for (int index = 0; index < N; index++) {
                            ArrayList<Technician> techniciansList = new ArrayList<>();
                            mTechniciansListeners.getBroadcastItem(index).onSortedTechniciansLoaded(techniciansList);
                        }
                        mTechniciansListeners.finishBroadcast();
                        return;
                    } catch (RemoteException re) {
                        re.printStackTrace();
                        mTechniciansListeners.finishBroadcast();
                    }
                    }
                } else {
                    continue;
                }
            }
            // Reached only when a timeout or invalid-position broadcast threw RemoteException; the
            // loop then ends instead of retrying.
            flag = false;
        }
    }

    /**
     * Looks an id up in the cached windows and broadcasts the record. It falls back to a data
     * source query on a miss, after 400 unreadable polls of 33 ms, or after 320 pending-sync polls
     * of 43 ms.
     */
    private void get_TechnicianFromListById(String id) {
        boolean done = false;
        boolean flag = true;
        int i = 0;
        while (flag) {
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();
                    Technician technician = null;
                    // Search order is Now, then Prev, then Next; a key mapped to null counts as
                    // absent.
                    if (mTechniciansMapNow.get(id) != null) {
                        technician = mTechniciansMapNow.get(id);
                        done = true;
                    } else if (mTechniciansMapPrev.get(id) != null) {
                        technician = mTechniciansMapPrev.get(id);
                        done = true;
                    } else if (mTechniciansMapNext.get(id) != null) {
                        technician = mTechniciansMapNext.get(id);
                        done = true;
                    }
                    // The lock is held for the whole broadcast, and the finally block releases
                    // both the broadcast and the lock.
                    if (done) {
                        synchronized (mTechniciansListeners) {
                        try {
                            final int N = mTechniciansListeners.beginBroadcast();
                            Log.d(TAG_DEBUG,"mTechniciansListeners N = "+N);
                            for (int index = 0; index < N; index++) {
                                Log.d(TAG_DEBUG,"index="+index);
                                mTechniciansListeners.getBroadcastItem(index).onTechnicianLoaded(technician);
                            }
                        } catch (RemoteException re) {
                            re.printStackTrace();
                        } finally {
                            mTechniciansListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    } else {
                        // The lock is released before the database query, so the fallback runs
                        // without holding it.
                        dataAccessControl.unlockReadWrite();
                        get_TechnicianByIdFromDB(id);
                        Log.d(TAG_DEBUG,"start search on DB");
                        break;
                    }
                } else {
                    i++;
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 400) {
                        get_TechnicianByIdFromDB(id);
                        break;
                    } else {
                        continue;
                    }
                }
            } else {
                i++;
                try {
                    Thread.sleep(43);
                    // The rebuild keeps the current offset but always uses a window size of 200,
                    // whatever size the last list request used.
                    sync(mTechniciansNowN, 200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i > 320) {
                    get_TechnicianByIdFromDB(id);
                    break;
                } else {
                    continue;
                }
            }
            // Reached after a successful window hit, ending the loop.
            flag = false;
        }
    }

    /**
     * Calls getTechnicianById once for each listener inside the loop, so N listeners cost N
     * queries; whatever it returns, including null, is passed on.
     */
    private void get_TechnicianByIdFromDB(String id) {
        synchronized (mTechniciansListeners) {
        try {
            final int N = mTechniciansListeners.beginBroadcast();
            Log.d(TAG_DEBUG,"mTechniciansListeners N = "+N);
            for (int index = 0; index < N; index++) {
                Log.d(TAG_DEBUG,"index="+index);
                mTechniciansListeners.getBroadcastItem(index).onTechnicianLoaded(techniciansDataSource.getTechnicianById(id));
            }
            mTechniciansListeners.finishBroadcast();
        } catch (RemoteException re) {
            re.printStackTrace();
            mTechniciansListeners.finishBroadcast();
        }
        }
    }

    /**
     * Writes only while the gate reports both readable and writable, polling every 118 ms. After
     * 300 failed polls, about 35 seconds, it writes anyway without taking the lock.
     */
    private void add_Technician(Technician technician){
        boolean flag = true;
        int i = 0;
        while (flag) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                techniciansDataSource.createTechnician(technician);
                // refresh follows every write, the same call that reads use before asking sync to
                // rebuild the windows.
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                Log.d(TAG_DEBUG,"added");
            } else {
                i++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i>300) {
                    // The timeout path writes and calls refresh but never calls lockReadWrite or
                    // unlockReadWrite.
                    techniciansDataSource.createTechnician(technician);
                    dataAccessControl.refresh();
                    break;
                } else {
                    continue;
                }
            }
            flag = false;
        }
    }

    /**
     * Same pattern as add with a 108 ms poll; it gives up waiting after 300 polls, about 32
     * seconds.
     */
    private void update_Technician(Technician technician){
        boolean flag = true;
        int i = 0;
        while (flag) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                techniciansDataSource.updateTechnician(technician);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
            } else {
                i++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i>300) {
                    techniciansDataSource.updateTechnician(technician);
                    dataAccessControl.refresh();
                    break;
                } else {
                    continue;
                }
            }
            flag = false;
        }
    }

    /**
     * Same pattern as add with a 98 ms poll, about 29 seconds before the unlocked fallback.
     */
    private void delete_Technician(Technician technician){
        boolean flag = true;
        int i = 0;
        while (flag) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                techniciansDataSource.deleteTechnician(technician);
                // Only the current window is cleaned eagerly; a lookup can still find the deleted
                // record in Prev or Next until the worker rebuilds them.
                mTechniciansMapNow.remove(technician._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
            } else {
                i++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i>300) {
                    // The fallback deletes from the data source but leaves the current window
                    // untouched.
                    techniciansDataSource.deleteTechnician(technician);
                    dataAccessControl.refresh();
                    break;
                } else {
                    continue;
                }
            }
            flag = false;
        }
    }

    /**
     * Starts a rebuild only while the gate reports a pending sync or refresh. startSync runs on
     * the calling thread before the worker thread starts.
     */
    private void sync(long startPos, long count) {
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            final Thread techniciansWorker = new Thread(new TechniciansWorker(startPos, count));
            techniciansWorker.start();
            Log.d(TAG_DEBUG,"sync(startPos="+startPos+", count="+count+") thread started");
        }
    }

    /**
     * Static nested class, so it touches only the shared static windows, offsets and gate.
     */
    private static final class TechniciansWorker implements Runnable {
        private long startPos;
        private long count;

        public TechniciansWorker(long startPos, long count) {
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {
            // Waits only for isWritable, polling every 104 ms, and calls failedSync after 91
            // failed polls, about 9.5 seconds.
            int i = 0;
            boolean flag = true;
            while (flag) {
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG,"isWritable");
                    dataAccessControl.lockReadWrite();
                    // The total is re-read on every run and is the bound that both startPos checks
                    // compare against.
                    mTechniciansCount = techniciansDataSource.getTechniciansListSize();
                    // Start of the list: Prev is left empty with offset -1. With count 200, Now
                    // holds offsets 0 to 199 and Next starts at 200.
                    if (startPos == 0) {
                        Log.d(TAG_DEBUG,"if1 START POS=0");
                        mTechniciansMapPrev.clear();
                        mTechniciansMapNow.clear();
                        mTechniciansMapNext.clear();
                        mTechniciansPrevN = -1;
                        mTechniciansNowN = 0;
                        mTechniciansNextN = count;
                        mTechniciansMapNow.putAll(techniciansDataSource.getPartTechnicians(mTechniciansNowN, count));
                        mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(mTechniciansNextN, count));
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        // Every successful path ends with refreshed, unlockReadWrite and
                        // finishSync in that order, so readers see fresh windows before the flags
                        // clear.
                        dataAccessControl.finishSync();
                        Log.d(TAG_DEBUG,"TECHNICIAN LIST CREATED");
                        flag = false;
                        break;
                    } else {
                        Log.d(TAG_DEBUG,"else1 START POS>0");
                        // A startPos at or past the total fails the sync after releasing the lock;
                        // the windows keep their old contents.
                        if (startPos < mTechniciansCount) {
                            Log.d(TAG_DEBUG,"START_POS - OK");
                            // A pending refresh discards all three windows and reloads each one
                            // around startPos, because the cached records may be out of date.
                            if (dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG,"needRefresh");
                                mTechniciansMapPrev.clear();
                                mTechniciansMapNow.clear();
                                mTechniciansMapNext.clear();
                                // With startPos 100 and count 200, Prev starts at -100; the result
                                // depends on how getPartTechnicians treats a negative offset.
                                mTechniciansPrevN = startPos - count;
                                mTechniciansNowN = startPos;
                                mTechniciansNextN = startPos + count;
                                mTechniciansMapPrev.putAll(techniciansDataSource.getPartTechnicians(mTechniciansPrevN, count));
                                mTechniciansMapNow.putAll(techniciansDataSource.getPartTechnicians(mTechniciansNowN, count));
                                mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(mTechniciansNextN, count));
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG,   "LIST CREATED!!!"+"<SYNC needRefresh> <S Prev>="+ mTechniciansPrevN+ "<S Now>="+ mTechniciansNowN+ "<S Next>="+ mTechniciansNextN);
                            } else {
                                Log.d(TAG_DEBUG,"noNeedRefresh");
                                // Backward shift with only one query. Example with Prev at 200,
                                // Now at 400 and Next at 600, and a request for 200: the old Now
                                // becomes Next at 400, the old Prev becomes Now at 200, and offset
                                // 0 is loaded as Prev.
                                if (startPos == mTechniciansPrevN) {
                                    Log.d(TAG_DEBUG,"move previous to now");
                                    mTechniciansMapNext.clear();
                                    mTechniciansNextN = mTechniciansNowN;
                                    mTechniciansMapNext.putAll(mTechniciansMapNow);
                                    mTechniciansMapNow.clear();
                                    mTechniciansNowN = mTechniciansPrevN;
                                    mTechniciansMapNow.putAll(mTechniciansMapPrev);
                                    mTechniciansMapPrev.clear();
                                    mTechniciansPrevN = startPos - count;
                                    mTechniciansMapPrev.putAll(techniciansDataSource.getPartTechnicians(mTechniciansPrevN, count));
                                } else if (startPos == mTechniciansNextN) {
                                    Log.d(TAG_DEBUG,"move next to now");
                                    mTechniciansMapPrev.clear();
                                    mTechniciansPrevN = mTechniciansNowN;
                                    mTechniciansMapPrev.putAll(mTechniciansMapNow);
                                    mTechniciansMapNow.clear();
                                    mTechniciansNowN = mTechniciansNextN;
                                    mTechniciansMapNow.putAll(mTechniciansMapNext);
                                    mTechniciansMapNext.clear();
                                    mTechniciansNextN = startPos + count;
                                    mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(mTechniciansNextN, count));
                                } else {
                                    Log.d(TAG_DEBUG,"create new lists");
                                    mTechniciansMapPrev.clear();
                                    mTechniciansMapNow.clear();
                                    mTechniciansMapNext.clear();
                                    mTechniciansPrevN = startPos - count;
                                    mTechniciansNowN = startPos;
                                    mTechniciansNextN = startPos + count;
                                    mTechniciansMapPrev.putAll(techniciansDataSource.getPartTechnicians(mTechniciansPrevN, count));
                                    mTechniciansMapNow.putAll(techniciansDataSource.getPartTechnicians(mTechniciansNowN, count));
                                    mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(mTechniciansNextN, count));
                                }
                            }
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                            flag = false;
                            break;
                        } else {
                            Log.d(TAG_DEBUG,"INCORRECT START_POS>COUNT!!");
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                            flag = false;
                            break;
                        }
                    }
                } else {
                    Log.d(TAG_DEBUG,"isNOTWritable");
                    i++;
                    try {
                        Log.e(TAG_DEBUG,"TechniciansWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 90) {
                        Log.e(TAG_DEBUG,"TechniciansWorker TECHNICIAN LIST NOT CREATED");
                        dataAccessControl.failedSync();
                        flag = false;
                        break;
                    }
                }
            }
            // The counts are logged on every exit, including failed ones, so a failure shows the
            // windows it left behind.
            Log.e(TAG_DEBUG,"TechniciansWorker TECHNICIANS Count=" + mTechniciansCount);
            Log.e(TAG_DEBUG,"Prev = "+mTechniciansMapPrev.size() + " Now = "+mTechniciansMapNow.size() + " Next = "+mTechniciansMapNext.size());
        }
    }

    /**
     * Orders technicians by soname followed directly by name, ignoring case.
     */
    private class IgnoreCaseComparator implements Comparator<Technician> {
        @Override
        public int compare(Technician lhs, Technician rhs) {
            // There is no separator between the two fields. Example: soname Li with name Anna
            // gives lianna, and soname Lia with name Bo gives liabo. The two agree up to the
            // fourth letter, where b sorts before n, so Lia Bo comes first. A null field joins in
            // as the text null.
            return (lhs.soname +lhs.name).compareToIgnoreCase(rhs.soname +rhs.name);
        }

    }

}
