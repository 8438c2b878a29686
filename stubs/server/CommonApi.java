// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import org.json.JSONObject;

/**
 * Calls shared by several screens: the version check, the sections' online counts, following a
 * user (table attentions {userId, attentionUserId}) and collecting a post (table storeUps
 * {userId, postId, postType}); the last two act for the session's user.
 */
final class CommonApi {
    private CommonApi() {
    }

    static void register(BackendServer s) {
        registerShared(s);
        // CheckVersionTask (SplashActivity, SetStateActivity) posts adr ("ANDR") and adrVersion
        // (the installed versionName). The callers read only code: "0" shows the update dialog,
        // anything else goes on. The context is an object, never the string "0" (which BaseHttpTask
        // would read as a failure).
        s.handle("versionsAction/findVersion", req -> {
            String newest = req.store.newestVersion();
            String given = req.param("adrVersion", "");
            boolean older = !given.isEmpty() && compareVersions(given, newest) < 0;
            return Json.reply(older ? "0" : "1", Json.obj(
                    "adr", req.param("adr", ""),
                    "adrVersion", given,
                    "newestVersion", newest,
                    "needUpdate", older));
        });
    }

    /** The online count each type of online/updateOnlineNumber moves: n enters, n + 10 leaves. */
    private static final String[] SECTIONS = {null, "youJi", "liaoTian", "huoDong", "nutrition", "leaveWord", "helpEach"};

    private static void registerShared(BackendServer s) {
        s.handle("online/findOnlineNumber", req -> {
            JSONObject counts = Json.obj("id", 1);
            for (int i = 1; i < SECTIONS.length; i++) {
                counts.put(SECTIONS[i], req.store.where("online", "section", SECTIONS[i]).size());
            }
            return Json.ok(counts);
        });
        s.handle("online/updateOnlineNumber", req -> {
            int type = req.intParam("type", 0);
            String section = SECTIONS[type % 10 < SECTIONS.length ? type % 10 : 0];
            String who = req.session().id;
            if (section == null) {
                return Json.failure();
            }
            req.store.remove("online", r -> r.optString("session").equals(who) && r.optString("section").equals(section));
            if (type < 10) {
                req.store.insert("online", Json.obj("session", who, "section", section));
            }
            return Json.ok("");
        });
        s.handle("persional/addAttention", req -> toggle(req, "attentions", "attentionUserId", true));
        s.handle("persional/deleteAttention", req -> toggle(req, "attentions", "attentionUserId", false));
        s.handle("persional/addStoreUp", req -> toggle(req, "storeUps", "postId", true));
        s.handle("persional/deleteStoreUp", req -> toggle(req, "storeUps", "postId", false));
    }

    /** Adds or removes the session user's record of key (and postType, for collections). */
    private static JSONObject toggle(Request req, String table, String key, boolean add) {
        long userId = req.userId();
        long id = req.longParam(key, 0);
        int postType = req.intParam("postType", 0);
        if (userId == 0 || id == 0) {
            return Json.failure();
        }
        req.store.remove(table, r -> r.optLong("userId") == userId && r.optLong(key) == id && r.optInt("postType") == postType);
        if (add) {
            req.store.insert(table, Json.obj("userId", userId, key, id, "postType", postType, "createDate", LoginApi.now()));
        }
        return Json.ok("");
    }

    /** Compares dotted version numbers ("1.10" > "1.9", "1.0" == "1"); non-digits end a segment. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0;
            long q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && i < 18 && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Long.parseLong(s.substring(0, i));
    }
}
