/*
 * Serves cast records to remote listeners from a three-window in-memory cache backed by
 * CastsDataSource, and writes changes through to that data source. Each public request runs on its
 * own new thread, which polls the flags of a shared DataAccessControl with short sleeps until the
 * cache may be read or written, then brackets its work with lockReadWrite and unlockReadWrite.
 * Reads are answered from the Prev, Now and Next maps, each loaded with count casts from a stored
 * start position. A read that lands on a neighbouring or unknown window calls sync, which starts a
 * CastsWorker thread to shift or reload the windows. Results reach listeners through one
 * RemoteCallbackList whose broadcasts are serialized by locking that list; the cache, positions,
 * data source and control object are static, so every instance shares them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.service.CastListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * @category CONTROLLER
 *           CastsManager
 * The Controller of Service. Performs data operations with casts.
 */



public class CastsManager {

    /** Constants */
    private static final String TAG_DEBUG = "AppCore.service.managers.CastsManager";
    /**
     * Bundle key under which get_Casts puts the id-to-Cast map of the requested window before
     * calling onCastsLoaded.
     */
    public static final String GET_CASTS = "AppCore.service.managers.CastsManagerAllCasts";
    public static final String GET_CAST = "AppCore.service.managers.CastsManagerGetCast";

    /** Required for data access to database. */
    private static CastsDataSource castsDataSource;

    /** Required for access to data. */
    private static DataAccessControl dataAccessControl;

    /** The callback container for passing data to UI controller. */
    private final RemoteCallbackList<CastListener> mCastsListeners = new RemoteCallbackList<>();

    /** Hash maps for store current list data. */
    private static HashMap<String, Cast> mCastsMapPrev = new HashMap<>();
    /**
     * The window starting at mCastsNowN; get_Casts answers from it without starting a resync, and
     * get_CastFromListById searches it before Prev and Next.
     */
    private static HashMap<String, Cast> mCastsMapNow = new HashMap<>();
    /**
     * The window starting at mCastsNextN, one count past Now; a read landing here is answered from
     * this copy and then shifts the windows forward.
     */
    private static HashMap<String, Cast> mCastsMapNext = new HashMap<>();

    /** Required for control of sync, store data about casts list size and position. */
    private static long mCastsCount = -1L;
    /**
     * Start positions of the three windows, -1 meaning unset. CastsWorker keeps Prev = Now - count
     * and Next = Now + count, e.g. Now 200 with count 200 gives Prev 0 and Next 400; a fresh start
     * at 0 leaves Prev at -1.
     */
    private static long mCastsPrevN = -1L;
    private static long mCastsNowN = -1L;
    private static long mCastsNextN = -1L;



    /**
     *  Constructor
     *  Initializes all required objects.
     */
    public CastsManager(Context context) {
        // Both helpers are static, so constructing another CastsManager replaces the data source
        // and access control used by every existing instance and by any running CastsWorker.
        castsDataSource = CastsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        // sync(0, 200) requests a worker with start 0 and window size 200; sync starts it only if
        // the new DataAccessControl already reports a pending sync or refresh.
        sync(0L, 200L);
    }

