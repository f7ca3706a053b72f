/*
 * Serves colour records to registered remote listeners from a cached window of three pages
 * (previous, current and next) over the colour table, and passes add, update and delete requests
 * to the data source. Each public call starts a thread that polls the DataAccessControl flags with
 * short sleeps and retry limits, and locks around reads and writes of the shared static maps.
 * get_Colors answers from the window and calls sync, which starts a ColorsWorker thread to reload
 * or shift the window. Writes call refresh() so later reads resync. Results go out through
 * RemoteCallbackList broadcasts, each opened by beginBroadcast and closed by finishBroadcast.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.service.ColorListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ColorsManager {

    private static final String TAG_DEBUG = "AppCore.service.managers.ColorsManager";

    /**
     * These are static, so every ColorsManager instance and the static ColorsWorker use the same
     * data source and access-control object; the constructor overwrites both each time an instance
     * is built.
     */
    private static ColorsDataSource colorsDataSource;
    private static DataAccessControl dataAccessControl;

    /**
     * Key under which get_Colors puts the unsorted HashMap of the served page into the Bundle sent
     * to onColorsLoaded.
     */
    public static final String GET_COLORS = "AppCore.service.managers.ColorsManagerAllColors";
    public static final String GET_COLOR = "AppCore.service.managers.ColorsManagerGetColor";

    /**
     * Three cached pages of colours keyed by id: Prev holds the page starting at mColorsPrevN, Now
     * the one at mColorsNowN and Next the one at mColorsNextN, each requested from the data source
     * with the same count.
     */
    private static HashMap<String, Color> mColorsMapPrev = new HashMap<String, Color>();
    private static HashMap<String, Color> mColorsMapNow = new HashMap<String, Color>();
    private static HashMap<String, Color> mColorsMapNext = new HashMap<String, Color>();

    /**
     * Total size read from the data source on each ColorsWorker run, and -1 until then, which
     * makes every startPos fail the startPos < mColorsCount check in get_Colors. Page starts are
     * -1 when no page is loaded; after a sync from 0 with count 200, Prev is -1, Now is 0 and Next
     * is 200.
     */
    private static long mColorsCount = -1;
    private static long mColorsPrevN = -1;
    private static long mColorsNowN = -1;
    private static long mColorsNextN = -1;

    /**
     * Listeners belong to each instance. RemoteCallbackList requires each beginBroadcast to be
     * matched by finishBroadcast, which is why every broadcast path below calls finishBroadcast on
     * both success and RemoteException.
     */
    private final RemoteCallbackList<ColorListener> mColorsListeners = new RemoteCallbackList<ColorListener>();

    /**
     * Sets up the shared data source and a new DataAccessControl, then asks for a first window of
     * 200 colours from position 0; sync only starts a worker if the access-control flags call for
     * it. The context argument is not used.
     */
    public ColorsManager(Context context){
        colorsDataSource = ColorsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        sync(0, 200);

    }

    /**
     * Only clears the static data-source reference shared by all instances; registered listeners
     * are left in the list.
     */
    public void close(){
        colorsDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * Null listeners are ignored; a registered listener receives every later broadcast from all
     * the loaders below.
     */
    public void setColorListener(ColorListener listener){
        if (listener != null){
            mColorsListeners.register(listener);
            Log.d(TAG_DEBUG, "setColorListener(//)2");
        }
    }
    public void unsetColorListener(ColorListener listener){
        if (listener != null){
            mColorsListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetColorListener(//)2");
        }
    }

    /**
     * Returns at once. The page is loaded on a new thread and delivered through onColorsLoaded and
     * onSortedColorsLoaded, or as an empty sorted list when loading gives up.
     */
    public void getColors(final long startPos, final long count){
        Log.d(TAG_DEBUG, "getColors(startPos=" + startPos + ", count=" + count + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_Colors(startPos,count);
            }
        }).start();
    }
    /**
     * Looks the id up on a new thread; the result reaches listeners through onColorLoaded, either
     * from the cached pages or straight from the data source.
     */
    public void getColor(final String id){
        Log.d(TAG_DEBUG, "getColorFromListById(" + id + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_ColorFromListById(id);
            }
        }).start();
    }
    /**
     * color must not be null, because its name is logged on the caller's thread before the worker
     * thread starts; the same holds for updateColor and deleteColor.
     */
    public void addColor(final Color color) {
        Log.d(TAG_DEBUG, "addColor color_name=" + color.color_name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                add_Color(color);
            }
        }).start();
    }
    public  void updateColor(final Color color) {
        Log.d(TAG_DEBUG, "updateColor id=" + color._id + " color_name=" + color.color_name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                update_Color(color);
            }
        }).start();
    }
    public void deleteColor(final Color color) {
        Log.d(TAG_DEBUG, "deleteColor id=" + color._id + " color_name=" + color.color_name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete_Color(color);
            }
        }).start();
    }

    /**
     * Loops until a page is sent or a limit is hit. While a refresh or sync is pending it keeps
     * calling sync. Once idle and readable it locks and serves the page whose start equals
     * startPos from Prev, Now or Next, and a start that matches no page triggers a new sync and
     * another round. All sleep branches add to one tryCount, so retries from different branches
     * count toward whichever limit is checked.
     */
    private void get_Colors (long startPos, long count){
        int tryCount = 0;
        boolean keepTrying = true;
        while (keepTrying){
            // The single | evaluates both flags; either one set means the window is stale or being
            // rebuilt, so the cached maps are not read on this pass.
            if ((dataAccessControl.isNeedRefresh)|(dataAccessControl.isNeedSync)){                                        // if needed refresh data or sync complex request
                Log.d(TAG_DEBUG, "needRefresh or sync");
                tryCount += 1;
                try {
                    Thread.sleep(41);                                                              // freeze process
                    // sync gets this request's startPos and count, so any worker it starts builds
                    // the window around the requested page.
                    sync(startPos, count);                                                    // run new sync start position
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (tryCount > 320) {                                                           // try limit (more then 13 sec.)
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    // Synchronizing on the list keeps two loader threads from opening overlapping
                    // broadcasts, which RemoteCallbackList does not allow.
                    synchronized (mColorsListeners) {
                    try {
                        int N = mColorsListeners.beginBroadcast();                             // send empty set - not ready
                        Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            ArrayList<Color> listColors = new ArrayList<Color>();
                            mColorsListeners.getBroadcastItem(i).onSortedColorsLoaded(listColors);
                        }
                        mColorsListeners.finishBroadcast();
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mColorsListeners.finishBroadcast();
                    }
                    }
                    // Reached only when a RemoteException interrupts the empty broadcast; it ends
                    // the loop without another send.
                    keepTrying = false;
                }
            } else {                                                                            // no refresh or sync needed
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");

                if (dataAccessControl.isReadable) {                                             // data access submitted
                    Log.d(TAG_DEBUG, "READABLE");
                    dataAccessControl.lockReadWrite();                                          // lock read/write (others threads on wait)
    //go read data from data source lists *and send sig to view part
                    if (startPos < mColorsCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");

                        keepTrying = false;
                        HashMap<String, Color> listColors = new HashMap<String, Color>();            // create list for return

                        // The page is copied into a new map before unlocking, so a worker
                        // replacing the cached maps later does not change what is sent. A hit on
                        // Prev or Next is served at once, and refresh() is called before sync,
                        // whose worker only starts while isNeedSync or isNeedRefresh is set.
                        if (startPos == mColorsPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mColorsPrevN");
                            listColors.putAll(mColorsMapPrev);                                   // copy to return list
                            dataAccessControl.refresh();                                            // next refreshing of data request
                            dataAccessControl.unlockReadWrite();                                    // unlock read/write for others threads (may be it's be first)
                            sync(startPos, count);                                            // run new sync
                        } else if (startPos == mColorsNowN) {
                            Log.d(TAG_DEBUG, "startPos == mColorsNowN");
                            listColors.putAll(mColorsMapNow);                                    // copy to return list
                            dataAccessControl.unlockReadWrite();                                    // it's  ready for send but not run sync yet
                        } else if (startPos == mColorsNextN) {
                            Log.d(TAG_DEBUG, "startPos == mColorsNextN");
                            listColors.putAll(mColorsMapNext);                                 // copy to return list
                            dataAccessControl.refresh();                                            // next refreshing of data request
                            dataAccessControl.unlockReadWrite();                                    // unlock read/write for others threads (may be it's be first)
                            sync(startPos, count);                                            // run new sync
                        } else {
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            keepTrying = true;
                            dataAccessControl.refresh();                                            // if needed refreshing of data request
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);                                            // run new sync
                            tryCount += 1;
                            try {
                                Thread.sleep(121);                                                 // freeze process
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (tryCount > 100) {                                                   // try limit
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                synchronized (mColorsListeners) {
                                try {
                                    int N = mColorsListeners.beginBroadcast();                     // send empty set - not ready
                                    for (int i = 0; i < N; i++) {
                                        mColorsListeners.getBroadcastItem(i).onSortedColorsLoaded(new ArrayList<Color>());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } finally {
                                    mColorsListeners.finishBroadcast();
                                }
                                }
                                return;
                            }
                        }
                        // keepTrying is false here only after one of the three page hits, so the
                        // miss branch never reaches this send.
                        if (!keepTrying) {                                                              // success get colors
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            synchronized (mColorsListeners) {
                            try {
                                int N = mColorsListeners.beginBroadcast();                         // send sorted list to view (ready event)
                                Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
                                for (int i = 0; i < N; i++) {
                                    Log.d(TAG_DEBUG, "index=" + i);
                                    // A fresh Bundle for each listener carries the unsorted id
                                    // map; its class loader is set to Color's so the Color values
                                    // inside the serialized HashMap can be loaded when the Bundle
                                    // is read.
                                    Bundle bundle = new Bundle();
                                    bundle.setClassLoader(Color.class.getClassLoader());
                                    bundle.putSerializable(GET_COLORS, listColors);
                                    mColorsListeners.getBroadcastItem(i).onColorsLoaded(bundle);   // 1st HashMap

                                    // The same page also goes out as a list built from the map's
                                    // values, so without ids, and sorted by color_name ignoring
                                    // case.
                                    ArrayList<Color> listColorsNew = new ArrayList<Color>(listColors.values());
                                    Collections.sort(listColorsNew,new IgnoreCaseComparator());
                                    Log.e(TAG_DEBUG, "2!"+listColorsNew.size());
                                    mColorsListeners.getBroadcastItem(i).onSortedColorsLoaded(listColorsNew);   // 1st ArrayList
                                }
                                mColorsListeners.finishBroadcast();
                                return;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mColorsListeners.finishBroadcast();
                                keepTrying = true;
                            }
                            }
                        }
                    } else {                                                                        //startPOS - invalid!!!
                        // A start at or past the total gets an empty sorted list to every
                        // listener, and the lock taken above is released on both exits.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        keepTrying = false;
                        synchronized (mColorsListeners) {
                        try {
                            int N = mColorsListeners.beginBroadcast();                             // send empty list to view
                            Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                ArrayList<Color> listColors = new ArrayList<Color>();
                                mColorsListeners.getBroadcastItem(i).onSortedColorsLoaded(listColors);   // 1st ArrayList
                            }
                            mColorsListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                            return;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mColorsListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    }
                } else {                                                                    // data access blocked by writing - try after rest
                    // The readable flag is off, so the method waits 31 ms and retries, and gives
                    // up with an empty list once the shared tryCount passes 400.
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    keepTrying = true;
                    tryCount += 1;
                    try {
                        Thread.sleep(31);                                          // freeze process
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (tryCount > 400) {                                           // try limit (more then 12,4 sec.)
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        synchronized (mColorsListeners) {
                        try {
                            int N = mColorsListeners.beginBroadcast();         // send empty set - not ready
                            Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                ArrayList<Color> listColors = new ArrayList<Color>();
                                mColorsListeners.getBroadcastItem(i).onSortedColorsLoaded(listColors);
                            }
                            mColorsListeners.finishBroadcast();
                            return;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mColorsListeners.finishBroadcast();
                        }
                        }
                        keepTrying = false;
                    }
                }
            }
        }
    }
    /**
     * Orders colours by color_name with String.compareToIgnoreCase, so "red" and "Red" compare
     * equal; because Collections.sort is stable, equal names keep their HashMap iteration order.
     */
    class IgnoreCaseComparator implements Comparator<Color> {
        public int compare(Color a, Color b) {
            return a.color_name.compareToIgnoreCase(b.color_name);
        }
    }
    /**
     * Sends one colour to listeners. While a sync is pending it keeps calling sync with
     * mColorsNowN and 50 items. Once readable it checks Now, then Prev, then Next, and it falls
     * back to a direct data-source lookup if the id is in none of them or a wait limit is passed
     * (320 passes of 43 ms, or 400 of 33 ms, both counted in one tryCount).
     */
    private void get_ColorFromListById(String id){
        int tryCount = 0;
        boolean keepTrying = true;
        while (keepTrying){
            if ((dataAccessControl.isNeedRefresh)|(dataAccessControl.isNeedSync)){
                tryCount += 1;                                                                  // optional variant wait for sync
                try {
                    Thread.sleep(43);                                                 // freeze process
                    // The sync is built around the current page's start, not around any position
                    // tied to the id; while mColorsNowN is still -1, that start is -1.
                    sync(mColorsNowN, 50);                                           // 50 items by default
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (tryCount > 320) {                                                           // try limit (more then 13,7 sec.)
                    get_ColorByIdFromDB(id);                                                  // direct db request
                    keepTrying = false;
                }
            } else {
                if (dataAccessControl.isReadable) {                                             // searching in lists
                    dataAccessControl.lockReadWrite();
                    Color color;
                    if (mColorsMapNow.get(id)!=null){
                        color = mColorsMapNow.get(id);
                    } else {
                        if (mColorsMapPrev.get(id)!=null){
                            color = mColorsMapPrev.get(id);
                        } else {
                            if (mColorsMapNext.get(id)!=null){
                                color = mColorsMapNext.get(id);
                            } else {                                                                //color not found in work lists
                                // The lock is released before the data-source lookup, so the
                                // lookup runs without holding it.
                                dataAccessControl.unlockReadWrite();
                                get_ColorByIdFromDB(id);                                          // direct request in db
                                Log.d(TAG_DEBUG, "start search on DB");
                                return;                                                             // exit
                            }
                        }
                    }
                    // The lock is held through the broadcast and released in finally, so it is
                    // freed whether or not a listener call throws.
                    synchronized (mColorsListeners) {
                    try {
                        int N = mColorsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            mColorsListeners.getBroadcastItem(i).onColorLoaded(color);
                        }
                        mColorsListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mColorsListeners.finishBroadcast();
                    } finally {
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                    keepTrying = false;

                } else {
                    tryCount += 1;                                                          // wait not readable
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (tryCount > 400) {                                                   // try limit (more then 13,2 sec.)
                        get_ColorByIdFromDB(id);
                        keepTrying = false;
                    }
                }
            }
        }
    }
    /**
     * Queries the data source once per listener inside the loop, so N listeners mean N lookups of
     * the same id; whatever getColorById returns is passed straight to onColorLoaded.
     */
    private  void get_ColorByIdFromDB(String id){
        synchronized (mColorsListeners) {
        try {
            int N = mColorsListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
            for (int i = 0; i < N; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                mColorsListeners.getBroadcastItem(i).onColorLoaded(colorsDataSource.getColorById(id));
            }
            mColorsListeners.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
            mColorsListeners.finishBroadcast();
        }
        }
    }
    /**
     * Waits until the readable and writable flags are both set, then writes under the lock and
     * calls refresh() so a later read rebuilds the window through sync. After 300 waits of 118 ms
     * it writes and refreshes without taking the lock. The cached maps are not changed here, so
     * the new colour shows up in served pages only after a sync reloads them.
     */
    private void add_Color(Color color){
        int tryCount = 0;
        boolean keepTrying = true;
        while (keepTrying) {
            // The & on booleans evaluates both sides; both flags must be set before the lock is
            // taken.
            if ((dataAccessControl.isReadable) & (dataAccessControl.isWritable)) {         // data access submitted
                dataAccessControl.lockReadWrite();
                colorsDataSource.createColor(color);                                                //add color to DB Color Table
                dataAccessControl.refresh();                                                        // refresh data because changed
                dataAccessControl.unlockReadWrite();
                Log.d(TAG_DEBUG, "added");
                keepTrying = false;
            } else {                                                                        // data access blocked by other request
                tryCount += 1;
                try {
                    Thread.sleep(118);                                             // freeze process
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (tryCount > 300) {                                                       // try limit (more then 35,4 sec.)
                    colorsDataSource.createColor(color);                                            //add color to DB Color Table
                    dataAccessControl.refresh();                                                    // refresh data because changed
                    keepTrying = false;
                }

            }
        }
    }
    /**
     * Same pattern as add_Color with 108 ms waits; a cached copy of the colour in Prev, Now or
     * Next keeps its old values until a sync reloads that page.
     */
    private  void update_Color(Color color) {
        int tryCount = 0;
        boolean keepTrying = true;
        while (keepTrying) {
            if ((dataAccessControl.isReadable) & (dataAccessControl.isWritable)) {         // data access submitted
                dataAccessControl.lockReadWrite();
                colorsDataSource.updateColor(color);
                dataAccessControl.refresh();                                                        // refresh need
                dataAccessControl.unlockReadWrite();
                keepTrying = false;
            } else {                                                                        // data access blocked by other request
                tryCount += 1;
                try {
                    Thread.sleep(108);                                             // freeze process
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (tryCount > 300) {                                                       // try limit (more then 32,4 sec.)
                    colorsDataSource.updateColor(color);
                    dataAccessControl.refresh();                                                    // refresh need
                    keepTrying = false;
                }
            }
        }
    }
    /**
     * Same pattern with 98 ms waits. Under the lock the colour is also removed from the Now page
     * by _id, while copies in Prev and Next stay until a sync; the timeout path deletes from the
     * data source only.
     */
    private void delete_Color(Color color){
        int tryCount = 0;
        boolean keepTrying = true;
        while (keepTrying){
            if ((dataAccessControl.isReadable)&(dataAccessControl.isWritable)){         // data access submitted
                dataAccessControl.lockReadWrite();
                colorsDataSource.deleteColor(color);                                            // request execution
                mColorsMapNow.remove(color._id);
                dataAccessControl.refresh();                                                    // refresh need
                dataAccessControl.unlockReadWrite();
                keepTrying = false;
            } else {                                                                    // data access blocked by other request
                tryCount += 1;
                try {
                    Thread.sleep(98);                                          // freeze process
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (tryCount > 300) {                                               // try limit (more then 29,4 sec.)
                    colorsDataSource.deleteColor(color);                                        // request execution
                    dataAccessControl.refresh();                                                // refresh need
                    keepTrying = false;
                }
            }
        }
    }
    /**
     * Does nothing unless a sync or refresh is pending. Otherwise it calls startSync() and hands
     * startPos and count to a new ColorsWorker thread, so two calls in a row can start two workers
     * if the flags are still set.
     */
    private void sync (long startPos, long count){
        if ((dataAccessControl.isNeedSync)|(dataAccessControl.isNeedRefresh)){               // sync needed (else - do nothing)
            dataAccessControl.startSync();
            new Thread(new ColorsWorker(startPos, count)).start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
        }
    }
    /**
     * Runs one window rebuild on its own thread. It waits up to 90 passes of 104 ms (about 9.4 s)
     * for the writable flag, then reads the total size under the lock. It then loads fresh pages,
     * shifts the window by one page or rejects the start. Every exit path ends with finishSync or
     * failedSync, and every path that took the lock releases it first.
     */
    private static final class ColorsWorker implements Runnable{                //current sync process
        private long startPos;
        private long count;

        public ColorsWorker(long startPos, long count) {
            this.startPos = startPos;
            this.count = count;
        }
        @Override
        public void run() {
            int tryCount = 0;
            boolean keepTrying = true;
            while (keepTrying){
                if (dataAccessControl.isWritable){
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();
                    mColorsCount = colorsDataSource.getColorsListSize();
                    // A start of 0 always rebuilds from scratch, whatever the refresh flag says:
                    // no previous page (start -1), Now from 0 and Next from count, so with count
                    // 200 the window covers items 0 to 399.
                    if (startPos == 0){
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        keepTrying = false;
                        mColorsMapPrev.clear();
                        mColorsMapNow.clear();
                        mColorsMapNext.clear();
                        mColorsPrevN = -1;
                        mColorsNowN = 0;
                        mColorsNextN = count;
                        mColorsMapNow.putAll(colorsDataSource.getPartColors(mColorsNowN,count));
                        mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN,count));
                        dataAccessControl.refreshed();                                          // all needed data reloaded, refreshed positive
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();                                         // sync done there
                        Log.d(TAG_DEBUG, "Color LIST CREATED");                             // debug string
                    } else {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        if (startPos < mColorsCount){                                               //startPOSITION - valid (less then all must show)
                            Log.d(TAG_DEBUG, "START_POS - OK");
                            keepTrying = false;
                            // With a pending refresh, all three pages are reloaded around
                            // startPos; for startPos 400 and count 200 they start at 200, 400 and
                            // 600. A startPos below count gives a negative Prev start, which is
                            // passed to getPartColors as it is.
                            if (dataAccessControl.isNeedRefresh){                                   // complete need to reloading data
                                Log.d(TAG_DEBUG, "needRefresh");
                                mColorsMapPrev.clear();
                                mColorsMapNow.clear();
                                mColorsMapNext.clear();
                                mColorsPrevN = startPos - count;
                                mColorsNowN = startPos;
                                mColorsNextN = startPos + count;
                                mColorsMapPrev.putAll(colorsDataSource.getPartColors(mColorsPrevN,count));
                                mColorsMapNow.putAll(colorsDataSource.getPartColors(mColorsNowN,count));
                                mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN,count));
                                dataAccessControl.refreshed();                                                  // data reloaded, refreshed positive
                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mColorsPrevN +
                                                                            "<S Now>=" + mColorsNowN +
                                                                           "<S Next>=" + mColorsNextN);
                            } else {                                                                    //reload partially
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Stepping back one page reuses two cached pages: Now becomes Next
                                // and Prev becomes Now, and only the new Prev is read. A window at
                                // 200/400/600 with startPos 200 becomes 0/200/400.
                                if (startPos == mColorsPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    mColorsMapNext.clear();
                                    mColorsNextN = mColorsNowN;
                                    mColorsMapNext.putAll(mColorsMapNow);

                                    mColorsMapNow.clear();
                                    mColorsNowN = mColorsPrevN;
                                    mColorsMapNow.putAll(mColorsMapPrev);

                                    mColorsMapPrev.clear();
                                    mColorsPrevN = startPos - count;
                                    mColorsMapPrev.putAll(colorsDataSource.getPartColors(mColorsPrevN,count));
                                } else {
                                    // Stepping forward mirrors that: a window at 200/400/600 with
                                    // startPos 600 becomes 400/600/800, and only the page at 800
                                    // is read.
                                    if (startPos == mColorsNextN) {
                                        Log.d(TAG_DEBUG, "move next to now");

                                        mColorsMapPrev.clear();
                                        mColorsPrevN = mColorsNowN;
                                        mColorsMapPrev.putAll(mColorsMapNow);

                                        mColorsMapNow.clear();
                                        mColorsNowN = mColorsNextN;
                                        mColorsMapNow.putAll(mColorsMapNext);

                                        mColorsMapNext.clear();
                                        mColorsNextN = startPos + count;
                                        mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN,count));
                                    } else {
                                        // A start matching neither neighbour, including one equal
                                        // to the current Now start, reloads all three pages around
                                        // it.
                                        Log.d(TAG_DEBUG, "create new lists");

                                        mColorsMapPrev.clear();
                                        mColorsMapNow.clear();
                                        mColorsMapNext.clear();
                                        mColorsPrevN = startPos - count;
                                        mColorsNowN = startPos;
                                        mColorsNextN = startPos + count;
                                        mColorsMapPrev.putAll(colorsDataSource.getPartColors(mColorsPrevN,count));
                                        mColorsMapNow.putAll(colorsDataSource.getPartColors(mColorsNowN,count));
                                        mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN,count));
                                    }
                                }

                            }
                            dataAccessControl.refreshed();                                          // refresh negative (refresh not need, sync finished)
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                        } else {
                            // An out-of-range start leaves the cached pages and their starts as
                            // they were, unlocks, and reports failedSync.
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            keepTrying = false;
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                        }
                    }
                } else {
                    // Waits 104 ms per pass; after 90 passes the window is left unchanged and
                    // failedSync is reported without the lock ever having been taken.
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    keepTrying = true;
                    tryCount += 1;
                    try {
                        Log.e(TAG_DEBUG, "ColorsWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (tryCount > 90) {
                        Log.e(TAG_DEBUG, "ColorsWorker Color LIST NOT CREATED");
                        keepTrying = false;
                        dataAccessControl.failedSync();
                    }
                }
            }
            Log.e(TAG_DEBUG, "ColorsWorker Color Count=" + mColorsCount);
            Log.e(TAG_DEBUG, "Prev = " + mColorsMapPrev.size()+" Now = "+mColorsMapNow.size()+" Next = "+mColorsMapNext.size());
        }
    }
}
