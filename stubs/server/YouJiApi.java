// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The square's travel notes and hotels. Tables: publishes {id, userId, type (112 holidays, 113 group
 * trips, 114 tips), title, startContext, endContext, price, days, note, images [{bigImagePath,
 * smallImagePath, imageExplain}], browse, judge, chief (1: pinned by the staff), createDate};
 * publishReplies and hotelReplies {id, publishId or hotelId, userId, replyId (the reply answered, 0
 * for the note or hotel itself), replyType, replyContent, replyBigImagePath, replySmallImagePath,
 * createDate}; hotels from the data file {id, name, type (122 playgrounds, 123 sights, 124 family
 * rooms), urbanArea (1-based index of the app's array "cities"), price, star, evaluation, content,
 * address, telephone, latitude, longitude, chief, judge, babyStar, note, browse, createDate, images
 * [{themeType 1-5, imageBigPath, imageSmallPath}]} (a staff note's, hotel's or activity's
 * picture without paths gets a placeholder picture at start). Also integrals {userId, integral,
 * note, createDate} (the points a note earns, added to the user's helpExp too); a reply someone
 * else makes to a user's note leaves them a message (PersonalApi.tellOwner, type the note's type).
 * The viewer's follow (attentions) and collect (storeUps) state comes from CommonApi's tables.
 * Lists come newest first, ten a page; "upDown" 2 with "id" (or "replyId" for replies) asks for
 * the ones before it. Popularity is readers plus replies.
 */
final class YouJiApi {
    private static final int PAGE = 10;
    private static final Color[] COLOURS = {Color.GRAY, Color.ORANGE, Color.CYAN, Color.PINK, Color.GREEN, Color.YELLOW};

    private YouJiApi() {
    }

    static void register(BackendServer s) {
        placeholderImages(s.store());
        s.handle("publishBasic/findPublishChief", req -> Json.ok(noteRows(req, Json.newestFirst(req.store.where("publishes", "chief", 1)))));
        s.handle("publishBasic/publishPopularity", req -> Json.ok(noteRows(req, mostPopular(req, "publishes", "publishReplies", "publishId"))));
        s.handle("publishBasic/findPublishType", req -> Json.ok(noteRows(req, page(req, "id",
                req.store.where("publishes", "type", req.intParam("type", 0))))));
        s.handle("publishBasic/addPublish", req -> {
            JSONObject user = LoginApi.user(req);
            if (user == null || req.param("title", "").trim().isEmpty()) {
                return Json.failure();
            }
            JSONArray images = new JSONArray();
            for (int i = 1; req.file("file" + i) != null; i++) {
                String path = req.store.saveImage(req.file("file" + i), req.fileName("file" + i), "jpg");
                images.put(Json.obj("bigImagePath", path, "smallImagePath", path, "imageExplain", req.param("imageExplain" + i, "")));
            }
            JSONObject note = req.store.insert("publishes", Json.obj("userId", user.getLong("id"), "type", req.intParam("type", 112),
                    "title", req.param("title").trim(), "startContext", req.param("startContext", ""), "endContext", req.param("endContext", ""),
                    "price", req.doubleParam("price", 0), "days", req.intParam("days", 0), "note", req.param("note", ""),
                    "images", images, "browse", 0, "judge", 0, "chief", 0, "createDate", LoginApi.now()));
            HealthApi.addPoints(req, user, req.intParam("integralUP", 0), "发表游记");
            return Json.ok(Json.obj("id", note.getLong("id")));
        });
        // The note, its pictures and a page of replies; the first page counts one reader.
        s.handle("publishBasic/findPublishById", req -> {
            JSONObject note = req.store.find("publishes", req.longParam("id", 0));
            if (note == null) {
                return Json.failure();
            }
            if (req.intParam("upDown", 0) != 2) {
                note.put("browse", note.optLong("browse") + 1);
            }
            JSONObject basic = Json.obj("id", note.getLong("id"), "browse", note.optLong("browse"), "judge", note.optInt("judge"),
                    "createDate", note.optString("createDate"), "days", note.optInt("days"), "note", note.optString("note"),
                    "price", note.optDouble("price", 0), "replays", replies(req, "publishReplies", "publishId", note).size(),
                    "replyId", 0, "startContext", note.optString("startContext"), "endContext", note.optString("endContext"),
                    "title", note.optString("title"), "type", note.optInt("type"), "userIdRelation", note.optLong("userId"));
            return Json.ok(Json.obj("attention", attention(req, note.optLong("userId")), "basic", basic,
                    "hotelImage", Json.array(jsonList(note.optJSONArray("images"))),
                    "hotelReply", flatReplies(req, "publishReplies", page(req, "replyId", replies(req, "publishReplies", "publishId", note)))));
        });
        // The note detail's main box reads [reply, user] pairs; the reply to a reply (with replyId) reads flat replies.
        s.handle("publishBasic/addPublishReply", req -> {
            JSONObject note = req.store.find("publishes", req.longParam("publishId", 0));
            JSONObject reply = addReply(req, "publishReplies", "publishId", note);
            if (reply == null) {
                return Json.failure();
            }
            long owner = note.optLong("userId");
            PersonalApi.tellOwner(req, owner, reply.optLong("userId"), note.optInt("type"), note.getLong("id"),
                    note.optString("title"), reply.optString("replyContent"));
            List<JSONObject> all = replies(req, "publishReplies", "publishId", note);
            List<JSONObject> first = all.subList(0, Math.min(PAGE, all.size()));
            Object list = req.has("replyId") ? flatReplies(req, "publishReplies", first) : pairReplies(req, first);
            return Json.ok(Json.obj("attention", attention(req, owner), "browse", note.optLong("browse"),
                    "replays", all.size(), "replaysList", list));
        });

        s.handle("hotelBasic/stickHotel", req -> Json.ok(hotelRows(req, Json.newestFirst(req.store.where("hotels", "chief", 1)))));
        s.handle("hotelBasic/hotelPopularity", req -> Json.ok(hotelRows(req, mostPopular(req, "hotels", "hotelReplies", "hotelId"))));
        s.handle("hotelBasic/findHotelType", req -> Json.ok(hotelRows(req, page(req, "id",
                req.store.where("hotels", "type", req.intParam("type", 0))))));
        s.handle("hotelBasic/findByAreaId", req -> Json.ok(hotelRows(req, page(req, "id", req.store.select("hotels",
                h -> h.optInt("type") == req.intParam("type", 0) && h.optInt("urbanArea") == req.intParam("urbanArea", 0))))));
        s.handle("hotelBasic/findByHotelId", req -> {
            JSONObject hotel = req.store.find("hotels", req.longParam("id", 0));
            if (hotel == null) {
                return Json.failure();
            }
            if (req.intParam("upDown", 0) != 2) {
                hotel.put("browse", hotel.optLong("browse") + 1);
            }
            List<JSONObject> all = replies(req, "hotelReplies", "hotelId", hotel);
            JSONObject basic = Json.obj("id", hotel.getLong("id"), "popularity", hotel.optLong("browse") + all.size(),
                    "replays", all.size(), "createDate", hotel.optString("createDate"));
            for (String key : new String[] {"address", "content", "evaluation", "latitude", "longitude", "name", "note", "star", "telephone"}) {
                basic.put(key, hotel.optString(key));
            }
            for (String key : new String[] {"babyStar", "browse", "chief", "judge", "price", "type"}) {
                basic.put(key, hotel.opt(key) == null ? 0 : hotel.get(key));
            }
            return Json.ok(Json.obj("basic", basic, "hotelImage", Json.array(jsonList(hotel.optJSONArray("images"))),
                    "hotelReply", flatReplies(req, "hotelReplies", page(req, "replyId", all))));
        });
        // Hotels are the staff's, so a reply leaves no user a message (MessageActivity opens none of 122-124).
        s.handle("hotelBasic/addHotelReply", req -> {
            JSONObject hotel = req.store.find("hotels", req.longParam("hotelId", 0));
            if (addReply(req, "hotelReplies", "hotelId", hotel) == null) {
                return Json.failure();
            }
            List<JSONObject> all = replies(req, "hotelReplies", "hotelId", hotel);
            return Json.ok(Json.obj("attention", 0, "browse", hotel.optLong("browse"), "replays", all.size(),
                    "replaysList", flatReplies(req, "hotelReplies", all.subList(0, Math.min(PAGE, all.size())))));
        });
    }

    /** Keeps the session user's reply (text and/or a picture) to the note or hotel; null when it can't. */
    private static JSONObject addReply(Request req, String table, String key, JSONObject post) throws Exception {
        long userId = req.userId();
        String content = req.param("replyContent", "").trim();
        byte[] file = req.file("file");
        if (post == null || userId == 0 || content.isEmpty() && file == null) {
            return null;
        }
        String path = file == null ? "" : req.store.saveImage(file, req.fileName("file"), "jpg");
        return req.store.insert(table, Json.obj(key, post.getLong("id"), "userId", userId, "replyId", req.longParam("replyId", 0),
                "replyType", req.intParam("replyType", post.optInt("type")), "replyContent", content,
                "replyBigImagePath", path, "replySmallImagePath", path, "createDate", LoginApi.now()));
    }

    private static List<JSONObject> replies(Request req, String table, String key, JSONObject post) throws Exception {
        return Json.newestFirst(req.store.where(table, key, post.getLong("id")));
    }

    /** A page of newest-first records: the first, or with upDown 2 the ones before the cursor id. */
    private static List<JSONObject> page(Request req, String cursor, List<JSONObject> records) {
        long before = req.intParam("upDown", 0) == 2 ? req.longParam(cursor, 0) : 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Json.newestFirst(records)) {
            if (out.size() < PAGE && (before == 0 || r.optLong("id") < before)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The ten with the most readers and replies together. */
    private static List<JSONObject> mostPopular(Request req, String table, String replyTable, String key) {
        return Json.mostPopular(req.store.table(table), r -> r.optLong("browse") + req.store.where(replyTable, key, r.optLong("id")).size());
    }

    private static int attention(Request req, long userId) {
        long me = req.userId();
        return req.store.select("attentions", a -> a.optLong("userId") == me && a.optLong("attentionUserId") == userId).isEmpty() ? 0 : 1;
    }

    private static int storeUp(Request req, JSONObject post) {
        long me = req.userId();
        return req.store.select("storeUps", r -> r.optLong("userId") == me && r.optLong("postId") == post.optLong("id")
                && r.optInt("postType") == post.optInt("type")).isEmpty() ? 0 : 1;
    }

    /** The list form of a note: the fields every list parser requires, pictures joined by "," and captions by "@#@". */
    static JSONArray noteRows(Request req, List<JSONObject> notes) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject note : notes) {
            JSONObject author = req.store.find("users", note.optLong("userId"));
            if (author == null) {
                author = new JSONObject();
            }
            JSONObject row = row(req, note, "publishReplies", "publishId", author);
            List<JSONObject> images = jsonList(note.optJSONArray("images"));
            row.put("name", note.optString("title"));
            row.put("imageBigPath", join(images, "bigImagePath", ","));
            row.put("imageSmallPath", join(images, "smallImagePath", ","));
            row.put("imageExplain", join(images, "imageExplain", "@#@"));
            rows.put(row);
        }
        return rows;
    }

    /** The list form of a hotel. */
    static JSONArray hotelRows(Request req, List<JSONObject> hotels) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject hotel : hotels) {
            JSONObject row = row(req, hotel, "hotelReplies", "hotelId", new JSONObject());
            List<JSONObject> images = jsonList(hotel.optJSONArray("images"));
            row.put("name", hotel.optString("name"));
            row.put("title", hotel.optString("name"));
            row.put("content", hotel.optString("content"));
            row.put("imageBigPath", join(images, "imageBigPath", ","));
            row.put("imageSmallPath", join(images, "imageSmallPath", ","));
            rows.put(row);
        }
        return rows;
    }

    private static JSONObject row(Request req, JSONObject post, String replyTable, String key, JSONObject author) throws Exception {
        int replays = req.store.where(replyTable, key, post.optLong("id")).size();
        JSONObject row = Json.obj("id", post.optLong("id"), "type", post.optInt("type"), "browse", post.optLong("browse"),
                "replays", replays, "popularity", post.optLong("browse") + replays, "createTime", post.optString("createDate"),
                "judge", post.optInt("judge"), "storeUp", storeUp(req, post), "attention", attention(req, author.optLong("id")),
                "userId", author.optLong("id"), "userName", author.optString("nick"), "userImage", author.optString("headerImgPath"),
                "helpExp", author.optLong("helpExp"), "loginTime", author.optLong("loginTime"), "permissions", author.optInt("permissions"),
                "price", post.optDouble("price", 0), "days", post.optInt("days"), "urbanArea", post.optInt("urbanArea"));
        for (String k : new String[] {"address", "endContext", "evaluation", "note", "star", "startContext", "telephone", "title"}) {
            row.put(k, post.optString(k));
        }
        return row;
    }

    /** Replies as the detail screens read them: flat, with the answered reply's author and words quoted. */
    private static JSONArray flatReplies(Request req, String table, List<JSONObject> replies) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : replies) {
            JSONObject user = userOf(req, r);
            JSONObject answered = req.store.find(table, r.optLong("replyId"));
            JSONObject other = answered == null ? new JSONObject() : userOf(req, answered);
            out.put(Json.obj("id", r.getLong("id"), "replyId", r.getLong("id"), "userId", r.optLong("userId"),
                    "userNick", user.optString("nick"), "userImage", user.optString("headerImgPath"),
                    "replyContent", r.optString("replyContent"), "replyImage", r.optString("replyBigImagePath"),
                    "smallReplyImage", r.optString("replySmallImagePath"), "createDate", r.optString("createDate"),
                    "direction", answered == null ? 0 : 1, "otherUserNick", other.optString("nick"),
                    "otherUserImage", other.optString("headerImgPath"),
                    "otherReplyContent", answered == null ? "" : answered.optString("replyContent"),
                    "otherReplyImage", answered == null ? "" : answered.optString("replySmallImagePath")));
        }
        return out;
    }

    /** Replies as [reply, user] pairs (the note detail's main reply box). */
    private static JSONArray pairReplies(Request req, List<JSONObject> replies) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : replies) {
            JSONObject user = userOf(req, r);
            out.put(new JSONArray().put(Json.copy(r))
                    .put(Json.obj("id", r.optLong("userId"), "nick", user.optString("nick"), "headerImgPath", user.optString("headerImgPath"))));
        }
        return out;
    }

    private static JSONObject userOf(Request req, JSONObject reply) {
        JSONObject u = req.store.find("users", reply.optLong("userId"));
        return u == null ? new JSONObject() : u;
    }

    private static List<JSONObject> jsonList(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    private static String join(List<JSONObject> items, String key, String separator) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject o : items) {
            sb.append(sb.length() == 0 ? "" : separator).append(o.optString(key));
        }
        return sb.toString();
    }

    /**
     * Gives each staff picture that names no file (a hotel's, a note's, an activity's) a small
     * one-colour PNG kept by the store.
     */
    private static void placeholderImages(Store store) {
        try {
            for (JSONObject hotel : store.snapshot("hotels")) {
                for (JSONObject image : jsonList(hotel.optJSONArray("images"))) {
                    placeholder(store, image, "imageBigPath", "imageSmallPath", image.optInt("themeType"));
                }
            }
            for (JSONObject note : store.snapshot("publishes")) {
                List<JSONObject> images = jsonList(note.optJSONArray("images"));
                for (int i = 0; i < images.size(); i++) {
                    placeholder(store, images.get(i), "bigImagePath", "smallImagePath", i);
                }
            }
            for (JSONObject activity : store.snapshot("activities")) {
                placeholder(store, activity, "bigImage", "smallImage", activity.optInt("themeType"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void placeholder(Store store, JSONObject owner, String big, String small, int colour) throws Exception {
        if (owner.optString(big).isEmpty()) {
            BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Graphics g = picture.getGraphics();
            g.setColor(COLOURS[colour % COLOURS.length]);
            g.fillRect(0, 0, 8, 8);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            String path = store.saveImage(png.toByteArray(), "png");
            owner.put(big, path);
            owner.put(small, path);
        }
    }
}
