// Stand-in for Firebase's DatabaseReference (plain: no database server here).
package com.google.firebase.database;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseReference {
    private final String path;
    private final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    /** Keeps the listener; with no server, no value ever comes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        return listener;
    }

    @Override
    public String toString() {
        return path;
    }
}
