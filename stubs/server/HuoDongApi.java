// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The square's activities. Tables: activities {id, title, content, note, themeType (312..324),
 * type (1 ongoing, 2 enrolling, 3 ended), areaId, integral (points a join costs), bigImage,
 * smallImage, createDate, chief (1 pinned), readers, replays} from the data file;
 * activityReplies {id, activityId, replyType, userIdRelation, replyContent, replyBigImagePath,
 * replySmallImagePath, parentId (0 = a reply to the activity), createDate}; applies {userId,
 * activityId, createDate}. A join is also a reply ("【title】我来啦") and costs its points (a
 * negative row of integrals {userId, integral, note, createDate}); a reply to someone else's reply
 * leaves them a message (PersonalApi.tellOwner, type themeType). Lists are newest first, PAGE at a
 * time, the next page after the id given.
 */
final class HuoDongApi {
    private HuoDongApi() {
    }

    static final int PAGE = 10;

    static void register(BackendServer s) {
        // HuoDongYunMaActivity: themeType "31" or "32", the pinned activities of that tab.
        s.handle("activityBasic/findChief", req -> {
            int group = req.intParam("themeType", 0);
            return Json.ok(items(req, req.store.select("activities", a -> a.optInt("themeType") / 10 == group
                    && a.optInt("chief") == 1)));
        });
        // HuoDongRenQi/YunMaRenQi: the tab's ten most read (then most replied) activities.
        s.handle("activityBasic/activityPopularity", req -> {
            int group = req.intParam("themeType", 0);
            List<JSONObject> all = req.store.select("activities", a -> a.optInt("themeType") / 10 == group);
            all.sort(Comparator.comparingLong((JSONObject a) -> -a.optLong("readers")).thenComparingLong(a -> -a.optLong("replays")));
            return Json.ok(items(req, all.subList(0, Math.min(PAGE, all.size()))));
        });
        // The category lists: themeType, areaId when a city is picked, upDown 2 + id for the next page.
        s.handle("activityBasic/findAllByType", req -> {
            int themeType = req.intParam("themeType", 0);
            int areaId = req.intParam("areaId", 0);
            long after = req.intParam("upDown", 0) == 2 ? req.longParam("id", 0) : 0;
            return Json.ok(items(req, page(req.store.select("activities", a -> a.optInt("themeType") == themeType
                    && (areaId == 0 || a.optInt("areaId") == areaId)), after)));
        });
        // The detail: counts one more reader on a first page; browse, the user's points, the replies.
        s.handle("activityBasic/findReply", req -> {
            JSONObject activity = req.store.find("activities", req.longParam("id", 0));
            if (activity == null) {
                return Json.failure();
            }
            long after = req.intParam("upDown", 0) == 2 ? req.longParam("replyId", 0) : 0;
            if (after == 0) {
                activity.put("readers", activity.optLong("readers") + 1);
            }
            return Json.ok(detail(req, activity, after));
        });
        s.handle("activityBasic/applyActivity", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject activity = req.store.find("activities", req.longParam("activityId", 0));
            if (user == null || activity == null) {
                return Json.failure();
            }
            long userId = user.getLong("id");
            int cost = activity.optInt("integral");
            if (activity.optInt("type") != 2 || joined(req, userId, activity.getLong("id")) || points(req, userId) < cost) {
                return Json.reply("0", "");
            }
            req.store.insert("applies", Json.obj("userId", userId, "activityId", activity.getLong("id"), "createDate", LoginApi.now()));
            if (cost > 0) {
                req.store.insert("integrals", Json.obj("userId", userId, "integral", -cost,
                        "note", "报名活动【" + activity.optString("title") + "】", "createDate", LoginApi.now()));
            }
            addReply(req, activity, user, req.param("replyContent", ""), null, null);
            return Json.ok(Json.obj("browse", activity.optLong("readers"), "integral", points(req, userId),
                    "replays", activity.optLong("replays")));
        });
        // The reply box (replyContent, file) and the reply-to-reply dialog (also replyId).
        s.handle("activityBasic/addActivityReply", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject activity = req.store.find("activities", req.longParam("activityId", 0));
            JSONObject parent = req.has("replyId") ? req.store.find("activityReplies", req.longParam("replyId", 0)) : null;
            String content = req.param("replyContent", "");
            byte[] file = req.file("file");
            if (user == null || activity == null || req.has("replyId") && parent == null || content.isEmpty() && file == null) {
                return Json.failure();
            }
            String image = file == null ? "" : req.store.saveImage(file, req.fileName("file"), "jpg");
            addReply(req, activity, user, content, image, parent);
            return Json.ok(detail(req, activity, 0));
        });
    }

    private static void addReply(Request req, JSONObject activity, JSONObject user, String content, String image,
            JSONObject parent) throws Exception {
        long activityId = activity.getLong("id");
        req.store.insert("activityReplies", Json.obj("activityId", activityId, "replyType", activity.optInt("themeType"),
                "userIdRelation", user.getLong("id"), "replyContent", content, "replyBigImagePath", image == null ? "" : image,
                "replySmallImagePath", image == null ? "" : image, "parentId", parent == null ? 0 : parent.getLong("id"),
                "createDate", LoginApi.now()));
        activity.put("replays", req.store.where("activityReplies", "activityId", activityId).size());
        if (parent != null) {
            PersonalApi.tellOwner(req, parent.optLong("userIdRelation"), user.getLong("id"), activity.optInt("themeType"),
                    activityId, activity.optString("title"), content);
        }
    }

    /** context of findReply and addActivityReply: browse, the user's points, replays and a page of replies. */
    private static JSONObject detail(Request req, JSONObject activity, long after) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject r : page(req.store.where("activityReplies", "activityId", activity.getLong("id")), after)) {
            JSONObject user = req.store.find("users", r.optLong("userIdRelation"));
            JSONObject parent = req.store.find("activityReplies", r.optLong("parentId"));
            JSONObject other = parent == null ? null : req.store.find("users", parent.optLong("userIdRelation"));
            JSONObject item = Json.copy(r);
            item.put("nick", user == null ? "" : user.optString("nick"));
            item.put("headerImgPath", user == null ? "" : user.optString("headerImgPath"));
            item.put("otherUserNick", other == null ? "" : other.optString("nick"));
            item.put("otherUserImage", other == null ? "" : other.optString("headerImgPath"));
            item.put("otherReplyContent", parent == null ? "" : parent.optString("replyContent"));
            item.put("otherReplyImage", parent == null ? "" : parent.optString("replyBigImagePath"));
            list.put(item);
        }
        return Json.obj("browse", activity.optLong("readers"), "integral", points(req, req.userId()),
                "replays", activity.optLong("replays"), "replaysList", list);
    }

    /** The records newest first (by id), the PAGE after the id given (0 = the first page). */
    private static List<JSONObject> page(List<JSONObject> records, long after) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0 && out.size() < PAGE; i--) {
            if (after == 0 || records.get(i).optLong("id") < after) {
                out.add(records.get(i));
            }
        }
        return out;
    }

    /** Activities as the lists read them, with isJoinActivity for the session's user. */
    static JSONArray items(Request req, List<JSONObject> activities) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : activities) {
            JSONObject item = Json.copy(a);
            item.put("readers", a.optLong("readers"));
            item.put("replays", a.optLong("replays"));
            item.put("isJoinActivity", joined(req, req.userId(), a.getLong("id")) ? 1 : 0);
            out.put(item);
        }
        return out;
    }

    private static boolean joined(Request req, long userId, long activityId) {
        return !req.store.select("applies", j -> j.optLong("userId") == userId && j.optLong("activityId") == activityId).isEmpty();
    }

    /** The user's points: the sum of their integrals rows. */
    static long points(Request req, long userId) {
        long sum = 0;
        for (JSONObject r : req.store.where("integrals", "userId", userId)) {
            sum += r.optLong("integral");
        }
        return sum;
    }
}
