/*
 * Shows one A-or-B help-each case whose details arrive as Intent extras, and lets the viewer
 * follow the poster, collect the case, share it and vote A or B. doOnCreate runs initView, setData
 * and setListener in that order, so views are looked up before setData fills them and before
 * listeners are attached. setData sets the follow and collect flags, the click handlers read them,
 * and the response checkers flip them. Each network task starts a progress dialog and is handed to
 * startLogin instead of running when isOutOfOperateTime is true. Updates go back by broadcast on
 * the action string taken from the Intent.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.AttentionPersionalTask;
import com.cyrelor.smartkids.app.task.CollectionPostTask;
import com.cyrelor.smartkids.app.task.SendNormalReplyTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 护助页面PK的详情
 * 
 */
public class HuZhuPKDetailActivity extends BaseActivity{
	/**
	 * setData uses grades[1] from RuleUtil.gradeDispose as the index here, so that value must fall
	 * in 0 to 3.
	 */
	private int[] yezhiimage = new int[] { R.drawable.big_level_1,R.drawable.big_level_2, 
			R.drawable.big_level_3, R.drawable.big_level_4 };	//萌币等级图片		
	/**
	 * Indexed by grades[2] in setData, so that value must fall in 0 to 4.
	 */
	private int[] denjiimage = new int[] { R.drawable.lv1,R.drawable.lv2, 
			R.drawable.lv3, R.drawable.lv4, R.drawable.lv5 };
	/**
	 * Indexed by helplevel[0] from RuleUtil.integral, so that value must fall in 0 to 4.
	 */
	private int[] jinyanimage = new int[] { R.drawable.tag1,R.drawable.tag2, 
			R.drawable.tag3, R.drawable.tag4, R.drawable.tag5};
	private View btnBack;
	private ImageUtil imageUtil=new ImageUtil();
	private ImageView ivHuZhuDetailUserIcon;//回复者的头像
	private TextView tvHuZhuDetailUserNick;//回复者的昵称
	private TextView tvHuZhuDetailUserDescription;//权限
	private ImageView ivHuZhuDetailTotalLeve;//萌币等级
	private ImageView ivHuZhuDetailNormalLeve;//等级
	private ImageView ivHuZhuDetailHelpLevel;	//助人等级
	private ImageView ivHuZhuDetailAttention;//关注
	private ImageView ivHuZhuDetailCollection;//收藏
	private ImageView ivHuZhuDetailShare;//分享
	private ImageView ivSendMsg;			//发表AB选择
	private TextView tvHuZhuPKCaseTitle;//案例标题
	private TextView tvHuZhuPKCaseContent;//案例内容
	private TextView tvHuZhuPKCaseAnswer;//答案信息
	private TextView tvHuZhuPKDate;
	/**
	 * Kept as a string but parsed with Long.parseLong by the collect handler and checkChoose, so
	 * it must hold a number.
	 */
	private String id;                 //回复案例的id
	/**
	 * Parsed as an int for the collect task, sent as helpEachType with a vote, and placed in the
	 * share link.
	 */
	private String replyType;
	/**
	 * Start from the Intent extras and are replaced by the counts in a successful checkChoose
	 * response.
	 */
	private String countA;
	private String countB;
	/**
	 * Read from shared preferences and compared with userId in setData; when they match, follow
	 * and collect are disabled.
	 */
	private long loginId;

