// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in, registration and the baby's family. Tables: users {id, registerPhone, password,
 * userOpenId, accountType, nick, userIdentity, bondPhone, babyId, ...}, babies {id, babyNick,
 * babySex, babyBirthday, note, userIdRelation, bondPhone}, babyPhotos {id, babyId, bigImagePath,
 * smallImagePath}, babyRecords {id, babyId, ...}.
 */
final class LoginApi {
    private LoginApi() {
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The session's user record, or null. */
    static JSONObject user(Request req) {
        return req.store.find("users", req.userId());
    }

    /** The baby the user created or follows, or null. */
    static JSONObject baby(Request req, JSONObject user) {
        return user == null ? null : req.store.find("babies", user.optLong("babyId"));
    }

    static void register(BackendServer s) {
        s.handle("userBasic/validPhone", req -> {
            String phone = req.param("registerPhone", "");
            if (req.store.first("users", "registerPhone", phone) != null) {
                return Json.reply("0", "该手机号已注册");
            }
            req.store.issueSecurityCode(phone);
            return Json.ok("");
        });
        s.handle("userBasic/getSecurity", req -> {
            String phone = req.param("registerPhone", "");
            if (phone.isEmpty() || req.store.first("users", "registerPhone", phone) == null) {
                return Json.reply("0", "该手机号未注册");
            }
            req.store.issueSecurityCode(phone);
            return Json.ok("");
        });
        s.handle("userBasic/validSecurity", req -> {
            if (!validCode(req)) {
                return Json.reply("2", "");
            }
            // the new password may then be set for this phone, in this session only
            req.session().attrs.put("verifiedPhone", req.param("registerPhone"));
            return Json.ok("");
        });
        s.handle("userBasic/updatePWD", req -> {
            String phone = req.param("registerPhone", "");
            JSONObject user = req.store.first("users", "registerPhone", phone);
            if (user == null || phone.isEmpty() || !req.has("newPassword") || !req.hasSession()
                    || !phone.equals(req.session().attrs.remove("verifiedPhone"))) {
                return Json.reply("0", "");
            }
            user.put("password", req.param("newPassword"));
            return Json.ok("");
        });
        s.handle("userBasic/add", req -> {
            String phone = req.param("registerPhone", "");
            String openId = req.param("userOpenId", "");
            if (!openId.isEmpty() ? req.store.first("users", "userOpenId", openId) != null
                    : phone.isEmpty() || req.store.first("users", "registerPhone", phone) != null || !validCode(req)) {
                return Json.reply("2", "");
            }
            JSONObject user = Json.obj("registerPhone", phone, "password", req.param("password", ""),
                    "userOpenId", openId, "accountType", req.intParam("accountType", 1),
                    "nick", req.param("nick", phone), "bondPhone", phone, "userIdentity", 0, "babyId", 0,
                    "address", "", "headerBigImgPath", "", "headerImgPath", "", "helpExp", 0, "loginTime", 0,
                    "permissions", 0, "createDate", now());
            req.store.insert("users", user);
            return Json.ok(Json.obj("id", user.getLong("id")));
        });
        s.handle("userBasic/validOpenId", req ->
                Json.reply(req.store.first("users", "userOpenId", req.param("userOpenId", "")) == null ? "0" : "1", ""));
        s.handle("userBasic/login", req -> {
            String openId = req.param("userOpenId", "");
            String phone = req.param("registerPhone", "");
            JSONObject user = !openId.isEmpty() ? req.store.first("users", "userOpenId", openId)
                    : phone.isEmpty() ? null : req.store.first("users", "registerPhone", phone);
            if (user == null || openId.isEmpty() && !user.getString("password").equals(req.param("password", ""))) {
                return Json.ok(Json.obj("val", 3));
            }
            req.login(user.getLong("id"));
            if (!today().equals(user.optString("lastLoginDay"))) {
                user.put("lastLoginDay", today());
                user.put("loginTime", user.getLong("loginTime") + 1);
            }
            return Json.ok(loginContext(req, user));
        });
        s.handle("userBasic/touristLogin", req -> {
            req.session().userId = 0;
            return Json.ok("");
        });
        s.handle("userBasic/addIdentity", req -> {
            JSONObject user = user(req);
            if (user == null) {
                return Json.reply("0", "");
            }
            user.put("userIdentity", req.intParam("userIdentity", 0));
            return Json.ok("");
        });
        s.handle("babyBasic/addBaby", req -> {
            JSONObject user = user(req);
            if (user == null || !req.has("babyNick")) {
                return Json.reply("0", "");
            }
            JSONObject baby = req.store.insert("babies", Json.obj("babyNick", req.param("babyNick"),
                    "babySex", req.intParam("babySex", 1), "babyBirthday", birthday(req.param("birthday", today())),
                    "note", "", "userIdRelation", user.getLong("id"), "bondPhone", req.param("bondPhone", user.getString("bondPhone"))));
            user.put("babyId", baby.getLong("id"));
            JSONArray obj = new JSONArray();
            if (req.file("imageFile") != null) {
                obj.put(new JSONArray().put(babyJson(baby)).put(Json.copy(addPhoto(req, baby.getLong("id"), req.file("imageFile")))));
            } else {
                obj.put(babyJson(baby));
            }
            return Json.ok(Json.obj("obj", obj));
        });
        s.handle("friendHasBabyAction/findBaby", req -> {
            String nick = req.param("babyNick", "");
            List<JSONObject> found = req.store.select("babies", b -> b.optString("bondPhone").equals(req.param("bondPhone", ""))
                    && b.optString("babyNick").equals(nick));
            if (found.isEmpty()) {
                return Json.reply("0", "");
            }
            JSONObject baby = found.get(0);
            JSONArray context = new JSONArray().put(babyJson(baby));
            List<JSONObject> photos = req.store.where("babyPhotos", "babyId", baby.getLong("id"));
            if (!photos.isEmpty()) {
                context.put(Json.copy(photos.get(photos.size() - 1)));
            }
            return Json.ok(context);
        });
        s.handle("friendHasBabyAction/updateuserIdentity", req -> {
            JSONObject user = user(req);
            JSONObject baby = req.store.find("babies", req.longParam("babyid", 0));
            if (user == null || baby == null) {
                return Json.reply("0", "");
            }
            user.put("babyId", baby.getLong("id"));
            user.put("userIdentity", req.intParam("userIdentity", 0));
            return Json.ok(Json.obj("babyBasicBean", babyJson(baby),
                    "babyPhotoAlbumImageBeanList", Json.array(req.store.where("babyPhotos", "babyId", baby.getLong("id"))),
                    "babyRecordBean", Json.array(req.store.where("babyRecords", "babyId", baby.getLong("id")))));
        });
    }

    /** The security code sent must be the one issued for the phone. */
    private static boolean validCode(Request req) {
        String code = req.store.securityCode(req.param("registerPhone", ""));
        return code != null && code.equals(req.param("security"));
    }

    /** "2014-5-3" or "2014-05-03" → "2014-05-03 00:00:00". */
    private static String birthday(String given) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new SimpleDateFormat("yyyy-M-d").parse(given));
    }

    static JSONObject babyJson(JSONObject baby) {
        return Json.obj("id", baby.optLong("id"), "babyNick", baby.optString("babyNick"), "babySex", baby.optInt("babySex"),
                "babyBirthday", baby.optString("babyBirthday"), "note", baby.optString("note"),
                "userIdRelation", baby.optLong("userIdRelation"));
    }

    /** Saves an uploaded photo of the baby and returns its record. */
    static JSONObject addPhoto(Request req, long babyId, byte[] image) {
        String path = req.store.saveImage(image, "jpg");
        return req.store.insert("babyPhotos", Json.obj("babyId", babyId, "bigImagePath", path, "smallImagePath", path,
                "createDate", now()));
    }

    /**
     * context of a login: val 1 own baby, 4 a followed baby, 2 no baby; obj with the user. The
     * "isUpdate" flags are 1 (new) for health and square when their posts hold one the user's
     * previous login didn't see, and for message when a user or system message is unread; else 2.
     */
    static JSONObject loginContext(Request req, JSONObject user) throws Exception {
        JSONObject baby = baby(req, user);
        long userId = user.getLong("id");
        boolean unread = !req.store.select("messages", m -> m.optLong("toUserId") == userId && m.optInt("newOrOld") == 1).isEmpty()
                || req.store.table("systemMessages").size() > req.store.where("systemMessageReads", "userId", userId).size();
        JSONObject seen = user.optJSONObject("seen") == null ? new JSONObject() : user.getJSONObject("seen");
        int health = newSince(req, seen, "helpEachs", "nutrition", "leaveWords");
        int square = newSince(req, seen, "activities", "topics", "publishes", "hotels");
        user.put("seen", seen);
        JSONObject userBasic = Json.copy(user);
        userBasic.remove("password");
        userBasic.remove("seen");
        JSONObject obj = Json.obj("userBasic", userBasic, "isSign", today().equals(user.optString("signDay")) ? 1 : 0,
                "isUpdate", Json.obj("health", health, "message", unread ? 1 : 2, "square", square));
        int val = 2;
        if (baby != null) {
            val = baby.getLong("userIdRelation") == userId ? 1 : 4;
            long babyId = baby.getLong("id");
            obj.put("babyBasic", babyJson(baby));
            obj.put("babyPhoto", Json.array(req.store.where("babyPhotos", "babyId", babyId)));
            List<JSONObject> records = req.store.where("babyRecords", "babyId", babyId);
            if (!records.isEmpty()) {
                obj.put("babyRecord", Json.copy(records.get(records.size() - 1)));
            }
        }
        return Json.obj("val", val, "obj", obj);
    }

    /**
     * 1 when one of the tables has a record newer than seen holds for it (its last id at the user's
     * previous login), else 2; seen then holds the tables' last ids.
     */
    private static int newSince(Request req, JSONObject seen, String... tables) throws Exception {
        int flag = 2;
        for (String table : tables) {
            long last = 0;
            for (JSONObject r : req.store.table(table)) {
                last = Math.max(last, r.optLong("id"));
            }
            flag = last > seen.optLong(table) ? 1 : flag;
            seen.put(table, last);
        }
        return flag;
    }
}
