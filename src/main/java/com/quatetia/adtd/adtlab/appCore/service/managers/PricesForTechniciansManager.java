/*
 * Keeps prices for technicians: each public call starts its own background thread that reads,
 * adds, updates or deletes prices through a shared data source, and reads are reported to
 * registered remote listeners. Writes and the sync worker poll a shared DataAccessControl until it
 * allows access, then lock it around the database call and refresh it afterwards. The constructor
 * starts a sync that caches three adjacent pages of prices (previous, current, next) in static
 * maps. The data source, the access control and the page maps are static, so all instances share
 * them, while each instance has its own listener list.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PricesForTechniciansManager {
    private static final String TAG_DEBUG = "AppCore.service.managers.PricesForTechniciansManager";

/**
 * Static and shared by all instances; each constructor call replaces both references, and close
 * sets the data source to null for every instance.
 */
private static PricesForTechniciansDataSource pricesDataSource;
private static DataAccessControl dataAccessControl;

	
//---------------------------------------------------------------------
// SECTION 1: PRICES STORING
//---------------------------------------------------------------------

private static HashMap<String, PriceForTechnician> mPricesMapPrev = new HashMap<String, PriceForTechnician>();
/**
 * Page caches keyed by price id: Now holds the page starting at mPricesNowN, Prev the page before
 * it and Next the page after it, each holding up to the sync's count of prices.
 */
private static HashMap<String, PriceForTechnician> mPricesMapNow = new HashMap<String, PriceForTechnician>();
private static HashMap<String, PriceForTechnician> mPricesMapNext = new HashMap<String, PriceForTechnician>();

/**
 * Start offsets of the cached pages, with -1 meaning not loaded; mPricesCount is the total from
 * the last sync, read per technician without the type filter.
 */
private static long mPricesCount = -1;
private static long mPricesPrevN = -1;
private static long mPricesNowN = -1;
private static long mPricesNextN = -1;

/**
 * Listeners are kept per instance, unlike the static caches, so each manager broadcasts only to
 * the listeners registered on it.
 */
