// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, one
// JSON-like tree held in memory, loaded on first use from <data folder>/database.json and saved
// whole to it after every write. The data folder is the system property "app.data", else
// <java.io.tmpdir>/app-data (the folder the Auth and Storage stand-ins use); when the property
// names another folder, getInstance() opens the database of that folder. Value listeners are
// called on the main looper: once when added and again whenever a write changes what they see.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FirebaseDatabase {

    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");

    /** Firebase key order: keys that are 32-bit integers first, numerically; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final File file;
    /**
     * The whole tree: null, a leaf (Long, Double, String, Boolean) or a TreeMap in KEY_ORDER with no
     * empty maps inside. A map is never changed once it is in the tree: a write builds new maps
     * along its path, so snapshots can keep the values they were given.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Set<String> keptSynced = new HashSet<>();

    private FirebaseDatabase(File file) {
        this.file = file;
        this.root = load(file);
    }

    public static synchronized FirebaseDatabase getInstance() {
        String folder = System.getProperty("app.data");
        File dir = folder != null && !folder.isEmpty() ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "app-data");
        File file = new File(dir, "database.json");
        if (instance == null || !instance.file.equals(file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Replaces the value at path (null removes it), saves the tree and tells the listeners. */
    Task<Void> write(String path, Object value) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        Exception failure = null;
        synchronized (this) {
            root = put(root, segments(path), 0, value);
            try {
                save();
            } catch (IOException | JSONException e) {
                failure = new DatabaseException("Could not save " + file, e);
            }
            for (Registration r : registrations) {
                if (r.once || !related(r.query.path, path)) continue;
                Object view = r.query.view(root);
                if (Objects.equals(view, r.last)) continue;
                r.last = view;
                deliver(r, view);
            }
        }
        if (failure != null) done.setException(failure);
        else done.setResult(null);
        return done.getTask();
    }

    /** Registers a value listener for the query; its first call carries the current data. */
    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        r.last = query.view(root);
        deliver(r, r.last);
    }

    /**
     * Stops the listener at the query's location: every registration of it there when the query
     * is a plain reference, else only the one made with the same ordering and bounds.
     */
    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(query.path)
                    && (query.isDefault() || r.query.sameSpec(query))) {
                r.active = false;
                it.remove();
            }
        }
    }

    /** All data is local, so every location is always in sync; this records which ones were asked for. */
    synchronized void keepSynced(String path, boolean keep) {
        if (keep) keptSynced.add(path);
        else keptSynced.remove(path);
    }

    private void deliver(Registration r, Object view) {
        DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), view);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!r.active) return;
            if (r.once) {
                r.active = false;
                synchronized (FirebaseDatabase.this) {
                    registrations.remove(r);
                }
            }
            r.listener.onDataChange(snapshot);
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        /** What the listener was last given (guarded by the database). */
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    // ---- tree helpers -------------------------------------------------------------------------

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A child path with empty segments dropped ("/placa" is "placa"); rejects the characters Firebase rejects. */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            checkKey(segment, path);
            if (out.length() > 0) out.append('/');
            out.append(segment);
        }
        return out.toString();
    }

    static String checkKey(String key, String where) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid key or path '" + where
                        + "': it may not contain '.', '#', '$', '[', ']' or control characters");
            }
        }
        return key;
    }

    /** The value at a slash-separated path below node, or null. */
    static Object get(Object node, String path) {
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length) return value;
        TreeMap<String, Object> copy = newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object child = put(copy.get(path[index]), path, index + 1, value);
        if (child == null) copy.remove(path[index]);
        else copy.put(path[index], child);
        return copy.isEmpty() ? null : copy;
    }

    /** True when one path is the other or lies below it. */
    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** Integral numbers are kept as Long, the others as Double, as Firebase reads them back. */
    static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
        double d = n.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
        if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return (long) d;
        return d;
    }

    // ---- the file -----------------------------------------------------------------------------

    private static Object load(File file) {
        if (!file.isFile()) return null;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : fromJson(new JSONTokener(text).nextValue());
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Could not read " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            TreeMap<String, Object> node = newNode();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = fromJson(object.get(key));
                if (child != null) node.put(key, child);
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            TreeMap<String, Object> node = newNode();
            for (int i = 0; i < array.length(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) node.put(String.valueOf(i), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof Number) return number((Number) json);
        return json == JSONObject.NULL ? null : json;
    }

    private void save() throws IOException, JSONException {
        String text;
        if (root instanceof Map) text = new JSONObject((Map<?, ?>) root).toString(2);
        else if (root instanceof String) text = JSONObject.quote((String) root);
        else if (root instanceof Number) text = JSONObject.numberToString((Number) root);
        else text = root == null ? "{}" : root.toString();
        file.getParentFile().mkdirs();
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        Files.write(temp.toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
