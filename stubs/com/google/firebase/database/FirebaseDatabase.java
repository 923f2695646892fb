// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served here).
// One in-memory JSON tree per process stands for the server; every getInstance() shares it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** The tree: TreeMaps (never changed once published) with String, Long, Double or Boolean leaves. */
    private Object root = null;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private long lastPushTime = -1;
    private long pushSequence = 0;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public void setPersistenceEnabled(boolean enabled) {
        // Nothing is kept on disk either way.
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * Eight time characters, a four-character counter for keys made in the same millisecond, then
     * eight random ones; Firebase instead uses twelve random characters and increments them within
     * a millisecond, though both sort by creation order.
     */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (now & 63));
        }
        long sequence = pushSequence;
        for (int i = 11; i >= 8; i--, sequence >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (sequence & 63));
        }
        for (int i = 12; i < 20; i++) {
            key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return new String(key);
    }

    /** Applies every path → value write, then tells the listeners what changed. */
    void write(Map<List<String>, Object> writes) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                root = put(root, w.getKey(), 0, toData(w.getValue()));
            }
            for (Registration r : registrations) {
                r.update(root, calls);
            }
        }
        for (Runnable call : calls) {
            main.post(call);
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Turns what the app writes into JSON data: whole numbers become Long, objects their public fields. */
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Float || value instanceof Double) {
                return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(map, split(String.valueOf(e.getKey())), toData(e.getValue()));
            }
        } else {
            // Only public fields are read, so getters, enums and Lists give nothing here;
            // Firebase's mapper also uses public getters, writes an enum as its name and a List as
            // children keyed 0, 1, 2….
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    try {
                        putChild(map, Collections.singletonList(f.getName()), toData(f.get(value)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, List<String> path, Object value) {
        if (value != null && !path.isEmpty()) {
            map.put(path.get(0), put(map.get(path.get(0)), path, 1, value));
        }
    }

    /**
     * Nothing here ever calls onCancelled or onChildMoved; Firebase cancels a listener whose read
     * the security rules deny.
     */
    void register(DatabaseReference ref, Object listener, boolean single) {
        Registration r = new Registration(ref, listener);
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            r.first(root, calls);
            if (!single) {
                registrations.add(r);
            }
        }
        for (Runnable call : calls) {
            main.post(call);
        }
    }

    synchronized void unregister(Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /** A listener on a path, with the data it was last told about. */
    private static final class Registration {
        final DatabaseReference ref;
        final Object listener;
        volatile boolean active = true;
        Object last;

        Registration(DatabaseReference ref, Object listener) {
            this.ref = ref;
            this.listener = listener;
        }

        void first(Object root, List<Runnable> calls) {
            last = at(root, ref.path);
            if (listener instanceof ValueEventListener) {
                valueCall(last, calls);
            } else {
                children(null, last, calls);
            }
        }

        void update(Object root, List<Runnable> calls) {
            Object now = at(root, ref.path);
            if (!Objects.equals(now, last)) {
                if (listener instanceof ValueEventListener) {
                    valueCall(now, calls);
                } else {
                    children(last, now, calls);
                }
                last = now;
            }
        }

        private void valueCall(Object value, List<Runnable> calls) {
            DataSnapshot snapshot = new DataSnapshot(ref, value);
            calls.add(() -> {
                if (active) {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }

        private void children(Object before, Object after, List<Runnable> calls) {
            ChildEventListener l = (ChildEventListener) listener;
            TreeMap<String, Object> old = before instanceof Map ? (TreeMap<String, Object>) before : new TreeMap<>();
            TreeMap<String, Object> now = after instanceof Map ? (TreeMap<String, Object>) after : new TreeMap<>();
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    calls.add(() -> { if (active) l.onChildRemoved(s); });
                }
            }
            for (Map.Entry<String, Object> e : now.entrySet()) {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                String previous = now.lowerKey(e.getKey());
                if (!old.containsKey(e.getKey())) {
                    calls.add(() -> { if (active) l.onChildAdded(s, previous); });
                } else if (!e.getValue().equals(old.get(e.getKey()))) {
                    calls.add(() -> { if (active) l.onChildChanged(s, previous); });
                }
            }
        }
    }
}
