// Stands in for Wilddog's SyncReference (the Wilddog SDK is not served by Maven Central): a path into the in-memory tree of WilddogSync.
package com.wilddog.client;

import java.util.HashMap;
import java.util.Map;

public class SyncReference {

    private final WilddogSync sync;
    final String path;

    SyncReference(WilddogSync sync, String path) {
        this.sync = sync;
        this.path = path;
    }

    public void setValue(Object value) {
        Map<String, Object> writes = new HashMap<>();
        writes.put(path, value);
        // The value goes only into this process's in-memory tree, whereas Wilddog also sends it to
        // its cloud database for other clients.
        sync.write(writes);
    }

    public void updateChildren(Map<String, Object> children) {
        Map<String, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            writes.put(WilddogSync.join(path, e.getKey()), e.getValue());
        }
        sync.write(writes);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        sync.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        sync.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        sync.unlisten(path, listener);
    }
}
