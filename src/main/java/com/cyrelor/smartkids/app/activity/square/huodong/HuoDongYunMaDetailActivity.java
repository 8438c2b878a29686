/*
 * Shows the detail screen for one activity: it fills the header views from the HuoDondBean passed
 * in the launching Intent, then loads the reply list from the server and draws each reply as an
 * inflated row. doOnCreate reads the extras, initView looks up the views, calls initData to fill
 * them and requests the first page, and setListener then attaches the handlers. Replies build up
 * in otherReplyBeans and intiReplyView redraws them all at once, and last holds the reply id used
 * to load the next page. Sending a reply, replying to a reply and signing up each build a task
 * that either runs at once or is handed to startLogin when isOutOfOperateTime returns true, and
 * status changes are broadcast under the action string from the Intent. The picked gallery image
 * path sits in filePath, which both reply paths share, and tab decides which image view shows the
 * preview.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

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
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.app.entity.OtherReplyBean;
import com.cyrelor.smartkids.app.task.HuoDongYunMaTask;
import com.cyrelor.smartkids.app.task.SendReplyTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动云麻详情界面
 */
@SuppressLint("InflateParams")
public class HuoDongYunMaDetailActivity extends BaseActivity  implements  PullToRefreshBase.OnRefreshListener<ScrollView>
{
    // 分享按钮
    private ImageView btnShare;

    // 返回按钮
    private View btnBack;

    // 报名按钮
    private TextView btnJoin;

    // 回复按钮
    private ImageView btnReplyImage;

    // 回复文字
    private EditText etReplyContent;

    // 回复发送
    private View btnReplySend;

    // 详情图片
    private ImageView ivDetailImage;

    // 主题类型
    private TextView tvThemeType;

    // 标题
    private TextView tvDetailTitle;

    // 内容
    private TextView tvDetailContent;

    // 发表时间
    private TextView tvDetailCreateTime;

    /**
     * 回复的图片
     */
    private String filePath;

    /**
     * Image button inside the reply-to-reply dialog; it is reassigned each time showMyDialog runs,
     * and onActivityResult puts the picked picture here when tab is set.
     */
    private ImageView replytoreplyphoto;

    /**
     * 当前用户积分
     */
    private int userIntegral;

    /**
     * Activity id copied from the bean in initData; in this class it is read only to build the
     * share link.
     */
    private long id;

    /**
     * Body text from the bean; showShare may replace it with the title and cut it to 20
     * characters, so after a share it may no longer hold the full body.
     */
    private String content;

    /**
     * Bean from the "bean" extra; server responses update it in place and the broadcasts send it
     * back out. Only sendReply and the main image button check it with isNotObject before use.
     */
    private HuoDondBean huoDongBean;

    /**
     * Action from the launch Intent; every status broadcast in this class uses it, so a receiver
     * registered for that action sees bean updates.
     */
    private String action;

    /**
     * Relative image path that showShare appends to the server base to form the share image
     * address.
     */
    private String bigImagePath;

    /**
     * Shown as the heading; showShare may overwrite it with the content and shorten it to 20
     * characters.
     */
    private String title;

    /**
     * Main content area; tapping it calls closeInputMethod to close the soft keyboard.
     */
    private View viewAppDetailMain;

    /**
     * One loader shared by the header image and every reply row; each call gets the server base
     * plus a relative path.
     */
    private ImageUtil imageUtil;

    /**
     * 云麻报名人数
     */
    private TextView tvJoinNumbers;

    /**
     * Holds one inflated row per reply; intiReplyView clears it and adds every row again.
     */
    private LinearLayout viewHuoDongReply;

    /**
     * Replies drawn on screen. checkFindDetail creates it when null and appends to it, a pull-down
     * refresh resets it to an empty list, and checkAddPublishReplyResponse replaces it with the
     * list returned after a post.
     */
    private ArrayList<OtherReplyBean> otherReplyBeans;

    /**
     * Bottom reply bar; initData shows it only for type 1 and hides it for types 2 and 3.
     */
    private View viewReplySendOnd;

    /**
     * Top area that the touch listener in setListener hides while the finger moves up and shows
     * while it moves down.
     */
    private View target;

    /**
     * Theme value from the bean; initData uses it to pick the label and color, and showShare puts
     * it into the share link.
     */
    private int themeType;

    /**
     * 滑动控件
     */
    private PullToRefreshScrollView scrollView;

    /**
     * Guard for onRefresh. It is cleared in the same call right after the request is issued, so it
     * covers only the synchronous part and not the wait for the response.
     */
    private boolean isRefreshing;

    /**
     * 上拉刷新时使用的最后一条回复的ID
     */
    private long last;
    
    /**
     * Set only when the gallery is opened from the reply-to-reply dialog; onActivityResult reads
     * it and clears it to choose which image view gets the preview.
     */
    private boolean tab=false;
    /**
     * Text field of the reply-to-reply dialog opened last; its send button reads from here.
     */
    private EditText et;
    
    
    /**
     * The bean and action extras are read before initView because initView fills the views from
     * huoDongBean and sends the first reply request at once. setListener runs last, after every
     * view field is assigned.
     */
    @Override
    public void doOnCreate(Bundle savedInstanceState)
    {

        // The layout must be set before any findViewById call in initView, or those lookups return
        // null.
        setContentView(R.layout.app_detail_activity_yunma);

        Intent intent = getIntent();

        huoDongBean = (HuoDondBean)intent.getSerializableExtra("bean");

        action = intent.getStringExtra("action");

        initView();

        setListener();

    }

