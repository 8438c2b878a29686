/*
 * Shows the "精彩问答" help screen: four category buttons that open list screens, and a list of pinned
 * posts loaded from the server. doOnCreate registers a broadcast receiver, reads the tourist flag
 * and calls initView, which binds the views, fills the button icons and starts getData. A
 * successful request goes through analysisData, which fills the shared list field, and createView
 * builds one row per entry. Tapping a row opens a detail screen chosen by post type. The receiver
 * later patches counters in list and rebuilds every row. Tourists get a login prompt instead of
 * navigation. doOnDestroy unregisters the receiver.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.task.HealthHuZhuTask;
import com.cyrelor.smartkids.app.task.UpdateOnLineNumberTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 互助
 *
 */
@SuppressLint("InflateParams")
public class HuZhuActivity extends BaseActivity{
	// 头部
	private View btnHealthBack; // 返回按钮
	private View imgLine; // 头部图片线
	private TextView tvTitle; // 自定义头部标题
	private TextView other;
	/**
	 * Read once in doOnCreate and checked at click time by the rows and the category buttons; when
	 * true, both show the login dialog instead of navigating.
	 */
	private boolean isTourist; // 是否为游客登录
	private LinearLayout huZhuZhiDingView;

	/**
	 * Holds a single title; changeImageViewType only fills the buttons when it is passed this
	 * exact string.
	 */
	private String[] titles = new String[]{"精彩问答"};
	/**
	 * Index-aligned with txtHuZhu and classes: entry i is the icon, label and target screen of
	 * button i, for i from 0 to 3.
	 */
	private int drawableHuZhu[] = new int[] { R.drawable.ren_qi, R.drawable.meng_bao_an_li,
		R.drawable.wan_mei_jie_da, R.drawable.ab_da_pk };  //按钮图片
	private String[] txtHuZhu = new String[] { "人气榜", "萌宝案例", "完美解答", "AB大PK" };  //按钮字体

	/**
	 * Rows are chosen by getHelpEachIdentity: row 0 for type "612", row 1 for "613", row 2 for
	 * "614"; each row supplies the two labels of a list item.
	 */
	private String caseIdentity[][] = {{ "案例当事人：", "萌宝建议人：" }, { "问题内容", " " }, { "选项A：", "选项B：" }};
	
	private ImageView[] imageViews = new ImageView[4]; // 不同内容显示图片
	private TextView[] tvViews = new TextView[4];  // 不同内容显示文本
	/**
	 * Stays 0, so the expression type * 4 + j in setListener reduces to the button index j.
	 */
	private int type = 0; // 人气榜，精彩问答页面图标0-3
	private Class<?>[] classes = { HuZhuRenQiActivity.class, 
			HuZhuAnLiActivity.class, HuZhuJieDaActivity.class, HuZhuPKActivity.class };

	private ImageUtil imageUtil = new ImageUtil();  //图片加载工具
	
	/**
	 * Replaced with a new list on every successful response; createView and the receiver read and
	 * update the same entries by position and id.
	 */
	private ArrayList<Map<String, String>> list; 
	
	// 广播接收者
	private MyBroadcastReceiver receiver;
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// The receiver is registered here and unregistered in doOnDestroy, so each registration is
		// released once.
		setContentView(R.layout.app_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HU_ZHU_ZHI_DING");
		registerReceiver(receiver, filter);
		isTourist = SharedPreferencesUtils.getBoolean(this, 
				"smartkids_info", "IS_TOURIST_LOGIN");
		initView();
		setListener();
	}

	private void initView() {
		btnHealthBack = findViewById(R.id.btn_app_back);
		huZhuZhiDingView = (LinearLayout)findViewById(R.id.app_zhi_ding_view);
		tvTitle = (TextView) findViewById(R.id.btn_select_one);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		other = (TextView)findViewById(R.id.btn_select_two);
		imgLine = findViewById(R.id.app_header_img_line);
		imgLine.setVisibility(View.GONE);
		other.setVisibility(View.GONE);
		
		tvTitle.setText(titles[0]);
		tvTitle.setTextColor(getResources().getColor(R.color.color_main_black));
		
		imageViews[0] = (ImageView) findViewById(R.id.btn_type_one);
		imageViews[1] = (ImageView) findViewById(R.id.btn_type_two);
		imageViews[2] = (ImageView) findViewById(R.id.btn_type_three);
		imageViews[3] = (ImageView) findViewById(R.id.btn_type_four);
		
		tvViews[0] = (TextView) findViewById(R.id.tv_type_one);
		tvViews[1] = (TextView) findViewById(R.id.tv_type_two);
		tvViews[2] = (TextView) findViewById(R.id.tv_type_three);
		tvViews[3] = (TextView) findViewById(R.id.tv_type_four);
		
		// Must run after the imageViews and tvViews arrays are filled above, because it writes
		// into each of the four slots.
		changeImageViewType(titles[0]);
		
		getData(); // 获取数据
	}