private final RemoteCallbackList<PricesForTechniciansListener> mPricesListeners = new RemoteCallbackList<PricesForTechniciansListener>();

	// Service life
	public PricesForTechniciansManager(Context _context, String technicianId, String type) {
		pricesDataSource = PricesForTechniciansDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        this.technicianId = technicianId;
        this.type = type;
        // Pages of 200 starting at position 0; within this class sync is called only here, so the
        // worker always takes its startPos == 0 branch.
        sync(0, 200, technicianId, type);
	}
	public void close() {
		pricesDataSource = null;
		Log.d(TAG_DEBUG, "CLOSE");
	}

	// Prices Listeners
	public void setPricesForTechniciansListener(PricesForTechniciansListener listener) {
	    if (listener != null) {
	      // A null listener is ignored rather than passed to the callback list.
	      mPricesListeners.register(listener);
	      Log.d(TAG_DEBUG, "setPriceListener(//)2");
	    } 		
	}
	public void unsetPricesForTechniciansListener(PricesForTechniciansListener listener) {
	    if (listener != null) {
	      mPricesListeners.unregister(listener);
	      Log.d(TAG_DEBUG, "unsetPriceListener(//)2");
	    }		
	}

	// PUBLIC CALLS
	public void getPricesForTechnician(long startPos, long count, String technicianId, String type) { Log.d(TAG_DEBUG, "getPrices(startPos=" + startPos + ", count=" + count + ", technicianId=" + technicianId + ", type=" + type + ")");
		// Returns at once; the result reaches the caller only through onSortedPricesLoaded on its
		// listeners.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				get_Prices(startPos, count, technicianId, type);
		    }
		});
		thread.start();
	}
	public void getPriceForTechnician(String id) { Log.d(TAG_DEBUG, "getPriceFromListById(" + id + ")");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				get_PriceFromListById(id);
		    }
		});
		thread.start();
	}

	/**
	 * price is dereferenced for the log on the caller's thread, so a null price throws here before
	 * any thread starts; add, update and delete send no listener callback.
	 */
	public void addPriceForTechnician(PriceForTechnician price) { Log.d(TAG_DEBUG, "addPrice technicianId=" + price.technicianId);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				add_Price(price);
		    }
		});
		thread.start();
	}
	public void updatePriceForTechnician(PriceForTechnician price) { Log.d(TAG_DEBUG, "updatePrice id=" + price._id + " technicianId=" + price.technicianId);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				update_Price(price);
		    }
		});
		thread.start();
	}
	public void deletePriceForTechnician(PriceForTechnician price) { Log.d(TAG_DEBUG, "deletePrice id=" + price._id + " technicianId=" + price.technicianId);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				delete_Price(price);
		    }
		});
		thread.start();
	}

	// PRIVATE BACKGROUND WORK-IN-PROGRESS

	private void get_Prices(long startPos, long count, String technicianId, String type) {
		// RemoteCallbackList allows one broadcast at a time, so both read paths lock the list to
		// keep their threads from overlapping between beginBroadcast and finishBroadcast.
		synchronized (mPricesListeners) {
		try {
			int N = mPricesListeners.beginBroadcast();
			Log.d(TAG_DEBUG, "mPricesListeners N = " + N);
			for (int i = 0; i < N; i++) {
				Log.d(TAG_DEBUG, "index=" + i);
				// Reads the data source directly, not the cached pages, and repeats the same query
				// once for each listener.
				HashMap<String, PriceForTechnician> mapTemp = pricesDataSource.getPartPrices(startPos, count, technicianId, type);
				ArrayList<PriceForTechnician> list = new ArrayList<PriceForTechnician>(mapTemp.values());
				Collections.sort(list, new IgnoreCaseComparator());
				Log.e(TAG_DEBUG, "2!" + list.size());
				// The catch sits outside the loop, so a RemoteException from one listener skips
				// every listener after it.
				mPricesListeners.getBroadcastItem(i).onSortedPricesLoaded(list);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			// Must pair with beginBroadcast even after an exception, or the next broadcast cannot
			// start.
			mPricesListeners.finishBroadcast();
		}
		}
	}
	private void get_PriceFromListById(String id) {
		// Despite the name, nothing is looked up in the cached maps; the price always comes from
		// the database.
		get_PriceByIdFromDB(id);
	}
	private void get_PriceByIdFromDB(String id) {
		synchronized (mPricesListeners) {
		try {
			int N = mPricesListeners.beginBroadcast();
			Log.d(TAG_DEBUG, "mPricesListeners N = " + N);
			for (int i = 0; i < N; i++) {
				Log.d(TAG_DEBUG, "index=" + i);
				mPricesListeners.getBroadcastItem(i).onPriceLoaded(pricesDataSource.getPriceById(id));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			mPricesListeners.finishBroadcast();
		}
		}
	}

	private void add_Price(PriceForTechnician price) {
        boolean wait = true;
        int tries = 0;
        while (wait) {
            // A write goes ahead only when both flags allow it; the lock is held just around the
            // insert and the refresh.
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                pricesDataSource.createPrice(price);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                wait = false;
                Log.d(TAG_DEBUG, "added");
            } else {
                tries++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // At 118 ms per try, the fallback is reached after the 301st try, about 301 × 118
                // = 35518 ms.
                if (tries > 300) {
                    // The fallback inserts without taking the read/write lock but still marks the
                    // access control for refresh.
                    pricesDataSource.createPrice(price);
                    dataAccessControl.refresh();
                    wait = false;
                }
            }

        }
	}
	private void update_Price(PriceForTechnician price) {
        boolean wait = true;
        int tries = 0;
        while (wait) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                pricesDataSource.updatePrice(price);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                wait = false;
            } else {
                tries++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // At 108 ms per try, the update is forced after about 301 × 108 = 32508 ms, again
                // without the lock.
                if (tries > 300) {
                    pricesDataSource.updatePrice(price);
                    dataAccessControl.refresh();
                    wait = false;
                }
            }
        }
	}
	private void delete_Price(PriceForTechnician price) {
        boolean wait = true;
        int tries = 0;
        while (wait) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                pricesDataSource.deletePrice(price);
                // Only the current page cache drops the deleted price, and only on the locked
                // path; Prev and Next keep any copy until the next sync.
                mPricesMapNow.remove(price._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                wait = false;
            } else {
                tries++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // At 98 ms per try, the delete is forced after about 301 × 98 = 29498 ms, skipping
                // the cache removal.
                if (tries > 300) {
                    pricesDataSource.deletePrice(price);
                    dataAccessControl.refresh();
                    wait = false;
                }
            }
        }
	}

	private void sync(long startPos, long count, String technicianId, String type) {
		// Nothing is started unless the access control asks for a sync or a refresh; startSync is
		// called before the thread starts.
		if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
			Thread thread = new Thread(new PricesWorker(startPos, count, technicianId, type));
			thread.start();
			Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ", technicianId=" + technicianId + ", type=" + type + ") thread started");
		}
	}
	
	/**
	 * A static nested class, so it can reach only the static fields; that is why the caches and
	 * the access control it uses are static.
	 */
	private static final class PricesWorker implements Runnable {
		private long startPos;
		private long count;
		private String technicianId;
        private String type;
		public PricesWorker(long startPos, long count, String technicianId, String type) {
            this.startPos = startPos;
            this.count = count;
            this.technicianId = technicianId;
            this.type = type;
		}
		public void run() {
            boolean wait = true;
            int tries = 0;
            while (wait) {
                // The worker waits on isWritable alone, while the write methods also need
                // isReadable.
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();
                    // Taken before any branch, so the start position check below compares against
                    // the current total.
                    mPricesCount = pricesDataSource.getPricesListSize(technicianId);
                    // Example with count 200: Prev stays empty with offset -1, Now loads offsets
                    // 0–199 and Next loads 200–399.
                    if (startPos == 0) { Log.d(TAG_DEBUG, "if1 START POS=0");
						mPricesMapPrev.clear();
						mPricesMapNow.clear();
						mPricesMapNext.clear();
						mPricesPrevN = -1;
						mPricesNowN = 0;
						mPricesNextN = count;
						mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, technicianId, type));
						mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
						Log.d(TAG_DEBUG, "PRICES LIST CREATED");
					} else { Log.d(TAG_DEBUG, "else1 START POS>0");
						// A start at or beyond the total fails the sync instead of loading empty
						// pages.
						if (startPos < mPricesCount) { Log.d(TAG_DEBUG, "START_POS - OK");
							// A pending refresh discards all three caches and reloads them around
							// startPos, even if it matches a cached page.
							if (dataAccessControl.isNeedRefresh) { Log.d(TAG_DEBUG, "needRefresh");
								mPricesMapPrev.clear();
								mPricesMapNow.clear();
								mPricesMapNext.clear();
								mPricesPrevN = startPos - count;
								mPricesNowN = startPos;
								mPricesNextN = startPos + count;
								mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, technicianId, type));
								mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, technicianId, type));
								mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mPricesPrevN + "<S Now>=" + mPricesNowN + "<S Next>=" + mPricesNextN);
							} else { Log.d(TAG_DEBUG, "noNeedRefresh");
								// Example with pages at 200/400/600 and startPos 200: Next takes
								// the old Now at 400, Now takes the old Prev at 200, and only Prev
								// at 0 is fetched.
								if (startPos == mPricesPrevN) { Log.d(TAG_DEBUG, "move previous to now");
									mPricesMapNext.clear();
									mPricesNextN = mPricesNowN;
									mPricesMapNext.putAll(mPricesMapNow);
									mPricesMapNow.clear();
									mPricesNowN = mPricesPrevN;
									mPricesMapNow.putAll(mPricesMapPrev);
									mPricesMapPrev.clear();
									mPricesPrevN = startPos - count;
									mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, technicianId, type));
								} else if (startPos == mPricesNextN){ Log.d(TAG_DEBUG, "move next to now");
									mPricesMapPrev.clear();
									mPricesPrevN = mPricesNowN;
									mPricesMapPrev.putAll(mPricesMapNow);
									mPricesMapNow.clear();
									mPricesNowN = mPricesNextN;
									mPricesMapNow.putAll(mPricesMapNext);
									mPricesMapNext.clear();
									mPricesNextN = startPos + count;
									mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));
								} else {	Log.d(TAG_DEBUG, "create new lists");
									mPricesMapPrev.clear();
									mPricesMapNow.clear();
									mPricesMapNext.clear();
									mPricesPrevN = startPos - count;
									mPricesNowN = startPos;
									mPricesNextN = startPos + count;
									mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, technicianId, type));
									mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, technicianId, type));
									mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));
								}
	                        }
                            // Shared by the refresh, shift and rebuild branches, so every
                            // successful sync clears the refresh flag and releases the lock.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
						} else {Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            dataAccessControl.failedSync();
						}
					}
                    wait = false;
                } else { Log.d(TAG_DEBUG, "isNOTWritable");
                    tries++;
                    try {
                        Log.e(TAG_DEBUG, "PricesWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The worker gives up after 91 tries of 104 ms, about 9464 ms, and reports a
                    // failed sync without having taken the lock.
                    if (tries > 90) {
                        Log.e(TAG_DEBUG, "PricesWorker PRICES LIST NOT CREATED");
                        wait = false;
                        dataAccessControl.failedSync();
                    }
                }
            }
            // Logged whether the sync succeeded or failed, so the sizes may come from an earlier
            // sync.
            Log.e(TAG_DEBUG, "PricesWorker PRICES Count=" + mPricesCount);
            Log.e(TAG_DEBUG, "Prev = " + mPricesMapPrev.size() + " Now = " + mPricesMapNow.size() + " Next = " + mPricesMapNext.size());
		}
	}
	/**
	 * Orders prices by elementId without regard to case, e.g. "ab" before "B"; every elementId
	 * must be non-null, or compareToIgnoreCase throws.
	 */
	private class IgnoreCaseComparator implements Comparator<PriceForTechnician> {
	    @Override
	    public int compare(PriceForTechnician price1, PriceForTechnician price2) {
	      return price1.elementId.compareToIgnoreCase(price2.elementId);
	    }
	}


    //=====================================================================
//---------------------------------------------------------------------
// Service API definitions
//---------------------------------------------------------------------


    public static final String GET_PRICES = "AppCore.service.managers.PricesForTechniciansManagerAllPrices";
    public static final String GET_PRICE = "AppCore.service.managers.PricesForTechniciansManagerGetPrice";
    /**
     * Set by the constructor; the background methods use their own technicianId and type
     * parameters, which shadow these fields.
     */
    private String technicianId;
    private String type;
}
