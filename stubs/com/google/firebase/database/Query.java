/*
 * Stand-in for Firebase's Query, used under Robolectric in place of the unserved Realtime Database
 * client. A query is a location plus an order (by key, by value, by a child's value, or the default
 * key order), optional start/end bounds and a first/last limit. Ordering follows Firebase: values
 * rank null < false < true < numbers < strings < objects, ties broken by key; keys that are 32-bit
 * integers come first in numeric order, then the other keys as strings.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each builder call returns a new copy of the query with one more setting and leaves the receiver
 * unchanged. A second order, start, end or limit is refused, and equalTo sets both bounds at once.
 * The listener methods pass the query to the database's registrations, which use view and
 * snapshotNode to filter children by the bounds, sort them, and keep the first or last `limit` of
 * them.
 */
public class Query {

    static final int ORDER_DEFAULT = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_VALUE = 2;
    static final int ORDER_CHILD = 3;

    /** Firebase key order: integer keys first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase database;
    final List<String> path;

    private int orderBy = ORDER_DEFAULT;
    private List<String> orderChild;
    private boolean hasStart;
    private String startValue;
    private boolean hasEnd;
    private String endValue;
    private int limit;
    private boolean limitLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.startValue = startValue;
        q.hasEnd = hasEnd;
        q.endValue = endValue;
        q.limit = limit;
        q.limitLast = limitLast;
        return q;
    }

    // ---- building ----

    public Query orderByChild(String childPath) {
        if (childPath == null) throw new NullPointerException("Key can't be null");
        Query q = withOrder(ORDER_CHILD);
        q.orderChild = segments(childPath);
        if (q.orderChild.isEmpty()) {
            throw new IllegalArgumentException("Can't use empty path, use orderByValue() instead!");
        }
        return q;
    }

    public Query orderByKey() {
        return withOrder(ORDER_KEY);
    }

    public Query orderByValue() {
        return withOrder(ORDER_VALUE);
    }

    private Query withOrder(int order) {
        if (orderBy != ORDER_DEFAULT) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        Query q = copy();
        q.orderBy = order;
        return q;
    }

    /**
     * This stub only accepts String bounds, whereas Firebase's Query also has startAt, endAt and
     * equalTo overloads for double and boolean values and for an extra key argument.
     */
    public Query startAt(String value) {
        return withStart(value);
    }

    public Query endAt(String value) {
        return withEnd(value);
    }

    public Query equalTo(String value) {
        return withStart(value).withEnd(value);
    }

    private Query withStart(String value) {
        if (hasStart) throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        Query q = copy();
        q.hasStart = true;
        q.startValue = value;
        return q;
    }

    private Query withEnd(String value) {
        if (hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value;
        return q;
    }

    public Query limitToFirst(int limit) {
        return withLimit(limit, false);
    }

    public Query limitToLast(int limit) {
        return withLimit(limit, true);
    }

    private Query withLimit(int limit, boolean last) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (this.limit != 0) throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        Query q = copy();
        q.limit = limit;
        q.limitLast = last;
        return q;
    }

    // ---- listening ----

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        database.addRegistration(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        database.addRegistration(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        database.addRegistration(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        database.removeRegistrations(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        database.removeRegistrations(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    // ---- evaluation (used by FirebaseDatabase) ----

    /** True for a plain location: no order, bounds or limit. */
    boolean isDefault() {
        return orderBy == ORDER_DEFAULT && !hasStart && !hasEnd && limit == 0;
    }

    /** The children of node that this query selects, in query order. */
    List<Map.Entry<String, Object>> view(Object node) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (!(node instanceof Map)) return entries;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) node;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (inBounds(entry)) entries.add(entry);
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return compareEntries(a, b);
            }
        });
        if (limit > 0 && entries.size() > limit) {
            entries = limitLast
                    ? new ArrayList<>(entries.subList(entries.size() - limit, entries.size()))
                    : new ArrayList<>(entries.subList(0, limit));
        }
        return entries;
    }

    /** What a value listener on this query sees: the node itself, or the selected children in order. */
    Object snapshotNode(Object node) {
        if (isDefault()) return node;
        List<Map.Entry<String, Object>> entries = view(node);
        if (entries.isEmpty()) return null;
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            ordered.put(entry.getKey(), entry.getValue());
        }
        return ordered;
    }

    private boolean inBounds(Map.Entry<String, Object> entry) {
        if (orderBy == ORDER_KEY) {
            if (hasStart && KEY_ORDER.compare(entry.getKey(), startValue) < 0) return false;
            if (hasEnd && KEY_ORDER.compare(entry.getKey(), endValue) > 0) return false;
            return true;
        }
        Object value = sortValue(entry);
        if (hasStart && compareValues(value, startValue) < 0) return false;
        if (hasEnd && compareValues(value, endValue) > 0) return false;
        return true;
    }

    private int compareEntries(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        if (orderBy != ORDER_KEY) {
            int c = compareValues(sortValue(a), sortValue(b));
            if (c != 0) return c;
        }
        return KEY_ORDER.compare(a.getKey(), b.getKey());
    }

    /** The value a child is ordered by; the default order uses the priority, which is always null here. */
    private Object sortValue(Map.Entry<String, Object> entry) {
        switch (orderBy) {
            case ORDER_VALUE:
                return entry.getValue();
            case ORDER_CHILD:
                return FirebaseDatabase.nodeAt(entry.getValue(), orderChild);
            default:
                return null;
        }
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return ((Boolean) value) ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    private static Integer intKey(String key) {
        int length = key.length();
        if (length == 0 || length > 11) return null;
        int start = key.charAt(0) == '-' ? 1 : 0;
        if (start == length) return null;
        if (key.charAt(start) == '0' && length > start + 1) return null;
        if (start == 1 && key.charAt(1) == '0') return null;
        for (int i = start; i < length; i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') return null;
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) return null;
        return (int) value;
    }

    /** Splits "a/b/c" into its keys, checking each against the characters Firebase forbids. */
    static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            checkKey(segment, path);
            result.add(segment);
        }
        return result;
    }

    static void checkKey(String key, String context) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                throw new DatabaseException("Invalid Firebase Database path: " + context
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }
}
