package com.cyrelor.smartkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

import server.BackendServer;

/**
 * Base of the app's tests: the backend replacement runs on this machine and the JVM's proxy
 * settings send the app's own URLs to it; the screens are driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static BackendServer server;

	/** The test class the running replacement was started for: each class starts with a fresh store. */
	private static Class<?> serverOwner;

	@Before
	public void startServer() throws Exception {
		if (serverOwner != getClass()) {
			if (server != null) {
				server.stop();
			}
			server = new BackendServer(0);
			server.start();
			serverOwner = getClass();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Runs the main looper (and the AsyncTasks' results posted to it) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the screen the activity starts next and returns its Intent. */
	protected static Intent nextScreen(Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The word laid over an image button: its sibling TextView aligned to the button's edges. */
	protected static String wordOn(View button) {
		ViewGroup parent = (ViewGroup) button.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof TextView && child.getLayoutParams() instanceof RelativeLayout.LayoutParams
					&& ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRule(RelativeLayout.ALIGN_LEFT) == button.getId()) {
				return ((TextView) child).getText().toString();
			}
		}
		return null;
	}

	protected static final File PHOTO = new File("src/main/res/drawable/head_bg.png").getAbsoluteFile();

	/** The user picks PHOTO in the gallery the screen opened. */
	protected static void pickPhoto(Activity screen) {
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
	}

	/** A finger put down at y = from and lifted at y = to. */
	protected static void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** A finger dragged by dy pixels over the view (down, move, up). */
	protected static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = dy > 0 ? 10 : 10 - dy;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** The data rows a list shows (its header and footer rows left out). */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/**
	 * A user who registered with this phone (password "123456"), picked the first family role and,
	 * when babyNick is given, created that baby, signed in through the app's own HttpOption (which keeps the session
	 * cookie) with the preferences that LoginActivity saves. Returns the user as parseLogin reads it.
	 */
	protected static UserBean signedIn(String phone, String babyNick) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("registerPhone", phone);
		if (server.store().first("users", "registerPhone", phone) == null) {
			HttpOption.getResponseForPost("http://api.example/userBasic/validPhone", params);
			params.put("security", server.store().securityCode(phone));
			params.put("password", "123456");
			params.put("accountType", "1");
			params.put("nick", "nick" + phone.substring(phone.length() - 4));
			HttpOption.getResponseForPost("http://api.example/userBasic/add", params);
		}
		params.put("password", "123456");
		String login = HttpOption.getResponseForPost("http://api.example/userBasic/login", params);
		if (JsonParseUtil.parseLogin(new JSONObject(login)).getUserIdentity() == 0) {
			Map<String, String> identity = new HashMap<String, String>();
			identity.put("userIdentity", "1");
			HttpOption.getResponseForPost("http://api.example/userBasic/addIdentity", identity);
		}
		if (babyNick != null && JsonParseUtil.parseLogin(new JSONObject(login)).getBabyBean() == null) {
			Map<String, Object> baby = new HashMap<String, Object>();
			baby.put("bondPhone", phone);
			baby.put("babyNick", babyNick);
			baby.put("babySex", "1");
			baby.put("birthday", "2014-3-1");
			HttpOption.getResponseForPut("http://api.example/smart/babyBasic/addBaby", baby);
			login = HttpOption.getResponseForPost("http://api.example/userBasic/login", params);
		}
		UserBean user = JsonParseUtil.parseLogin(new JSONObject(login));
		Activity context = Robolectric.buildActivity(Activity.class).get();
		String file = "smartkids_info";
		SharedPreferencesUtils.setString(context, file, "login_phone", phone);
		SharedPreferencesUtils.setString(context, file, "login_password", "123456");
		SharedPreferencesUtils.setInt(context, file, "account_type", 1);
		SharedPreferencesUtils.setLong(context, file, "user_id", user.getUserId());
		SharedPreferencesUtils.setLong(context, file, "login_time", user.getLoginTime());
		SharedPreferencesUtils.setLong(context, file, "request_time", System.currentTimeMillis());
		SharedPreferencesUtils.setBoolean(context, file, "IS_TOURIST_LOGIN", false);
		if (user.getBabyBean() != null) {
			SharedPreferencesUtils.setString(context, file, "baby_birthday", user.getBabyBean().getBirthday());
		}
		user.setRegisterPhone(phone);
		user.setPassword("123456");
		return user;
	}
}
