// Stands in for Wilddog's WilddogSync (the Wilddog SDK is not served by Maven Central): one in-memory tree per process, value listeners called on the main thread.
package com.wilddog.client;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WilddogSync {

    private static final WilddogSync instance = new WilddogSync();

    private final Map<String, Object> root = new HashMap<>();
    private final List<Listen> listens = new ArrayList<>();
    private Handler main;

    private static class Listen {
        final String path;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;

        Listen(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    public static WilddogSync getInstance() {
        return instance;
    }

    public SyncReference getReference() {
        return new SyncReference(this, "");
    }

    public SyncReference getReference(String path) {
        return new SyncReference(this, join("", path));
    }

    static String join(String path, String child) {
        StringBuilder sb = new StringBuilder(path);
        for (String seg : child.split("/")) {
            if (seg.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(seg);
        }
        return sb.toString();
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Listen l = new Listen(path, listener, once);
        if (!once) listens.add(l);
        // No listener here is ever called with onCancelled, whereas Wilddog calls it, for example,
        // when the server's rules deny the read.
        deliver(l, read(path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Iterator<Listen> it = listens.iterator(); it.hasNext(); ) {
            Listen l = it.next();
            if (l.path.equals(path) && l.listener == listener) {
                l.active = false;
                it.remove();
            }
        }
    }

    /** Applies path -> value writes (null removes) and tells the listeners whose value changed. */
    synchronized void write(Map<String, Object> writes) {
        List<Listen> touched = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Listen l : listens) {
            for (String p : writes.keySet()) {
                if (related(l.path, p)) {
                    touched.add(l);
                    before.add(read(l.path));
                    break;
                }
            }
        }
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            // Writes stay in memory: nothing outlives the process or reaches other devices,
            // whereas Wilddog stores writes on its server and syncs them to every client listening
            // there.
            put(e.getKey(), toTree(e.getValue()));
        }
        for (int i = 0; i < touched.size(); i++) {
            Object after = read(touched.get(i).path);
            if (!Objects.equals(before.get(i), after)) deliver(touched.get(i), after);
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private void deliver(final Listen l, final Object value) {
        if (Looper.getMainLooper() == null) { // no main thread yet (listened to before the app starts): answer at once
            l.listener.onDataChange(new DataSnapshot(value));
            return;
        }
        if (main == null || main.getLooper() != Looper.getMainLooper()) main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l.active) l.listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        String[] segs = path.split("/");
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = root;
        chain.add(node);
        for (int i = 0; i < segs.length - 1; i++) {
            Object next = node.get(segs[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new HashMap<String, Object>();
                node.put(segs[i], next);
            }
            node = (Map<String, Object>) next;
            chain.add(node);
        }
        if (value != null) {
            node.put(segs[segs.length - 1], value);
            return;
        }
        node.remove(segs[segs.length - 1]);
        for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--) {
            chain.get(i - 1).remove(segs[i - 1]);
        }
    }

    private Object read(String path) {
        Object node = root;
        if (!path.isEmpty()) {
            for (String seg : path.split("/")) {
                if (!(node instanceof Map)) return null;
                node = ((Map<?, ?>) node).get(seg);
            }
        }
        return fromTree(node);
    }

    /** Stored form: nested HashMaps (lists become "0","1",... keys) with String/Number/Boolean leaves; empty nodes are absent. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = toTree(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object v = toTree(list.get(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
        } else {
            Object json = JSON.toJSON(value);
            return json instanceof Map || json instanceof List ? toTree(json) : String.valueOf(json);
        }
        return map.isEmpty() ? null : map;
    }

    /** A copy for a snapshot; a node keyed exactly "0".."n-1" comes back as a List. */
    private static Object fromTree(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        boolean isList = !map.isEmpty();
        for (int i = 0; i < map.size() && isList; i++) {
            isList = map.containsKey(String.valueOf(i));
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) list.add(fromTree(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) copy.put((String) e.getKey(), fromTree(e.getValue()));
        return copy;
    }
}