    /**
     * Cleans up resources.
     */
    public void close(){
        // Clears the static data source shared by all instances; registered listeners and the
        // cached windows stay as they are.
        castsDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * Registers listener.
     * @param listener CastListener
     */
    public void setCastListener(CastListener listener){
        // A null listener is ignored rather than passed to RemoteCallbackList.register.
        if (listener == null) {
            return;
        }
        // RemoteCallbackList tracks each listener by its binder and drops it when the hosting
        // process dies, so a crashed client need not unregister.
        mCastsListeners.register(listener);
        Log.d(TAG_DEBUG, "setCastListener(//)2");
    }

    /**
     * Unregisters listener.
     * @param listener CastListener
     */
    public void unsetCastListener(CastListener listener){
        // Null is ignored; unregistering a listener that was never registered has no effect in
        // RemoteCallbackList.
        if (listener == null) {
            return;
        }
        mCastsListeners.unregister(listener);
        Log.d(TAG_DEBUG, "unsetCastListener(//)2");
    }

    /**
     * Prepares and starts method for receiving a list of casts.
     * @param startPos Long
     * @param count Long
     */
    public void getCasts(final long startPos, final long count) {
        Log.d(TAG_DEBUG, "getCasts(startPos=" + startPos + ", count=" + count + ")");

        // Each call starts its own unpooled thread, so concurrent requests run in parallel and may
        // finish in any order; they coordinate only through the DataAccessControl flags polled in
        // get_Casts.
        @SuppressWarnings("UnusedDeclaration") Thread thread = new Thread(new Runnable() {
            public void run() {
                get_Casts(startPos, count);
            }
        });
        thread.start();
    }

    /**
     * Prepares and starts method for receiving a cast.
     * @param id String
     */
    public void getCast(final String id) {
        Log.d(TAG_DEBUG, "getCastFromListById(" + id + ")");

        // The lookup runs off the caller's thread because it may sleep for many seconds waiting on
        // the access flags before answering.
        @SuppressWarnings("UnusedDeclaration") Thread thread = new Thread(new Runnable() {
            public void run() {
                get_CastFromListById(id);
            }
        });
        thread.start();
    }

    /**
     * Prepares and starts method for adding a cast.
     * @param cast Cast
     */
    public void addCast(final Cast cast) {
        // cast must not be null: its soname is read here on the calling thread before the worker
        // thread starts.
        Log.d(TAG_DEBUG, "addCast soname=" + cast.soname);

        @SuppressWarnings("UnusedDeclaration") Thread thread = new Thread(new Runnable() {
            public void run() {
                add_Cast(cast);
            }
        });
        thread.start();
    }

    /**
     * Prepares and starts method for updating a cast.
     * @param cast Cast
     */
     public void updateCast(final Cast cast) {
        // Reading _id and soname here makes a null cast fail on the caller's thread rather than
        // inside the spawned one.
        Log.d(TAG_DEBUG, "updateCast id=" + cast._id + " soname=" + cast.soname);

        @SuppressWarnings("UnusedDeclaration") Thread thread = new Thread(new Runnable() {
            public void run() {
                update_Cast(cast);
            }
        });
        thread.start();
    }

    /**
     * Prepares and starts method for deleting a cast.
     * @param cast Cast
     */
    public void deleteCast(final Cast cast) {
        // As with update, the write waits for free flags on its own thread; delete_Cast also drops
        // the id from the Now window.
        Log.d(TAG_DEBUG, "deleteCast id=" + cast._id + " soname=" + cast.soname);

        @SuppressWarnings("UnusedDeclaration") Thread thread = new Thread(new Runnable() {
            public void run() {
                delete_Cast(cast);
            }
        });
        thread.start();
    }

    /**
     * Method for receiving a list of casts. Check database and send data to UI controller.
     * @param startPos Long
     * @param count Long
     */
    private void get_Casts(long startPos, long count) {
        // The loop ends through return after a successful broadcast, break retry after a give-up,
        // or pending 0 after the out-of-range answer. attempts is one counter shared by all wait
        // branches below, so each limit also counts waits spent in the other branches.
        int pending = 1, attempts = 0;

        retry: while (pending!=0) {
                                                          // true, не обновляется во время чтения
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                // A pending sync or refresh means the windows may be replaced; the thread sleeps
                // 41 ms and calls sync again, which starts a worker only while such a flag is
                // still set. Up to 320 counted attempts, about 13 s of sleep, are allowed.
                Log.d(TAG_DEBUG, "needRefresh or sync");
                                                                //try wait
                attempts++;
                try {
                    Thread.sleep(41);
                    sync(startPos, count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts <= 320) continue retry;
                else {
                    // After the limit, listeners get an empty sorted list, so they receive an
                    // answer instead of nothing.
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    // send empty list
                    synchronized (mCastsListeners) {
                        try {
                            // beginBroadcast may not be nested on one RemoteCallbackList, so each
                            // broadcast here holds the monitor of mCastsListeners and pairs
                            // beginBroadcast with finishBroadcast on every path.
                            final int N = mCastsListeners.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                ArrayList<Cast> list = new ArrayList<>();
                                mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(list);
                            }
                            mCastsListeners.finishBroadcast();
                            return;
                        } catch (RemoteException e) {
                            // finishBroadcast must still run after a remote call throws, or later
                            // beginBroadcast calls on this list would fail.
                            mCastsListeners.finishBroadcast();
                            e.printStackTrace();
                        }
                    }
                    break retry;
                }
            }
            else {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
            }
                                                        // list not updating, good
            if (dataAccessControl.isReadable) {
                Log.d(TAG_DEBUG, "READABLE");
            }
            else {
                // Not readable means another thread holds the lock; the thread waits 31 ms per
                // try, up to 400 counted attempts, about 12 s if all were spent here.
                Log.d(TAG_DEBUG, "NOT READABLE");
                                                    //try wait
                attempts++;
                try {
                    Thread.sleep(31);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts <= 400) continue retry;
                else {
                    Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                    // send empty list
                    synchronized (mCastsListeners) {
                        try {
                            final int N = mCastsListeners.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                ArrayList<Cast> list = new ArrayList<>();
                                mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(list);
                            }
                            mCastsListeners.finishBroadcast();
                            return;
                        } catch (RemoteException e) {
                            mCastsListeners.finishBroadcast();
                            e.printStackTrace();
                        }
                    }
                    break retry;
                }
            }
                                                        // now flag - isReadable, good
            dataAccessControl.lockReadWrite();    // now flag - write

                                                        // start ok
            if ( startPos < mCastsCount ) {
                // mCastsCount is the size stored by the last worker; while it is still -1, every
                // non-negative startPos fails this check and goes to the empty answer below.
                Log.d(TAG_DEBUG, "startPos = OK");

                // A private copy of the chosen window is sent, so the broadcast does not read a
                // shared map that a worker may clear and refill once the lock is released.
                HashMap<String, Cast> mCastsMap = new HashMap<>();

                // On a Prev or Next hit the copy is taken under the lock, then refresh and sync
                // ask a worker to rebuild around startPos for the next call. Example: Now 200,
                // Next 400, count 200 and startPos 400 sends the Next copy and calls sync(400,
                // 200).
                if ( startPos == mCastsPrevN ) {
                    mCastsMap.putAll(mCastsMapPrev);
                    dataAccessControl.refresh();        // now flag - reset
                    dataAccessControl.unlockReadWrite();// now flag - isReadable
                    sync(startPos, count);
                }
                else if ( startPos == mCastsNowN ) {
                    // A Now hit needs no reload, so the lock is only released and no worker
                    // starts.
                    mCastsMap.putAll(mCastsMapNow);
                    dataAccessControl.unlockReadWrite();// now flag - isReadable
                }
                else if ( startPos == mCastsNextN ) {
                    mCastsMap.putAll(mCastsMapNext);
                    dataAccessControl.refresh();        // now flag - reset
                    dataAccessControl.unlockReadWrite();// now flag - isReadable
                    sync(startPos, count);
                }
                else {
                    // startPos lies in no window: after starting sync the thread sleeps 121 ms and
                    // reruns every check, expecting the worker to have made startPos the Now
                    // position; at most 100 attempts, counting all earlier waits.
                    Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                    dataAccessControl.refresh();        // now flag - reset for wait
                    dataAccessControl.unlockReadWrite();// now flag - isReadable
                    sync(startPos, count);
                    try {                               // wait
                        Thread.sleep(121);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    attempts++;
                    if (attempts <= 100) continue retry;
                    else {
                        // On giving up, listeners get an empty sorted list and the loop ends.
                        Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                        synchronized (mCastsListeners) {
                            try {
                                final int N = mCastsListeners.beginBroadcast();
                                for (int i = 0; i < N; i++) {
                                    mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(new ArrayList<Cast>());
                                }
                                mCastsListeners.finishBroadcast();
                            } catch (RemoteException e) {
                                mCastsListeners.finishBroadcast();
                                e.printStackTrace();
                            }
                        }
                        break retry;
                    }
                }

                // Each listener first gets the id-to-Cast map in a Bundle under GET_CASTS, then
                // the same casts as a list sorted by IgnoreCaseComparator.
                Log.d(TAG_DEBUG, "READY FOR SEND");
                synchronized (mCastsListeners) {
                    try {
                        final int N = mCastsListeners.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            Bundle bundle = new Bundle();
                            // setClassLoader supplies the loader used to resolve Cast when the
                            // serialized map in the Bundle is unparcelled.
                            bundle.setClassLoader(Cast.class.getClassLoader());
                            bundle.putSerializable(GET_CASTS, mCastsMap);
                            mCastsListeners.getBroadcastItem(i).onCastsLoaded(bundle);
                            // The list is built and sorted once per listener; with two listeners a
                            // 200-cast window is copied and sorted twice.
                            ArrayList<Cast> list = new ArrayList<>(mCastsMap.values());
                            Collections.sort(list, new IgnoreCaseComparator());
                            mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(list);
                        }
                        mCastsListeners.finishBroadcast();
                        return;
                    } catch (RemoteException e) {
                        // A RemoteException ends this broadcast early; the loop restarts from the
                        // flag checks and sends to every listener again, including those already
                        // served.
                        mCastsListeners.finishBroadcast();
                        e.printStackTrace();
                    }
                }
                // sending failed - try again
                continue retry;
            }
                                                        // start not ok
            else {
                // A startPos at or beyond mCastsCount is answered with an empty sorted list, and
                // the lock taken above is released in finally whatever the broadcast does.
                Log.d(TAG_DEBUG, "startPos INVALID!");
                synchronized (mCastsListeners) {
                    try {
                        final int N = mCastsListeners.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            ArrayList<Cast> list = new ArrayList<>();
                            mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(list);
                        }
                        mCastsListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        mCastsListeners.finishBroadcast();
                        e.printStackTrace();
                    } finally {
                        dataAccessControl.unlockReadWrite(); // now flag - isReadable
                    }
                }
            }

