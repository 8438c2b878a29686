// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The health tab's Q&A ("helpEach"). Tables: helpEachs {id, userIdRelation, helpEachType (612 case,
 * 613 question, 614 AB PK), caseType, helpEachTitle, helpEachContent, caseAnswer, helpEachReaders,
 * createDate, helpEachJudge, helpEachChief (1: pinned by the staff), helpEachState, note};
 * helpEachReplies {id, helpEachId, userId, replyId (the reply answered, 0 for the post itself),
 * replyContent, replyType, orderNumber, createDate}; helpEachVotes {helpEachId, userId, choose};
 * integrals {userId, integral, note, createDate} (points, also added to the user's helpExp). A reply
 * by someone else leaves the post's owner a message (PersonalApi.tellOwner, type helpEachType).
 * Posts and replies come newest first, ten a page; "upDown" 2 with an "id" asks for the ones
 * before that id.
 */
final class HealthApi {
    private static final int PAGE = 10;

    private HealthApi() {
    }

    static void register(BackendServer s) {
        // No helpEachType: the pinned feed; otherwise that type's posts, paged.
        s.handle("health/helpEach/findHelpEachList", req -> {
            String type = req.param("helpEachType", "");
            if (type.isEmpty()) {
                return Json.ok(rows(req, Json.newestFirst(req.store.where("helpEachs", "helpEachChief", 1))));
            }
            return Json.ok(rows(req, page(req, req.store.where("helpEachs", "helpEachType", type))));
        });
        s.handle("health/helpEach/findHelpByType", req -> Json.ok(rows(req, page(req, req.store.select("helpEachs",
                r -> r.optInt("helpEachType") == 612 && r.optInt("caseType") == req.intParam("caseType", 0))))));
        // The ten posts with the most readers and replies together.
        s.handle("health/helpEach/helpEachPopularity", req -> {
            return Json.ok(rows(req, Json.mostPopular(req.store.table("helpEachs"),
                    r -> r.optLong("helpEachReaders") + replyCount(req, r))));
        });
        s.handle("health/helpEach/addHelpEach", req -> {
            JSONObject user = LoginApi.user(req);
            String content = req.param("helpEachContent", "").trim();
            if (user == null) {
                return Json.failure();
            }
            if (content.isEmpty()) {
                return Json.reply("0", "内容不能为空");
            }
            JSONObject post = req.store.insert("helpEachs", Json.obj("userIdRelation", user.getLong("id"),
                    "helpEachType", req.intParam("helpEachType", 613), "caseType", req.intParam("caseType", 0),
                    "helpEachTitle", req.param("helpEachTitle", ""), "helpEachContent", content,
                    "caseAnswer", req.param("caseAnswer", ""), "helpEachReaders", 0, "createDate", LoginApi.now(),
                    "helpEachJudge", 0, "helpEachChief", 0, "helpEachState", 0, "note", req.param("note", "")));
            addPoints(req, user, req.intParam("integralUP", 0), "发表问答");
            return Json.ok(Json.obj("id", post.getLong("id")));
        });
        // Opening a post (the first page, no id) counts one reader.
        s.handle("health/helpEach/findReplyList", req -> {
            JSONObject post = req.store.find("helpEachs", req.longParam("helpEachId", 0));
            if (post == null) {
                return Json.failure();
            }
            if (!req.has("id")) {
                post.put("helpEachReaders", post.optLong("helpEachReaders") + 1);
            }
            return Json.ok(replyPage(req, post));
        });
        // A reply to the post, or with replyId to one of its replies; answers the first page.
        s.handle("health/helpEach/addReply", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject post = req.store.find("helpEachs", req.longParam("helpEachId", 0));
            String content = req.param("replyContent", "").trim();
            if (user == null || post == null) {
                return Json.failure();
            }
            if (content.isEmpty()) {
                return Json.reply("0", "回复内容不能为空");
            }
            req.store.insert("helpEachReplies", Json.obj("helpEachId", post.getLong("id"), "userId", user.getLong("id"),
                    "replyId", req.longParam("replyId", 0), "replyContent", content,
                    "replyType", req.intParam("replyType", post.optInt("helpEachType")),
                    "orderNumber", replyCount(req, post) + 1, "createDate", LoginApi.now()));
            post.put("helpEachState", 1);
            String title = post.optString("helpEachTitle");
            PersonalApi.tellOwner(req, post.optLong("userIdRelation"), user.getLong("id"), post.optInt("helpEachType"),
                    post.getLong("id"), title.isEmpty() ? post.optString("helpEachContent") : title, content);
            req.params.remove("id");
            return Json.ok(replyPage(req, post));
        });
        // One vote per user and PK: chooseAOrB 1 is A, 2 is B.
        s.handle("health/helpEach/chooseAOrB", req -> {
            long userId = req.userId();
            JSONObject post = req.store.find("helpEachs", req.longParam("id", 0));
            int choose = req.intParam("chooseAOrB", 0);
            if (userId == 0 || post == null || choose < 1 || choose > 2) {
                return Json.failure();
            }
            if (!req.store.select("helpEachVotes", v -> v.optLong("helpEachId") == post.optLong("id")
                    && v.optLong("userId") == userId).isEmpty()) {
                return Json.reply("0", "已经投过票");
            }
            req.store.insert("helpEachVotes", Json.obj("helpEachId", post.getLong("id"), "userId", userId, "choose", choose));
            return Json.ok(new JSONArray().put(Json.obj("id", post.getLong("id"),
                    "countA", votes(req, post, 1), "countB", votes(req, post, 2))));
        });
    }

    /** The points each sign-in or post earns. */
    private static final int POINTS = 10;

    /**
     * Adds the points an action earns to the user's record (helpExp) and to the points history, no
     * more than keeps the user's total within limit (the integralUP the app sends: the upper limit
     * of the points at the user's level).
     */
    static void addPoints(Request req, JSONObject user, int limit, String note) throws Exception {
        long points = Math.min(POINTS, limit - HuoDongApi.points(req, user.getLong("id")));
        if (points <= 0) {
            return;
        }
        user.put("helpExp", user.optLong("helpExp") + points);
        req.store.insert("integrals", Json.obj("userId", user.getLong("id"), "integral", points, "note", note,
                "createDate", LoginApi.now()));
    }

    /** Newest first, the page before the given id when upDown is 2. */
    private static List<JSONObject> page(Request req, List<JSONObject> records) {
        long before = "2".equals(req.param("upDown")) ? req.longParam("id", 0) : 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Json.newestFirst(records)) {
            if ((before <= 0 || r.optLong("id") < before) && out.size() < PAGE) {
                out.add(r);
            }
        }
        return out;
    }

    private static long replyCount(Request req, JSONObject post) {
        return req.store.where("helpEachReplies", "helpEachId", post.optLong("id")).size();
    }

    private static int votes(Request req, JSONObject post, int choose) {
        return req.store.select("helpEachVotes", v -> v.optLong("helpEachId") == post.optLong("id")
                && v.optInt("choose") == choose).size();
    }

    /** The posts as the lists read them, with the poster's details and the session user's follow/collect flags. */
    static JSONArray rows(Request req, List<JSONObject> posts) throws Exception {
        long me = req.userId();
        JSONArray out = new JSONArray();
        for (JSONObject p : posts) {
            JSONObject row = Json.copy(p);
            long posterId = p.optLong("userIdRelation");
            JSONObject poster = req.store.find("users", posterId);
            for (String k : new String[] {"nick", "headerImgPath", "headerBigImgPath"}) {
                row.put(k, poster == null ? "" : poster.optString(k));
            }
            for (String k : new String[] {"permissions", "loginTime", "helpExp"}) {
                row.put(k, poster == null ? 0 : poster.optLong(k));
            }
            row.put("helpEachReplies", replyCount(req, p));
            row.put("countA", votes(req, p, 1));
            row.put("countB", votes(req, p, 2));
            row.put("hasAttention", req.store.select("attentions", a -> a.optLong("userId") == me
                    && a.optLong("attentionUserId") == posterId).isEmpty() ? "0" : "1");
            row.put("hasCollect", req.store.select("storeUps", c -> c.optLong("userId") == me
                    && c.optLong("postId") == p.optLong("id") && c.optInt("postType") == p.optInt("helpEachType")).isEmpty() ? "0" : "1");
            out.put(row);
        }
        return out;
    }

    /** context of the reply calls: the post's readers and replies and a page of its replies. */
    private static JSONObject replyPage(Request req, JSONObject post) throws Exception {
        List<JSONObject> all = req.store.where("helpEachReplies", "helpEachId", post.optLong("id"));
        JSONArray list = new JSONArray();
        for (JSONObject r : page(req, all)) {
            JSONObject user = req.store.find("users", r.optLong("userId"));
            JSONObject other = req.store.find("helpEachReplies", r.optLong("replyId"));
            JSONObject otherUser = other == null ? null : req.store.find("users", other.optLong("userId"));
            list.put(Json.obj("id", r.optLong("id"), "helpEachId", r.optLong("helpEachId"),
                    "replyContent", r.optString("replyContent"), "replyType", r.optInt("replyType"),
                    "orderNumber", r.optLong("orderNumber"), "createDate", r.optString("createDate"),
                    "nick", user == null ? "" : user.optString("nick"),
                    "headerImgPath", user == null ? "" : user.optString("headerImgPath"),
                    "headerBigImgPath", user == null ? "" : user.optString("headerBigImgPath"),
                    "otherReplyContent", other == null ? "" : other.optString("replyContent"),
                    "otherReplyImage", "",
                    "otherUserNick", otherUser == null ? "" : otherUser.optString("nick"),
                    "otherUserImage", otherUser == null ? "" : otherUser.optString("headerImgPath")));
        }
        return Json.obj("readers", post.optLong("helpEachReaders"), "replies", all.size(), "objectLists", list);
    }
}
