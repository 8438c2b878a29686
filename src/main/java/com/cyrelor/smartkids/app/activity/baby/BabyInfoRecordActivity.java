/*
 * Shows and edits a baby's growth records: weight, height, outdoor time and a health condition
 * picked from a popup menu. The baby passed in the launching intent supplies the latest record,
 * which prefills the form, and the record history, which fills the list through
 * BabyInfoRecordAdapter. Submitting checks each field, asks for confirmation in a dialog, then
 * runs ChangeBabyRecordTask with the edited record and the integralUP value. On success, the
 * records returned by the server replace the baby's history and refresh the list, and a broadcast
 * carries the updated baby to other screens.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.BabyRecordBean;
import com.cyrelor.smartkids.app.task.ChangeBabyRecordTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：宝宝成长记录页面
 */
public class BabyInfoRecordActivity extends BaseActivity {

	private View viewBabyInfoRecord;
	private View btnCloseBabyInfoRecord;
	private EditText etRecordWeight;
	private EditText etRecordHeight;
	private EditText etRecordOutTime;
	private TextView btnRecordCondition;
	private TextView btnRecordSubmit;
	/**
	 * Popup listing the health conditions; btnRecordCondition toggles it, and its item click
	 * writes the chosen condition into babyRecordBean.
	 */
	private PopConditionMenu popMenu;
	private ListView listView;
	private BabyInfoRecordAdapter adapter;
	private ImageUtil imageUtil;
	private ImageView ivMainBg;
	private View viewBabyInfoActivityMain;
	/**
	 * Read from the launching intent, defaulting to 0, and passed unchanged to
	 * ChangeBabyRecordTask on every submit.
	 */
	private int integralUP;

