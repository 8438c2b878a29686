/*
 * Converts the server's JSON responses into the app's entity beans, with one static method per
 * response kind and no shared state, so the methods can be called in any order. Most methods first
 * read "code": "0" ends parsing early, and any other value lets them walk the payload under
 * "context" and copy it field by field into new beans. A missing or mistyped field makes an
 * org.json getter throw JSONException, which each method catches, prints and turns into its
 * failure value, usually null. Birthdays are reformatted through CommonUtil, and image lists are
 * rebuilt from comma-separated path strings, nested arrays or image objects.
 */
package com.cyrelor.smartkids.app.util;

import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.BabyPhotoBean;
import com.cyrelor.smartkids.app.entity.BabyRecordBean;
import com.cyrelor.smartkids.app.entity.ExplainBean;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.entity.JiuDianPhotoBean;
import com.cyrelor.smartkids.app.entity.OnLineNumberBean;
import com.cyrelor.smartkids.app.entity.OtherReplyBean;
import com.cyrelor.smartkids.app.entity.SignBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析工具
 */
public class JsonParseUtil {

    /**
     * 校验验证码返回值
     * 
     * @param json
     * @return
     */
    public static String parseValidPhone(JSONObject json) {
        String msg = null;
        try {
            // The value under context is returned unchanged; only a failure to read it reaches the
            // fallback below.
            msg = json.getString("context");
        } catch (JSONException e) {
            e.printStackTrace();
            // A fixed fallback message replaces the missing context, so both paths hand the caller
            // a string.
            msg = "服务器正在维护";
        }
        return msg;
    }

    /**
     * 登录注册返回值
     * 
     * @param json
     * @return
     */
    public static UserBean parseLogin(JSONObject json) {
        // Stays null when val is 3 or when any required field fails; otherwise it holds a fully
        // filled user.
        UserBean userBean = null;

        try {
            JSONObject contextObject = json.getJSONObject("context");
            // val selects the response shape: 3 returns null at once, 2 gives a user without a
            // baby, 1 or 4 also parse babyBasic, babyPhoto and babyRecord, and any other value
            // leaves the baby unset.
            int val = contextObject.getInt("val");
            if (val == 3) {
                return userBean;
            }
            // obj must hold both userBasic and isUpdate objects, even though the baby sections are
            // read only for some values of val.
            JSONObject dataObject = contextObject.getJSONObject("obj");

            JSONObject userObject = dataObject.getJSONObject("userBasic");
            JSONObject isUpdate = dataObject.getJSONObject("isUpdate");

            userBean = new UserBean();
            // The three isUpdate flags go in first; if a later field is missing, the catch block
            // discards this partly filled bean.
            userBean.setHealth(isUpdate.getInt("health"));
            userBean.setMessage(isUpdate.getInt("message"));
            userBean.setSquare(isUpdate.getInt("square"));

            // userId, helpExp and loginTime are longs; a missing key or a non-numeric value throws
            // and the whole login result becomes null.
            userBean.setUserId(userObject.getLong("id"));
            userBean.setAddress(userObject.getString("address"));
            userBean.setBondPhone(userObject.getString("bondPhone"));
            userBean.setHeaderBigImgPath(userObject.getString("headerBigImgPath"));
            userBean.setHeaderImgPath(userObject.getString("headerImgPath"));
            userBean.setHelpExp(userObject.getLong("helpExp"));
            userBean.setLoginTime(userObject.getLong("loginTime"));
            userBean.setUserNick(userObject.getString("nick"));
            userBean.setPermissions(userObject.getInt("permissions"));
            userBean.setUserIdentity(userObject.getInt("userIdentity"));
            // isSign is read from obj itself, beside userBasic, not from inside userBasic.
            userBean.setIsSign(dataObject.getInt("isSign"));
            userBean.setUserOpenId(userObject.getString("userOpenId"));
            userBean.setAccountType(userObject.getInt("accountType"));

            if (val == 2) {
                userBean.setBabyBean(null);
            } else if (val == 1 || val == 4) {
                BabyBean babyBean = new BabyBean();

                JSONObject babyBasicObject = dataObject.getJSONObject("babyBasic");
                babyBean.setBabyId(babyBasicObject.getLong("id"));
                babyBean.setBabyNick(babyBasicObject.getString("babyNick"));
                babyBean.setBabySex(babyBasicObject.getInt("babySex"));
                // The birthday is parsed with the full timestamp pattern and written back with the
                // date-only pattern, so the bean keeps a yyyy-MM-dd string; how a malformed value
                // comes out depends on CommonUtil.
                Date date = CommonUtil.parseTime(babyBasicObject.getString("babyBirthday"), "yyyy-MM-dd HH:mm:ss");
                babyBean.setBirthday(CommonUtil.formatDate(date, "yyyy-MM-dd"));
                babyBean.setNote(babyBasicObject.getString("note"));
                babyBean.setUserId(babyBasicObject.getLong("userIdRelation"));

                // babyPhoto must be present even when empty; an empty array leaves the photo list
                // null rather than empty, so readers of the photo list must check for null.
                JSONArray babyPhotoArray = dataObject.getJSONArray("babyPhoto");
                List<BabyPhotoBean> babyPhotoBeans = null;
                if (babyPhotoArray.length() > 0) {
                    babyPhotoBeans = new ArrayList<BabyPhotoBean>();
                    BabyPhotoBean babyPhotoBean = null;
                    for (int i = 0; i < babyPhotoArray.length(); i++) {
                        babyPhotoBean = new BabyPhotoBean();
                        JSONObject babyPhotoObject = babyPhotoArray.getJSONObject(i);
                        babyPhotoBean.setBabyPhotoId(babyPhotoObject.getLong("id"));
                        babyPhotoBean.setBigImagePath(babyPhotoObject.getString("bigImagePath"));
                        babyPhotoBean.setSmallImagePath(babyPhotoObject.getString("smallImagePath"));
                        babyPhotoBeans.add(babyPhotoBean);
                    }
                }
                babyBean.setBabyPhotoBeans(babyPhotoBeans);

                BabyRecordBean babyRecordBean = null;
                // babyRecord is optional: an absent key or a JSON null leaves the record null,
                // while a present value must be an object carrying all six fields.
                if (!dataObject.isNull("babyRecord")) {
                    JSONObject babyRecordObject = dataObject.getJSONObject("babyRecord");
                    babyRecordBean = new BabyRecordBean();
                    babyRecordBean.setBabyRecordId(babyRecordObject.getLong("id"));
                    babyRecordBean.setCondition(babyRecordObject.getInt("condition"));

                    // createDate is stored as the raw server string, unlike the birthday, which is
                    // reformatted.
                    babyRecordBean.setRecordTime(babyRecordObject.getString("createDate"));
                    babyRecordBean.setWeight(babyRecordObject.getDouble("weight"));
                    babyRecordBean.setHeight(babyRecordObject.getDouble("height"));
                    babyRecordBean.setOutTime(babyRecordObject.getDouble("outTime"));
                    babyBean.setBabyRecordBean(babyRecordBean);
                }
                babyBean.setBabyRecordBean(babyRecordBean);

                userBean.setBabyBean(babyBean);
            }

        } catch (JSONException e) {
            // Any JSONException, including a missing baby field when val is 1 or 4, turns the
            // whole result into null.
            e.printStackTrace();
            userBean = null;
        }
        return userBean;
    }

