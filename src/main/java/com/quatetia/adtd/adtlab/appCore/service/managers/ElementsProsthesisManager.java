/*
 * Keeps a paged cache of prosthesis elements in three adjacent windows (Prev, Now, Next), each a
 * map filled from ElementsProsthesisDataSource, and answers requests asynchronously through
 * registered remote listeners. Each public get, add, update and delete call starts a new thread
 * running a private method that polls the DataAccessControl flags with short sleeps until it can
 * take the read/write lock, or gives up after a fixed number of tries. Reads are served from the
 * windows when the requested offset matches one of them; otherwise they fall back to an empty list
 * or a direct data source lookup. Writes go to the data source and then call refresh(), and sync()
 * starts an ElementsProsthesisWorker that reloads the windows or slides them by one page. The
 * windows, their offsets, the total count, the data source and the access control are static, so
 * every instance and the worker thread share them, and the constructor must run before any other
 * call.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ElementsProsthesisManager {
    public static final String GET_ELEMENT_PROSTHESIS = "AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis";
    /**
     * Bundle key under which get_ElementsProsthesis puts the id-keyed map it sends through
     * onElementsProsthesisLoaded.
     */
    public static final String GET_ELEMENTS_PROSTHESIS = "AppCore.service.managers.ElementsProsthesisManagerAllElementsProsthesis";
    
    private static final String TAG_DEBUG = "AppCore.service.managers.ElementsProsthesisManager";
    
    /**
     * Set by the constructor and cleared by close(); every load in the worker and every write and
     * fallback lookup goes through it.
     */
    private static ElementsProsthesisDataSource elementsProsthesisDataSource;
    
    /**
     * All three broadcast paths enter a synchronized block on this list, because each
     * beginBroadcast() must be paired with finishBroadcast() before another broadcast starts.
     */
    private final RemoteCallbackList<ElementProsthesisListener> mElementsProsthesisListeners = new RemoteCallbackList<ElementProsthesisListener>();
    
    /**
     * The three windows map an element's _id to the element, as delete and the id lookup show;
     * each holds one page loaded from the offset in the matching field below.
     */
    private static HashMap<String, ElementProsthesis> mElementsProsthesisMapPrev = new HashMap<>();
    private static HashMap<String, ElementProsthesis> mElementsProsthesisMapNow = new HashMap<>();
    private static HashMap<String, ElementProsthesis> mElementsProsthesisMapNext = new HashMap<>();
    
    /**
     * Total size reported by the data source, refreshed on each worker run; while it is still -1,
     * every startPos fails the startPos < count check, so requests get an empty list.
     */
    private static long mElementsProsthesisCount = -1;
    /**
     * Start offsets of the windows, -1 before any load; Prev can also be negative after a reload
     * near the start, e.g. startPos 100 with count 200 gives -100.
     */
    private static long mElementsProsthesisPrevN = -1;
    private static long mElementsProsthesisNowN = -1;
    private static long mElementsProsthesisNextN = -1;
    
    /**
     * Created by the constructor; its flags and lock decide when windows may be read, written or
     * rebuilt.
     */
    private static DataAccessControl dataAccessControl;
    
    /**
     * Sets the shared static data source and a new access control. Any earlier instance therefore
     * loses its control object, because both fields are static.
     */
    public ElementsProsthesisManager(Context context) {
        elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        // Requests the first page: if the flags call for a sync, the worker loads Now from offset
        // 0 and Next from offset 200, each 200 long.
        sync(0l, 200l);
    }

    /**
     * Only drops the data source reference; registered listeners stay in the callback list.
     */
    public void close() {
        elementsProsthesisDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * A null listener is ignored; otherwise RemoteCallbackList keeps it until it is unregistered
     * or its process dies.
     */
    public void setElementProsthesisListener(ElementProsthesisListener listener) {
        if (listener != null) {
            mElementsProsthesisListeners.register(listener);
            Log.d(TAG_DEBUG, "setElementProsthesisListener(//)2");
        }
    }

    public void unsetElementProsthesisListener(ElementProsthesisListener listener) {
        if (listener != null) {
            mElementsProsthesisListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetElementProsthesisListener(//)2");
        }
    }

    /**
     * Returns at once. The result reaches every listener later through onElementsProsthesisLoaded
     * and onSortedElementsProsthesisLoaded, or as an empty sorted list if the request cannot be
     * served.
     */
    public void getElementsProsthesis(final long startPos, final long count) {
        Log.d(TAG_DEBUG, "getElementsProsthesis(startPos="+startPos+", count="+count+")");
        new Thread(new Runnable() {

            @Override
            public void run() {
                get_ElementsProsthesis(startPos, count);
            }
        }).start();
    }

    /**
     * Returns at once; the match from a window, or from the data source, reaches listeners through
     * onElementProsthesisLoaded.
     */
    public void getElementProsthesis(final String id) {
        Log.d(TAG_DEBUG, "getElementProsthesisFromListById("+id+")");
        new Thread(new Runnable() {

            @Override
            public void run() {
                get_ElementProsthesisFromListById(id);
            }
        }).start();
    }

    /**
     * The log line dereferences the element on the caller's thread, so a null element throws there
     * before any thread starts; the same holds for update and delete.
     */
    public void addElementProsthesis(final ElementProsthesis elementProsthesis) {
        Log.d(TAG_DEBUG, "addElementProsthesis name="+elementProsthesis.name);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                add_ElementProsthesis(elementProsthesis);
            }
        }).start();
    }
    
    public void updateElementProsthesis(final ElementProsthesis elementProsthesis) {
        Log.d(TAG_DEBUG, "updateElementProsthesis id="+elementProsthesis._id+" name="+elementProsthesis.name);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                update_ElementProsthesis(elementProsthesis);
            }
        }).start();
    }
    
    public void deleteElementProsthesis(final ElementProsthesis elementProsthesis) {
        Log.d(TAG_DEBUG, "deleteElementProsthesis id="+elementProsthesis._id+" name="+elementProsthesis.name);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                delete_ElementsProsthesis(elementProsthesis);
            }
        }).start();
    }

    /**
     * Loops until it sends a reply. Each pass takes one of three routes: a sync is pending, the
     * windows are not readable, or they are readable and can be locked. denyCount is shared by all
     * routes and counts every failed pass, whatever route caused it. The count argument is only
     * passed on to sync(); a matching window is sent at whatever size it was loaded with.
     */
    private void get_ElementsProsthesis(long startPos, long count) {
        boolean reqDenied = true;
        int denyCount = 0;
        while (reqDenied) {
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    dataAccessControl.lockReadWrite();
                    // Offsets at or past the total count skip window matching and go to the
                    // empty-list reply below.
                    if (startPos < mElementsProsthesisCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");
                        // A shallow copy of the chosen window is taken while the lock is held, so
                        // the broadcast below reads a map the worker will not change, even though
                        // the lock is already released.
                        HashMap<String, ElementProsthesis> sendingElementsProsthesis = new HashMap<>();
                        boolean needSend = false;
                        // Matching Prev or Next serves that page at once and then refreshes, so
                        // the worker rebuilds the windows around the new offset. With Prev 0, Now
                        // 200, Next 400 and a request for 400, the Next map is sent and sync(400,
                        // count) follows.
                        if (startPos == mElementsProsthesisPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mElementsProsthesisPrevN");
                            sendingElementsProsthesis.putAll(mElementsProsthesisMapPrev);
                            needSend = true;
                            dataAccessControl.refresh();
                            // The lock is released before sync() starts the worker, which takes
                            // the same lock itself.
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else if (startPos == mElementsProsthesisNowN) {
                            Log.d(TAG_DEBUG, "startPos == mElementsProsthesisNowN");
                            sendingElementsProsthesis.putAll(mElementsProsthesisMapNow);
                            needSend = true;
                            dataAccessControl.unlockReadWrite();
                        } else if (startPos == mElementsProsthesisNextN) {
                            Log.d(TAG_DEBUG, "startPos == mElementsProsthesisNextN");
                            sendingElementsProsthesis.putAll(mElementsProsthesisMapNext);
                            needSend = true;
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else {
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                            try { Thread.sleep(121); } catch (InterruptedException e) { e.printStackTrace(); }
                            denyCount++;
                            if (denyCount > 100) { reqDenied = false; Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED"); sendEmptySortedList(); }
                        }
                        if (needSend) {
                             Log.d(TAG_DEBUG, "READY FOR SEND");
                             synchronized (mElementsProsthesisListeners) {
                             // Each listener gets the map in a Bundle whose class loader is set to
                             // the one that loaded ElementProsthesis, and then the same elements
                             // as a list sorted by name ignoring case. The list is rebuilt for
                             // each listener, and a RemoteException ends the loop for the
                             // listeners after it.
                             final int N = mElementsProsthesisListeners.beginBroadcast();
                             try {
                                 Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                                 for (int i = 0; i < N; i++) {
                                     Log.d(TAG_DEBUG, "index="+i);
                                     Bundle returnBundle = new Bundle();
                                     returnBundle.setClassLoader(ElementProsthesis.class.getClassLoader());
                                     returnBundle.putSerializable(GET_ELEMENTS_PROSTHESIS, sendingElementsProsthesis);
                                     ElementProsthesisListener l = mElementsProsthesisListeners.getBroadcastItem(i);
                                     l.onElementsProsthesisLoaded(returnBundle);
                                     ArrayList<ElementProsthesis> tempList;
                                     tempList = new ArrayList<>(sendingElementsProsthesis.values());
                                     Collections.sort(tempList, new IgnoreCaseComparator());
                                     Log.e(TAG_DEBUG, "2!"+tempList.size());
                                     l.onSortedElementsProsthesisLoaded(tempList);
                                 }
                             } catch (RemoteException e) { e.printStackTrace(); }
                             finally { mElementsProsthesisListeners.finishBroadcast(); }
                             }
                             // Set only after a window was sent, so the no-match branch keeps
                             // looping.
                             reqDenied = false;
                        }
                    } else {
                        // Sends only the empty sorted list, with no Bundle. The lock is released
                        // on both the normal and the exception path.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mElementsProsthesisListeners) {
                        try {
                            final int N = mElementsProsthesisListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                ArrayList<ElementProsthesis> tempList = new ArrayList<>();
                                mElementsProsthesisListeners.getBroadcastItem(i).onSortedElementsProsthesisLoaded(tempList);
                            }
                            mElementsProsthesisListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        } catch (RemoteException e) { e.printStackTrace();
                            mElementsProsthesisListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                        reqDenied = false;
                    }
                } else {
                    // Polls every 31 ms and gives up after 401 passes, about 12.4 s, sending an
                    // empty list without touching the lock.
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    denyCount++;
                    try { Thread.sleep(31); } catch (InterruptedException e) { e.printStackTrace(); }
                    if (denyCount > 400) {
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        synchronized (mElementsProsthesisListeners) {
                        try {
                            final int N = mElementsProsthesisListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG, "index="+i);
                                ArrayList<ElementProsthesis> tempList = new ArrayList<>();
                                mElementsProsthesisListeners.getBroadcastItem(i).onSortedElementsProsthesisLoaded(tempList);
                            }
                            mElementsProsthesisListeners.finishBroadcast();
                        } catch (RemoteException e) { e.printStackTrace(); mElementsProsthesisListeners.finishBroadcast(); }
                        }
                        reqDenied = false;
                    }
                }
            } else {
                // Each pass sleeps 41 ms, then calls sync() again, which starts a worker only if
                // the flags still ask for one. After 321 passes, about 13.2 s, it replies with an
                // empty list.
                Log.d(TAG_DEBUG, "needRefresh or sync");
                denyCount++;
                try {
                    Thread.sleep(41);
                    sync(startPos, count);
                } catch (InterruptedException e) { e.printStackTrace(); }
                if (denyCount > 320) {
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    synchronized (mElementsProsthesisListeners) {
                    try {
                        final int N = mElementsProsthesisListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            ArrayList<ElementProsthesis> tempList = new ArrayList<>();
                            mElementsProsthesisListeners.getBroadcastItem(i).onSortedElementsProsthesisLoaded(tempList);
                        }
                        mElementsProsthesisListeners.finishBroadcast();
                    } catch (RemoteException e) { e.printStackTrace(); mElementsProsthesisListeners.finishBroadcast(); }
                    }
                    reqDenied = false;
                }
            }
        }
    }

    /**
     * Looks the id up in Now, then Prev, then Next, and broadcasts the first hit. A miss releases
     * the lock and reads the data source directly instead.
     */
    private void get_ElementProsthesisFromListById(String id) {
        boolean reqDenied = true;
        int denyCount = 0;
        while (reqDenied) {
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();
                    ElementProsthesis elementProsthesis;
                    if (mElementsProsthesisMapNow.get(id) != null) { elementProsthesis = mElementsProsthesisMapNow.get(id); }
                    else if (mElementsProsthesisMapPrev.get(id) != null) { elementProsthesis = mElementsProsthesisMapPrev.get(id); }
                    else if (mElementsProsthesisMapNext.get(id) != null) { elementProsthesis = mElementsProsthesisMapNext.get(id); }
                    else {
                        // The lock is released before the data source lookup, so that slower path
                        // runs unlocked.
                        dataAccessControl.unlockReadWrite();
                        get_ElementProsthesisByIdFromDB(id);
                        Log.d(TAG_DEBUG, "start search on DB");
                        return;
                    }
                    synchronized (mElementsProsthesisListeners) {
                    try {
                        final int N = mElementsProsthesisListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index="+i);
                            mElementsProsthesisListeners.getBroadcastItem(i).onElementProsthesisLoaded(elementProsthesis);
                        }
                        mElementsProsthesisListeners.finishBroadcast();
                    } catch (RemoteException e) { e.printStackTrace(); mElementsProsthesisListeners.finishBroadcast(); }
                    finally { dataAccessControl.unlockReadWrite(); }
                    }
                    reqDenied = false;
                } else {
                    // After 401 polls of 33 ms, about 13.2 s, it reads the id straight from the
                    // data source without taking the lock.
                    denyCount++;
                    try { Thread.sleep(33); } catch (InterruptedException e) { e.printStackTrace(); }
                    if (denyCount > 400) {
                        get_ElementProsthesisByIdFromDB(id);
                        reqDenied = false;
                    }
                }
            } else {
                denyCount++;
                try {
                    Thread.sleep(43);
                    // Resyncs around the current Now offset, or 0 before any window has loaded,
                    // with the window size of 200 used at start-up.
                    sync(mElementsProsthesisNowN < 0 ? 0l : mElementsProsthesisNowN, 200l);
                } catch (InterruptedException e) { e.printStackTrace(); }
                // After 321 passes of 43 ms, about 13.8 s, it skips the cache and reads the data
                // source directly.
                if (denyCount > 320) {
                    get_ElementProsthesisByIdFromDB(id);
                    reqDenied = false;
                }
            }
        }
    }

    /**
     * Calls getElementProsthesisById once per listener inside the loop: with three listeners the
     * data source is queried three times, and with none it is not queried at all.
     */
    private void get_ElementProsthesisByIdFromDB(String id) {
        synchronized (mElementsProsthesisListeners) {
        final int N = mElementsProsthesisListeners.beginBroadcast();
        try {
            Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
            for (int i = 0; i < N; i++) {
                Log.d(TAG_DEBUG, "index="+i);
                mElementsProsthesisListeners.getBroadcastItem(i).onElementProsthesisLoaded(elementsProsthesisDataSource.getElementProsthesisById(id));
            }
        } catch (RemoteException e) { e.printStackTrace(); }
        finally { mElementsProsthesisListeners.finishBroadcast(); }
        }
    }

    /**
     * Waits until the flags say the data is both readable and writable, then creates the element
     * under the lock and calls refresh(). After 301 failed polls of 118 ms, about 35.5 s, it
     * writes and refreshes without the lock.
     */
    private void add_ElementProsthesis(ElementProsthesis elementProsthesis) {
        boolean reqDenied = true;
        int denyCount = 0;
        while (reqDenied) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                elementsProsthesisDataSource.createElementProsthesis(elementProsthesis);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                Log.d(TAG_DEBUG, "added");
                reqDenied = false;
            } else {
                denyCount++;
                try { Thread.sleep(118); } catch (InterruptedException e) { e.printStackTrace(); }
                if (denyCount > 300) {
                    elementsProsthesisDataSource.createElementProsthesis(elementProsthesis);
                    dataAccessControl.refresh();
                    reqDenied = false;
                }
            }
        }
    }

    /**
     * Same pattern as add_ElementProsthesis, polling every 108 ms; after 301 misses, about 32.5 s,
     * it updates without the lock.
     */
    private void update_ElementProsthesis(ElementProsthesis elementProsthesis) {
        boolean reqDenied = true;
        int denyCount = 0;
        while (reqDenied) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                elementsProsthesisDataSource.updateElementProsthesis(elementProsthesis);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                reqDenied = false;
            } else {
                denyCount++;
                try { Thread.sleep(108); } catch (InterruptedException e) { e.printStackTrace(); }
                if (denyCount > 300) {
                    elementsProsthesisDataSource.updateElementProsthesis(elementProsthesis);
                    dataAccessControl.refresh();
                    reqDenied = false;
                }
            }
        }
    }

    /**
     * Same pattern, polling every 98 ms, with the unlocked fallback after 301 misses, about 29.5
     * s.
     */
    private void delete_ElementsProsthesis(ElementProsthesis elementProsthesis) {
        boolean reqDenied = true;
        int denyCount = 0;
        while (reqDenied) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                elementsProsthesisDataSource.deleteElementProsthesis(elementProsthesis);
                // Only Now drops the deleted id right away; Prev and Next keep it until the worker
                // reloads them, so an id lookup can still hit there. The unlocked fallback below
                // clears no window at all.
                mElementsProsthesisMapNow.remove(elementProsthesis._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                reqDenied = false;
            } else {
                denyCount++;
                try { Thread.sleep(98); } catch (InterruptedException e) { e.printStackTrace(); }
                if (denyCount > 300) {
                    elementsProsthesisDataSource.deleteElementProsthesis(elementProsthesis);
                    dataAccessControl.refresh();
                    reqDenied = false;
                }
            }
        }
    }

    /**
     * Rebuilds or slides the windows on its own thread. It is a static nested class and so works
     * only through the static fields. It waits for isWritable, takes the lock, reads the total
     * count, and then picks one of the cases below. Each finished case ends with unlockReadWrite()
     * followed by finishSync() or failedSync().
     */
    private static final class ElementsProsthesisWorker implements Runnable {

        private long startPos;
        private long count;

        public ElementsProsthesisWorker(long startPos, long count) {
            this.startPos = startPos;
            this.count = count;
        }
        @Override
        public void run() {
            boolean createElementsProsthesisList = true;
            int denyCount = 0;
            while (createElementsProsthesisList) {
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();
                    mElementsProsthesisCount = elementsProsthesisDataSource.getElementsProsthesisListSize();
                    // Offset 0 always resets: Prev is left empty with offset -1, Now loads from 0,
                    // and Next loads from count. With count 200 that gives Now 0 and Next 200.
                    if (startPos == 0l) {
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        mElementsProsthesisMapPrev.clear();
                        mElementsProsthesisMapNow.clear();
                        mElementsProsthesisMapNext.clear();
                        mElementsProsthesisPrevN = -1l;
                        mElementsProsthesisNowN = 0l;
                        mElementsProsthesisNextN = count;
                        mElementsProsthesisMapNow.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNowN, count));
                        mElementsProsthesisMapNext.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        Log.d(TAG_DEBUG, "RISE ELEMENTS LIST CREATED");
                        createElementsProsthesisList = false;
                    } else {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        // An offset at or past the freshly read total ends the run with
                        // failedSync() and leaves the windows unchanged.
                        if (startPos < mElementsProsthesisCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");
                            // A pending refresh discards all three windows and reloads them around
                            // startPos: for startPos 400 and count 200, Prev, Now and Next load
                            // from 200, 400 and 600.
                            if (dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG, "needRefresh");
                                mElementsProsthesisMapPrev.clear();
                                mElementsProsthesisMapNow.clear();
                                mElementsProsthesisMapNext.clear();
                                mElementsProsthesisPrevN = startPos - count;
                                mElementsProsthesisNowN = startPos;
                                mElementsProsthesisNextN = startPos + count;
                                mElementsProsthesisMapPrev.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisPrevN, count));
                                mElementsProsthesisMapNow.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNowN, count));
                                mElementsProsthesisMapNext.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mElementsProsthesisPrevN + "<S Now>=" + mElementsProsthesisNowN + "<S Next>=" + mElementsProsthesisNextN);
                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Slides back one page and loads only the new Prev. With Prev 200,
                                // Now 400, Next 600 and count 200, a request for 200 leaves Next
                                // at 400, Now at 200 and Prev loaded from 0. Windows stay
                                // contiguous only if count equals the size they were loaded with.
                                if (startPos == mElementsProsthesisPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    mElementsProsthesisMapNext.clear();
                                    mElementsProsthesisNextN = mElementsProsthesisNowN;
                                    mElementsProsthesisMapNext.putAll(mElementsProsthesisMapNow);
                                    mElementsProsthesisMapNow.clear();
                                    mElementsProsthesisNowN = mElementsProsthesisPrevN;
                                    mElementsProsthesisMapNow.putAll(mElementsProsthesisMapPrev);
                                    mElementsProsthesisMapPrev.clear();
                                    mElementsProsthesisPrevN = startPos - count;
                                    mElementsProsthesisMapPrev.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisPrevN, count));
                                } else if (startPos == mElementsProsthesisNextN) {
                                    Log.d(TAG_DEBUG, "move next to now");
                                    mElementsProsthesisMapPrev.clear();
                                    mElementsProsthesisPrevN = mElementsProsthesisNowN;
                                    mElementsProsthesisMapPrev.putAll(mElementsProsthesisMapNow);
                                    mElementsProsthesisMapNow.clear();
                                    mElementsProsthesisNowN = mElementsProsthesisNextN;
                                    mElementsProsthesisMapNow.putAll(mElementsProsthesisMapNext);
                                    mElementsProsthesisMapNext.clear();
                                    mElementsProsthesisNextN = startPos + count;
                                    mElementsProsthesisMapNext.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));
                                } else {
                                    Log.d(TAG_DEBUG, "create new lists");
                                    mElementsProsthesisMapPrev.clear();
                                    mElementsProsthesisMapNow.clear();
                                    mElementsProsthesisMapNext.clear();
                                    mElementsProsthesisPrevN = startPos - count;
                                    mElementsProsthesisNowN = startPos;
                                    mElementsProsthesisNextN = startPos + count;
                                    mElementsProsthesisMapPrev.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisPrevN, count));
                                    mElementsProsthesisMapNow.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNowN, count));
                                    mElementsProsthesisMapNext.putAll(elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));
                                }
                            }
                            // The lock is released before finishSync(), so readers polling on the
                            // flags find the windows unlocked once the sync is marked done.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                        } else {
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                        }
                        createElementsProsthesisList = false;
                    }
                } else {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    denyCount++;
                    try { Log.e(TAG_DEBUG, "ElementsProsthesisWorker WAITED"); Thread.sleep(104); } catch (InterruptedException e) { e.printStackTrace(); }
                    // After 91 waits of 104 ms, about 9.5 s, the run ends with failedSync() and
                    // the windows are left unchanged.
                    if (denyCount > 90) {
                        Log.e(TAG_DEBUG, "ElementsProsthesisWorker RISE ELEMENTS LIST NOT CREATED");
                        dataAccessControl.failedSync();
                        createElementsProsthesisList = false;
                    }
                }
            }
            // Logged after every run, including failed ones, so the sizes may still show the
            // previous windows.
            Log.e(TAG_DEBUG, "ElementsProsthesisWorker RISE ELEMENTS Count="+mElementsProsthesisCount);
            Log.e(TAG_DEBUG, "Prev = "+mElementsProsthesisMapPrev.size()+" Now = "+mElementsProsthesisMapNow.size()+" Next = "+mElementsProsthesisMapNext.size());
        }

    }
    /**
     * Orders elements by name ignoring case; an element with a null name throws during the sort.
     */
    class IgnoreCaseComparator implements Comparator<ElementProsthesis> {
        @Override
        public int compare(ElementProsthesis s1, ElementProsthesis s2) {
            return s1.name.compareToIgnoreCase(s2.name);
        }
    }

    /**
     * Sends a fresh empty list to every listener through onSortedElementsProsthesisLoaded, with no
     * Bundle.
     */
    private void sendEmptySortedList() {
        synchronized (mElementsProsthesisListeners) {
        final int N = mElementsProsthesisListeners.beginBroadcast();
        try {
            for (int i = 0; i < N; i++) {
                mElementsProsthesisListeners.getBroadcastItem(i).onSortedElementsProsthesisLoaded(new ArrayList<ElementProsthesis>());
            }
        } catch (RemoteException e) { e.printStackTrace(); }
        finally { mElementsProsthesisListeners.finishBroadcast(); }
        }
    }

    /**
     * Starts a worker only while a sync or refresh is pending. startSync() runs on the calling
     * thread before the worker thread starts.
     */
    private void sync(long startPos, long count) {
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            new Thread(new ElementsProsthesisWorker(startPos, count)).start();
            Log.d(TAG_DEBUG, "sync(startPos="+startPos+", count="+count+") thread started");
        }
    }

}