	/**
	 * Baby from the "bean" extra; the success callback updates its records and broadcasts it.
	 */
	private BabyBean babyBean;
	/**
	 * Record being edited and later submitted; it starts as the baby's latest record, or a new
	 * empty one when there is none.
	 */
	private BabyRecordBean babyRecordBean;
	/**
	 * Record history handed to the adapter at creation; later refreshes go to the adapter, not to
	 * this field.
	 */
	private List<BabyRecordBean> babyRecordBeans;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		//加载本Activity的布局
		setContentView(R.layout.baby_info_activity);
		//初始化数据
		initDatas();
		//初始化视图
		initViews();
		//设置监听事件
		setListener();
	}
	
	//************************************************************
	// 以下为初始化数据
	//************************************************************
	
	/**
	 * 初始化从宝宝主页面传来的宝宝信息
	 */
	private void initDatas() {
		Intent intent = getIntent();
		// The "bean" extra must be present, because its record list and latest record are read
		// from it at once.
		babyBean = (BabyBean) intent.getSerializableExtra("bean");
		babyRecordBeans = babyBean.getBabyRecordBeans();
		babyRecordBean = babyBean.getBabyRecordBean();
		//成长记录进行孩子的积分
		integralUP = intent.getIntExtra("integralUP", 0);
	}
	
	//************************************************************
	// 以下为初始化视图
	//************************************************************

	/**
	 * 初始化视图
	 */
	private void initViews() {
		ivMainBg = (ImageView) findViewById(R.id.view_baby_info_activity_bg);
		imageUtil = new ImageUtil();
		
		viewBabyInfoRecord = findViewById(R.id.view_baby_baby_basic_info_record);
		viewBabyInfoRecord.setVisibility(View.VISIBLE);
		btnCloseBabyInfoRecord = findViewById(R.id.btn_close_baby_info_record);
		etRecordWeight = (EditText) findViewById(R.id.et_change_baby_basic_info_record_weight);
		etRecordHeight = (EditText) findViewById(R.id.et_change_baby_basic_info_record_height);
		etRecordOutTime = (EditText) findViewById(R.id.et_change_baby_basic_info_record_out_time);
		btnRecordCondition = (TextView) findViewById(R.id.btn_change_baby_basic_info_record_condition);
		btnRecordSubmit = (TextView) findViewById(R.id.btn_change_baby_basic_info_record_submit);
		viewBabyInfoActivityMain = findViewById(R.id.view_baby_info_activity_main);

		// Prefill the form from the latest record; the condition is stored 1-based, so condition 3
		// shows entry index 2 of baby_condition.
		if (CommonUtil.isNotObject(babyRecordBean)) {
			etRecordWeight.setText(babyRecordBean.getWeight() + "");
			etRecordHeight.setText(babyRecordBean.getHeight() + "");
			etRecordOutTime.setText(babyRecordBean.getOutTime() + "");
			btnRecordCondition.setText(this.getResources().getStringArray(R.array.baby_condition)[babyRecordBean.getCondition() - 1]);
		}

		// With no latest record, a fresh bean is created so the condition listener and the submit
		// code always have an object to fill.
		if (!CommonUtil.isNotObject(babyRecordBean)) {
			babyRecordBean = new BabyRecordBean();
		}

		listView = (ListView) findViewById(R.id.lv_baby_basic_info_record);
		// The adapter replaces a null history with an empty list, so a baby with no records shows
		// an empty list.
		adapter = new BabyInfoRecordAdapter(this, babyRecordBeans);
		listView.setAdapter(adapter);

		popMenu = new PopConditionMenu(this);
		initMainBg();
	}

	/**
	 * 初始化主页面的背景图片
	 */
	private void initMainBg() {
		// With no background path saved, the bundled default image is used; otherwise the saved
		// path is appended to the server base address and loaded.
		String bgPath = SharedPreferencesUtils.getString(this, "smartkids_info", "main_bg");
		if (bgPath == null) {
			ivMainBg.setImageResource(R.drawable.default_background);
		} else {
			imageUtil.loadingImage("http://app.example/api/" + bgPath, ivMainBg);
		}
	}

	//************************************************************
	// 以下为事件监听
	//************************************************************
	
	/**
	 * 事件监听
	 */
	private void setListener() {
		
		btnCloseBabyInfoRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BabyInfoRecordActivity.this.finish();
			}
		});

		btnRecordCondition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same button opens and closes the popup, depending on whether it reports
				// being shown.
				if (popMenu.getStatue()) {
					popMenu.closePop();
				} else {
					popMenu.showPop(btnRecordCondition);
				}
			}
		});

		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btnRecordCondition.setText(popMenu.getItem(position));
				// Position 0 is stored as condition 1, matching the minus-one lookup used when the
				// form and the list show a condition.
				babyRecordBean.setCondition(position + 1);
				popMenu.closePop();
			}
		});

		btnRecordSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBabyRecordInfo();
			}
		});
		
		// Tapping the background closes the soft keyboard.
		viewBabyInfoActivityMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod(v);
			}
		});
	}

	/**
	 * 修改宝宝成长记录信息
	 */
	private void changeBabyRecordInfo() {
		// Fields are checked in order (weight, height, outdoor time, condition), and the first
		// empty one stops the submit with its own toast.
		String weight = etRecordWeight.getText().toString().trim();
		if (!CommonUtil.isNotStr(weight)) {
			ToastUtil.showMsg(this, "宝宝体重不能为空");
			return;
		} else {
			babyRecordBean.setWeight(Double.parseDouble(weight)); 
		}
		String height = etRecordHeight.getText().toString().trim();
		if (!CommonUtil.isNotStr(height)) {
			ToastUtil.showMsg(this, "宝宝身高不能为空");
			return;
		} else {
			babyRecordBean.setHeight(Double.parseDouble(height));
		}
		String outTime = etRecordOutTime.getText().toString().trim();
		if (!CommonUtil.isNotStr(outTime)) {
			ToastUtil.showMsg(this, "宝宝运动时间不能为空");
			return;
		} else if (babyRecordBean.getCondition() == 0) { 
			ToastUtil.showMsg(this, "请选择宝宝健康状况");
		} else {
			// Outdoor time is stored only once the condition check passes, just before the
			// confirmation dialog opens.
			babyRecordBean.setOutTime(Double.parseDouble(outTime));
			// 显示Dialog
			showChangeDialog();
		}
	}

	/**
	 * 显示修改对话框
	 */
	private void showChangeDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		// The custom layout is set on the window after show(), and the title and buttons are
		// looked up in that window.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.change_baby_info_dialog);
		
		TextView textView = (TextView) window.findViewById(R.id.tv_change_baby_info_dialog_title);
		textView.setText("您是否要修改宝宝记录信息");
		View btnChangeCancel = window.findViewById(R.id.btn_change_baby_info_dialog_cancel);
		View btnChangeSubmit = window.findViewById(R.id.btn_change_baby_info_dialog_submit);

		btnChangeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnChangeSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so it cannot be confirmed
				// twice for one submit.
				dialog.dismiss();
				startChangeBabyRecord();
			}

			/**
			 * 更改宝宝记录信息
			 */
			private void startChangeBabyRecord() {
				String url = "http://app.example/api/babyRecord/addBabyRecord";
				startProgressDialog();
				// The callback stops the progress dialog on both success and failure, pairing with
				// startProgressDialog above.
				ChangeBabyRecordTask task = new ChangeBabyRecordTask(url, babyRecordBean, integralUP, new ChangeBabyRecordTask.ChangeBabyRecordListener() {
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						String code = json.getString("code");
						// A response code of "0" means the update failed; any other code is
						// treated as success.
						if ("0".equals(code)) {
							ToastUtil.showMsg(BabyInfoRecordActivity.this, "更新失败");
						} else {
							saveRequestTime();
							ToastUtil.showMsg(BabyInfoRecordActivity.this, "更新成功");
							checkChangeBabyRecordResponse(json);
						}
					}

					/**
					 * 解析返回的宝宝记录并刷新列表
					 */
					private void checkChangeBabyRecordResponse(JSONObject json) {
						// The parsed list replaces the baby's history even when it is empty, but
						// the latest record and the on-screen list change only when it holds
						// entries, with the first entry taken as the latest.
						List<BabyRecordBean> beans = JsonParseUtil.parseFindBabyRecord(json);
						babyBean.setBabyRecordBeans(beans);
						if (CommonUtil.isNotList(beans)) {
							babyBean.setBabyRecordBean(beans.get(0));
							adapter.setBabyRecordBeans(beans);
						}
						// 发送广播用于更新宝宝信息
						Intent intent = new Intent();
						// The broadcast carries the updated baby under the same "bean" key this
						// activity reads at start.
						intent.setAction("ACTION_CHANGE_BABY_BASIC_RECORD");
						intent.putExtra("bean", babyBean);
						sendBroadcast(intent);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(BabyInfoRecordActivity.this, "请检查您的网络,或者当前服务器正在维护");
					}
				});

				// When the operation time has run out, the task goes to startLogin instead of
				// running at once.
				boolean isOutOfTime = isOutOfOperateTime();
				if (isOutOfTime) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});
	}
	
	@Override
	public void doOnStart() {}
	@Override
	public void doOnResume() {}
	@Override
	public void doOnPause() {}
	@Override
	public void doOnStop() {}
	@Override
	public void doOnRestart() {}
	@Override
	public void doOnDestroy() {}

}
