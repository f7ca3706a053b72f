// Stand-in for Firebase Realtime Database: a location in the in-process JSON tree. Writes change
// the tree at once, notify value listeners on the main thread, and return a Task completed there.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(LocalTree tree, List<String> path) {
        super(tree, path, null, false, null, false, null);
    }

    /** path may hold several segments separated by '/'. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(tree, join(this.path, path));
    }

    /** A child with a new unique key; keys made later sort after earlier ones. Writes nothing. */
    public DatabaseReference push() {
        return child(LocalTree.nextPushKey());
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return getKeyOrNull();
    }

    /** Replaces the value here: a POJO, Map, List, String, number or Boolean; null removes it. */
    public Task<Void> setValue(Object value) {
        tree.set(path, PojoMapper.toNode(value));
        return LocalTree.doneTask();
    }

    /** Sets each key (which may be a path like "a/b") below this location, all in one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> relative = split(e.getKey());
            if (relative.isEmpty()) throw new DatabaseException("updateChildren: empty path '" + e.getKey() + "'");
            nodes.put(relative, PojoMapper.toNode(e.getValue()));
        }
        tree.update(path, nodes);
        return LocalTree.doneTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Runs handler.doTransaction on the calling thread with the current value and writes its
     * result if the value did not change meanwhile (else it runs again, at most 25 times);
     * handler.onComplete is then called on the main thread.
     */
    public void runTransaction(Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object result = null;
        int attempts = 0;
        while (true) {
            Object before = tree.read(path);
            Transaction.Result r;
            try {
                r = handler.doTransaction(new MutableData(LocalTree.deepCopy(before)));
            } catch (RuntimeException e) {
                error = new DatabaseError("transaction handler threw " + e, e);
                result = before;
                break;
            }
            if (r == null || !r.success) {
                result = before;
                break;
            }
            if (tree.compareAndSet(path, before, r.node)) {
                committed = true;
                result = tree.read(path);
                break;
            }
            if (++attempts >= 25) {
                error = new DatabaseError("transaction gave up after 25 attempts", null);
                result = tree.read(path);
                break;
            }
        }
        final DatabaseError finalError = error;
        final boolean finalCommitted = committed;
        final DataSnapshot snapshot = new DataSnapshot(getKey(), result);
        LocalTree.post(() -> handler.onComplete(finalError, finalCommitted, snapshot));
    }

    @Override
    public String toString() {
        return "DatabaseReference(/" + String.join("/", path) + ")";
    }
}
