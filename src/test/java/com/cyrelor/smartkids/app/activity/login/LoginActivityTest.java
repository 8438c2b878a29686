/*
 * Drives LoginActivity through its saved-account login, phone login, registration, forgotten
 * password, guest entry, QQ login and the role panel that leads to creating or finding a baby.
 * login opens the screen as the splash does and records when, because the screen tries the saved
 * account by itself 2 s later; the @After hook waits out that attempt so it cannot leak into the
 * next test. registered makes a server account through signedIn and then clears the saved phone,
 * so each test decides for itself whether anything logs in. Each test types into views, clicks,
 * waits for the toast the screen shows and then checks the next Intent, the saved preferences and
 * the server's rows.
 */
package com.cyrelor.smartkids.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.main.MainActivity;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** Jobs 2-9 and 11 on the login screen, from the saved account to the identity panel. */
public class LoginActivityTest extends AppTestCase {

	private long openedAt;

	/** The screen as the splash opens it. */
	private LoginActivity login() {
		openedAt = System.currentTimeMillis();
		Intent intent = new Intent();
		// The splash passes a background drawable id, so the screen is opened with one to be set
		// up as in the app.
		intent.putExtra("drawableId", R.drawable.backgroud_three);
		return open(LoginActivity.class, intent);
	}

	/** Every login screen tries the saved account 2 s after it opens: let that pass here. */
	@After
	public void letAutoLoginPass() throws Exception {
		// 2300 ms covers the 2 s auto-login plus a margin; for example, a test ending 500 ms after
		// opening sleeps the remaining 1800 ms.
		long left = openedAt + 2300 - System.currentTimeMillis();
		if (left > 0) {
			Thread.sleep(left);
		}
		// Runs whatever the screen posted to the main thread meanwhile, such as that auto-login,
		// before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
		// qqLoginOfANewAccount sets these to answer the QQ sign-in; clearing them lets qqCancelled
		// and later tests see no QQ user.
		System.clearProperty("sharesdk.QQ.userId");
		System.clearProperty("sharesdk.QQ.nickname");
	}

	/** A user registered (and signed in) by signedIn, without the account saved on this device. */
	private static UserBean registered(String phone, String babyNick) throws Exception {
		UserBean user = signedIn(phone, babyNick);
		// Without this step, as savedAccountLogsInByItself shows, an account left by signedIn is
		// logged in by the screen itself.
		SharedPreferencesUtils.setString(RuntimeEnvironment.getApplication(), "smartkids_info", "login_phone", null);
		return user;
	}

