// Stand-in for Firebase Realtime Database: the in-process JSON tree behind every reference of
// FirebaseDatabase.getInstance(). Nodes are TreeMap<String,Object> (children in key order),
// String, Long, Double and Boolean; lists are kept as maps with "0", "1", ... keys and empty
// maps are removed. It also keeps the value listeners and calls them on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class LocalTree {

    /** Integer-like keys first, in numeric order, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a);
        Integer ib = asIndex(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private Object rootNode;
    private final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean delivered; // touched on the main thread only
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    // ------------------------------------------------------------------ nodes

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** Canonical non-negative int ("0", "12", not "012" or "-1"), else null. */
    static Integer asIndex(String key) {
        int n = key.length();
        if (n == 0 || n > 10) return null;
        if (n > 1 && key.charAt(0) == '0') return null;
        for (int i = 0; i < n; i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') return null;
        }
        long v = Long.parseLong(key);
        return v <= Integer.MAX_VALUE ? (int) v : null;
    }

    @SuppressWarnings("unchecked")
    static Object deepCopy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> copy = newMap();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), deepCopy(e.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Returns node with value placed at path[i..]; maps are changed in place, empty ones pruned. */
    @SuppressWarnings("unchecked")
    private static Object withValue(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (!(node instanceof Map)) {
            if (value == null) return node; // nothing to remove below a leaf or a missing node
            node = newMap();
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        String key = path.get(i);
        Object child = withValue(map.get(key), path, i + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    // ------------------------------------------------------------------ reads and writes

    /** A private copy of the node at path, or null. */
    synchronized Object read(List<String> path) {
        return deepCopy(nodeAt(rootNode, path));
    }

    /** value must be a node made by PojoMapper.toNode (null removes). */
    void set(List<String> path, Object value) {
        synchronized (this) {
            rootNode = withValue(rootNode, path, 0, deepCopy(value));
        }
        changed(path);
    }

    /** Writes every (relative path, node) pair of children under base in one step. */
    void update(List<String> base, Map<List<String>, Object> children) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> e : children.entrySet()) {
                List<String> full = new java.util.ArrayList<>(base);
                full.addAll(e.getKey());
                rootNode = withValue(rootNode, full, 0, deepCopy(e.getValue()));
            }
        }
        changed(base);
    }

    /** Writes value at path only if the node there still equals expected. */
    boolean compareAndSet(List<String> path, Object expected, Object value) {
        synchronized (this) {
            if (!Objects.equals(nodeAt(rootNode, path), expected)) return false;
            rootNode = withValue(rootNode, path, 0, deepCopy(value));
        }
        changed(path);
        return true;
    }

    // ------------------------------------------------------------------ listeners

    void addListener(Query query, ValueEventListener listener, boolean once) {
        if (once) {
            post(() -> {
                Object value = query.currentValue();
                listener.onDataChange(new DataSnapshot(query.getKeyOrNull(), value));
            });
            return;
        }
        Registration reg = new Registration(query, listener);
        registrations.add(reg);
        post(() -> deliverIfChanged(reg));
    }

    private void changed(List<String> path) {
        for (Registration reg : registrations) {
            List<String> p = reg.query.path;
            if (isPrefix(p, path) || isPrefix(path, p)) {
                post(() -> deliverIfChanged(reg));
            }
        }
    }

    private void deliverIfChanged(Registration reg) {
        if (!registrations.contains(reg)) return;
        Object value = reg.query.currentValue();
        if (reg.delivered && Objects.equals(value, reg.last)) return;
        reg.delivered = true;
        reg.last = value;
        reg.listener.onDataChange(new DataSnapshot(reg.query.getKeyOrNull(), deepCopy(value)));
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    // ------------------------------------------------------------------ push keys

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"; // ascending ASCII
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime = -1;
    private static final int[] lastRandom = new int[12];

    /** 8 characters of milliseconds plus 12 random ones, bumped by one within the same millisecond. */
    static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime; // keeps keys ascending even if the clock steps back
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i < 0) now++;
            else lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = RANDOM.nextInt(64);
        }
        lastPushTime = now;
        char[] time = new char[8];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        StringBuilder key = new StringBuilder(20).append(time);
        for (int r : lastRandom) key.append(PUSH_CHARS.charAt(r));
        return key.toString();
    }

    // ------------------------------------------------------------------ main thread

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A Task<Void> completed successfully on the main thread. */
    static Task<Void> doneTask() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> source.setResult(null));
        return source.getTask();
    }
}
