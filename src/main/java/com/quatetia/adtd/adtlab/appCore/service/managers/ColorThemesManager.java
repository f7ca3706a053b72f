/*
 * Keeps a paged cache of color themes in three static windows, previous, current and next, each
 * filled by offset from ColorThemesDataSource and keyed by theme id, and serves reads, inserts,
 * updates and deletes asynchronously. Each public request starts its own thread and returns at
 * once. The worker method polls the flags of a shared DataAccessControl, retrying with short
 * sleeps, and wraps its window access in lockReadWrite and unlockReadWrite. Results are never
 * returned; they are broadcast to the ColorThemeListener objects registered on this instance, so a
 * listener must be registered before a request to receive its answer. ColorThemesWorker, started
 * from sync, rebuilds the windows around a start offset or shifts them one step when the offset
 * equals the previous or next window start.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * All window maps, offsets, the data source and the access control are static, so every instance
 * shares one cache. The listener list belongs to each instance, so a broadcast from one instance
 * reaches only its own listeners.
 */
public class ColorThemesManager {
    private static final String TAG_DEBUG =
            "AppCore.service.managers.ColorThemesManager";
    /**
     * Bundle key under which get_ColorThemes stores the HashMap of the matched window for
     * onColorThemesLoaded; receivers must read the map back with this same key.
     */
    public static final String GET_COLOR_THEMES =
            "AppCore.service.managers.ColorThemesManagerAllColorThemes";
    public static final String GET_COLOR_THEME =
            "AppCore.service.managers.ColorThemesManagerGeColorTheme";

    /**
     * Every broadcast in this class runs inside a synchronized block on this list, because
     * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a time. Each catch
     * also calls finishBroadcast, so a RemoteException doesn't leave a broadcast open and block
     * the next one.
     */
    private final
    RemoteCallbackList<ColorThemeListener> mColorThemesListeners =
            new RemoteCallbackList<>();

    /**
     * Static, so it is reassigned by every constructor call and cleared by close on any instance,
     * for all instances at once.
     */
    private static ColorThemesDataSource colorThemesDataSource;
    /**
     * Created only by the first constructor and shared afterwards; its flags decide which branch
     * each retry loop below takes.
     */
    private static DataAccessControl dataAccessControl;

    /**
     * The three windows map theme id to theme. Prev starts at mColorThemesPrevN, Now at
     * mColorThemesNowN and Next at mColorThemesNextN, and each holds the page of the count passed
     * to the sync that built it.
     */
    private static HashMap<String, ColorTheme> mColorThemesMapPrev =
            new HashMap<>();
    private static HashMap<String, ColorTheme> mColorThemesMapNow =
            new HashMap<>();
    private static HashMap<String, ColorTheme> mColorThemesMapNext =
            new HashMap<>();
    /**
     * Total number of themes as read by the last worker run. It stays -1 until a worker has taken
     * the lock, and while it is -1 get_ColorThemes treats every non-negative startPos as out of
     * range.
     */
    private static long mColorThemesCount = -1;
    /**
     * Start offsets of the windows, with -1 for a window that isn't loaded. After a sync from 0,
     * mColorThemesPrevN stays -1, so only Now and Next can match a request.
     */
    private static long mColorThemesPrevN = -1;
    private static long mColorThemesNowN = -1;
    private static long mColorThemesNextN = -1;

    /**
     * Binds the shared data source and reuses a DataAccessControl that another instance already
     * created. It then calls sync(0, 200), which starts a worker only if the access control
     * reports a pending sync or refresh.
     */
    public ColorThemesManager(final Context context) {
        colorThemesDataSource = ColorThemesDataSource.getInstance();
        if (dataAccessControl == null) {
            dataAccessControl = new DataAccessControl();
        }
        sync(0, 200);
    }

