// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The square's topics. Tables: topics {id, userId, topicType (212..214 热点话题, 222..224 周边风尚),
 * title, content, bigImagePath, note (the author's baby age), readers, replays, judge (1 essence),
 * chief (1 pinned by the staff, from the data file), createDate}; topicReplies {id, topicId, userId,
 * content, image, parentReplyId (0 = a reply to the topic), createDate}. Writing a topic earns
 * points within the limit the app sends (integralUP) through HealthApi.addPoints (integrals
 * {userId, integral, note, createDate}); a reply by someone else leaves the topic's owner a
 * message (PersonalApi.tellOwner, type topicType). Lists are newest first, PAGE at a time, the next page after the id given.
 */
final class HuaTiApi {
    private HuaTiApi() {
    }

    static final int PAGE = 10;

    static void register(BackendServer s) {
        // HuaTiFengShangActivity: type "21" or "22", the pinned topics of that tab.
        s.handle("topicBasic/findChief", req -> {
            int group = req.intParam("type", 0);
            return Json.ok(rows(req, page(req.store.select("topics", t -> t.optInt("topicType") / 10 == group
                    && t.optInt("chief") == 1), 0), "userImage"));
        });
        // HuaTiRenQiActivity: the tab's ten topics with the most readers and replies together.
        s.handle("topicBasic/topicPopularity", req -> {
            int group = req.intParam("type", 0);
            return Json.ok(rows(req, Json.mostPopular(req.store.select("topics", t -> t.optInt("topicType") / 10 == group),
                    t -> t.optLong("readers") + t.optLong("replays")), "userImage"));
        });
        // The category lists: type "212".."224", upDown 2 + id for the next page.
        s.handle("topicBasic/findAllTopic", req -> {
            int type = req.intParam("type", 0);
            long after = req.intParam("upDown", 0) == 2 ? req.longParam("id", 0) : 0;
            return Json.ok(rows(req, page(req.store.where("topics", "topicType", type), after), "userBigImage"));
        });
        // AddContentActivity: title, countent (sic), type, note, file, integralUP.
        s.handle("topicBasic/addTopic", req -> {
            JSONObject user = LoginApi.user(req);
            int type = req.intParam("type", 0);
            String content = req.param("countent", req.param("content", "")).trim();
            if (user == null || type / 10 != 21 && type / 10 != 22 || type % 10 < 2 || type % 10 > 4 || content.isEmpty()) {
                return Json.failure();
            }
            byte[] file = req.file("file");
            JSONObject topic = req.store.insert("topics", Json.obj("userId", user.getLong("id"), "topicType", type,
                    "title", req.param("title", "").trim(), "content", content,
                    "bigImagePath", file == null ? "" : req.store.saveImage(file, req.fileName("file"), "jpg"),
                    "note", req.param("note", ""), "readers", 0, "replays", 0, "judge", 0, "chief", 0,
                    "createDate", LoginApi.now()));
            HealthApi.addPoints(req, user, req.intParam("integralUP", 0), "发表话题");
            return Json.ok(Json.obj("id", topic.getLong("id")));
        });
        // The topic detail: counts one more reader on a first page; browse, replays and the replies.
        s.handle("topicBasic/findTopicReplyById", req -> {
            JSONObject topic = req.store.find("topics", req.longParam("id", 0));
            if (topic == null) {
                return Json.reply("0", "");
            }
            long after = req.intParam("upDown", 0) == 2 ? req.longParam("replyId", 0) : 0;
            if (!req.has("upDown")) {
                topic.put("readers", topic.optLong("readers") + 1);
            }
            return Json.ok(detail(req, topic, after));
        });
        // A reply to the topic (topicID, content, file), or to one of its replies (also otherUserId
        // and parentReplyID); answers the first page of replies.
        s.handle("topicBasic/addTopicReply", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject topic = req.store.find("topics", req.longParam("topicID", 0));
            long parentId = req.longParam("parentReplyID", 0);
            JSONObject parent = parentId == 0 ? null : req.store.find("topicReplies", parentId);
            String content = req.param("content", "");
            byte[] file = req.file("file");
            if (user == null || topic == null || parentId != 0 && parent == null || content.trim().isEmpty() && file == null) {
                return Json.reply("0", "");
            }
            long topicId = topic.getLong("id");
            req.store.insert("topicReplies", Json.obj("topicId", topicId, "userId", user.getLong("id"), "content", content,
                    "image", file == null ? "" : req.store.saveImage(file, req.fileName("file"), "jpg"),
                    "parentReplyId", parentId, "createDate", LoginApi.now()));
            topic.put("replays", req.store.where("topicReplies", "topicId", topicId).size());
            String title = topic.optString("title");
            PersonalApi.tellOwner(req, topic.optLong("userId"), user.getLong("id"), topic.optInt("topicType"), topicId,
                    title.isEmpty() ? topic.optString("content") : title, content);
            return Json.ok(detail(req, topic, 0));
        });
    }

    /** context of findTopicReplyById and addTopicReply: browse, replays and a page of replies. */
    private static JSONObject detail(Request req, JSONObject topic, long after) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject r : page(req.store.where("topicReplies", "topicId", topic.getLong("id")), after)) {
            JSONObject user = user(req, r.optLong("userId"));
            JSONObject parent = req.store.find("topicReplies", r.optLong("parentReplyId"));
            JSONObject other = parent == null ? null : user(req, parent.optLong("userId"));
            list.put(Json.obj("replyId", r.getLong("id"), "userId", r.optLong("userId"), "userNick", user.optString("nick"),
                    "userImage", user.optString("headerImgPath"), "replyContent", r.optString("content"),
                    "replyImage", r.optString("image"), "createDate", r.optString("createDate"),
                    "otherUserNick", other == null ? "" : other.optString("nick"),
                    "otherUserImage", other == null ? "" : other.optString("headerImgPath"),
                    "otherReplyContent", parent == null ? "" : parent.optString("content"),
                    "otherReplyImage", parent == null ? "" : parent.optString("image")));
        }
        return Json.obj("browse", topic.optLong("readers"), "replays", topic.optLong("replays"), "replaysList", list);
    }

    /** Topics as the lists read them (every field as text), with the author and what the session's user did. */
    static JSONArray rows(Request req, List<JSONObject> topics, String avatarKey) throws Exception {
        long me = req.userId();
        JSONArray out = new JSONArray();
        for (JSONObject t : topics) {
            JSONObject user = user(req, t.optLong("userId"));
            long id = t.getLong("id");
            boolean collected = !req.store.select("storeUps", r -> r.optLong("userId") == me && r.optLong("postId") == id
                    && r.optInt("postType") == t.optInt("topicType")).isEmpty();
            boolean follows = !req.store.select("attentions", r -> r.optLong("userId") == me
                    && r.optLong("attentionUserId") == t.optLong("userId")).isEmpty();
            out.put(Json.obj("id", id + "", "userId", t.optLong("userId") + "", avatarKey, user.optString("headerBigImgPath"),
                    "userNick", user.optString("nick"), "permissions", user.optInt("permissions") + "",
                    "helpExp", user.optLong("helpExp") + "", "loginTime", user.optLong("loginTime") + "",
                    "topicType", t.optInt("topicType") + "", "title", t.optString("title"), "content", t.optString("content"),
                    "bigImagePath", t.optString("bigImagePath"), "note", t.optString("note"),
                    "readers", t.optLong("readers") + "", "replays", t.optLong("replays") + "",
                    "time", t.optString("createDate"), "judge", t.optInt("judge") + "",
                    "storeUp", collected ? "1" : "0", "attention", follows ? "1" : "0"));
        }
        return out;
    }

    private static JSONObject user(Request req, long id) {
        JSONObject user = req.store.find("users", id);
        return user == null ? new JSONObject() : user;
    }

    /** The records newest first (by id), at most PAGE of them after the id given (0 = the first page). */
    private static List<JSONObject> page(List<JSONObject> records, long after) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0 && out.size() < PAGE; i--) {
            if (after == 0 || records.get(i).optLong("id") < after) {
                out.add(records.get(i));
            }
        }
        return out;
    }
}
