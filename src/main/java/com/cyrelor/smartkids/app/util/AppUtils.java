/*
 * Gathers shared constants in one class with no methods: string keys named for user, login and
 * baby fields, a canned failure response, two integer codes, a time limit in milliseconds and a
 * long set of action strings. Each action constant's value is the same text as its own name, so a
 * received string equals one of them only with that exact spelling. Every field is a compile-time
 * constant that Java inlines into the classes that read it, so changing a value means recompiling
 * those classes too.
 */
package com.cyrelor.smartkids.app.util;

public class AppUtils {
    /**
     * Lowercase snake_case key strings; each value must stay unique within this group, or two
     * fields would be indistinguishable to any code that compares them.
     */
    public static final String BABY_SEX = "baby_sex";
    public static final String BABY_BIRTHDAY = "baby_birthday";
    public static final String BIRTHDAY_FLAG_ONE = "birthday_flag_one";
    public static final String BIRTHDAY_FLAG_TWO = "birthday_flag_two";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String LOGIN_PHONE = "login_phone";
    public static final String LOGIN_PASSWORD = "login_password";
    public static final String LOGIN_TIME = "login_time";
    public static final String USER_SMALL_HEADER = "user_small_header";
    public static final String USER_BIG_HEADER = "user_big_header";
    /**
     * From here the key spelling changes: these values are upper case and repeat their names, so
     * callers should use the constants rather than retyping a lowercase form.
     */
    public static final String IS_TOURIST_LOGIN="IS_TOURIST_LOGIN";
    public static final String AUTO_LOGIN="AUTO_LOGIN";
    /**
     * The value is a short string that does not repeat the field name; refer to it only through
     * this constant.
     */
    public static final String ANDROID_VERSION="ANDR";
    public static final String REQUEST_TIME="request_time";
    /**
     * A fixed JSON object literal whose string fields code and context are both "0"; the inner
     * quotes are escaped so the Java literal holds valid JSON text.
     */
    public static final String FAILURE_RESULT="{\"code\":\"0\",\"context\":\"0\"}";
    public static final String USER_ID="user_id";
    public static final String OPEN_ID="open_id";
    public static final String APP_INFO="smartkids_info";
    public static final String MAIN_BG="main_bg";
    public static final String HELP_EXP="help_exp";

    /**
     * Two distinct int codes, 1 and 2; only their difference from each other is defined here, and
     * neither is zero.
     */
    public static final int CREATE_BABY=1;
    public static final int FIND_BABY=2;

    /**
     * 30*60*1000 is evaluated in int arithmetic as 1,800,000, well within int range, before
     * widening to long; it equals thirty minutes in milliseconds.
     */
    public static final long OUT_OF_TIME_MILLIONS = 30*60*1000;

