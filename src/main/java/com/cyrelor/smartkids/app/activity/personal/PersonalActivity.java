/*
 * Shows a personal-centre screen for the logged-in user and their baby, driven by the UserBean
 * passed in the launching intent under "bean". doOnCreate finds the views, registers a receiver,
 * then amendinterface fills in the profile and derives levels, progress and limits: login days go
 * through gradeDispose and help experience goes through integral. findCount fetches the current
 * points total from the server, both at creation and on each restart. The Broadcast receiver
 * updates the photo count and profile fields when another screen sends ACTION_PICTURE or
 * ACTION_CHANGE. Click handlers read head, nick, userbaby, jifenMax and count when clicked, so
 * they pick up later receiver updates.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.BabyPhotoBean;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.task.IntegralTask;
import com.cyrelor.smartkids.app.task.PersonalTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页
 * 
 */
public class PersonalActivity extends BaseActivity {

	private ImageView btnTitleLeft; // 标题栏左按钮
	private ImageView btnTitleRight; // 标题栏右按钮
	private TextView titletv;
	private TextView babyname; // 宝宝姓名
	private TextView babyage; // 宝宝年龄
	private TextView babyrelation; // 宝宝与登录者关系
	private TextView babysite; // 宝宝住址
	private TextView integral; // 积分
	private TextView integralmax; // 积分最大值
	private TextView photograph_count; // 宝宝相片张数
	private TextView photograph_countmax; // 宝宝相片张数最大值
	private TextView exit; // 退出
	private ImageView head_portrait; // 宝宝头像
	private ImageView grade1; // 成长等级
	private ImageView grade2; // 成长子等级
	private ImageView image; // 积分等级
	private ProgressBar progressBar1; // 成长等级进度条
	private ProgressBar progressBar2; // 积分进度条
	private Broadcast receiver;
	/**
	 * Leaf images indexed by gradeDispose's grades[1], which only takes values 0 to 3, matching
	 * the four entries.
	 */
	private int ye[] = { R.drawable.big_level_1, R.drawable.big_level_2,
			R.drawable.big_level_3, R.drawable.big_level_4 };
	/**
	 * Sub-level icons indexed by grades[2]; each tier of gradeDispose yields 0 to 4, so the five
	 * entries cover every case.
	 */
	private int den[] = { R.drawable.lv1, R.drawable.lv2, R.drawable.lv3,
			R.drawable.lv4, R.drawable.lv5 };
	/**
	 * Points-level tags indexed by integral()'s first element, which ranges 0 to 4.
	 */
	private int jifen[] = { R.drawable.tag1, R.drawable.tag2, R.drawable.tag3,
			R.drawable.tag4, R.drawable.tag5 };
	private View btnPersonalIntegral; // 积分明细按钮
	private View btnPersonalPhoto; // 相册按钮
	private View btnPersonalAttention; // 关注的人按钮
	private View btnPersonalCollection; // 我的收藏按钮
	private View btnPensonalIssuance; // 我的发布按钮
	private View btnPersonalActivities; // 我的活动按钮
	private ImageUtil util;
	private String head;
	/**
	 * Photo limit, computed in amendinterface from both levels and passed to
	 * PersonalPictureActivity as "data".
	 */
	private int count; // 宝宝相片张数最大值
	private int jifenMax; // 积分最大值
	private String nick;
	private List<BabyPhotoBean> listPhoto;
	private String[] clan;
	/**
	 * Identity code from UserBean: 100 is the baby itself; other values index the relation array
	 * through userbaby % 30 - 1, and values 30 to 59 block the album button.
	 */
	private int userbaby;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this line
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.personal_activity);
		this.setViews();
		// initialize must run before setListeners because it looks up the exit view that
		// setListeners attaches a click handler to.
		this.initialize();
		this.setListeners();
	}

	/**
	 * 加载进度显示的数据，和进度条显示的进度
	 */
	private void initialize() {

		babyname = (TextView) this.findViewById(R.id.personal_activity_name);
		babyage = (TextView) this.findViewById(R.id.personal_activity_age);
		babyrelation = (TextView) this
				.findViewById(R.id.personal_activity_relation);
		babysite = (TextView) this.findViewById(R.id.personal_activity_site);
		integral = (TextView) this
				.findViewById(R.id.personal_activity_integral);
		integralmax = (TextView) this
				.findViewById(R.id.personal_activity_integralmax);
		photograph_count = (TextView) this
				.findViewById(R.id.personal_activity_photograph_count);
		photograph_countmax = (TextView) this
				.findViewById(R.id.personal_activity_photograph_countmax);
		exit = (TextView) this.findViewById(R.id.btn_exit_TextView);
		head_portrait = (ImageView) this
				.findViewById(R.id.personal_activity_head_portrait);
		grade1 = (ImageView) this.findViewById(R.id.personal_activity_grade1);
		grade2 = (ImageView) this.findViewById(R.id.personal_activity_grade2);
		image = (ImageView) this.findViewById(R.id.personal_activity_image);
		progressBar1 = (ProgressBar) this
				.findViewById(R.id.personal_activity_ProgressBar1);
		progressBar2 = (ProgressBar) this
				.findViewById(R.id.personal_activity_ProgressBar2);

		this.amendinterface();// 修改个人中心的UI报指
	}

	private void amendinterface() {
		// A code of 31 gives index 31 % 30 - 1 = 0, the first entry of this array.
		clan = getResources().getStringArray(R.array.array_position); // 根据当前登录用户与宝宝的关系从data/array数组中取出关系字样
		UserBean user = (UserBean) getIntent().getSerializableExtra("bean");
		listPhoto = user.getBabyBean().getBabyPhotoBeans();// 获取宝宝照片数组
		head = user.getHeaderBigImgPath();
		// When there is no header path, util stays null; the receiver creates it later if a header
		// arrives.
		if (head != null) { // 如果头像路径是空值就不需要联网加载
			util = new ImageUtil();
			util.loadingImagechange("http://server.example/api/"
					+ head, head_portrait); // 加载宝宝头像
		}

		nick = user.getUserNick(); // 获取宝宝昵称
		if (nick != null) { // 如果宝宝昵称是空值就不需要加载显示
			babyname.setText(nick);
		}

		userbaby = user.getUserIdentity(); // 判断是当前登录者是宝宝的什么人,100就是宝宝本人
		if (userbaby != 100) { // 当前登录者是宝宝本人就不需要加载显示
			// Example: userbaby 32 gives 32 % 30 - 1 = 1, the second relation string.
			babyrelation.setText(clan[userbaby % 30 - 1] + "");
		}

		/*
		 * 解析宝宝地址数据的显示
		 */
		String address = user.getAddress();
		if (address.isEmpty()) { // 宝宝的地址是空就显示，缺失字样
			babysite.setText("缺失");
		} else { // 加载宝宝的地址
			babysite.setText(address);
		}

		/*
		 * 解析成长等数据
		 */
		long grade = user.getLoginTime(); // 登录天数
		// Returns {overall level, leaf index, sub-level index, percent into the current
		// sub-level}.
		int[] grades = gradeDispose(grade);
		grade1.setImageResource(ye[grades[1]]); // 设置叶子品种
		grade2.setImageResource(den[grades[2]]); // 设置子等级图标
		progressBar1.setMax(100); // 设置最大进度
		progressBar1.setProgress(grades[3]); // 设置当前进度

		/*
		 * 解析积分等级
		 */
		long help = user.getHelpExp(); // 积分也是根据后台返回的数据来进行判断积分等级的
		// Returns {points level 0 to 4, percent toward the next level}.
		int[] helps = integral(help);
		progressBar2.setProgress(helps[1]); // 加载当前积分等级记录
		image.setImageResource(jifen[helps[0]]); // 加载相应等级标签
		// Example: 100 login days give level 8 and 50 help points give level 1, so the maximum is
		// 8 * 100 + 2 * 180 = 1160.
		jifenMax = ((grades[0] * 100) + (helps[0] + 1) * 180); // grades[0]是成长等级数，helps[0]是积分等级
		integralmax.setText("/" + jifenMax);

		/*
		 * 解析相册张数上限，根据成长等级和积分等级计算
		 */
		count = 0;
		// 成长等级数不超过5时基本数值为5
		if (grades[0] <= 5) {
			count = helps[0] + 5;
		}
		if (grades[0] == 20) {
			count = helps[0] + 11;
		} else { // 每5个等级加2，基本数值5
			// Example: level 8 with points level 1 gives (8 / 5) * 2 + 5 + 1 = 8 photos; level 20
			// instead takes the branch above, giving points level plus 11.
			count = ((grades[0] / 5) * 2 + 5) + helps[0];
		}
		photograph_countmax.setText("/" + count);

		/*
		 * 解析宝宝的年龄
		 */
		BabyBean baby = user.getBabyBean(); // 获取宝宝生日
		String day = baby.getBirthday();
		if (day != null) { // 如果宝宝生日是空值不处理
			long age = getage(day); // 计算宝宝年龄
			Log.d("age", age + "");
			// A zero age, for example a baby under one year, leaves the age text as laid out
			// instead of showing zero years.
			if (age != 0) {
				babyage.setText("宝宝" + age + "岁了");
			}
		}
		// A null photo list shows zero; later ACTION_PICTURE broadcasts replace this text with the
		// new list size.
		if (listPhoto == null) {
			photograph_count.setText("0");
		} else {
			Log.d("listPhoto", listPhoto.size() + "");
			photograph_count.setText(listPhoto.size() + "");// 设置宝宝照片张数
		}

		findCount(); // 联网获取积分数据
	}

	/**
	 * 联网获取积分数据
	 */
	private void findCount() {
		// Nothing is sent and no message is shown when no network is available; the points text
		// keeps its previous value.
		String url = "http://server.example/api/integral/findCount";
		if (isNetWorkAvailable()) {
			IntegralTask task = new IntegralTask(url, null,
					new IntegralTask.integrlListener() {
						@Override
						public void doSuccess(JSONObject json) {
							// Records the time of this successful request before the response is
							// parsed, even if its code is not 1.
							saveRequestTime();
							try {
								// Only code 1 updates the display; "context" carries the points
								// total as an int.
								if (json.getInt("code") == 1) {
									integral.setText(json.getInt("context")
											+ ""); // 设置积分
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void doFaild() {
							Toast.makeText(PersonalActivity.this, "网络访问异常",
									Toast.LENGTH_SHORT).show();
						}
					});
			// When isOutOfOperateTime reports true, the task goes through startLogin instead of
			// running directly; the logout handler uses the same pattern.
			if (isOutOfOperateTime()) {
				startLogin(task);
			} else {
				task.execute();
			}
		}

	}

	/**
	 * 积分等级处理逻辑
	 */
	private int[] integral(long help) {
		int[] integral = new int[2];
		if (0 <= help && help < 20) {
			integral[0] = 0;
			integral[1] = (int) ((help - 0) * 100 / 20);
		}
		if (20 <= help && help < 60) {
			integral[0] = 1;
			integral[1] = (int) ((help - 20) * 100 / 40);
		}
		if (60 <= help && help < 140) {
			integral[0] = 2;
			integral[1] = (int) ((help - 60) * 100 / 80);
		}
		if (140 <= help && help < 300) {
			integral[0] = 3;
			integral[1] = (int) ((help - 140) * 100 / 160);
		}
		if (300 <= help) {
			integral[0] = 4;
			integral[1] = 100;
		}
		return integral;
	}

	/**
	 * 获取年龄的逻辑处理
	 */
	private long getage(String age) {
		Date date = CommonUtil.parseTime(age, "yyyy-MM-dd");
		long total = date.getTime();
		long now = new Date().getTime();
		// Integer division of elapsed milliseconds by the milliseconds in a 365-day year
		// truncates, so the result counts only completed years.
		long years = ((now - total) / 1000 / 60 / 60 / 365 / 24);
		return years;
	}

	/**
	 * 成长等级处理逻辑
	 */
	private int[] gradeDispose(long grade) {
		int[] grades = new int[4];
		// The cast to int truncates login-day counts beyond the int range.
		int value = (int) grade;
		if (0 <= value && value < 40) {
			int i = value / 8;
			grades[0] = i + 1;
			grades[1] = 0;
			grades[2] = i;
			grades[3] = (((value % 8) * 100) / 8);
		}
		if (40 <= value && value < 160) {
			int i = (value - 40) / 24;
			grades[0] = i + 6;
			grades[1] = 1;
			grades[2] = i;
			grades[3] = (((value - 40) % 24) * 100) / 24;
		}
		if (160 <= value && value < 520) {
			int i = (value - 160) / 72;
			grades[0] = i + 11;
			grades[1] = 2;
			grades[2] = i;
			grades[3] = (((value - 160) % 72) * 100) / 72;
		}
		if (520 <= value && value < 1600) {
			int i = (value - 520) / 216;
			grades[0] = i + 16;
			grades[1] = 3;
			grades[2] = i;
			grades[3] = (((value - 520) % 216) * 100) / 216;
		}
		if (1600 <= value) {
			grades[0] = 20;
			grades[1] = 3;
			grades[2] = 4;
			grades[3] = 100;
		}
		return grades;
	}

	private void setViews() {
		btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
		btnTitleLeft.setImageResource(R.drawable.setting);
		titletv = (TextView) findViewById(R.id.tv_personal_title);
		titletv.setText("个人信息");
		btnTitleRight = (ImageView) findViewById(R.id.btn_personal_title_right);
		btnTitleRight.setImageResource(R.drawable.expatiation);

		btnPersonalIntegral = (View) this
				.findViewById(R.id.btn_personal_integral);
		btnPersonalPhoto = (View) this.findViewById(R.id.btn_personal_photo);
		btnPersonalAttention = (View) this
				.findViewById(R.id.btn_personal_attention);
		btnPersonalCollection = (View) this
				.findViewById(R.id.btn_personal_collection);
		btnPensonalIssuance = (View) this
				.findViewById(R.id.btn_pensonal_issuance);
		btnPersonalActivities = (View) this
				.findViewById(R.id.btn_personal_activities);
		// Registered here and unregistered in doOnDestroy; the receiver updates views, so they
		// must exist for the whole time it is registered.
		receiver = new Broadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_CHANGE");
		filter.addAction("ACTION_PICTURE");
		registerReceiver(receiver, filter);
	}

	private void setListeners() {
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtil.startActivity(PersonalActivity.this,
						SetStateActivity.class, null);
			}
		});

		btnTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this,
						ExpatiationActivity.class);
				intent.putExtra("head", head);
				intent.putExtra("nick", nick);
				intent.putExtra("userbaby", userbaby);
				intent.putExtra("jifenMax", jifenMax);
				startActivity(intent);
			}
		});

		btnPersonalIntegral.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtil.startActivity(PersonalActivity.this,
						PersonalIntegralActivity.class, null);
			}
		});

		btnPersonalPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Identity codes 30 to 59 divide to 1 and get a dialog with the
				// no_jurisdiction_photo_album layout instead of the album.
				if (userbaby / 30 == 1) {
					final AlertDialog dialog = new AlertDialog.Builder(
							PersonalActivity.this).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					Window window = dialog.getWindow();
					// Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom dialog layout
					// interact with the soft keyboard.
					window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					window.setContentView(R.layout.no_jurisdiction_photo_album);
					TextView bt = (TextView) window
							.findViewById(R.id.no_jurisdiction_photo_album_bt);
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					Intent intent = new Intent(PersonalActivity.this,
							PersonalPictureActivity.class);
					// Passes the photo limit computed in amendinterface, read when the click
					// happens.
					intent.putExtra("data", count);
					startActivity(intent);
				}
			}
		});

		btnPersonalAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtil.startActivity(PersonalActivity.this,
						PersonalHumanActivity.class, null);
			}
		});

		btnPersonalCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtil.startActivity(PersonalActivity.this,
						PersonalCollectionActivity.class, null);
			}
		});

		btnPensonalIssuance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtil.startActivity(PersonalActivity.this,
						PersonalIssuanceActivity.class, null);
			}
		});

		btnPersonalActivities.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtil.startActivity(PersonalActivity.this,
						PersonalActivityActivity.class, null);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog.Builder(
						PersonalActivity.this).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				Window window = dialog.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setContentView(R.layout.activity_memu);
				TextView bt1 = (TextView) window
						.findViewById(R.id.memu_textView2);
				TextView bt2 = (TextView) window
						.findViewById(R.id.memu_textView3);
				bt1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				// The second option of the activity_memu dialog logs out through the server; the
				// first only closes the dialog.
				bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "http://server.example/api/userBasic/loginOut";// 注销地址
						// The progress dialog is stopped in both doSuccess and doFaild, so every
						// response closes it.
						startProgressDialog();
						PersonalTask task = new PersonalTask(url, null,
								new PersonalTask.Personallistener() {
									@Override
									public void doSuccess(JSONObject json) {
										stopProgressDialog();
										saveRequestTime();
										try {
											if (json.getInt("code") == 1) {
												Intent intent = new Intent(
														PersonalActivity.this,
														LoginActivity.class);
												// On code 1, the stored phone, password and open_id
												// are set to null and account_type is reset to 0 in
												// the "smartkids_info" preferences. LoginActivity is
												// then opened and this screen finishes.
												SharedPreferencesUtils
														.setString(
																PersonalActivity.this,
																"smartkids_info",
																"login_phone",
																null);
												SharedPreferencesUtils
														.setString(
																PersonalActivity.this,
																"smartkids_info",
																"login_password",
																null);
												SharedPreferencesUtils
														.setString(
																PersonalActivity.this,
																"smartkids_info",
																"open_id",
																null);
												SharedPreferencesUtils
														.setInt(PersonalActivity.this,
																"smartkids_info",
																"account_type",
																0);

												startActivity(intent);
												PersonalActivity.this.finish();
											} else {
												Toast.makeText(
														PersonalActivity.this,
														"注销失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void doFaild() {
										stopProgressDialog();
										Toast.makeText(PersonalActivity.this,
												"注销失败", Toast.LENGTH_SHORT)
												.show();
									}
								});
						if (isOutOfOperateTime()) {
							startLogin(task);
						} else {
							task.execute();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		// Refreshes the points total whenever the screen comes back from the stopped state.
		findCount();
	}

	@Override
	public void doOnDestroy() {
		unregisterReceiver(receiver);
	}

	/**
	 * Non-static inner receiver that writes straight into the activity's views and fields; it is
	 * driven only by the two actions registered in setViews.
	 */
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The BabyBean under "data" supplies the new photo list; only its size is shown, and
			// listPhoto itself is not replaced.
			if ("ACTION_PICTURE".equals(intent.getAction())) {
				BabyBean babyben = (BabyBean) intent
						.getSerializableExtra("data");
				List<BabyPhotoBean> photolist = babyben.getBabyPhotoBeans();
				int size = photolist.size();
				photograph_count.setText(size + "");
			}
			if ("ACTION_CHANGE".equals(intent.getAction())) {
				UserBean bean = (UserBean) intent.getSerializableExtra("data");
				head = bean.getHeaderBigImgPath();
				// 初始没有头像时util尚未创建
				if (util == null) {
					util = new ImageUtil();
				}
				util.loadingImagechange(
						"http://server.example/api/" + head,
						head_portrait); // 加载宝宝头像
				babysite.setText(bean.getAddress());
				userbaby = bean.getUserIdentity();
				// Unlike amendinterface, this path does not skip identity 100 before indexing the
				// relation array.
				babyrelation.setText(clan[userbaby % 30 - 1]);
				nick = bean.getUserNick();

				babyname.setText(nick);
			}
		}
	}

}