	private static String text(LoginActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(LoginActivity a, int id) {
		// Checks only the view's own visibility, not that of its parents.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Logs in with phone and password through the main view. */
	private LoginActivity loginWith(String phone, String password) {
		LoginActivity a = login();
		type(a, R.id.et_login_phone, phone);
		type(a, R.id.et_login_password, password);
		click(a, R.id.btn_login);
		return a;
	}

	private static void assertMainWithBaby(Intent next, String babyNick) {
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserBean bean = (UserBean) next.getSerializableExtra("bean");
		assertEquals(babyNick, bean.getBabyBean().getBabyNick());
	}

	@Test
	public void savedAccountLogsInByItself() throws Exception {
		// Unlike registered, signedIn leaves the account saved, so opening the screen and doing
		// nothing is enough to reach MainActivity.
		UserBean user = signedIn("13903000201", "Xiaoyu");
		LoginActivity a = login();
		Intent next = nextScreen(a);
		waitForToast("登录成功,现在您可以和您的宝宝快乐的玩耍了");
		assertMainWithBaby(next, "Xiaoyu");
		assertTrue(a.isFinishing());
		assertEquals(user.getUserId(), SharedPreferencesUtils.getLong(a, "smartkids_info", "user_id"));
	}

	@Test
	public void phoneAndPasswordLogin() throws Exception {
		UserBean user = registered("13903000202", "Doudou");
		LoginActivity a = loginWith("13903000202", "123456");
		Intent next = nextScreen(a);
		waitForToast("登录成功,现在您可以和您的宝宝快乐的玩耍了");
		assertMainWithBaby(next, "Doudou");
		// A phone login saves the phone, the user id and the baby's birthday for later starts.
		assertEquals("13903000202", SharedPreferencesUtils.getString(a, "smartkids_info", "login_phone"));
		assertEquals(user.getUserId(), SharedPreferencesUtils.getLong(a, "smartkids_info", "user_id"));
		assertEquals("2014-03-01", SharedPreferencesUtils.getString(a, "smartkids_info", "baby_birthday"));
	}

	@Test
	public void registerAPhoneAccount() throws Exception {
		LoginActivity a = login();
		// The register button first shows the agreement; the same agree button then accepts it,
		// asks for the code and finally submits, and its label and the views shown tell which step
		// it is in.
		click(a, R.id.btn_register);
		assertTrue(shown(a, R.id.tv_register_agree_info));
		assertEquals(a.getString(R.string.register_agreement), text(a, R.id.tv_register_or_login));
		assertEquals("同  意", text(a, R.id.btn_register_agree));
		click(a, R.id.btn_register_agree);
		assertEquals(a.getString(R.string.welcome_register), text(a, R.id.tv_register_or_login));
		assertFalse(shown(a, R.id.view_has_code));
		type(a, R.id.et_register_tel_number, "13903000203");
		click(a, R.id.btn_register_agree);
		waitForToast("验证码已发送,请查收短信");
		assertTrue(shown(a, R.id.view_has_code));
		assertEquals("提  交", text(a, R.id.btn_register_agree));
		// The code is read from the server's store: the one issued for this phone.
		type(a, R.id.et_regiester_code, server.store().securityCode("13903000203"));
		type(a, R.id.et_register_set_password, "abc123");
		type(a, R.id.et_register_user_nick, "Lily");
		click(a, R.id.btn_register_agree);
		waitForToast("注册用户成功");
		// A successful registration returns to the login view with the new phone filled in.
		assertTrue(shown(a, R.id.view_login_activity));
		assertFalse(shown(a, R.id.view_register_or_login));
		assertEquals("13903000203", text(a, R.id.et_login_phone));
		JSONObject user = server.store().first("users", "registerPhone", "13903000203");
		// The server keeps the password and nick exactly as typed.
		assertEquals("abc123", user.getString("password"));
		assertEquals("Lily", user.getString("nick"));
	}

	@Test
	public void registerChecksAndRefusals() throws Exception {
		registered("13903000204", null);
		LoginActivity a = login();
		click(a, R.id.btn_register);
		// The first click accepts the agreement; the second tries to send a code with an empty
		// phone.
		click(a, R.id.btn_register_agree);
		click(a, R.id.btn_register_agree);
		waitForToast("手机号不能为空");
		type(a, R.id.et_register_tel_number, "1390300");
		click(a, R.id.btn_register_agree);
		waitForToast("手机号格式错误");
		type(a, R.id.et_register_tel_number, "13903000204");
		click(a, R.id.btn_register_agree);
		// A phone already registered gets no code, and the code fields stay hidden.
		waitForToast("该手机号已注册！");
		assertFalse(shown(a, R.id.view_has_code));

		type(a, R.id.et_register_tel_number, "13903000205");
		click(a, R.id.btn_register_agree);
		waitForToast("验证码已发送,请查收短信");
		click(a, R.id.btn_register_agree);
		waitForToast("验证码不能为空");
		type(a, R.id.et_regiester_code, "12ab");
		click(a, R.id.btn_register_agree);
		waitForToast("验证码格式错误");
		String issued = server.store().securityCode("13903000205");
		// Types six digits other than the issued code, so the code passes the format check but not
		// the server.
		type(a, R.id.et_regiester_code, issued.equals("000000") ? "000001" : "000000");
		click(a, R.id.btn_register_agree);
		// The password and nick checks run on the screen before anything is sent, so the wrong
		// code shows up only after them, as a refused registration.
		waitForToast("密码不能为空");
		type(a, R.id.et_register_set_password, "abc");
		click(a, R.id.btn_register_agree);
		waitForToast("密码格式错误,至少6位");
		type(a, R.id.et_register_set_password, "abc123");
		click(a, R.id.btn_register_agree);
		waitForToast("用户昵称不能为空");
		type(a, R.id.et_register_user_nick, "Momo");
		click(a, R.id.btn_register_agree);
		waitForToast("注册用户失败");
		// The refused registration stores no user.
		assertNull(server.store().first("users", "registerPhone", "13903000205"));
	}

	@Test
	public void loginChecksAndWrongPassword() throws Exception {
		registered("13903000206", null);
		LoginActivity a = login();
		click(a, R.id.btn_login);
		waitForToast("手机号不能为空");
		// Eleven digits that start with 2 still fail the format check.
		type(a, R.id.et_login_phone, "23903000206");
		click(a, R.id.btn_login);
		waitForToast("手机号格式错误");
		type(a, R.id.et_login_phone, "13903000206");
		click(a, R.id.btn_login);
		waitForToast("密码不能为空");
		type(a, R.id.et_login_password, "654321");
		click(a, R.id.btn_login);
		// A wrong password keeps the login view and starts no screen.
		waitForToast("登录失败,手机与密码不一致");
		assertTrue(shown(a, R.id.view_login_activity));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Fills and clicks through the forgot-password dialog; returns it. */
	private static Dialog forgetDialog(LoginActivity a) {
		// Only opens the dialog and checks it is showing; the tests fill it themselves.
		click(a, R.id.btn_forget_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void typeIn(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	@Test
	public void forgottenPassword() throws Exception {
		registered("13903000207", null);
		LoginActivity a = login();
		Dialog d = forgetDialog(a);
		typeIn(d, R.id.et_forget_view_phone, "13903000207");
		TextView getCode = (TextView) d.findViewById(R.id.btn_forget_view_get_code);
		// As on the register panel, one button first asks for the code and then, once its label
		// has changed, checks it.
		getCode.performClick();
		waitForToast("验证码已发送,请查收短信");
		assertEquals("确  认", getCode.getText().toString());
		typeIn(d, R.id.et_forget_view_code, server.store().securityCode("13903000207"));
		getCode.performClick();
		waitForToast("请重新设置密码");
		// A matching code swaps the phone panel for the new-password panel.
		assertEquals(View.VISIBLE, d.findViewById(R.id.view_forget_pwd).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.view_forget_phone).getVisibility());
		typeIn(d, R.id.et_forget_view_new_pwd, "newpw99");
		d.findViewById(R.id.btn_forget_view_submit).performClick();
		waitForToast("更新密码成功");
		// A saved password closes the dialog.
		assertFalse(d.isShowing());
		assertEquals("newpw99", server.store().first("users", "registerPhone", "13903000207").getString("password"));
	}

	@Test
	public void forgottenPasswordChecksAndRefusals() throws Exception {
		registered("13903000208", null);
		LoginActivity a = login();
		Dialog d = forgetDialog(a);
		TextView getCode = (TextView) d.findViewById(R.id.btn_forget_view_get_code);
		getCode.performClick();
		waitForToast("手机号不能为空");
		typeIn(d, R.id.et_forget_view_phone, "139030");
		getCode.performClick();
		waitForToast("手机号格式错误");
		// A phone with no account is refused a code.
		typeIn(d, R.id.et_forget_view_phone, "13903000299");
		getCode.performClick();
		waitForToast("验证码获取失败");
		typeIn(d, R.id.et_forget_view_phone, "13903000208");
		getCode.performClick();
		waitForToast("验证码已发送,请查收短信");
		getCode.performClick();
		waitForToast("验证码不能为空");
		String issued = server.store().securityCode("13903000208");
		// Picks six digits other than the issued code, so only the server can reject it.
		typeIn(d, R.id.et_forget_view_code, issued.equals("111111") ? "222222" : "111111");
		getCode.performClick();
		waitForToast("手机号与验证码不一致");
		// After a wrong code the password panel stays hidden.
		assertEquals(View.GONE, d.findViewById(R.id.view_forget_pwd).getVisibility());
		typeIn(d, R.id.et_forget_view_code, issued);
		getCode.performClick();
		waitForToast("请重新设置密码");
		View submit = d.findViewById(R.id.btn_forget_view_submit);
		submit.performClick();
		waitForToast("密码不能为空");
		typeIn(d, R.id.et_forget_view_new_pwd, "12");
		submit.performClick();
		waitForToast("密码格式错误,至少6位");
		// Neither the empty nor the short password reached the server, so the account keeps the
		// password that signedIn accounts get and loginWith uses.
		assertEquals("123456", server.store().first("users", "registerPhone", "13903000208").getString("password"));
	}

	@Test
	public void browseAsGuest() throws Exception {
		LoginActivity a = login();
		click(a, R.id.btn_go_arround);
		Intent next = nextScreen(a);
		waitForToast("当前游客登录");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A guest enters MainActivity without a bean and is marked by a saved flag instead.
		assertNull(next.getSerializableExtra("bean"));
		assertTrue(SharedPreferencesUtils.getBoolean(a, "smartkids_info", "IS_TOURIST_LOGIN"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void qqLoginOfANewAccount() throws Exception {
		// The QQ user id and nickname that the sign-in reports come from these properties, as the
		// stored user below shows.
		System.setProperty("sharesdk.QQ.userId", "qq-13903000209");
		System.setProperty("sharesdk.QQ.nickname", "QQ Mum");
		LoginActivity a = login();
		click(a, R.id.btn_login_qq);
		waitForToast("授权成功");
		waitForToast("登录成功,请创建或寻找宝宝");
		// A new QQ account has no baby, so the screen stays and shows the panel for creating or
		// finding one.
		waitFor(() -> shown(a, R.id.view_login) && shown(a, R.id.view_register_or_login));
		assertEquals(a.getString(R.string.login_replenish_info), text(a, R.id.tv_register_or_login));
		JSONObject user = server.store().first("users", "userOpenId", "qq-13903000209");
		// A QQ login creates a user of account type 2 named after the QQ nickname and saves the
		// open id on the device.
		assertEquals(2, user.getInt("accountType"));
		assertEquals("QQ Mum", user.getString("nick"));
		assertEquals("qq-13903000209", SharedPreferencesUtils.getString(a, "smartkids_info", "open_id"));
	}

	@Test
	public void qqCancelled() throws Exception {
		LoginActivity a = login();
		click(a, R.id.btn_login_qq);
		// Without the QQ properties the authorization ends as cancelled, and the login view stays.
		waitForToast("取消授权");
		assertTrue(shown(a, R.id.view_login_activity));
	}

	/** Logs in a user without a baby and picks the role at this position of array_position. */
	private LoginActivity identityPanelWithRole(String phone, int position) throws Exception {
		registered(phone, null);
		LoginActivity a = loginWith(phone, "123456");
		waitForToast("登录成功,请创建或寻找宝宝");
		assertTrue(shown(a, R.id.view_login));
		// Besides showing the baby panel, the screen hides the register group.
		assertFalse(shown(a, R.id.view_register_group));
		click(a, R.id.btn_pop_user_identity);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(R.id.lv_pop_user_identity);
		// The role popup lists seven roles.
		assertEquals(7, list.getAdapter().getCount());
		// Clicks the row at that position, passing no view and the position as id; the popup
		// closes and the row's text shows on the role button.
		list.performItemClick(null, position, position);
		assertFalse(pop.isShowing());
		assertEquals(a.getResources().getStringArray(R.array.array_position)[position], text(a, R.id.btn_pop_user_identity));
		return a;
	}

	@Test
	public void pickRoleAndCreateTheBaby() throws Exception {
		LoginActivity a = identityPanelWithRole("13903000210", 1);
		click(a, R.id.btn_create_baby);
		Intent next = nextScreen(a);
		// Picking create sends the role to the server, whose row already holds it in the check
		// below.
		waitForToast("已成功添加用户亲属");
		assertEquals(CreateBabyActivity.class.getName(), next.getComponent().getClassName());
		UserBean bean = (UserBean) next.getSerializableExtra("bean");
		assertEquals("13903000210", bean.getRegisterPhone());
		// Position 1 of the list becomes identity 2 on the bean and on the server.
		assertEquals(2, bean.getUserIdentity());
		assertEquals(2, server.store().first("users", "registerPhone", "13903000210").getInt("userIdentity"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pickRoleAndJoinAnExistingBaby() throws Exception {
		LoginActivity a = identityPanelWithRole("13903000211", 2);
		click(a, R.id.btn_find_baby);
		Intent next = nextScreen(a);
		assertEquals(FindBabyActivity.class.getName(), next.getComponent().getClassName());
		UserBean bean = (UserBean) next.getSerializableExtra("bean");
		assertNotNull(bean);
		// Position 2 becomes identity 33; this test checks only the bean.
		assertEquals(33, bean.getUserIdentity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void roleIsNeeded() throws Exception {
		registered("13903000212", null);
		LoginActivity a = loginWith("13903000212", "123456");
		waitForToast("登录成功,请创建或寻找宝宝");
		// With no role picked, creating a baby is refused with a toast.
		click(a, R.id.btn_create_baby);
		waitForToast("用户身份不能为空");
		click(a, R.id.btn_find_baby);
		// Finding a baby is refused as well: no screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