	/**
	 * 获取服务器数据.
	 */
	private void getData() {
		// When no network is available nothing is requested and no message is shown.
		if (isNetWorkAvailable()) {
			String url = "http://api.example/smart/health/helpEach/findHelpEachList";
			// The request carries no parameters; the task receives null.
			Map<String, String> map = null;
			startProgressDialog();
			HealthHuZhuTask task = new HealthHuZhuTask(url, map, new HealthHuZhuTask.HealthHuZhuListener() {

				@Override
				public void doSuccess(JSONObject jsonObj) {
					stopProgressDialog();
					// The request time is saved only on success, before the response is parsed.
					saveRequestTime();
					analysisData(jsonObj);
				}

				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(HuZhuActivity.this, "请检查您的网络,或者当前服务器正在维护");
				}
			});
			// When isOutOfOperateTime reports true, the task is handed to startLogin instead of
			// being executed directly.
			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
	}
	
	/**
	 * 解析数据
	 * @param jsonObj
	 */
	private void analysisData(JSONObject jsonObj) {
		// Each field is read with getString, which throws JSONException if the key is missing. The
		// catch block below then ends the parse, and the rows are not rebuilt, because rebuilding
		// only happens after the whole loop finishes.
		list = new ArrayList<Map<String,String>>();
		try {
			if (jsonObj.getInt("code") == 1) {
				JSONArray ary = jsonObj.getJSONArray("context"); 
				
				for (int i = 0; i < ary.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject obj = ary.getJSONObject(i);
					map.put("id", obj.getString("id"));
					map.put("headerImgPath", obj.getString("headerImgPath"));
					map.put("nick", obj.getString("nick"));
					map.put("permissions", obj.getString("permissions"));
					map.put("helpEachType", obj.getString("helpEachType"));
					map.put("helpEachTitle", obj.getString("helpEachTitle"));
					map.put("helpEachContent", obj.getString("helpEachContent"));
					map.put("caseAnswer", obj.getString("caseAnswer"));
					map.put("helpEachReaders", obj.getString("helpEachReaders"));
					map.put("helpEachReplies", obj.getString("helpEachReplies"));
					map.put("createDate", obj.getString("createDate"));
					map.put("userIdRelation", obj.getString("userIdRelation"));
					map.put("loginTime", obj.getString("loginTime"));
					map.put("hasAttention", obj.getString("hasAttention"));
					map.put("hasCollect", obj.getString("hasCollect"));
					map.put("helpExp", obj.getString("helpExp"));
					map.put("helpEachJudge", obj.getString("helpEachJudge"));
					map.put("helpEachChief", obj.getString("helpEachChief"));
					map.put("helpEachState", obj.getString("helpEachState"));
					map.put("headerBigImgPath", obj.getString("headerBigImgPath"));
					map.put("note", obj.getString("note"));
					map.put("countA", obj.getString("countA"));
					map.put("countB", obj.getString("countB"));

					list.add(map);
				}
				// Old rows are removed first, so reloading does not duplicate items.
				huZhuZhiDingView.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					View view = createView(i);
					huZhuZhiDingView.addView(view);
				}
			} else {
				Toast.makeText(this, "网络访问异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 布局展示.
	 * @param index
	 * @return
	 */
	private View createView(int index) {
		// The row data is taken from list by position, so list must already be filled. The map is
		// final so the click listener below can read it.
		final Map<String, String> map = list.get(index);
		View view = LayoutInflater.from(HuZhuActivity.this).inflate(R.layout.app_zhi_ding_item_five, null);
		
		ImageView ivUserIcon = (ImageView) view.findViewById(R.id.img_huzhu_user_icon);
		TextView tvUserName = (TextView) view.findViewById(R.id.tv_huzhu_user_name);
		TextView tvUserIdentity = (TextView)view.findViewById(R.id.tv_huzhu_user_identity);
		TextView tvCaseType = (TextView) view.findViewById(R.id.tv_huzhu_case_type);
		TextView tvCaseTitle = (TextView) view.findViewById(R.id.tv_huzhu_case_title);
		TextView tvIdentity0 = (TextView) view.findViewById(R.id.tv_huzhu_identity0);
		TextView tvIdentity1 = (TextView) view.findViewById(R.id.tv_huzhu_identity1);
		TextView tvCaseContent = (TextView) view.findViewById(R.id.tv_huzhu_case_content);
		TextView tvReplyContent = (TextView) view.findViewById(R.id.tv_huzhu_reply_content);
		TextView tvBrowseNumber = (TextView) view.findViewById(R.id.tv_huzhu_browse_number);
		TextView tvCommentNumber = (TextView) view.findViewById(R.id.tv_huzhu_comment_number);
		TextView tvDate = (TextView) view.findViewById(R.id.tv_huzhu_date);
        TextView atv = (TextView) view.findViewById(R.id.tv_huzhu_browse_A);
        TextView btv = (TextView) view.findViewById(R.id.tv_huzhu_browse_B);
        ImageView aiv = (ImageView) view.findViewById(R.id.tv_huzhu_browse_A_iv);
        ImageView biv = (ImageView) view.findViewById(R.id.tv_huzhu_browse_B_iv);
		// 赋值
		if (CommonUtil.isNotStr(map.get("headerImgPath"))) {
			imageUtil.loadingImage("http://api.example/smart/" + map.get("headerImgPath"), ivUserIcon);
		} else {
			ivUserIcon.setImageResource(R.drawable.head_bg);
		}
		tvUserName.setText(map.get("nick"));
		setPermissions(tvUserIdentity, map.get("permissions"), map.get("note"));
		String types = map.get("helpEachType");
		setText(tvCaseType, types);
        // For an A/B contest (type "614"), the two number fields show the A and B vote counts
        // instead of reader and reply counts, and the A/B text labels replace their icons.
        if("614".equals(types)){
            aiv.setVisibility(View.GONE);
            biv.setVisibility(View.GONE);
            atv.setVisibility(View.VISIBLE);
            btv.setVisibility(View.VISIBLE);
            tvBrowseNumber.setText(map.get("countA"));
            tvCommentNumber.setText(map.get("countB"));
        }else{
            tvBrowseNumber.setText(map.get("helpEachReaders"));
            tvCommentNumber.setText(map.get("helpEachReplies"));
        }
		// When a post has no title, the title view is hidden rather than left blank.
		if (CommonUtil.isNotStr(map.get("helpEachTitle"))) {
			tvCaseTitle.setText(map.get("helpEachTitle"));
		} else {
			tvCaseTitle.setVisibility(View.GONE);
		}
		// A type outside 612–614 yields null, so the two identity labels keep their layout text.
		String[] identities = getHelpEachIdentity(map.get("helpEachType"));
		if (identities != null) {
			tvIdentity0.setText(identities[0]);
			tvIdentity1.setText(identities[1]);
		}
		tvCaseContent.setText(map.get("helpEachContent"));
		tvReplyContent.setText(map.get("caseAnswer"));
		// The server time is parsed as full date and time, then shown without the year or seconds.
		Date date= CommonUtil.parseTime(map.get("createDate"), "yyyy-MM-dd HH:mm:ss");
		tvDate.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tourist flag is checked when the row is clicked, not when it is built.
				if (isTourist) {
					showNeedLoginDialog();
				} else {
					Intent intent = new Intent();
					// The detail screen depends on the type: "612" opens case details, "613"
					// answer details and "614" the A/B contest details.
					if ("612".equals(map.get("helpEachType"))) {
						intent.setClass(HuZhuActivity.this, HuZhuAnLiDetailActivity.class);
					} else if ("613".equals(map.get("helpEachType"))) {
						intent.setClass(HuZhuActivity.this, HuZhuJieDaDetailActivity.class);
					} else if ("614".equals(map.get("helpEachType"))) {
						intent.setClass(HuZhuActivity.this, HuZhuPKDetailActivity.class);
					}
					intent.putExtra("userIdRelation", map.get("userIdRelation"));       // 用户id
					intent.putExtra("loginTime", map.get("loginTime"));
					intent.putExtra("headerImgPath", map.get("headerImgPath"));       // 用户头像
					intent.putExtra("hasAttention", map.get("hasAttention"));        // 互助关注标识
					intent.putExtra("nick", map.get("nick"));                 // 用户昵称
					intent.putExtra("helpEachType", map.get("helpEachType"));  // 互帮类型
					intent.putExtra("helpEachTitle", map.get("helpEachTitle"));    // 互帮标题
					intent.putExtra("helpEachContent", map.get("helpEachContent"));     // 内容
					intent.putExtra("caseAnswer", map.get("caseAnswer"));               // 回答
					intent.putExtra("helpEachReaders", map.get("helpEachReaders"));     // 阅读人数
					intent.putExtra("helpEachReplies", map.get("helpEachReplies"));   // 回复人数
					intent.putExtra("createDate", map.get("createDate"));   // 互帮创建时间
					intent.putExtra("hasCollect", map.get("hasCollect"));  // 收藏标识
					intent.putExtra("id", map.get("id"));                      // 互帮id
					intent.putExtra("helpExp", map.get("helpExp"));
					intent.putExtra("helpEachJudge", map.get("helpEachJudge"));
					intent.putExtra("helpEachChief", map.get("helpEachChief"));
					intent.putExtra("helpEachState", map.get("helpEachState"));
					intent.putExtra("headerBigImgPath", map.get("headerBigImgPath"));
					intent.putExtra("note", map.get("note"));
					intent.putExtra("permissions", map.get("permissions")); // 用户显示权限
					intent.putExtra("note", map.get("note"));
                    intent.putExtra("countA", map.get("countA")); // A选项人数
                    intent.putExtra("countB", map.get("countB"));	 // B选项人数
					// Marks the detail screen as opened from the pinned list; the receiver in this
					// class listens for this same action string.
					intent.putExtra("action", "ACTION_HU_ZHU_ZHI_DING");  // 标识为置顶
					startActivity(intent);
				}
			}
		});
		return view;
	}
	
