// Stand-in for Firebase Realtime Database: callback for value reads on the in-process JSON tree,
// always called on the Android main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
