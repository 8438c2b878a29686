/*
 * Shows one of two activity categories, switched by two title tabs. For the selected category it
 * requests a list of activity posts from the server, parses the JSON reply into HuoDondBean
 * objects and appends one inflated row per bean to a vertical container. Four shortcut icons open
 * category-specific screens. The field type (0 or 1) is the shared state: the tabs set it before
 * reloading, connectIntenet picks the request theme from it, and the icon clicks use it to index
 * the screen table. Tourist users get a login prompt instead of opening details or shortcuts.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.app.task.HuoDongYunMaTask;
import com.cyrelor.smartkids.app.task.UpdateOnLineNumberTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲子活动、孕妈专场界面
 */
@SuppressLint("InflateParams")
public class HuoDongYunMaActivity extends BaseActivity {
	private ImageUtil imageUtil;
	private View btnSquareBack;
	private LinearLayout huoDongZhiDingView;
	private TextView btnHuoDong;
	private TextView btnYunMa;
	/**
	 * Used both as the two tab labels and as the keys that changeImageViewType compares against.
	 */
	private String[] titles = { "亲子活动", "孕妈专场" };
	/**
	 * The drawable and text arrays of each category are parallel: index i fills imageViews[i] and
	 * tvViews[i], so each array must keep exactly four entries to match the view arrays.
	 */
	private int[] drawableHuoDong = { R.drawable.ren_qi, R.drawable.meng_bao_huo_dong, R.drawable.xin_yi_party, R.drawable.huo_dong_ji_shi_lu };
	private String[] txtHuoDong = { "人气榜", "萌宝活动", "新意party", "活动记实录" };
	private int[] drawableYunMa = { R.drawable.ren_qi, R.drawable.wen_xin_ju_hui, R.drawable.te_se_sha_long, R.drawable.huo_dong_ji_shi_lu };
	private String[] txtYunMa = { "人气榜", "温馨聚会", "特色沙龙", "聚会记实录" };
	private ImageView[] imageViews = new ImageView[4];

	private TextView[] tvViews = new TextView[4];
	/**
	 * 0:亲子活动 1：孕妈专场
	 */
	private int type = 0;
	/**
	 * The first four entries belong to type 0 and the last four to type 1, looked up as type * 4 +
	 * icon index.
	 */
	private Class<?>[] classes = { HuoDongRenQiActivity.class, HuoDongMengBaoActivity.class, HuoDongXinYiActivity.class, HuoDongJiShiLuActivity.class, YunMaRenQiActivity.class, YunMaWenXinActivity.class, YunMaShaLongActivity.class, YunMaJiShiLuActivity.class };

	/**
	 * Replaced with a new list on every getData call.
	 */
	private ArrayList<HuoDondBean> list;

	private List<HuoDondBean> dataBean;

