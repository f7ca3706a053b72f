/*
 * Callback that NotesListViewModel holds while its activity is alive.
 */
package com.quatetia.adtd.adtlab.activity.notes;

public interface NotesNavigator {
    void addNewNote();

}