    /**
     * Only drops the shared data source reference. Listeners stay registered, and threads still
     * running read the static field, which now holds null.
     */
    public void close() {
        colorThemesDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * Null is ignored; a registered listener receives every later broadcast of this instance until
     * it is unset.
     */
    public void setColorThemeListener(
            final ColorThemeListener colorThemeListener) {
        if (colorThemeListener != null) {
            mColorThemesListeners.register(colorThemeListener);
            Log.d(TAG_DEBUG, "setColorThemeListener(//)2");
        }
    }

    /**
     * Null is ignored; the listener gets no broadcasts from this instance after it is removed.
     */
    public void unsetColorThemeListener(
            final ColorThemeListener colorThemeListener) {
        if (colorThemeListener != null) {
            mColorThemesListeners.unregister(colorThemeListener);
            Log.d(TAG_DEBUG, "unsetColorThemeListener(//)2");
        }
    }

    /**
     * Starts a thread that runs get_ColorThemes. Results arrive as onColorThemesLoaded with a map
     * followed by onSortedColorThemesLoaded with a sorted list, or as an empty sorted list only.
     * With count 200, the starts 0, 200 and 400 match windows after shifting; any other start
     * makes the worker reload all three windows around it.
     */
    public void getColorThemes(final long startPos, final long count) {
        Log.d(TAG_DEBUG, "getColorThemes" +
                "(startPos=" + startPos + ", count=" + count + ")");
        final Thread threadGetColorThemes = new Thread(new Runnable() {
            @Override
            public void run() {
                get_ColorThemes(startPos, count);
            }
        });
        threadGetColorThemes.start();
    }

    /**
     * Starts a thread that looks the id up in the cached windows and falls back to the data
     * source; the answer arrives through onColorThemeLoaded.
     */
    public void getColorTheme(final String id) {
        Log.d(TAG_DEBUG, "getColorThemeFromListById" + "(" + id + ")");
        final Thread threadGet_ColorThemeById = new Thread(new Runnable() {
            @Override
            public void run() {
                get_ColorThemeFromListById(id);
            }
        });
        threadGet_ColorThemeById.start();
    }

    /**
     * colorTheme.name is read for the log before the thread starts, so a null colorTheme throws on
     * the caller's thread. The insert runs in add_ColorTheme and sends no callback.
     */
    public void addColorTheme(final ColorTheme colorTheme) {
        Log.d(TAG_DEBUG, "addColorTheme name=" + colorTheme.name);
        final Thread threadAdd_ColorTheme = new Thread(new Runnable() {
            @Override
            public void run() {
                add_ColorTheme(colorTheme);
            }
        });
        threadAdd_ColorTheme.start();
    }

    /**
     * Reads _id and name on the caller's thread before starting update_ColorTheme; no callback
     * reports the outcome.
     */
    public void updateColorTheme(final ColorTheme colorTheme) {
        Log.d(TAG_DEBUG, "updateColorTheme id=" + colorTheme._id
                + " name=" + colorTheme.name);
        final Thread threadUpdate_ColorTheme = new Thread(new Runnable() {
            @Override
            public void run() {
                update_ColorTheme(colorTheme);
            }
        });
        threadUpdate_ColorTheme.start();
    }

    /**
     * Reads _id and name on the caller's thread before starting delete_ColorTheme; no callback
     * reports the outcome.
     */
    public void deleteColorTheme(final ColorTheme colorTheme) {
        Log.d(TAG_DEBUG, "deleteColorTheme id=" + colorTheme._id
                + " name=" + colorTheme.name);
        final Thread threadDelete_ColorTheme = new Thread(new Runnable() {
            @Override
            public void run() {
                delete_ColorTheme(colorTheme);
            }
        });
        threadDelete_ColorTheme.start();
    }

    /**
     * Loops until startPos is served or a limit is reached. One attempts counter serves all three
     * kinds of wait, so tries of different kinds add up toward whichever limit is checked. A hit
     * on Now is sent as it is. A hit on Prev or Next is sent from the cached window, and then
     * refresh plus sync make the worker shift the windows toward the request. A RemoteException
     * during the success broadcast leaves isNeedExecute true, so the lookup and the send repeat.
     */
    private void get_ColorThemes(final long startPos, final long count) {
        boolean isNeedExecute = true;
        boolean needSend;
        int attempts = 0;

        while (isNeedExecute) {
            // Reads go ahead only while neither a sync nor a refresh is pending; otherwise the
            // last branch waits and asks for a sync.
            if (!dataAccessControl.isNeedRefresh &&
                    !dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    dataAccessControl.lockReadWrite();
                    // An offset at or beyond the total gets an empty sorted list at once rather
                    // than a wait. For example, with 150 themes a request for 200 ends in the else
                    // branch.
                    if (startPos < mColorThemesCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");
                        needSend = true;
                        // The map is filled while the lock is held, so the broadcast below works
                        // on its own copy even after the lock is released and a worker rebuilds
                        // the windows.
                        HashMap<String, ColorTheme>
                                colorThemesMap = new HashMap<>();
                        // Example with count 200 and windows at 200, 400 and 600: a request for
                        // 200 copies Prev. The refresh and sync(200, 200) calls then make the
                        // worker move 400 to Next and 200 to Now, and load the page at 0 into
                        // Prev.
                        if (startPos == mColorThemesPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mColorThemesPrevN");
                            colorThemesMap.putAll(mColorThemesMapPrev);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else if (startPos == mColorThemesNowN) {
                            Log.d(TAG_DEBUG, "startPos == mColorThemesNowN");
                            colorThemesMap.putAll(mColorThemesMapNow);
                            dataAccessControl.unlockReadWrite();
                        } else if (startPos == mColorThemesNextN) {
                            Log.d(TAG_DEBUG, "startPos == mColorThemesNextN");
                            colorThemesMap.putAll(mColorThemesMapNext);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                        } else {
                            needSend = false;
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - " +
                                    "SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(startPos, count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            attempts++;
                            // After more than 100 tries, at least 101 sleeps of 121 ms or about
                            // 12.2 seconds, each listener gets an empty sorted list and the loop
                            // ends.
                            if (attempts > 100) {
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS " +
                                        "FAILED");
                                isNeedExecute = false;
                                synchronized (mColorThemesListeners) {
                                try {
                                    int max = mColorThemesListeners.beginBroadcast();
                                    for (int i = 0; i < max; i++) {
                                        mColorThemesListeners.getBroadcastItem(i)
                                                .onSortedColorThemesLoaded(
                                                        new ArrayList<ColorTheme>());
                                    }
                                    mColorThemesListeners.finishBroadcast();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    mColorThemesListeners.finishBroadcast();
                                }
                                }
                            }
                        }
                        // Each listener first gets the map in a Bundle and then a list of the same
                        // themes sorted by name, ignoring case.
                        if (needSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            synchronized (mColorThemesListeners) {
                            try {
                                int max = mColorThemesListeners.beginBroadcast();
                                Log.d(TAG_DEBUG, "ColorThemesListeners N = "
                                        + max);
                                for (int i = 0; i < max; i++) {
                                    Log.d(TAG_DEBUG, "index=" + i);
                                    Bundle msgBundle = new Bundle();
                                    msgBundle.setClassLoader(
                                            ColorTheme.class.getClassLoader());

                                    // send HashMap
                                    msgBundle.putSerializable(
                                            ColorThemesManager.GET_COLOR_THEMES,
                                            colorThemesMap);
                                    mColorThemesListeners.getBroadcastItem(i)
                                            .onColorThemesLoaded(msgBundle);

                                    // send sorted list
                                    final List<ColorTheme>
                                            colorThemesSortedList =
                                            new ArrayList<>(colorThemesMap
                                                    .values());

                                    Collections.sort(colorThemesSortedList,
                                            new IgnoreCaseComparator());
                                    Log.e(TAG_DEBUG, "2!"
                                            + colorThemesSortedList.size());
                                    mColorThemesListeners.getBroadcastItem(i)
                                            .onSortedColorThemesLoaded(
                                                    colorThemesSortedList);
                                }

                                mColorThemesListeners.finishBroadcast();
                                // Set only after every listener has been served; the catch below
                                // leaves it true so the loop runs again.
                                isNeedExecute = false;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mColorThemesListeners.finishBroadcast();
                            }
                            }
                        }
                    } else {
                        // Each listener gets an empty sorted list, and the lock taken above is
                        // released in both the normal and the exception path.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        isNeedExecute = false;
                        synchronized (mColorThemesListeners) {
                        try {
                            int max = mColorThemesListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "ColorThemesListeners N = " + max);
                            for (int i = 0; i < max; i++) {
                                final List<ColorTheme>
                                        colorThemesSortedList =
                                        new ArrayList<>();
                                mColorThemesListeners.getBroadcastItem(i)
                                        .onSortedColorThemesLoaded(
                                                colorThemesSortedList);
                            }
                            mColorThemesListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mColorThemesListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    }
                } else {
                    // Not readable: each try sleeps 31 ms. After more than 400 tries, about 12.4
                    // seconds of sleeping, listeners get an empty sorted list.
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    attempts++;
                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (attempts > 400) {
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        isNeedExecute = false;
                        synchronized (mColorThemesListeners) {
                        try {
                            int max = mColorThemesListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "ColorThemesListeners N = " + max);
                            for (int i = 0; i < max; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                final List<ColorTheme>
                                        colorThemesSortedList =
                                        new ArrayList<>();
                                mColorThemesListeners.getBroadcastItem(i)
                                        .onSortedColorThemesLoaded(
                                                colorThemesSortedList);
                            }
                            mColorThemesListeners.finishBroadcast();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mColorThemesListeners.finishBroadcast();
                        }
                        }
                    }
                }
            } else {
                // A sync or refresh is pending: each try sleeps 41 ms and then calls sync with the
                // requested window, which starts a worker only while one of the flags is still
                // set. An interrupted sleep skips the sync on that try. After more than 320 tries,
                // listeners get an empty sorted list.
                Log.d(TAG_DEBUG, "needRefresh or sync");
                attempts++;
                try {
                    Thread.sleep(41);
                    sync(startPos, count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts > 320) {
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    isNeedExecute = false;
                    synchronized (mColorThemesListeners) {
                    try {
                        int max = mColorThemesListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "ColorThemesListeners N = " + max);
                        for (int i = 0; i < max; i++) {
                            final List<ColorTheme>
                                    colorThemesSortedList =
                                    new ArrayList<>();
                            mColorThemesListeners.getBroadcastItem(i)
                                    .onSortedColorThemesLoaded(
                                            colorThemesSortedList);
                        }
                        mColorThemesListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mColorThemesListeners.finishBroadcast();
                    }
                    }
                }
            }
        }
    }