    /**
     * 验证返回值码
     * 
     * @param json
     * @return
     */
    public static boolean parseNomal(JSONObject json) {
        // Only the exact string "1" counts as success; "0", any other code, or a code that cannot
        // be read (caught below) all give false.
        boolean flag = false;
        try {
            if ("1".equals(json.getString("code"))) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     *
     * @param json
     * @param flag 用户是否上传宝宝图片
     * @return
     */
    public static BabyBean parseAddBaby(JSONObject json, String flag) {
        BabyBean baby = null;
        try {
            // A code of "0" returns null before context is touched; a missing code throws and also
            // ends in null.
            if ("0".equals(json.getString("code"))) {
                return baby;
            }
            JSONObject contextJson = json.getJSONObject("context");

            // obj is always read as an array; the shape of its elements depends on whether flag is
            // null.
            JSONArray jsonArray = contextJson.getJSONArray("obj");

            baby = new BabyBean();
            BabyPhotoBean photoBean = null;
            List<BabyPhotoBean> photoBeans = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Only whether flag is null matters; its content is never read. With flag null
                // each element is a plain baby object, and each pass overwrites the same BabyBean,
                // so with several elements the last one's values remain.
                if (flag == null) {
                    JSONObject babyJson = jsonArray.getJSONObject(i);

                    Date date = CommonUtil.parseTime(babyJson.getString("babyBirthday"), "yyyy-MM-dd HH:mm:ss");
                    baby.setBirthday(CommonUtil.formatDate(date, "yyyy-MM-dd"));
                    baby.setBabyNick(babyJson.getString("babyNick"));
                    baby.setBabySex(babyJson.getInt("babySex"));
                    baby.setBabyId(babyJson.getLong("id"));
                    baby.setNote(babyJson.getString("note"));
                    baby.setUserId(babyJson.getLong("userIdRelation"));
                } else {

                    photoBeans = new ArrayList<BabyPhotoBean>();
                    // With a non-null flag each element is itself an array: index 0 holds the baby
                    // fields and index 1 the uploaded photo; an inner array with fewer than two
                    // entries throws and the result becomes null.
                    JSONArray objaArray = jsonArray.getJSONArray(i);
                    JSONObject babyJson = objaArray.getJSONObject(0);
                    Date date = CommonUtil.parseTime(babyJson.getString("babyBirthday"), "yyyy-MM-dd HH:mm:ss");
                    baby.setBirthday(CommonUtil.formatDate(date, "yyyy-MM-dd"));

                    baby.setBabyNick(babyJson.getString("babyNick"));
                    baby.setBabySex(babyJson.getInt("babySex"));
                    baby.setBabyId(babyJson.getLong("id"));
                    baby.setNote(babyJson.getString("note"));
                    baby.setUserId(babyJson.getLong("userIdRelation"));
                    // photo start
                    JSONObject babyJsons = objaArray.getJSONObject(1);
                    photoBean = new BabyPhotoBean();
                    photoBean.setBabyPhotoId(babyJsons.getLong("id"));
                    photoBean.setBigImagePath(babyJsons.getString("bigImagePath"));
                    photoBean.setSmallImagePath(babyJsons.getString("smallImagePath"));
                    photoBeans.add(photoBean);
                    // photo end

                }

            }
            // When flag is null the photo list is never created, so the baby carries a null photo
            // list.
            baby.setBabyPhotoBeans(photoBeans);

        } catch (JSONException e) {
            baby = null;
            e.printStackTrace();
        }

        return baby;
    }

    /**
     * 无获取的新生儿返回值
     * 
     * @param json
     * @return
     */
    public static BabyBean parseFindBaby(JSONObject json) {
        BabyBean baby = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return baby;
            }
            // Here context is an array, not an object: element 0 is the baby, an optional element
            // 1 is a single photo, and any further elements are ignored.
            JSONArray objArray = json.getJSONArray("context");
            // The bean is created before the length check, so an empty context array returns an
            // empty BabyBean rather than null.
            baby = new BabyBean();
            if (objArray.length() > 0) {
                JSONObject babyJson = objArray.getJSONObject(0);

                Date date = CommonUtil.parseTime(babyJson.getString("babyBirthday"), "yyyy-MM-dd HH:mm:ss");
                baby.setBirthday(CommonUtil.formatDate(date, "yyyy-MM-dd"));

                baby.setBabyNick(babyJson.getString("babyNick"));
                baby.setBabySex(babyJson.getInt("babySex"));
                baby.setBabyId(babyJson.getLong("id"));
                baby.setNote(babyJson.getString("note"));
                baby.setUserId(babyJson.getLong("userIdRelation"));
                List<BabyPhotoBean> photoBeans = null;
                // A photo list is built only when a second element exists; with exactly one
                // element the list stays null.
                if (objArray.length() > 1) {
                    photoBeans = new ArrayList<BabyPhotoBean>();
                    // photo start
                    JSONObject babyJsons = objArray.getJSONObject(1);
                    BabyPhotoBean photoBean = new BabyPhotoBean();
                    photoBean.setBabyPhotoId(babyJsons.getLong("id"));
                    photoBean.setBigImagePath(babyJsons.getString("bigImagePath"));
                    photoBean.setSmallImagePath(babyJsons.getString("smallImagePath"));
                    photoBeans.add(photoBean);

                    // photo end
                }
                baby.setBabyPhotoBeans(photoBeans);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            baby = null;
        }

        return baby;
    }

    /**
     * 特别关注的宝宝
     * 
     * @param json
     * @return
     */
    public static BabyBean parseAttentionBaby(JSONObject json) {
        BabyBean baby = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return baby;
            }
            // context is an object holding babyBasicBean, the required photo array
            // babyPhotoAlbumImageBeanList and an optional babyRecordBean array.
            JSONObject contextObject = json.getJSONObject("context");

            baby = new BabyBean();
            JSONObject babyObject = contextObject.getJSONObject("babyBasicBean");
            Date date = CommonUtil.parseTime(babyObject.getString("babyBirthday"), "yyyy-MM-dd HH:mm:ss");
            baby.setBirthday(CommonUtil.formatDate(date, "yyyy-MM-dd"));
            baby.setBabyNick(babyObject.getString("babyNick"));
            baby.setBabySex(babyObject.getInt("babySex"));
            baby.setBabyId(babyObject.getLong("id"));
            baby.setNote(babyObject.getString("note"));
            baby.setUserId(babyObject.getLong("userIdRelation"));

            // An empty photo array gives a null list; n entries give n photo beans in server
            // order.
            JSONArray babyPhotoArray = contextObject.getJSONArray("babyPhotoAlbumImageBeanList");
            List<BabyPhotoBean> babyPhotoBeans = null;

