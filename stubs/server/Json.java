// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToLongFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small helpers for building answers. Codes are strings, as the app compares "0"/"1". */
public final class Json {
    private Json() {
    }

    /** {"code": code, "context": context}. */
    public static JSONObject reply(String code, Object context) {
        return obj("code", code, "context", context == null ? JSONObject.NULL : context);
    }

    /** {"code":"1","context": context}. */
    public static JSONObject ok(Object context) {
        return reply("1", context);
    }

    /** {"code":"0","context":"0"}: what the app's BaseHttpTask reads as a failure. */
    public static JSONObject failure() {
        return reply("0", "0");
    }

    /** An object from key, value, key, value... */
    public static JSONObject obj(Object... keyValues) {
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of key/values");
        }
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** An array of the given items (records are copied, so later changes to the store don't show). */
    public static JSONArray array(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.put(item instanceof JSONObject ? copy((JSONObject) item) : item);
        }
        return a;
    }

    /** A (deep) copy of a record. */
    public static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ten records with the highest score, the newest first among equal scores (the rankings). */
    public static List<JSONObject> mostPopular(Collection<JSONObject> records, ToLongFunction<JSONObject> score) {
        List<JSONObject> all = newestFirst(records);
        Collections.sort(all, Comparator.comparingLong(r -> -score.applyAsLong(r)));
        return all.subList(0, Math.min(10, all.size()));
    }

    /** The records, newest (highest id) first. */
    public static List<JSONObject> newestFirst(Collection<JSONObject> records) {
        List<JSONObject> l = new ArrayList<>(records);
        Collections.sort(l, Comparator.comparingLong(r -> -r.optLong("id")));
        return l;
    }
}
