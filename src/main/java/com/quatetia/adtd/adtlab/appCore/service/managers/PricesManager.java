/*
 * Manages one doctor's price list. It runs reads and writes against a shared PricesDataSource on
 * background threads and reports read results to registered PriceListener callbacks. Each public
 * method starts a new thread that calls a private worker. Reads broadcast to every listener.
 * Writes poll the DataAccessControl readable/writable flags before touching the data source. The
 * constructor starts a sync that can run a PricesWorker, which fills three static page maps
 * (previous, current, next) and their offsets. The data source, access control and page state are
 * static, so all instances share them and each new instance replaces them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.service.PriceListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PricesManager {
    /**
     * Static, so it is shared by every instance and by the static PricesWorker. Each constructor
     * reassigns it and close() sets it to null for all of them.
     */
    private static PricesDataSource pricesDataSource;
    private static final String TAG_DEBUG = "AppCore.service.managers.PricesManager";
    /**
     * Holds the isReadable, isWritable, isNeedSync and isNeedRefresh flags that every write loop
     * and the sync worker poll. It is static and is recreated by each constructor.
     */
    private static DataAccessControl dataAccessControl;
    /**
     * Per-instance listener set. Callbacks registered on one instance are not notified by
     * broadcasts from another.
     */
    private final RemoteCallbackList<PriceListener> mPricesListeners = new RemoteCallbackList<>();

    /**
     * A sliding window of three pages, each loaded by getPartPrices with the page size given to
     * sync. The delete path removes entries from the current page by price _id.
     */
    private static HashMap<String, Price> mPricesMapPrev = new HashMap<>();
    private static HashMap<String, Price> mPricesMapNow = new HashMap<>();
    private static HashMap<String, Price> mPricesMapNext = new HashMap<>();
    /**
     * -1 means not yet loaded. After a load from position 0, the previous offset stays -1 to mark
     * that no page exists before the current one.
     */
    private static long mPricesCount = -1;
    private static long mPricesPrevN = -1;
    private static long mPricesNowN = -1;
    private static long mPricesNextN = -1;
    private String doctorId;
    private String type;

    /**
     * Loads the first page of 200 prices (offsets 0 and 200) in the background, but only if the
     * access control reports a needed sync or refresh.
     */
    public PricesManager(Context context, String doctorId, String type) {
        pricesDataSource = PricesDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        this.doctorId = doctorId;
        this.type = type;
        sync(0, 200, doctorId, type);
    }
    /**
     * Clears only the shared data source reference, not the listeners or the page maps.
     */
    public void close() {
        pricesDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * A null listener is ignored rather than registered.
     */
    public void setPriceListener(PriceListener listener) {
        if (listener != null) {
            mPricesListeners.register(listener);
            Log.d(TAG_DEBUG, "setPriceListener(//)2");
        }
    }
    public void unsetPriceListener(PriceListener listener) {
        if (listener != null) {
            mPricesListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetPriceListener(//)2");
        }
    }

    public static final String GET_PRICES = "AppCore.service.managers.PricesManagerAllPrices";
    public static final String GET_PRICE = "AppCore.service.managers.PricesManagerGetPrice";
    /**
     * Returns at once. The sorted list reaches listeners later through onSortedPricesLoaded on a
     * new thread.
     */
    public void getPrices(final long startPos, final long count, final String doctorId, final String type) {
        Log.d(TAG_DEBUG, "getPrices(startPos=" + startPos + ", count=" + count + ", doctorId=" + doctorId + ", type=" + type +")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_Prices(startPos, count, doctorId, type);
            }
        }).start();
    }

    /**
     * The loaded price arrives through onPriceLoaded, not as a return value.
     */
    public void getPrice(final String id) {
        Log.d(TAG_DEBUG, "getPriceFromListById(" + id + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_PriceFromListById(id);
            }
        }).start();
    }

    /**
     * Reads price.doctorId for the log on the caller's thread, so a null price fails there before
     * any thread starts.
     */
    public void addPrice(final Price price) {
        Log.d(TAG_DEBUG, "addPrice doctorId=" + price.doctorId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                add_Price(price);
            }
        }).start();
    }

    public void updatePrice(final Price price) {
        Log.d(TAG_DEBUG, "updatePrice id=" + price._id + " doctorId=" + price.doctorId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                update_Price(price);
            }
        }).start();
    }

    public void deletePrice(final Price price) {
        Log.d(TAG_DEBUG, "deletePrice id=" + price._id + " doctorId=" + price.doctorId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete_Price(price);
            }
        }).start();
    }

    /**
     * Synchronized so that two broadcasts on this instance never overlap; RemoteCallbackList
     * allows only one beginBroadcast at a time. It reads straight from the data source and does
     * not use the cached page maps.
     */
    private synchronized void get_Prices(long startPos, long count, String doctorId, String type) {
        try {
            int n = mPricesListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mPricesListeners N = " + n);
            for (int i = 0; i < n; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                // The page is fetched and sorted again for every listener, so n listeners cause n
                // data-source queries.
                List<Price> list = new ArrayList<>(pricesDataSource.getPartPrices(startPos, count, doctorId, type).values());
                Collections.sort(list, new IgnoreCaseComparator());
                Log.e(TAG_DEBUG, "2!" + list.size());
                // Listeners receive the page ordered by elementId with case ignored, regardless of
                // the map's own order.
                mPricesListeners.getBroadcastItem(i).onSortedPricesLoaded(list);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, keeping each beginBroadcast paired with finishBroadcast.
            mPricesListeners.finishBroadcast();
        }
    }

    private void get_PriceFromListById(String id) {
        get_PriceByIdFromDB(id);
    }
    /**
     * Looks the price up in the data source again for each listener and passes it unchanged to
     * onPriceLoaded.
     */
    private synchronized void get_PriceByIdFromDB(String id) {
        try {
            int n = mPricesListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mPricesListeners N = " + n);
            for (int i = 0; i < n; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                mPricesListeners.getBroadcastItem(i).onPriceLoaded(pricesDataSource.getPriceById(id));
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        finally {
            mPricesListeners.finishBroadcast();
        }
    }

    /**
     * add new price
     * @param price price for adding
     */
    private void add_Price(Price price) {
        // Retries until the write is done. Each pass either writes under the read/write lock or
        // sleeps and counts one failed attempt.
        boolean flag = true;
        long count = 0;
        do {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                pricesDataSource.createPrice(price);
                // Calls refresh() after the write, before releasing the lock.
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                flag = false;
                Log.d(TAG_DEBUG, "added");
            } else {
                count++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The count rises before this test, so the 301st failure falls through. That is
                // about 301 × 118 ms ≈ 35.5 s of waiting.
                if (count <= 300)
                    continue;
                else {
                    // After the wait runs out, the price is written without taking the lock.
                    pricesDataSource.createPrice(price);
                    dataAccessControl.refresh();
                    flag = false;
                }
            }
        } while (flag);
    }

    /**
     * update existing price
     * @param price price for updating
     */
    private void update_Price(Price price) {
        // Same retry scheme as add_Price but with a 108 ms sleep. After 301 busy checks, about
        // 32.5 s, it updates without the lock.
        boolean flag = true;
        long count = 0;
        do {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                pricesDataSource.updatePrice(price);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                flag = false;
            } else {
                count++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (count <= 300) {
                    continue;
                } else {
                    pricesDataSource.updatePrice(price);
                    dataAccessControl.refresh();
                    flag = false;
                }
            }
        }while(flag);
    }

    /**
     * delete existing price
     * @param price price for deleting
     */
    private void delete_Price(Price price) {
        // Same retry scheme with a 98 ms sleep, or about 29.5 s before the unlocked fallback.
        boolean flag = true;
        long count = 0;
        do {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                pricesDataSource.deletePrice(price);
                // Only the locked branch also drops the price from the current page map. The
                // fallback branch changes only the data source.
                mPricesMapNow.remove(price._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                flag = false;
            } else {
                count++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (count <= 300)
                    continue;
                else {
                    pricesDataSource.deletePrice(price);
                    dataAccessControl.refresh();
                    flag = false;
                }
            }
        } while (flag);

    }

    /**
     * The startSync() call comes before the thread starts, so the flags already show a sync in
     * progress when this method returns.
     */
    private void sync(long startPos, long count, String doctorId, String type) {
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            new Thread(new PricesWorker(startPos, count, doctorId, type)).start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ", doctorId=" + doctorId + ", type=" + type +") thread started");
        }
    }

    /**
     * Static, so it works only on the static shared state. It needs only isWritable, not
     * isReadable, before it takes the lock.
     */
    private static final class PricesWorker implements Runnable {
        private long startPos;
        private long count;
        private String doctorId;
        private String type;
        public PricesWorker(long startPos, long count, String doctorId, String type) {
            this.startPos = startPos;
            this.count = count;
            this.doctorId = doctorId;
            this.type = type;
        }
        @Override
        public void run() {
            // Set to 0 to end the loop after a finished or failed attempt. The startPos == 0
            // branch leaves with break instead.
            int flag = 1;
            int counter = 0;
            do {
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();

                    // The total is read once under the lock and later bounds which start positions
                    // are accepted.
                    mPricesCount = pricesDataSource.getPricesListSize(doctorId);

                    // A start at 0 always rebuilds the window. Only the current page (0..count)
                    // and the next page (count..2×count) are loaded; with count 200 those are
                    // offsets 0 and 200.
                    if (startPos == 0) {
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        mPricesMapPrev.clear();
                        mPricesMapNow.clear();
                        mPricesMapNext.clear();

                        mPricesPrevN = -1;
                        mPricesNowN = 0;
                        mPricesNextN = count;

                        mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, doctorId, type));
                        mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));

                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        Log.d(TAG_DEBUG, "PRICES LIST CREATED");
                        break;
                    } else {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        // A start at or past the stored total is rejected. Positions inside the
                        // list either rebuild or slide the window.
                        if (startPos < mPricesCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");
                            // A pending refresh always rebuilds all three pages around startPos,
                            // even if startPos matches a cached offset.
                            if (dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG, "needRefresh");
                                mPricesMapPrev.clear();
                                mPricesMapNow.clear();
                                mPricesMapNext.clear();

                                // Can be negative. For example, startPos 100 with count 200 gives
                                // a previous offset of -100.
                                mPricesPrevN = startPos - count;
                                mPricesNowN = startPos;
                                mPricesNextN = startPos + count;

                                mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, doctorId, type));
                                mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, doctorId, type));
                                mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));

                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mPricesPrevN + "<S Now>=" + mPricesNowN + "<S Next>=" + mPricesNextN);
                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Slides the window back one page. With count 200 and offsets prev
                                // 200, now 400, next 600, a request at 200 moves the cached pages
                                // so that next becomes 400 and now becomes 200. Only the new
                                // previous page at 0 is read from the data source.
                                if (startPos == mPricesPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    mPricesMapNext.clear();
                                    mPricesNextN = mPricesNowN;
                                    mPricesMapNext.putAll(mPricesMapNow);
                                    mPricesMapNow.clear();
                                    mPricesNowN = mPricesPrevN;
                                    mPricesMapNow.putAll(mPricesMapPrev);
                                    mPricesMapPrev.clear();

                                    mPricesPrevN = startPos - count;

                                    mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, doctorId, type));
                                } else if (startPos == mPricesNextN) {

                                    // Slides forward. From prev 200, now 400, next 600, a request
                                    // at 600 gives prev 400 and now 600 from cache, and only the
                                    // page at 800 is fetched.
                                    Log.d(TAG_DEBUG, "move next to now");
                                    mPricesMapPrev.clear();
                                    mPricesPrevN = mPricesNowN;
                                    mPricesMapPrev.putAll(mPricesMapNow);
                                    mPricesMapNow.clear();
                                    mPricesNowN = mPricesNextN;
                                    mPricesMapNow.putAll(mPricesMapNext);
                                    mPricesMapNext.clear();

                                    mPricesNextN = startPos + count;

                                    mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));
                                } else {
                                    // Any other position throws away the cache and loads three
                                    // fresh pages at startPos - count, startPos and startPos +
                                    // count.
                                    Log.d(TAG_DEBUG, "create new lists");
                                    mPricesMapPrev.clear();
                                    mPricesMapNow.clear();
                                    mPricesMapNext.clear();

                                    mPricesPrevN = startPos - count;
                                    mPricesNowN = startPos;
                                    mPricesNextN = startPos + count;

                                    mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, doctorId, type));
                                    mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, doctorId, type));
                                    mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));
                                }
                            }

                            // Shared ending for every accepted non-zero start position. It marks
                            // the data refreshed, releases the lock and ends the sync.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                        } else {

                            // Reports a failed sync and leaves the page maps as they were.
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            dataAccessControl.failedSync();

                        }
                    }
                    flag = 0;
                } else {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    counter++;
                    try {
                        Log.e(TAG_DEBUG, "PricesWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The counter rises before this test, so the worker gives up on the 91st busy
                    // check, after about 91 × 104 ms ≈ 9.5 s. The maps are then left unchanged.
                    if (counter <= 90) {
                        continue;
                    } else {
                        Log.e(TAG_DEBUG, "PricesWorker PRICES LIST NOT CREATED");
                        dataAccessControl.failedSync();
                        flag = 0;
                    }
                }
            } while (flag == 1);

            // Logged on every exit path, including failures, and shows whatever the shared state
            // holds at that moment.
            Log.e(TAG_DEBUG, "PricesWorker PRICES Count=" + mPricesCount);
            Log.e(TAG_DEBUG, "Prev = " + mPricesMapPrev.size() +
                    " Now = " + mPricesMapNow.size() +
                    " Next = " + mPricesMapNext.size());
        }
    }
    /**
     * Orders prices by elementId, comparing strings with case ignored; get_Prices uses it to sort
     * each page before delivery.
     */
    private class IgnoreCaseComparator implements Comparator<Price>
    {
        @Override
        public int compare(Price p1, Price p2) {
            return p1.elementId.compareToIgnoreCase(p2.elementId);
        }
    }
}