	private long userId;                //发送者的id
	private String title;
	/**
	 * "0" means not followed or not collected; setData and the click handlers treat any other
	 * value, null included, as set.
	 */
	private String hasAttention;
	private String hasCollect;
	/**
	 * Action string of every broadcast this screen sends, both from doOnDestroy and from
	 * checkChoose.
	 */
	private String action;
	private String content;
	private RadioGroup rgChoose;
	/**
	 * 0 until a radio button is picked, then 1 for A or 2 for B; sendChoose refuses to send while
	 * it is 0.
	 */
	protected int check;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because every findViewById there searches this
		// content view.
		setContentView(R.layout.app_detail_acitivity_eight);
		initView();
		setData();
		setListener();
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
		// The list screen is told the latest follow and collect flags on the action it passed in.
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("id", id);
		intent.putExtra("hasCollect", hasCollect);
		intent.putExtra("hasAttention", hasAttention);
		sendBroadcast(intent);
	}


	/**
	 * 初始化详情页面的控件
	 */
	private void initView() {
		btnBack=findViewById(R.id.btn_detail_back);
		ivHuZhuDetailUserIcon=(ImageView)findViewById(R.id.iv_app_detail_user_header_small_path);
		tvHuZhuDetailUserNick=(TextView)findViewById(R.id.tv_app_detail_user_nick);
		tvHuZhuDetailUserDescription=(TextView)findViewById(R.id.tv_app_detail_user_baby_birthday_description);
		ivHuZhuDetailTotalLeve=(ImageView)findViewById(R.id.iv_app_detail_user_total_level);
		ivHuZhuDetailNormalLeve=(ImageView)findViewById(R.id.iv_app_detail_user_normal_level);
		ivHuZhuDetailHelpLevel=(ImageView)findViewById(R.id.iv_app_detail_user_help_level);
		ivHuZhuDetailAttention=(ImageView)findViewById(R.id.btn_app_detail_user_attention);
		ivHuZhuDetailCollection=(ImageView)findViewById(R.id.btn_app_detail_user_collection);
		ivHuZhuDetailShare=(ImageView)findViewById(R.id.btn_app_detail_user_share);
		tvHuZhuPKCaseTitle=(TextView)findViewById(R.id.tv_huzhu_pk_caseTitle);
		tvHuZhuPKCaseContent=(TextView)findViewById(R.id.tv_huzhu_pk_caseContent);
		tvHuZhuPKCaseAnswer=(TextView)findViewById(R.id.tv_huzhu_pk_caseAnswer);
		tvHuZhuPKDate=(TextView)findViewById(R.id.tv_huzhu_pk_date);
		rgChoose	=	(RadioGroup) findViewById(R.id.rg_choose_a_or_b);
		ivSendMsg	=	(ImageView) findViewById(R.id.iv_sendmsg);
	}

	/**
	 * 设置数据源
	 */
	private void setData() {
		Intent intent=getIntent();
		//帖子信息的发送者
		String headPath=intent.getStringExtra("headerImgPath");
		// When CommonUtil.isNotStr accepts the path, the avatar is loaded from the server base
		// joined with it; otherwise the default head drawable is shown.
		if(CommonUtil.isNotStr(headPath)){
			imageUtil.loadingImagechange("http://app.example/smart/" + headPath, ivHuZhuDetailUserIcon);
		}else {
			ivHuZhuDetailUserIcon.setImageResource(R.drawable.head_bg);
		}

		tvHuZhuDetailUserNick.setText(intent.getStringExtra("nick"));
		setPermissions(intent.getStringExtra("permissions"),intent.getStringExtra("note"));
		title = intent.getStringExtra("helpEachTitle");
		tvHuZhuPKCaseTitle.setText(title);
		content	=
				intent.getStringExtra("helpEachContent");
		tvHuZhuPKCaseContent.setText(content);
		tvHuZhuPKCaseAnswer.setText(intent.getStringExtra("caseAnswer"));
		// Shows the raw createDate first; the block below replaces it with a shorter form when
		// isNotStr accepts the value.
		tvHuZhuPKDate.setText(intent.getStringExtra("createDate"));
		intent.getStringExtra("userIdRelation");
		// The loginTime extra is parsed as an int and widened to long; gradeDispose returns an
		// array whose entries 1 and 2 pick the two level icons.
		long num = Integer.parseInt(intent.getStringExtra("loginTime"));
		long[] grades = RuleUtil.gradeDispose(num);
		ivHuZhuDetailTotalLeve.setImageResource(yezhiimage[(int) grades[1]]);
		ivHuZhuDetailNormalLeve.setImageResource(denjiimage[(int) grades[2]]);

		//设置助人等级
		long helpseedpo= Integer.parseInt(intent.getStringExtra("helpExp"));
		// helpExp is parsed the same way, and the first entry of the array from RuleUtil.integral
		// picks the help-level icon.
		int[] helplevel=RuleUtil.integral(helpseedpo);
		ivHuZhuDetailHelpLevel.setImageResource(jinyanimage[helplevel[0]]);
		if(CommonUtil.isNotStr(intent.getStringExtra("createDate"))) {
			// Example: a value in the form "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd HH:mm", which
			// drops the year and the seconds.
			Date data = CommonUtil.parseTime(intent.getStringExtra("createDate"), "yyyy-MM-dd HH:mm:ss");
			tvHuZhuPKDate.setText(CommonUtil.formatDate(data, "MM-dd HH:mm"));
		}
		id=intent.getStringExtra("id");
		replyType=intent.getStringExtra("helpEachType");
		userId=Long.parseLong(intent.getStringExtra("userIdRelation"));
		loginId	=	SharedPreferencesUtils.getLong(this, "smartkids_info", "user_id");
		hasAttention=intent.getStringExtra("hasAttention");
		hasCollect=intent.getStringExtra("hasCollect");
		countA	=	intent.getStringExtra("countA");
		countB	=	intent.getStringExtra("countB");

		// On the viewer's own post both buttons are disabled and keep whatever icon the layout
		// gives them.
		if(userId == loginId)	{
			ivHuZhuDetailAttention.setEnabled(false);
			ivHuZhuDetailCollection.setEnabled(false);
		}else {
			ivHuZhuDetailAttention.setEnabled(true);
			ivHuZhuDetailCollection.setEnabled(true);
			// Only "0" shows the plain icon; any other value shows the selected one.
			if("0".equals(hasAttention)){
				ivHuZhuDetailAttention.setImageResource(R.drawable.attention);
			}else {
				ivHuZhuDetailAttention.setImageResource(R.drawable.attention_selected);
			}
			if("0".equals(hasCollect)){
				ivHuZhuDetailCollection.setImageResource(R.drawable.collection);
			}else {
				ivHuZhuDetailCollection.setImageResource(R.drawable.collection_selected);
			}
		}
		action	=	intent.getStringExtra("action");
		intent.getStringExtra("helpEachJudge");
		intent.getStringExtra("helpEachChief");
		intent.getStringExtra("helpEachState");
		intent.getStringExtra("headerBigImgPath");

	}

	/**
	 * 设置权限
	 */
	private void setPermissions(String permissions,String note){
		// Three separate checks: "1" and "2" set fixed labels and background colours, "3" shows
		// the note text with no colour change, and any other value leaves the label as the layout
		// defines it.
		if("1".equals(permissions)){
			tvHuZhuDetailUserDescription.setText("管理员");
			tvHuZhuDetailUserDescription.setBackgroundColor(getResources().getColor(R.color.color_permissions_one_bg));
		}
		if("2".equals(permissions)){
			tvHuZhuDetailUserDescription.setText("萌宝小编");
			tvHuZhuDetailUserDescription.setBackgroundColor(getResources().getColor(R.color.color_permissions_two_bg));
		}
		if("3".equals(permissions)){
			tvHuZhuDetailUserDescription.setText(note);
		}
	}

	/**
	 * 初始化监听器
	 */
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rgChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves check unchanged.
				if(checkedId	== R.id.rbtn_a)	{
					check	=	1;
				}else if(checkedId	==	R.id.rbtn_b)	{
					check	=	2;
				}
			}
		});

		ivSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendChoose();
			}
		});

		//关注
		ivHuZhuDetailAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				// The endpoint is picked from the current flag; the flag itself changes only after
				// a response, in checkAttentionResponse.
				if("0".equals(hasAttention)){
					url= "http://app.example/smart/persional/addAttention";
				}else {
					url= "http://app.example/smart/persional/deleteAttention";
				}
				// Both callbacks stop this dialog, on success and on failure.
				startProgressDialog();
				AttentionPersionalTask attentionPersionalTask=new AttentionPersionalTask(url, userId, new AttentionPersionalTask.AttentionPersionalListener() {
					@Override
					public void doSuccess(JSONObject object) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						checkAttentionResponse(object);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(HuZhuPKDetailActivity.this,"请检查您的网络，或者服务器正在维护");
					}
				});
				// When the operate time is out, the task is passed to startLogin instead of
				// running here.
				if(isOutOfOperateTime()) {
					startLogin(attentionPersionalTask);
				}else {
					attentionPersionalTask.execute();
				}
			}
		});
		//收藏
		ivHuZhuDetailCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				if("0".equals(hasCollect)){
					url= "http://app.example/smart/persional/addStoreUp";
				}else {
					url= "http://app.example/smart/persional/deleteStoreUp";
				}
				startProgressDialog();
				// Long.parseLong and Integer.parseInt run here, after the dialog has started, so
				// id and replyType must both be numeric strings.
				CollectionPostTask collectionPostTask=new CollectionPostTask(url,Long.parseLong(id), Integer.parseInt(replyType), new CollectionPostTask.CollectionPostListener() {
					@Override
					public void doSuccess(JSONObject object) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						checkCollectionResponse(object);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(HuZhuPKDetailActivity.this, "请检查您的网络，或者服务器正在维护");
					}
				});
				if (isOutOfOperateTime()) {
					startLogin(collectionPostTask);
				}else {
					collectionPostTask.execute();
				}
			}
		});
		//分享
		ivHuZhuDetailShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}
	/**
	 * 分享
	 */
	private void  showShare(){
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// The title and content fields themselves are overwritten and cut to 20 characters, so a
		// later share reuses the shortened text; for example, a 35-character title keeps its first
		// 20 characters.
		if(!CommonUtil.isNotStr(title)){
			title	=	content;
		}
		if(title.length() > 20){
			title = title.substring(0, 20);
		}
		oks.setTitle(title);
		// If content fails isNotStr, it takes the title, which is already cut to 20 characters.
		if(!CommonUtil.isNotStr(content)){
			content	=	title;
		}
		// The link is built from id and replyType and is used as the title URL, the page URL and
		// the tail of the text.
		String url	=	"http://app.example/smart/page/jsp/share.jsp?id="+id+"&type="+replyType;
		oks.setTitleUrl(url);
		if(content.length() > 20){
			content = content.substring(0, 20);
		}
		// The shared text is the content, three spaces, then the link.
		oks.setText(content + "   "+ url);
		oks.setUrl(url);
		// Each outcome posts its own message code to the handler from getHandMessage: 10 on
		// success, 11 on error, 12 on cancel.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {//失败的回调
				getHandMessage().sendEmptyMessage(11);
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {// 分享成功的回调
				getHandMessage().sendEmptyMessage(10);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {// 取消的回调
				getHandMessage().sendEmptyMessage(12);
			}
		});
		// 启动分享GUI
		oks.show(HuZhuPKDetailActivity.this);
	}
	/**
	 * 关注
     */
	private void checkAttentionResponse(JSONObject jsonObject){
		// A code other than "0" flips the flag between "0" and "1" and swaps the icon; a code of
		// "0", or a flag holding any other value, changes nothing.
		try {
			String code	=	jsonObject.getString("code");
			if(!"0".equals(code)){
				if("1".equals(hasAttention)){
					hasAttention = "0";
					ivHuZhuDetailAttention.setImageResource(R.drawable.attention);
				}else if("0".equals(hasAttention)){
					hasAttention = "1";
					ivHuZhuDetailAttention.setImageResource(R.drawable.attention_selected);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 收藏
	 */
	private void checkCollectionResponse(JSONObject jsonObject){
		try {
			String code	=	jsonObject.getString("code");
			if(!"0".equals(code)){
				if("1".equals(hasCollect)){
					hasCollect = "0";
					ivHuZhuDetailCollection.setImageResource(R.drawable.collection);
				}else if("0".equals(hasCollect)){
					hasCollect = "1";
					ivHuZhuDetailCollection.setImageResource(R.drawable.collection_selected);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送
	 */
	private void sendChoose(){
		// A vote is sent only after a radio button has set check.
		if(check == 0)	{
			ToastUtil.showMsg(HuZhuPKDetailActivity.this,"请选择A还是B？");
		}else {
			String url = "http://app.example/smart/health/helpEach/chooseAOrB";
			Map<String,String> map= new HashMap<>();
			// For example, choosing B sends "2" here.
			map.put("chooseAOrB",check+"");
			map.put("id",id+"");
			map.put("helpEachType",replyType);
			startProgressDialog();
			SendNormalReplyTask sendNormalReplyTask = new SendNormalReplyTask(url, map, new SendNormalReplyTask.SendNormalReplyListener() {
				@Override
				public void doSuccess(JSONObject object) throws JSONException {
					stopProgressDialog();
					saveRequestTime();
					checkChoose(object);
				}

				@Override
				public void doFailure() {
					stopProgressDialog();
					ToastUtil.showMsg(HuZhuPKDetailActivity.this,"请检查您的网络,或者当前服务器正在维护");
				}
			});
			if (isOutOfOperateTime()) {
				startLogin(sendNormalReplyTask);
			}else {
				sendNormalReplyTask.execute();
			}
		}
	}

	/**
	 * On a code other than "0", scans the context array for entries whose id equals this case's
	 * id. Each match stores the new counts, broadcasts them with the id on action, shows a toast
	 * and disables the send button. With no match, or a null or missing context, nothing changes.
	 */
	private void checkChoose(JSONObject jsonObject){
		try {
			String code	=	jsonObject.getString("code");
			if(!"0".equals(code)){
				if(!jsonObject.isNull("context")) {
					JSONArray codeArray = jsonObject.getJSONArray("context");
					for (int i = 0; i < codeArray.length(); i++) {
						JSONObject object = codeArray.getJSONObject(i);
						long ids = object.getLong("id");
						// The id field is parsed again for each entry, so the comparison is
						// numeric: an entry id of 42 matches the string "42".
						if (ids == Long.parseLong(id)) {
							countA = object.getString("countA");
							countB = object.getString("countB");
							Intent intent	=	new Intent();
							intent.putExtra("id", id);
							intent.putExtra("countA", countA);
							intent.putExtra("countB", countB);
							intent.setAction(action);
							sendBroadcast(intent);
							// check 1 shows 答案A in the message; any other value, which can only be
							// 2 here, shows 答案B.
							ToastUtil.showMsg(HuZhuPKDetailActivity.this, "您选择了"+(check == 1 ? "答案A":"答案B"));
							// Disabling the send button stops a second vote from this screen.
							ivSendMsg.setEnabled(false);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