            if (babyPhotoArray.length() > 0) {
                BabyPhotoBean babyPhotoBean = null;
                babyPhotoBeans = new ArrayList<BabyPhotoBean>();
                for (int i = 0; i < babyPhotoArray.length(); i++) {

                    JSONObject babyPhotoObject = babyPhotoArray.getJSONObject(i);
                    babyPhotoBean = new BabyPhotoBean();
                    babyPhotoBean.setBabyPhotoId(babyPhotoObject.getLong("id"));
                    babyPhotoBean.setBigImagePath(babyPhotoObject.getString("bigImagePath"));
                    babyPhotoBean.setSmallImagePath(babyPhotoObject.getString("smallImagePath"));
                    babyPhotoBeans.add(babyPhotoBean);

                }
            }
            baby.setBabyPhotoBeans(babyPhotoBeans);
            BabyRecordBean babyRecordBean = null;
            // babyRecordBean may be absent or JSON null, in which case the record stays null; when
            // present it must be an array.
            if (!contextObject.isNull("babyRecordBean")) {
                JSONArray babyRecordArray = contextObject.getJSONArray("babyRecordBean");
                if (babyRecordArray.length() > 0) {
                    // Each pass builds a new record in the same variable, so the record stored
                    // afterwards comes from the last array element; an empty array leaves it null.
                    for (int i = 0; i < babyRecordArray.length(); i++) {
                        JSONObject babyRecordObject = babyRecordArray.getJSONObject(i);
                        babyRecordBean = new BabyRecordBean();
                        babyRecordBean.setBabyRecordId(babyRecordObject.getLong("id"));
                        babyRecordBean.setCondition(babyRecordObject.getInt("condition"));
                        babyRecordBean.setHeight(babyRecordObject.getDouble("height"));
                        babyRecordBean.setOutTime(babyRecordObject.getDouble("outTime"));
                        babyRecordBean.setRecordTime(babyRecordObject.getString("createDate"));
                        babyRecordBean.setWeight(babyRecordObject.getDouble("weight"));
                    }
                }

            }
            baby.setBabyRecordBean(babyRecordBean);

        } catch (JSONException e) {
            e.printStackTrace();
            baby = null;
        }

        return baby;
    }

    /**
     * 宝宝心情记录的列表
     * 
     * @param json
     * @return
     */
    public static List<BabyRecordBean> parseFindBabyRecord(JSONObject json) {
        // Null covers three cases that look the same to the caller: a code of "0", an empty
        // context array, or a failure before the first record was added.
        List<BabyRecordBean> babyRecordBeans = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return babyRecordBeans;
            }
            JSONArray contextArray = json.getJSONArray("context");
            // An empty array leaves the result null instead of an empty list.
            if (contextArray.length() > 0) {
                babyRecordBeans = new ArrayList<BabyRecordBean>();
                BabyRecordBean babyRecordBean = null;
                JSONObject babyRecordObject = null;
                for (int i = 0; i < contextArray.length(); i++) {
                    babyRecordBean = new BabyRecordBean();
                    babyRecordObject = contextArray.getJSONObject(i);
                    babyRecordBean.setBabyRecordId(babyRecordObject.getLong("id"));
                    babyRecordBean.setCondition(babyRecordObject.getInt("condition"));
                    babyRecordBean.setHeight(babyRecordObject.getDouble("height"));
                    babyRecordBean.setOutTime(babyRecordObject.getDouble("outTime"));
                    babyRecordBean.setRecordTime(babyRecordObject.getString("createDate"));
                    babyRecordBean.setWeight(babyRecordObject.getDouble("weight"));
                    babyRecordBeans.add(babyRecordBean);
                }
            }
        } catch (JSONException e) {
            // The list is not reset here, so a failure at a later element returns the records
            // parsed before it; for example, if the third element lacks weight, the first two
            // records come back.
            e.printStackTrace();
        }
        return babyRecordBeans;
    }

    /**
     * 查询用户的签名
     * 
     * @param json
     * @return
     */
    public static List<SignBean> parseFindHistoryFeeling(JSONObject json) {
        List<SignBean> signBeans = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return signBeans;
            }
            // Each context element becomes one SignBean, with the JSON key content stored through
            // setContext; an empty array yields null.
            JSONArray contextArray = json.getJSONArray("context");
            if (contextArray.length() > 0) {
                signBeans = new ArrayList<SignBean>();
                JSONObject signObject = null;
                SignBean signBean = null;
                for (int i = 0; i < contextArray.length(); i++) {
                    signObject = contextArray.getJSONObject(i);
                    signBean = new SignBean();
                    signBean.setFeelId(signObject.getLong("id"));
                    signBean.setContext(signObject.getString("content"));
                    signBean.setIsOpen(signObject.getInt("isOpen"));
                    signBean.setSignTime(signObject.getString("createDate"));
                    signBeans.add(signBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure at any element drops all signs parsed so far and returns null.
            signBeans = null;
        }
        return signBeans;
    }

    /**
     * 在线人数的表
     *
     * @param json
     * @return
     */
    public static OnLineNumberBean parseOnLineNumber(JSONObject json) {
        // Created up front, so this method never returns null: a code of "0" returns the bean with
        // its default field values.
        OnLineNumberBean number = new OnLineNumberBean();
        try {
            if ("0".equals(json.getString("code"))) {
                return number;
            }
            JSONObject contexObject = json.getJSONObject("context");
            // All seven counters are required ints under context; a missing one throws and
            // triggers the reset below.
            number.setHelpEach(contexObject.getInt("helpEach"));
            number.setHuoDong(contexObject.getInt("huoDong"));
            number.setId(contexObject.getInt("id"));
            number.setLeaveWord(contexObject.getInt("leaveWord"));
            number.setLiaoTian(contexObject.getInt("liaoTian"));
            number.setNutrition(contexObject.getInt("nutrition"));
            number.setYouJi(contexObject.getInt("youJi"));

        } catch (JSONException e) {
            e.printStackTrace();
            // A new bean replaces the partly filled one, so a failure midway yields all defaults
            // rather than a mix of read and default values.
            number = new OnLineNumberBean();
        }
        return number;
    }

    /**
     * 获取用户指定查询的游记的游记
     * 
     * @param json 游记
     * @return
     */
    public static List<YouJiBean> parseYouJiZhiDingResponse(JSONObject json) {
        List<YouJiBean> youJiBeans = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return youJiBeans;
            }
            // Each array element becomes one YouJiBean; its scalar fields are copied first, and
            // then its image strings decide whether the entry is kept.
            JSONArray contextArray = json.getJSONArray("context");
            if (contextArray.length() > 0) {
                youJiBeans = new ArrayList<YouJiBean>();
                JSONObject youJiObject = null;
                YouJiBean youJiBean = null;
                for (int i = 0; i < contextArray.length(); i++) {
                    youJiObject = contextArray.getJSONObject(i);
                    youJiBean = new YouJiBean();
                    youJiBean.setAddress(youJiObject.getString("address"));
                    youJiBean.setAttention(youJiObject.getLong("attention"));
                    youJiBean.setBrowse(youJiObject.getLong("browse"));
                    youJiBean.setCreateTime(youJiObject.getString("createTime"));
                    // getInt and getLong convert any JSON number, dropping the fractional part of
                    // a decimal, so a days value of 3.7 is stored as 3.
                    youJiBean.setDays(youJiObject.getInt("days"));
                    youJiBean.setEndContext(youJiObject.getString("endContext"));
                    youJiBean.setEvaluation(youJiObject.getString("evaluation"));
                    youJiBean.setHelpExp(youJiObject.getLong("helpExp"));
                    youJiBean.setId(youJiObject.getLong("id"));

                    youJiBean.setJudge(youJiObject.getInt("judge"));
                    youJiBean.setLoginTime(youJiObject.getLong("loginTime"));
                    youJiBean.setName(youJiObject.getString("name"));
                    youJiBean.setNote(youJiObject.getString("note"));
                    // The server key is permissions, read into setPermission, and the replays key
                    // feeds setReplys; keys must match the server spelling exactly.
                    youJiBean.setPermission(youJiObject.getInt("permissions"));
                    youJiBean.setPopularity(youJiObject.getLong("popularity"));
                    youJiBean.setPrice(youJiObject.getDouble("price"));
                    youJiBean.setReplys(youJiObject.getLong("replays"));
                    youJiBean.setStar(youJiObject.getString("star"));
                    youJiBean.setStartContext(youJiObject.getString("startContext"));
                    youJiBean.setStoreUp(youJiObject.getInt("storeUp"));
                    youJiBean.setTelephone(youJiObject.getString("telephone"));
                    youJiBean.setTitle(youJiObject.getString("title"));
                    youJiBean.setType(youJiObject.getInt("type"));
                    youJiBean.setUrbanArea(youJiObject.getInt("urbanArea"));
                    youJiBean.setUserId(youJiObject.getLong("userId"));

                    youJiBean.setUserImage(youJiObject.getString("userImage"));
                    youJiBean.setUserName(youJiObject.getString("userName"));

                    List<ExplainBean> explainBeans = new ArrayList<ExplainBean>();
                    ExplainBean explainBean = null;

                    // imageBigPath is a comma-separated list; split drops trailing empty parts, so
                    // "a,b," gives 2 parts and "" gives 1, and fewer than 3 parts skips the entry.
                    String[] imageBigPaths = youJiObject.getString("imageBigPath").split(",");
                    if (imageBigPaths.length < 3) {
                        // continue jumps past the add at the end of the loop, so such an entry is
                        // left out of the returned list rather than added without images.
                        continue;
                    }
                    String[] imageSmallPaths = youJiObject.getString("imageSmallPath").split(",");
                    if (imageSmallPaths.length < 3) {
                        continue;
                    }
                    // Explanations are separated by @#@ rather than commas; these characters have
                    // no special meaning in split's regex, so they match literally and an
                    // explanation can contain commas.
                    String[] imageExplains = youJiObject.getString("imageExplain").split("@#@");
                    if (imageExplains.length < 3) {
                        continue;
                    }

                    // The loop stops at the shortest of the three arrays. The j-th big path, small
                    // path and explanation together form one ExplainBean.
                    for (int j = 0; j < imageExplains.length && j < imageBigPaths.length && j < imageSmallPaths.length; j++) {
                        explainBean = new ExplainBean();
                        explainBean.setImageBigPath(imageBigPaths[j]);
                        explainBean.setImageSmallPath(imageSmallPaths[j]);
                        explainBean.setImageExplain(imageExplains[j]);
                        explainBeans.add(explainBean);
                    }
                    // For example, 4 big paths, 3 small paths and 5 explanations give 3
                    // ExplainBeans, and the unmatched parts are dropped.
                    youJiBean.setExplainBeans(explainBeans);

                    youJiBeans.add(youJiBean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One malformed entry discards the whole list, including entries already parsed.
            youJiBeans = null;
        }

        return youJiBeans;

    }

    /**
     * 获取用户指定查询的九点的游记
     *
     * @param json 游记
     * @return
     */
    public static List<JiuDianBean> parseJiuDianZhiDingResponse(JSONObject json) {
        List<JiuDianBean> jiuDianBeans = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return jiuDianBeans;
            }
            // Uses the same field mapping as the YouJiBean list parser plus content, producing
            // JiuDianBean entries.
            JSONArray contextArray = json.getJSONArray("context");
            if (contextArray.length() > 0) {
                jiuDianBeans = new ArrayList<JiuDianBean>();
                JSONObject jiuDianObject = null;
                JiuDianBean jiuDianBean = null;
                for (int i = 0; i < contextArray.length(); i++) {
                    jiuDianObject = contextArray.getJSONObject(i);
                    jiuDianBean = new JiuDianBean();
                    jiuDianBean.setAddress(jiuDianObject.getString("address"));
                    jiuDianBean.setAttention(jiuDianObject.getLong("attention"));
                    jiuDianBean.setBrowse(jiuDianObject.getLong("browse"));
                    jiuDianBean.setCreateTime(jiuDianObject.getString("createTime"));
                    jiuDianBean.setDays(jiuDianObject.getInt("days"));
                    jiuDianBean.setEndContext(jiuDianObject.getString("endContext"));
                    jiuDianBean.setEvaluation(jiuDianObject.getString("evaluation"));
                    jiuDianBean.setHelpExp(jiuDianObject.getLong("helpExp"));
                    jiuDianBean.setId(jiuDianObject.getLong("id"));

                    jiuDianBean.setJudge(jiuDianObject.getInt("judge"));
                    jiuDianBean.setLoginTime(jiuDianObject.getLong("loginTime"));
                    jiuDianBean.setName(jiuDianObject.getString("name"));
                    jiuDianBean.setNote(jiuDianObject.getString("note"));
                    jiuDianBean.setPermission(jiuDianObject.getInt("permissions"));
                    jiuDianBean.setPopularity(jiuDianObject.getLong("popularity"));
                    jiuDianBean.setPrice(jiuDianObject.getDouble("price"));
                    jiuDianBean.setReplys(jiuDianObject.getLong("replays"));
                    jiuDianBean.setStar(jiuDianObject.getString("star"));
                    jiuDianBean.setStartContext(jiuDianObject.getString("startContext"));
                    jiuDianBean.setStoreUp(jiuDianObject.getInt("storeUp"));
                    jiuDianBean.setTelephone(jiuDianObject.getString("telephone"));
                    jiuDianBean.setTitle(jiuDianObject.getString("title"));
                    jiuDianBean.setType(jiuDianObject.getInt("type"));
                    jiuDianBean.setUrbanArea(jiuDianObject.getInt("urbanArea"));
                    jiuDianBean.setUserId(jiuDianObject.getLong("userId"));

                    jiuDianBean.setUserImage(jiuDianObject.getString("userImage"));
                    jiuDianBean.setUserName(jiuDianObject.getString("userName"));
                    jiuDianBean.setContent(jiuDianObject.getString("content"));

                    List<JiuDianPhotoBean> jiuDianPhotoBeans = new ArrayList<JiuDianPhotoBean>();
                    JiuDianPhotoBean explainBean = null;

                    // Only the two comma-separated path lists are checked here, with no
                    // explanation string; an entry with fewer than three big or three small paths
                    // is skipped and not added.
                    String[] imageBigPaths = jiuDianObject.getString("imageBigPath").split(",");
                    if (imageBigPaths.length < 3) {
                        continue;
                    }
                    String[] imageSmallPaths = jiuDianObject.getString("imageSmallPath").split(",");
                    if (imageSmallPaths.length < 3) {
                        continue;
                    }

                    // Pairs the big and small path at the same index; for example, 5 big and 3
                    // small paths give 3 photo beans.
                    for (int j = 0; j < imageBigPaths.length && j < imageSmallPaths.length; j++) {
                        explainBean = new JiuDianPhotoBean();
                        explainBean.setImageBigPath(imageBigPaths[j]);
                        explainBean.setImageSmallPath(imageSmallPaths[j]);
                        jiuDianPhotoBeans.add(explainBean);
                    }
                    jiuDianBean.setJiuDianPhotoBeans(jiuDianPhotoBeans);

                    jiuDianBeans.add(jiuDianBean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException discards the entries parsed so far and returns null.
            jiuDianBeans = null;
        }

        return jiuDianBeans;

    }

    /**
     * 获取用户查看人气的游记的 ：游记集合
     *
     * @param json 游记
     * @return
     */
    public static List<YouJiBean> parsePublishPopularity(JSONObject json) {
        List<YouJiBean> youJiBeans = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return youJiBeans;
            }
            // Uses the same structure and filters as parseYouJiZhiDingResponse: an entry is left
            // out when its big paths, small paths or @#@-separated explanations have fewer than
            // three parts.
            JSONArray contextArray = json.getJSONArray("context");
            if (contextArray.length() > 0) {
                youJiBeans = new ArrayList<YouJiBean>();
                JSONObject youJiObject = null;
                YouJiBean youJiBean = null;
                for (int i = 0; i < contextArray.length(); i++) {
                    youJiObject = contextArray.getJSONObject(i);
                    youJiBean = new YouJiBean();
                    youJiBean.setAddress(youJiObject.getString("address"));
                    youJiBean.setAttention(youJiObject.getLong("attention"));
                    youJiBean.setBrowse(youJiObject.getLong("browse"));
                    youJiBean.setCreateTime(youJiObject.getString("createTime"));
                    youJiBean.setDays(youJiObject.getInt("days"));
                    youJiBean.setEndContext(youJiObject.getString("endContext"));
                    youJiBean.setEvaluation(youJiObject.getString("evaluation"));
                    youJiBean.setHelpExp(youJiObject.getLong("helpExp"));
                    youJiBean.setId(youJiObject.getLong("id"));

                    youJiBean.setJudge(youJiObject.getInt("judge"));
                    youJiBean.setLoginTime(youJiObject.getLong("loginTime"));
                    youJiBean.setName(youJiObject.getString("name"));
                    youJiBean.setNote(youJiObject.getString("note"));
                    youJiBean.setPermission(youJiObject.getInt("permissions"));
                    youJiBean.setPopularity(youJiObject.getLong("popularity"));
                    youJiBean.setPrice(youJiObject.getDouble("price"));
                    youJiBean.setReplys(youJiObject.getLong("replays"));
                    youJiBean.setStar(youJiObject.getString("star"));
                    youJiBean.setStartContext(youJiObject.getString("startContext"));
                    youJiBean.setStoreUp(youJiObject.getInt("storeUp"));
                    youJiBean.setTelephone(youJiObject.getString("telephone"));
                    youJiBean.setTitle(youJiObject.getString("title"));
                    youJiBean.setType(youJiObject.getInt("type"));
                    youJiBean.setUrbanArea(youJiObject.getInt("urbanArea"));
                    youJiBean.setUserId(youJiObject.getLong("userId"));

                    youJiBean.setUserImage(youJiObject.getString("userImage"));
                    youJiBean.setUserName(youJiObject.getString("userName"));

                    List<ExplainBean> explainBeans = new ArrayList<ExplainBean>();
                    ExplainBean explainBean = null;

                    String[] imageBigPaths = youJiObject.getString("imageBigPath").split(",");
                    if (imageBigPaths.length < 3) {
                        continue;
                    }
                    String[] imageSmallPaths = youJiObject.getString("imageSmallPath").split(",");
                    if (imageSmallPaths.length < 3) {
                        continue;
                    }
                    String[] imageExplains = youJiObject.getString("imageExplain").split("@#@");
                    if (imageExplains.length < 3) {
                        continue;
                    }

                    for (int j = 0; j < imageExplains.length && j < imageBigPaths.length && j < imageSmallPaths.length; j++) {
                        explainBean = new ExplainBean();
                        explainBean.setImageBigPath(imageBigPaths[j]);
                        explainBean.setImageSmallPath(imageSmallPaths[j]);
                        explainBean.setImageExplain(imageExplains[j]);
                        explainBeans.add(explainBean);
                    }
                    // Each entry that survives the three checks gets at least three ExplainBeans,
                    // since each array has at least three parts.
                    youJiBean.setExplainBeans(explainBeans);

                    youJiBeans.add(youJiBean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            youJiBeans = null;
        }

        return youJiBeans;
    }

    /**
     * 用户查看评论游记
     * 
     * @param json
     * @return
     */
    public static YouJiBean parseYouJiReplyResponse(JSONObject json) {
        YouJiBean youJiBean = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return youJiBean;
            }
            // The bean is created before context is read, and basic, hotelImage and hotelReply are
            // each optional sections that fill it in turn.
            youJiBean = new YouJiBean();
            JSONObject contextObject = json.getJSONObject("context");

            // attention sits directly under context and is required, unlike the sections below.
            youJiBean.setAttention(contextObject.getLong("attention"));

            // basic holds the scalar fields; the author ID comes from userIdRelation and the time
            // from createDate here, rather than userId and createTime as in the list parsers.
            if (!contextObject.isNull("basic")) {
                JSONObject basicObject = contextObject.getJSONObject("basic");
                youJiBean.setBrowse(basicObject.getLong("browse"));
                youJiBean.setJudge(basicObject.getInt("judge"));
                youJiBean.setCreateTime(basicObject.getString("createDate"));
                youJiBean.setDays(basicObject.getInt("days"));
                youJiBean.setNote(basicObject.getString("note"));
                youJiBean.setPrice(basicObject.getDouble("price"));
                youJiBean.setReplys(basicObject.getLong("replays"));
                youJiBean.setReplyId(basicObject.getLong("replyId"));
                youJiBean.setStartContext(basicObject.getString("startContext"));
                youJiBean.setId(basicObject.getLong("id"));
                youJiBean.setEndContext(basicObject.getString("endContext"));
                youJiBean.setTitle(basicObject.getString("title"));
                youJiBean.setType(basicObject.getInt("type"));
                youJiBean.setUserId(basicObject.getLong("userIdRelation"));
            }

            // When present, hotelImage must have at least three entries: fewer returns null at
            // once and drops everything parsed so far, while an absent key just leaves the
            // explanation list unset.
            if (!contextObject.isNull("hotelImage")) {
                JSONArray youJiPhotoArray = contextObject.getJSONArray("hotelImage");
                if (youJiPhotoArray.length() < 3) {
                    return null;
                }
                List<ExplainBean> explainBeans = new ArrayList<ExplainBean>();
                ExplainBean explainBean = null;
                JSONObject explainObject = null;
                // Images arrive here as objects with bigImagePath, smallImagePath and
                // imageExplain, rather than as joined strings that need splitting.
                for (int i = 0; i < youJiPhotoArray.length(); i++) {
                    explainBean = new ExplainBean();
                    explainObject = youJiPhotoArray.getJSONObject(i);
                    explainBean.setImageBigPath(explainObject.getString("bigImagePath"));
                    explainBean.setImageSmallPath(explainObject.getString("smallImagePath"));
                    explainBean.setImageExplain(explainObject.getString("imageExplain"));
                    explainBeans.add(explainBean);

                }
                youJiBean.setExplainBeans(explainBeans);
            }

            // Each hotelReply entry is a flat object carrying both sides of a reply: the nick,
            // image and content of the user and of the other user, plus direction.
            if (!contextObject.isNull("hotelReply")) {
                JSONArray otherReplyArray = contextObject.getJSONArray("hotelReply");
                List<OtherReplyBean> otherReplyBeans = new ArrayList<OtherReplyBean>();
                OtherReplyBean otherReplyBean = null;
                JSONObject otherReplyObject = null;
                for (int i = 0; i < otherReplyArray.length(); i++) {
                    otherReplyBean = new OtherReplyBean();
                    otherReplyObject = otherReplyArray.getJSONObject(i);
                    otherReplyBean.setOtherReplyContent(otherReplyObject.getString("otherReplyContent"));
                    otherReplyBean.setOtherUserImage(otherReplyObject.getString("otherUserImage"));
                    otherReplyBean.setDirection(otherReplyObject.getInt("direction"));
                    otherReplyBean.setUserNick(otherReplyObject.getString("userNick"));
                    otherReplyBean.setUserImage(otherReplyObject.getString("userImage"));
                    otherReplyBean.setReplyImage(otherReplyObject.getString("replyImage"));
                    otherReplyBean.setReplyContent(otherReplyObject.getString("replyContent"));
                    otherReplyBean.setOtherUserNick(otherReplyObject.getString("otherUserNick"));
                    otherReplyBean.setId(otherReplyObject.getLong("id"));
                    otherReplyBean.setOtherReplyImage(otherReplyObject.getString("otherReplyImage"));
                    otherReplyBean.setUserId(otherReplyObject.getLong("userId"));
                    otherReplyBean.setSmallReplyImage(otherReplyObject.getString("smallReplyImage"));
                    otherReplyBean.setReplyId(otherReplyObject.getLong("replyId"));
                    otherReplyBean.setCreateDate(otherReplyObject.getString("createDate"));

                    otherReplyBeans.add(otherReplyBean);

                }
                // The reply list is set even for an empty hotelReply array, giving an empty list,
                // whereas parseSendPublishReplyResponse and the two parsers after it require at
                // least one entry.
                youJiBean.setOtherReplyBeans(otherReplyBeans);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            youJiBean = null;
        }
        return youJiBean;
    }

    /**
     * 用户查看评论游记 ：返回信息
     * 
     * @param json
     * @return
     */
    public static YouJiBean parseYouJiReplyResponseToRespons(JSONObject json) {
        YouJiBean youJiBean = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return youJiBean;
            }
            youJiBean = new YouJiBean();
            // context carries three required counters, attention, browse and replays, plus an
            // optional replaysList of flat reply objects with the same keys as hotelReply entries.
            JSONObject contextObject = json.getJSONObject("context");
            youJiBean.setAttention(contextObject.getLong("attention"));
            youJiBean.setBrowse(contextObject.getLong("browse"));

            youJiBean.setReplys(contextObject.getLong("replays"));

            if (!contextObject.isNull("replaysList")) {
                JSONArray otherReplyArray = contextObject.getJSONArray("replaysList");
                List<OtherReplyBean> otherReplyBeans = new ArrayList<OtherReplyBean>();
                OtherReplyBean otherReplyBean = null;
                JSONObject otherReplyObject = null;
                for (int i = 0; i < otherReplyArray.length(); i++) {
                    otherReplyBean = new OtherReplyBean();
                    otherReplyObject = otherReplyArray.getJSONObject(i);
                    otherReplyBean.setOtherReplyContent(otherReplyObject.getString("otherReplyContent"));
                    otherReplyBean.setOtherUserImage(otherReplyObject.getString("otherUserImage"));
                    otherReplyBean.setDirection(otherReplyObject.getInt("direction"));
                    otherReplyBean.setUserNick(otherReplyObject.getString("userNick"));
                    otherReplyBean.setUserImage(otherReplyObject.getString("userImage"));
                    otherReplyBean.setReplyImage(otherReplyObject.getString("replyImage"));
                    otherReplyBean.setReplyContent(otherReplyObject.getString("replyContent"));
                    otherReplyBean.setOtherUserNick(otherReplyObject.getString("otherUserNick"));
                    otherReplyBean.setId(otherReplyObject.getLong("id"));
                    otherReplyBean.setOtherReplyImage(otherReplyObject.getString("otherReplyImage"));
                    otherReplyBean.setUserId(otherReplyObject.getLong("userId"));
                    otherReplyBean.setSmallReplyImage(otherReplyObject.getString("smallReplyImage"));
                    otherReplyBean.setReplyId(otherReplyObject.getLong("replyId"));
                    otherReplyBean.setCreateDate(otherReplyObject.getString("createDate"));

                    otherReplyBeans.add(otherReplyBean);

                }
                // An empty replaysList still sets an empty list; an absent or null one leaves the
                // replies unset.
                youJiBean.setOtherReplyBeans(otherReplyBeans);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            youJiBean = null;
        }
        return youJiBean;
    }

    /**
     * 用户查看人气的九点：查询人气大的集合
     * 
     * @param json
     * @return
     */
    public static List<JiuDianBean> parseHotelPopularity(JSONObject json) {
        List<JiuDianBean> jiuDianBeans = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return jiuDianBeans;
            }
            // context may be absent or JSON null here, which returns null without an exception,
            // unlike the other list parsers, which would throw.
            if (!json.isNull("context")) {
                JSONArray contextArray = json.getJSONArray("context");
                if (contextArray.length() > 0) {
                    jiuDianBeans = new ArrayList<JiuDianBean>();
                    JiuDianBean jiuDianBean = null;
                    JSONObject jiuDianObject = null;
                    for (int i = 0; i < contextArray.length(); i++) {
                        jiuDianObject = contextArray.getJSONObject(i);
                        jiuDianBean = new JiuDianBean();
                        // Every field below is required; a missing one throws and discards the
                        // whole list.
                        jiuDianBean.setAddress(jiuDianObject.getString("address"));// 图片服务器地址
                        jiuDianBean.setAttention(jiuDianObject.getLong("attention"));// 关注长度
                        jiuDianBean.setBrowse(jiuDianObject.getLong("browse"));// 浏览量
                        jiuDianBean.setContent(jiuDianObject.getString("content"));// 内容
                        jiuDianBean.setCreateTime(jiuDianObject.getString("createTime"));// 发表时间
                        jiuDianBean.setDays(jiuDianObject.getInt("days"));// 总共多少天
                        jiuDianBean.setEndContext(jiuDianObject.getString("endContext"));// 结束语
                        jiuDianBean.setEvaluation(jiuDianObject.getString("evaluation"));// 建议评分
                        jiuDianBean.setHelpExp(jiuDianObject.getLong("helpExp"));// V等级经验值
                        jiuDianBean.setId(jiuDianObject.getLong("id"));// 游记的ID

                        jiuDianBean.setJudge(jiuDianObject.getInt("judge"));// 1 游记 2 九点博文 3
                                                                            // 诚信堂博文
                        jiuDianBean.setLoginTime(jiuDianObject.getLong("loginTime"));// 最新用户登录时间
                        jiuDianBean.setName(jiuDianObject.getString("name"));// 发表的名称
                        jiuDianBean.setNote(jiuDianObject.getString("note"));// 标签
                        jiuDianBean.setPermission(jiuDianObject.getInt("permissions"));// 发表权限 0
                                                                                       // 用户
                                                                                       // 1
                                                                                       // VIP
                                                                                       // 2
                                                                                       // 管理员
                        jiuDianBean.setPopularity(jiuDianObject.getLong("popularity"));// 人气
                        jiuDianBean.setPrice(jiuDianObject.getDouble("price"));// 人均消费
                        jiuDianBean.setReplys(jiuDianObject.getLong("replays"));// 回复条数
                        jiuDianBean.setStar(jiuDianObject.getString("star"));// 星级
                        jiuDianBean.setStartContext(jiuDianObject.getString("startContext"));// 起始语
                        jiuDianBean.setStoreUp(jiuDianObject.getInt("storeUp"));// 收藏
                        jiuDianBean.setTelephone(jiuDianObject.getString("telephone"));// 发起人手机号

                        jiuDianBean.setTitle(jiuDianObject.getString("title"));// 九点名称
                        jiuDianBean.setType(jiuDianObject.getInt("type"));// 九点1-民宿 2-酒店
                                                                          // 3-连锁 4-日租/短租
                        jiuDianBean.setUrbanArea(jiuDianObject.getInt("urbanArea"));// 城市ID
                        jiuDianBean.setUserId(jiuDianObject.getLong("userId"));// 游记或者九点发起人的ID
                        jiuDianBean.setUserImage(jiuDianObject.getString("userImage"));// 游记或者九点发起人头像地址
                        jiuDianBean.setUserName(jiuDianObject.getString("userName"));// 游记或者九点发起人姓名

                        // 拿到图片路径
                        String[] bigImagePaths = null;
                        // A path string is split only when CommonUtil.isNotStr accepts it;
                        // otherwise its array stays null.
                        if (CommonUtil.isNotStr(jiuDianObject.getString("imageBigPath"))) {
                            bigImagePaths = jiuDianObject.getString("imageBigPath").split(",");
                        }

                        // 拿到小图标路径
                        String[] smallImagePaths = null;
                        if (CommonUtil.isNotStr(jiuDianObject.getString("imageSmallPath"))) {
                            smallImagePaths = jiuDianObject.getString("imageSmallPath").split(",");
                        }

                        List<JiuDianPhotoBean> jiuDianPhotoBeans = null;
                        // Photos are built only when both arrays exist and each has at least three
                        // parts; otherwise the entry is still added with a null photo list,
                        // whereas parseJiuDianZhiDingResponse drops such entries.
                        if (!(bigImagePaths == null || smallImagePaths == null)
                                && (bigImagePaths.length > 2 && smallImagePaths.length > 2)) {
                            jiuDianPhotoBeans = new ArrayList<JiuDianPhotoBean>();
                            JiuDianPhotoBean jiuDianPhotoBean = null;
                            // Big and small paths pair by index up to the shorter array; for
                            // example, "a,b,c,d" with "w,x,y" gives 3 photo beans.
                            for (int j = 0; j < bigImagePaths.length && j < smallImagePaths.length; j++) {
                                jiuDianPhotoBean = new JiuDianPhotoBean();
                                jiuDianPhotoBean.setImageBigPath(bigImagePaths[j]);
                                jiuDianPhotoBean.setImageSmallPath(smallImagePaths[j]);
                                jiuDianPhotoBeans.add(jiuDianPhotoBean);
                            }
                        }
                        jiuDianBean.setJiuDianPhotoBeans(jiuDianPhotoBeans);

                        jiuDianBeans.add(jiuDianBean);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jiuDianBeans = null;
        }

        return jiuDianBeans;
    }

    /**
     * 酒店详情：基本信息、主题图片和评论回复
     * 
     * @param json
     * @return
     */
    public static JiuDianBean parseHotelReply(JSONObject json) {
        JiuDianBean jiuDianBean = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return jiuDianBean;
            }

            jiuDianBean = new JiuDianBean();
            // context must be an object; basic, hotelImage and hotelReply are each optional and
            // leave their fields unset when absent or null.
            JSONObject contextObject = json.getJSONObject("context");

            // 酒店的信息
            if (!contextObject.isNull("basic")) {
                // The hotel's own fields come from basic, including latitude and longitude kept as
                // strings and the creation time taken from createDate.
                JSONObject basicObject = contextObject.getJSONObject("basic");
                jiuDianBean.setAddress(basicObject.getString("address"));// 地址
                jiuDianBean.setBabyStar(basicObject.getInt("babyStar"));// 宝宝满意度
                jiuDianBean.setBrowse(basicObject.getLong("browse"));// 浏览次数
                jiuDianBean.setChief(basicObject.getInt("chief"));// 是否首页推荐
                jiuDianBean.setContent(basicObject.getString("content"));// 内容
                jiuDianBean.setCreateTime(basicObject.getString("createDate"));// 创建时间
                jiuDianBean.setEvaluation(basicObject.getString("evaluation"));// 评论总数
                jiuDianBean.setId(basicObject.getLong("id"));// 酒店ID
                jiuDianBean.setJudge(basicObject.getInt("judge"));// 判断
                jiuDianBean.setLatitude(basicObject.getString("latitude"));// 纬度
                jiuDianBean.setLongitude(basicObject.getString("longitude"));// 经度
                jiuDianBean.setName(basicObject.getString("name"));// 酒店名称
                jiuDianBean.setNote(basicObject.getString("note"));// 标签
                jiuDianBean.setPopularity(basicObject.getLong("popularity"));// 人气
                jiuDianBean.setPrice(basicObject.getDouble("price"));// 价格
                jiuDianBean.setReplys(basicObject.getLong("replays"));// 回复数量
                jiuDianBean.setStar(basicObject.getString("star"));// 星级
                jiuDianBean.setTelephone(basicObject.getString("telephone"));// 电话
                jiuDianBean.setType(basicObject.getInt("type"));// 类型 1 民宿 2 酒店 3 连锁 4 日租

            }

            // 主题图片
            if (!contextObject.isNull("hotelImage")) {
                JSONArray hotelImageArray = contextObject.getJSONArray("hotelImage");
                // An empty hotelImage array leaves all five theme lists unset; a non-empty one
                // sets all five, and some of them may be empty.
                if (hotelImageArray.length() > 0) {
                    JSONObject themeTypeObject = null;
                    List<JiuDianPhotoBean> themeTypeOne = new ArrayList<JiuDianPhotoBean>();
                    List<JiuDianPhotoBean> themeTypeTwo = new ArrayList<JiuDianPhotoBean>();
                    List<JiuDianPhotoBean> themeTypeThree = new ArrayList<JiuDianPhotoBean>();
                    List<JiuDianPhotoBean> themeTypeFour = new ArrayList<JiuDianPhotoBean>();
                    List<JiuDianPhotoBean> themeTypeFive = new ArrayList<JiuDianPhotoBean>();
                    for (int i = 0; i < hotelImageArray.length(); i++) {
                        themeTypeObject = hotelImageArray.getJSONObject(i);
                        JiuDianPhotoBean jiuDianPhotoBean = new JiuDianPhotoBean();
                        // themeType chooses the bucket; a value outside 1 to 5 still builds a
                        // bean, but no case adds it. For example, themes 1, 1, 3 and 7 give two
                        // photos in the first list, one in the third, and none for the 7.
                        int themeType = themeTypeObject.getInt("themeType");
                        jiuDianPhotoBean.setThemeType(themeType);
                        jiuDianPhotoBean.setImageBigPath(themeTypeObject.getString("imageBigPath"));
                        jiuDianPhotoBean.setImageSmallPath(themeTypeObject.getString("imageSmallPath"));
                        switch (themeType) {
                            case 1:
                                themeTypeOne.add(jiuDianPhotoBean);
                                break;
                            case 2:
                                themeTypeTwo.add(jiuDianPhotoBean);
                                break;
                            case 3:
                                themeTypeThree.add(jiuDianPhotoBean);
                                break;
                            case 4:
                                themeTypeFour.add(jiuDianPhotoBean);
                                break;
                            case 5:
                                themeTypeFive.add(jiuDianPhotoBean);
                                break;
                        }
                    }
                    jiuDianBean.setThemeTypeOne(themeTypeOne);
                    jiuDianBean.setThemeTypeTwo(themeTypeTwo);
                    jiuDianBean.setThemeTypeThree(themeTypeThree);
                    jiuDianBean.setThemeTypeFour(themeTypeFour);
                    jiuDianBean.setThemeTypeFive(themeTypeFive);
                }
            }

            // 评论回复的集合
            if (!contextObject.isNull("hotelReply")) {
                // Each hotelReply entry is a flat object with the same keys as in
                // parseYouJiReplyResponse, and an empty array still sets an empty list.
                JSONArray otherReplyArray = contextObject.getJSONArray("hotelReply");
                List<OtherReplyBean> otherReplyBeans = new ArrayList<OtherReplyBean>();
                OtherReplyBean otherReplyBean = null;
                JSONObject otherArray = null;
                for (int i = 0; i < otherReplyArray.length(); i++) {
                    otherArray = otherReplyArray.getJSONObject(i);
                    otherReplyBean = new OtherReplyBean();
                    otherReplyBean.setOtherReplyContent(otherArray.getString("otherReplyContent"));
                    otherReplyBean.setOtherUserImage(otherArray.getString("otherUserImage"));
                    otherReplyBean.setDirection(otherArray.getInt("direction"));
                    otherReplyBean.setUserNick(otherArray.getString("userNick"));
                    otherReplyBean.setUserImage(otherArray.getString("userImage"));
                    otherReplyBean.setReplyImage(otherArray.getString("replyImage"));
                    otherReplyBean.setReplyContent(otherArray.getString("replyContent"));
                    otherReplyBean.setOtherUserNick(otherArray.getString("otherUserNick"));
                    otherReplyBean.setId(otherArray.getLong("id"));
                    otherReplyBean.setOtherReplyImage(otherArray.getString("otherReplyImage"));
                    otherReplyBean.setUserId(otherArray.getLong("userId"));
                    otherReplyBean.setSmallReplyImage(otherArray.getString("smallReplyImage"));
                    otherReplyBean.setReplyId(otherArray.getLong("replyId"));

                    otherReplyBean.setCreateDate(otherArray.getString("createDate"));

                    otherReplyBeans.add(otherReplyBean);
                }
                jiuDianBean.setOtherReplyBeans(otherReplyBeans);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            jiuDianBean = null;
        }
        return jiuDianBean;
    }

    /**
     * 游记发表评论回复
     * 
     * @param json
     * @return
     */
    public static YouJiBean parseSendPublishReplyResponse(JSONObject json) {
        YouJiBean youJiBean = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return youJiBean;
            }
            // context must hold the three required counters before the optional replaysList is
            // read.
            JSONObject contextObject = json.getJSONObject("context");
            youJiBean = new YouJiBean();
            youJiBean.setAttention(contextObject.getLong("attention"));
            youJiBean.setBrowse(contextObject.getLong("browse"));
            youJiBean.setReplys(contextObject.getLong("replays"));
            if (!contextObject.isNull("replaysList")) {
                // Each replaysList entry is a two-element array: index 0 is the reply record and
                // index 1 the replying user; an entry with fewer than two elements throws and the
                // result becomes null.
                JSONArray replyArray = contextObject.getJSONArray("replaysList");
                // An empty replaysList leaves the reply list unset rather than empty.
                if (replyArray.length() > 0) {
                    JSONArray objectArray = null;
                    JSONObject replyobjectArray = null, userobjectArray = null;
                    List<OtherReplyBean> otherReplyBeans = new ArrayList<OtherReplyBean>();
                    OtherReplyBean otherReplyBean = null;
                    for (int i = 0; i < replyArray.length(); i++) {
                        otherReplyBean = new OtherReplyBean();
                        objectArray = replyArray.getJSONArray(i);
                        replyobjectArray = objectArray.getJSONObject(0);
                        userobjectArray = objectArray.getJSONObject(1);

                        // The nick, small header image and user ID come from the user object, and
                        // the remaining fields come from the reply object.
                        otherReplyBean.setUserNick(userobjectArray.getString("nick"));// 昵称
                        otherReplyBean.setUserImage(userobjectArray.getString("headerImgPath"));// 头像
                        otherReplyBean.setReplyImage(replyobjectArray.getString("replyBigImagePath"));// 回复大图
                        otherReplyBean.setReplyContent(replyobjectArray.getString("replyContent"));// 回复内容
                        // The bean's id is the reply's publishId, while replyId takes the reply
                        // record's own id.
                        otherReplyBean.setId(replyobjectArray.getLong("publishId"));
                        otherReplyBean.setUserId(userobjectArray.getLong("id"));// 用户ID
                        otherReplyBean.setSmallReplyImage(replyobjectArray.getString("replySmallImagePath"));// 回复小图
                        otherReplyBean.setReplyId(replyobjectArray.getLong("id"));// 回复ID
                        otherReplyBean.setCreateDate(replyobjectArray.getString("createDate"));// 创建时间

                        otherReplyBeans.add(otherReplyBean);
                    }
                    youJiBean.setOtherReplyBeans(otherReplyBeans);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure drops the counters and replies read so far and returns null.
            youJiBean = null;
        }
        return youJiBean;
    }

    /**
     * 酒店评论回复的查询
     *
     * @param json
     * @return
     */
    public static JiuDianBean parseSendHotelReplyResponseToResponse(JSONObject json) {
        JiuDianBean jiuDianBean = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return jiuDianBean;
            }
            JSONObject contextObject = json.getJSONObject("context");
            jiuDianBean = new JiuDianBean();
            jiuDianBean.setAttention(contextObject.getLong("attention"));
            jiuDianBean.setBrowse(contextObject.getLong("browse"));
            jiuDianBean.setReplys(contextObject.getLong("replays"));
            if (!contextObject.isNull("replaysList")) {
                // Uses the same two-element layout as parseSendPublishReplyResponse, but the user
                // image comes from headerBigImgPath and the bean's id from hotelId.
                JSONArray replyArray = contextObject.getJSONArray("replaysList");
                // An empty replaysList leaves the reply list unset.
                if (replyArray.length() > 0) {
                    JSONArray objectArray = null;
                    JSONObject replyobjectArray = null, userojectArray = null;
                    List<OtherReplyBean> otherReplyBeans = new ArrayList<OtherReplyBean>();
                    OtherReplyBean otherReplyBean = null;
                    for (int i = 0; i < replyArray.length(); i++) {
                        otherReplyBean = new OtherReplyBean();
                        objectArray = replyArray.getJSONArray(i);
                        replyobjectArray = objectArray.getJSONObject(0);
                        userojectArray = objectArray.getJSONObject(1);

                        otherReplyBean.setUserNick(userojectArray.getString("nick"));
                        otherReplyBean.setUserImage(userojectArray.getString("headerBigImgPath"));
                        otherReplyBean.setReplyImage(replyobjectArray.getString("replyBigImagePath"));
                        otherReplyBean.setReplyContent(replyobjectArray.getString("replyContent"));
                        otherReplyBean.setId(replyobjectArray.getLong("hotelId"));
                        otherReplyBean.setUserId(userojectArray.getLong("id"));
                        otherReplyBean.setSmallReplyImage(replyobjectArray.getString("replySmallImagePath"));
                        otherReplyBean.setReplyId(replyobjectArray.getLong("id"));
                        otherReplyBean.setCreateDate(replyobjectArray.getString("createDate"));

                        otherReplyBeans.add(otherReplyBean);
                    }
                    jiuDianBean.setOtherReplyBeans(otherReplyBeans);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            jiuDianBean = null;
        }
        return jiuDianBean;
    }

    /**
     * 酒店发表评论信息
     * 
     * @param json
     * @return
     */
    public static JiuDianBean parseSendHotelReplyResponse(JSONObject json) {
        JiuDianBean jiuDianBean = null;
        try {
            if ("0".equals(json.getString("code"))) {
                return jiuDianBean;
            }
            // Reads the same three required counters as the other reply-list parsers.
            JSONObject contextObject = json.getJSONObject("context");
            jiuDianBean = new JiuDianBean();
            jiuDianBean.setAttention(contextObject.getLong("attention"));
            jiuDianBean.setBrowse(contextObject.getLong("browse"));
            jiuDianBean.setReplys(contextObject.getLong("replays"));

            if (!contextObject.isNull("replaysList")) {
                // Here replaysList holds flat reply objects rather than pairs, with the same keys
                // as hotelReply entries in parseHotelReply.
                JSONArray replyArray = contextObject.getJSONArray("replaysList");
                // An empty array leaves the reply list unset, unlike parseHotelReply, which sets
                // an empty list.
                if (replyArray.length() > 0) {
                    JSONObject objectArray = null;
                    OtherReplyBean otherReplyBean = null;
                    List<OtherReplyBean> otherReplyBeans = new ArrayList<OtherReplyBean>();
                    for (int i = 0; i < replyArray.length(); i++) {
                        otherReplyBean = new OtherReplyBean();
                        objectArray = replyArray.getJSONObject(i);
                        otherReplyBean.setOtherReplyContent(objectArray.getString("otherReplyContent"));
                        otherReplyBean.setOtherUserImage(objectArray.getString("otherUserImage"));
                        otherReplyBean.setDirection(objectArray.getInt("direction"));
                        otherReplyBean.setUserNick(objectArray.getString("userNick"));
                        otherReplyBean.setUserImage(objectArray.getString("userImage"));
                        otherReplyBean.setReplyImage(objectArray.getString("replyImage"));
                        otherReplyBean.setReplyContent(objectArray.getString("replyContent"));
                        otherReplyBean.setOtherUserNick(objectArray.getString("otherUserNick"));
                        otherReplyBean.setId(objectArray.getLong("id"));
                        otherReplyBean.setOtherReplyImage(objectArray.getString("otherReplyImage"));
                        otherReplyBean.setUserId(objectArray.getLong("userId"));
                        otherReplyBean.setSmallReplyImage(objectArray.getString("smallReplyImage"));
                        otherReplyBean.setReplyId(objectArray.getLong("replyId"));

                        otherReplyBean.setCreateDate(objectArray.getString("createDate"));

                        otherReplyBeans.add(otherReplyBean);
                    }
                    jiuDianBean.setOtherReplyBeans(otherReplyBeans);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException discards the bean, so callers get either every required field or
            // null.
            jiuDianBean = null;
        }
        return jiuDianBean;
    }

}