	/**
	 * 获取互帮回复身份
	 * @param helpEachType
	 * @return
	 */
	private String[] getHelpEachIdentity(String helpEachType) {
		// Integer.parseInt throws NumberFormatException on a non-numeric type. The offset from 611
		// maps "612" (1) to the case roles, "613" (2) to the question label and "614" (3) to the
		// A/B option labels. Every other type returns null.
		int i  = Integer.parseInt(helpEachType);
		i = i - 611;
		if ( i == 1) {
			return caseIdentity[0];
		} else  if (i == 2) {
			return caseIdentity[1];
		} else  if (i == 3) {
			return caseIdentity[2];
		}
		return null;
	}
	
	/**
	 * 赋值
	 * @param textView
	 * @param topicType
	 */
	public void setText(TextView textView, String topicType) {
		// Each known type sets its own bracketed label and color; any other type leaves the text
		// and color from the layout.
		if ("612".equals(topicType)) {
			textView.setText("【萌宝案例】");
			textView.setTextColor(getResources().getColor(R.color.color_type_one));
		}
		if ("613".equals(topicType)) {
			textView.setText("【完美解答】");
			textView.setTextColor(getResources().getColor(R.color.color_type_two));
		}
		if ("614".equals(topicType)) {
			textView.setText("【AB大PK】");
			textView.setTextColor(getResources().getColor(R.color.color_type_three));
		}
	}

