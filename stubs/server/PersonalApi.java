// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message and personal tabs. Reads what the other tabs keep (posts: helpEach, nutrition,
 * topics, publishes, hotels, activities, each with owner "userId" and "createDate"; applies
 * {userId, activityId}; moods {userId, content, isOpen, createDate}; messages {toUserId, type,
 * relationId, title, content, createDate, newOrOld}; integrals {userId, integral, note,
 * createDate}; attentions; storeUps) and the staff's systemMessages. Keeps systemMessageReads
 * {userId, messageId} and feedbacks {userId, content, createDate}.
 */
final class PersonalApi {
    private PersonalApi() {
    }

    private static final int PAGE = 10;

    /** The tables of the posts by the code the app sends (a post type starts with it: "2" for 212). */
    private static final String[][] KINDS = {{"11", "publishes"}, {"12", "hotels"}, {"2", "topics"},
        {"3", "activities"}, {"4", "nutrition"}, {"51", "leaveWords"}, {"6", "helpEachs"}};

    static void register(BackendServer s) {
        s.handle("message/findByMessage", req -> {
            long me = req.userId();
            if (me == 0) {
                return Json.failure();
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sys : req.store.snapshot("systemMessages")) {
                boolean read = !req.store.select("systemMessageReads", r -> r.optLong("userId") == me
                        && r.optLong("messageId") == sys.optLong("id")).isEmpty();
                rows.add(Json.obj("id", sys.optLong("id"), "relationId", sys.optLong("id"), "type", sys.optInt("type"),
                        "title", sys.optString("title"), "content", sys.optString("content"),
                        "createDate", sys.optString("createDate"), "newOrOld", read ? 2 : 1));
            }
            rows.addAll(req.store.where("messages", "toUserId", me));
            Collections.sort(rows, (a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
            return Json.ok(Json.array(rows));
        });
        // Opening a message: the post it tells of (or the system message), all 13 fields as text.
        // The user's messages about it are read from now on.
        s.handle("message/findByIdAll", req -> {
            long me = req.userId();
            String id = req.param("id", "");
            int type = req.intParam("type", 0);
            if (me == 0) {
                return Json.failure();
            }
            JSONObject post;
            if (type >= 95 && type <= 98) {
                long sysId = req.longParam("id", 0);
                post = req.store.find("systemMessages", sysId);
                if (post != null && req.store.select("systemMessageReads", r -> r.optLong("userId") == me
                        && r.optLong("messageId") == sysId).isEmpty()) {
                    req.store.insert("systemMessageReads", Json.obj("userId", me, "messageId", sysId));
                }
            } else {
                String table = table(type + "");
                post = table == null ? null : req.store.find(table, req.longParam("id", 0));
            }
            JSONObject message = null;
            for (JSONObject m : req.store.where("messages", "toUserId", me)) {
                if (m.optString("relationId").equals(id) && m.optInt("type") == type) {
                    m.put("newOrOld", 2);
                    message = m;
                }
            }
            if (post == null) {
                post = message;
            }
            if (post == null) {
                return Json.reply("0", "");
            }
            return Json.ok(Json.obj("replays", text(post, "0", "replays", "replies", "helpEachReplies", "nutritionReplies"),
                    "bigImagePath", text(post, "", "bigImagePath", "nutritionBigImagePath", "bigImage", "userHeaderBigImgPath"),
                    "smallImagePath", text(post, "", "smallImagePath", "smallImage", "userHeaderSmallImgPath"),
                    "chooseA", text(post, "", "chooseA"), "chooseB", text(post, "", "chooseB"),
                    "content", text(post, "", "content", "helpEachContent", "nutritionContent", "leaveWorldContent", "startContext"),
                    "createDate", text(post, "", "createDate", "createTime"),
                    "doctorId", text(post, "0", "doctorId"), "note", text(post, "", "note"),
                    "title", text(post, "", "title", "helpEachTitle", "nutritionTitle", "name"),
                    "type", type + "", "applys", text(post, "0", "applys"),
                    "state", text(post, "0", "state", "type", "helpEachState")));
        });

        s.handle("integral/findCount", req -> {
            if (req.userId() == 0) {
                return Json.failure();
            }
            long sum = 0;
            for (JSONObject r : req.store.where("integrals", "userId", req.userId())) {
                sum += r.optLong("integral");
            }
            return Json.ok(sum);
        });
        s.handle("integral/findListByAll", req -> {
            if (req.userId() == 0) {
                return Json.failure();
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : newestFirst(req.store.where("integrals", "userId", req.userId()))) {
                rows.add(Json.obj("id", r.optLong("id"), "content", r.optString("note"),
                        "createDate", r.optString("createDate"), "integral", r.optLong("integral")));
            }
            return Json.ok(Json.array(page(req, rows)));
        });
        s.handle("userBasic/loginOut", req -> {
            if (req.userId() == 0) {
                return Json.reply("0", "");
            }
            req.logout();
            return Json.ok("");
        });

        // Only the fields sent change; a password change needs the right old one and a new one.
        // A relative who follows a baby (identity 31..) stays one when picking another relation.
        s.handle("persional/updatePersional", req -> {
            JSONObject user = LoginApi.user(req);
            if (user == null) {
                return Json.failure();
            }
            if (req.has("password")) {
                if (!req.param("password").equals(user.optString("password")) || req.param("newPassword", "").isEmpty()) {
                    return Json.reply("2", "原密码错误");
                }
                user.put("password", req.param("newPassword"));
            }
            if (req.has("nick")) {
                user.put("nick", req.param("nick"));
            }
            if (req.has("phone")) {
                user.put("bondPhone", req.param("phone"));
            }
            if (req.has("address")) {
                user.put("address", req.param("address"));
            }
            if (req.has("userIdentity")) {
                int identity = req.intParam("userIdentity", 0);
                user.put("userIdentity", user.optInt("userIdentity") / 30 == 1 ? identity % 30 + 30 : identity);
            }
            if (req.file("file") != null) {
                String path = req.store.saveImage(req.file("file"), req.fileName("file"), "jpg");
                user.put("headerBigImgPath", path);
                user.put("headerImgPath", path);
            }
            return Json.ok(Json.obj("bigImagePath", user.optString("headerBigImgPath"),
                    "smallImagePath", user.optString("headerImgPath"), "nick", user.optString("nick"),
                    "address", user.optString("address"), "phone", user.optString("bondPhone"),
                    "userIdentity", user.optInt("userIdentity")));
        });

        s.handle("persional/takePart", req -> {
            long me = req.userId();
            if (me == 0) {
                return Json.failure();
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject join : newestFirst(req.store.where("applies", "userId", me))) {
                JSONObject a = req.store.find("activities", join.optLong("activityId"));
                if (a != null) {
                    rows.add(fill(Json.copy(a), "type", 0, "replays", 0, "readers", 0, "bigImage", text(a, "", "bigImagePath"),
                            "smallImage", text(a, "", "smallImagePath"), "areaId", 0, "content", "", "createDate", "",
                            "integral", 0, "note", "", "title", "", "themeType", text(a, "0", "type")).put("isJoinActivity", 1));
                }
            }
            return Json.ok(Json.array(page(req, rows)));
        });
        // My collections: postType "2" topics, "11" travel notes, "12" hotels, "4" nutrition, "6" Q&A.
        s.handle("persional/findApplysByAll", req -> {
            long me = req.userId();
            String kind = req.param("postType", "");
            String table = table(kind);
            if (me == 0 || table == null) {
                return Json.failure();
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject up : newestFirst(req.store.where("storeUps", "userId", me))) {
                JSONObject post = up.optString("postType").startsWith(kind) ? req.store.find(table, up.optLong("postId")) : null;
                if (post != null && !contains(rows, post.optLong("id"))) {
                    rows.add(view(req, kind, post));
                }
            }
            return Json.ok(Json.array(page(req, rows)));
        });
        s.handle("persional/myPublish", req -> posts(req, req.userId(), req.param("type", "")));
        s.handle("persional/findAttentionByUserMes", req -> posts(req, req.longParam("userId", 0), req.param("type", "")));
        s.handle("persional/findAttentionByAll", req -> {
            long me = req.userId();
            if (me == 0) {
                return Json.failure();
            }
            JSONArray rows = new JSONArray();
            for (JSONObject a : req.store.where("attentions", "userId", me)) {
                JSONObject u = req.store.find("users", a.optLong("attentionUserId"));
                if (u != null) {
                    rows.put(Json.obj("userId", u.optLong("id"), "nick", u.optString("nick"),
                            "loginTime", u.optLong("loginTime"), "helpExp", u.optLong("helpExp"),
                            "userIdentity", u.optInt("userIdentity"), "headerImgPath", u.optString("headerImgPath"),
                            "permissions", u.optInt("permissions"), "address", u.optString("address")));
                }
            }
            return Json.ok(rows);
        });

        // The album of the user's baby.
        s.handle("persional/findBabyImageByAll", req -> {
            JSONObject baby = LoginApi.baby(req, LoginApi.user(req));
            if (baby == null) {
                return Json.failure();
            }
            return Json.ok(Json.array(req.store.where("babyPhotos", "babyId", baby.optLong("id"))));
        });
        s.handle("persional/addImageBaby", req -> {
            JSONObject baby = LoginApi.baby(req, LoginApi.user(req));
            if (baby == null || req.file("file") == null) {
                return Json.failure();
            }
            return Json.ok(Json.copy(LoginApi.addPhoto(req, baby.optLong("id"), req.file("file"))));
        });
        s.handle("persional/deleteImageBaby", req -> {
            JSONObject baby = LoginApi.baby(req, LoginApi.user(req));
            if (baby == null) {
                return Json.failure();
            }
            List<String> ids = Arrays.asList(req.param("ids", "").split(","));
            int n = req.store.remove("babyPhotos", p -> p.optLong("babyId") == baby.optLong("id")
                    && ids.contains(String.valueOf(p.optLong("id"))));
            return n > 0 ? Json.ok("") : Json.reply("0", "");
        });

        s.handle("feedBackAction/addFeedBack", req -> {
            if (req.userId() == 0) {
                return Json.failure();
            }
            if (req.param("content", "").trim().isEmpty()) {
                return Json.reply("0", "");
            }
            req.store.insert("feedbacks", Json.obj("userId", req.userId(), "content", req.param("content"),
                    "createDate", LoginApi.now()));
            return Json.ok("");
        });
    }

    /** A user's posts of one kind ("2", "11", "4", "6" or "613", "101" for moods), newest first. */
    private static JSONObject posts(Request req, long owner, String kind) throws Exception {
        if (req.userId() == 0 || owner == 0) {
            return Json.failure();
        }
        List<JSONObject> rows = new ArrayList<>();
        if ("101".equals(kind)) {
            for (JSONObject m : newestFirst(req.store.where("moods", "userId", owner))) {
                if (owner == req.userId() || m.optInt("isOpen") == 1) {
                    rows.add(Json.obj("id", m.optLong("id"), "content", text(m, "", "content", "context"),
                            "isOpen", m.optInt("isOpen"), "createDate", m.optString("createDate")));
                }
            }
            return Json.ok(Json.array(rows));
        }
        String table = table(kind);
        if (table == null) {
            return Json.failure();
        }
        for (JSONObject post : newestFirst(req.store.where(table, "userId", owner))) {
            JSONObject v = view(req, kind, post);
            if (kind.length() < 3 || kind.equals(v.optString("helpEachType"))) {
                rows.add(v);
            }
        }
        return Json.ok(Json.array(page(req, rows)));
    }

    /** The table of the posts whose type starts with the code. */
    private static String table(String code) {
        for (String[] k : KINDS) {
            if (code.startsWith(k[0])) {
                return k[1];
            }
        }
        return null;
    }

    /** A post in the shape the personal screens read, with its owner and what the viewer did. */
    private static JSONObject view(Request req, String kind, JSONObject post) throws Exception {
        long me = req.userId();
        long ownerId = post.optLong("userId");
        JSONObject owner = req.store.find("users", ownerId);
        if (owner == null) {
            owner = new JSONObject();
        }
        String prefix = kind.length() > 2 ? kind.substring(0, 1) : kind;
        int follows = req.store.select("attentions", r -> r.optLong("userId") == me && r.optLong("attentionUserId") == ownerId).isEmpty() ? 0 : 1;
        int collected = req.store.select("storeUps", r -> r.optLong("userId") == me && r.optLong("postId") == post.optLong("id")
                && r.optString("postType").startsWith(prefix)).isEmpty() ? 0 : 1;
        JSONObject v = Json.copy(post);
        String nick = owner.optString("nick");
        long loginTime = owner.optLong("loginTime");
        long helpExp = owner.optLong("helpExp");
        int permissions = owner.optInt("permissions");
        String head = owner.optString("headerBigImgPath");
        String date = text(post, "", "createDate", "createTime", "time");
        switch (prefix) {
        case "2":
            return fill(v, "content", "", "title", "", "bigImagePath", "", "topicType", text(post, "212", "type"),
                    "note", "", "time", date, "readers", 0, "replays", text(post, "0", "replies"))
                    .put("loginTime", loginTime).put("userNick", nick).put("userImage", head).put("helpExp", helpExp)
                    .put("permissions", permissions).put("attention", follows).put("storeUp", collected);
        case "4":
            return fill(v, "nutritionReplies", text(post, "0", "replays", "replies"), "nutritionReaders", text(post, "0", "readers"),
                    "nutritionContent", text(post, "", "content"), "nutritionBigImagePath", text(post, "", "bigImagePath"),
                    "nutritionJudge", text(post, "0", "judge"), "nutritionType", text(post, "412", "type"),
                    "nutritionTitle", text(post, "", "title"), "note", "", "createDate", date)
                    .put("userIdRelation", ownerId).put("loginTime", loginTime).put("headerImgPath", head).put("helpExp", helpExp)
                    .put("nick", nick).put("permissions", permissions).put("hasAttention", follows).put("hasCollect", collected);
        case "6":
            return fill(v, "helpEachType", text(post, "613", "type"), "helpEachTitle", text(post, "", "title"),
                    "helpEachContent", text(post, "", "content"), "caseAnswer", "", "helpEachReaders", text(post, "0", "readers"),
                    "helpEachReplies", text(post, "0", "replays", "replies"), "createDate", date, "helpEachJudge", "0",
                    "helpEachChief", "0", "helpEachState", text(post, "0", "state"), "note", "", "countA", 0, "countB", 0)
                    .put("userIdRelation", ownerId).put("loginTime", loginTime).put("headerImgPath", head)
                    .put("headerBigImgPath", head).put("helpExp", helpExp).put("nick", nick).put("permissions", permissions)
                    .put("hasAttention", follows).put("hasCollect", collected);
        default:
            fill(v, "address", "", "browse", text(post, "0", "readers"), "createTime", date, "days", 0, "endContext", "",
                    "evaluation", "", "judge", 0, "name", "", "note", "", "popularity", 0, "price", 0, "replays", 0, "star", "",
                    "startContext", "", "telephone", "", "title", "", "type", "12".equals(prefix) ? 122 : 112, "urbanArea", 0,
                    "imageBigPath", "", "imageSmallPath", "", "imageExplain", "", "content", "");
            return v.put("loginTime", loginTime).put("helpExp", helpExp).put("permissions", permissions)
                    .put("userImage", head).put("userName", nick).put("attention", follows).put("storeUp", collected);
        }
    }

    /** Puts each key's default where the record has no value for it. */
    private static JSONObject fill(JSONObject r, Object... keyDefaults) throws Exception {
        for (int i = 0; i < keyDefaults.length; i += 2) {
            String key = (String) keyDefaults[i];
            if (!r.has(key) || r.isNull(key)) {
                r.put(key, keyDefaults[i + 1]);
            }
        }
        return r;
    }

    /** The first of the keys the record has a value for, as text; else def. */
    private static String text(JSONObject r, String def, String... keys) {
        for (String k : keys) {
            if (r.has(k) && !r.isNull(k) && !r.optString(k).isEmpty()) {
                return r.optString(k);
            }
        }
        return def;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return l;
    }

    private static boolean contains(List<JSONObject> rows, long id) {
        for (JSONObject r : rows) {
            if (r.optLong("id") == id) {
                return true;
            }
        }
        return false;
    }

    /** A page of ten: the first, or (upDown "2") the ten after the row with the given id. */
    private static List<JSONObject> page(Request req, List<JSONObject> rows) {
        int from = 0;
        if ("2".equals(req.param("upDown"))) {
            long after = req.longParam("id", 0);
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).optLong("id") == after) {
                    from = i + 1;
                }
            }
        }
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }
}
