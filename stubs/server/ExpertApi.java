// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The health tab's experts ("leaveWord") and nutrition sections. Tables: doctors (from the data
 * file) {id, doctorName, doctorHospital, doctorWork, doctorSkill, doctorContent, doctorBigImagePath,
 * doctorSmallImagePath, createDate}; leaveWords {id, doctorId, userId, leaveWordContent, createDate};
 * leaveWordReplies {id, leaveWordId, userId (the expert's id when direction is 2), direction (1 the
 * author to the expert, 2 the expert to the author), replyId (the reply answered, 0 for the message
 * itself), replyContent, createDate}; nutrition {id, userId, nutritionType (412, 413, 414),
 * nutritionTitle, nutritionContent, nutritionBigImagePath, nutritionReaders, nutritionJudge, note,
 * createDate}; nutritionReplies {id, nutritionId, userId, replyId, replyContent, replyImage,
 * replyType, createDate}; integrals {userId, integral, note, createDate} (points, also added to the
 * user's helpExp). A reply by someone else (for a message, its expert) leaves the owner a message
 * (PersonalApi.tellOwner: type 511 titled with the expert's name, or the recipe's type). Lists come
 * newest first, ten a page; "upDown" 2 with the last id asks for the ones before it.
 */
final class ExpertApi {
    private static final int PAGE = 10;

    private ExpertApi() {
    }

    static void register(BackendServer s) {
        s.handle("health/leaveWord/findDoctorList", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject d : req.store.snapshot("doctors")) {
                rows.put(Json.copy(d).put("helpNumbers", req.store.where("leaveWords", "doctorId", d.optLong("id")).size()));
            }
            return Json.ok(rows);
        });
        s.handle("health/leaveWord/findLeaveWordListByDoctorId", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject w : page(req, req.store.where("leaveWords", "doctorId", req.longParam("doctorId", 0)), "id")) {
                JSONObject user = owner(req, w);
                rows.put(Json.obj("id", w.optLong("id"), "createDate", w.optString("createDate"),
                        "leaveWordContent", w.optString("leaveWordContent"),
                        "leaveWordReplies", req.store.select("leaveWordReplies", r -> r.optLong("leaveWordId") == w.optLong("id")
                                && r.optInt("direction") == 2).size(),
                        "permissions", user.optInt("permissions"), "userHeaderBigImgPath", user.optString("headerBigImgPath"),
                        "userHeaderImgPath", user.optString("headerImgPath"), "userIdRelation", w.optLong("userId"),
                        "nick", user.optString("nick")));
            }
            return Json.ok(rows);
        });
        s.handle("health/leaveWord/addLeaveWordToDoctor", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject doctor = req.store.find("doctors", req.longParam("doctorId", 0));
            String content = req.param("leaveWordContent", "").trim();
            if (user == null) {
                return Json.failure();
            }
            if (doctor == null || content.isEmpty()) {
                return Json.reply("0", "");
            }
            JSONObject word = req.store.insert("leaveWords", Json.obj("doctorId", doctor.getLong("id"),
                    "userId", user.getLong("id"), "leaveWordContent", content, "createDate", LoginApi.now()));
            HealthApi.addPoints(req, user, req.intParam("integralUP", 0), "专家留言");
            return Json.ok(Json.obj("id", word.getLong("id")));
        });
        s.handle("health/leaveWord/findReply", req -> {
            JSONObject word = req.store.find("leaveWords", req.longParam("leaveWordId", 0));
            return word == null ? Json.reply("0", "") : Json.ok(leaveWordReplies(req, word));
        });
        // direction 1: the message's author writes (with parentLeaveId, to one of the expert's
        // replies); direction 2: the expert answers (userId is then the expert's id). An empty text
        // is not kept. Answers the first page.
        s.handle("health/leaveWord/addReply", req -> {
            JSONObject word = req.store.find("leaveWords", req.longParam("leaveWordId", 0));
            int direction = req.intParam("direction", 1);
            long userId = direction == 2 ? word == null ? 0 : word.optLong("doctorId") : req.userId("userId");
            if (word == null || userId == 0) {
                return Json.failure();
            }
            String content = req.param("replyContent", "").trim();
            if (!content.isEmpty()) {
                req.store.insert("leaveWordReplies", Json.obj("leaveWordId", word.getLong("id"), "userId", userId,
                        "direction", direction, "replyId", req.longParam("parentLeaveId", 0), "replyContent", content,
                        "createDate", LoginApi.now()));
                JSONObject doctor = req.store.find("doctors", word.optLong("doctorId"));
                PersonalApi.tellOwner(req, word.optLong("userId"), direction == 2 ? 0 : userId, 511, word.getLong("id"),
                        doctor == null ? "" : doctor.optString("doctorName"), content);
            }
            req.params.remove("replyId");
            return Json.ok(leaveWordReplies(req, word));
        });

        // No nutritionType: the feed of the recipes the staff pinned (nutritionChief 1); otherwise that type's, paged.
        s.handle("health/nutrition/findNutritionList", req -> {
            if (!req.has("nutritionType")) {
                return Json.ok(nutritionRows(req, Json.newestFirst(req.store.where("nutrition", "nutritionChief", 1))));
            }
            return Json.ok(nutritionRows(req, page(req, req.store.where("nutrition", "nutritionType",
                    req.intParam("nutritionType", 0)), "id")));
        });
        // The ten recipes with the most readers and replies together.
        s.handle("health/nutrition/nutritionPopularity", req -> {
            return Json.ok(nutritionRows(req, Json.mostPopular(req.store.table("nutrition"),
                    r -> r.optLong("nutritionReaders") + nutritionReplyCount(req, r))));
        });
        s.handle("health/nutrition/addNutrition", req -> {
            JSONObject user = LoginApi.user(req);
            if (user == null) {
                return Json.failure();
            }
            String title = req.param("nutritionTitle", "").trim();
            String content = req.param("nutritionContent", "").trim();
            int type = req.intParam("nutritionType", 0);
            if (title.isEmpty() || content.isEmpty() || req.file("imageFile") == null || type < 412 || type > 414) {
                return Json.reply("0", "");
            }
            JSONObject post = req.store.insert("nutrition", Json.obj("userId", user.getLong("id"), "nutritionType", type,
                    "nutritionTitle", title, "nutritionContent", content,
                    "nutritionBigImagePath", req.store.saveImage(req.file("imageFile"), req.fileName("imageFile"), "jpg"),
                    "nutritionReaders", 0, "nutritionJudge", 0, "note", req.param("note", ""), "createDate", LoginApi.now()));
            HealthApi.addPoints(req, user, req.intParam("integralUP", 0), "发表美食");
            return Json.ok(Json.obj("id", post.getLong("id")));
        });
        // Opening a recipe (the first page, no replyId) counts one reader.
        s.handle("health/nutrition/findReplyList", req -> {
            JSONObject post = req.store.find("nutrition", req.longParam("id", 0));
            if (post == null) {
                return Json.reply("0", "");
            }
            if (!req.has("replyId")) {
                post.put("nutritionReaders", post.optLong("nutritionReaders") + 1);
            }
            return Json.ok(nutritionReplies(req, post, true));
        });
        // A reply with text and/or a photo, to the recipe or (replyId) to one of its replies. The
        // reply-to-reply dialog (code "ios") reads the rows as findReplyList gives them, the bottom
        // bar in its own names. Answers the first page.
        s.handle("health/nutrition/addReply", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject post = req.store.find("nutrition", req.longParam("nutritionId", 0));
            if (user == null) {
                return Json.failure();
            }
            String content = req.param("replyContent", "").trim();
            byte[] image = req.file("imageFile");
            if (post == null || content.isEmpty() && image == null) {
                return Json.reply("0", "");
            }
            req.store.insert("nutritionReplies", Json.obj("nutritionId", post.getLong("id"), "userId", user.getLong("id"),
                    "replyId", req.longParam("replyId", 0), "replyContent", content,
                    "replyImage", image == null ? "" : req.store.saveImage(image, req.fileName("imageFile"), "jpg"),
                    "replyType", req.intParam("replyType", post.optInt("nutritionType")), "createDate", LoginApi.now()));
            PersonalApi.tellOwner(req, post.optLong("userId"), user.getLong("id"), post.optInt("nutritionType"), post.getLong("id"),
                    post.optString("nutritionTitle"), content);
            req.params.remove("upDown");
            return Json.ok(nutritionReplies(req, post, "ios".equals(req.param("code"))));
        });
    }

    /** The user who wrote a record (its "userId"), or an empty record. */
    private static JSONObject owner(Request req, JSONObject record) {
        JSONObject user = req.store.find("users", record.optLong("userId"));
        return user == null ? new JSONObject() : user;
    }

    /** Newest first, the page before the id in the parameter idParam when upDown is 2. */
    private static List<JSONObject> page(Request req, List<JSONObject> records, String idParam) {
        long before = "2".equals(req.param("upDown")) ? req.longParam(idParam, 0) : 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Json.newestFirst(records)) {
            if ((before <= 0 || r.optLong("id") < before) && out.size() < PAGE) {
                out.add(r);
            }
        }
        return out;
    }

    /** {replys, replyList}: a page of a message's replies, the expert's under the expert's name. */
    private static JSONObject leaveWordReplies(Request req, JSONObject word) throws Exception {
        List<JSONObject> all = req.store.where("leaveWordReplies", "leaveWordId", word.getLong("id"));
        JSONObject doctor = req.store.find("doctors", word.optLong("doctorId"));
        JSONArray rows = new JSONArray();
        for (JSONObject r : page(req, all, "replyId")) {
            JSONObject parent = req.store.find("leaveWordReplies", r.optLong("replyId"));
            String[] who = leaveWordAuthor(req, r, doctor);
            String[] other = parent == null ? new String[] {"", ""} : leaveWordAuthor(req, parent, doctor);
            rows.put(Json.obj("id", r.optLong("id"), "replyId", r.optLong("replyId"), "direction", r.optInt("direction"),
                    "createDate", r.optString("createDate"), "replyContent", r.optString("replyContent"),
                    "userId", r.optLong("userId"), "userNick", who[0], "userImage", who[1],
                    "otherReplyContent", parent == null ? "" : parent.optString("replyContent"),
                    "otherUserNick", other[0], "otherUserImage", other[1]));
        }
        return Json.obj("replys", all.size(), "replyList", rows);
    }

    /** {nick, image} of a leave-word reply's writer: the expert for direction 2, else the user. */
    private static String[] leaveWordAuthor(Request req, JSONObject reply, JSONObject doctor) {
        if (reply.optInt("direction") == 2) {
            return doctor == null ? new String[] {"", ""}
                    : new String[] {doctor.optString("doctorName"), doctor.optString("doctorSmallImagePath")};
        }
        JSONObject user = owner(req, reply);
        return new String[] {user.optString("nick"), user.optString("headerImgPath")};
    }

    private static long nutritionReplyCount(Request req, JSONObject post) {
        return req.store.where("nutritionReplies", "nutritionId", post.optLong("id")).size();
    }

    /** Recipes as the lists read them, with the writer and whether the session user follows and collected. */
    static JSONArray nutritionRows(Request req, List<JSONObject> posts) throws Exception {
        long me = req.userId();
        JSONArray rows = new JSONArray();
        for (JSONObject p : posts) {
            JSONObject user = owner(req, p);
            long ownerId = p.optLong("userId");
            boolean follows = !req.store.select("attentions", r -> r.optLong("userId") == me
                    && r.optLong("attentionUserId") == ownerId).isEmpty();
            boolean collected = !req.store.select("storeUps", r -> r.optLong("userId") == me
                    && r.optLong("postId") == p.optLong("id") && r.optInt("postType") == p.optInt("nutritionType")).isEmpty();
            rows.put(Json.obj("id", p.optLong("id"), "userIdRelation", ownerId, "nick", user.optString("nick"),
                    "permissions", user.optInt("permissions"), "loginTime", user.optLong("loginTime"),
                    "helpExp", user.optLong("helpExp"), "headerBigImgPath", user.optString("headerBigImgPath"),
                    "headerImgPath", user.optString("headerImgPath"), "note", p.optString("note"),
                    "nutritionType", p.optInt("nutritionType"), "nutritionTitle", p.optString("nutritionTitle"),
                    "nutritionContent", p.optString("nutritionContent"),
                    "nutritionBigImagePath", p.optString("nutritionBigImagePath"), "nutritionJudge", p.optInt("nutritionJudge"),
                    "nutritionReaders", p.optLong("nutritionReaders"), "nutritionReplies", nutritionReplyCount(req, p),
                    "createDate", p.optString("createDate"), "hasAttention", follows ? 1 : 0, "hasCollect", collected ? 1 : 0));
        }
        return rows;
    }

    /**
     * {readers, replies, objectLists}: a page of a recipe's replies, in findReplyList's names, or
     * (listNames false) in the names the bottom bar's reply reads. replyId is the row's own id, the
     * one a reply to that row names.
     */
    private static JSONObject nutritionReplies(Request req, JSONObject post, boolean listNames) throws Exception {
        List<JSONObject> all = req.store.where("nutritionReplies", "nutritionId", post.getLong("id"));
        JSONArray rows = new JSONArray();
        for (JSONObject r : page(req, all, "replyId")) {
            JSONObject user = owner(req, r);
            JSONObject parent = req.store.find("nutritionReplies", r.optLong("replyId"));
            JSONObject parentUser = parent == null ? new JSONObject() : owner(req, parent);
            String image = r.optString("replyImage");
            JSONObject row = Json.obj("id", r.optLong("id"), "replyContent", r.optString("replyContent"),
                    "createDate", r.optString("createDate"),
                    "otherReplyContent", parent == null ? "" : parent.optString("replyContent"),
                    "otherReplyImage", parent == null ? "" : parent.optString("replyImage"),
                    "otherUserNick", parentUser.optString("nick"), "otherUserImage", parentUser.optString("headerImgPath"));
            if (listNames) {
                row.put("replyId", r.optLong("id")).put("userId", r.optLong("userId")).put("userNick", user.optString("nick"))
                        .put("userImage", user.optString("headerImgPath")).put("replyImage", image).put("smallReplyImage", image);
            } else {
                row.put("userIdRelation", r.optLong("userId")).put("nick", user.optString("nick"))
                        .put("headerImgPath", user.optString("headerImgPath")).put("replyBigImagePath", image)
                        .put("replySmallImagePath", image);
            }
            rows.put(row);
        }
        return Json.obj("readers", post.optLong("nutritionReaders"), "replies", all.size(), "objectLists", rows);
    }
}