            // Reached only from the out-of-range branch, since every other path returns, continues
            // or breaks.
            pending = 0;
        }

    } // end get_Casts


    /** Class for comparing casts ignoring case. */
    class IgnoreCaseComparator implements Comparator<Cast> {
        /**
         * Orders by soname followed by name, joined without a separator and compared ignoring
         * case: soname "Lee" with name "Ann" gives "LeeAnn", which sorts before "leeBo" because a
         * precedes b. A null soname or name joins as the text "null".
         */
        @Override
        public int compare(Cast cast1, Cast cast2) {
            return (cast1.soname + cast1.name).compareToIgnoreCase(cast2.soname + cast2.name);
        }
    }

    /**
     * Method for receiving a cast. Receives data from the cast list and sends them to the UI controller.
     * @param id String
     */
    private void get_CastFromListById(String id) {
        // Same polling pattern as get_Casts with one shared attempts counter, but every give-up
        // path falls back to a direct data source lookup instead of an empty answer.
        int pending = 1, attempts = 0;

        retry: while (pending!=0) {
                                                            // true, не обновляется во время чтения
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                                                                //try wait
                attempts++;
                try {
                    Thread.sleep(43);
                    // Resyncs around the current Now window: with Now unset (-1) it requests
                    // sync(0, 200); with Now 200 and Next 400 it requests sync(200, 200).
                    sync(Math.max(mCastsNowN, 0L), mCastsNowN < 0 ? 200L : mCastsNextN - mCastsNowN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts <= 320) continue retry;
                else {
                    // After 320 tries, about 14 s of sleep, the cast is read from the data source
                    // regardless of the flags.
                    get_CastByIdFromDB(id);
                        break retry;
                }
            }

                                                // list not updating, good
            if (dataAccessControl.isReadable) {

                // The lock covers only the lookup and broadcast; it is released in the not-found
                // branch or in the finally below.
                dataAccessControl.lockReadWrite();   // write

                Cast cast;
                // Windows are searched Now, then Prev, then Next, so an id held in several is
                // returned from Now first; a null stored value counts as absent.
                if (mCastsMapNow.get(id) != null) cast = mCastsMapNow.get(id);
                else if (mCastsMapPrev.get(id) != null) cast = mCastsMapPrev.get(id);
                else if (mCastsMapNext.get(id) != null) cast = mCastsMapNext.get(id);
                else {
                        // Unlocking before the query keeps the flags free while the data source is
                        // read.
                        dataAccessControl.unlockReadWrite();// now flag - isReadable

                        get_CastByIdFromDB(id);
                    Log.d(TAG_DEBUG, "start search on DB");
                        break retry;
                }
                synchronized (mCastsListeners) {
                    try {
                        final int N = mCastsListeners.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            // The same Cast object from the shared map is passed to every
                            // listener.
                            mCastsListeners.getBroadcastItem(i).onCastLoaded(cast);
                        }
                        mCastsListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        mCastsListeners.finishBroadcast();
                        e.printStackTrace();
                    } finally {
                        dataAccessControl.unlockReadWrite(); // now flag - isReadable
                    }
                }
            }
            else {
                // Not readable: wait 33 ms per try, up to 400 counted attempts, then fall back to
                // the data source.
                attempts++;
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts <= 400) continue retry;
                else {
                    get_CastByIdFromDB(id);
                    break retry;
                }
            }

            pending = 0;
        }

    } // end get_CastFromListById

    /**
     * Method for receiving a cast. Receives data from the database and sends them to the UI controller.
     * @param id String
     */
    private void get_CastByIdFromDB(String id) {
        // Runs under the listener monitor like every broadcast here, so it must not be called from
        // within another broadcast on this list. The data source is queried inside the loop, so N
        // listeners cause N reads of the same id.
        synchronized (mCastsListeners) {
            try {
                final int N = mCastsListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {

                    Log.d(TAG_DEBUG, "index=" + i);
                    mCastsListeners.getBroadcastItem(i).onCastLoaded(castsDataSource.getCastById(id));
                }
                mCastsListeners.finishBroadcast();
            } catch (RemoteException e) {
                mCastsListeners.finishBroadcast();
                e.printStackTrace();
            }
        }
    }

    /**
     * Method for adding a cast.
     * @param cast Cast
     */
    private void add_Cast(Cast cast) {
        // Waits until the flags are both readable and writable, then creates the row under the
        // lock and calls refresh before releasing it, so the flag change is in place before
        // another thread can see the lock free.
        int pending = 1, attempts = 0;

        retry: while (pending!=0) {
                                        // list not updating, good
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite(); // now flag - write

                castsDataSource.createCast(cast);

                dataAccessControl.refresh();  // now flag - needRefresh
                dataAccessControl.unlockReadWrite();  // now flag - isReadable
                Log.d(TAG_DEBUG, "added");
            }
            else {
                // Up to 300 waits of 118 ms, about 35 s; after that the row is created without
                // taking the lock, followed by the same refresh call.
                attempts++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts <= 300) continue retry;
                else {
                    castsDataSource.createCast(cast);
                    dataAccessControl.refresh();  // now flag - needRefresh
                        break retry;
                }
            }

            pending = 0;

        } // end create
    }

    /**
     * Method for updating a cast.
     * @param cast Cast
     */
    private void update_Cast(Cast cast) {
        // Same protocol as add_Cast with 108 ms waits; the cached windows are not edited here, so
        // they keep the old copy of the cast until a worker reloads them.
        int pending = 1, attempts = 0;

        retry: while (pending!=0) {
                                                // list not updating, good
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite(); // now flag - write

                castsDataSource.updateCast(cast);

                dataAccessControl.refresh();  // now flag - needRefresh
                dataAccessControl.unlockReadWrite();  // now flag - isReadable
            }
            else {
                attempts++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts <= 300) continue retry;
                else {
                    castsDataSource.updateCast(cast);
                    dataAccessControl.refresh();  // now flag - needRefresh
                        break retry;
                }
            }

            pending = 0;

        } // end update
    }

    /**
     * Method for deleting a cast.
     * @param cast Cast
     */
    private void delete_Cast(Cast cast) {
        // Like add_Cast with 98 ms waits; on the locked path the id also leaves the Now window at
        // once, while Prev and Next keep any copy until a worker reloads them.
        int pending = 1, attempts = 0;

        retry: while (pending!=0) {
            // list not updating, good
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite(); // now flag - write
                    castsDataSource.deleteCast(cast);
                        mCastsMapNow.remove(cast._id);
                dataAccessControl.refresh();  // now flag - needRefresh
                dataAccessControl.unlockReadWrite();  // now flag - isReadable
            }
            else {
                attempts++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts <= 300) continue retry;
                else {
                    // The path taken after 300 waits deletes from the data source only and leaves
                    // the Now window as it is.
                    castsDataSource.deleteCast(cast);
                    dataAccessControl.refresh();  // now flag - needRefresh
                        break retry;
                }
            }

            pending = 0;

        } // end delete
    }

    /**
     * The sync starts the streaming method to update the local lists.
     * @param startPos Long
     * @param count Long
     */
    private void sync(long startPos, long count) {
        // Returns without starting a worker unless a sync or refresh is pending, which lets the
        // waiting loops in the read methods call this on every retry.
        if ( !(dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) ) return;

        // startSync runs on the caller's thread before the worker starts, so the flag is set
        // before the worker's first check.
        dataAccessControl.startSync();
        Thread backgroundThread = new Thread(new CastsWorker(startPos, count));
        backgroundThread.start();
        Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
    }





    /**
     * Thread worker - required for background loading of the list into local hash maps.
     */
    private static final class CastsWorker implements Runnable {

        /**
         * Window start and size for this worker; count serves both as the length of each window
         * and as the step between them.
         */
        private long startPos;
        private long count;

        public CastsWorker(long startPos, long count) {
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {
            // Only the wait for the writable flag loops; every pass that takes the lock ends with
            // pending 0 or break.
            int pending = 1, attempts = 0;

            retry: while (pending!=0) {
                // list not updating, good
                if (dataAccessControl.isWritable){ // writable?
                    Log.d(TAG_DEBUG, "isWritable");
                    // The worker takes the lock itself, and each later path in this pass releases
                    // it with unlockReadWrite before finishing or failing the sync.
                    dataAccessControl.lockReadWrite();
                }
                else {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                                                                    //try wait
                    attempts++;
                    try {
                        Log.e(TAG_DEBUG, "CastsWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 90 counted waits of 104 ms, about 9 s; then failedSync reports the failure
                    // and no map or position is changed.
                    if (attempts <= 90) continue retry;
                    else {
                        Log.e(TAG_DEBUG, "CastsWorker CASTS LIST NOT CREATED");
                        dataAccessControl.failedSync();
                        break retry;
                    }
                }


                // get count of casts
                mCastsCount = castsDataSource.getCastsListSize();

                // The size just read is kept even if the later range check fails. startPos 0 skips
                // the range check and rebuilds from scratch: Prev stays unset at -1, Now is 0 and
                // Next is count, e.g. 0 and 200 for count 200.
                if (startPos == 0L){
                    Log.d(TAG_DEBUG, "if1 START POS=0");
                    // clear
                    mCastsMapPrev.clear(); mCastsMapNow.clear(); mCastsMapNext.clear();
                    mCastsPrevN=-1L; mCastsNowN=0L; mCastsNextN=count;
                    // fill maps
                    mCastsMapNow.putAll(castsDataSource.getPartCasts(mCastsNowN, count));
                    mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));

                    // Flags are released in the order refreshed, unlockReadWrite, finishSync, the
                    // same order the startPos > 0 branch uses at its end.
                    dataAccessControl.refreshed();  // now flag - isReadable!
                    dataAccessControl.unlockReadWrite();
                    dataAccessControl.finishSync();
                    Log.d(TAG_DEBUG, "CASTS LIST CREATED");
                }
                else {
                    Log.d(TAG_DEBUG, "else1 START POS>0");
                    // and not out of range
                    if ( startPos < mCastsCount ) {
                        // The range is checked against the size just read, so a size of 350
                        // accepts startPos 200 but rejects 350.
                        Log.d(TAG_DEBUG, "START_POS - OK");
                        // A pending refresh forces a full rebuild even when startPos matches a
                        // neighbour; startPos 400 with count 200 gives Prev 200, Now 400 and Next
                        // 600, each loaded from the data source.
                        if (dataAccessControl.isNeedRefresh) {
                            Log.d(TAG_DEBUG, "needRefresh");
                            // hard re-set listMaps
                            mCastsMapPrev.clear(); mCastsMapNow.clear(); mCastsMapNext.clear();
                            mCastsPrevN=startPos - count; mCastsNowN=startPos; mCastsNextN=startPos + count;
                            mCastsMapPrev.putAll(castsDataSource.getPartCasts(mCastsPrevN, count));
                            mCastsMapNow.putAll(castsDataSource.getPartCasts(mCastsNowN, count));
                            mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));

                            dataAccessControl.refreshed();  // now flag - isReadable!
                            Log.d(TAG_DEBUG, "LIST CREATED!!!" + "<SYNC needRefresh> <S Prev>=" + mCastsPrevN + "<S Now>=" + mCastsNowN + "<S Next>=" + mCastsNextN);
                        }
                        else{
                            Log.d(TAG_DEBUG, "noNeedRefresh");
                            // Without a refresh, a neighbour hit shifts the windows and reads only
                            // one new window. Moving back from Prev 200, Now 400, Next 600 with
                            // startPos 200: Next takes the data at 400, Now the data at 200, and
                            // only Prev is read, at 0.
                            if ( startPos == mCastsPrevN ) {
                                Log.d(TAG_DEBUG, "move previous to now");
                                // if previous - move next, now and get new previous
                                mCastsMapNext.clear(); mCastsNextN = mCastsNowN; mCastsMapNext.putAll(mCastsMapNow);
                                mCastsMapNow.clear(); mCastsNowN = mCastsPrevN; mCastsMapNow.putAll(mCastsMapPrev);
                                mCastsMapPrev.clear(); mCastsPrevN=startPos - count; mCastsMapPrev.putAll(castsDataSource.getPartCasts(mCastsPrevN, count));

                            }
                            else if ( startPos == mCastsNextN ) {
                                // Moving forward mirrors this: from Prev 0, Now 200, Next 400 with
                                // startPos 400, Prev becomes 200, Now 400, and only Next is read,
                                // at 600.
                                Log.d(TAG_DEBUG, "move next to now");
                                // if next - move previous, now and get new next
                                mCastsMapPrev.clear(); mCastsPrevN = mCastsNowN; mCastsMapPrev.putAll(mCastsMapNow);
                                mCastsMapNow.clear(); mCastsNowN = mCastsNextN; mCastsMapNow.putAll(mCastsMapNext);
                                mCastsMapNext.clear(); mCastsNextN=startPos + count; mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));

                            }
                            else {
                                // startPos matches no window, so all three are reloaded around it
                                // as in the refresh case.
                                Log.d(TAG_DEBUG, "create new lists");
                                // hard re-set listMaps
                                mCastsMapPrev.clear(); mCastsMapNow.clear(); mCastsMapNext.clear();
                                mCastsPrevN=startPos - count; mCastsNowN=startPos; mCastsNextN=startPos + count;
                                mCastsMapPrev.putAll(castsDataSource.getPartCasts(mCastsPrevN, count));
                                mCastsMapNow.putAll(castsDataSource.getPartCasts(mCastsNowN, count));
                                mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));
                            }
                        }

                        // Shared ending for the refresh, shift and rebuild cases of an in-range
                        // startPos.
                        dataAccessControl.refreshed();  // now flag - isReadable!
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                    }
                    else {
                        // A startPos at or past the size leaves all windows and positions
                        // unchanged, though mCastsCount keeps the new size.
                        Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.failedSync();
                            break retry;
                    }
                }
                pending = 0;
            }

            // statistic
            Log.e(TAG_DEBUG, "CastsWorker CASTS Count=" + mCastsCount);
            // Logged after every run, including failed ones, so the sizes show the windows as this
            // worker left them.
            Log.e(TAG_DEBUG, "Prev = " + mCastsMapPrev.size() + " Now = " + mCastsMapNow.size() + " Next = " + mCastsMapNext.size());

        } // end worker's Run()

    } // end Worker
}