	/**
	 * 用户权限
	 * @param textView
	 * @param permission
	 * @param note
	 */
	private void setPermissions( TextView textView, String permission, String note) {
		// Integer.parseInt throws NumberFormatException on a non-numeric permission. In this case
		// 1 shows "管理员" and 2 shows "萌宝小编", each with its own background. Any other number uses a
		// third background and shows the note only when the note is non-empty.
		int type = Integer.parseInt(permission);
		switch (type) {
			case 1: // 管理员
				textView.setText("管理员");
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
				break;
			case 2: // 萌宝小编
				textView.setText("萌宝小编");
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
				break;
			default:
				textView.setBackgroundColor(getResources().getColor(R.color.color_permissions_other_bg));
				if (CommonUtil.isNotStr(note)) {
					textView.setText(note);
				}
				break;
		}
	}
	
	
	/**
	 * 修改在线用户人数.
	 */
	private void updateOnlineNumber() {
		String url = "http://api.example/smart/online/updateOnlineNumber";
		UpdateOnLineNumberTask task = new UpdateOnLineNumberTask(url, 
				16, null);
		// Unlike getData, the request time is saved before the time check, not after a response.
		saveRequestTime();
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
		
		// The broadcast is sent right after the task is started or handed off, without waiting for
		// its result.
		Intent intent = new Intent();
		intent.setAction("ACTION_FIND_HEALTH_ONLINE_NUMBER");
		sendBroadcast(intent);
	}

