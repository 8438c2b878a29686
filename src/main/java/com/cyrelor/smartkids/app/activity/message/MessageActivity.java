/*
 * Shows the signed-in user's messages. On create it reads the user's profile from the launching
 * intent, requests messages with state 1, and builds one row per message into the new or old
 * container according to its newOrOld flag. Tapping a row requests that message's detail by id and
 * type, copies the reply into a MessagContentBean and passes it to skip. skip picks a detail
 * screen from the numeric type and fills its extras from the profile fields. The id field and the
 * tag flag are shared between the row click handler and skip, and tag is cleared only in
 * doOnRestart.
 */
package com.cyrelor.smartkids.app.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuAnLiDetailActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuJieDaDetailActivity;
import com.cyrelor.smartkids.app.activity.health.huzhu.HuZhuPKDetailActivity;
import com.cyrelor.smartkids.app.activity.health.liuyan.LiuyanParticularsActivity;
import com.cyrelor.smartkids.app.activity.health.yingyang.YingYangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.huodong.HuoDongYunMaDetailActivity;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangDetailActivity;
import com.cyrelor.smartkids.app.activity.square.youji.YouJiDetailActivity;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.app.entity.LiuYanBean;
import com.cyrelor.smartkids.app.entity.MessagContentBean;
import com.cyrelor.smartkids.app.entity.MessageBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.app.task.MessageTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MessageActivity extends BaseActivity {
	/**参数*/
	private int xcount=0;
	/**
	 * Together with xcount above, counts the rows Loaddata places in the new and old containers;
	 * the counts are shown in brackets beside each header.
	 */
	private int jcount=0;
	
	/**
	 * Each header has its own toggle: true means its next tap shows its list, false means its next
	 * tap hides it.
	 */
	private boolean xintag=true;
	private boolean jiuta=true;
	/**
	 * Messages from the last list reply with code 1; analysisdata replaces this list and Loaddata
	 * turns each entry into a row.
	 */
	private ArrayList<MessageBean> list=new ArrayList<MessageBean>();
	
	private View title_xin;
	private View title_jiu;
	
	private LinearLayout xin;
	private LinearLayout jiu;
	/**新旧消息的数量*/
	private TextView xin_count;
	private TextView jiu_count;
	/**新旧消息的滚动区域*/
	private View scrollView1;
	private View scrollView2;
	
	/**防止连续点击*/
	private boolean tag=false;
	
	/**
	 * Profile of the signed-in user, copied from the intent's UserBean in setview and passed as
	 * extras to the detail screens that skip opens.
	 */
	private String headerBigImgPath;
	private String nick;
	private long loginTime, helpExp;
	private int permissions;
	private long userId;
	/**
	 * Id of the last tapped message, taken from its relationId; the row click handler sets it and
	 * skip reads it when the detail reply arrives.
	 */
	private String id;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// setview binds the views and the profile before getdata starts the request whose callback
		// fills the containers.
		setContentView(R.layout.message_acitivity);
		
		setview();
		getdata();
		setlistener();
	}
	
	private void setlistener() {
		// Each header tests only its own flag. After a tap on new (list 1 shown) and then on old
		// (list 2 shown, list 1 hidden), the next tap on new sees xintag false and hides the
		// already hidden list 1, so a further tap is needed to show it.
		title_xin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(xintag){					
					scrollView2.setVisibility(View.GONE);
					scrollView1.setVisibility(View.VISIBLE);
					xintag=false;
				}else {
					scrollView1.setVisibility(View.GONE);
					xintag=true;
				}
				
			}
		});
		
		// Showing the old list also hides the new one, but hiding the old list leaves the new list
		// as it is.
		title_jiu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(jiuta){					
					scrollView2.setVisibility(View.VISIBLE);
					scrollView1.setVisibility(View.GONE);
					jiuta=false;
				}else{
					scrollView2.setVisibility(View.GONE);
					jiuta=true;
				}
			}
		});
		
	}

	/**
	 * Requests the list only when a network is available; otherwise no rows are built and the
	 * counts keep the layout's text.
	 */
	private void getdata() {
		if (isNetWorkAvailable()) {
			String url = "http://app.example/api/message/findByMessage";
			Map<String, String> map = new HashMap<String, String>();
			map.put("state", "1");
			MessageTask task = new MessageTask(url, map, new MessageTask.messageListener() {

				@Override
				public void doSuccess(JSONObject json) throws JSONException {
					// Loaddata runs even when analysisdata saw a code other than 1, and then it
					// uses list as it was, which is empty on the first load.
					saveRequestTime();
					analysisdata(json);
					Loaddata();
				}

				@Override
				public void doFailure() {
					ToastUtil.showMsg(MessageActivity.this, "请检查您的网络,或者当前服务器正在维护");

				}
			});
			// When the base class reports that the operating time is over, the task goes to
			// startLogin instead of being run here.
			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}
	}

	/**
	 * Sends newOrOld 1 to the new container and any other value to the old one. For flags 1, 0, 1
	 * the new container gets two rows and the old one gets one, the headers read (2) and (1), and
	 * the new list is shown because xcount is not zero.
	 */
	protected void Loaddata() {


		for (int i = 0; i < list.size(); i++) {
			final MessageBean bean = list.get(i);
			final View view = getview(bean);

			if(bean.getNewOrOld()==1){//新的
				xcount++;
				xin.addView(view);
			}else {//旧的
				jcount++;
				jiu.addView(view);
			}

		}

		// Only the new list's visibility is set from its count; the old list is left to the layout
		// and to the header taps.
		if(xcount==0){
			scrollView1.setVisibility(View.GONE);
		}else {
			scrollView1.setVisibility(View.VISIBLE);
		}
		xin_count.setText("("+xcount+")");
		jiu_count.setText("("+jcount+")");

	}

	/**
	 * Fills one message_item row: textView1 gets the category label, textView2 and textView4 get
	 * the text before and after the title in textView3, and textView5 gets the shortened date.
	 */
	private View getview(final MessageBean bean) {

		final View view=LayoutInflater.from(this).inflate(R.layout.message_item, null);

		TextView tv1=(TextView) view.findViewById(R.id.message_item_textView1);
		TextView tv2=(TextView) view.findViewById(R.id.message_item_textView2);
		TextView tv3=(TextView) view.findViewById(R.id.message_item_textView3);
		TextView tv4=(TextView) view.findViewById(R.id.message_item_textView4);
		TextView tv5=(TextView) view.findViewById(R.id.message_item_textView5);

		gettype(bean.getType(),tv1,tv2,tv4);
		tv3.setText(bean.getTitle());
		// Keeps characters 5 to 15, which turns a yyyy-MM-dd HH:mm:ss string into MM-dd HH:mm; a
		// string shorter than 16 characters throws StringIndexOutOfBoundsException.
		tv5.setText(bean.getCreateDate().substring(5, 16));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击完跳转
				/**获取消息由类型和message表id
				 * */
				String url="http://app.example/api/message/findByIdAll";
				Map<String, String> map=new HashMap<String, String>();
				final int type=bean.getType();
				// Stored in the shared field so that skip can read it after the reply arrives; a
				// later tap overwrites it.
				id=bean.getId();
				map.put("id", id);
				map.put("type", type+"");
				// Both callbacks close this dialog.
				startProgressDialog();

				MessageTask task=new MessageTask(url, map, new MessageTask.messageListener() {

					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						disposedata(json);
					}

					// Only code 1 leads to a screen. Any other code, or a key missing from context
					// (getString throws), ends with a stack trace and no screen.
					private void disposedata(JSONObject json) {
						Log.e("消息json", json.toString());
						try {
							if(json.getInt("code")==1){
								JSONObject objict=json.getJSONObject("context");
								MessagContentBean contentBean=new MessagContentBean();

								contentBean.setReplays(objict.getString("replays"));
								contentBean.setBigImagePath(objict.getString("bigImagePath"));
								contentBean.setSmallImagePath(objict.getString("smallImagePath"));
								contentBean.setChooseA(objict.getString("chooseA"));
								contentBean.setChooseB(objict.getString("chooseB"));
								contentBean.setContent(objict.getString("content"));
								contentBean.setCreateDate(objict.getString("createDate"));
								contentBean.setDoctorId(objict.getString("doctorId"));
								contentBean.setNote(objict.getString("note"));
								contentBean.setTitle(objict.getString("title"));
								contentBean.setType(objict.getString("type"));
								contentBean.setApplys(objict.getString("applys"));
								contentBean.setState(objict.getString("state"));
								// The detail reply is not read for a doctor name, so for a 511
								// message the row's title becomes the name.
								if(type==511){
									contentBean.setDoctorName(bean.getTitle());
								}
								skip(type,contentBean,bean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(MessageActivity.this, "请检查您的网络,或者当前服务器正在维护");
					}
				});
				if (isOutOfOperateTime()) {
					MessageActivity.this.startLogin(task);
				} else {
					task.execute();
				}

			}
		});



		return view;
	}
	
	/**消息详情界面跳转
	 * */
	private void skip(int type,MessagContentBean contentBean,MessageBean bean){
		
		// tag blocks a second launch until doOnRestart clears it. No type appears in two branches,
		// so at most one screen opens. Types with no branch here, such as 95 or 122 to 124, fetch
		// their detail but open nothing.
		if(!tag){

			/**系统消息*/
			if((type==96)||(type==97)||(type==98)){

				tag=true;
				// System messages pass the list row, not the fetched detail, so the system screen
				// shows the row's content, title and full createDate.
				Intent intent=new Intent(this,MessageSystemActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("data", bean);
				startActivity(intent);

				/**亲子游记*/
			}if((type==112)||(type==113)||(type==114)){
				tag=true;
				YouJiBean youji=new YouJiBean();
				youji.setStoreUp(0);
				youji.setUserId(userId);
				youji.setUserName(nick);
				youji.setUserImage(headerBigImgPath);
				youji.setLoginTime(loginTime);
				youji.setHelpExp(helpExp);
				youji.setPermission(permissions);
				// id must be a numeric string in int range, or Integer.parseInt throws
				// NumberFormatException.
				youji.setId(Integer.parseInt(id));

				Intent intent=new Intent();
				intent.setClass(MessageActivity.this, YouJiDetailActivity.class);
				intent.putExtra("bean", youji);
				intent.putExtra("action", "message");
				startActivity(intent);

				/**话题*/
			}if((type==212)||(type==213)||(type==222)||(type==223)||(type==214)||(type==224)){

				tag=true;
				Intent intent=new Intent(this, HuaTiFengShangDetailActivity.class);
				intent.putExtra("helpExp", helpExp+"");
				intent.putExtra("loginTime", loginTime+"");
				intent.putExtra("id", id);
				intent.putExtra("userId", ""+userId);
				intent.putExtra("storeUp", "0");
				intent.putExtra("attention", "0");
				intent.putExtra("userImage", headerBigImgPath);
				intent.putExtra("content",contentBean.getContent());
				intent.putExtra("topicType", type+"");
				intent.putExtra("title", contentBean.getTitle());
				intent.putExtra("permissions", permissions+"");
				intent.putExtra("note", contentBean.getNote());
				intent.putExtra("bigImagePath", contentBean.getBigImagePath());
				intent.putExtra("userNick", nick);
				intent.putExtra("time", contentBean.getCreateDate());
				intent.putExtra("action", "message");
				MessageActivity.this.startActivity(intent);

				/**活动*/
			}if(type==312||type==313||type==314||type==322||type==323||type==324){
				// The reply's replays and state strings must be numeric because they are parsed
				// into the replay count and the type; the user is marked as having joined.
				tag=true;
				HuoDondBean dondBean=new HuoDondBean();
				dondBean.setThemeType(type);
				dondBean.setId(Long.parseLong(id));
				dondBean.setReplays(Integer.parseInt(contentBean.getReplays()));
				dondBean.setType(Integer.parseInt(contentBean.getState()));
				dondBean.setIsJoinActivity(1);

				dondBean.setBigImage(contentBean.getBigImagePath());
				dondBean.setTitle(contentBean.getTitle());
				dondBean.setContent(contentBean.getContent());
				dondBean.setNote(contentBean.getNote());
				dondBean.setCreateDate(contentBean.getCreateDate());

				Intent intent=new Intent(this, HuoDongYunMaDetailActivity.class);
				intent.putExtra("bean", dondBean);
				MessageActivity.this.startActivity(intent);

				/**营养*/
			}if((type==412)||(type==413)||(type==414)){

				tag=true;
				Intent intent=new Intent(this,YingYangDetailActivity.class);
				intent.putExtra("helpExp", helpExp+"");
				intent.putExtra("loginTime", loginTime+"");
				intent.putExtra("id", id+"");
				intent.putExtra("userId", ""+userId);
				intent.putExtra("storeUp", "0");
				intent.putExtra("userImage", headerBigImgPath);
				intent.putExtra("content", contentBean.getContent());
				intent.putExtra("topicType", type+"");
				intent.putExtra("title", contentBean.getTitle());
				intent.putExtra("permissions", permissions+"");
				intent.putExtra("note", contentBean.getNote());
				intent.putExtra("bigImagePath", contentBean.getBigImagePath());
				intent.putExtra("userNick", nick);
				intent.putExtra("time", contentBean.getCreateDate());
				intent.putExtra("hasAttention", "0");
				intent.putExtra("action", "message");
				MessageActivity.this.startActivity(intent);

				/**留言医生跳转*/
			}else if (type==511) {

				tag=true;
				Intent intent1=new Intent(MessageActivity.this, LiuyanParticularsActivity.class);
				LiuYanBean liuYanBean=new LiuYanBean();
				liuYanBean.setUserHeaderBigImgPath(contentBean.getBigImagePath());
				liuYanBean.setUserHeaderSmallImgPath(contentBean.getSmallImagePath());
				liuYanBean.setUserNick(nick);
				liuYanBean.setLeaveWorldContent(contentBean.getContent());
				liuYanBean.setCreateDate(contentBean.getCreateDate());
				liuYanBean.setLeaveWordId(Long.parseLong(id));

				intent1.putExtra("bean", liuYanBean);

				DoctorBean doctorBean=new DoctorBean();
				// doctorId must parse as a long; the doctor name was set from the row title in
				// disposedata.
				doctorBean.setDoctorId(Long.parseLong(contentBean.getDoctorId()));
				doctorBean.setDoctorName(contentBean.getDoctorName());
				intent1.putExtra("doctorBean", doctorBean);

				startActivity(intent1);

				/**互助跳转*/
			}else if ((type==612)||(type==613)||(type==614)) {
				tag=true;

				Intent hulu=new Intent();
				// 612, 613 and 614 open HuZhuAnLiDetailActivity, HuZhuJieDaDetailActivity and
				// HuZhuPKDetailActivity; all three get the same extras.
				if(type==612){
					hulu.setClass(this, HuZhuAnLiDetailActivity.class);

				}else if(type==613){

					hulu.setClass(this, HuZhuJieDaDetailActivity.class);

				}else if (type==614) {
					hulu.setClass(this, HuZhuPKDetailActivity.class);
				}

				hulu.putExtra("headerImgPath", headerBigImgPath);
				hulu.putExtra("nick", nick);
				hulu.putExtra("permissions", permissions+"");
				hulu.putExtra("loginTime", loginTime+"");
				hulu.putExtra("helpExp", helpExp+"");

				hulu.putExtra("helpEachTitle", contentBean.getTitle());
				hulu.putExtra("helpEachContent", contentBean.getContent());
				hulu.putExtra("helpEachType", type+"");
				hulu.putExtra("createDate", contentBean.getCreateDate());
				hulu.putExtra("userIdRelation", userId+"");
				hulu.putExtra("hasAttention","0");
				hulu.putExtra("hasCollect","0");
				hulu.putExtra("id",id);
				hulu.putExtra("helpEachState",contentBean.getState());
				hulu.putExtra("action", "message");
				startActivity(hulu);

			}
		}
	}
	
	/**
	 * Sets label tv and the text tv1 and tv2 around the title, by type. Only 95 to 97 also give
	 * the label a dark red background. A type that matches no test, such as 98, leaves all three
	 * with the layout's text.
	 */
	private void gettype(int type , TextView tv, TextView tv1, TextView tv2) {

		if(type==95){
			tv1.setText("你收到了");
			tv2.setText("萌宝派的新消息！");
			tv.setBackgroundColor(getResources().getColor(R.color.color_dark_red));
			tv.setText("官方推送 ");
		}

		if (type==96) {
			tv1.setText("你收到了");
			tv2.setText("萌宝派的新消息！");
			tv.setBackgroundColor(getResources().getColor(R.color.color_dark_red));
			tv.setText("系统提醒 ");
		}
		if(type==97){
			tv1.setText("你收到了");
			tv2.setText("萌宝派的新消息！");
			tv.setBackgroundColor(getResources().getColor(R.color.color_dark_red));
			tv.setText("系统消息 ");
		}
		/**亲子游记*/
		if((type==112)||(type==113)||(type==114)){
			tv1.setText("你发布的");
			tv2.setText("有新消息啦！");
			tv.setText("亲子游记 ");
		}
		/**客栈*/
		if((type==122)||(type==123)||(type==124)){
			tv1.setText("官方推荐");
			tv2.setText("酒店有新选择啦！");
			tv.setText("酒店 ");
		}
		/**话题*/
		if((type==212)||(type==213)||(type==222)||(type==223)||(type==214)||(type==224)) {
			tv1.setText("你发布的");
			tv2.setText("有新消息啦！");
			tv.setText("话题 ");
		}
		/**活动*/
		if(type==312||type==313||type==314||type==322||type==323||type==324){
			tv1.setText("你参加的");
			tv2.setText("活动有新消息");
			tv.setText("活动 ");
		}
		/**营养*/
		if((type==412)||(type==413)||(type==414)){
			tv1.setText("你发布的");
			tv2.setText("有新消息啦！");
			tv.setText("营养");
		}
		/**留言*/
		if (type==511) {
			tv1.setText("你发布的");
			tv2.setText("有新消息啦！");
			tv.setText("留言 ");
		}
		/**互助*/
		if ((type==612)||(type==613)||(type==614)) {
			tv1.setText("你发布的");
			tv2.setText("有新消息啦！");
			tv.setText("完美解答");
		}
		
		
	}

	/**
	 * With code 1 it replaces list and adds one MessageBean per context entry, using relationId as
	 * both id and relationId. With any other code the old list stays. An entry that fails to parse
	 * stops the loop, and the entries already added are kept.
	 */
	protected void analysisdata(JSONObject json) {

		try {
			if(json.getInt("code")==1){
				list=new ArrayList<MessageBean>();

				JSONArray array=json.getJSONArray("context");
				for( int i=0; i<array.length();i++ ){
					MessageBean mbean=new MessageBean();
					JSONObject object=array.getJSONObject(i);

					mbean.setContent(object.getString("content"));
					mbean.setCreateDate(object.getString("createDate"));
					mbean.setId(object.getString("relationId"));
					mbean.setNewOrOld(object.getInt("newOrOld"));
					mbean.setRelationId(object.getString("relationId"));
					mbean.setType(object.getInt("type"));
					mbean.setTitle(object.getString("title"));

					list.add(mbean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The launching intent must carry a UserBean under bean, because its getters are called on it
	 * directly.
	 */
	private void setview() {
		TextView titleTv=(TextView) findViewById(R.id.tv_personal_title);
		titleTv.setText("用户消息");
		//初始化
		xin_count=(TextView) findViewById(R.id.message_title_xin_count);
		jiu_count=(TextView) findViewById(R.id.message_title_jiu_count);

		title_xin=findViewById(R.id.message_title_xin);
		title_jiu=findViewById(R.id.message_title_jiu);

		xin=(LinearLayout) findViewById(R.id.message_xin);
		jiu=(LinearLayout) findViewById(R.id.message_jiu);

		scrollView1=findViewById(R.id.message_scrollView1);
		scrollView2=findViewById(R.id.message_ScrollView2);

		Intent intent=getIntent();
		UserBean userBean=(UserBean) intent.getSerializableExtra("bean");

		nick=userBean.getUserNick();
		headerBigImgPath=userBean.getHeaderBigImgPath();
		loginTime=userBean.getLoginTime();
		helpExp=userBean.getHelpExp();
		permissions=userBean.getPermissions();
		userId=userBean.getUserId();
		Log.d("bean", userBean.toString());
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
		// Coming back from a detail screen clears tag, so the next row tap can open a screen
		// again.
		tag=false;
	}

	@Override
	public void doOnDestroy() {

	}
}
