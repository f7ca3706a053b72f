/*
 * Keeps the app's action-log records in a local store reached through a content provider, with a
 * lazily created singleton that holds the Context it needs. Callers must call newInstance once
 * before getInstance, and each create or update writes ContentValues and then re-queries the row
 * so the caller gets back what was actually stored. Every read projects allColumns in a fixed
 * order, and cursorToActionLog maps those columns by position into an ActionLog. When no row or
 * cursor is available, methods return an empty ActionLog or an empty list rather than null.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ActionLogsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.models.ActionLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActionLogsDataSource {
    private final static String TAG_DEBUG = "ActionLogsDataSource";
    
    /**
     * Stays null until newInstance runs; getInstance hands back this null before then.
     */
    private static ActionLogsDataSource mInstance;
    /**
     * Static, so every method reads the Context passed to the first newInstance call; later calls
     * with another Context are ignored.
     */
    private static Context context;
    
    Uri mUri = ActionLogsContentProvider.CONTENT_URI;
    
    /**
     * The order matters: cursorToActionLog reads index 0 as _id through index 6 as
     * sync_session_id, so a column added or moved here must be matched there.
     */
    private String[] allColumns = {
            "_id",
            "type",
            "element_id",
            "message",
            "date",
            "is_admin_action",
            "sync_session_id"
    };
    /**
     * Projection used only for counting rows, so no row data is read.
     */
    private String[] idColumn = {"_id"};
    
    public static ActionLogsDataSource getInstance() {
        return mInstance;
    }
    
    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ActionLogsDataSource(context);
        }
    }
    
    private ActionLogsDataSource(Context context) {
        ActionLogsDataSource.context = context;
    }
    
    /**
     * Inserts the log without _id, so the provider assigns one, then reads the stored row back by
     * that id.
     */
    public ActionLog createActionLog(ActionLog actionLog) {
        ContentValues values = new ContentValues();
        
        values.put("type", actionLog.type);
        values.put("element_id", actionLog.elementId);
        values.put("message", actionLog.message);
        values.put("date", actionLog.date);
        values.put("is_admin_action", actionLog.isAdminAction);
        values.put("sync_session_id", actionLog.syncSessionId);
        
        Uri uri = context.getContentResolver().insert(mUri, values);
        
        if (uri != null) {
            // Takes the second path segment of the returned URI as the new id; for a URI whose
            // path is logs/42 this gives "42", so the provider must put the id in that position.
            String id = uri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                ActionLog newActionLog = cursorToActionLog(cursor);
                cursor.close();
                Log.e(TAG_DEBUG, "CREATE ACTION_LOG " + newActionLog.toString());
                return newActionLog;
            }
        }
        
        // Reached when the insert or query returns null; callers get a default ActionLog, not
        // null.
        return new ActionLog();
    }
    
    /**
     * Looks the row up by its integer _id; if no row matches, the re-query is empty and
     * cursorToActionLog yields a default ActionLog.
     */
    public ActionLog updateActionLog(ActionLog actionLog) {
        
        int id = actionLog._id;
        
        ContentValues values = new ContentValues();
        
        values.put("type", actionLog.type);
        values.put("element_id", actionLog.elementId);
        values.put("message", actionLog.message);
        values.put("date", actionLog.date);
        values.put("is_admin_action", actionLog.isAdminAction);
        values.put("sync_session_id", actionLog.syncSessionId);
        
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{String.valueOf(id)});
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            ActionLog newActionLog = cursorToActionLog(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "ActionLog with id = '" + id + "' was updated");
            return newActionLog;
        }
        return new ActionLog();
    }
    
    public void deleteActionLogById(ActionLog actionLog) {
        int id = actionLog._id;
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{String.valueOf(id)});
        Log.i(TAG_DEBUG, "ActionLog with id = '" + id + "' was deleted");
    }
    
    public void deleteActionLogById(String id) {
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{id});
        Log.i(TAG_DEBUG, "ActionLog с ид = '" + id + "' was deleted");
    }
    
    /**
     * Removes every row whose type equals this log's type, whatever its date or id.
     */
    public void deleteOldActionLogs(ActionLog actionLog) {
        String logType = actionLog.type;
        context.getContentResolver().delete(mUri, "type = ?", new String[]{logType});
        Log.i(TAG_DEBUG, "ActionLog with type=" + logType + " was deleted");
    }
    
    /**
     * Counts every row, hidden or not, by fetching only the _id column; a null cursor counts as 0.
     */
    public long getActionLogListSize() {
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        if (cursor != null) {
            long count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }
    
    public ArrayList<ActionLog> getActionLogsBySyncSessions(){
        ArrayList<ActionLog> actionLogs = new ArrayList<>();
    
        // SQL excludes rows whose sync_session_id is 0 and also rows where it is NULL, since NULL
        // <> 0 is not true; results come back ordered by date.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "sync_session_id <> 0", null, "date");
        if (cursor != null) {
            cursor.moveToFirst();
            // moveToFirst returns false on an empty cursor, so the count check guards the loop
            // from reading a row that is not there.
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ActionLog actionLog = cursorToActionLog(cursor);
                    actionLogs.add(actionLog);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return actionLogs;
        }
        return new ArrayList<>();
    }
    
    /**
     * An empty result still goes through cursorToActionLog, which checks the count first and
     * returns a default ActionLog.
     */
    public ActionLog getActionLogById(String id) {
        
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            ActionLog actionLog = cursorToActionLog(cursor);
            cursor.close();
            return actionLog;
        }
        return new ActionLog();
    }
    
    public boolean deleteActionLogs() {
        long deletedCount = context.getContentResolver().delete(mUri, null, null);
        Log.e("Action log", "Action logs deleted = " + deletedCount);
        // False when the table was already empty, not only when the delete failed.
        return (deletedCount > 0);
    }
    
    public int getActionLogsCount() {
        int actionLogCount = 0;
        
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        if (cursor != null) {
            actionLogCount = cursor.getCount();
            cursor.close();
            return actionLogCount;
        }
        return actionLogCount;
    }
    
    public List<ActionLog> getActionLogs() {
        List<ActionLog> actionLogs = new ArrayList<>();
        
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, null, null, "date ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ActionLog actionLog = cursorToActionLog(cursor);
                    actionLogs.add(actionLog);
                    cursor.moveToNext();
                }
            }
            
            cursor.close();
            return actionLogs;
        }
        return new ArrayList<>();
    }
    
    public List<ActionLog> getRecentActionLogs() {
        // action logs for the last 7 days
        Calendar calendar = Calendar.getInstance();
        // Calendar.DATE steps back seven calendar days, normally 604,800,000 ms, although a
        // daylight-saving change in the window makes it an hour more or less.
        calendar.add(Calendar.DATE, -7);
        long recent_date = calendar.getTimeInMillis();
        
        List<ActionLog> actionLogs = new ArrayList<ActionLog>();
        
        // The cutoff is built into the selection string as a number; date is compared in
        // milliseconds.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "date >= "
                + recent_date, null, "date ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                Date date = calendar.getTime();
                
                // Adds a header entry only when at least one log matched. It is built with the
                // constructor's positional order: _id 0, type "type", element_id 0, the
                // cutoff-date message, the current time, and -1 for both admin flag and sync
                // session.
                String message = "Logs From " + new SimpleDateFormat("dd MMM yyyy").format(date);
                ActionLog actionLog = new ActionLog(0, "type", 0, message, System.currentTimeMillis(), -1, -1);
                actionLogs.add(actionLog);
                
                while (!cursor.isAfterLast()) {
                    actionLog = cursorToActionLog(cursor);
                    actionLogs.add(actionLog);
                    cursor.moveToNext();
                }
            }
            
            cursor.close();
            return actionLogs;
        }
        
        return new ArrayList<>();
    }
    
    /**
     * Writes through the writable database rather than the content resolver; INSERT OR REPLACE
     * overwrites any row with the same _id, so the given _id is kept as is.
     */
    public void replace(ActionLog actionLog) {
        
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL(
                "INSERT OR REPLACE INTO need_sync_elements ("
                        + "_id, "
                        + "type, "
                        + "element_id, "
                        + "message, "
                        + "date, "
                        + "is_admin_action, "
                        + "sync_session_id"
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        actionLog._id,
                        actionLog.type,
                        actionLog.elementId,
                        actionLog.message,
                        actionLog.date,
                        actionLog.isAdminAction,
                        actionLog.syncSessionId
                });
    }
    
    /**
     * Reads the row the cursor is on, so callers must have moved it first; an empty cursor yields
     * a default ActionLog.
     */
    public ActionLog cursorToActionLog(Cursor cursor) {
        ActionLog actionLog;
        if (cursor.getCount() <= 0) {
            actionLog = new ActionLog();
        } else {
            actionLog = new ActionLog(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getLong(4), cursor.getInt(5), cursor.getInt(6));
        }
        return actionLog;
    }
}
