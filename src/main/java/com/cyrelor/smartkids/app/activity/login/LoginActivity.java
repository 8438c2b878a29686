/*
 * Runs the app's entry screen: a delayed auto-login from saved credentials, phone-and-password
 * login, a staged phone registration, a password-reset dialog, tourist entry, and QQ or Sina Weibo
 * authorization followed by an open-id login. Most network steps put a UserBean into the shared
 * userBean field, show the progress dialog, run a task with a listener, and handle the JSON reply
 * in that listener by stopping the dialog and then showing a toast or switching views. A
 * successful login ends in checkLoginResponse. It saves credentials under the smartkids_info
 * preferences and then either opens MainActivity or shows the identity step, where checkIdentity
 * leads to CreateBabyActivity or FindBabyActivity. The handler sends ShareSDK results and the
 * startup timer back through handleMessage, and registerFlag steps the shared register button
 * through its three stages.
 */
package com.cyrelor.smartkids.app.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.main.MainActivity;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.task.AddIdentityTask;
import com.cyrelor.smartkids.app.task.AddIdentityTask.AddIdentityListener;
import com.cyrelor.smartkids.app.task.AddUserTask;
import com.cyrelor.smartkids.app.task.AddUserTask.AddUserListener;
import com.cyrelor.smartkids.app.task.GetSecurityTask;
import com.cyrelor.smartkids.app.task.GetSecurityTask.GetSecurityListener;
import com.cyrelor.smartkids.app.task.LoginTask;
import com.cyrelor.smartkids.app.task.LoginTask.LoginListener;
import com.cyrelor.smartkids.app.task.TouristLoginTask;
import com.cyrelor.smartkids.app.task.TouristLoginTask.TouristLoginListener;
import com.cyrelor.smartkids.app.task.UpdatePWDTask;
import com.cyrelor.smartkids.app.task.UpdatePWDTask.UpdatePWDListener;
import com.cyrelor.smartkids.app.task.ValidOpenTask;
import com.cyrelor.smartkids.app.task.ValidOpenTask.ValidOpenListener;
import com.cyrelor.smartkids.app.task.ValidPhoneTask;
import com.cyrelor.smartkids.app.task.ValidPhoneTask.ValidPhoneListener;
import com.cyrelor.smartkids.app.task.ValidSecurityTask;
import com.cyrelor.smartkids.app.task.ValidSecurityTask.ValidSecurityListener;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is an anonymous inner Handler subclass, so the lint warning about it holding the
 * activity is suppressed for the class.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	private View viewLoginActivityMain;// 登录或注册界面主布局

	private TextView tvRegisterOrLogin;// 注册或登录标题
	private TextView tvRegisterAgreeInfo;// 注册协议信息或登录标题补充信息
	private TextView btnRegisterAgree;// 同意注册协议/注册按钮
	private View viewHasCode;// 验证码成功存在时显示的布局
	private View viewRegister;// 当没有手机号验证码时显示的布局
	private View viewLogin;// 当注册用户，而登录没有孩子信息时显示的布局布局

	private EditText etRegisterTelNumber;// 手机号
	private EditText etRegisterCode;// 验证码
	private EditText etRegisterSetPassword;// 设置密码
	private EditText etRegisterUserNick;// 会话昵称

	private EditText etLoginPhone;// 手机号
	private EditText etLoginPwd;// 密码
	private View btnCreateBaby;// 创建宝宝信息完善
	private View btnFindBaby;// 已有宝宝
	private TextView btnPopUserIdentity;// 用户身份
	private View btnGoArround;// 随便逛逛
	private View btnForgetPwd;// 忘记密码
	private View btnLoginQQ;// QQ授权登录
	private View btnLoginSina;// 新浪微博授权登录

	private View viewLoginActivity;// 首次进入app时主页面
	private View viewRegisterOrLogin;// 注册或登录界面总布局

	private View viewRegisterGroup;// 注册布局
	private View btnRegister;// 注册
	private View btnLogin;// 登录
	private View btnBack;// 返回按钮
	/**
	 * Identity drop-down built in initViews; its item clicks set identity and the
	 * btnPopUserIdentity label.
	 */
	private PopUserIdentityMenu popMenu;
	private ImageView ivLoginBg;

	/**
	 * Stage of the shared register button. 0 shows the agreement, 1 requests a code through
	 * checkRegist, and 2 submits the form through checkAddUser. btnRegister sets it back to 0, and
	 * only a code-1 reply in checkGetCodeResponse moves it to 2.
	 */
	private int registerFlag = 0;// 注册标示
	/**
	 * The chosen menu position plus one, so 0 means nothing has been chosen yet. checkIdentity
	 * refuses to continue while it is 0, and checkAddIdentityResponse sets it back to 0.
	 */
	private int identity;// 用户身份标示
	/**
	 * Starts at 1. The QQ and Sina Weibo buttons change it to 2 and 3, and authorizeLogin's
	 * onComplete copies the current value into userBean.
	 */
	private int accountType = 1;

	/**
	 * Request payload shared between flows. Most steps replace it with a fresh UserBean. Later
	 * steps (password update, identity, login response) read what the previous step left in it, so
	 * the order of steps matters.
	 */
	private UserBean userBean;// 用户基础信息实体类

	@Override
	public void doOnRestart() {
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
	public void doOnDestroy() {
	}

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views. ShareSDK is set up with
		// connection and read timeouts of 20000 before any listener can call authorize.
		setContentView(R.layout.login_activity);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		// initViews must run first, because setListener uses the view fields it fills.
		initViews();
		setListener();
	}

	/**
	 * Called from the handler after message 1 (authorization complete). It does nothing when
	 * isNetWorkAvailable is false. Otherwise it sends userBean's open id for checking, and the
	 * progress dialog stays up until a later callback stops it.
	 */
	private void thirdLogin() {
		if (isNetWorkAvailable()) {
			String url = "http://api.example/userBasic/validOpenId";
			startProgressDialog();
			ValidOpenTask task = new ValidOpenTask(url, userBean, new ValidOpenListener() {

				@Override
				public void doSuccess(JSONObject json) throws JSONException {
					// The dialog is not stopped here; checkVailOpen chains further requests and
					// their callbacks stop it.
					checkVailOpen(json);
				}

				@Override
				public void doFailure() {
					stopProgressDialog();
					ToastUtil.showMsg(LoginActivity.this, "登录失败,请检查网络,或服务器正在维护");
				}
			});
			task.execute();
		}
	}

	/**
	 * Reads the integer code from the open-id check. If it is 0, an AddUserTask registers the
	 * third-party user and reports through checkAddUserResponse. Whenever code parses, a LoginTask
	 * with the same userBean then starts. Its success path stops the dialog, calls saveRequestTime
	 * and hands the reply to checkLoginResponse.
	 */
	private void checkVailOpen(JSONObject json) {
		try {
			int code = json.getInt("code");
			if (code == 0) {
				String url = "http://api.example/userBasic/add";
				AddUserTask task = new AddUserTask(url, userBean, new AddUserListener() {

					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						checkAddUserResponse(json);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(LoginActivity.this, "请检查网络,或服务器正在维护");
					}
				});
				task.execute();
			}

			// This login runs for any parsed code, not only when code is 0.
			String url = "http://api.example/userBasic/login";
			LoginTask task = new LoginTask(url, userBean, new LoginListener() {
				@Override
				public void doSuccess(JSONObject json) throws JSONException {
					stopProgressDialog();
					saveRequestTime();
					checkLoginResponse(json);
				}

				@Override
				public void doFailure() {
					stopProgressDialog();
					ToastUtil.showMsg(LoginActivity.this, "登录失败,请检查网络,或服务器正在维护");
				}
			});
			task.execute();

		} catch (JSONException e) {
			stopProgressDialog();
			ToastUtil.showMsg(LoginActivity.this, "登录失败,请检查网络,或服务器正在维护");
			e.printStackTrace();
		}

	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		btnLogin = findViewById(R.id.btn_login);
		btnRegister = findViewById(R.id.btn_register);
		viewLoginActivity = findViewById(R.id.view_login_activity);
		viewRegisterOrLogin = findViewById(R.id.view_register_or_login);
		viewLoginActivityMain = findViewById(R.id.view_login_activity_main);

		btnBack = findViewById(R.id.btn_back_register_or_login);
		viewRegister = findViewById(R.id.view_register);
		viewLogin = findViewById(R.id.view_login);
		viewRegisterGroup = findViewById(R.id.view_register_group);
		tvRegisterOrLogin = (TextView) findViewById(R.id.tv_register_or_login);// 标题
		tvRegisterAgreeInfo = (TextView) findViewById(R.id.tv_register_agree_info);// 协议信息
		// Lets the long agreement text scroll inside its own TextView.
		tvRegisterAgreeInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		btnRegisterAgree = (TextView) findViewById(R.id.btn_register_agree);// 同意按钮
		etRegisterTelNumber = (EditText) findViewById(R.id.et_register_tel_number);// 输入手机号；
		etRegisterCode = (EditText) findViewById(R.id.et_regiester_code);// 输入验证码；
		etRegisterSetPassword = (EditText) findViewById(R.id.et_register_set_password);// 设置密码；
		etRegisterUserNick = (EditText) findViewById(R.id.et_register_user_nick);// 会话昵称；
		viewHasCode = findViewById(R.id.view_has_code);// 隐藏验证码，设置密码，会话昵称
		etLoginPhone = (EditText) findViewById(R.id.et_login_phone);// 登录手机号
		etLoginPwd = (EditText) findViewById(R.id.et_login_password);// 登录密码
		btnCreateBaby = findViewById(R.id.btn_create_baby);// 创建孩子信息
		btnFindBaby = findViewById(R.id.btn_find_baby);// 已有孩子
		// Built with this activity before btnPopUserIdentity is looked up; setListener attaches
		// its item listener later.
		popMenu = new PopUserIdentityMenu(this);// 身份选择下拉框
		btnPopUserIdentity = (TextView) findViewById(R.id.btn_pop_user_identity);// 用户身份
		btnGoArround = findViewById(R.id.btn_go_arround);// 随便看看
		btnForgetPwd = findViewById(R.id.btn_forget_password);// 忘记密码
		ivLoginBg = (ImageView) findViewById(R.id.iv_login_actvity_bg);
		btnLoginQQ = findViewById(R.id.btn_login_qq);// qq登录
		btnLoginSina = findViewById(R.id.btn_login_sina);// 新浪微博登录

		// The background is set first so the image shows while the two-second timer below runs.
		initLoginBg();

		// Waits two seconds on a separate thread, then sends message 4 so that handleMessage calls
		// initLogin. If the sleep is interrupted, the message is never sent and auto-login does
		// not happen for this launch.
		new Thread() {
			public void run() {
				try {
					sleep(2000);
					handler.sendEmptyMessage(4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 显示背景图片
	 */
	private void initLoginBg() {
		// Uses the drawableId extra from the launching intent, or backgroud_one when the intent
		// has no such extra.
		int drawableId = getIntent().getIntExtra("drawableId", R.drawable.backgroud_one);
		ivLoginBg.setImageResource(drawableId);
	}

	/**
	 * 使用已保存的账号自动登录
	 */
	private void initLogin() {
		// Reads the same smartkids_info keys that checkLoginResponse writes after a successful
		// login.
		String loginPhone = SharedPreferencesUtils.getString(LoginActivity.this, "smartkids_info", "login_phone");
		String longinPwd = SharedPreferencesUtils.getString(LoginActivity.this, "smartkids_info", "login_password");
		String openId = SharedPreferencesUtils.getString(LoginActivity.this, "smartkids_info", "open_id");
		// This local shadows the accountType field, so the field keeps its value. Only userBean
		// gets the saved type.
		int accountType = SharedPreferencesUtils.getInt(LoginActivity.this, "smartkids_info", "account_type");

		// Auto-login starts when isNotStr accepts both the phone and the password, or accepts the
		// open id alone. For example, a saved open id with an empty phone still attempts a login.
		// If nothing is saved, no request is made and the start screen stays.
		if ((CommonUtil.isNotStr(loginPhone) && CommonUtil.isNotStr(longinPwd)) || CommonUtil.isNotStr(openId)) {
			userBean = new UserBean();
			userBean.setRegisterPhone(loginPhone);
			userBean.setPassword(longinPwd);
			userBean.setUserOpenId(openId);
			userBean.setAccountType(accountType);

			String url = "http://api.example/userBasic/login";
			startProgressDialog();
			// Uses the same success handling as checkLogin, so a saved account without a baby
			// lands on the identity step again.
			LoginTask task = new LoginTask(url, userBean, new LoginListener() {
				@Override
				public void doSuccess(JSONObject json) throws JSONException {
					stopProgressDialog();
					saveRequestTime();
					checkLoginResponse(json);
				}

				@Override
				public void doFailure() {
					stopProgressDialog();
					ToastUtil.showMsg(LoginActivity.this, "登录失败,请检查网络,或服务器正在维护");
				}
			});
			task.execute();
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// Goes back to the start view and clears the register inputs and the identity label.
		// registerFlag is not changed here; btnRegister resets it when registration is entered
		// again.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewLoginActivity.setVisibility(View.VISIBLE);
				viewRegisterOrLogin.setVisibility(View.GONE);

				etRegisterTelNumber.setText("");
				etRegisterCode.setText("");
				etRegisterSetPassword.setText("");
				etRegisterUserNick.setText("");
				btnPopUserIdentity.setText("");
			}
		});

		// Entering registration always restarts at stage 0: agreement text visible, phone and
		// login sections hidden, and the button styled as the agree button.
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				registerFlag = 0;

				viewLoginActivity.setVisibility(View.GONE);
				viewRegisterOrLogin.setVisibility(View.VISIBLE);
				tvRegisterOrLogin.setText(getResources().getString(R.string.register_agreement));
				viewRegisterGroup.setVisibility(View.VISIBLE);
				viewLogin.setVisibility(View.GONE);
				viewRegister.setVisibility(View.GONE);
				tvRegisterAgreeInfo.setVisibility(View.VISIBLE);
				tvRegisterAgreeInfo.setText(getResources().getString(R.string.register_agreement_info));
				btnRegisterAgree.setText("同  意");
				btnRegisterAgree.setBackgroundResource(R.drawable.selector_ui_shape_background_pressed_one);

			}
		});

		// One button serves three stages, chosen by registerFlag. Stage 0 to 1 happens locally:
		// the phone section appears while the code, password and nickname fields stay hidden and
		// disabled. Stage 1 sends the phone to get a code, and stage 2 submits the whole form.
		btnRegisterAgree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (registerFlag == 0) {
					registerFlag = 1;
					tvRegisterOrLogin.setText(getResources().getString(R.string.welcome_register));
					tvRegisterAgreeInfo.setVisibility(View.GONE);
					viewRegister.setVisibility(View.VISIBLE);
					btnRegisterAgree.setText("获  取  验  证  码");
					viewHasCode.setVisibility(View.GONE);
					etRegisterCode.setEnabled(false);
					etRegisterSetPassword.setEnabled(false);
					etRegisterUserNick.setEnabled(false);
				} else if (registerFlag == 1) {
					checkRegist();
				} else if (registerFlag == 2) {
					checkAddUser();
				}
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLogin();
			}
		});

		// Both baby buttons sit in viewLogin, which only checkLoginResponse makes visible, and
		// both need an identity chosen from popMenu first.
		btnCreateBaby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 selects the create path in checkIdentity; 2 below selects the find path.
				checkIdentity(1); // 1-创建宝宝信息
			}
		});

		btnFindBaby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIdentity(2);
			}
		});

		btnPopUserIdentity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getStatue tells whether the menu is open, so the same label click opens or
				// closes it.
				if (popMenu.getStatue()) {
					popMenu.closePop();
				} else {
					popMenu.showPop(btnPopUserIdentity);
				}
			}
		});

		popMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btnPopUserIdentity.setText(popMenu.getItem(position));
				// Positions start at 0, so the first item gives identity 1. This keeps 0 free to
				// mean "not chosen".
				identity = position + 1;
				popMenu.closePop();
			}
		});

		btnGoArround.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				touristLogin();
			}
		});

		btnForgetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showForgetDialog();
			}
		});

		btnLoginQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ login uses account type 2 and Sina Weibo uses 3; the value is read from the
				// field when onComplete runs.
				authorizeLogin(QQ.NAME);
				accountType = 2;
			}
		});

		btnLoginSina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authorizeLogin(SinaWeibo.NAME);
				accountType = 3;
			}
		});

		viewLoginActivityMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the background hides the soft keyboard through closeInputMethod.
				closeInputMethod(view);
			}
		});
	}

	/**
	 * Message codes: 0 means an authorization error, 1 means authorized and calls thirdLogin, 2
	 * means cancelled, and 4 is the startup timer, which calls initLogin. Any other code is
	 * ignored. Sending through the handler moves the ShareSDK callbacks and the timer thread onto
	 * the thread whose Looper the handler uses.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				ToastUtil.showMsg(LoginActivity.this, "授权错误");
				break;
			case 1:
				ToastUtil.showMsg(LoginActivity.this, "授权成功");
				thirdLogin();
				break;
			case 2:
				ToastUtil.showMsg(LoginActivity.this, "取消授权");
				break;
			case 4:
				initLogin();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 授权登录（qq,新浪）
	 */
	private void authorizeLogin(String name) {
		// Gets the named ShareSDK platform and starts authorization. Results arrive on the
		// listener; error and cancel only send handler messages.
		Platform autorize = ShareSDK.getPlatform(this, name);
		autorize.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// Sends message 1, then builds a new userBean from the current accountType, the
				// platform's user id as the open id, and its nickname. The handler's thirdLogin
				// sends this bean.
				handler.sendEmptyMessage(1);
				userBean = new UserBean();
				userBean.setAccountType(accountType);
				String openId = platform.getDb().getUserId();
				String nickname = platform.getDb().get("nickname");
				userBean.setUserOpenId(openId);
				userBean.setUserNick(nickname);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				handler.sendEmptyMessage(2);
			}
		});
		autorize.authorize();
	}

	/**
	 * 忘记密码对话框
	 */
	private void showForgetDialog() {
		// The dialog is shown before its window gets the custom layout. Clearing
		// FLAG_ALT_FOCUSABLE_IM lets the EditTexts inside the AlertDialog bring up the soft
		// keyboard.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.forget_pwd_view);

		View btnCloseDialog = window.findViewById(R.id.btn_forget_view_back);

		TextView tvForgetTitle = (TextView) window.findViewById(R.id.tv_forget_view_title);
		tvForgetTitle.setTextColor(getResources().getColor(R.color.color_dig_gray));
		final EditText etForgetPhone = (EditText) window.findViewById(R.id.et_forget_view_phone);
		// Every opening resets the fields and visibilities: phone and code sections shown,
		// password section and submit button hidden, and code input disabled until a code has been
		// sent.
		etForgetPhone.setText("");
		final EditText etForgetCode = (EditText) window.findViewById(R.id.et_forget_view_code);
		etForgetCode.setText("");
		etForgetCode.setEnabled(false);
		final TextView btnForgetCode = (TextView) window.findViewById(R.id.btn_forget_view_get_code);
		btnForgetCode.setText("获  取  验  证  码");
		btnForgetCode.setBackgroundResource(R.drawable.selector_ui_shape_background_pressed_one);
		final EditText etForgetPwd = (EditText) window.findViewById(R.id.et_forget_view_new_pwd);
		etForgetPwd.setText("");

		final View viewForgetPhone = window.findViewById(R.id.view_forget_phone);
		viewForgetPhone.setVisibility(View.VISIBLE);
		final View viewForgetPwd = window.findViewById(R.id.view_forget_pwd);
		viewForgetPwd.setVisibility(View.GONE);
		final View viewForgetCode = window.findViewById(R.id.view_forget_get_code);
		viewForgetCode.setVisibility(View.VISIBLE);
		final View btnForgetSubmit = window.findViewById(R.id.btn_forget_view_submit);
		btnForgetSubmit.setVisibility(View.GONE);

		btnCloseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The button has two modes, told apart by its label text. While it shows the get-code
		// label, a click requests an SMS code. After a successful request its label becomes the
		// confirm text, and the next click checks phone and code together. Changing either label
		// string in only one place breaks this check.
		btnForgetCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("获  取  验  证  码".equals(btnForgetCode.getText().toString().trim())) {
					String phone = etForgetPhone.getText().toString().trim();
					// A false isNotStr result is reported as an empty phone, and a false isNotTel
					// result as a bad format. Only the first failing check is shown.
					if (!CommonUtil.isNotStr(phone)) {
						ToastUtil.showMsg(LoginActivity.this, "手机号不能为空");
					} else if (!CommonUtil.isNotTel(phone)) {
						ToastUtil.showMsg(LoginActivity.this, "手机号格式错误");
					} else {
						// userBean is replaced with a bean that holds only the phone, for the code
						// request.
						userBean = new UserBean();
						userBean.setRegisterPhone(phone);

						String url = "http://api.example/userBasic/getSecurity";
						startProgressDialog();
						GetSecurityTask task = new GetSecurityTask(url, userBean, new GetSecurityListener() {
							@Override
							public void doSuccess(JSONObject json) throws JSONException {
								stopProgressDialog();
								checkGetSecurityResponse(json);
							}

							private void checkGetSecurityResponse(JSONObject json) {
								if (!JsonParseUtil.parseNomal(json)) {
									ToastUtil.showMsg(LoginActivity.this, "验证码获取失败");
								} else {
									ToastUtil.showMsg(LoginActivity.this, "验证码已发送,请查收短信");
									// The code field is enabled and the label changes only on a
									// parseNomal success, so a failed request leaves the dialog in
									// get-code mode.
									etForgetCode.setEnabled(true);
									btnForgetCode.setText("确  认");
									btnForgetCode.setBackgroundResource(R.drawable.selector_ui_shape_background_pressed_two);
								}

							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(LoginActivity.this, "请检查您的网络,或者当前服务器正在维护");
							}

						});
						task.execute();
					}
				} else {
					// The phone is read again in confirm mode, so a number edited after the code
					// was sent is the one that gets checked.
					String phone = etForgetPhone.getText().toString().trim();
					if (!CommonUtil.isNotStr(phone)) {
						ToastUtil.showMsg(LoginActivity.this, "手机号不能为空");
					} else if (!CommonUtil.isNotTel(phone)) {
						ToastUtil.showMsg(LoginActivity.this, "手机号格式错误");
					} else {
						String code = etForgetCode.getText().toString().trim();
						if (!CommonUtil.isNotStr(code)) {
							ToastUtil.showMsg(LoginActivity.this, "验证码不能为空");
						} else {
							// This bean holds the phone and code. The submit handler later adds
							// the new password to this same object, so it must not be replaced
							// between validation and submit.
							userBean = new UserBean();
							userBean.setRegisterPhone(phone);
							userBean.setSecurity(code);
							String url = "http://api.example/userBasic/validSecurity";
							startProgressDialog();
							ValidSecurityTask task = new ValidSecurityTask(url, userBean, new ValidSecurityListener() {
								@Override
								public void doSuccess(JSONObject json) throws JSONException {
									stopProgressDialog();
									checkValidSecurityResponse(json);
								}

								private void checkValidSecurityResponse(JSONObject json) {
									if (!JsonParseUtil.parseNomal(json)) {
										ToastUtil.showMsg(LoginActivity.this, "手机号与验证码不一致");
									} else {
										ToastUtil.showMsg(LoginActivity.this, "请重新设置密码");
										// On success the dialog moves to the password stage: phone
										// and code sections hidden, new-password field and submit
										// button shown.
										viewForgetPhone.setVisibility(View.GONE);
										viewForgetPwd.setVisibility(View.VISIBLE);
										viewForgetCode.setVisibility(View.GONE);
										btnForgetSubmit.setVisibility(View.VISIBLE);
									}

								}

								@Override
								public void doFailure() {
									stopProgressDialog();
									ToastUtil.showMsg(LoginActivity.this, "请检查您的网络,或者当前服务器正在维护");
								}
							});
							task.execute();
						}
					}
				}
			}
		});

		// Checks that the password is not empty, then checks its format with isNotPwd. It then
		// sends the userBean left by code validation, now holding the new password. The dialog
		// closes only when parseNomal succeeds, so a failed update leaves it open for another try.
		btnForgetSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = etForgetPwd.getText().toString().trim();
				if (!CommonUtil.isNotStr(password)) {
					ToastUtil.showMsg(LoginActivity.this, "密码不能为空");
				} else if (!CommonUtil.isNotPwd(password)) {
					ToastUtil.showMsg(LoginActivity.this, "密码格式错误,至少6位");
				} else {
					userBean.setPassword(password);
					String url = "http://api.example/userBasic/updatePWD";
					startProgressDialog();
					UpdatePWDTask task = new UpdatePWDTask(url, userBean, new UpdatePWDListener() {
						@Override
						public void doSuccess(JSONObject json) throws JSONException {
							stopProgressDialog();
							checkUpdatePWDResponse(json);
						}

						private void checkUpdatePWDResponse(JSONObject json) {
							if (!JsonParseUtil.parseNomal(json)) {
								ToastUtil.showMsg(LoginActivity.this, "更新密码失败");
							} else {
								ToastUtil.showMsg(LoginActivity.this, "更新密码成功");
								dialog.dismiss();
							}
						}

						@Override
						public void doFailure() {
							stopProgressDialog();
							ToastUtil.showMsg(LoginActivity.this, "请检查您的网络,或者当前服务器正在维护");
						}
					});
					task.execute();
				}
			}
		});
	}

	/**
	 * 跳转至主界面（游客登录）
	 */
	private void touristLogin() {
		// Any success reply is accepted without reading its content. It sets IS_TOURIST_LOGIN to
		// true, opens MainActivity with a null bean extra and finishes this activity.
		String url = "http://api.example/userBasic/touristLogin";
		startProgressDialog();
		TouristLoginTask task = new TouristLoginTask(url, new TouristLoginListener() {

			@Override
			public void doSuccess(JSONObject json) throws JSONException {
				stopProgressDialog();
				ToastUtil.showMsg(LoginActivity.this, "当前游客登录");
				SharedPreferencesUtils.setBoolean(LoginActivity.this, "smartkids_info", "IS_TOURIST_LOGIN", true);

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				// userBean is cleared before it is put into the intent, so the bean extra is null.
				userBean = null;
				intent.putExtra("bean", userBean);
				startActivity(intent);
				finish();
			}

			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(LoginActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		task.execute();
	}

	/**
	 * 判断用户身份，创建宝宝或寻找已有宝宝
	 */
	private void checkIdentity(int type) {
		if (identity == 0) {
			ToastUtil.showMsg(LoginActivity.this, "用户身份不能为空");
		} else if (type == 1) {
			userBean.setUserIdentity(identity);

			String url = "http://api.example/userBasic/addIdentity";
			startProgressDialog();
			AddIdentityTask task = new AddIdentityTask(url, userBean, new AddIdentityListener() {
				@Override
				public void doSuccess(JSONObject json) throws JSONException {
					stopProgressDialog();
					saveRequestTime();
					checkAddIdentityResponse(json);
				}

				@Override
				public void doFailure() {
					stopProgressDialog();
					ToastUtil.showMsg(LoginActivity.this, "请检查您的网络,或者当前服务器正在维护");
				}
			});
			
			// When isOutOfOperateTime returns true, the prepared task is handed to startLogin
			// instead of being executed here.
			if (isOutOfOperateTime()) {
				startLogin(task);
			}else {
				task.execute();
			}
			
		} else if (type == 2) {
			// The identity sent on is offset by 30, so the first menu item (position 0, identity
			// 1) becomes 31.
			userBean.setUserIdentity(identity + 30);
			Intent intent = new Intent();
			intent.putExtra("bean", userBean);
			intent.setClass(LoginActivity.this, FindBabyActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * On success it clears both the identity label and the field so the menu starts unselected if
	 * this screen is used again, then opens CreateBabyActivity with userBean and finishes.
	 */
	private void checkAddIdentityResponse(JSONObject json) {
		if (!JsonParseUtil.parseNomal(json)) {
			ToastUtil.showMsg(LoginActivity.this, "添加用户亲属失败");
		} else {
			ToastUtil.showMsg(LoginActivity.this, "已成功添加用户亲属");
			btnPopUserIdentity.setText("");
			identity = 0;
			Intent intent = new Intent();
			intent.putExtra("bean", userBean);
			intent.setClass(LoginActivity.this, CreateBabyActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 判断是否可以登录
	 */
	private void checkLogin() {
		// Checks run in order: phone empty, phone format, password empty. Only the first failure
		// is shown, and unlike registration the password format is not checked here.
		String loginPhone = etLoginPhone.getText().toString().trim();
		if (!CommonUtil.isNotStr(loginPhone)) {
			ToastUtil.showMsg(LoginActivity.this, "手机号不能为空");
		} else if (!CommonUtil.isNotTel(loginPhone)) {
			ToastUtil.showMsg(LoginActivity.this, "手机号格式错误");
		} else {
			String loginPwd = etLoginPwd.getText().toString().trim();
			if (!CommonUtil.isNotStr(loginPwd)) {
				ToastUtil.showMsg(LoginActivity.this, "密码不能为空");
			} else {
				// The login bean holds only phone and password; checkLoginResponse copies both
				// onto the parsed reply bean.
				userBean = new UserBean();
				userBean.setRegisterPhone(loginPhone);
				userBean.setPassword(loginPwd);

				String url = "http://api.example/userBasic/login";
				startProgressDialog();
				LoginTask task = new LoginTask(url, userBean, new LoginListener() {
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						checkLoginResponse(json);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(LoginActivity.this, "登录失败,请检查网络,或服务器正在维护");
					}
				});
				
				task.execute();
			}
		}
	}

	/**
	 * 登录后返回UserBean，并跳转
	 * 
	 * @param json
	 */
	private void checkLoginResponse(JSONObject json) {
		// A null from parseLogin is reported as a phone and password mismatch, and userBean stays
		// unchanged.
		UserBean userBean2 = JsonParseUtil.parseLogin(json);
		if (userBean2 == null) {
			ToastUtil.showMsg(LoginActivity.this, "登录失败,手机与密码不一致");
		} else {
			BabyBean babyBean = userBean2.getBabyBean();
			// The parsed bean gets the phone and password of the request bean and then replaces
			// it. This lets the credentials be saved below and reused by initLogin on the next
			// launch.
			userBean2.setRegisterPhone(userBean.getRegisterPhone());
			userBean2.setPassword(userBean.getPassword());
			userBean = userBean2;
			// No baby yet: stay on this screen, show the identity and baby step, and save only the
			// four credential keys. The next auto-login then comes back to this step.
			if (babyBean == null) {
				ToastUtil.showMsg(LoginActivity.this, "登录成功,请创建或寻找宝宝");
				viewLoginActivity.setVisibility(View.INVISIBLE);
				viewRegisterOrLogin.setVisibility(View.VISIBLE);
				tvRegisterOrLogin.setText(getResources().getString(R.string.login_replenish_info));
				viewRegisterGroup.setVisibility(View.GONE);
				viewLogin.setVisibility(View.VISIBLE);

				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "login_phone", userBean.getRegisterPhone());
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "login_password", userBean.getPassword());
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "open_id", userBean.getUserOpenId());
				SharedPreferencesUtils.setInt(LoginActivity.this, "smartkids_info", "account_type", userBean.getAccountType());

			} else {
				// With a baby: save the credentials plus user id, login time, help_exp, both
				// header image paths and the baby's birthday, clear the tourist flag, and open
				// MainActivity with the parsed bean.
				ToastUtil.showMsg(LoginActivity.this, "登录成功,现在您可以和您的宝宝快乐的玩耍了");
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "login_phone", userBean.getRegisterPhone());
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "login_password", userBean.getPassword());
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "open_id", userBean.getUserOpenId());
				SharedPreferencesUtils.setInt(LoginActivity.this, "smartkids_info", "account_type", userBean.getAccountType());
				SharedPreferencesUtils.setLong(LoginActivity.this, "smartkids_info", "user_id", userBean.getUserId());// 初始化用户id
				SharedPreferencesUtils.setLong(LoginActivity.this, "smartkids_info", "login_time", userBean.getLoginTime());// 初始化最近的登录时间
				SharedPreferencesUtils.setLong(LoginActivity.this, "smartkids_info", "help_exp", userBean.getHelpExp());
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "user_big_header", userBean.getHeaderBigImgPath());
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "user_small_header", userBean.getHeaderImgPath());
				SharedPreferencesUtils.setString(LoginActivity.this, "smartkids_info", "baby_birthday", userBean.getBabyBean().getBirthday());
				SharedPreferencesUtils.setBoolean(LoginActivity.this, "smartkids_info", "IS_TOURIST_LOGIN", false);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				intent.putExtra("bean", userBean);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * 检验注册信息
	 */
	protected void checkRegist() {
		// Stage 1 of registration. It checks the phone, then calls validPhone with a userBean that
		// holds only the phone; checkGetCodeResponse reads the reply.
		String registerTelNumberStr = etRegisterTelNumber.getText().toString().trim();
		if (!CommonUtil.isNotStr(registerTelNumberStr)) {
			ToastUtil.showMsg(LoginActivity.this, "手机号不能为空");
		} else if (!CommonUtil.isNotTel(registerTelNumberStr)) {
			ToastUtil.showMsg(LoginActivity.this, "手机号格式错误");
		} else {
			String url = "http://api.example/userBasic/validPhone";
			userBean = new UserBean();
			userBean.setRegisterPhone(registerTelNumberStr);
			startProgressDialog();
			ValidPhoneTask task = new ValidPhoneTask(url, userBean, new ValidPhoneListener() {

				@Override
				public void doSuccess(JSONObject json) throws JSONException {
					stopProgressDialog();
					checkGetCodeResponse(json);
				}

				@Override
				public void doFailure() {
					stopProgressDialog();
					ToastUtil.showMsg(LoginActivity.this, "获取验证码失败,请检查网络,或服务器正在维护");
				}
			});
			task.execute();
		}
	}

	/**
	 * A null reply does nothing. Code 1 means a code was sent: registerFlag moves to 2, the code,
	 * password and nickname fields are enabled, and the button becomes submit. Any other code
	 * shows "already registered" when context is non-empty, so {"code":0,"context":"x"} gives that
	 * toast, and otherwise a generic failure. A missing code or context field goes to the catch.
	 */
	private void checkGetCodeResponse(JSONObject json) {
		if (json != null) {
			try {
				if (1 == json.getInt("code")) {
					ToastUtil.showMsg(LoginActivity.this, "验证码已发送,请查收短信");
					registerFlag = 2;
					viewHasCode.setVisibility(View.VISIBLE);
					etRegisterCode.setEnabled(true);
					etRegisterSetPassword.setEnabled(true);
					etRegisterUserNick.setEnabled(true);
					btnRegisterAgree.setText("提  交");
					btnRegisterAgree.setBackgroundResource(R.drawable.selector_ui_shape_background_pressed_two);
				} else if (json.getString("context").length() != 0) {
					ToastUtil.showMsg(LoginActivity.this, "该手机号已注册！");
				} else {
					ToastUtil.showMsg(LoginActivity.this, "获取验证码失败！");
				}
			} catch (JSONException e) {
				ToastUtil.showMsg(LoginActivity.this, "验证码获取失败！或该手机号已注册！");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stage 2 reads the phone again, since that field stays editable after the code is sent. It
	 * checks phone, code (isNotCode), password (isNotPwd) and nickname in that order and stops at
	 * the first failure.
	 */
	private void checkAddUser() {
		String registerTelNumberStr = etRegisterTelNumber.getText().toString().trim();
		if (!CommonUtil.isNotStr(registerTelNumberStr)) {
			ToastUtil.showMsg(LoginActivity.this, "手机号不能为空");
		} else if (!CommonUtil.isNotTel(registerTelNumberStr)) {
			ToastUtil.showMsg(LoginActivity.this, "手机号格式错误");
		} else {
			String registerCode = etRegisterCode.getText().toString().trim();
			if (!CommonUtil.isNotStr(registerCode)) {
				ToastUtil.showMsg(LoginActivity.this, "验证码不能为空");
			} else if (!CommonUtil.isNotCode(registerCode)) {
				ToastUtil.showMsg(LoginActivity.this, "验证码格式错误");
			} else {
				String registerPwd = etRegisterSetPassword.getText().toString().trim();
				if (!CommonUtil.isNotStr(registerPwd)) {
					ToastUtil.showMsg(LoginActivity.this, "密码不能为空");
				} else if (!CommonUtil.isNotPwd(registerPwd)) {
					ToastUtil.showMsg(LoginActivity.this, "密码格式错误,至少6位");
				} else {
					String registerUserNick = etRegisterUserNick.getText().toString().trim();
					if (!CommonUtil.isNotStr(registerUserNick)) {
						ToastUtil.showMsg(LoginActivity.this, "用户昵称不能为空");
					} else {
						String url = "http://api.example/userBasic/add";
						// userBean is rebuilt from the four inputs; checkAddUserResponse later
						// reads its phone to fill the login field.
						userBean = new UserBean();
						userBean.setRegisterPhone(registerTelNumberStr);
						userBean.setSecurity(registerCode);
						userBean.setPassword(registerPwd);
						userBean.setUserNick(registerUserNick);

						startProgressDialog();
						AddUserTask task = new AddUserTask(url, userBean, new AddUserListener() {

							@Override
							public void doSuccess(JSONObject json) throws JSONException {
								stopProgressDialog();
								checkAddUserResponse(json);
							}

							@Override
							public void doFailure() {
								stopProgressDialog();
								ToastUtil.showMsg(LoginActivity.this, "请检查网络,或服务器正在维护");
							}
						});
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * Used both by form registration and by the open-id path in checkVailOpen. On success it
	 * returns to the start view, clears the register inputs and fills the login phone from
	 * userBean; registerFlag stays 2 until btnRegister resets it.
	 */
	private void checkAddUserResponse(JSONObject json) {
		if (!JsonParseUtil.parseNomal(json)) {
			ToastUtil.showMsg(LoginActivity.this, "注册用户失败");
		} else {
			ToastUtil.showMsg(LoginActivity.this, "注册用户成功");
			viewLoginActivity.setVisibility(View.VISIBLE);
			viewRegisterOrLogin.setVisibility(View.GONE);
			etRegisterTelNumber.setText("");
			etRegisterCode.setText("");
			etRegisterSetPassword.setText("");
			etRegisterUserNick.setText("");
			etLoginPhone.setText(userBean.getRegisterPhone());
		}
	}

}
