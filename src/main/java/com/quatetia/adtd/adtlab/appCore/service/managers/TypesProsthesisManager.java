/*
 * Keeps a three-page in-memory window (previous, current, next) of TypeProsthesis records read
 * from TypesProsthesisDataSource and answers list, single-record, add, update and delete requests.
 * Each public request starts its own thread, which polls the shared DataAccessControl flags with
 * short sleeps, takes lockReadWrite around cache or database access, and gives up after a fixed
 * number of polls. sync() starts a TypesProsthesisWorker that rebuilds or shifts the three pages
 * under the lock, and readers match a requested start position against the page starts. Cache
 * state, data source and access control are static, so every instance and worker share them.
 * Results reach remote listeners through RemoteCallbackList broadcasts serialized on the listener
 * list.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TypesProsthesisManager {

	private static final String TAG_DEBUG = "AppCore.service.managers.TypesProsthesisManager";
	
	/**
	 * Bundle key under which the requested page map is sent to onTypesProsthesisLoaded.
	 */
	public static final String GET_TYPES_PROSTHESIS = "AppCore.service.managers.TypesProsthesisManagerAllTypesProsthesis";
	public static final String GET_TYPE_PROSTHESIS = "AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis";
	
	/**
	 * Static, so constructing any instance replaces the data source and access control used by
	 * every instance and by workers already running.
	 */
	private static TypesProsthesisDataSource typesProsthesisDataSource;
	private static DataAccessControl dataAccessControl;
	
	/**
	 * Each broadcast locks on this list because RemoteCallbackList allows only one active
	 * broadcast at a time, while request threads run concurrently.
	 */
	private final RemoteCallbackList<TypeProsthesisListener> mTypesProsthesisListeners = new RemoteCallbackList<TypeProsthesisListener>();
	
	/**
	 * Page maps keyed by record id: Now holds the page starting at mTypesProsthesisNowN, and Prev
	 * and Next hold the pages before and after it, each fetched with the worker's count.
	 */
	private static HashMap<String, TypeProsthesis> mTypesProsthesisMapPrev = new HashMap<String, TypeProsthesis>();
	private static HashMap<String, TypeProsthesis> mTypesProsthesisMapNow = new HashMap<String, TypeProsthesis>();
	private static HashMap<String, TypeProsthesis> mTypesProsthesisMapNext = new HashMap<String, TypeProsthesis>();
	/**
	 * Total record count as last read by a worker; it is -1 until then, which makes every start
	 * position of 0 or more fail the startPos < count checks.
	 */
	private static long mTypesProsthesisCount = -1;
	/**
	 * Start offsets of the three pages, -1 when unset; after a build at offset 0, Prev stays -1
	 * because no page precedes offset 0.
	 */
	private static long mTypesProsthesisPrevN = -1;
	private static long mTypesProsthesisNowN = -1;
	private static long mTypeProsthesisNextN = -1;
	
	/**
	 * Context is not used here. The constructor asks for an initial build of 200 records at offset
	 * 0, which sync() starts only when a refresh or sync flag is set.
	 */
	public TypesProsthesisManager(Context context) {
		typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
    	dataAccessControl = new DataAccessControl();
    	sync(0, 200);
	}
	
	/**
	 * Nulls the static data source shared by all instances and workers; registered listeners are
	 * left in place.
	 */
	public void close() {
		typesProsthesisDataSource = null;
		Log.d(TAG_DEBUG, "CLOSE");
	}
	
	/**
	 * A null listener is ignored.
	 */
	public void setTypeProsthesisListener(TypeProsthesisListener listener) {
		if (listener!=null) {
			mTypesProsthesisListeners.register(listener);
			Log.d(TAG_DEBUG, "setTypeProsthesisListener(//)2");
		}
	}
	
	public void unsetTypeProsthesisListener(TypeProsthesisListener listener) {
		if (listener!=null) {
			mTypesProsthesisListeners.unregister(listener);
			Log.d(TAG_DEBUG, "unsetTypeProsthesisListener(//)2");
		}
	}
	
	/**
	 * Returns at once. The page for startPos arrives later through onTypesProsthesisLoaded and
	 * onSortedTypesProsthesisLoaded, or, on failure, as an empty sorted list only.
	 */
	public void getTypesProsthesis(final long startPos, final long count){
		Log.d(TAG_DEBUG,"getTypesProsthesis(startPos=" + startPos + ", count=" + count + ")");
		new Thread(new Runnable() {
			@Override
			public void run() {
				get_TypesProsthesis(startPos, count);
			}
		}).start();
	}
	
	/**
	 * The result arrives through onTypeProsthesisLoaded, taken from a cached page when the id is
	 * there and from the database otherwise.
	 */
	public void getTypeProsthesis(final String id) {
		Log.d(TAG_DEBUG,"getTypeProsthesisFromListById(" + id + ")");
		new Thread(new Runnable() {
			@Override
			public void run() {
				get_TypeProsthesisFromListById(id);
			}
		}).start();
	}
	
	/**
	 * The argument is dereferenced for the log on the calling thread, so a null argument throws
	 * before any thread starts; listeners are not notified of writes.
	 */
	public void addTypeProsthesis(final TypeProsthesis typeProsthesis){
		Log.d(TAG_DEBUG,"addTypeProsthesis name=" + typeProsthesis.name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				add_TypeProsthesis(typeProsthesis);
			}
		}).start();
	}
	
	public void updateTypeProsthesis(final TypeProsthesis typeProsthesis){
		Log.d(TAG_DEBUG,"updateTypeProsthesis id=" + typeProsthesis._id + " name=" + typeProsthesis.name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				update_TypeProsthesis(typeProsthesis);
			}
		}).start();
	}
	
	public void deleteTypeProsthesis(final TypeProsthesis typeProsthesis){
		Log.d(TAG_DEBUG,"deleteTypeProsthesis id=" + typeProsthesis._id + " name=" + typeProsthesis.name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				delete_TypeProsthesis(typeProsthesis);
			}
		}).start();
	}
	
	/**
	 * Loops until the page is sent or a limit is hit. The single counter n adds up waits from
	 * every branch, so sleeps in different branches count toward the same limits. Example: count
	 * 200 and a window of 0/200/400; startPos 400 sends the Next map at once and then asks a
	 * worker to move Now to 400.
	 */
	private void get_TypesProsthesis(final long startPos, final long count) {
		int n = 0;
		boolean isNeedExecute = true;
		while (isNeedExecute) {
			// While a worker is pending, wait 41 ms and call sync again; more than 320 waits
			// (about 13 s) end the request with an empty sorted list.
			if ((dataAccessControl.isNeedRefresh) || (dataAccessControl.isNeedSync)) {
				Log.d(TAG_DEBUG,"needRefresh or sync");
				n++;
				try {
					Thread.sleep(41);
					sync(startPos, count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (n > 320) {
					Log.d(TAG_DEBUG,"SYNC NOT EXECUTED");
					isNeedExecute = false;
					synchronized (mTypesProsthesisListeners) {
					try {
						int N = mTypesProsthesisListeners.beginBroadcast();
						Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
						for (int index = 0; index < N; index++) {
							ArrayList<TypeProsthesis> mTypesProsthesisList = new ArrayList<TypeProsthesis>();
							mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(mTypesProsthesisList);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} finally {
						mTypesProsthesisListeners.finishBroadcast();
					}
					}
					break;
				}
			} else {
				Log.d(TAG_DEBUG,"noNeedRefresh & sync");
				if (dataAccessControl.isReadable) {
					Log.d(TAG_DEBUG,"READABLE");
					boolean needSend = false;
			        dataAccessControl.lockReadWrite();
					// While mTypesProsthesisCount is still -1, any start position of 0 or more
					// takes the invalid branch below.
					if ((startPos<mTypesProsthesisCount)) {
						Log.d(TAG_DEBUG,"startPos = OK");
						HashMap<String, TypeProsthesis> mTypesProsthesisMap = new HashMap<String, TypeProsthesis>();
						// A Prev or Next hit sends that cached page at once, then calls refresh()
						// and sync(), so a worker rebuilds or shifts the window until startPos is
						// its Now start; sync starts a worker only while one of the two flags is
						// set.
						if (startPos == mTypesProsthesisPrevN) {
							Log.d(TAG_DEBUG,"startPos == mTypesProsthesisPrevN");
							mTypesProsthesisMap.putAll(mTypesProsthesisMapPrev);
							needSend = true;
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(startPos, count);
						} else {
							// A Now hit needs no worker; the local copy made here is what gets
							// sent after the lock is released.
							if (startPos == mTypesProsthesisNowN) {
								Log.d(TAG_DEBUG,"startPos == mTypesProsthesisNowN");
								mTypesProsthesisMap.putAll(mTypesProsthesisMapNow);
								needSend = true;
								dataAccessControl.unlockReadWrite();
								
							} else {
								if (startPos == mTypeProsthesisNextN) {
									Log.d(TAG_DEBUG,"startPos == mTypeProsthesisNextN");
									mTypesProsthesisMap.putAll(mTypesProsthesisMapNext);
									needSend = true;
									dataAccessControl.refresh();
									dataAccessControl.unlockReadWrite();
									sync(startPos, count);
								} else {
									// A miss on all three pages requests a build at startPos,
									// waits 121 ms and loops, so a later pass finds startPos as
									// Now; more than 100 waits end with an empty sorted list.
									Log.d(TAG_DEBUG,"startPOS NOT IN WORK LISTS - SYNC!");
									dataAccessControl.refresh();
									dataAccessControl.unlockReadWrite();
									sync(startPos, count);
									n++;
									try {
										Thread.sleep(121);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (n > 100) {
										Log.d(TAG_DEBUG,"SYNC WITH NEW START POS FAILED");
										isNeedExecute = false;
										synchronized (mTypesProsthesisListeners) {
										try {
											int N = mTypesProsthesisListeners.beginBroadcast();
											Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
											for (int index = 0; index < N; index++) {
												ArrayList<TypeProsthesis> mTypesProsthesisList = new ArrayList<TypeProsthesis>();
												mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(mTypesProsthesisList);
											}
										} catch (RemoteException e) {
											e.printStackTrace();
										} finally {
											mTypesProsthesisListeners.finishBroadcast();
										}
										}
										// isNeedExecute is already false, so continue ends the
										// loop.
										continue;
									}
								}
							}
						}
						// Each listener gets the unsorted map in a Bundle, then the same records
						// as a list sorted by name ignoring case. The class loader is set so the
						// TypeProsthesis values in the serialized map can be unmarshalled. On
						// RemoteException the break is skipped and the loop handles the request
						// again.
						if (needSend) {
							Log.d(TAG_DEBUG,"READY FOR SEND");
							synchronized (mTypesProsthesisListeners) {
							try {
								int N = mTypesProsthesisListeners.beginBroadcast();
								Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
								for (int index = 0; index < N; index++) {
									Log.d(TAG_DEBUG,"index=" + index);
								   	Bundle bundle = new Bundle();
								   	bundle.setClassLoader(TypeProsthesis.class.getClassLoader());
								   	bundle.putSerializable(TypesProsthesisManager.GET_TYPES_PROSTHESIS, mTypesProsthesisMap);
									mTypesProsthesisListeners.getBroadcastItem(index).onTypesProsthesisLoaded(bundle);
									ArrayList<TypeProsthesis> mTypesProsthesisList = new ArrayList<TypeProsthesis>(mTypesProsthesisMap.values());
									Collections.sort(mTypesProsthesisList, new IgnoreCaseComparator());
									Log.e(TAG_DEBUG, "2!" + mTypesProsthesisList.size());
									mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(mTypesProsthesisList);
								}
								break;
							} catch (RemoteException e) {
								e.printStackTrace();
							} finally {
								mTypesProsthesisListeners.finishBroadcast();
							}
							}
						}
					} else {
						// A start at or past the record count releases the lock in the finally
						// block and answers with an empty sorted list.
						Log.d(TAG_DEBUG,"startPos INVALID!");
						isNeedExecute = false;
						synchronized (mTypesProsthesisListeners) {
						try {
							int N = mTypesProsthesisListeners.beginBroadcast();
							Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
							for (int index = 0; index < N; index++) {
								ArrayList<TypeProsthesis> mTypesProsthesisList = new ArrayList<TypeProsthesis>();
								mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(mTypesProsthesisList);
							}
							break;
						} catch (RemoteException e) {
							e.printStackTrace();
						} finally {
							mTypesProsthesisListeners.finishBroadcast();
				        	dataAccessControl.unlockReadWrite();
				        }
						}
					}
				} else {
					// Not readable: wait 31 ms; more than 400 waits (about 12 s) end with an empty
					// sorted list.
					Log.d(TAG_DEBUG,"NOT READABLE");
					n++;
					try {
						Thread.sleep(31);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (n > 400) {
						Log.d(TAG_DEBUG,"NOT READABLE - LOCKED");
						isNeedExecute = false;
						synchronized (mTypesProsthesisListeners) {
						try {
							int N = mTypesProsthesisListeners.beginBroadcast();
							Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
							for (int index = 0; index < N; index++) {
								Log.d(TAG_DEBUG,"index=" + index);
								ArrayList<TypeProsthesis> mTypesProsthesisList = new ArrayList<TypeProsthesis>();
								mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(mTypesProsthesisList);
							}
							break;
						} catch (RemoteException e) {
							e.printStackTrace();
						} finally {
							mTypesProsthesisListeners.finishBroadcast();
						}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Checks Now, then Prev, then Next for the id, and falls back to a database query when the id
	 * is in none of them or when waiting runs past its limits.
	 */
	private void get_TypeProsthesisFromListById(final String id) {
		int n = 0;
		boolean isNeedExecute = true;
		while (isNeedExecute) {
			if ((dataAccessControl.isNeedRefresh) || (dataAccessControl.isNeedSync)) {
				n++;
				try {
					Thread.sleep(43);
					// The resync keeps the current window start and window size. The worker derives
					// Prev and Next from whatever count it receives.
					sync(Math.max(mTypesProsthesisNowN, 0L), mTypesProsthesisNowN < 0 ? 200L : mTypeProsthesisNextN - mTypesProsthesisNowN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// More than 320 waits (about 14 s) skip the cache and query the database.
				if (n > 320) {
					isNeedExecute = false;
					get_TypeProsthesisByIdFromDB(id);
				}
			} else {
				if (dataAccessControl.isReadable) {
			        dataAccessControl.lockReadWrite();
			        TypeProsthesis typeProsthesis = null;
			        // Each map is checked for non-null before use, so this branch only ever
			        // broadcasts a found record.
			        if (mTypesProsthesisMapNow.get(id) != null) {
			        	typeProsthesis = mTypesProsthesisMapNow.get(id);
			        } else {
			        	if (mTypesProsthesisMapPrev.get(id) != null) {
			        		typeProsthesis = mTypesProsthesisMapPrev.get(id);
				        } else {
				        	if (mTypesProsthesisMapNext.get(id) != null) {
				        		typeProsthesis = mTypesProsthesisMapNext.get(id);
					        } else {
					        	// The lock is released before the database query, which then runs
					        	// without it.
					        	dataAccessControl.unlockReadWrite();
								get_TypeProsthesisByIdFromDB(id);
								Log.d(TAG_DEBUG,"start search on DB");
								break;
					        }
				        }
			        }
			        isNeedExecute = false;
					synchronized (mTypesProsthesisListeners) {
					try {
						int N = mTypesProsthesisListeners.beginBroadcast();
						Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
						for (int index = 0; index < N; index++) {
							Log.d(TAG_DEBUG,"index=" + index);
							mTypesProsthesisListeners.getBroadcastItem(index).onTypeProsthesisLoaded(typeProsthesis);
						}
						// finishBroadcast is called explicitly on both the success and
						// RemoteException paths, while the finally only releases the read-write
						// lock; after a RemoteException the loop relocks and tries again.
						mTypesProsthesisListeners.finishBroadcast();
						break;
					} catch (RemoteException e) {
						mTypesProsthesisListeners.finishBroadcast();
						e.printStackTrace();
					} finally {
			        	dataAccessControl.unlockReadWrite();
			        }
					}
				} else {
					n++;
					try {
						Thread.sleep(33);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// More than 400 unreadable polls (about 13 s) fall back to the database.
					if (n > 400) {
						isNeedExecute = false;
						get_TypeProsthesisByIdFromDB(id);
					}
				}
			}
		}
	}

	/**
	 * Queries the database once per listener, inside the broadcast loop, without taking
	 * lockReadWrite.
	 */
	private void get_TypeProsthesisByIdFromDB(final String id) {
		synchronized (mTypesProsthesisListeners) {
		try {
			int N = mTypesProsthesisListeners.beginBroadcast();
			Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
			for (int index = 0; index < N; index++) {
				Log.d(TAG_DEBUG,"index=" + index);
				mTypesProsthesisListeners.getBroadcastItem(index).onTypeProsthesisLoaded(typesProsthesisDataSource.getTypeProsthesisById(id));
			}
			mTypesProsthesisListeners.finishBroadcast();
		} catch (RemoteException e) {
			mTypesProsthesisListeners.finishBroadcast();
			e.printStackTrace();
		} 
		}
	}
	
	/**
	 * Writes only when the store is both readable and writable, under the lock, then calls
	 * refresh(). After more than 300 waits of 118 ms (about 35 s) the record is created without
	 * taking the lock.
	 */
	private void add_TypeProsthesis(TypeProsthesis typeProsthesis) {
		int n = 0;
		boolean isNeedExecute = true;
		while (isNeedExecute) {
			if ((dataAccessControl.isReadable)&&(dataAccessControl.isWritable)) {
		        dataAccessControl.lockReadWrite();
				typesProsthesisDataSource.createTypeProsthesis(typeProsthesis);
			    dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				Log.d(TAG_DEBUG,"added");
	            break;
			} else {
				n++;
				try {
					Thread.sleep(118);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (n > 300) {
					isNeedExecute = false;
					typesProsthesisDataSource.createTypeProsthesis(typeProsthesis);
		        	dataAccessControl.refresh();
				}
			}
		}
	}

	/**
	 * Same wait-then-write pattern as add_TypeProsthesis with 108 ms waits; after more than 300 of
	 * them (about 32.5 s) the update runs without the lock.
	 */
	private void update_TypeProsthesis(TypeProsthesis typeProsthesis) {
		int n = 0;
		boolean isNeedExecute = true;
		while (isNeedExecute) {
			if ((dataAccessControl.isReadable)&&(dataAccessControl.isWritable)) {
		        dataAccessControl.lockReadWrite();
				typesProsthesisDataSource.updateTypeProsthesis(typeProsthesis);
		        dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				break;
			} else {
				n++;
				try {
					Thread.sleep(108);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (n > 300) {
					isNeedExecute = false;
					typesProsthesisDataSource.updateTypeProsthesis(typeProsthesis);
		        	dataAccessControl.refresh();
				}
			}
		}
	}
	
	/**
	 * Deletes under the lock and drops the id from the Now map, leaving the Prev and Next maps
	 * untouched. The timed-out path (more than 300 waits of 98 ms, about 29.5 s) deletes without
	 * the lock and edits no map.
	 */
	private void delete_TypeProsthesis(TypeProsthesis typeProsthesis) {
		int n = 0;
		boolean isNeedExecute = true;
		while (isNeedExecute) {
			if ((dataAccessControl.isReadable)&&(dataAccessControl.isWritable)) {
		        dataAccessControl.lockReadWrite();
				typesProsthesisDataSource.deleteTypeProsthesis(typeProsthesis);
				mTypesProsthesisMapNow.remove(typeProsthesis._id);
		        dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				break;
			} else {
				n++;
				try {
					Thread.sleep(98);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (n > 300) {
					isNeedExecute = false;
					typesProsthesisDataSource.deleteTypeProsthesis(typeProsthesis);
		        	dataAccessControl.refresh();
				}
			}
		}
	}
	
	/**
	 * Starts a worker only when a sync or refresh is flagged, calling startSync first. The request
	 * loops call this on each wait pass, and whether another worker starts depends on the flags at
	 * that moment.
	 */
	private void sync(long startPos, long count) {
		if ((dataAccessControl.isNeedSync)||(dataAccessControl.isNeedRefresh)) {
			dataAccessControl.startSync();
			new Thread(new TypesProsthesisWorker(startPos, count)).start();
			Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
		}
	}
	
	// Reloads the cached previous/current/next pages around startPos from the database.
	private static final class TypesProsthesisWorker implements Runnable {
		/**
		 * Offset of the page that becomes Now, and the page size used for all three pages.
		 */
		private long startPos;
		private long count;
		
		public TypesProsthesisWorker(long pos, long count){
			this.startPos = pos;
			this.count = count;
		}

		@Override
		public void run() {
			int n = 0;
			boolean isNeedExecute = true;
			while (isNeedExecute) {
				// The worker proceeds only when the store is writable; it then locks and reads the
				// total count, which the startPos > 0 branch checks.
				if (dataAccessControl.isWritable) {
					Log.d(TAG_DEBUG,"isWritable");
				    dataAccessControl.lockReadWrite();
					mTypesProsthesisCount = typesProsthesisDataSource.getTypesProsthesisListSize();
					// Offset 0 always rebuilds from scratch with no Prev page, whether or not
					// isNeedRefresh is set. Example: count 200 loads Now from offset 0 and Next
					// from offset 200, each asking for 200 records.
					if (startPos==0) {
						Log.d(TAG_DEBUG,"if1 START POS=0");
						mTypesProsthesisMapPrev.clear();
						mTypesProsthesisMapNow.clear();
						mTypesProsthesisMapNext.clear();
						mTypesProsthesisPrevN = -1;
						mTypesProsthesisNowN = 0;
						mTypeProsthesisNextN = count;
						mTypesProsthesisMapNow.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisNowN, count));
						mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN, count));
						dataAccessControl.refreshed();
				    	dataAccessControl.unlockReadWrite();
				    	dataAccessControl.finishSync();
						Log.d(TAG_DEBUG,"typeProsthesis LIST CREATED");
						isNeedExecute = false;
						break;
					} else {
						Log.d(TAG_DEBUG,"else1 START POS>0");
						// A startPos at or past the count fails the sync without touching the
						// pages.
						if (startPos<mTypesProsthesisCount) {
							Log.d(TAG_DEBUG,"START_POS - OK");
							// A flagged refresh reloads all three pages around startPos. Example:
							// startPos 400 and count 200 give starts 200, 400 and 600.
							if (dataAccessControl.isNeedRefresh) {
								Log.d(TAG_DEBUG,"needRefresh");
								mTypesProsthesisMapPrev.clear();
								mTypesProsthesisMapNow.clear();
								mTypesProsthesisMapNext.clear();
								mTypesProsthesisPrevN = startPos-count;
								mTypesProsthesisNowN = startPos;
								mTypeProsthesisNextN = startPos+count;
								mTypesProsthesisMapPrev.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisPrevN, count));
								mTypesProsthesisMapNow.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisNowN, count));
								mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN, count));
								dataAccessControl.refreshed();

								Log.d(TAG_DEBUG,"LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mTypesProsthesisPrevN + "<S Now>=" + mTypesProsthesisNowN + "<S Next>=" + mTypeProsthesisNextN);
							} else {
								Log.d(TAG_DEBUG,"noNeedRefresh");
								// Moving back one page reuses two cached maps and loads only the
								// new Prev from the database; for example, window 200/400/600 with
								// startPos 200 becomes 0/200/400.
								if (startPos==mTypesProsthesisPrevN) {
									Log.d(TAG_DEBUG,"move previous to now");
									mTypesProsthesisMapNext.clear();
									mTypeProsthesisNextN = mTypesProsthesisNowN;
									mTypesProsthesisMapNext.putAll(mTypesProsthesisMapNow);
									mTypesProsthesisMapNow.clear();
									mTypesProsthesisNowN = mTypesProsthesisPrevN;
									mTypesProsthesisMapNow.putAll(mTypesProsthesisMapPrev);
									mTypesProsthesisMapPrev.clear();
									mTypesProsthesisPrevN = startPos-count;
									mTypesProsthesisMapPrev.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisPrevN, count));
								} else {
									// Moving forward mirrors this and loads only the new Next;
									// window 200/400/600 with startPos 600 becomes 400/600/800.
									if (startPos==mTypeProsthesisNextN) {
										Log.d(TAG_DEBUG,"move next to now");
										mTypesProsthesisMapPrev.clear();
										mTypesProsthesisPrevN = mTypesProsthesisNowN;
										mTypesProsthesisMapPrev.putAll(mTypesProsthesisMapNow);
										mTypesProsthesisMapNow.clear();
										mTypesProsthesisNowN = mTypeProsthesisNextN;
										mTypesProsthesisMapNow.putAll(mTypesProsthesisMapNext);
										mTypesProsthesisMapNext.clear();
										mTypeProsthesisNextN = startPos+count;
										mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN, count));
									} else {
										// Any other start gets three fresh loads, as in the
										// refresh case.
										Log.d(TAG_DEBUG,"create new lists");
										mTypesProsthesisMapPrev.clear();
										mTypesProsthesisMapNow.clear();
										mTypesProsthesisMapNext.clear();
										mTypesProsthesisPrevN = startPos-count;
										mTypesProsthesisNowN = startPos;
										mTypeProsthesisNextN = startPos+count;
										mTypesProsthesisMapPrev.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisPrevN, count));
										mTypesProsthesisMapNow.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisNowN, count));
										mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN, count));
										
									}
								}
							}
							dataAccessControl.refreshed();
					    	dataAccessControl.unlockReadWrite();
					    	dataAccessControl.finishSync();
							isNeedExecute = false;
							break;
						} else {
							// The count check failed, so the worker unlocks and reports a failed
							// sync.
							Log.d(TAG_DEBUG,"INCORRECT START_POS>COUNT!!");
							dataAccessControl.unlockReadWrite();
							dataAccessControl.failedSync();
							isNeedExecute = false;
							break;
						}
					}
				} else {
					Log.d(TAG_DEBUG,"isNOTWritable");
					n++;
					try {
						Log.e(TAG_DEBUG,"TypesProsthesisWorker WAITED");
						Thread.sleep(104);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// More than 90 waits of 104 ms (about 9.5 s) give up and mark the sync failed.
					if (n > 90) {
						Log.e(TAG_DEBUG,"TypesProsthesisWorker typeProsthesis LIST NOT CREATED");
						dataAccessControl.failedSync();
						isNeedExecute = false;
						break;
					}
				}
			}
			Log.e(TAG_DEBUG, "TypesProsthesisWorker typeProsthesis Count=" + mTypesProsthesisCount);
			Log.e(TAG_DEBUG, "Prev = " + mTypesProsthesisMapPrev.size() + " Now = " + mTypesProsthesisMapNow.size() + " Next = " + mTypesProsthesisMapNext.size());
		}
    }

	/**
	 * Orders records by name with compareToIgnoreCase; get_TypesProsthesis uses it for the sorted
	 * list sent to listeners.
	 */
	class IgnoreCaseComparator implements Comparator<TypeProsthesis>
	{
	    @Override
	    public int compare(TypeProsthesis tp1, TypeProsthesis tp2)
	    {
	    	return tp1.name.compareToIgnoreCase(tp2.name);
	    }
	}
}