    /**
     * Action strings grouped by prefix (HUA_TI_FENG_SHANG, YOU_JI, HU_ZHU, YUN_MA, YING_YANG,
     * JIU_DIAN, HUO_DONG) with variants such as TYPE, EDIT, REN_QI and ZHI_DING; a new entry
     * should keep value and name identical so no two constants collide.
     */
    public static final String ACTION_CHANGE="ACTION_CHANGE";
    public static final String ACTION_PICTURE="ACTION_PICTURE";
    public static final String ACTION_CHANGE_BABY_BASIC_INFO="ACTION_CHANGE_BABY_BASIC_INFO";
    public static final String ACTION_CHANGE_BABY_BASIC_RECORD="ACTION_CHANGE_BABY_BASIC_RECORD";
    public static final String ACTION_FIND_SQUARE_ONLINE_NUMBER="ACTION_FIND_SQUARE_ONLINE_NUMBER";
    public static final String ACTION_FIND_HEALTH_ONLINE_NUMBER="ACTION_FIND_HEALTH_ONLINE_NUMBER";
    public static final String ACTION_HUA_TI_FENG_SHANG_REN_QI="ACTION_HUA_TI_FENG_SHANG_REN_QI";
    public static final String ACTION_HUA_TI_FENG_SHANG_TYPE_ONE="ACTION_HUA_TI_FENG_SHANG_TYPE_ONE";
    public static final String ACTION_HUA_TI_FENG_SHANG_TYPE_TWO="ACTION_HUA_TI_FENG_SHANG_TYPE_TWO";
    public static final String ACTION_HUA_TI_FENG_SHANG_TYPE_THEREE="ACTION_HUA_TI_FENG_SHANG_TYPE_THEREE";
    public static final String ACTION_HUA_TI_FENG_SHANG_EDIT_ONE="ACTION_HUA_TI_FENG_SHANG_EDIT_ONE";
    public static final String ACTION_HUA_TI_FENG_SHANG_EDIT_TWO="ACTION_HUA_TI_FENG_SHANG_EDIT_TWO";
    public static final String ACTION_HUA_TI_FENG_SHANG_EDIT_THREE="ACTION_HUA_TI_FENG_SHANG_EDIT_THREE";
    public static final String ACTION_YOU_JI_DETAIL_REN_QI="ACTION_YOU_JI_DETAIL_REN_QI";
    public static final String ACTION_HU_ZHU_REN_QI="ACTION_HU_ZHU_REN_QI";
    public static final String ACTION_YUN_MA_REN_QI="ACTION_YUN_MA_REN_QI";
    public static final String ACTION_YING_YANG_REN_QI="ACTION_YING_YANG_REN_QI";
    public static final String ACTION_JIU_DIAN_DETAIL_REN_QI="ACTION_JIU_DIAN_DETAIL_REN_QI";
    public static final String ACTION_YOU_JI_DETAIL_BIN_FEN="ACTION_YOU_JI_DETAIL_BIN_FEN";
    public static final String ACTION_YOU_JI_DETAIL_TIE_SHI="ACTION_YOU_JI_DETAIL_TIE_SHI";
    public static final String ACTION_YOU_JI_DETAIL_TUAN_YOU="ACTION_YOU_JI_DETAIL_TUAN_YOU";
    public static final String ACTION_YOU_JI_DETAIL_ZHI_DING="ACTION_YOU_JI_DETAIL_ZHI_DING";
    public static final String ACTION_HUA_TI_FENG_SHANG_ZHI_DING="ACTION_HUA_TI_FENG_SHANG_ZHI_DING";
    public static final String ACTION_HU_ZHU_ZHI_DING="ACTION_HU_ZHU_ZHI_DING";
    public static final String ACTION_YING_YANG_ZHI_DING="ACTION_YING_YANG_ZHI_DING";
    public static final String ACTION_JIU_DIAN_DETAIL_ZHI_DING="ACTION_JIU_DIAN_DETAIL_ZHI_DING";
    public static final String ACTION_JIU_DIAN_DETAIL_GUAN_JING="ACTION_JIU_DIAN_DETAIL_GUAN_JING";
    public static final String ACTION_JIU_DIAN_DETAIL_KAI_XIN="ACTION_JIU_DIAN_DETAIL_KAI_XIN";
    public static final String ACTION_JIU_DIAN_DETAIL_TE_SE="ACTION_JIU_DIAN_DETAIL_TE_SE";
    public static final String ACTION_HUO_DONG_TYPE_ONE="ACTION_HUO_DONG_TYPE_ONE";
    public static final String ACTION_HUO_DONG_TYPE_TWO="ACTION_HUO_DONG_TYPE_TWO";
    public static final String ACTION_HUO_DONG_TYPE_THREE="ACTION_HUO_DONG_TYPE_THREE";
    public static final String ACTION_HUO_DONG_REN_QI="ACTION_HUO_DONG_REN_QI";
    public static final String ACTION_HUO_DONG_ZHI_DING="ACTION_HUO_DONG_ZHI_DING";
    public static final String ACTION_HU_ZHU_TYPE_ONE="ACTION_HU_ZHU_TYPE_ONE";
    public static final String ACTION_HU_ZHU_TYPE_TWO="ACTION_HU_ZHU_TYPE_TWO";
    public static final String ACTION_HU_ZHU_TYPE_THREE="ACTION_HU_ZHU_TYPE_THREE";
    public static final String ACTION_HU_ZHU_EDIT="ACTION_HU_ZHU_EDIT";
    public static final String ACTION_YUN_MA_TYPE_ONE="ACTION_YUN_MA_TYPE_ONE";
    public static final String ACTION_YUN_MA_TYPE_TWO="ACTION_YUN_MA_TYPE_TWO";
    public static final String ACTION_YUN_MA_TYPE_THREE="ACTION_YUN_MA_TYPE_THREE";
    public static final String ACTION_YING_YANG_TYPE_ONE="ACTION_YING_YANG_TYPE_ONE";
    public static final String ACTION_YING_YANG_TYPE_TWO="ACTION_YING_YANG_TYPE_TWO";
    public static final String ACTION_YING_YANG_TYPE_THREE="ACTION_YING_YANG_TYPE_THREE";
    public static final String ACTION_YING_YANG_EDIT_ONE="ACTION_YING_YANG_EDIT_ONE";
    public static final String ACTION_YING_YANG_EDIT_TWO="ACTION_YING_YANG_EDIT_TWO";
    public static final String ACTION_YING_YANG_EDIT_THREE="ACTION_YING_YANG_EDIT_THREE";
    public static final String ACTION_YOU_JI_EDIT_BIN_FEN="ACTION_YOU_JI_EDIT_BIN_FEN";
    public static final String ACTION_YOU_JI_EDIT_TIE_SHI="ACTION_YOU_JI_EDIT_TIE_SHI";
    public static final String ACTION_YOU_JI_EDIT_TUAN_YOU="ACTION_YOU_JI_EDIT_TUAN_YOU";
    /**
     * This one stands outside the grouped prefixes above but follows the same name-equals-value
     * rule.
     */
    public static final String ACTION_LEAVE_WORD_EDIT="ACTION_LEAVE_WORD_EDIT";
}
