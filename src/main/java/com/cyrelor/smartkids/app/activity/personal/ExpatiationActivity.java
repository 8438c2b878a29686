/*
 * Lets the user edit their profile: nickname, relation, password, phone, address and avatar.
 * onCreate reads the launch extras first, then binds the views and wires the listeners. The submit
 * button collects the non-empty fields into a parameter map and sends it through
 * ChangeUserInfoTask. On a success code, the returned profile is broadcast as a UserBean, and a
 * new password is saved to preferences. An avatar picked from the gallery is returned through
 * onActivityResult and kept in filePath until the next submit.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.PopUserIdentityMenu;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.task.ChangeUserInfoTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fields are read only when the submit button is pressed, so the views above are the only
 * state shared between the listeners.
 */
public class ExpatiationActivity extends BaseActivity {

	private ImageView titleleft;
	private TextView titletext;
	private ImageView imageview;
	private EditText textview;
	private String head;
	private String nick;
	private TextView tv;
	private PopUserIdentityMenu pop;
	private EditText former_password;
	private EditText new_password;
	private EditText phone;
	private EditText site;
	private String password;
	private String newpassword;
	private String phone1;
	private String site1;
	private String name;
	private int userbaby;
	private TextView btn;
	private String filePath;
	/**
	 * Holds -1 when the launching intent has no such extra, and then no points limit is sent.
	 */
	private int jifenMax;
	/**
	 * 0 means no relation was picked from the popup, so the field is left out of the request.
	 */
	private int userIdentity = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expatiation);
		// Order matters: setViews fills head, nick and userbaby before initialize uses them, and
		// initialize binds tv, imageview and btn before setListeners attaches handlers to them.
		setViews();
		initialize();
		setListeners();
	}

	/**
	 * Copies the five inputs into fields read by the submit handler. The empty-password check only
	 * shows a toast, and the caller goes on to build the request.
	 */
	private void finddata() {
		password = former_password.getText().toString();
		newpassword = new_password.getText().toString();
		phone1 = phone.getText().toString();
		site1 = site.getText().toString();
		name = textview.getText().toString();
		if (!password.isEmpty() && newpassword.isEmpty()) {
			show("密码不能为空");
		}
	}

	private void initialize() {
		imageview = (ImageView) findViewById(R.id.activity_expatiation_image);
		ImageUtil imageutil = new ImageUtil();
		imageutil.loadingImagechange("http://api.example/app/" + head, imageview);
		textview = (EditText) findViewById(R.id.activity_expatiation_name);
		textview.setHint(nick);
		tv = (TextView) findViewById(R.id.activity_expatiation_relation);
		String[] clan = getResources().getStringArray(R.array.array_position);
		// 100 leaves the relation text unset. Otherwise the index is userbaby % 30 - 1; for
		// example, 32 gives 2 - 1 = 1, the second entry of the array.
		if (userbaby != 100) {
			tv.setText(clan[userbaby % 30 - 1]+"");
		}
		former_password = (EditText) findViewById(R.id.activity_expatiation_former_password1);
		new_password = (EditText) findViewById(R.id.activity_expatiation_new_password1);
		phone = (EditText) findViewById(R.id.activity_expatiation_phone);
		site = (EditText) findViewById(R.id.ctivity_expatiation_site);
		btn = (TextView) findViewById(R.id.btn_expatiation);
	}

	private void setViews() {
		titleleft = (ImageView) findViewById(R.id.btn_personal_title_left);
		titleleft.setImageResource(R.drawable.arrow_square_left);
		titletext = (TextView) findViewById(R.id.tv_personal_title);
		titletext.setText("修改信息");
		Intent intent = getIntent();
		head = intent.getStringExtra("head");
		nick = intent.getStringExtra("nick");
		// A missing extra gives -1.
		userbaby=intent.getIntExtra("userbaby", -1);
		jifenMax = intent.getIntExtra("jifenMax", -1);
	}

	private void setListeners() {
		// Built here rather than in initialize; the click handler toggles it open or closed using
		// its own status flag.
		pop = new PopUserIdentityMenu(this);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pop.getStatue())
					pop.closePop();
				else
					pop.showPop(tv);
			}
		});
		pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.d("arg2", arg2 + "");
				// The position is zero-based, so adding 1 keeps 0 free to mean "unchanged"; the
				// first item stores 1.
				userIdentity=arg2+1;
				tv.setText(pop.getItem(arg2));
				pop.closePop();
			}
		});
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request code 2014 must match the case in onActivityResult, or the chosen
				// photo is ignored.
				PhotoPicker.launchGallery(ExpatiationActivity.this,
						2014);
				
			}
		});
		titleleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Must run first so the password, phone, address and nick fields reflect the
				// current form.
				finddata();
				startProgressDialog();
					Map<String, Object> params = new HashMap<String, Object>();
					// 密码
					if (!password.isEmpty()) {
						params.put("password",
								password);
					}
					// 新密码
					if (!newpassword.isEmpty()) {
						params.put("newPassword",
								newpassword);
					}
					// 手机号
					if (!phone1.isEmpty()) {
						params.put("phone", phone1);
					}
					//身份
					if(userIdentity!=0){
						params.put("userIdentity", userIdentity);
					}
					//昵称
					if (!name.isEmpty()) {
						params.put("nick", name);
					}
					//积分上限
					if(jifenMax!=-1){
						params.put("integralUP", jifenMax);
					}
					//住址
					if (!site1.isEmpty()) {
						params.put("address", site1);
					}
					//图片路径
					if (filePath != null) {
						// Present only after a gallery pick has set filePath.
						params.put("file", new File(filePath));
					}
					String url = "http://api.example/app/persional/updatePersional";
					ChangeUserInfoTask task=new ChangeUserInfoTask(url, params, new ChangeUserInfoTask.ChangeUserInfoListener() {
						
						@Override
						public void doSuccess(JSONObject json) throws JSONException {
							// The dialog is closed and the request time saved before parsing. A
							// code other than 1 ends silently, with no toast or broadcast.
							stopProgressDialog();
							saveRequestTime();
							int code;
							try {
								code = json.getInt("code");
								if(code==1){
								analysisdata(json);
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(ExpatiationActivity.this, "个人信息修改成功！", 0).show();
								// A changed password replaces the stored one, which the re-login uses.
								if (!newpassword.isEmpty()) {
									SharedPreferencesUtils.setString(ExpatiationActivity.this, "smartkids_info", 
											"login_password",newpassword);
								}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								stopProgressDialog();
								saveRequestTime();
							}
							
							
						}
						
						@Override
						public void doFailure() {
							stopProgressDialog();
							ToastUtil.showMsg(ExpatiationActivity.this, "请检查您的网络，或者服务器正在维护");
							
						}
					});
					// When isOutOfOperateTime reports true, the built task is handed to startLogin
					// instead of being executed directly.
					if (isOutOfOperateTime()) {
						startLogin(task);
					}else{
						task.execute();
					}
			}
		});

	}

	/**
	 * A duration of 1 is Toast.LENGTH_LONG.
	 */
	public void show(String str) {
		Toast.makeText(this, str, 1).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes leave filePath unchanged. A pick stores the
		// local path for the next submit and shows it as a preview.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2014:
				if (data != null) {
					filePath = PhotoPicker.getPhotoPathByLocalUri(this, data);
					CommonUtil.onGalleryComplete(filePath, imageview);
				}
				break;
			}
		}
	}
	/**
	 * Copies six values from the "context" object into a UserBean and broadcasts it as
	 * ACTION_CHANGE under the "data" extra. Any missing key throws a JSONException, which is
	 * caught and printed, so no broadcast is sent.
	 */
	private void analysisdata(JSONObject json){
		UserBean bean=new UserBean();
		try {
			JSONObject context = json.getJSONObject("context");
			String bigImagePath = context.getString("bigImagePath");
			bean.setHeaderBigImgPath(bigImagePath);
			String smallImagePath = context.getString("smallImagePath");
			bean.setHeaderImgPath(smallImagePath);
			String nick = context.getString("nick");
			bean.setUserNick(nick);
			String address = context.getString("address");
			bean.setAddress(address);
			String bondPhone = context.getString("phone");
			bean.setBondPhone(bondPhone);
			int userIdentity = context.getInt("userIdentity");
			bean.setUserIdentity(userIdentity);
			Intent intent = new Intent("ACTION_CHANGE");
			intent.putExtra("data", bean);
			sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The BaseActivity hooks below are left empty; all setup happens in onCreate.
	 */
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		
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
		
	}
}