    /**
     * Searches Now, then Prev, then Next under the lock, and on a miss releases the lock and reads
     * the theme from the data source instead. Unlike get_ColorThemes, the loop ends after one
     * broadcast even when a RemoteException occurs, and no branch sends an empty result.
     */
    private void get_ColorThemeFromListById(final String colorThemeId) {
        boolean isNeedExecute = true;
        int attempts = 0;

        while (isNeedExecute) {
            if (!dataAccessControl.isNeedRefresh &&
                    !dataAccessControl.isNeedSync) {

                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();

                    ColorTheme colorTheme;
                    // Now is checked first, so a theme present in two windows is taken from Now.
                    if (mColorThemesMapNow.get(colorThemeId) != null) {
                        colorTheme = mColorThemesMapNow.get(colorThemeId);
                    } else if (mColorThemesMapPrev.get(colorThemeId) != null) {
                        colorTheme = mColorThemesMapPrev.get(colorThemeId);
                    } else if (mColorThemesMapNext.get(colorThemeId) != null) {
                        colorTheme = mColorThemesMapNext.get(colorThemeId);
                    } else {
                        // The lock is released before the fallback, which queries the data source
                        // and broadcasts without taking the lock.
                        dataAccessControl.unlockReadWrite();

                        get_ColorThemeByIdFromDB(colorThemeId);
                        Log.d(TAG_DEBUG, "start search on DB");
                        return;
                    }

                    // The finally block releases the lock taken above whether the broadcast
                    // completes or a listener throws.
                    synchronized (mColorThemesListeners) {
                    try {
                        int max = mColorThemesListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "ColorThemesListeners N = " + max);
                        for (int i = 0; i < max; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            mColorThemesListeners.getBroadcastItem(i)
                                    .onColorThemeLoaded(colorTheme);
                        }
                        mColorThemesListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mColorThemesListeners.finishBroadcast();
                    } finally {
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                    isNeedExecute = false;
                } else {
                    // Not readable: each try sleeps 33 ms. After more than 400 tries, the window
                    // search is skipped and the data source is queried directly.
                    attempts++;
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (attempts > 400) {
                        isNeedExecute = false;
                        get_ColorThemeByIdFromDB(colorThemeId);
                    }
                }
            } else {
                // A sync or refresh is pending: each try sleeps 43 ms and asks for a sync. After
                // more than 320 tries, the data source is queried directly.
                attempts++;
                try {
                    Thread.sleep(43);
                    // Re-syncs around the current Now offset using the current window size, or
                    // from offset 0 with 200 themes while no window is loaded.
                    sync(Math.max(mColorThemesNowN, 0),
                            mColorThemesNowN < 0 ? 200 : mColorThemesNextN - mColorThemesNowN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts > 320) {
                    isNeedExecute = false;
                    get_ColorThemeByIdFromDB(colorThemeId);
                }
            }
        }
    }

    /**
     * Queries the data source once per listener, so with three listeners the same id is read three
     * times. Whatever getColorThemeById returns, null included, is passed on to
     * onColorThemeLoaded.
     */
    private void get_ColorThemeByIdFromDB(final String colorThemeId) {
        synchronized (mColorThemesListeners) {
        try {
            int max = mColorThemesListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "ColorThemesListeners N = " + max);
            for (int i = 0; i < max; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                mColorThemesListeners.getBroadcastItem(i)
                        .onColorThemeLoaded(colorThemesDataSource.getColorThemeById(colorThemeId));
            }
            mColorThemesListeners.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
            mColorThemesListeners.finishBroadcast();
        }
        }
    }

