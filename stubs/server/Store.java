// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the stand-in keeps for the run, shared by all handlers. Generic: records are
 * JSONObjects carrying a long "id", kept in named tables created on first use. Methods are
 * synchronized on the store; BackendServer also runs every handler while holding this lock, so a
 * handler may work on the live lists freely. Code outside a handler (a test) should use the
 * synchronized methods, or hold {@code synchronized (store)} while walking a live list.
 */
public final class Store {
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Map<String, String> securityCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String newestVersion = System.getProperty("server.newestVersion", "1.0");

    // ---- ids and tables ----

    /** The next id of a kind (1, 2, 3...); a table's records use the table name as kind. */
    public synchronized long nextId(String kind) {
        long next = ids.getOrDefault(kind, 0L) + 1;
        ids.put(kind, next);
        return next;
    }

    /** The live list of a table, created empty on first use. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A copy of a table's list (the records themselves are the live ones). */
    public synchronized List<JSONObject> snapshot(String name) {
        return new ArrayList<>(table(name));
    }

    /** Adds a record; gives it the next id of the table when it has none. Returns the record. */
    public synchronized JSONObject insert(String table, JSONObject record) {
        try {
            long id = record.optLong("id", 0);
            if (id <= 0) {
                record.put("id", nextId(table));
            } else if (id > ids.getOrDefault(table, 0L)) {
                ids.put(table, id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        table(table).add(record);
        return record;
    }

    /** The record with this id, or null. */
    public synchronized JSONObject find(String table, long id) {
        for (JSONObject r : table(table)) {
            if (r.optLong("id", -1) == id) {
                return r;
            }
        }
        return null;
    }

    /** The records that match, in insertion order. */
    public synchronized List<JSONObject> select(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table)) {
            if (test.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The records whose field, as text, equals value (e.g. where("users", "registerPhone", phone)). */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        String v = String.valueOf(value);
        return select(table, r -> r.has(field) && v.equals(r.optString(field)));
    }

    /** The first record whose field equals value, or null. */
    public synchronized JSONObject first(String table, String field, Object value) {
        List<JSONObject> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Removes the records that match; returns how many went. */
    public synchronized int remove(String table, Predicate<JSONObject> test) {
        int n = 0;
        for (Iterator<JSONObject> it = table(table).iterator(); it.hasNext();) {
            if (test.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Removes the record with this id; true when there was one. */
    public synchronized boolean remove(String table, long id) {
        return remove(table, r -> r.optLong("id", -1) == id) > 0;
    }

    // ---- uploaded images ----

    /** Keeps an uploaded image; returns its relative path, e.g. "upload/12.jpg". */
    public synchronized String saveImage(byte[] data, String ext) {
        String e = ext == null ? "" : ext.trim();
        while (e.startsWith(".")) {
            e = e.substring(1);
        }
        if (e.isEmpty() || !e.matches("[A-Za-z0-9]{1,5}")) {
            e = "jpg";
        }
        String path = "upload/" + nextId("upload") + "." + e.toLowerCase();
        images.put(path, data == null ? new byte[0] : data.clone());
        return path;
    }

    /** Saves an uploaded file, taking the extension from its file name. */
    public synchronized String saveImage(byte[] data, String fileName, String defaultExt) {
        String ext = defaultExt;
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        return saveImage(data, ext);
    }

    /** The bytes of an image saved under this relative path, or null. */
    public synchronized byte[] image(String relativePath) {
        return images.get(relativePath);
    }

    /**
     * The saved image that a request path names: the routed key itself or any ending of it after a
     * "/" ("shop/upload/12.jpg" finds "upload/12.jpg"). Null when none.
     */
    public synchronized byte[] imageForPath(String key) {
        String k = key;
        while (true) {
            byte[] b = images.get(k);
            if (b != null) {
                return b;
            }
            int slash = k.indexOf('/');
            if (slash < 0) {
                return null;
            }
            k = k.substring(slash + 1);
        }
    }

    /** All relative paths of saved images. */
    public synchronized List<String> imagePaths() {
        return new ArrayList<>(images.keySet());
    }

    // ---- security codes (no SMS is sent) ----

    /** Makes a new 6-digit code for the phone, keeps it and prints it on the console. */
    public synchronized String issueSecurityCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        securityCodes.put(phone, code);
        System.out.println("[server] security code for " + phone + ": " + code + " (no SMS is sent)");
        return code;
    }

    /** The last code issued for the phone, or null. */
    public synchronized String securityCode(String phone) {
        return securityCodes.get(phone);
    }

    // ---- sessions ----

    /** The session with this id, or null. */
    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    /** A new session with a fresh id. */
    public synchronized Session newSession() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        Session s = new Session(sb.toString());
        sessions.put(s.id, s);
        return s;
    }

    // ---- settings ----

    /** The newest app version the stand-in knows (system property server.newestVersion, default "1.0"). */
    public synchronized String newestVersion() {
        return newestVersion;
    }

    public synchronized void setNewestVersion(String v) {
        newestVersion = v;
    }

    // ---- data file ----

    /**
     * Loads a data file: an object whose array members become tables of the same name (each record
     * gets an id when it has none).
     */
    public synchronized void load(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(text);
        for (Iterator<String> it = data.keys(); it.hasNext();) {
            String name = it.next();
            JSONArray rows = data.optJSONArray(name);
            if (rows == null) {
                continue;
            }
            table(name);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.optJSONObject(i);
                if (r != null) {
                    insert(name, r);
                }
            }
        }
    }
}
