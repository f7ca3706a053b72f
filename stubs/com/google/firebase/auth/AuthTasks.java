// Stand-in for Firebase Auth: completes the Tasks of the in-process sign-in on the Android main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

final class AuthTasks {
    private AuthTasks() {
    }

    static <T> Task<T> success(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }

    static <T> Task<T> failure(String message) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Exception e = new Exception(message);
        new Handler(Looper.getMainLooper()).post(() -> source.setException(e));
        return source.getTask();
    }
}
