// Stand-in for Firebase Storage: the Task of StorageReference.putFile; the file is already copied
// into the local storage folder when this is returned, and the Task completes on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends ForwardingTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    /** The outcome of an upload (no members are used by the app). */
    public static class TaskSnapshot {
        final StorageReference reference;

        TaskSnapshot(StorageReference reference) {
            this.reference = reference;
        }
    }
}
