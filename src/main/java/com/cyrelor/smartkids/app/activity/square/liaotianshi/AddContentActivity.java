/*
 * Screen for writing a new topic post with a title, body text and an optional gallery photo, sent
 * to the server through an AddPublishTask. The launching Intent supplies the category code "type"
 * and the broadcast action "action". Listeners toggle the title field, pick or clear the photo,
 * and start submission in getdata. getdata checks the input, builds the request map from the
 * fields and from values in the "smartkids_info" preferences, then runs the task directly or
 * through a login step first. On success it broadcasts the action and closes the screen.
 */
package com.cyrelor.smartkids.app.activity.square.liaotianshi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.task.AddPublishTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布内容界面（添加新帖子）
 *
 */
public class AddContentActivity extends BaseActivity{
	private TextView tvTitle;
	private EditText title,content;//标题标签，正文标签
	private TextView typetv;
	private TextView btn;//	发帖按钮
	private ImageView btnBack;//返回
	/**
	 * Path of the chosen gallery image. It is set in onActivityResult and reset to null by the
	 * cancel button, and it decides whether a "file" entry is sent.
	 */
	private String picturePath;
	
	private ImageView photo,cancelphoto;//添加图片按钮,取消图片的按钮
	/**
	 * Category code from the Intent. It picks the label in setText and is sent as the "type"
	 * parameter.
	 */
	private int type;
	private String action;//发布成功后广播的内容(检测此广播的人知道需要做什么)
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_content);
		setview();
		setListener();
	}

	

	private void setview() {
		tvTitle= (TextView) findViewById(R.id.tv_personal_title);
		tvTitle.setText("新话题");

		btnBack = (ImageView) findViewById(R.id.btn_personal_title_left);
		btnBack.setImageResource(R.drawable.arrow_square_left);

		typetv=(TextView) findViewById(R.id.activity_add_content_tv1);
		btn=(TextView) findViewById(R.id.activity_add_content_tv2);
		title=(EditText) findViewById(R.id.activity_add_content_ed1);
		content=(EditText) findViewById(R.id.activity_add_content_ed2);
		
		photo = (ImageView) findViewById(R.id.btn_app_edit_add_photo);
		cancelphoto = (ImageView) findViewById(R.id.btn_app_edit_cancel_photo);
		
		Intent intent = getIntent();
		// The default of -1 when the extra is absent matches none of the codes in setText, so the
		// category label is then never set.
		type = intent.getIntExtra("type", -1);
		action = intent.getStringExtra("action");
	}	

	private void setListener() {
		typetv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hiding the title also empties it, so getdata skips title checking and sends an
				// empty title. Showing it again restores the category label through setText.
				if(title.getVisibility()==View.VISIBLE){
					typetv.setText("添加新标题");
					typetv.setTextColor(getResources().getColor(R.color.color_blue));
					title.setText("");
					title.setVisibility(View.GONE);
				}else if(title.getVisibility()==View.GONE){
					setText();
					title.setVisibility(View.VISIBLE);
				}
			}
		});
		
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request code 2014 must equal the case checked in onActivityResult, or the
				// picked image is ignored.
				PhotoPicker.launchGallery(AddContentActivity.this, 2014);
			}
		});
		
		cancelphoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelphoto.setVisibility(View.GONE);
				photo.setImageResource(R.drawable.add_photo);
				picturePath = null;
			}
		}); 
		
		//添加新帖子
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getdata();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Validation happens before the progress dialog starts, so an early return leaves no dialog to
	 * dismiss.
	 */
	private void getdata() {
		String titledata = "";
		if(title.getVisibility()==View.VISIBLE){
			titledata = title.getText().toString().trim();
			if(!CommonUtil.isNotStr(titledata)){
				ToastUtil.showMsg(this, "标题不能为空");
				return;
			}
		}
		String contentdata= content.getText().toString().trim();
		if(!CommonUtil.isNotStr(contentdata)){
			ToastUtil.showMsg(this, "详细内容不能为空");
			return;
		}
		
		String birthday = SharedPreferencesUtils.getString(this,"smartkids_info","baby_birthday");//得到宝宝出生日期
		long integral = SharedPreferencesUtils.getLong(this, "smartkids_info", "login_time");
		String url = "http://api.example/smart/topicBasic/addTopic";
		startProgressDialog();//显示进度对话框
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", titledata);
		params.put("countent", contentdata);
		params.put("type", type);
		// Integer division by 365 turns the day count into whole years. For example, 400 days
		// gives 1 and the note "宝宝1岁", while 200 days gives 0 and the infancy label.
		int days = CommonUtil.getTotalDay(birthday, "yyyy-MM-dd", 0);
		params.put("note", days/365==0?"宝宝婴儿期":"宝宝"+days/365+"岁");
		
		// The image goes into the request as a File object only when one was picked and not
		// cancelled.
		if(picturePath!=null){//如果选择了照片
			params.put("file", new File(picturePath));
		}
		long[] sendvalue = RuleUtil.gradeDispose(integral);
		int[] length = RuleUtil.integral(SharedPreferencesUtils.getLong(this, "smartkids_info", "help_exp"));
		// integralUP is worked out from the grade of "login_time", read above as integral, and the
		// level of "help_exp", through the RuleUtil grade and score helpers.
		int integralUP = RuleUtil.maxScore(sendvalue[0], length[0] + 1);
		params.put("integralUP", integralUP);
		AddPublishTask task=new AddPublishTask(url,params,new AddPublishTask.AddPublishListener() {
			
			@Override
			public void doSuccess(JSONObject response) throws JSONException {
				// The dialog is stopped first so it closes even if saving the request time or
				// handling the response throws.
				stopProgressDialog();
				saveRequestTime();
				checkAddPublishResponse(response);
			}
			
			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(AddContentActivity.this, "发帖失败,请检查您的网络,或者服务器正在维护");
			}
		});

		// When the operation time has run out, the already built task is handed to startLogin
		// instead of being executed here. The progress dialog started above stays open during that
		// step.
		if(isOutOfOperateTime()){//超出操作时间则先登录再发帖
			startLogin(task);
		}else{

			task.execute();
		}
	}
	
	/**
	 * The response body is not read, so any successful reply shows the success toast, broadcasts
	 * the stored action so listeners can refresh, and closes the screen.
	 */
	private void checkAddPublishResponse(JSONObject response){
		ToastUtil.showMsg(this, "发帖成功");
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent); 
		finish();
	}
	
	
	/**
	 * Maps the six known category codes to a bracketed label and one of three colors. Any other
	 * code leaves typetv unchanged.
	 */
	public void setText(){
		if(212 == type){
			typetv.setTextColor(getResources().getColor(R.color.color_type_one));
			typetv.setText("【谈天说地】");
		}else if(213== type)	{
			typetv.setTextColor(getResources().getColor(R.color.color_type_two));
			typetv.setText("【感情驿站】");
		}else if(214 == type){
			typetv.setTextColor(getResources().getColor(R.color.color_type_three));
			typetv.setText("【经验分享】");
		}else if(222 == type){
			typetv.setTextColor(getResources().getColor(R.color.color_type_one));
			typetv.setText("【职场风向】");
		}else if(223 == type)	{
			typetv.setTextColor(getResources().getColor(R.color.color_type_two));
			typetv.setText("【流行时尚】");
		}else if(224 == type){
			typetv.setTextColor(getResources().getColor(R.color.color_type_three));
			typetv.setText("【萌宝购物】");
		}
	}
	
	/**
	 * 接收相册选图返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 2014 with non-null data replaces the picture. A
		// cancelled pick keeps any earlier picturePath and preview.
		if (resultCode == Activity.RESULT_OK) {
			  switch (requestCode) {  
		      case 2014: 
		    	  if(data!=null){
		    		  picturePath = PhotoPicker.getPhotoPathByLocalUri(this,data);
		    		  Toast.makeText(this, picturePath, Toast.LENGTH_SHORT).show();
		    		  CommonUtil.onGalleryComplete(picturePath, photo);
		    		  cancelphoto.setVisibility(View.VISIBLE);
		    	  }
		    	  break;
			  }  
		} 
	}



	/**
	 * The BaseActivity lifecycle hooks from here to the end are left empty. All setup happens in
	 * doOnCreate.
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
		
	}
}
