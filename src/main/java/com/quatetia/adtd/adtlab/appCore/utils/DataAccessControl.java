/*
 * Tracks sync state with public flags and a count of syncs in progress. The first startSync makes
 * data unreadable but writable. The finishSync that brings the count back to zero makes it
 * readable again. failedSync only lowers the count and requests another sync, leaving the read and
 * write flags as they were.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

public class DataAccessControl {
    public boolean isReadable = false;
    public boolean isWritable = false;
    public boolean isNeedSync = true;
    public boolean isNeedSyncDB = false;
    public boolean isNeedRefresh = true;

    private long threadSemaphore = 0;

    public void startSync() {
        if(++threadSemaphore == 1) {
            isReadable = false;
            isWritable = true;
        }
        isNeedSync = false;
        isNeedSyncDB = false;
    }

    public void finishSync() {
        if(--threadSemaphore == 0) {
            isReadable = true;
            isWritable = true;
        }
        isNeedSync = false;
        isNeedRefresh = false;
    }

    public void failedSync() {
        --threadSemaphore;
        isNeedSync = true;
    }


    public void refreshed() {
        isNeedRefresh = false;
    }

    public void refresh() {
        isNeedRefresh = true;
    }

    public void lockReadWrite() {
        isReadable = false;
        isWritable = false;
    }
    public void unlockReadWrite() {
        isReadable = true;
        isWritable = true;
    }
}
