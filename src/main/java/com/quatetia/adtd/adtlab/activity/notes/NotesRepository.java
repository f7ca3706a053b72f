package com.quatetia.adtd.adtlab.activity.notes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Note;

import java.util.ArrayList;

/**
 * Singleton that forwards note operations to the given {@link NotesDataSource}.
 */
public class NotesRepository  {

    private  final NotesDataSource mNotesDataSource;

    /**
     * Created lazily. The data source given on the first call stays in use until destroyInstance()
     * runs.
     */
    private static NotesRepository INSTANCE = null;

    // Prevent direct instantiation.
    private NotesRepository(@NonNull NotesDataSource notesDataSource) {
        mNotesDataSource = Preconditions.checkNotNull(notesDataSource);
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param notesDataSource the backend data source
     * @return the {@link NotesRepository} instance
     */
        public static NotesRepository getInstance(@NonNull NotesDataSource notesDataSource) {
            // Once an instance exists, the argument is ignored, and printNotes runs only when the
            // instance is created.
            if (INSTANCE == null) {
                INSTANCE = new NotesRepository(notesDataSource);

                notesDataSource.printNotes();
            }
            return INSTANCE;
        }



        /**
     * Used to force {@link #getInstance(NotesDataSource)} to create a new instance next time it's called.
     */
    public static void destroyInstance() {
        // The next getInstance call builds a new repository around whatever data source it
        // receives.
        INSTANCE = null;
    }



    /**
     * Gets the notes of the given period from the data source.
     * <p>
     * Note: {@link NotesDataSource.LoadNotesCallback#onDataNotAvailable()} is fired if the data
     * source fails to get the data.
     */
    public void getNotes(long fromTime, long toTime, @NonNull NotesDataSource.LoadNotesCallback callback) {
        Preconditions.checkNotNull(callback);

        // Forwards each outcome to the caller unchanged.
        mNotesDataSource.getNotes(fromTime, toTime, new NotesDataSource.LoadNotesCallback() {
            @Override
            public void onNotesLoaded(ArrayList<Note> notes) {
                callback.onNotesLoaded(notes);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    /**
     * Adds the provided new Note.
     *
     * @param note the note to add.
     */
    public void createNote(@NonNull Note note) {
        Preconditions.checkNotNull(note);
        mNotesDataSource.createNote(note, true);
    }

    /**
     * Used to update item.
     *
     * @param note new note item to replace old.
     */
    public void updateNote(@NonNull Note note) {
        Preconditions.checkNotNull(note);
        mNotesDataSource.updateNote(note);
    }


    /**
     * Marks the note as complete in the data source.
     */
    public void completeNote(@NonNull Note note) {
        Preconditions.checkNotNull(note);
        mNotesDataSource.completeNote(note);
    }

    /**
     * Marks the note as complete in the data source, given a note id.
     */
    public void completeNote(@NonNull String noteId) {
        Preconditions.checkNotNull(noteId);
        // An unknown id yields null, which checkNotNull in completeNote(Note) rejects with a
        // NullPointerException.
        completeNote(getNoteWithId(noteId));
    }

    /**
     * Marks the note as active in the data source.
     */
    public void activateNote(@NonNull Note note) {
        Preconditions.checkNotNull(note);
        mNotesDataSource.activateNote(note);
    }

    /**
     * Marks the note as active in the data source, given a note id.
     */
    public void activateNote(@NonNull String id) {
        Preconditions.checkNotNull(id);
        // An unknown id yields null, which activateNote rejects with a NullPointerException.
        activateNote(getNoteWithId(id));
    }

    /**
     * Gets the note with the specified id from the data source.
     */
    public void getNote(@NonNull String noteId, @NonNull NotesDataSource.GetNoteCallback callback) {
        Preconditions.checkNotNull(noteId);
        Preconditions.checkNotNull(callback);

        mNotesDataSource.getNote(noteId, new NotesDataSource.GetNoteCallback() {
            @Override
            public void onNoteLoaded(Note note) {
                callback.onNoteLoaded(note);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });

    }

    /**
     * Deletes all notes from the data source.
     */
    public void deleteAllNotes() {
        mNotesDataSource.deleteNotes();
    }

    /**
     * Deletes the given note from the data source.
     */
    public void deleteNote(@NonNull Note note) {
        mNotesDataSource.deleteNote(Preconditions.checkNotNull(note), true);
    }

    @Nullable
    private Note getNoteWithId(@NonNull String id) {
        Preconditions.checkNotNull(id);
        // Synchronous lookup, unlike getNote with a callback.
        return mNotesDataSource.getNote(id);
    }

}