	/**
	 * 对控件添加监听器.
	 */
	private void setListener() {
		// Leaving through the back button first reports the online-number update, then closes the
		// screen.
		btnHealthBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateOnlineNumber();
				finish();
			}
		});
		for (int i = 0; i < imageViews.length; i++) {
			// j is a final copy of i, so each listener keeps its own button index.
			final int j = i;
			imageViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isTourist) {
						showNeedLoginDialog();
					} else {
						// Tapping the third button gives j = 2, so the index is 0 * 4 + 2 = 2 and
						// HuZhuJieDaActivity is opened.
						CommonUtil.startActivity(HuZhuActivity.this, 
								classes[type * 4 + j], null);	
					}
				}
			});
		}
	}

	/**
	 * 改变图片显示.
	 */
	private void changeImageViewType(String title) {
		if (title.equals(titles[0])) {
			// Loops over drawableHuZhu's four entries, so imageViews, tvViews and txtHuZhu must
			// hold at least four as well.
			for (int i = 0; i < drawableHuZhu.length; i++) {
				imageViews[i].setImageResource(drawableHuZhu[i]);
				tvViews[i].setText(txtHuZhu[i]);
			}
		}
	}
	
	/**
	 * 提示用户登陆操作.
	 */
	private void showNeedLoginDialog() {
		// Touching outside does not close the dialog; only the two buttons do.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false); // 在外部点击不消失
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// shown and would replace a layout set earlier.
		window.setContentView(R.layout.need_login_dialog);
		
		View btnCancel = window.findViewById(R.id.btn_need_login_cancel);
		View btnOk = window.findViewById(R.id.btn_need_login_ok);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming opens the login screen, reports the online-number update, closes the
				// dialog and then finishes this screen.
				CommonUtil.startActivity(HuZhuActivity.this, LoginActivity.class, null);
				updateOnlineNumber(); // 修改在线用户数
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * These BaseActivity hooks do nothing on this screen; only creation and destruction have work.
	 */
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
		unregisterReceiver(receiver); // 销毁广播接收者
	}
	
	/**
	 * 自定义广播接收者
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored, though the filter registered in doOnCreate only admits
			// this one.
			String action = intent.getAction();
			if ("ACTION_HU_ZHU_ZHI_DING".equals(action)) {
				String id = intent.getStringExtra("id");
				// Finds the entry whose id matches the broadcast id and stops at the first match.
				// Only extras that are present overwrite stored values; a missing extra keeps the
				// old value.
				for (Map<String, String> map : list) {
					if (map.get("id").equals(id)) {
						if (intent.getStringExtra("helpEachReaders") != null) {
							map.put("helpEachReaders", intent.getStringExtra("helpEachReaders"));
						}
						if (intent.getStringExtra("helpEachReplies") != null) {
							map.put("helpEachReplies", intent.getStringExtra("helpEachReplies"));
						}
						if (intent.getStringExtra("hasCollect") != null) {
							map.put("hasCollect", intent.getStringExtra("hasCollect"));
						}
						if (intent.getStringExtra("hasAttention") != null) {
							map.put("hasAttention", intent.getStringExtra("hasAttention"));
						}
                        if (intent.getStringExtra("countA") != null) {
                            map.put("countA", intent.getStringExtra("countA"));
                        }
                        if (intent.getStringExtra("countB") != null) {
                            map.put("countB", intent.getStringExtra("countB"));
                        }
						break;
					}
				}
				// Every row is rebuilt from list, so updated counts show without a new server
				// request.
				huZhuZhiDingView.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					View view = createView(i);
					// Rows are inflated with no parent, so the wrap-content size is set here
					// explicitly before each row is added.
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					huZhuZhiDingView.addView(view);
				}
			}
		}
	}
}
