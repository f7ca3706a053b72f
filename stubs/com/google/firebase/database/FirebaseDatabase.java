// Stand-in for Firebase Realtime Database: the single in-process database of this JVM; every
// reference it hands out reads and writes the same JSON tree (nothing is persisted).
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final LocalTree tree = new LocalTree();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(tree, new ArrayList<>());
    }
}
