// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message and personal tabs. Reads what the other tabs keep, each post in its area's table
 * (see Kind) and shown in that area's own list form: publishes, hotels, topics, activities,
 * nutrition, leaveWords, helpEachs; applies {userId, activityId}; moods {userId, content, isOpen,
 * createDate}; integrals {userId, integral, note, createDate}; attentions {userId,
 * attentionUserId}; storeUps {userId, postId, postType (the post's own type, 112, 212...)}; and
 * the staff's systemMessages. Keeps messages {toUserId, type, relationId, title, content,
 * createDate, newOrOld (1 new, 2 read)}, made by tellOwner when someone replies to a user's post,
 * systemMessageReads {userId, messageId} and feedbacks {userId, content, createDate}.
 */
final class PersonalApi {
    private PersonalApi() {
    }

    private static final int PAGE = 10;

    /**
     * A kind of post: the code the app sends for it (a post's own type starts with it: 112 is a
     * "11", 213 a "2"), its table, the fields of its owner, its own type, title, content, picture
     * and state, and its replies' table and the field naming the post there.
     */
    private static final class Kind {
        final String code, table, owner, type, title, content, image, state, replies, replyKey;

        Kind(String... f) {
            code = f[0]; table = f[1]; owner = f[2]; type = f[3]; title = f[4]; content = f[5];
            image = f[6]; state = f[7]; replies = f[8]; replyKey = f[9];
        }
    }

    private static final Kind[] KINDS = {
        new Kind("11", "publishes", "userId", "type", "title", "startContext", "", "", "publishReplies", "publishId"),
        new Kind("12", "hotels", "", "type", "name", "content", "", "", "hotelReplies", "hotelId"),
        new Kind("2", "topics", "userId", "topicType", "title", "content", "bigImagePath", "", "topicReplies", "topicId"),
        new Kind("3", "activities", "", "themeType", "title", "content", "bigImage", "type", "activityReplies", "activityId"),
        new Kind("4", "nutrition", "userId", "nutritionType", "nutritionTitle", "nutritionContent", "nutritionBigImagePath", "",
                "nutritionReplies", "nutritionId"),
        new Kind("51", "leaveWords", "userId", "", "", "leaveWordContent", "", "", "leaveWordReplies", "leaveWordId"),
        new Kind("6", "helpEachs", "userIdRelation", "helpEachType", "helpEachTitle", "helpEachContent", "", "helpEachState",
                "helpEachReplies", "helpEachId")};

    /**
     * Leaves the owner of a post a new message when someone else (from; 0 for an expert) replies
     * to it. type is the post's own type, by which MessageActivity labels and opens the message
     * (for 511, a message to an expert, the title is the expert's name); relationId is the post.
     */
    static void tellOwner(Request req, long owner, long from, int type, long postId, String title, String reply) {
        if (owner == 0 || owner == from) {
            return;
        }
        req.store.insert("messages", Json.obj("toUserId", owner, "type", type, "relationId", postId, "title", title,
                "content", reply.isEmpty() ? "[图片]" : reply, "createDate", LoginApi.now(), "newOrOld", 1));
    }

    static void register(BackendServer s) {
        s.handle("message/findByMessage", req -> {
            long me = req.userId();
            if (me == 0) {
                return Json.failure();
            }
            // newest first; those of the same second too
            List<JSONObject> rows = Json.newestFirst(req.store.where("messages", "toUserId", me));
            for (JSONObject sys : req.store.snapshot("systemMessages")) {
                boolean read = !req.store.select("systemMessageReads", r -> r.optLong("userId") == me
                        && r.optLong("messageId") == sys.optLong("id")).isEmpty();
                rows.add(Json.obj("id", sys.optLong("id"), "relationId", sys.optLong("id"), "type", sys.optInt("type"),
                        "title", sys.optString("title"), "content", sys.optString("content"),
                        "createDate", sys.optString("createDate"), "newOrOld", read ? 2 : 1));
            }
            Collections.sort(rows, (a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
            return Json.ok(Json.array(rows));
        });
        // Opening a message (id is its relationId): the post it tells of, or the system message, in
        // the 13 fields MessageActivity reads. The user's messages about it are read from now on.
        s.handle("message/findByIdAll", req -> {
            long me = req.userId();
            long id = req.longParam("id", 0);
            int type = req.intParam("type", 0);
            if (me == 0) {
                return Json.failure();
            }
            for (JSONObject m : req.store.where("messages", "toUserId", me)) {
                if (m.optLong("relationId") == id && m.optInt("type") == type) {
                    m.put("newOrOld", 2);
                }
            }
            if (type >= 95 && type <= 98) {
                JSONObject sys = req.store.find("systemMessages", id);
                if (sys == null) {
                    return Json.reply("0", "");
                }
                if (req.store.select("systemMessageReads", r -> r.optLong("userId") == me && r.optLong("messageId") == id).isEmpty()) {
                    req.store.insert("systemMessageReads", Json.obj("userId", me, "messageId", id));
                }
                return Json.ok(detail(type, sys.optString("title"), sys.optString("content"), sys.optString("createDate"),
                        "", "", "", "0", "0", "0", "0"));
            }
            Kind kind = kind(type + "");
            JSONObject post = kind == null ? null : req.store.find(kind.table, id);
            if (post == null) {
                return Json.reply("0", "");
            }
            String title = post.optString(kind.title);
            String image = post.optString(kind.image);
            String smallImage = post.optString("smallImage");
            if ("51".equals(kind.code)) {
                JSONObject doctor = req.store.find("doctors", post.optLong("doctorId"));
                JSONObject writer = req.store.find("users", post.optLong("userId"));
                title = doctor == null ? "" : doctor.optString("doctorName");
                image = writer == null ? "" : writer.optString("headerBigImgPath");
                smallImage = writer == null ? "" : writer.optString("headerImgPath");
            }
            return Json.ok(detail(type, title, post.optString(kind.content), post.optString("createDate"), post.optString("note"),
                    image, smallImage, post.optString("doctorId", "0"), post.optString(kind.state, "0"),
                    "" + req.store.where(kind.replies, kind.replyKey, id).size(),
                    "" + req.store.where("applies", "activityId", "3".equals(kind.code) ? id : -1).size()));
        });

        s.handle("integral/findCount", req -> {
            if (req.userId() == 0) {
                return Json.failure();
            }
            return Json.ok(HuoDongApi.points(req, req.userId()));
        });
        s.handle("integral/findListByAll", req -> {
            if (req.userId() == 0) {
                return Json.failure();
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : Json.newestFirst(req.store.where("integrals", "userId", req.userId()))) {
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
            List<JSONObject> joined = new ArrayList<>();
            for (JSONObject join : Json.newestFirst(req.store.where("applies", "userId", me))) {
                JSONObject a = req.store.find("activities", join.optLong("activityId"));
                if (a != null && !joined.contains(a)) {
                    joined.add(a);
                }
            }
            return Json.ok(HuoDongApi.items(req, page(req, joined)));
        });
        // My collections by the tab's code: "2" topics, "11" travel notes, "12" hotels, "4"
        // nutrition, "6" Q&A; each kept with the post's own type (212, 112, 122, 412, 613...).
        s.handle("persional/findApplysByAll", req -> {
            long me = req.userId();
            String code = req.param("postType", "");
            Kind kind = kind(code);
            if (me == 0 || kind == null) {
                return Json.failure();
            }
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject up : Json.newestFirst(req.store.where("storeUps", "userId", me))) {
                JSONObject post = up.optString("postType").startsWith(code) ? req.store.find(kind.table, up.optLong("postId")) : null;
                if (post != null && !posts.contains(post)) {
                    posts.add(post);
                }
            }
            return Json.ok(rows(req, kind, page(req, posts)));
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

    /** A user's posts of one code ("2", "11", "4", "6", or "613" for questions only; "101" moods), newest first. */
    private static JSONObject posts(Request req, long owner, String code) throws Exception {
        if (req.userId() == 0 || owner == 0) {
            return Json.failure();
        }
        if ("101".equals(code)) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Json.newestFirst(req.store.where("moods", "userId", owner))) {
                if (owner == req.userId() || m.optInt("isOpen") == 1) {
                    rows.add(Json.obj("id", m.optLong("id"), "content", m.optString("content"),
                            "isOpen", m.optInt("isOpen"), "createDate", m.optString("createDate")));
                }
            }
            return Json.ok(Json.array(rows));
        }
        Kind kind = kind(code);
        if (kind == null || kind.owner.isEmpty()) {
            return Json.failure();
        }
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : Json.newestFirst(req.store.where(kind.table, kind.owner, owner))) {
            if (code.length() < 3 || code.equals(post.optString(kind.type))) {
                posts.add(post);
            }
        }
        return Json.ok(rows(req, kind, page(req, posts)));
    }

    /** The kind of post whose type starts with the code. */
    private static Kind kind(String code) {
        for (Kind k : KINDS) {
            if (code.startsWith(k.code)) {
                return k;
            }
        }
        return null;
    }

    /** Posts as their own area's lists show them (the personal screens read the same fields). */
    private static JSONArray rows(Request req, Kind kind, List<JSONObject> posts) throws Exception {
        switch (kind.code) {
        case "2":
            return HuaTiApi.rows(req, posts, "userImage");
        case "11":
            return YouJiApi.noteRows(req, posts);
        case "12":
            return YouJiApi.hotelRows(req, posts);
        case "4":
            return ExpertApi.nutritionRows(req, posts);
        case "6":
            return HealthApi.rows(req, posts);
        default:
            return new JSONArray();
        }
    }

    /** The fields of a message's post that MessageActivity reads, all as text. */
    private static JSONObject detail(int type, String title, String content, String createDate, String note, String image,
            String smallImage, String doctorId, String state, String replays, String applys) {
        return Json.obj("type", type + "", "title", title, "content", content, "createDate", createDate, "note", note,
                "bigImagePath", image, "smallImagePath", smallImage, "doctorId", doctorId, "state", state,
                "replays", replays, "applys", applys, "chooseA", "", "chooseB", "");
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
