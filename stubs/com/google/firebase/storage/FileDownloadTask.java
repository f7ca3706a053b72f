// Stand-in for Firebase Storage: the Task of StorageReference.getFile; the stored file is already
// copied to the destination when this is returned, and the Task completes on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends ForwardingTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    /** The outcome of a download (no members are used by the app). */
    public static class TaskSnapshot {
        final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }
    }
}
