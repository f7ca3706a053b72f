// Stand-in for Firebase Realtime Database: a read of the in-process JSON tree at one path,
// optionally ordered by a child value and bounded by startAt/endAt/equalTo (same value order as
// the real service: null < false < true < numbers < strings < objects, ties by key).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final LocalTree tree;
    final List<String> path;
    private final String orderByChild;
    private final boolean hasStart;
    private final Object start;
    private final boolean hasEnd;
    private final Object end;

    Query(LocalTree tree, List<String> path, String orderByChild,
          boolean hasStart, Object start, boolean hasEnd, Object end) {
        this.tree = tree;
        this.path = Collections.unmodifiableList(path);
        this.orderByChild = orderByChild;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
    }

    public Query orderByChild(String path) {
        return new Query(tree, this.path, path, hasStart, start, hasEnd, end);
    }

    public Query equalTo(String value) {
        return new Query(tree, path, orderByChild, true, value, true, value);
    }

    public Query startAt(double value) {
        return new Query(tree, path, orderByChild, true, value, hasEnd, end);
    }

    public Query endAt(double value) {
        return new Query(tree, path, orderByChild, hasStart, start, true, value);
    }

    /** Called once with the current value and again after every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(this, listener, true);
    }

    // ------------------------------------------------------------------ package helpers

    String getKeyOrNull() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    /** The node this query selects now: a private copy, children in query order. */
    @SuppressWarnings("unchecked")
    Object currentValue() {
        Object node = tree.read(path);
        if (orderByChild == null && !hasStart && !hasEnd) return node;
        if (!(node instanceof Map)) return null;
        List<String> orderPath = split(orderByChild == null ? "" : orderByChild);
        List<Object[]> rows = new ArrayList<>(); // {key, sortValue, child}
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object sortValue = orderByChild == null ? null : LocalTree.nodeAt(e.getValue(), orderPath);
            if (hasStart && compareValues(sortValue, start) < 0) continue;
            if (hasEnd && compareValues(sortValue, end) > 0) continue;
            rows.add(new Object[]{e.getKey(), sortValue, e.getValue()});
        }
        rows.sort((a, b) -> {
            int c = compareValues(a[1], b[1]);
            return c != 0 ? c : LocalTree.KEY_ORDER.compare((String) a[0], (String) b[0]);
        });
        if (rows.isEmpty()) return null;
        Map<String, Object> result = new LinkedHashMap<>();
        for (Object[] row : rows) result.put((String) row[0], row[2]);
        return result;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(/" + String.join("/", path)
                + (orderByChild != null ? " orderByChild=" + orderByChild : "")
                + (hasStart ? " start=" + start : "") + (hasEnd ? " end=" + end : "") + ")";
    }

    static List<String> join(List<String> base, String child) {
        List<String> out = new ArrayList<>(base);
        out.addAll(split(child));
        return out;
    }
}
