/*
 * Reads and writes note rows through the notes content provider, turning Note objects into
 * ContentValues and cursor rows back into Note objects with cursorToNote. createNote and
 * updateNote re-read the row they wrote and pass that fresh Note to AlarmNoteHelper. Then, when
 * the caller asks for it or when the stored needSync is 1, planSyncIfNeeded queues a sync record
 * and may broadcast a nearby-sync intent. insertNoteSync and deleteNoteSync apply notes from
 * another device, matching them to local rows by dateCreated rather than _id, and then broadcast a
 * list-refresh intent. Date-range reads are limited to the current technician unless the session
 * user is an admin, and the callback variants query on the disk executor and answer on the main
 * thread.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.contentProviders.NotesContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmNoteHelper;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotesDataSource{

    private static final String TAG = "NotesDataSource";
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.NotesDataSource";
    /**
     * Built lazily by getInstance with the application context from AppDTLab.
     */
    @SuppressLint("StaticFieldLeak")
    private static NotesDataSource mInstance;
    /**
     * Static context set by the constructor, used by every provider call and broadcast in this
     * class.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Every content-resolver call here targets this URI; only replace writes to the database
     * directly.
     */
    Uri mUri = NotesContentProvider.CONTENT_URI;

    /**
     * The order matters: cursorToNote reads columns by index 0 to 10, so this projection must stay
     * in the order of the Note constructor arguments.
     */
    private String[] allColumns = {"_id",
                                    "title",
                                    "content",
                                    "technicianId",
                                    "dateCreated",
                                    "dateUpdated",
                                    "dateAttached",
                                    "need_alarm",
                                    "is_favorite",
                                    "isDone",
                                    "needSync"};

    private String[] idColumn = {"_id"};

    public static NotesDataSource getInstance(){
        if(mInstance == null){
            mInstance = new NotesDataSource(AppDTLab.Companion.getContext());
        }
        return mInstance;
    }

    private NotesDataSource(Context context){
        this.context = context;
    }

    /**
     * _id is not put, so the new row gets its id from the insert, and createNote reads that id
     * back from the returned URI. Booleans are stored as 1/0. If the insert URI or the cursor is
     * null, an empty Note is returned and no alarm or sync happens.
     */
    public Note createNote(Note note, boolean needSync){
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("content", note.getContent());
        values.put("technicianId", note.getTechnicianId());
        values.put("dateCreated", note.getDateCreated());
        values.put("dateUpdated", note.getDateUpdated());
        values.put("dateAttached", note.getDateAttached());
        values.put("need_alarm", note.isNeedAlarm() ? 1 : 0);
        values.put("is_favorite", note.isFavorite() ? 1 : 0);
        values.put("isDone", note.getIsDone() ? 1 : 0);
        values.put("needSync", note.getNeedSync());

        Uri uri = context.getContentResolver().insert(mUri, values);

        if (uri != null) {
            // The returned URI is read as <segment>/<id>, so path segment 1 is the new row id; for
            // example, segments [x, "42"] give "42".
            String insertedId = uri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + insertedId + "'", null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                Note newNote = cursorToNote(cursor);
                cursor.close();

                // The alarm is set from the read-back note so that it carries the real _id.
                AlarmNoteHelper.doAlarm(newNote);

                // insertNoteSync passes false here so that a note received from another device is
                // not queued to be synced back.
                if(needSync)
                    planSyncIfNeeded(newNote, ConstantsValues.TYPE_SYNC_CREATE_NOTE, ConstantsValues.MODE_SYNC_CREATE);

                Log.e(TAG, "Note created = " + newNote);
                return newNote;
            }
        }
        return new Note();
    }

    /**
     * Overwrites every column of the row whose _id equals note.getId(), then re-reads it. Unlike
     * createNote, the sync decision comes from the stored needSync value, not from a parameter, so
     * a caller can suppress a sync by setting needSync to 0 first.
     */
    public Note updateNote(Note note){
        String noteId = note.getId();

        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("content", note.getContent());
        values.put("technicianId", note.getTechnicianId());
        values.put("dateCreated", note.getDateCreated());
        values.put("dateUpdated", note.getDateUpdated());
        values.put("dateAttached", note.getDateAttached());
        values.put("need_alarm", note.isNeedAlarm() ? 1 : 0);
        values.put("is_favorite", note.isFavorite() ? 1 : 0);
        values.put("isDone", note.getIsDone() ? 1 : 0);
        values.put("needSync", note.getNeedSync());

        context.getContentResolver().update(mUri, values, "_id = '" + noteId + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + noteId + "'", null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            Note updatedNote = cursorToNote(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Note with id = '" + noteId + "' was updated" + " note = " + updatedNote);
            Log.i(TAG_DEBUG, "Note with id = '" + noteId + "' was updated");

            AlarmNoteHelper.doAlarm(updatedNote);

            if(updatedNote.getNeedSync() == 1)
                planSyncIfNeeded(updatedNote, ConstantsValues.TYPE_SYNC_EDIT_NOTE, ConstantsValues.MODE_SYNC_EDIT);

            return updatedNote;
        }
        return new Note();
    }

    /**
     * Applies an incoming note. dateCreated is the key shared across devices, because _id is
     * local. No local match (getId() null) creates the note without sync. On a match, the incoming
     * fields are copied onto the local note, keeping its local _id and dateCreated, and the note
     * is updated.
     */
    public void insertNoteSync(Note note) {
        Note localNote = getNote(note.getDateCreated());
        Log.d(TAG, "localNote = " + localNote);
        if (localNote.getId() == null) {
            createNote(note, false);
        } else {
            localNote.setTitle(note.getTitle());
            localNote.setContent(note.getContent());
            localNote.setTechnicianId(note.getTechnicianId());
            localNote.setDateUpdated(note.getDateUpdated());
            localNote.setDateAttached(note.getDateAttached());
            localNote.setIsDone(note.getIsDone());
            localNote.setFavorite(note.isFavorite());
            localNote.setNeedAlarm(note.isNeedAlarm());
            // Forcing 0 makes updateNote's needSync == 1 check fail, so the change is not sent
            // back to the device it came from.
            localNote.setNeedSync(0);

            updateNote(localNote);

            // updateNote has already called doAlarm with the re-read row; this call repeats it
            // with the in-memory copy.
            AlarmNoteHelper.doAlarm(localNote);
        }

        notifyDataChanged();
    }


    /**
     * Changes only needSync, to 0, and leaves all other columns alone. It sets no alarm and plans
     * no sync, so a finished sync does not start another one.
     */
    public Note markNoteAsSynced(Note note) {
        String noteId = note.getId();

        ContentValues values = new ContentValues();
        values.put("needSync", 0);

        context.getContentResolver().update(mUri, values, "_id = '" + noteId + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + noteId + "'", null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            Note updatedNote = cursorToNote(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Note with id = '" + noteId + "' marked as synced note = " + updatedNote);
            return updatedNote;
        }
        return new Note();
    }

    /**
     * Removes the row by _id only; the public overload adds alarm cleanup and sync planning.
     */
    private void deleteNote(String noteId){
        context.getContentResolver().delete(mUri, "_id = '" + noteId + "'", null);
        Log.e(TAG_DEBUG, "Note with id = '" + noteId + "' was deleted");
    }

    /**
     * The alarm and the sync record use the caller's Note after its row is gone. That Note must
     * still carry its id, which planSyncIfNeeded parses as an int, and its dateCreated.
     */
    public void deleteNote(Note note, boolean needSync){
        deleteNote(note.getId());

        AlarmNoteHelper.deleteAlarm(note);

        if(needSync) planSyncIfNeeded(note, ConstantsValues.TYPE_SYNC_DELETE_NOTE, ConstantsValues.MODE_SYNC_DELETE);
    }

    /**
     * Resolves the incoming note to a local row by dateCreated. When none exists, nothing is
     * deleted and no refresh is broadcast. The deletion is done with needSync false, so it is not
     * echoed back.
     */
    public void deleteNoteSync(Note note){
        Log.e(TAG, "Delete Note noteId = " + note.getDateCreated());

        Note localNote = getNote(note.getDateCreated());

        Log.e(TAG, "Note localNote = " + localNote);

        if(localNote.getId() != null){
            deleteNote(localNote, false);
            notifyDataChanged();
        }
    }

    /**
     * Returns every note for all technicians, ordered by dateAttached ascending; an empty table or
     * a null cursor gives an empty list.
     */
    public ArrayList<Note> getNotes(){
        ArrayList<Note> notes = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, null, null, "dateAttached ASC");

        if(cursor != null){
            cursor.moveToFirst();
            if(cursor.getCount() > 0){
                while (!cursor.isAfterLast()){
                    Note note = cursorToNote(cursor);
                    notes.add(note);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            return new ArrayList<>();
        }

        return notes;
    }

    /**
     * Selects notes attached inside [dateFrom, dateTo] inclusive, or unattached notes
     * (dateAttached 0) created strictly inside the range. For example, with the range 1000 to
     * 2000, a note attached at 2000 is included, but an unattached note created at 2000 is not.
     * Non-admin users are limited to the session's current technician.
     */
    private ArrayList<Note> getNotes(long dateFrom, long dateTo){
        ArrayList<Note> notes = new ArrayList<>();

        Cursor cursor;

        if(SessionProvider.Companion.getInstance().isAdminUser()){
            cursor = context.getContentResolver().query(mUri, allColumns,
                    "((dateAttached >= " + dateFrom + ") AND (dateAttached <= " + dateTo
                    + "))OR ((dateAttached = 0) AND ((dateCreated > " + dateFrom
                    + ")AND (dateCreated < " + dateTo + ")))", null, "dateAttached ASC");
        } else {
            String technicianId = SessionProvider.Companion.getInstance().getCurrentTechnicianId();
            // The outer parentheses wrap the whole OR, so the technician filter applies to both
            // the attached and the unattached alternative.
            cursor = context.getContentResolver().query(mUri, allColumns,
                    "(technicianId = '" + technicianId + "') AND ("
                            + "((dateAttached >= " + dateFrom + ") AND (dateAttached <= " + dateTo
                            + "))OR ((dateAttached = 0) AND ((dateCreated > " + dateFrom
                            + ")AND (dateCreated < " + dateTo + "))))", null, "dateAttached ASC");
        }

        if(cursor != null){
            cursor.moveToFirst();
            if(cursor.getCount() > 0){
                while (!cursor.isAfterLast()){
                    Note note = cursorToNote(cursor);
                    notes.add(note);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            return new ArrayList<>();
        }

        return notes;
    }

    /**
     * Brackets the local calendar day that contains time, in the default time zone, from
     * 00:00:00.000 to 23:59:59.999. For example, a time of 14:30 covers midnight to the last
     * millisecond of that same day.
     */
    public ArrayList<Note> getNotesByDay(long time){
        Calendar dateFrom = Calendar.getInstance();
        dateFrom.setTimeInMillis(time);
        dateFrom.set(Calendar.HOUR_OF_DAY, 0);
        dateFrom.set(Calendar.MINUTE, 0);
        dateFrom.set(Calendar.SECOND, 0);
        dateFrom.set(Calendar.MILLISECOND, 0);

        Calendar dateTo = Calendar.getInstance();
        dateTo.setTimeInMillis(time);
        dateTo.set(Calendar.HOUR_OF_DAY, 23);
        dateTo.set(Calendar.MINUTE, 59);
        dateTo.set(Calendar.SECOND, 59);
        dateTo.set(Calendar.MILLISECOND, 999);

        return getNotes(dateFrom.getTimeInMillis(), dateTo.getTimeInMillis());
    }

    /**
     * Runs the range query on the diskIO executor and posts the result to the main thread. An
     * empty list is reported as onDataNotAvailable, so onNotesLoaded never receives an empty list.
     */
    public void getNotes(long dateFrom, long dateTo, LoadNotesCallback callback){
        Runnable getNotesRunnable = () -> {
            final ArrayList<Note> notes = getNotes(dateFrom, dateTo);
            AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
                if (notes.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onNotesLoaded(notes);
                }
            });
        };
        AppDTLab.Companion.getAppExecutors().diskIO().execute(getNotesRunnable);
    }

    /**
     * Returns only alarm-enabled notes attached strictly after date, earliest first. For
     * non-admins the technician id comes from SharedPreferenceHelper, while the range query takes
     * it from SessionProvider.
     */
    public List<Note> getNotesAfterDate(long date) {
        List<Note> notes = new ArrayList<>();

        Cursor cursor;

        if(SessionProvider.Companion.getInstance().isAdminUser()){
            cursor = context.getContentResolver().query(mUri, allColumns,
                    "(dateAttached > " + date + ") AND (need_alarm = 1)", null, "dateAttached ASC");
        } else {
            String technicianId = SharedPreferenceHelper.getCurrentTechnicianID();
            cursor = context.getContentResolver().query(mUri, allColumns,
                    "(dateAttached > " + date + ") AND (need_alarm = 1) AND (technicianId = '" + technicianId + "')"
                    , null, "dateAttached ASC");
        }

        if(cursor != null){
            cursor.moveToFirst();
            if(cursor.getCount() > 0){
                while (!cursor.isAfterLast()){
                    Note note = cursorToNote(cursor);
                    notes.add(note);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            return new ArrayList<>();
        }

        return notes;
    }

    /**
     * If no row matches, the cursor count is 0 and cursorToNote returns an empty Note.
     */
    public Note getNote(String id){

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + id + "'", null, null);

        if(cursor != null){
            cursor.moveToFirst();
            Note note = cursorToNote(cursor);
            cursor.close();
            return note;
        }

        return new Note();
    }

    /**
     * Loads on the disk executor; on the main thread, note.isEmpty() decides which callback is
     * invoked.
     */
    public void getNote(String id, GetNoteCallback callback) {
        Runnable getNoteRunnable = () -> {
            final Note note = getNote(id);

            AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
                if (note.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onNoteLoaded(note);
                }
            });
        };
        AppDTLab.Companion.getAppExecutors().diskIO().execute(getNoteRunnable);
    }

    /**
     * Looks a note up by dateCreated, the key used by the sync paths. If several rows share the
     * value, the first row the cursor returns wins.
     */
    public Note getNote(long dateCreated){

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "dateCreated = " + dateCreated, null, null);

        if(cursor != null){
            cursor.moveToFirst();
            Note note = cursorToNote(cursor);
            cursor.close();
            return note;
        }

        return new Note();
    }

    /**
     * Deletes every note row and clears all alarms, whether or not any row existed; returns true
     * only if at least one row was removed.
     */
    public boolean deleteNotes() {
        boolean isDeleted = context.getContentResolver().delete(mUri, null, null) > 0;
        AlarmNoteHelper.deleteAllAlarms(AppDTLab.Companion.getContext());
        return isDeleted;
    }

    /**
     * Mutates the caller's Note before the full update, which plans an edit sync when its needSync
     * is 1.
     */
    public Note completeNote(Note note) {
        note.setIsDone(true);
        return updateNote(note);
    }

    /**
     * Same path as completeNote, with isDone set back to false.
     */
    public Note activateNote(Note note) {
        note.setIsDone(false);
        return updateNote(note);
    }

    /**
     * Writes straight to the notes table through the database helper, not the content provider,
     * with the given _id. Under INSERT OR REPLACE, a row that conflicts on a unique key is
     * replaced, otherwise a new row is inserted. No alarm or sync is planned.
     */
    public void replace(Note note) {
        ADTD_LocalDBHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO notes"
                + " (_id, title, content, technicianId, dateCreated, dateUpdated, dateAttached, need_alarm, is_favorite, isDone, needSync"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{note.getId(), note.getTitle(), note.getContent(), note.getTechnicianId(), note.getDateCreated(),
                        note.getDateUpdated(), note.getDateAttached(), (note.isNeedAlarm() ? 1 : 0), (note.isFavorite() ? 1 : 0), (note.getIsDone() ? 1 : 0),
                        note.getNeedSync()});
    }

    public void printNotes(){
        Log.e(TAG, "PRINT NOTES:");
        for(Note note : getNotes()){
            Log.e("Note", note.toString());
        }
    }

    /**
     * Reads the cursor's current row by position, so the cursor must use the allColumns
     * projection. Flags become true only when the value is exactly 1, and needSync stays an int. A
     * cursor with zero rows yields an empty Note.
     */
    public Note cursorToNote(Cursor cursor){
        if(cursor.getCount() > 0){
            return new Note(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getLong(4),
                    cursor.getLong(5),
                    cursor.getLong(6),
                    (cursor.getInt(7) == 1),
                    (cursor.getInt(8) == 1),
                    (cursor.getInt(9) == 1),
                    cursor.getInt(10));
        } else {
            return new Note();
        }
    }

    /**
     * Does nothing unless nearby or SMS sync is enabled. The pending element (command, operation,
     * numeric id, dateCreated as a string) is recorded for either channel. Only nearby sync also
     * broadcasts NEED_SYNC_ACTION. Integer.valueOf throws if the note id is not numeric.
     */
    private void planSyncIfNeeded(Note note, int command, int neededOperation){
        boolean needNearbySync = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
        boolean needSmsSync = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());

        if(needNearbySync || needSmsSync){
            Log.e(TAG, "isMainDevice = " + AppDTLab.Companion.isMainDevice());

            SyncHelper.addNeedSyncElement(command, neededOperation, Integer.valueOf(note.getId()), String.valueOf(note.getDateCreated()));

            if(needNearbySync) {
                Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                AppDTLab.Companion.getContext().sendBroadcast(syncIntent);
            }
        }
    }

    /**
     * The action string is the notes list fragment's class name, so receivers registered for it
     * can reload.
     */
    private void notifyDataChanged() {
        String ACTION = "com.quatetia.adtd.adtlab.activity.notes.NotesListFragment";
        Intent notifyDataChangedIntent = new Intent(ACTION);
        context.sendBroadcast(notifyDataChangedIntent);
    }

    /**
     * Receives the result of the asynchronous date-range load; onNotesLoaded is only called with a
     * non-empty list.
     */
    public interface LoadNotesCallback {

        void onNotesLoaded(ArrayList<Note> notes);

        void onDataNotAvailable();
    }

    /**
     * Receives the result of the asynchronous lookup by id; onDataNotAvailable is used when the
     * note is empty.
     */
    public interface GetNoteCallback {

        void onNoteLoaded(Note note);

        void onDataNotAvailable();
    }

}