    /**
     * Waits until the access control is both readable and writable, then inserts under the lock
     * and calls refresh, as get_ColorThemes does before asking for a sync. After more than 300
     * tries of 118 ms, about 35.5 seconds, it inserts and refreshes without taking the lock. The
     * cached windows are not changed here.
     */
    private void add_ColorTheme(final ColorTheme colorTheme) {
        boolean isNeedExecute = true;
        int attempts = 0;

        while (isNeedExecute) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                colorThemesDataSource.createColorTheme(colorTheme);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                Log.d(TAG_DEBUG, "added");
                isNeedExecute = false;
            } else {
                attempts++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts > 300) {
                    colorThemesDataSource.createColorTheme(colorTheme);
                    dataAccessControl.refresh();
                    isNeedExecute = false;
                }
            }
        }
    }

    /**
     * Follows the same wait, lock, write and refresh steps as add_ColorTheme, with tries of 108 ms
     * and about 32.5 seconds before the unlocked write. Cached copies of the theme keep their old
     * values until a worker reloads the windows.
     */
    private void update_ColorTheme(final ColorTheme colorTheme) {
        boolean isNeedExecute = true;
        int attempts = 0;

        while (isNeedExecute) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                colorThemesDataSource.updateColorTheme(colorTheme);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedExecute = false;
            } else {
                attempts++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts > 300) {
                    colorThemesDataSource.updateColorTheme(colorTheme);
                    dataAccessControl.refresh();
                    isNeedExecute = false;
                }
            }
        }
    }

    /**
     * Follows the same steps with tries of 98 ms and about 29.5 seconds before the unlocked write.
     * Under the lock it also removes the id from Now, so get_ColorThemeFromListById no longer
     * finds it there, but copies in Prev or Next remain. The timeout path leaves every window
     * untouched.
     */
    private void delete_ColorTheme(final ColorTheme colorTheme) {
        boolean isNeedExecute = true;
        int attempts = 0;

        while (isNeedExecute) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                colorThemesDataSource.deleteColorTheme(colorTheme);
                mColorThemesMapNow.remove(colorTheme._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedExecute = false;
            } else {
                attempts++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (attempts > 300) {
                    colorThemesDataSource.deleteColorTheme(colorTheme);
                    dataAccessControl.refresh();
                    isNeedExecute = false;
                }
            }
        }
    }

    /**
     * Starts a ColorThemesWorker only while the access control reports a pending sync or refresh;
     * otherwise the call does nothing. startSync runs on the caller's thread before the worker
     * thread starts.
     */
    private void sync(final long startPos, final long count) {
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            final Thread threadSyncColorThemes =
                    new Thread(new ColorThemesWorker(startPos, count));
            threadSyncColorThemes.start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" +
                    count + ") thread started");
        }
    }

    /**
     * Rebuilds the windows on its own thread. It waits for isWritable, reads the total count, and
     * then builds the windows from 0, reloads them around startPos, or shifts them by one step. It
     * reports success through refreshed and finishSync, or failure through failedSync. Being
     * static, it uses only the static fields of the manager.
     */
    private static final class ColorThemesWorker implements Runnable {
        private long startPos;
        private long count;

        public ColorThemesWorker(final long startPos, final long count) {
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {
            boolean isNeedExecute = true;
            int attempts = 0;

            while (isNeedExecute) {
                // Not writable: each try sleeps 104 ms. After more than 90 tries, about 9.5
                // seconds, it calls failedSync without touching the windows or taking the lock.
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();
                    // The total is read again on every run, before startPos is checked against it.
                    mColorThemesCount =
                            colorThemesDataSource.getColorThemesListSize();
                    // Offset 0 always rebuilds from scratch. Now is loaded from offset 0 and Next
                    // from offset count, and Prev stays empty with offset -1; with count 200, Now
                    // starts at 0 and Next at 200.
                    if (startPos == 0) {
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        mColorThemesMapPrev.clear();
                        mColorThemesMapNow.clear();
                        mColorThemesMapNext.clear();
                        mColorThemesPrevN = -1;
                        mColorThemesNowN = 0;
                        mColorThemesNextN = count;
                        mColorThemesMapNow.putAll(
                                colorThemesDataSource.getPartColorThemes(
                                        mColorThemesNowN, count));
                        mColorThemesMapNext.putAll(
                                colorThemesDataSource.getPartColorThemes(
                                        mColorThemesNextN, count));
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        Log.d(TAG_DEBUG, "ColorTheme LIST CREATED");
                        isNeedExecute = false;
                    } else {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        // startPos at or past the total makes the sync fail; with 150 themes, a
                        // start of 200 ends in the else branch below.
                        if (startPos < mColorThemesCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");
                            // A pending refresh reloads all three windows around startPos, even
                            // when startPos already matches a window start.
                            if (dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG, "needRefresh");
                                mColorThemesMapPrev.clear();
                                mColorThemesMapNow.clear();
                                mColorThemesMapNext.clear();
                                // With startPos 400 and count 200, Prev starts at 200, Now at 400
                                // and Next at 600.
                                mColorThemesPrevN = startPos - count;
                                mColorThemesNowN = startPos;
                                mColorThemesNextN = startPos + count;
                                mColorThemesMapPrev.putAll(
                                        colorThemesDataSource
                                                .getPartColorThemes(
                                                        mColorThemesPrevN,
                                                        count));
                                mColorThemesMapNow.putAll(
                                        colorThemesDataSource
                                                .getPartColorThemes(
                                                        mColorThemesNowN,
                                                        count));
                                mColorThemesMapNext.putAll(
                                        colorThemesDataSource
                                                .getPartColorThemes(
                                                        mColorThemesNextN,
                                                        count));
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!" +
                                        "<SYNC needRefresh> " +
                                        "<S Prev>=" + mColorThemesPrevN +
                                        "<S Now>=" + mColorThemesNowN +
                                        "<S Next>=" + mColorThemesNextN);
                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Shifting back: the old Now becomes Next and the old Prev becomes
                                // Now without a query, and only the new Prev is read. Each map is
                                // copied into its neighbour before it is cleared, so these three
                                // steps can't be reordered. With count 200, windows at 200, 400
                                // and 600 and startPos 200 end at 0, 200 and 400.
                                if (startPos == mColorThemesPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    mColorThemesMapNext.clear();
                                    mColorThemesNextN = mColorThemesNowN;
                                    mColorThemesMapNext
                                            .putAll(mColorThemesMapNow);

                                    mColorThemesMapNow.clear();
                                    mColorThemesNowN = mColorThemesPrevN;
                                    mColorThemesMapNow
                                            .putAll(mColorThemesMapPrev);

                                    mColorThemesMapPrev.clear();
                                    mColorThemesPrevN = startPos - count;
                                    mColorThemesMapPrev.putAll(
                                            colorThemesDataSource
                                                    .getPartColorThemes(
                                                            mColorThemesPrevN,
                                                            count));
                                } else if (startPos == mColorThemesNextN) {
                                    // Shifting forward mirrors the case above: windows at 200, 400
                                    // and 600 with startPos 600 become 400, 600 and 800, and only
                                    // the page at 800 is read.
                                    Log.d(TAG_DEBUG, "move next to now");
                                    mColorThemesMapPrev.clear();
                                    mColorThemesPrevN = mColorThemesNowN;
                                    mColorThemesMapPrev
                                            .putAll(mColorThemesMapNow);

                                    mColorThemesMapNow.clear();
                                    mColorThemesNowN = mColorThemesNextN;
                                    mColorThemesMapNow
                                            .putAll(mColorThemesMapNext);

                                    mColorThemesMapNext.clear();
                                    mColorThemesNextN = startPos + count;
                                    mColorThemesMapNext.putAll(
                                            colorThemesDataSource
                                                    .getPartColorThemes(
                                                            mColorThemesNextN,
                                                            count));
                                } else {
                                    // startPos matches no window start, so all three windows are
                                    // reloaded around it as in the refresh case.
                                    Log.d(TAG_DEBUG, "create new lists");
                                    mColorThemesMapPrev.clear();
                                    mColorThemesMapNow.clear();
                                    mColorThemesMapNext.clear();
                                    mColorThemesPrevN = startPos - count;
                                    mColorThemesNowN = startPos;
                                    mColorThemesNextN = startPos + count;
                                    mColorThemesMapPrev.putAll(
                                            colorThemesDataSource
                                                    .getPartColorThemes(
                                                            mColorThemesPrevN,
                                                            count));
                                    mColorThemesMapNow.putAll(
                                            colorThemesDataSource
                                                    .getPartColorThemes(
                                                            mColorThemesNowN,
                                                            count));
                                    mColorThemesMapNext.putAll(
                                            colorThemesDataSource
                                                    .getPartColorThemes(
                                                            mColorThemesNextN,
                                                            count));
                                }
                            }
                            // Every successful path with startPos above 0 ends by marking the data
                            // refreshed, releasing the lock and finishing the sync, in that order.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                            isNeedExecute = false;
                        } else {
                            // The lock is released before failedSync. The windows keep their
                            // previous contents and offsets; only mColorThemesCount has changed.
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            isNeedExecute = false;
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                        }
                    }
                } else {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    attempts++;
                    try {
                        Log.e(TAG_DEBUG, "ColorThemesWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (attempts > 90) {
                        Log.e(TAG_DEBUG, "ColorThemesWorker " +
                                "ColorTheme LIST NOT CREATED");
                        isNeedExecute = false;
                        dataAccessControl.failedSync();
                    }
                }
            }
            // Runs after every exit from the loop, on success or failure.
            Log.e(TAG_DEBUG, "ColorThemesWorker " +
                    "ColorTheme Count=" + mColorThemesCount);
            Log.e(TAG_DEBUG, "Prev = " + mColorThemesMapPrev.size() +
                    " Now = " + mColorThemesMapNow.size() +
                    " Next = " + mColorThemesMapNext.size());
        }
    }

    /**
     * Orders themes by name using String.compareToIgnoreCase, so "blue" and "Blue" compare equal
     * and, because Collections.sort is stable, keep their HashMap order. A theme with a null name
     * makes the sort throw NullPointerException.
     */
    class IgnoreCaseComparator implements Comparator<ColorTheme> {

        @Override
        public int compare(final ColorTheme colorTheme,
                           final ColorTheme colorTheme1) {
            return colorTheme.name.compareToIgnoreCase(colorTheme1.name);
        }

    }
}