	/**
	 * Read once when the screen is created and not refreshed while it stays open.
	 */
	private boolean isTourist;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.app_activity);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_HUO_DONG_ZHI_DING");
		registerReceiver(receiver, filter);
		isTourist = SharedPreferencesUtils.getBoolean(this, "smartkids_info", "IS_TOURIST_LOGIN");

		initView();

		connectIntenet();

		setListener();
	}

	/**
	 * 联网
	 */
	private void connectIntenet() {
		// Without network nothing is cleared or requested, so rows already shown stay on screen.
		if (isNetWorkAvailable()) {
			// setToView only appends rows, so the container is emptied first; otherwise a tab
			// switch or a broadcast reload would stack the new rows under the old ones.
			huoDongZhiDingView.removeAllViews();
			String url = "http://app-server.example/smart/activityBasic/findChief";
			Map<String, String> params = new HashMap<String, String>();
			// Type 0 sends theme "31"; any other type sends "32".
			if (type == 0) {
				params.put("themeType", "31");
			} else {
				params.put("themeType", "32");
			}
			startProgressDialog();
			HuoDongYunMaTask task = new HuoDongYunMaTask(url, params, new HuoDongYunMaTask.HuoDongYunMaListener() {

				@Override
				public void doSuccess(JSONObject json) {
					stopProgressDialog();
					// The request time is saved only on success; a failure just closes the
					// progress dialog and shows a toast.
					saveRequestTime();
					dataBean = getData(json);
					setToView(dataBean);
				}

				@Override
				public void doFaild() {
					stopProgressDialog();
					ToastUtil.showMsg(HuoDongYunMaActivity.this, "请检查您的网络,或者当前服务器正在维护");
				}
			});
			// When isOutOfOperateTime reports true, the task is handed to startLogin instead of
			// being executed here. updateOnlineNumber uses the same dispatch.
			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
	}

	/**
	 * 
	 * 设置数据
	 */
	protected void setToView(List<HuoDondBean> data) {
		// Rows are appended in the order the server returned them; an empty list adds nothing.
		for (int i = 0; i < data.size(); i++) {
			final HuoDondBean huoDondBean = data.get(i);
			int themeType = huoDondBean.getThemeType();
			View view = createView();
			ImageView rl = (ImageView) view.findViewById(R.id.qinzihuodong_item_iv_show);
			String imageUrl = "http://app-server.example/smart/" + huoDondBean.getBigImage();
			imageUtil.loadingImagechange(imageUrl, rl);
			TextView tv_type = (TextView) view.findViewById(R.id.qinzihuodong_item_tv_type);
			String typeStr = "";
			// Six theme codes each pick a label and one of three colors. An unmatched code leaves
			// the label empty and the freshly inflated view's default color.
			if (themeType == 312) {
				typeStr = "【萌宝活动】";
				tv_type.setTextColor(getResources().getColor(R.color.color_type_one));
			} else if (themeType == 313) {
				typeStr = "【新意party】";
				tv_type.setTextColor(getResources().getColor(R.color.color_type_two));
			} else if (themeType == 314) {
				typeStr = "【活动记实录】";
				tv_type.setTextColor(getResources().getColor(R.color.color_type_three));
			} else if (themeType == 322) {
				typeStr = "【温馨聚会】";
				tv_type.setTextColor(getResources().getColor(R.color.color_type_one));
			} else if (themeType == 323) {
				typeStr = "【特色沙龙】";
				tv_type.setTextColor(getResources().getColor(R.color.color_type_two));
			} else if (themeType == 324) {
				typeStr = "【聚会记实录】";
				tv_type.setTextColor(getResources().getColor(R.color.color_type_three));
			}
			tv_type.setText(typeStr);
			ImageView ivState = (ImageView) view.findViewById(R.id.qinzihuodong_item_iv);
			// State values 1 to 3 pick a badge image; any other value keeps the layout's image.
			if (huoDondBean.getType() == 1) {
				ivState.setImageResource(R.drawable.jxzr);
			} else if (huoDondBean.getType() == 2) {
				ivState.setImageResource(R.drawable.bmzr);
			} else if (huoDondBean.getType() == 3) {
				ivState.setImageResource(R.drawable.yjsr);
			}
			TextView tv_title = (TextView) view.findViewById(R.id.qinzihuodong_item_tv_title);
			tv_title.setText(huoDondBean.getTitle());
			TextView tvTime = (TextView) view.findViewById(R.id.qinzihuodong_tv_content);
			tvTime.setText("" + huoDondBean.getContent());
			TextView tv_replays = (TextView) view.findViewById(R.id.qinzihuodong_item_tv_replays);
			tv_replays.setText("" + huoDondBean.getReplays());
			TextView tv_readers = (TextView) view.findViewById(R.id.qinzihuodong_item_tv_readers);
			tv_readers.setText("" + huoDondBean.getReaders());
			TextView tv_createDate = (TextView) view.findViewById(R.id.qinzihuodong_item_tv_createDate);
			tv_createDate.setText(CommonUtil.formatMMddHHmmTime(huoDondBean.getCreateDate()));
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The bean is captured as a final local, so each row opens the detail screen for its
			// own item.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isTourist) {
						showNeedLoginDialog();
					} else {
						Intent intent = new Intent();
						intent.setClass(HuoDongYunMaActivity.this, HuoDongYunMaDetailActivity.class);
						intent.putExtra("bean", huoDondBean);
						// The same action string that this screen's receiver listens for is passed
						// to the detail screen as the "action" extra.
						intent.putExtra("action", "ACTION_HUO_DONG_ZHI_DING");
						startActivity(intent);
					}
				}
			});
			huoDongZhiDingView.addView(view);
		}
	}

	/**
	 * 
	 * 获取json数据
	 */
	protected List<HuoDondBean> getData(JSONObject json) {
		// Returned even when empty, so setToView always receives a list.
		list = new ArrayList<HuoDondBean>();
		try {
			// If "code" is missing, getInt throws JSONException, which is caught below, and the
			// method returns the empty list.
			if (json.getInt("code") == 1) {
				JSONArray arr = json.getJSONArray("context");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					HuoDondBean huoDongbean = new HuoDondBean();
					// Every key is required. A missing or mistyped one throws and stops the loop,
					// keeping only the beans added so far. For example, if the third element lacks
					// "note", only the first two are returned.
					huoDongbean.setId(jsonObject.getLong("id"));
					huoDongbean.setType(jsonObject.getInt("type"));
					huoDongbean.setReplays(jsonObject.getInt("replays"));
					huoDongbean.setReaders(jsonObject.getInt("readers"));
					huoDongbean.setBigImage(jsonObject.getString("bigImage"));
					huoDongbean.setSmallImage(jsonObject.getString("smallImage"));
					huoDongbean.setAreaId(jsonObject.getInt("areaId"));
					huoDongbean.setContent(jsonObject.getString("content"));
					huoDongbean.setCreateDate(jsonObject.getString("createDate"));
					huoDongbean.setIntegral(jsonObject.getInt("integral"));
					huoDongbean.setNote(jsonObject.getString("note"));
					huoDongbean.setTitle(jsonObject.getString("title"));
					huoDongbean.setThemeType(jsonObject.getInt("themeType"));
					huoDongbean.setIsJoinActivity(jsonObject.getInt("isJoinActivity"));
					list.add(huoDongbean);
				}
			} else {
				// Any code other than 1 shows a toast and returns an empty list.
				showMsg("网络异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 用来显示Toast提示信息
	 * 
	 * @param text
	 *            　提示内容
	 */
	public void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts with the first tab highlighted and its icons shown, matching the initial type = 0.
	 */
	private void initView() {
		imageUtil = new ImageUtil();
		btnSquareBack = findViewById(R.id.btn_app_back);
		huoDongZhiDingView = (LinearLayout) findViewById(R.id.app_zhi_ding_view);
		btnHuoDong = (TextView) findViewById(R.id.btn_select_one);
		btnYunMa = (TextView) findViewById(R.id.btn_select_two);
		btnHuoDong.setText(titles[0]);
		btnHuoDong.setTextColor(getResources().getColor(R.color.color_blue));
		btnYunMa.setText(titles[1]);
		btnYunMa.setTextColor(getResources().getColor(R.color.color_main_black));
		imageViews[0] = (ImageView) findViewById(R.id.btn_type_one);
		imageViews[1] = (ImageView) findViewById(R.id.btn_type_two);
		imageViews[2] = (ImageView) findViewById(R.id.btn_type_three);
		imageViews[3] = (ImageView) findViewById(R.id.btn_type_four);
		tvViews[0] = (TextView) findViewById(R.id.tv_type_one);
		tvViews[1] = (TextView) findViewById(R.id.tv_type_two);
		tvViews[2] = (TextView) findViewById(R.id.tv_type_three);
		tvViews[3] = (TextView) findViewById(R.id.tv_type_four);
		changeImageViewType(titles[0]);
	}

	/**
	 * 
	 * 创建活动条目
	 * 
	 * @return
	 */
	private View createView() {
		View view = LayoutInflater.from(this).inflate(R.layout.app_qinzihuodong_item, null);
		return view;
	}

	/**
	 * 
	 * 设置点击事件
	 */
	private void setListener() {
		// The back button reports the online count before closing the screen.
		btnSquareBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				updateOnlineNumber();
				finish();
			}
		});
		btnHuoDong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnYunMa.setTextColor(getResources().getColor(R.color.color_main_black));
				btnHuoDong.setTextColor(getResources().getColor(R.color.color_blue));
				// type must be set before connectIntenet, which reads it to choose the request
				// theme.
				changeImageViewType(titles[0]);
				type = 0;
				connectIntenet();
			}
		});
		btnYunMa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnHuoDong.setTextColor(getResources().getColor(R.color.color_main_black));
				btnYunMa.setTextColor(getResources().getColor(R.color.color_blue));
				changeImageViewType(titles[1]);
				type = 1;
				connectIntenet();
			}
		});
		for (int i = 0; i < imageViews.length; i++) {
			// The loop index is copied into a final local so that each listener keeps its own icon
			// index.
			final int j = i;
			// With type 1 and the third icon (j = 2) the index is 1 * 4 + 2 = 6, which is
			// YunMaShaLongActivity.
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isTourist) {
						showNeedLoginDialog();
					} else {
						// 每个分类有4个入口，按当前分类取对应界面
						CommonUtil.startActivity(HuoDongYunMaActivity.this, classes[type * 4 + j], null);
					}
				}
			});
		}
	}

	/**
	 * 
	 * 更改条目类型
	 */
	private void changeImageViewType(String title) {

		// A title that matches neither tab leaves the icons and labels unchanged.
		if (title.equals(titles[0])) {
			for (int i = 0; i < drawableHuoDong.length; i++) {
				imageViews[i].setImageResource(drawableHuoDong[i]);
				tvViews[i].setText(txtHuoDong[i]);
			}
		} else if (title.equals(titles[1])) {
			for (int i = 0; i < drawableYunMa.length; i++) {
				imageViews[i].setImageResource(drawableYunMa[i]);
				tvViews[i].setText(txtYunMa[i]);
			}
		}
	}

	/**
	 * The task gets 13 and a null listener, so its result is not used here. The request time is
	 * saved and ACTION_FIND_SQUARE_ONLINE_NUMBER is broadcast right away, without waiting for the
	 * task.
	 */
	private void updateOnlineNumber() {
		String url = "http://app-server.example/smart/online/updateOnlineNumber";
		UpdateOnLineNumberTask task = new UpdateOnLineNumberTask(url, 13, null);
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
		saveRequestTime();
		Intent intent = new Intent();
		intent.setAction("ACTION_FIND_SQUARE_ONLINE_NUMBER");
		sendBroadcast(intent);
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

	/**
	 * The custom layout is set after show(), because an AlertDialog builds its own content when
	 * shown. Tapping outside does not dismiss the dialog; only its buttons or back do.
	 */
	private void showNeedLoginDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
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
				// Confirming opens the login screen, reports the online count, closes the dialog
				// and finishes this screen.
				CommonUtil.startActivity(HuoDongYunMaActivity.this, LoginActivity.class, null);
				updateOnlineNumber();
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	public void doOnDestroy() {
		// Pairs with the registration in doOnCreate; skipping it would keep the receiver
		// registered after this screen is gone.
		unregisterReceiver(receiver);
	}

	private MyBroadcastReceiver receiver;

	/**
	 * Reloads the current category whenever the "ACTION_HUO_DONG_ZHI_DING" broadcast arrives.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_HUO_DONG_ZHI_DING".equals(action)) {
				connectIntenet();
			}
		}
	}
}
