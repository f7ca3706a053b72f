/*
 * Keeps an in-memory page cache of rise elements from the shared data source and answers requests
 * on background threads by broadcasting results to registered remote listeners. The cache has
 * three windows: a previous, a current and a following window. Each public request method starts a
 * new thread that runs a private method. Reads poll the DataAccessControl flags, take its
 * read/write lock, answer from the windows and ask for a sync when the requested window moves.
 * Writes go straight to the data source and then call refresh. sync starts a RiseElementsWorker
 * thread, which rebuilds or shifts the windows under the same lock. All window state is static, so
 * every instance and the worker share it.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.service.RiseElementListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class RiseElementsManager {
    /** Tag name for debug */
    private static final String TAG_DEBUG = "AppCore.service.managers.RiseElementsManager";
    public static final String GET_RISE_ELEMENT = "AppCore.service.managers.RiseElementsManagerGetRiseElement";
    /**
     * Bundle key under which onRiseElementsLoaded receives the HashMap of one window's elements.
     */
    public static final String GET_RISE_ELEMENTS = "AppCore.service.managers.RiseElementsManagerAllRiseElements";

    /**
     * Listeners are keyed by their binder, and RemoteCallbackList drops entries whose remote
     * process dies. Only one beginBroadcast/finishBroadcast pair may be open at a time, which is
     * why mBroadcastLock guards every broadcast.
     */
    private final RemoteCallbackList<RiseElementListener> mRiseElementsListeners = new RemoteCallbackList<>();
    /**
     * Serializes broadcasts from the many request threads, because RemoteCallbackList refuses a
     * second beginBroadcast before finishBroadcast.
     */
    private final ReentrantLock mBroadcastLock = new ReentrantLock();

    /**
     * Static and replaced by every constructor call. The static RiseElementsWorker reads it as
     * well.
     */
    private static RiseElementsDataSource riseElementsDataSource;
    /**
     * Shared flags and lock that every reader, writer and worker polls before touching the windows
     * or the data source.
     */
    private static DataAccessControl dataAccessControl;

    /** HashMap - collections of rise elements items
     * divided by three parts
     * <mRiseElementsMapPrev> contains previous part of list of rise elements who getting by "get all rise elements" request
     * <mRiseElementsMapNow> contains current part of list of rise elements
     * <mRiseElementsMapNext> contains following part of list of rise elements
     */
    private static HashMap<String, RiseElement> mRiseElementsMapPrev = new HashMap<>();
    /**
     * Keys are element ids, as lookup by id and delete use them. Each map holds the elements
     * loaded from its start position with the current window size.
     */
    private static HashMap<String, RiseElement> mRiseElementsMapNow = new HashMap<>();
    private static HashMap<String, RiseElement> mRiseElementsMapNext = new HashMap<>();
    /** Total number of rise elements in list */
    private static long mRiseElementsCount = -1;
    /** Start position in whole list of rise elements for previous part*/
    private static long mRiseElementsPrevN = -1;
    /** Start position in whole list of rise elements for current part*/
    private static long mRiseElementsNowN = -1;
    /** Start position in whole list of rise elements for following part*/
    private static long mRiseElementsNextN = -1;


    /**
     * Replaces the static data source and access control shared with every instance and the
     * worker. It then requests the first window of 200 elements from position 0.
     */
    public RiseElementsManager(Context c) {
        riseElementsDataSource = RiseElementsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        // With startPos 0 the worker fills Now with positions 0 to 199 and Next with 200 to 399,
        // and leaves Prev empty with start -1. sync only starts the worker if the new access
        // control reports a pending sync or refresh.
        sync(0, 200);
    }

    /**
     * The shared data source, cached windows, counters and registered listeners are kept.
     */
    public void close() {
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * A null listener is ignored. The listener stays registered until unset or until its process
     * dies.
     */
    public void setRiseElementListener(RiseElementListener listener) {
        if(listener != null) {
            mRiseElementsListeners.register(listener);
            Log.d(TAG_DEBUG, "setRiseElementListener(//)2");
        }
    }

    public void unsetRiseElementListener(RiseElementListener listener) {
        if(listener != null) {
            mRiseElementsListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetRiseElementListener(//)2");
        }
    }

    /**
     * Returns at once. Results arrive later through onRiseElementsLoaded and
     * onSortedRiseElementsLoaded on a new thread per call, so overlapping calls may answer in any
     * order.
     */
    public void getRiseElements(final long startPos, final long count) {
        Log.d(TAG_DEBUG, "getRiseElements(startPos=" + startPos + ", count=" + count + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_RiseElements(startPos, count);
            }
        }).start();
    }

    /**
     * Returns at once; listeners receive the element through onRiseElementLoaded from a new
     * thread.
     */
    public void getRiseElement(final String id) {
        Log.d(TAG_DEBUG, "getDoctorFromListById(" + id + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_RiseElementFromListById(id);
            }
        }).start();
    }

    /**
     * riseElement must be non-null, since its name is read before the thread starts. No listener
     * callback reports that the insert finished.
     */
    public void addRiseElement(final RiseElement riseElement) {
        Log.d(TAG_DEBUG, "addRiseElement name=" + riseElement.name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                add_RiseElement(riseElement);
            }
        }).start();
    }

    /**
     * riseElement must be non-null because _id and name are logged here. The write happens later
     * on its own thread with no completion callback.
     */
    public void updateRiseElement(final RiseElement riseElement) {
        Log.d(TAG_DEBUG, "updateRiseElement id=" + riseElement._id + " name=" + riseElement.name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                update_RiseElement(riseElement);
            }
        }).start();
    }

    /**
     * riseElement must be non-null. The delete runs later on its own thread, and listeners are not
     * told when it ends.
     */
    public void deleteRiseElement(final RiseElement riseElement) {
        Log.d(TAG_DEBUG, "deleteRiseElement id=" + riseElement._id + " name=" + riseElement.name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete_RiseElement(riseElement);
            }
        }).start();
    }

    /**
     * Loops until it can answer. While a sync or refresh is pending it retries every 41 ms; while
     * the data is not readable it retries every 31 ms. Then it takes the lock and serves the
     * window whose start equals startPos. Timeouts and an invalid position broadcast an empty
     * sorted list, except an unmatched position, which ends after 100 tries with no callback.
     */
    private void get_RiseElements(final long startPos, final long count) {
        boolean endOfRequest = false;
        // One counter serves all waiting branches, so tries spent in one branch count toward
        // another branch's limit.
        int requestCounter = 0;

        while (!endOfRequest) {
            if(!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    dataAccessControl.lockReadWrite();

                    HashMap<String, RiseElement> mRiseElementsMap = new HashMap<>();
                    boolean needSend = false;

                    // mRiseElementsCount comes from the worker's last run and starts at -1. Until
                    // a sync completes, any non-negative startPos falls into the invalid branch.
                    if(startPos < mRiseElementsCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");
                        // Serving Prev moves the view backward. The map is copied while the lock
                        // is still held, so the worker cannot clear it mid-copy; then refresh and
                        // sync ask the worker to shift the windows around startPos.
                        if(startPos == mRiseElementsPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mRiseElementsPrevN");
                            mRiseElementsMap.putAll(mRiseElementsMapPrev);
                            dataAccessControl.refresh();

                            // Released before sync, so the worker thread it may start can take the
                            // lock.
                            dataAccessControl.unlockReadWrite();

                            sync(startPos, count);
                            needSend = true;
                        } else {
                            // The current window answers directly and needs no resync.
                            if(startPos == mRiseElementsNowN) {
                                Log.d(TAG_DEBUG, "startPos == mRiseElementsNowN");
                                mRiseElementsMap.putAll(mRiseElementsMapNow);

                                dataAccessControl.unlockReadWrite();
                                needSend = true;
                            } else {
                                // Serving Next moves the view forward. For example, with windows
                                // at 200, 400 and 600 and startPos 600, this map is sent and the
                                // worker shifts the windows to 400, 600 and 800.
                                if(startPos == mRiseElementsNextN) {
                                    Log.d(TAG_DEBUG, "startPos == mRiseElementsNextN");
                                    mRiseElementsMap.putAll(mRiseElementsMapNext);
                                    dataAccessControl.refresh();

                                    dataAccessControl.unlockReadWrite();

                                    sync(startPos, count);
                                    needSend = true;
                                } else {
                                    // The position matches no window, so a rebuild at startPos is
                                    // requested. After 121 ms the loop tries again, and the next
                                    // pass normally finds the rebuilt Now window.
                                    Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                                    dataAccessControl.refresh();

                                    dataAccessControl.unlockReadWrite();

                                    sync(startPos, count);

                                    try {
                                        Thread.sleep(121);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    requestCounter++;
                                    if (requestCounter > 100) {
                                        Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                        endOfRequest = true;
                                    }
                                }
                            }
                        }

                        // Each listener first gets the unsorted map in a Bundle, then the same
                        // elements in a list sorted by name ignoring case.
                        if(needSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            try {
                                mBroadcastLock.lock();
                                int N = mRiseElementsListeners.beginBroadcast();
                                Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                                for (int i = 0; i < N; i++) {
                                    Log.d(TAG_DEBUG, "index=" + i);
                                    Bundle b = new Bundle();
                                    // Set so the receiving side can unmarshal the RiseElement
                                    // values stored in the map.
                                    b.setClassLoader(RiseElement.class.getClassLoader());
                                    b.putSerializable(GET_RISE_ELEMENTS, mRiseElementsMap);
                                    mRiseElementsListeners.getBroadcastItem(i).onRiseElementsLoaded(b);

                                    // A new sorted list is built for each listener from the same
                                    // copied map.
                                    ArrayList<RiseElement> allElements = new ArrayList<>(mRiseElementsMap.values());
                                    Collections.sort(allElements, new IgnoreCaseComparator());
                                    Log.e(TAG_DEBUG, "2!" + allElements.size());
                                    mRiseElementsListeners.getBroadcastItem(i).onSortedRiseElementsLoaded(allElements);
                                }

                                // Reached only after every listener was called. A RemoteException
                                // skips it, so the whole request runs again, and listeners called
                                // before the failure receive the data a second time.
                                endOfRequest = true;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } finally {
                                // finishBroadcast must pair with beginBroadcast even on failure,
                                // and the broadcast lock is released only after it.
                                mRiseElementsListeners.finishBroadcast();
                                mBroadcastLock.unlock();
                            }
                        }
                    } else {
                        // For example, startPos 500 with 450 stored elements: each listener gets
                        // only an empty sorted list and no Bundle, and the request ends.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        try {
                            mBroadcastLock.lock();
                            int N = mRiseElementsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                ArrayList<RiseElement> allElements = new ArrayList<>();
                                mRiseElementsListeners.getBroadcastItem(i).onSortedRiseElementsLoaded(allElements);
                            }
                            dataAccessControl.unlockReadWrite();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            dataAccessControl.unlockReadWrite();
                        } finally {
                            mRiseElementsListeners.finishBroadcast();
                            mBroadcastLock.unlock();
                        }
                        endOfRequest = true;
                    }
                } else {
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    // Waits in 31 ms steps. After 400 tries, about 12.4 s of sleep, listeners get
                    // an empty sorted list.
                    requestCounter++;

                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (requestCounter > 400) {
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");

                        try {
                            mBroadcastLock.lock();
                            int N = mRiseElementsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                ArrayList<RiseElement> allElements = new ArrayList<>();
                                mRiseElementsListeners.getBroadcastItem(i).onSortedRiseElementsLoaded(allElements);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } finally {
                            mRiseElementsListeners.finishBroadcast();
                            mBroadcastLock.unlock();
                        }
                        endOfRequest = true;
                    }
                }
            } else {
                // While a sync or refresh is pending, sync is called on every round. It starts a
                // worker only while the flags still report the need. If the sleep is interrupted,
                // that round skips sync.
                Log.d(TAG_DEBUG, "needRefresh or sync");
                requestCounter++;

                try {
                    Thread.sleep(41);
                    sync(startPos, count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 320 rounds of 41 ms, about 13 s of sleep, before listeners get an empty sorted
                // list.
                if(requestCounter > 320) {
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");

                    try {
                        mBroadcastLock.lock();
                        int N = mRiseElementsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            ArrayList<RiseElement> allElements = new ArrayList<>();
                            mRiseElementsListeners.getBroadcastItem(i).onSortedRiseElementsLoaded(allElements);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        mRiseElementsListeners.finishBroadcast();
                        mBroadcastLock.unlock();
                    }
                    endOfRequest = true;
                }
            }
        }
    }

    /**
     * Looks the id up in Now, then Prev, then Next. If the id is in none of them, or a wait times
     * out, it reads the element from the data source instead. The waits are 33 ms steps for up to
     * 400 tries while unreadable and 43 ms steps for up to 320 tries while a sync is pending.
     */
    private void get_RiseElementFromListById(final String id) {
        boolean endOfRequest = false;
        int requestCounter = 0;

        while (!endOfRequest) {
            if(!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();

                    RiseElement element = null;

                    // A null value and a missing key both count as absent here.
                    if (mRiseElementsMapNow.get(id) != null) {
                        element = mRiseElementsMapNow.get(id);
                    } else {
                        if(mRiseElementsMapPrev.get(id) != null) {
                            element = mRiseElementsMapPrev.get(id);
                        } else {
                            if(mRiseElementsMapNext.get(id) != null) {
                                element = mRiseElementsMapNext.get(id);
                            } else {
                                //(!) Обратиться к БД
                                dataAccessControl.unlockReadWrite();

                                // The lock is released before the database read. With endOfRequest
                                // set, continue leaves the loop and skips the cached broadcast
                                // below.
                                get_RiseElementByIdFromDB(id);

                                endOfRequest = true;
                                Log.d(TAG_DEBUG, "start search on DB");
                                continue;
                            }
                        }
                    }

                    // The cache hit goes to every listener. The read/write lock is released in
                    // finally, after the broadcast ends.
                    try {
                        mBroadcastLock.lock();
                        int N = mRiseElementsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            mRiseElementsListeners.getBroadcastItem(i).onRiseElementLoaded(element);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        mRiseElementsListeners.finishBroadcast();
                        mBroadcastLock.unlock();
                        dataAccessControl.unlockReadWrite();
                    }
                    // Unlike the list request, this request ends even when a listener throws
                    // RemoteException.
                    endOfRequest = true;
                } else {
                    requestCounter++;

                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(requestCounter > 400) {
                        //(!) Обратиться к БД
                        get_RiseElementByIdFromDB(id);

                        endOfRequest = true;
                    }
                }
            } else {
                requestCounter++;

                try {
                    Thread.sleep(43);
                    // Passes a count of 50, so a worker started here lays out windows 50 elements
                    // wide around the current Now start.
                    sync(mRiseElementsNowN, 50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(requestCounter > 320) {
                    //(!) Обратиться к БД
                    get_RiseElementByIdFromDB(id);

                    endOfRequest = true;
                }
            }
        }
    }

    /**
     * Calls getRiseElementById once per listener inside the loop, under the broadcast lock but not
     * the read/write lock.
     */
    private void get_RiseElementByIdFromDB(String id) {
        try {
            mBroadcastLock.lock();
            int N = mRiseElementsListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
            for (int i = 0; i < N; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                mRiseElementsListeners.getBroadcastItem(i).onRiseElementLoaded(riseElementsDataSource.getRiseElementById(id));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            mRiseElementsListeners.finishBroadcast();
            mBroadcastLock.unlock();
        }
    }

    /**
     * Waits in 118 ms steps for the data to be both readable and writable. After 300 tries, about
     * 35 s of sleep, it writes and calls refresh without taking the lock.
     */
    private void add_RiseElement(final RiseElement riseElement) {
        boolean stopWaiting = false;
        int requestCounter = 0;

        while (!stopWaiting) {
            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();

                riseElementsDataSource.createRiseElement(riseElement);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();

                Log.d(TAG_DEBUG, "added");

                stopWaiting = true;
            } else {
                requestCounter++;
                stopWaiting = false;

                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(requestCounter > 300) {
                    riseElementsDataSource.createRiseElement(riseElement);
                    dataAccessControl.refresh();

                    stopWaiting = true;
                }
            }
        }
    }

    /**
     * Same wait pattern as the insert, with 108 ms steps. After 300 tries, about 32 s, it updates
     * without taking the lock.
     */
    private void update_RiseElement(final RiseElement riseElement) {
        boolean stopWaiting = false;
        int requestCounter = 0;

        while (!stopWaiting) {
            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();

                riseElementsDataSource.updateRiseElement(riseElement);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();

                stopWaiting = true;
            } else {
                requestCounter++;
                stopWaiting = false;

                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(requestCounter > 300) {
                    riseElementsDataSource.updateRiseElement(riseElement);
                    dataAccessControl.refresh();

                    stopWaiting = true;
                }
            }
        }
    }

    /**
     * Waits in 98 ms steps. After 300 tries, about 29 s, it deletes without taking the lock and
     * without touching the cache.
     */
    private void delete_RiseElement(final RiseElement riseElement) {
        boolean stopWaiting = false;
        int requestCounter = 0;

        while (!stopWaiting) {
            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();

                riseElementsDataSource.deleteRiseElement(riseElement);
                // Only the Now window drops the id. Prev and Next keep the element until the
                // worker reloads them.
                mRiseElementsMapNow.remove(riseElement._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();

                stopWaiting = true;
            } else {
                requestCounter++;
                stopWaiting = false;

                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(requestCounter > 300) {
                    riseElementsDataSource.deleteRiseElement(riseElement);
                    dataAccessControl.refresh();

                    stopWaiting = true;
                }
            }
        }
    }

    /**
     * Does nothing unless a sync or refresh is pending, so callers may call it on every poll.
     * startSync runs on the calling thread before the worker thread starts.
     */
    private void sync(final long startPos, final long count) {
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            (new Thread(new RiseElementsWorker(startPos, count))).start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
        }
    }

    /** Class with thread for sync all rise elements in memory
     */
    private static final class RiseElementsWorker implements Runnable {
        /**
         * Start position and window size that this run lays the three windows out from.
         */
        private long startPos;
        private long count;

        public RiseElementsWorker(final long startPos, final long count) {
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {
            // Waits only for isWritable, in 104 ms steps. After 90 tries, about 9.4 s, it calls
            // failedSync and leaves the lock and the windows untouched.
            boolean stopWaiting = false;
            int requestCounter = 0;
            while (!stopWaiting) {
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");

                    dataAccessControl.lockReadWrite();

                    // Read on every run. get_RiseElements uses it to reject start positions past
                    // the end.
                    mRiseElementsCount = riseElementsDataSource.getRiseElementListSize();
                    // Position 0 always triggers a full rebuild. For example, with count 200: Prev
                    // is empty with start -1, Now covers 0 to 199 and Next covers 200 to 399.
                    if (startPos == 0) {
                        Log.d(TAG_DEBUG, "if1 START POS=0");

                        mRiseElementsMapPrev.clear();
                        mRiseElementsMapNow.clear();
                        mRiseElementsMapNext.clear();

                        mRiseElementsPrevN = -1;
                        mRiseElementsNowN = 0;
                        mRiseElementsNextN = count;

                        mRiseElementsMapNow.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNowN, count));
                        mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));

                        dataAccessControl.refreshed();

                        dataAccessControl.unlockReadWrite();

                        dataAccessControl.finishSync();

                        Log.d(TAG_DEBUG, "RISE ELEMENTS LIST CREATED");
                        stopWaiting = true;
                    } else {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        // A start at or beyond the total skips to failedSync, leaving the windows
                        // unchanged.
                        if (startPos < mRiseElementsCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");

                            // A pending refresh rebuilds all three windows around startPos. For
                            // example, startPos 400 and count 200 gives starts 200, 400 and 600;
                            // startPos 100 gives a Prev start of -100.
                            if(dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG, "needRefresh");

                                mRiseElementsMapPrev.clear();
                                mRiseElementsMapNow.clear();
                                mRiseElementsMapNext.clear();

                                mRiseElementsPrevN = startPos - count;
                                mRiseElementsNowN = startPos;
                                mRiseElementsNextN = startPos + count;

                                mRiseElementsMapPrev.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsPrevN, count));
                                mRiseElementsMapNow.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNowN, count));
                                mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));

                                dataAccessControl.refreshed();

                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mRiseElementsPrevN + "<S Now>=" + mRiseElementsNowN + "<S Next>=" + mRiseElementsNextN);
                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Backward shift: old Now becomes Next and old Prev becomes Now,
                                // and only the new Prev is fetched. Each map is copied before its
                                // source is cleared, so this order is required. For example,
                                // starts 200, 400 and 600 with startPos 200 and count 200 become
                                // 0, 200 and 400.
                                if(startPos == mRiseElementsPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    mRiseElementsMapNext.clear();
                                    mRiseElementsNextN = mRiseElementsNowN;
                                    mRiseElementsMapNext.putAll(mRiseElementsMapNow);

                                    mRiseElementsMapNow.clear();
                                    mRiseElementsNowN = mRiseElementsPrevN;
                                    mRiseElementsMapNow.putAll(mRiseElementsMapPrev);

                                    mRiseElementsMapPrev.clear();
                                    mRiseElementsPrevN = startPos - count;
                                    mRiseElementsMapPrev.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsPrevN, count));
                                } else {
                                    // Forward shift, the mirror of the backward one: old Now
                                    // becomes Prev, old Next becomes Now, and only the new Next is
                                    // fetched.
                                    if (startPos == mRiseElementsNextN) {
                                        Log.d(TAG_DEBUG, "move next to now");
                                        mRiseElementsMapPrev.clear();
                                        mRiseElementsPrevN = mRiseElementsNowN;
                                        mRiseElementsMapPrev.putAll(mRiseElementsMapNow);

                                        mRiseElementsMapNow.clear();
                                        mRiseElementsNowN = mRiseElementsNextN;
                                        mRiseElementsMapNow.putAll(mRiseElementsMapNext);

                                        mRiseElementsMapNext.clear();
                                        mRiseElementsNextN = startPos + count;
                                        mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));
                                    } else {
                                        // The position matches neither neighbor, so all three
                                        // windows are reloaded around it as in the refresh case.
                                        Log.d(TAG_DEBUG, "create new lists");
                                        mRiseElementsMapPrev.clear();
                                        mRiseElementsMapNow.clear();
                                        mRiseElementsMapNext.clear();

                                        mRiseElementsPrevN = startPos - count;
                                        mRiseElementsNowN = startPos;
                                        mRiseElementsNextN = startPos + count;

                                        mRiseElementsMapPrev.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsPrevN, count));
                                        mRiseElementsMapNow.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNowN, count));
                                        mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));
                                    }
                                }
                            }

                            // Reached after every branch for a valid position. The lock is
                            // released before finishSync.
                            dataAccessControl.refreshed();

                            dataAccessControl.unlockReadWrite();

                            dataAccessControl.finishSync();

                            stopWaiting = true;
                        } else {
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");

                            // mRiseElementsCount has already been updated even though the windows
                            // stay as they were.
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();

                            stopWaiting = true;
                        }
                    }
                } else {
                    Log.d(TAG_DEBUG, "isNOTWritable");

                    requestCounter++;

                    try {
                        Log.e(TAG_DEBUG, "RiseElementsWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(requestCounter > 90) {
                        Log.e(TAG_DEBUG, "RiseElementsWorker RISE ELEMENTS LIST NOT CREATED");

                        dataAccessControl.failedSync();

                        stopWaiting = true;
                    }
                }
            }
            // Logs the final total and window sizes whether the run succeeded or failed.
            Log.e(TAG_DEBUG, "RiseElementsWorker RISE ELEMENTS Count=" + mRiseElementsCount);
            Log.e(TAG_DEBUG, "Prev = " + mRiseElementsMapPrev.size() + " Now = " + mRiseElementsMapNow.size() + " Next = " + mRiseElementsMapNext.size());
        }
    }

    /**
     * Orders elements by name ignoring case. Both names must be non-null, since
     * compareToIgnoreCase throws on a null receiver or argument. It is an inner class, so
     * get_RiseElements creates it from the enclosing instance.
     */
    class IgnoreCaseComparator implements Comparator<RiseElement> {
        @Override
        public int compare(RiseElement riseElementOne, RiseElement riseElementTwo) {
            return riseElementOne.name.compareToIgnoreCase(riseElementTwo.name);
        }
    }
}