    /**
     * 初始化
     */
    private void initView()
    {
        target = findViewById(R.id.scroll_view_app_detail_activity_yunma_include);

        imageUtil = new ImageUtil();

        btnBack = findViewById(R.id.btn_detail_back);

        tvJoinNumbers = (TextView)findViewById(R.id.tv_yunma_detail_baoming_nums);

        btnShare = (ImageView)findViewById(R.id.iv_yunma_detail_share);

        btnJoin = (TextView)findViewById(R.id.tv_yunma_detail_baoming);

        tvThemeType = (TextView)findViewById(R.id.tv_yunma_detail_theme);

        tvDetailTitle = (TextView)findViewById(R.id.tv_yunma_detail_title);

        tvDetailContent = (TextView)findViewById(R.id.tv_yunma_detail_theme_content);

        tvDetailCreateTime = (TextView)findViewById(R.id.tv_yunma_detail_create_time);

        ivDetailImage = (ImageView)findViewById(R.id.iv_yunma_detail_big_image);

        viewReplySendOnd = findViewById(R.id.view_reply_send_one);

        viewHuoDongReply = (LinearLayout)findViewById(R.id.view_huo_dong_reply_list);

        btnReplyImage = (ImageView)findViewById(R.id.btn_app_reply_send_one_img);

        etReplyContent = (EditText)findViewById(R.id.et_app_reply_send_one_content);

        btnReplySend = findViewById(R.id.btn_app_reply_send_one_send);

        viewAppDetailMain = findViewById(R.id.view_app_detail_activity_yunma_main);

        scrollView = (PullToRefreshScrollView)findViewById(R.id.scroll_view_app_detail_activity_yunma);

        // With last at 0, findDetailHuoDong adds neither upDown nor replyId, so the first request
        // asks for the default page.
        last = 0;
        // initData must come after every lookup above, since it writes into these views and
        // registers the refresh listener on scrollView.
        initData();

        findDetailHuoDong(0, last);
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // Type 1 disables the button on a green background, shows the reply bar and registers this
        // activity as the refresh listener. Only this branch registers it, so the other types get
        // no onRefresh calls. A value other than 1, 2 or 3 leaves the button and bar as the layout
        // defines them.
        if (huoDongBean.getType() == 1)
        {
            btnJoin.setText("进行中");
            btnJoin.setEnabled(false);
            btnJoin.setBackgroundResource(R.drawable.ui_shape_background_green);
            viewReplySendOnd.setVisibility(View.VISIBLE);
            scrollView.setOnRefreshListener(this);
        }
        else if (huoDongBean.getType() == 2)
        {

            // For type 2 the button is enabled only while isJoinActivity is 0; once joined it is
            // disabled, and checkJoin later moves it to the same joined state.
            if (huoDongBean.getIsJoinActivity() == 0)
            {
                btnJoin.setText("报名中");
                btnJoin.setEnabled(true);
            }
            else
            {
                btnJoin.setText("已报名");
                btnJoin.setEnabled(false);
            }

            btnJoin.setBackgroundResource(R.drawable.selector_ui_shape_background_pressed_two);
            viewReplySendOnd.setVisibility(View.GONE);
        }
        else if (huoDongBean.getType() == 3)
        {
            btnJoin.setText("已结束");
            btnJoin.setEnabled(false);
            btnJoin.setBackgroundResource(R.drawable.ui_shape_background_gray);
            viewReplySendOnd.setVisibility(View.GONE);
        }

        // getBigImage holds a relative path, so it is appended to the fixed server base before
        // loading.
        imageUtil.loadingImagechange("http://api.example/app/"
                + huoDongBean.getBigImage(), ivDetailImage);

        themeType = huoDongBean.getThemeType();

        id = huoDongBean.getId();

        String typeStr = "";
        // Maps each listed themeType to a bracketed label and one of three colors. A value not
        // listed leaves typeStr empty and the text color unchanged.
        if (themeType == 312)
        {
            typeStr = "【萌宝活动】";
            tvThemeType.setTextColor(getResources().getColor(R.color.color_type_one));
        }
        else if (themeType == 313)
        {
            typeStr = "【新意party】";
            tvThemeType.setTextColor(getResources().getColor(R.color.color_type_two));
        }
        else if (themeType == 314)
        {
            typeStr = "【活动记实录】";
            tvThemeType.setTextColor(getResources().getColor(R.color.color_type_three));
        }
        else if (themeType == 322)
        {
            typeStr = "【温馨聚会】";
            tvThemeType.setTextColor(getResources().getColor(R.color.color_type_one));
        }
        else if (themeType == 323)
        {
            typeStr = "【特色沙龙】";
            tvThemeType.setTextColor(getResources().getColor(R.color.color_type_two));
        }
        else if (themeType == 324)
        {
            typeStr = "【聚会记实录】";
            tvThemeType.setTextColor(getResources().getColor(R.color.color_type_three));
        }

        // 活动报名人数
        tvJoinNumbers.setText(huoDongBean.getReplays() + "");

        // The label is set after the branch, so an unmatched themeType shows an empty label rather
        // than the layout's text.
        tvThemeType.setText(typeStr);

        bigImagePath = huoDongBean.getBigImage();
        title = huoDongBean.getTitle();
        tvDetailTitle.setText(title);

        content = huoDongBean.getContent();

        // Body and note are joined with a line break into one text view; string concatenation
        // prints a null note as "null".
        tvDetailContent.setText(content + "\n\r" + huoDongBean.getNote());

        tvDetailCreateTime.setText(CommonUtil.formatMMddHHmmTime(huoDongBean.getCreateDate()));

    }

