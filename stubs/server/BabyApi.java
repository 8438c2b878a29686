// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The baby tab, for the session's user and the baby they created or follow (LoginApi). The daily
 * sign-in sets the user's "signDay" to today and earns points within the limit the app sends
 * (integralUP; HealthApi.addPoints); moods {userId, babyId, content, isOpen, createDate}; growth
 * records babyRecords {babyId, userId, weight, height, outTime, condition, createDate}. The baby's
 * photos are served by BackendServer from the paths in babyPhotos.
 */
final class BabyApi {
    private BabyApi() {
    }

    static void register(BackendServer s) {
        // The sign-in (isSign=1) and a new mood (isOpen, content) share this call.
        s.handle("signBasic/sendSign", req -> {
            JSONObject user = LoginApi.user(req);
            if (user == null) {
                return Json.failure();
            }
            if (req.has("isSign")) {
                if (LoginApi.today().equals(user.optString("signDay"))) {
                    return Json.reply("0", "今天已签到");
                }
                user.put("signDay", LoginApi.today());
                HealthApi.addPoints(req, user, req.intParam("integralUP", 0), "签到");
                return Json.ok("");
            }
            if (req.param("content", "").isEmpty()) {
                return Json.failure();
            }
            req.store.insert("moods", Json.obj("userId", user.getLong("id"), "babyId", user.optLong("babyId"),
                    "content", req.param("content"), "isOpen", req.intParam("isOpen", 0), "createDate", LoginApi.now()));
            return Json.ok("");
        });
        // The user's moods, newest first.
        s.handle("signBasic/findAll", req -> {
            JSONObject user = LoginApi.user(req);
            if (user == null) {
                return Json.failure();
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Json.newestFirst(req.store.where("moods", "userId", user.getLong("id")))) {
                rows.add(Json.obj("id", m.getLong("id"), "content", m.getString("content"), "isOpen", m.getInt("isOpen"),
                        "createDate", m.getString("createDate")));
            }
            return Json.ok(Json.array(rows));
        });
        s.handle("babyRecord/findBabyRecord", req -> {
            JSONObject baby = LoginApi.baby(req, LoginApi.user(req));
            return baby == null ? Json.failure() : Json.ok(records(req, baby));
        });
        // Only the user who created the baby adds records and changes its basics.
        s.handle("babyRecord/addBabyRecord", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject baby = LoginApi.baby(req, user);
            if (baby == null) {
                return Json.failure();
            }
            if (baby.getLong("userIdRelation") != user.getLong("id")) {
                return Json.reply("0", "只有创建宝宝的用户可以添加记录");
            }
            req.store.insert("babyRecords", Json.obj("babyId", baby.getLong("id"), "userId", user.getLong("id"),
                    "weight", req.doubleParam("weight", 0), "height", req.doubleParam("height", 0),
                    "outTime", req.doubleParam("outTime", 0), "condition", req.intParam("condition", 1),
                    "createDate", LoginApi.now()));
            return Json.ok(records(req, baby));
        });
        s.handle("babyBasic/updateBaby", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject baby = LoginApi.baby(req, user);
            if (baby == null) {
                return Json.failure();
            }
            if (baby.getLong("userIdRelation") != user.getLong("id")) {
                return Json.reply("0", "只有创建宝宝的用户可以修改");
            }
            baby.put("babyNick", req.param("babyNick", baby.getString("babyNick")));
            baby.put("babySex", req.intParam("babySex", baby.getInt("babySex")));
            if (req.has("birthday")) {
                baby.put("babyBirthday", new SimpleDateFormat("yyyy-MM-dd 00:00:00")
                        .format(new SimpleDateFormat("yyyy-M-d").parse(req.param("birthday"))));
            }
            return Json.ok(LoginApi.babyJson(baby));
        });
        // A relative stops following: the user no longer has the baby and keeps the role.
        s.handle("friendHasBabyAction/deleteFriend", req -> {
            JSONObject user = LoginApi.user(req);
            JSONObject baby = LoginApi.baby(req, user);
            if (baby == null || baby.getLong("userIdRelation") == user.getLong("id")) {
                return Json.failure();
            }
            user.put("babyId", 0);
            user.put("userIdentity", user.optInt("userIdentity") % 30);
            return Json.ok("");
        });
    }

    /** The baby's growth records, newest first (the app takes element 0 as the latest). */
    private static JSONArray records(Request req, JSONObject baby) throws Exception {
        return Json.array(Json.newestFirst(req.store.where("babyRecords", "babyId", baby.getLong("id"))));
    }

}
