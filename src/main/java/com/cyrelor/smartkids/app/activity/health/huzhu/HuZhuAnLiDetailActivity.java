/*
 * Shows one help-each case: the poster's header, level badges, title, content, answer and time
 * come from the launching Intent, while the reply list is fetched from the server and rebuilt into
 * viewReply. doOnCreate runs initView, setData and setListener in that order, because setData and
 * the listeners use the views that initView looks up. Every network action (reply list, top-level
 * reply, second-level reply, follow, collect) first starts the progress dialog. It then either
 * executes its task or hands it to startLogin when isOutOfOperateTime is true, and its callbacks
 * stop the dialog. The fields replys, last, hasAttention and hasCollect carry state between loads
 * and toggles, and doOnDestroy broadcasts the final flags and counts.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.HelpEachReplyBean;
import com.cyrelor.smartkids.app.task.AttentionPersionalTask;
import com.cyrelor.smartkids.app.task.CollectionPostTask;
import com.cyrelor.smartkids.app.task.SendReplyTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener itself so onRefresh can drive paging of replies;
 * InflateParams is suppressed because createView inflates reply rows with a null parent.
 */
@SuppressLint("InflateParams")
public class HuZhuAnLiDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    /**
     * Case type from the Intent, sent with every reply query and reply, passed as the collection
     * type and put in the share link; the collect handler parses it as an int, so it must be
     * numeric there.
     */
    private String replyType;
    private View btnBack;
    private ImageView ivHuZhuDetailUserIcon;
    private TextView tvHuZhuDetailUserDescription;
    private TextView tvHuZhuDetailUserNick;
    private ImageView ivHuZhuDetailTotalLeve;
    private ImageView ivHuZhuDetailNormalLeve;
    private ImageView ivHuZhuDetailHelpLevel;
    private ImageView ivHuZhuDetailAttention;
    private ImageView ivHuZhuDetailCollection;
    private ImageView ivHuZhuDetailShare;
    private TextView tvHuZhuDetailCaseTitle;
    private TextView tvHuZhuDetailCaseContent;
    private EditText etSendmsgContent;
    private ImageView ivSendoneImg;
    private ImageView ivSendoneSend;
    private LinearLayout viewReply;
    /**
     * Id of the signed-in user from shared preferences; when it equals userId, the poster, the
     * follow and collect buttons are disabled.
     */
    private long loginId;
    private long userId;
    private PullToRefreshScrollView scrollView;
    /**
     * Guards onRefresh against re-entry; it is set and cleared within the same call, because the
     * fetch itself runs asynchronously.
     */
    private boolean isRefreshing;
    private String id;
    /**
     * Follow and collect flags kept as strings: "0" means not yet, and after a successful toggle
     * they flip between "0" and "1"; any other value is drawn as selected and is never changed by
     * a toggle.
     */
    private String hasAttention;
    private String hasCollect;
    /**
     * Read and reply totals from the last reply-list response; replies also numbers the floors in
     * createView, and both are broadcast on destroy.
     */
    private long readers;
    private long replies;
    /**
     * Accumulated reply beans in display order; pull-up pages are appended, while a pull-down or a
     * successful reply replaces it with a fresh list before parsing.
     */
    private List<HelpEachReplyBean> replys;
    /**
     * Id of the last bean in replys, used as the paging cursor for pull-up loads; 0 means the
     * first page and leaves the id parameter out of the query.
     */
    private long last;
    /**
     * Broadcast action supplied by the caller through the Intent, used only in doOnDestroy.
     */
    private String action;
    private View viewAppDetailMain;
    private String postUserNick;
    /**
     * Badge tables indexed by RuleUtil results: grades[1] must be 0..3 for this one, and grades[2]
     * and the integral result must be 0..4 for the next two, or setData throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] yezhiimage = {R.drawable.big_level_1, R.drawable.big_level_2,
            R.drawable.big_level_3, R.drawable.big_level_4};
    private int[] denjiimage = {R.drawable.lv1, R.drawable.lv2,
            R.drawable.lv3, R.drawable.lv4,
            R.drawable.lv5,};
    private int[] jinyanimage = {R.drawable.tag1, R.drawable.tag2,
            R.drawable.tag3, R.drawable.tag4,
            R.drawable.tag5,};

    private TextView tvHuZhuDetailCaseAnswer;
    private ImageUtil imageUtil = new ImageUtil();
    /**
     * Hidden when the content is swiped up and shown when swiped down; a pull-down refresh also
     * hides it.
     */
    private View target;
    /**
     * Input of the most recently opened second-level reply dialog; each showMyDialog call replaces
     * it.
     */
    private EditText et;
    private String title;
    private String helpEachContent;
    private TextView tvTime;

    @Override
    public void doOnCreate(Bundle bundle) {
        setContentView(R.layout.app_detail_acitivity_six);

        initView();
        setData();
        setListener();
    }

    private void initView() {
        target = findViewById(R.id.scroll_view_app_detail_activity_six_include);
        btnBack = findViewById(R.id.btn_detail_back);
        ivHuZhuDetailUserIcon = (ImageView) findViewById(R.id.iv_app_detail_user_header_small_path);
        tvHuZhuDetailUserNick = (TextView) findViewById(R.id.tv_app_detail_user_nick);
        tvHuZhuDetailUserDescription = (TextView) findViewById(R.id.tv_app_detail_user_baby_birthday_description);
        ivHuZhuDetailTotalLeve = (ImageView) findViewById(R.id.iv_app_detail_user_total_level);
        ivHuZhuDetailNormalLeve = (ImageView) findViewById(R.id.iv_app_detail_user_normal_level);
        ivHuZhuDetailHelpLevel = (ImageView) findViewById(R.id.iv_app_detail_user_help_level);
        ivHuZhuDetailAttention = (ImageView) findViewById(R.id.btn_app_detail_user_attention);
        ivHuZhuDetailCollection = (ImageView) findViewById(R.id.btn_app_detail_user_collection);
        ivHuZhuDetailShare = (ImageView) findViewById(R.id.btn_app_detail_user_share);
        tvHuZhuDetailCaseTitle = (TextView) findViewById(R.id.tv_huzhu_detail_case_title);
        tvHuZhuDetailCaseContent = (TextView) findViewById(R.id.tv_huzhu_detail_case_content);
        tvHuZhuDetailCaseAnswer = (TextView) findViewById(R.id.tv_huzhu_detail_caseAnswer);
        tvTime = (TextView) findViewById(R.id.tv_huzhu_detail_time);
        etSendmsgContent = (EditText) findViewById(R.id.et_app_reply_send_one_content);
        ivSendoneImg = (ImageView) findViewById(R.id.btn_app_reply_send_one_img);
        // The image attach button is hidden, so replies from this screen are text only.
        ivSendoneImg.setVisibility(View.GONE);
        ivSendoneSend = (ImageView) findViewById(R.id.btn_app_reply_send_one_send);
        viewReply = (LinearLayout) findViewById(R.id.view_an_li_reply_list);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_app_detail_activity_six);
        // This activity receives both pull-down and pull-up refresh events and tells them apart in
        // onRefresh.
        scrollView.setOnRefreshListener(this);
        viewAppDetailMain = findViewById(R.id.view_app_detail_activity_six_main);
    }

    /**
     * Fills the header from Intent extras and ends by loading the first page of replies.
     * loginTime, helpExp and userIdRelation are parsed as numbers, so a missing or non-numeric
     * value throws NumberFormatException during onCreate.
     */
    private void setData() {
        Intent intent = getIntent();
        String headPath = intent.getStringExtra("headerImgPath");//发布者的头像
        //头像
        if (CommonUtil.isNotStr(headPath)) {
            // A non-empty relative path is appended to the server base; otherwise the default head
            // image is shown.
            imageUtil.loadingImagechange("http://api.example/smart/" + headPath, ivHuZhuDetailUserIcon);
        } else {
            ivHuZhuDetailUserIcon.setImageResource(R.drawable.head_bg);
        }

        postUserNick = intent.getStringExtra("nick");
        //昵称
        tvHuZhuDetailUserNick.setText(postUserNick);
        //权限
        setPermissions(intent.getStringExtra("permissions"), intent.getStringExtra("note"));

        title = intent.getStringExtra("helpEachTitle");
        //问题标题
        tvHuZhuDetailCaseTitle.setText(title);
        //问题详情
        helpEachContent = intent.getStringExtra("helpEachContent");
        tvHuZhuDetailCaseContent.setText(helpEachContent);
        //回复
        tvHuZhuDetailCaseAnswer.setText(intent.getStringExtra("caseAnswer"));
        //发帖时间
        if (CommonUtil.isNotStr(intent.getStringExtra("createDate"))) {
            // The full server timestamp is reparsed and shown without year and seconds; when
            // createDate is empty the time view keeps its layout text.
            Date date = CommonUtil.parseTime(intent.getStringExtra("createDate"), "yyyy-MM-dd HH:mm:ss");
            tvTime.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));
        }

        //用户等级
        long time = Integer.parseInt(intent.getStringExtra("loginTime"));
        long[] grades = RuleUtil.gradeDispose(time);
        ivHuZhuDetailTotalLeve.setImageResource(yezhiimage[(int) grades[1]]);
        ivHuZhuDetailNormalLeve.setImageResource(denjiimage[(int) grades[2]]);
        //助人力值
        long help = Integer.parseInt(intent.getStringExtra("helpExp"));
        // Only element 0 of the integral result is used, to pick the help badge.
        int[] b = RuleUtil.integral(help);
        ivHuZhuDetailHelpLevel.setImageResource(jinyanimage[b[0]]);


        replyType = intent.getStringExtra("helpEachType");

        // Poster id, used for the reply query, the follow request and the own-post check below.
        userId = Long.parseLong(intent.getStringExtra("userIdRelation"));//发布者的id
        loginId = SharedPreferencesUtils.getLong(this, "smartkids_info", "user_id");
        hasAttention = intent.getStringExtra("hasAttention");
        hasCollect = intent.getStringExtra("hasCollect");
        id = intent.getStringExtra("id");
        //根据用户id与发布者id 设置关注和收藏
        if (userId == loginId) {
            //禁用
            ivHuZhuDetailAttention.setEnabled(false);
            ivHuZhuDetailCollection.setEnabled(false);
        } else {
            //启用
            ivHuZhuDetailAttention.setEnabled(true);
            ivHuZhuDetailCollection.setEnabled(true);
            //判断是否关注
            if ("0".equals(hasAttention)) {
                ivHuZhuDetailAttention.setImageResource(R.drawable.attention);
            } else {
                ivHuZhuDetailAttention.setImageResource(R.drawable.attention_selected);
            }
            //判断是否收藏
            if ("0".equals(hasCollect)) {
                ivHuZhuDetailCollection.setImageResource(R.drawable.collection);
            } else {
                ivHuZhuDetailCollection.setImageResource(R.drawable.collection_selected);
            }
        }

        action = intent.getStringExtra("action");

        // These extras are read but their values are discarded; readers and replies come from the
        // reply-list response instead.
        intent.getStringExtra("helpEachReaders");//阅读量
        intent.getStringExtra("helpEachReplies");//回复量
        intent.getStringExtra("headerBigImgPath");//图片
        // Cursor 0 with direction 0 requests the first page, with neither id nor upDown in the
        // query.
        last = 0;
        getData(last, 0);
    }

    /**
     * Queries the reply list for this case. reply is the cursor id and direction the paging mode;
     * each is added only when non-zero, e.g. getData(57, 2) sends id=57 and upDown=2 while
     * getData(0, 0) sends neither. The success callback feeds checkReplyList, which appends to
     * replys, so callers reset replys first when they want a fresh list.
     */
    private void getData(long reply, int direction) {
        String url = "http://api.example/smart/health/helpEach/findReplyList";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("helpEachId", id);
        // The query carries the poster's id, not the signed-in user's.
        map.put("userIdRelation", userId + "");//查询
        map.put("replyType", replyType);
        map.put("code", "ios");
        if (reply != 0) {//根据id刷新
            map.put("id", reply + "");
        }
        if (direction != 0) {//判断是上拉还是下拉 上拉=2
            map.put("upDown", direction + "");
        }
        // The dialog is started before the login check, so it is also shown when the task goes to
        // startLogin; both callbacks stop it.
        startProgressDialog();
        SendReplyTask sendReplyTask = new SendReplyTask(url, map, new SendReplyTask.SendReplyListener() {
            @Override
            public void doSuccess(JSONObject json) throws JSONException {
                HuZhuAnLiDetailActivity.this.stopProgressDialog();
                HuZhuAnLiDetailActivity.this.saveRequestTime();
                HuZhuAnLiDetailActivity.this.checkReplyList(json);
            }

            @Override
            public void doFailure() {
                HuZhuAnLiDetailActivity.this.stopProgressDialog();
                ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
            }
        });
        // When isOutOfOperateTime is true the task is passed to startLogin instead of being
        // executed here.
        if (this.isOutOfOperateTime()) {
            this.startLogin(sendReplyTask);
            return;
        }

        sendReplyTask.execute();
    }

    /**
     * Parses a reply-list response into replys and rebuilds viewReply from the whole list. A code
     * of "0" skips parsing; any other code reads readers, replies and objectLists from context.
     * Every item must carry each field read below, since a missing key throws JSONException, which
     * discards all accumulated beans.
     */
    private void checkReplyList(JSONObject json) {
        Log.e("案例", json.toString());
        // Created lazily, so pages appended by later calls keep the earlier ones.
        if (replys == null) {
            replys = new ArrayList<HelpEachReplyBean>();
        }
        try {
            if (!"0".equals(json.getString("code"))) {
                JSONObject context = json.getJSONObject("context");
                readers = context.getLong("readers");
                replies = context.getLong("replies");

                // A null objectLists leaves the list as it was; for example a pull-up past the end
                // adds nothing.
                if (!context.isNull("objectLists")) {
                    JSONArray objectLists = context.getJSONArray("objectLists");
                    for (int index = 0; index < objectLists.length(); index++) {
                        HelpEachReplyBean helpEachReply = new HelpEachReplyBean();
                        JSONObject tem = objectLists.getJSONObject(index);
                        helpEachReply.setCreateDate(tem.getString("createDate"));
                        helpEachReply.setHeaderBigImgPath(tem.getString("headerBigImgPath"));
                        helpEachReply.setHeaderImgPath(tem.getString("headerImgPath"));
                        helpEachReply.setHelpEachId(tem.getLong("helpEachId"));
                        helpEachReply.setId(tem.getLong("id"));
                        helpEachReply.setNick(tem.getString("nick"));
                        helpEachReply.setOrderNumber(tem.getLong("orderNumber"));
                        helpEachReply.setReplyContent(tem.getString("replyContent"));
                        helpEachReply.setReplyType(tem.getInt("replyType"));

                        helpEachReply.setOtherReplyContent(tem.getString("otherReplyContent"));
                        helpEachReply.setOtherReplyImage(tem.getString("otherReplyImage"));
                        helpEachReply.setOtherUserImage(tem.getString("otherUserImage"));
                        helpEachReply.setOtherUserNick(tem.getString("otherUserNick"));

                        replys.add(helpEachReply);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the list is emptied, dropping beans added earlier in this call as
            // well as older pages.
            replys = new ArrayList<HelpEachReplyBean>();
        }
        // Rows are rebuilt only when CommonUtil.isNotList accepts the list, and the whole list is
        // redrawn, not just the new page.
        if (CommonUtil.isNotList(replys)) {
            viewReply.removeAllViews();
            // Cursor for the next pull-up: the id of the last bean.
            last = replys.get(replys.size() - 1).getId();

            int index = 0;
            for (HelpEachReplyBean replyBean : replys) {
                index++;
                // Passes the zero-based position as floor.
                final View addView = this.createView(replyBean, index - 1);
                viewReply.addView(addView);

            }
        }

    }

    /**
     * Inflates one reply row. floor is the zero-based position in replys and is shown as replies -
     * floor, so with replies = 12 the first row reads 12F and the third 10F. When the reply quotes
     * another user, meaning otherUserNick is non-empty, the quoted nick, text and avatar are
     * shown; otherwise the row names the poster and hides the quote views.
     */
    private View createView(final HelpEachReplyBean helpEachReply, int floor) {
        View view = LayoutInflater.from(this).inflate(R.layout.app_reply_two, null);
        TextView c = (TextView) view.findViewById(R.id.app_reply_two_tv1);//楼层
        TextView tv1 = (TextView) view.findViewById(R.id.app_reply_two_tv2);//发布者用户昵称
        final TextView tv2 = (TextView) view.findViewById(R.id.app_reply_two_tv3);//回复者用户昵称
        TextView tv4 = (TextView) view.findViewById(R.id.app_reply_two_tv4);//发布人的文字
        TextView tv5 = (TextView) view.findViewById(R.id.app_reply_two_tv5);//发布时间
        TextView tv3 = (TextView) view.findViewById(R.id.app_reply_two_tv);//回复者文字
        TextView more = (TextView) view.findViewById(R.id.tv_app_reply_two_default_reply_two);//发布/发言

        ImageView img1 = (ImageView) view.findViewById(R.id.app_reply_two_iv1);//发布者头像
        ImageView img2 = (ImageView) view.findViewById(R.id.app_reply_two_iv2);//发布者图片
        ImageView img3 = (ImageView) view.findViewById(R.id.app_reply_two_iv);//回复者头像
        View img4 = view.findViewById(R.id.app_reply_two_iv3);//回复图片
        c.setText((replies - floor) + "F");

        // The poster image slot is always hidden in this list.
        img2.setVisibility(View.GONE);

        tv3.setText(helpEachReply.getReplyContent());
        tv5.setText(helpEachReply.getCreateDate());
        tv1.setText(helpEachReply.getNick());

        //头像
        if (helpEachReply.getHeaderImgPath().isEmpty()) {
            img1.setImageResource(R.drawable.head_bg);
        } else {
            imageUtil.loadingImagechange("http://api.example/smart/" + helpEachReply.getHeaderImgPath(), img1);
        }
        String otherUserNick = helpEachReply.getOtherUserNick();
        // An empty otherUserNick means the reply targets the case itself, so the row names the
        // poster.
        if (otherUserNick.isEmpty()) {
            tv2.setText(postUserNick);
            more.setText("的发布");
        } else {
            tv2.setText(otherUserNick);
            more.setText("的发言");
        }
        if (otherUserNick.isEmpty()) {
            img3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
        } else {
            // When the quoted user has no avatar path, img3 keeps its layout image.
            if (!helpEachReply.getOtherUserImage().isEmpty()) {
                imageUtil.loadingImagechange("http://api.example/smart/" + helpEachReply.getOtherUserImage(), img3);
            }
            tv4.setText(helpEachReply.getOtherReplyContent());
        }
        //回复
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog(helpEachReply);
            }
        });

        return view;

    }

    /**
     * Opens a dialog that quotes one reply and sends a second-level reply to it. Unlike sendReply
     * it adds code and replyId, and the input is not trimmed before the empty check. A response
     * with code 1 closes the dialog and rebuilds the list from that response.
     */
    protected void showMyDialog(final HelpEachReplyBean helpEachReply) {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no focusable content at creation;
        // clearing it lets the EditText in the custom layout bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置窗口里的内容,记住,在setContentView前调用
        window.setContentView(R.layout.reply_to_reply_menu);

        // Final alias so the callbacks below can dismiss the dialog.
        final AlertDialog dialog = dlg;
        TextView tv2 = (TextView) window.findViewById(R.id.reply_to_reply_menu_tv2);//昵称
        TextView tv4 = (TextView) window.findViewById(R.id.reply_to_reply_menu_tv4);//回复内容
        // Stored in the field so the send listener reads the text of this dialog.
        et = (EditText) window.findViewById(R.id.et_app_reply_send_one_content);
        ImageView btn_app_reply_send_one_img = (ImageView) window.findViewById(R.id.btn_app_reply_send_one_img);
        btn_app_reply_send_one_img.setVisibility(View.GONE);
        final ImageView btn_app_reply_send_one_send = (ImageView) window.findViewById(R.id.btn_app_reply_send_one_send);
        tv2.setText(helpEachReply.getNick());
        tv4.setText(helpEachReply.getReplyContent());

        btn_app_reply_send_one_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = et.getText().toString();
                if (!CommonUtil.isNotStr(content)) {
                    ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "内容不能为空！");
                } else {
                    //二级回复
                    String url = "http://api.example/smart//health/helpEach/addReply";
                    startProgressDialog();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("replyType", replyType);
                    if (content != null) {
                        params.put("replyContent", content);
                    }
                    params.put("helpEachId", id);
                    params.put("code", "ios");
                    params.put("replyId", helpEachReply.getId());//二级回复所回复的id
                    SendReplyTask task = new SendReplyTask(url, params, new SendReplyTask.SendReplyListener() {
                        @Override
                        public void doSuccess(JSONObject json) throws JSONException {
                            HuZhuAnLiDetailActivity.this.stopProgressDialog();
                            HuZhuAnLiDetailActivity.this.saveRequestTime();
                            // Only code 1 counts as success; the list is reset and rebuilt from
                            // this response, so it must carry the same context shape as a list
                            // query.
                            if (json.getInt("code") == 1) {
                                dialog.dismiss();
                                replys = new ArrayList<>();
                                last = 0;
                                checkReplyList(json);
                                etSendmsgContent.setText("");
                                ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "回复成功！");
                            } else {
                                ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "回复失败！");
                            }


                        }

                        @Override
                        public void doFailure() {
                            HuZhuAnLiDetailActivity.this.stopProgressDialog();
                            ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "请检查您的网络，或者服务器正在维护");
                        }
                    });
                    if (isOutOfOperateTime()) {
                        startLogin(task);
                    } else {
                        task.execute();
                    }

                }

            }
        });
    }

    /**
     * Wires the touch, back, reply, follow, collect, share and keyboard-closing handlers; it runs
     * after setData, so the handlers read the flags and ids that setData stored.
     */
    private void setListener() {
        findViewById(R.id.scroll_view_app_detail_activity_six_linearlayout).setOnTouchListener(new View.OnTouchListener() {
            // Raw Y at ACTION_DOWN, the reference point for later moves.
            private float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    y = event.getRawY();
                }
                if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction()) {

                    float moveY = event.getRawY();
                    // Positive when the finger moved up since ACTION_DOWN, e.g. down at 800 and
                    // now at 750 gives 50 and hides target; moving back below 800 shows it again;
                    // exactly zero changes nothing.
                    float adFloat = y - moveY;


                    if (adFloat > 0) { // 向上移动 视图下移
                        if (View.GONE != target.getVisibility()) {
                            target.setVisibility(View.GONE);
                        }
                    } else if (adFloat < 0) {
                        if (target.getVisibility() != View.VISIBLE) {
                            target.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Returns true, so this listener consumes every touch event on the layout.
                return true;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivSendoneSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        // Follow toggle: the URL depends on the current flag, and the flag flips only in
        // checkAttentionResponse after the server answers.
        ivHuZhuDetailAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if ("0".equals(hasAttention)) {
                    url = "http://api.example/smart/persional/addAttention";
                } else {
                    //取消关注 URL
                    url = "http://api.example/smart/persional/deleteAttention";
                }
                startProgressDialog();
                AttentionPersionalTask task = new AttentionPersionalTask(url, userId, new AttentionPersionalTask.AttentionPersionalListener() {
                    @Override
                    public void doSuccess(JSONObject json) throws JSONException {
                        HuZhuAnLiDetailActivity.this.stopProgressDialog();
                        HuZhuAnLiDetailActivity.this.saveRequestTime();
                        HuZhuAnLiDetailActivity.this.checkAttentionResponse(json);
                    }

                    @Override
                    public void doFailure() {
                        HuZhuAnLiDetailActivity.this.stopProgressDialog();
                        ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "请检查您的网络，或者服务器正在维护");
                    }
                });

                if (HuZhuAnLiDetailActivity.this.isOutOfOperateTime()) {
                    HuZhuAnLiDetailActivity.this.startLogin(task);
                    return;
                }

                task.execute();
            }
        });
        ivHuZhuDetailCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String url;
                //收藏
                if ("0".equals(hasCollect)) {
                    url = "http://api.example/smart/persional/addStoreUp";
                } else {
                    url = "http://api.example/smart/persional/deleteStoreUp";   //取消收藏URL
                }
                //加载提示框
                startProgressDialog();

                // id and replyType are parsed when the task is built, so both must be numeric
                // strings.
                CollectionPostTask task = new CollectionPostTask(url, Long.parseLong(id), Integer.parseInt(replyType), new CollectionPostTask.CollectionPostListener() {

                    @Override
                    public void doSuccess(JSONObject json) throws JSONException {
                        HuZhuAnLiDetailActivity.this.stopProgressDialog();
                        HuZhuAnLiDetailActivity.this.saveRequestTime();
                        HuZhuAnLiDetailActivity.this.checkCollectionResponse(json);
                    }

                    @Override
                    public void doFailure() {
                        HuZhuAnLiDetailActivity.this.stopProgressDialog();
                        ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "请检查您的网络，或者服务器正在维护");
                    }
                });
                if (HuZhuAnLiDetailActivity.this.isOutOfOperateTime()) {
                    HuZhuAnLiDetailActivity.this.startLogin(task);
                    return;
                }
                task.execute();

            }
        });
        ivHuZhuDetailShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });

        // Tapping the main area hides the soft keyboard via closeInputMethod.
        viewAppDetailMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod(v);
            }
        });
    }

    /**
     * Builds a one-key share of this case. Title and text each fall back to the other when empty
     * and are cut to 20 characters; e.g. an empty title with a 35-character content gives both
     * title and text as its first 20 characters. The shortened values are written back to the
     * fields, so later shares reuse them.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        if (!CommonUtil.isNotStr(title)) {
            title = helpEachContent;
        }
        if (title.length() > 20) {
            title = title.substring(0, 20);
        }
        oks.setTitle(title);

        if (!CommonUtil.isNotStr(helpEachContent)) {
            helpEachContent = title;
        }
        if (helpEachContent.length() > 20) {
            helpEachContent = helpEachContent.substring(0, 20);
        }
        // The same link is used as the title URL and the page URL, and it is appended to the text.
        String url = "http://api.example/smart/page/jsp/share.jsp?id=" + id + "&type=" + replyType;
        oks.setTitleUrl(url);
        oks.setText(helpEachContent + "   " + url);
        oks.setUrl(url);
        // Outcomes are posted to the handler from getHandMessage as 10 on complete, 11 on error
        // and 12 on cancel.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                getHandMessage().sendEmptyMessage(11);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                getHandMessage().sendEmptyMessage(10);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                getHandMessage().sendEmptyMessage(12);
            }
        });
        oks.show(this);
    }

    /**
     * Applies a follow toggle once the server answers: any code other than "0" flips hasAttention
     * between "1" and "0" and swaps the icon; code "0" or a parse error leaves both unchanged.
     */
    private void checkAttentionResponse(JSONObject json) {
        try {
            if (!"0".equals(json.getString("code"))) {
                if ("1".equals(hasAttention)) {
                    hasAttention = "0";
                    ivHuZhuDetailAttention.setImageResource(R.drawable.attention);

                } else if ("0".equals(hasAttention)) {
                    hasAttention = "1";
                    ivHuZhuDetailAttention.setImageResource(R.drawable.attention_selected);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as for following, applied to hasCollect and the collect icon.
     */
    private void checkCollectionResponse(JSONObject json) {

        try {
            if (!"0".equals(json.getString("code"))) {
                if ("1".equals(hasCollect)) {
                    hasCollect = "0";
                    ivHuZhuDetailCollection.setImageResource(R.drawable.collection);
                } else if ("0".equals(hasCollect)) {
                    hasCollect = "1";
                    ivHuZhuDetailCollection.setImageResource(R.drawable.collection_selected);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a top-level reply from the bottom input. The content is trimmed first, so input made
     * only of whitespace is rejected with a toast before any request. On code 1 the list is reset
     * and rebuilt from the response and the input is cleared; other codes show a failure toast and
     * keep the text.
     */
    private void sendReply() {
        String url = "http://api.example/smart/health/helpEach/addReply";
        //回复内容
        final String replyContent = etSendmsgContent.getText().toString().trim();
        if (!CommonUtil.isNotStr(replyContent)) {
            ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "回复内容不能为空");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("replyContent", replyContent);
            params.put("helpEachId", id + "");//回复帮助的主题id
            params.put("replyType", replyType);//回复的type
            //加载提示框
            startProgressDialog();

            SendReplyTask task = new SendReplyTask(url, params, new SendReplyTask.SendReplyListener() {
                @Override
                public void doSuccess(JSONObject json) throws JSONException {
                    HuZhuAnLiDetailActivity.this.stopProgressDialog();
                    HuZhuAnLiDetailActivity.this.saveRequestTime();
                    if (json.getInt("code") == 1) {
                        replys = new ArrayList<>();
                        last = 0;
                        checkReplyList(json);
                        etSendmsgContent.setText("");
                    } else {
                        ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "回复失败！");
                    }
                }

                @Override
                public void doFailure() {
                    HuZhuAnLiDetailActivity.this.stopProgressDialog();
                    ToastUtil.showMsg(HuZhuAnLiDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
                }
            });
            if (isOutOfOperateTime()) {
                startLogin(task);
            } else {
                task.execute();
            }
        }
    }

    /**
     * Sets the poster's role badge; permission 3 shows the custom note without changing the
     * background, and any other value leaves the view as the layout defines it.
     */
    private void setPermissions(String permission, String note) {
        //1:管理员 2：萌宝小编 3：自定义权限
        if ("1".equals(permission)) {
            tvHuZhuDetailUserDescription.setText("管理员");
            tvHuZhuDetailUserDescription.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
        }
        if ("2".equals(permission)) {
            tvHuZhuDetailUserDescription.setText("萌宝小编");
            tvHuZhuDetailUserDescription.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
        }
        if ("3".equals(permission)) {
            tvHuZhuDetailUserDescription.setText(note);
        }
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void doOnResume() {

    }

    @Override
    public void doOnPause() {

    }

    @Override
    public void doOnStop() {

    }

    @Override
    public void doOnRestart() {

    }

    @Override
    public void doOnDestroy() {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("id", id);
        intent.putExtra("hasCollect", hasCollect);

        intent.putExtra("hasAttention", hasAttention);
        // Counts are sent as strings, like the helpEachReaders and helpEachReplies extras that
        // setData reads.
        intent.putExtra("helpEachReaders", readers + "");
        intent.putExtra("helpEachReplies", replies + "");
        sendBroadcast(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (!isRefreshing) {
            isRefreshing = true;
            // The label shows the current date and time in the pull-to-refresh header.
            String label = DateUtils.formatDateTime(
                    getApplicationContext(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            if (scrollView.isHeaderShown()) {
                Log.i("result", "下拉刷新");
                target.setVisibility(View.GONE);
                isRefreshing = false;
                replys = new ArrayList<>();
                last = 0;
                getData(last, 0);
                scrollView.onRefreshComplete();
            } else if (scrollView.isFooterShown()) {
                Log.i("result", "上拉刷新");
                getData(last, 2);
                isRefreshing = false;
                scrollView.onRefreshComplete();
            }
        }
    }


}