    /**
     * 发送查询活动详情请求发送
     */
    private void findDetailHuoDong(int upDown, long replyId)
    {
        // Builds the query from the bean's themeType and id plus a fixed code value. upDown and
        // replyId go in only when non-zero, so (0, 0) sends neither, while the footer refresh
        // sends upDown 2 with the id held in last.
        String url = "http://api.example/app/activityBasic/findReply";

        Map<String, String> params = new HashMap<String, String>();
        params.put("themeType", huoDongBean.getThemeType() + "");
        params.put("id", huoDongBean.getId() + "");
        params.put("code", "ios");

        if (upDown != 0)
        {
            params.put("upDown", upDown + "");
        }

        if (replyId != 0)
        {
            params.put("replyId", replyId + "");
        }

        // The progress dialog starts before the task is built, and each listener branch stops it.
        startProgressDialog();

        HuoDongYunMaTask huoDongYunMaTask = new HuoDongYunMaTask(url,
                params,
                new HuoDongYunMaTask.HuoDongYunMaListener()
                {

                    @Override
                    public void doSuccess(JSONObject json)
                    {
                        stopProgressDialog();

                        // Every success callback in this class calls saveRequestTime before
                        // handling the response.
                        saveRequestTime();

                        checkFindDetail(json);
                    }

                    @Override
                    public void doFaild()
                    {
                        stopProgressDialog();

                        ToastUtil.showMsg(HuoDongYunMaDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
                    }
                });

        // When isOutOfOperateTime returns true the task is not run here but passed to startLogin.
        if (!isOutOfOperateTime())
        {
            huoDongYunMaTask.execute();
        }

        else
        {
            startLogin(huoDongYunMaTask);
        }

    }

    /**
     * 查询详情结果验证
     * 
     * @param json
     */
    private void checkFindDetail(JSONObject json)
    {
        try
        {
            // Any code other than the string "0" counts as success. Code "0" drops the response
            // without a toast or a redraw. A missing "code" or "context" throws and ends in the
            // catch, which shows the network toast.
            if (!"0".equals(json.getString("code")))
            {
                JSONObject contextObject = json.getJSONObject("context");

                // browse and integral are optional. When either is absent the old value stays;
                // userIntegral starts at 0, so joinActivity compares against 0 until some response
                // supplies it.
                if (!contextObject.isNull("browse"))
                {
                    huoDongBean.setReaders(contextObject.getLong("browse"));
                }

                if (!contextObject.isNull("integral"))
                {
                    userIntegral = contextObject.getInt("integral");
                }

                // 状态返回广播
                Intent intent = new Intent();
                // The bean with its updated reader count is broadcast under the launch action
                // after every successful load, refreshes included.
                intent.putExtra("bean", huoDongBean);
                intent.setAction(action);
                sendBroadcast(intent);

                // A null or missing replaysList skips parsing, but intiReplyView still runs and
                // redraws whatever the list already holds.
                if (!contextObject.isNull("replaysList"))
                {
                    JSONArray replayArray = contextObject.getJSONArray("replaysList");
                    // The list is created only when null, so pages from the footer refresh are
                    // appended; for example 10 replies followed by a page of 10 more gives 20
                    // rows. A pull-down refresh sets a new empty list before requesting, so its
                    // response starts from zero.
                    if (otherReplyBeans == null)
                    {
                        otherReplyBeans = new ArrayList<OtherReplyBean>();
                    }
                    // Each key is read with getString or getLong, which throw when the key is
                    // missing, so one malformed entry ends the loop. Entries parsed before it stay
                    // in the list, but intiReplyView is skipped.
                    for (int i = 0; i < replayArray.length(); i++)
                    {
                        OtherReplyBean otherReplyBean = new OtherReplyBean();
                        JSONObject object = replayArray.getJSONObject(i);

                        // 他人回复内容
                        otherReplyBean.setOtherReplyContent(object.getString("otherReplyContent"));

                        // 他人头像
                        otherReplyBean.setOtherUserImage(object.getString("otherUserImage"));

                        // 回复人昵称
                        otherReplyBean.setUserNick(object.getString("nick"));

                        // 回复人头像
                        otherReplyBean.setUserImage(object.getString("headerImgPath"));

                        // 回复图片（大图）
                        otherReplyBean.setReplyImage(object.getString("replyBigImagePath"));

                        // 回复内容
                        otherReplyBean.setReplyContent(object.getString("replyContent"));

                        // 他人昵称
                        otherReplyBean.setOtherUserNick(object.getString("otherUserNick"));

                        // 活动ID
                        otherReplyBean.setId(object.getLong("activityId"));

                        // 他人回复图片
                        otherReplyBean.setOtherReplyImage(object.getString("otherReplyImage"));

                        // 用户id（回复人）
                        otherReplyBean.setUserId(object.getLong("userIdRelation"));

                        // 回复图片（小图）
                        otherReplyBean.setSmallReplyImage(object.getString("replySmallImagePath"));

                        // 回复ID
                        otherReplyBean.setReplyId(object.getLong("id"));

                        // 回复时间
                        otherReplyBean.setCreateDate(object.getString("createDate"));

                        // Appended in response order, so intiReplyView takes last from the final
                        // entry of the last page received.
                        otherReplyBeans.add(otherReplyBean);
                    }
                }

                // Redraws the whole list rather than only the new entries.
                intiReplyView();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            ToastUtil.showMsg(HuoDongYunMaDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
        }
    }

    /**
     * 评论列表
     */
    private void intiReplyView()
    {
        // A null or empty list, as isNotList judges it, leaves the existing rows and last
        // untouched.
        if (CommonUtil.isNotList(otherReplyBeans))
        {
            // Every row is rebuilt from otherReplyBeans, so the container is cleared first to
            // avoid drawing rows twice.
            viewHuoDongReply.removeAllViews();
            // last takes the reply id of the final entry in the list. The footer refresh sends
            // last as replyId together with upDown 2.
            last=otherReplyBeans.get(otherReplyBeans.size()-1).getReplyId();
            // i is incremented before use, so i - 1 passes the zero-based position: 0 for the
            // first reply, 1 for the second.
            int i = (0);
            for (OtherReplyBean otherReplyBean : otherReplyBeans)
            {
                i++;

                View view = createReplyView(otherReplyBean, i - 1);

                viewHuoDongReply.addView(view);
            }
        }
    }

    /**
     * 创建单个评论
     * 
     * @param otherReplyBean 评论信息
     * @param i 层数
     * @return 回复的view
     */
    private View createReplyView(final OtherReplyBean otherReplyBean, int i)
    {
        // Inflated with no parent, so the row is detached until viewHuoDongReply.addView attaches
        // it.
        View view = LayoutInflater.from(this).inflate(R.layout.app_reply_two, null);
        TextView tv1 = (TextView)view.findViewById(R.id.app_reply_two_tv1);

        TextView tv2 = (TextView)view.findViewById(R.id.app_reply_two_tv2);

        TextView tv3 = (TextView)view.findViewById(R.id.app_reply_two_tv3);

        TextView tv4 = (TextView)view.findViewById(R.id.app_reply_two_tv4);

        TextView tv5 = (TextView)view.findViewById(R.id.app_reply_two_tv5);

        TextView tv = (TextView)view.findViewById(R.id.app_reply_two_tv);

        TextView tvDefaultTwo = (TextView)view.findViewById(R.id.tv_app_reply_two_default_reply_two);

        TextView tvDefaultone = (TextView)view.findViewById(R.id.tv_app_reply_two_default_reply_one);

        ImageView vi1 = (ImageView)view.findViewById(R.id.app_reply_two_iv1);

        ImageView vi2 = (ImageView)view.findViewById(R.id.app_reply_two_iv2);

        ImageView vi = (ImageView)view.findViewById(R.id.app_reply_two_iv);

        View btnSendReplyToReply = view.findViewById(R.id.app_reply_two_iv3);

        // Floor labels count down from the bean's replays total: with replays 12, position 0 shows
        // "12F" and position 1 shows "11F".
        tv1.setText((huoDongBean.getReplays() - i) + "F");

        if (CommonUtil.isNotStr(otherReplyBean.getReplyImage()))
        {

        }
        // The click listener is set on every row, but the thumbnail is hidden below when the reply
        // has no image. A tap opens the full-size image from the server base plus the relative
        // path.
        vi2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showImageDialog("http://api.example/app/"
                        + otherReplyBean.getReplyImage());
            }

        });

        // An empty reply image path hides the thumbnail; otherwise the image is loaded from the
        // server base plus the path.
        if (otherReplyBean.getReplyImage().isEmpty())
        {
            vi2.setVisibility(View.GONE);
        }
        else
        {
            vi2.setVisibility(View.VISIBLE);
            imageUtil.loadingImagechange("http://api.example/app/"
                    + otherReplyBean.getReplyImage(), vi2);

        }

        // An empty reply text hides its line, so a reply with only an image shows just the
        // thumbnail.
        if (otherReplyBean.getReplyContent().isEmpty())
        {
            tv.setVisibility(View.GONE);
        }
        else
        {
            tv.setVisibility(View.VISIBLE);
            tv.setText(otherReplyBean.getReplyContent());

        }
        // The date is shown as the raw string from the response, unlike the header, which formats
        // it with formatMMddHHmmTime.
        tv5.setText(otherReplyBean.getCreateDate());

        tv2.setText(otherReplyBean.getUserNick());

        // An empty avatar path falls back to the bundled head_bg drawable.
        if (otherReplyBean.getUserImage().isEmpty())
        {

            vi1.setImageResource(R.drawable.head_bg);

        }
        else
        {
            imageUtil.loadingImagechange("http://api.example/app/"
                    + otherReplyBean.getUserImage(), vi1);
        }

        String otherUserNick = otherReplyBean.getOtherUserNick();

        // An empty otherUserNick marks a reply to the topic itself: tv3 gets a fixed topic label
        // and the quoted widgets are hidden. Otherwise tv3 shows the quoted author's nick followed
        // by a fixed suffix.
        if (otherUserNick.isEmpty())
        {
            tv3.setText("回复主题：");
            tvDefaultone.setVisibility(View.GONE);
            vi.setVisibility(View.GONE);
            tvDefaultTwo.setVisibility(View.GONE);
        }
        else
        {
            tv3.setText(otherUserNick);
            tvDefaultTwo.setText("的发言");
        }

        // The same test governs the quoted image and text: both are hidden for a topic reply, and
        // otherwise the quoted text is always set.
        if (otherUserNick.isEmpty())
        {

            vi.setVisibility(View.GONE);

            tv4.setVisibility(View.GONE);
        }
        else
        {
            // The quoted image loads only when its path is non-empty; otherwise the image view
            // keeps whatever the layout gives it.
            if (!otherReplyBean.getOtherReplyImage().isEmpty())
            {
                imageUtil.loadingImagechange("http://api.example/app/"
                        + otherReplyBean.getOtherReplyImage(), vi);

            }
            tv4.setText(otherReplyBean.getOtherReplyContent());

        }

        // Each row's reply button opens the reply-to-reply dialog bound to that row's bean, whose
        // replyId is later sent as the parent id.
        btnSendReplyToReply.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                showMyDialog(otherReplyBean);

            }
        });

        return view;
    }

    /**
     * 显示自己定义的dialog
     */
    protected void showMyDialog(final OtherReplyBean otherReplyBean)
    {
        // The dialog is shown first, then its window content is replaced with the custom layout,
        // and every view is looked up from that window. Touching outside does not dismiss it; in
        // this code it closes only after a reply comes back with code 1.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom layout bring up the soft
        // keyboard, which an AlertDialog otherwise blocks.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.reply_to_reply_menu);

        TextView tv1 = (TextView)window.findViewById(R.id.reply_to_reply_menu_tv2);
        TextView tv2 = (TextView)window.findViewById(R.id.reply_to_reply_menu_tv4);

        // et and replytoreplyphoto are fields, overwritten each time a dialog opens, so the send
        // handler and onActivityResult act on the newest dialog.
        et = (EditText)window.findViewById(R.id.et_app_reply_send_one_content);

        replytoreplyphoto = (ImageView)window.findViewById(R.id.btn_app_reply_send_one_img);
        ImageView iv2 = (ImageView)window.findViewById(R.id.btn_app_reply_send_one_send);

        tv1.setText(otherReplyBean.getUserNick());
        tv2.setText(otherReplyBean.getReplyContent());

        // The gallery request code matches the main bar's. Only tab, set before the launch, tells
        // onActivityResult to preview into this dialog.
        replytoreplyphoto.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                tab=true;
                PhotoPicker.launchGallery(HuoDongYunMaDetailActivity.this, 2014);

            }
        });

        iv2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The text is not trimmed here, unlike in sendReply.
                final String replyContent = et.getText().toString();

                // A send needs text that isNotStr accepts or a picked image in filePath; without
                // either a toast asks for content and nothing is sent.
                if (CommonUtil.isNotStr(replyContent) || filePath != null)
                {
                    // 发表回复接口
                    String url = "http://api.example/app/activityBasic/addActivityReply";// 接口地址

                    startProgressDialog();

                    // 发送参数
                    final Map<String, Object> params = new HashMap<String, Object>();
                    params.put("replyType", huoDongBean.getThemeType());

                    if (replyContent != null)
                    {
                        params.put("replyContent", replyContent);
                    }

                    params.put("activityId", huoDongBean.getId());
                    params.put("code", "ios");
                    // The parent reply's id makes this a nested reply, and it is the one parameter
                    // sendReply does not send. Values mix Integer, Long, String and File, hence
                    // the Object map.
                    params.put("replyId", otherReplyBean.getReplyId());

                    if (filePath != null)
                    {
                        // The picked picture goes into the request as a File under "file".
                        params.put("file", new File(filePath));
                    }

                    SendReplyTask sendReplyTask = new SendReplyTask(url,
                            params,
                            new SendReplyTask.SendReplyListener()
                            {

                                @Override
                                public void doSuccess(JSONObject json) throws JSONException
                                {
                                    Log.i("楼中楼回复", json.toString());
                                    stopProgressDialog();
                                    saveRequestTime();

                                    // 判断code
                                    if (json.getInt("code") == 1)
                                    {
                                        // Only a numeric code of 1 closes the dialog and rebuilds
                                        // the list from the response; other codes leave the dialog
                                        // open with a failure toast so the user can try again.
                                        dialog.dismiss();
                                        checkAddPublishReplyResponse(json);
                                        ToastUtil.showMsg(HuoDongYunMaDetailActivity.this,
                                                "回复成功！");
                                    }
                                    else
                                    {
                                        ToastUtil.showMsg(HuoDongYunMaDetailActivity.this,
                                                "回复失败！");
                                    }

                                }

                                @Override
                                public void doFailure()
                                {
                                    stopProgressDialog();
                                    ToastUtil.showMsg(HuoDongYunMaDetailActivity.this,
                                            "请检查您的网络，或者服务器正在维护");

                                }
                            });
                    // The same dispatch as the other requests: run now, or hand the task to
                    // startLogin when isOutOfOperateTime is true.
                    if (!isOutOfOperateTime())
                    {
                        sendReplyTask.execute();// 发送请求
                    }
                    else
                    {
                        startLogin(sendReplyTask);
                    }

                }
                else
                {
                    ToastUtil.showMsg(HuoDongYunMaDetailActivity.this, "内容不能为空！");
                }
            }
        });

    }

    /**
     * 设置事件监听器
     */
    private  void setListener()
    {
        // The touch listener stores the raw Y on ACTION_DOWN and compares each MOVE or CANCEL
        // position against it. A finger moving up (delta > 0) hides target and one moving down
        // shows it; for example, down at 800 and a move to 760 gives delta 40 and hides the top
        // area.
        final View linearlayout = findViewById(R.id.scroll_view_app_detail_activity_yunma_linearlayout);
        linearlayout.setOnTouchListener(new View.OnTouchListener()
        {
            // Kept per listener instance so the DOWN position lasts through the following events
            // of the same gesture.
            private float y;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    y= event.getRawY();
                }
                
                // 上滑时隐藏顶部区域，下滑时显示
                if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction())
                {
                   
                    float yr = event.getRawY();
                    float delta = y - yr;
                    // A delta of exactly 0 changes nothing, so a move that returns to the start
                    // point keeps the current visibility.
                    if (delta > 0)
                    {
                        if (View.GONE != target.getVisibility())
                        {
                            target.setVisibility(View.GONE);
                        }
                    }
                    else if (delta < 0)
                    {
                        if (target.getVisibility() != View.VISIBLE)
                        {
                            target.setVisibility(View.VISIBLE);
                        }

                    }
                }
                // Returning true consumes each event on this layout, which is what makes the view
                // keep getting the MOVE events after DOWN.
                return true;
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        btnJoin.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                joinActivity();
            }
        });

        btnReplyImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The gallery opens only when the bean exists; tab stays false, so the picked
                // image previews on btnReplyImage.
                if (CommonUtil.isNotObject(huoDongBean))
                {
                    PhotoPicker.launchGallery(HuoDongYunMaDetailActivity.this, 2014);

                }
            }
        });

        btnReplySend.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                sendReply();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showShare();
            }

        });

        // Taps on the main area close the soft keyboard.
        viewAppDetailMain.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                closeInputMethod(view);
            }
        });

    }

    /**
     * 显示选择分享的分享框
     */
    private void showShare()
    {
        // The title falls back to the content when isNotStr rejects it, and the content falls back
        // to the already shortened title; both are cut to 20 characters. For example, a
        // 30-character title becomes its first 20, and an empty content then takes those same 20.
        // Both fields are overwritten, so later shares start from the shortened values.
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();
        if (!CommonUtil.isNotStr(title))
        {
            title = content;
        }
        
        // substring(0, 20) keeps characters 0 to 19, so the result is exactly 20 characters long.
        if(title.length()>20){
            title=title.substring(0,20);
        }
        oks.setTitle(title);

        if (!CommonUtil.isNotStr(content))
        {
            content = title;
        }
        
        if(content.length()>20){
            content=content.substring(0,20);
        }

        // The link carries the activity id and themeType as query parameters; it is used as the
        // title link and the page link and is appended to the share text.
        String url = "http://api.example/app/page/jsp/share.jsp?id=" + id + "&" + "type=" + themeType;

        oks.setTitleUrl(url);

        oks.setText(content + "   " + url);

        oks.setImageUrl("http://api.example/app/" + bigImagePath);

        oks.setUrl(url);

        // Each outcome posts its own empty message to the base class handler: 10 on complete, 11
        // on error, 12 on cancel.
        oks.setCallback(new PlatformActionListener()
        {
            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                getHandMessage().sendEmptyMessage(11);
            }

            @Override
            public void onComplete(Platform platform,
                    int i,
                    HashMap<String, Object> stringObjectHashMap)
            {
                getHandMessage().sendEmptyMessage(10);
            }

            @Override
            public void onCancel(Platform platform, int i)
            {
                getHandMessage().sendEmptyMessage(12);
            }
        });

        // 启动分享GUI
        oks.show(this);

    }

    /**
     * 发送回复
     */
    private void sendReply()
    {
        // Unlike the dialog path, this post has no parent replyId, and its result goes straight to
        // checkAddPublishReplyResponse without checking for code 1.
        if (CommonUtil.isNotObject(huoDongBean))
        {
            final String replyContent = etReplyContent.getText().toString().trim();

            // The text is trimmed first; the post goes ahead when isNotStr accepts it or an image
            // is picked, and otherwise a toast says one of the two is required.
            if (CommonUtil.isNotStr(replyContent) || filePath != null)
            {
                // 发表回复接口
                String url = "http://api.example/app/activityBasic/addActivityReply";// 接口地址

                final int replyType = huoDongBean.getThemeType();

                final long activityId = huoDongBean.getId();

                startProgressDialog();

                // 发送参数
                final Map<String, Object> params = new HashMap<String, Object>();
                // The theme type is sent as the reply type, and the activity id links the reply to
                // this activity.
                params.put("replyType", replyType);
                params.put("activityId", activityId);

                if (replyContent != null)
                {
                    params.put("replyContent", replyContent);
                }

                if (filePath != null)
                {
                    params.put("file", new File(filePath));
                }

                SendReplyTask sendReplyTask = new SendReplyTask(url,
                        params,
                        new SendReplyTask.SendReplyListener()
                        {

                            @Override
                            public void doSuccess(JSONObject json) throws JSONException
                            {

                                stopProgressDialog();

                                saveRequestTime();

                                // The input is cleared and the list redrawn inside
                                // checkAddPublishReplyResponse, whatever code came back.
                                checkAddPublishReplyResponse(json);

                            }

                            @Override
                            public void doFailure()
                            {
                                stopProgressDialog();
                                ToastUtil.showMsg(HuoDongYunMaDetailActivity.this,
                                        "请检查您的网络，或者服务器正在维护");
                            }
                        });

                if (!isOutOfOperateTime())
                {
                    sendReplyTask.execute();// 发送请求
                }
                else
                {
                    startLogin(sendReplyTask);
                }

            }
            else
            {
                ToastUtil.showMsg(HuoDongYunMaDetailActivity.this,
                        "回复内容或者回复图片两者必须有一个");
            }
        }
    }

    /**
     * 验证回复结果
     * 
     * @param json
     */
    private void checkAddPublishReplyResponse(JSONObject json)
    {

        // The text, the image button and filePath are reset before parsing, so even a failed or
        // malformed response discards the draft, and the picture is not attached to the next
        // reply.
        etReplyContent.setText("");
        btnReplyImage.setImageResource(R.drawable.selector_ui_shape_reply_add_img);
        filePath = null;
        try
        {

            // For any code other than "0", replays is updated and the list is replaced by the
            // response's replaysList. A missing replays key throws before the list is touched.
            if (!"0".equals(json.getString("code")))
            {

                JSONObject contextObject = json.getJSONObject("context");

                // The new total feeds the floor labels in createReplyView; tvJoinNumbers is not
                // updated here.
                huoDongBean.setReplays(contextObject.getLong("replays"));

                if (!contextObject.isNull("replaysList"))
                {
                    JSONArray replayArray = contextObject.getJSONArray("replaysList");

                    // A new list rather than an append, so the screen shows exactly the replies
                    // this response returned.
                    otherReplyBeans = new ArrayList<OtherReplyBean>();

                    for (int i = 0; i < replayArray.length(); i++)
                    {
                        OtherReplyBean otherReplyBean = new OtherReplyBean();
                        JSONObject object = replayArray.getJSONObject(i);

                        // 他人回复内容
                        otherReplyBean.setOtherReplyContent(object.getString("otherReplyContent"));

                        // 他人头像
                        otherReplyBean.setOtherUserImage(object.getString("otherUserImage"));

                        // 回复人昵称
                        otherReplyBean.setUserNick(object.getString("nick"));

                        // 回复人头像
                        otherReplyBean.setUserImage(object.getString("headerImgPath"));

                        // 回复图片（大图）
                        otherReplyBean.setReplyImage(object.getString("replyBigImagePath"));

                        // 回复内容
                        otherReplyBean.setReplyContent(object.getString("replyContent"));

                        // 他人昵称
                        otherReplyBean.setOtherUserNick(object.getString("otherUserNick"));

                        // 活动ID
                        otherReplyBean.setId(object.getLong("activityId"));

                        // 他人回复图片
                        otherReplyBean.setOtherReplyImage(object.getString("otherReplyImage"));

                        // 用户id（回复人）
                        otherReplyBean.setUserId(object.getLong("userIdRelation"));

                        // 回复图片（小图）
                        otherReplyBean.setSmallReplyImage(object.getString("replySmallImagePath"));

                        // 回复ID
                        otherReplyBean.setReplyId(object.getLong("id"));

                        // 回复时间
                        otherReplyBean.setCreateDate(object.getString("createDate"));

                        otherReplyBeans.add(otherReplyBean);
                    }

                    // Runs only after every entry has parsed, and sets last from the final entry
                    // of this list.
                    intiReplyView();
                }

            }
        }
        catch (JSONException e1)
        {

        }
        // 状态返回广播
        Intent intent = new Intent();
        // This broadcast goes out on every path, including code "0" and parse errors, and unlike
        // the others it carries no "bean" extra.
        intent.setAction(action);
        sendBroadcast(intent);

    }

    /**
     * 获取照片返回结果
     * 
     * @param requestCode 请求码
     * @param resultCode 回复码
     * @param data 数据信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request code with RESULT_OK and non-null data is handled; a cancelled
        // pick leaves filePath and the previews unchanged.
        if (resultCode == RESULT_OK && requestCode == 2014)
        {
            if (data != null)
            {
                // 获取
                filePath = PhotoPicker.getPhotoPathByLocalUri(this, data);
                // tab picks the preview target: the dialog's image when set, which is then
                // cleared, and the main bar's button otherwise. Both senders read the same
                // filePath.
                if(tab){
                    tab=false;
                    CommonUtil.onGalleryComplete(filePath, replytoreplyphoto);
                }
                else{
                    CommonUtil.onGalleryComplete(filePath, btnReplyImage);
                }
            }
        }
    }

    /**
     * 发送报名请求
     */
    private void joinActivity()
    {
        String url = "http://api.example/app/activityBasic/applyActivity";
        // The check is local: userIntegral, which stays 0 until a response supplies integral, is
        // compared with the activity's required points. For example, required 50 and held 30 shows
        // the shortage toast and sends nothing; equal values pass.
        if (userIntegral < huoDongBean.getIntegral())
        {
            ToastUtil.showMsg(HuoDongYunMaDetailActivity.this, "该活动报名积分需要:"
                    + huoDongBean.getIntegral() + ",您当前积分不足,无法报名");
        }

        else
        {

            Map<String, String> params = new HashMap<String, String>();
            params.put("replyType", huoDongBean.getThemeType() + "");
            // A sign-up is posted as a reply whose text is the bracketed title followed by a fixed
            // phrase.
            params.put("replyContent", "【" + huoDongBean.getTitle() + "】" + "我来啦");
            params.put("activityId", huoDongBean.getId() + "");

            startProgressDialog();

            HuoDongYunMaTask applyYunMaTask = new HuoDongYunMaTask(url,
                    params,
                    new HuoDongYunMaTask.HuoDongYunMaListener()
                    {

                        @Override
                        public void doSuccess(JSONObject json)
                        {
                            stopProgressDialog();

                            saveRequestTime();

                            checkJoin(json);
                        }

                        @Override
                        public void doFaild()
                        {
                            stopProgressDialog();

                            ToastUtil.showMsg(HuoDongYunMaDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
                        }
                    });

            if (!isOutOfOperateTime())
            {
                applyYunMaTask.execute();
            }
            else
            {
                startLogin(applyYunMaTask);
            }
        }

    }

    /**
     * 报名回调
     */
    private void checkJoin(JSONObject json)
    {
        try
        {

            // Code "0" shows the failure toast. Any other code shows the success toast first and
            // then reads browse, integral and replays without the isNull checks used in
            // checkFindDetail; a JSONException goes to the catch, which only logs it.
            if ("0".equals(json.getString("code")))
            {
                ToastUtil.showMsg(HuoDongYunMaDetailActivity.this, "报名失败");

            }
            else
            {
                ToastUtil.showMsg(HuoDongYunMaDetailActivity.this, "报名成功");

                // The new integral replaces userIntegral, so the next check in joinActivity uses
                // the balance after sign-up.
                JSONObject contextObject = json.getJSONObject("context");

                huoDongBean.setReaders(contextObject.getLong("browse"));

                userIntegral = contextObject.getInt("integral");

                huoDongBean.setReplays(contextObject.getLong("replays"));

                // The bean is marked as joined, the count view refreshed and the button disabled,
                // so this screen offers no second sign-up; the broadcast carries the updated bean.
                huoDongBean.setIsJoinActivity(1);

                tvJoinNumbers.setText(huoDongBean.getReplays() + "");

                btnJoin.setText("已报名");
                btnJoin.setEnabled(false);

                // 状态返回广播
                Intent intent = new Intent();
                intent.putExtra("bean", huoDongBean);
                intent.setAction(action);
                sendBroadcast(intent);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doOnStart()
    {
        /**
         * no operation
         */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doOnResume()
    {
        /**
         * no operation
         */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doOnPause()
    {
        /**
         * no operation
         */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doOnStop()
    {
        /**
         * no operation
         */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doOnRestart()
    {
        /**
         * no operation
         */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doOnDestroy()
    {
        /**
         * no operation
         */
    }

    /**
     * Registered only for type 1 in initData. A header pull clears the list and asks for the first
     * page; a footer pull asks for the next page, which checkFindDetail appends. onRefreshComplete
     * runs right after the request is issued, so the indicator closes before the data arrives.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
    {
        if (!isRefreshing)
        {
            isRefreshing = true;
            // Formats the current date and time in abbreviated form for the refresh header's
            // last-updated label.
            String label = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            // When neither the header nor the footer is shown, nothing is requested and
            // isRefreshing stays true, so later calls do nothing until it is cleared.
            if (scrollView.isHeaderShown())
            {
                Log.i("result", "下拉刷新");
                isRefreshing = false;

                // With an empty list, checkFindDetail fills it only from this response; the old
                // rows stay on screen until intiReplyView draws the new ones.
                otherReplyBeans = new ArrayList<OtherReplyBean>();

                last=0;
                
                // last is reset to 0 so the request sends neither upDown nor replyId, the same as
                // the first load.
                findDetailHuoDong(0, last);


                scrollView.onRefreshComplete();

            }
            else if (scrollView.isFooterShown())
            {
                Log.i("result", "上拉刷新");
                // last holds the id of the final row from the previous draw, set in intiReplyView;
                // for example, rows ending with reply id 87 send replyId 87 with upDown 2.
                findDetailHuoDong(2, last);
                isRefreshing = false;
                // The refresh view is told to finish before the response arrives.
                scrollView.onRefreshComplete();

            }
        }
        
    }

}
