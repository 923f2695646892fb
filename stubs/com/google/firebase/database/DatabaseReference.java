// Stand-in for Firebase Realtime Database (not served here): a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * No key is checked here; Firebase's child throws on paths holding '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, Collections.unmodifiableList(child));
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /**
     * The returned task is already complete; Firebase completes it only once the server confirms
     * the write.
     */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(child(e.getKey()).path, e.getValue());
        }
        database.write(writes);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is in memory, so there is nothing to keep in sync.
    }
}
