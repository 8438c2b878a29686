/*
 * Checks MainActivity's tab host for a signed-in user and for a guest, the "new" badges on three
 * tabs, and the exit on a second Back press. main opens the screen with a UserBean under "bean".
 * tab and indicator read a tab's Intent and tab-bar view from its TabSpec by the tags "0" to "4",
 * and openTab builds the tab's activity from that Intent. NORMAL, SELECTED and WORDS hold, by tab
 * index, the icon the bar should draw when a tab is or is not current and its caption, which
 * assertTabColours compares for every tab. NoExit turns System.exit into an exception the last
 * test can catch.
 */
package com.cyrelor.smartkids.app.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.baby.BabyActivity;
import com.cyrelor.smartkids.app.activity.health.HealthActivity;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.activity.message.MessageActivity;
import com.cyrelor.smartkids.app.activity.other.OtherActivity;
import com.cyrelor.smartkids.app.activity.personal.PersonalActivity;
import com.cyrelor.smartkids.app.activity.square.SquareActivity;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.HttpOption;

/** Jobs 13 and 14: the main tabs for a user and for a guest, and leaving with Back twice. */
public class MainActivityTest extends AppTestCase {

	/**
	 * Indexed by tab; each entry lines up with the same index of SELECTED and WORDS.
	 */
	private static final int[] NORMAL = { R.drawable.baby_4, R.drawable.square_4, R.drawable.health_4,
			R.drawable.message_4, R.drawable.preferences_4 };
	private static final int[] SELECTED = { R.drawable.baby_selected_4, R.drawable.square_selected_4,
			R.drawable.health_selected_4, R.drawable.message_selecte_4, R.drawable.preferences_selected_4 };
	private static final String[] WORDS = { "宝宝", "广场", "健康", "消息", "个人" };

	/** A user who picked the mother's role and created a baby, as the login screens leave them. */
	private static UserBean mother(String phone) throws Exception {
		// Registered without a baby first, so the role can be posted before signedIn runs again
		// with a baby nick.
		signedIn(phone, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userIdentity", "2");
		// Posts role 2 for this user before the baby is created.
		HttpOption.getResponseForPost("http://api.example/userBasic/addIdentity", params);
		return signedIn(phone, "Mimi");
	}

	private static MainActivity main(UserBean bean) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("bean", bean);
		return open(MainActivity.class, intent);
	}

	private static Intent tab(MainActivity main, int index) {
		// Tabs are tagged with their index as a string, so index 3 is found under "3".
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag("" + index)).getContentAsIntent();
	}

	/** The tab's screen, built from the Intent the tab holds. */
	private static Activity openTab(MainActivity main, int index) throws Exception {
		Intent intent = tab(main, index);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Built with the tab's own Intent, so the screen sees the same extras the tab would give
		// it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What the tab shows in the tab bar. */
	private static View indicator(MainActivity main, int index) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag("" + index)).getIndicatorAsView();
	}

	private static void assertTabColours(MainActivity main, int selected) {
		for (int i = 0; i < 5; i++) {
			View indicator = indicator(main, i).findViewById(R.id.tab_img_view);
			// For selected 3, tab 3 must draw SELECTED[3] and tabs 0, 1, 2 and 4 their NORMAL
			// icon.
			int expected = i == selected ? SELECTED[i] : NORMAL[i];
			assertEquals("tab " + i, expected, shadowOf(indicator.getBackground()).getCreatedFromResId());
			assertEquals(WORDS[i], ((TextView) indicator.findViewById(R.id.tv_tab_img_word)).getText().toString());
		}
	}

	@Test
	public void tabsOfAUser() throws Exception {
		UserBean user = mother("13903000401");
		MainActivity main = main(user);
		TabHost tabs = main.getTabHost();
		// No tab is tagged "5".
		assertNull(shadowOf(tabs).getSpecByTag("5"));
		assertEquals(0, tabs.getCurrentTab());
		assertTabColours(main, 0);
		Class<?>[] screens = { BabyActivity.class, SquareActivity.class, HealthActivity.class, MessageActivity.class,
				PersonalActivity.class };
		for (int i = 0; i < 5; i++) {
			assertEquals(screens[i].getName(), tab(main, i).getComponent().getClassName());
			UserBean bean = (UserBean) tab(main, i).getSerializableExtra("bean");
			// Only the baby, message and personal tabs get the user's bean; square and health get
			// none.
			if (i == 0 || i == 3 || i == 4) {
				assertEquals("Mimi", bean.getBabyBean().getBabyNick());
				assertEquals(user.getUserId(), bean.getUserId());
			} else {
				assertNull(bean);
			}
		}
		// Tab 0 is left out; tabs 1 to 4 are opened to check that each Intent names a screen that
		// can be built.
		for (int i = 1; i < 5; i++) {
			assertSame(screens[i], openTab(main, i).getClass());
		}
		tabs.setCurrentTab(3);
		assertTabColours(main, 3);
		// A signed-in user switching tabs gets no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The tabs (1 square, 2 health, 3 message) whose "new" badge the main screen shows for this login. */
	private static String badges(UserBean user) {
		MainActivity main = main(user);
		String shown = "";
		for (int i = 1; i <= 3; i++) {
			// Appends the index of each tab whose badge is visible, so square and message give
			// "13".
			shown += indicator(main, i).findViewById(R.id.iv_tab_img_new).getVisibility() == View.VISIBLE ? i : "";
		}
		return shown;
	}

	@Test
	public void badgesShowWhatIsNewSinceTheLastLogin() throws Exception {
		// the staff's system messages are unread; the posts were all there at the previous login
		assertEquals("3", badges(mother("13903000411")));
		// The topic is posted while a second user is signed in, so for the mother it is new at her
		// next login.
		signedIn("13903000412", null);
		Map<String, Object> topic = new HashMap<String, Object>();
		topic.put("title", "周末去哪");
		topic.put("countent", "求推荐");
		topic.put("type", "212");
		HttpOption.getResponseForPut("http://api.example/smart/topicBasic/addTopic", topic);
		// With a new topic, the mother's next login shows square as well as message.
		assertEquals("13", badges(signedIn("13903000411", "Mimi")));
		signedIn("13903000412", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("helpEachType", "613");
		params.put("helpEachTitle", "夜里总醒");
		params.put("helpEachContent", "怎么办？");
		HttpOption.getResponseForPost("http://api.example/smart/health/helpEach/addHelpEach", params);
		// The topic was already there at this login, so square has no badge, while the new help
		// post marks health.
		assertEquals("23", badges(signedIn("13903000411", "Mimi")));
		params.clear();
		// Fetches each of the two messages by id and type; afterwards, with no new posts, no tab
		// shows a badge.
		for (String[] message : new String[][] {{"1", "96"}, {"2", "97"}}) {
			params.put("id", message[0]);
			params.put("type", message[1]);
			HttpOption.getResponseForPost("http://api.example/smart/message/findByIdAll", params);
		}
		assertEquals("", badges(signedIn("13903000411", "Mimi")));
	}

	@Test
	public void tabsOfAGuest() throws Exception {
		MainActivity main = main(null);
		TabHost tabs = main.getTabHost();
		// A guest starts on square instead of baby.
		assertEquals(1, tabs.getCurrentTab());
		assertTabColours(main, 1);
		for (int i = 0; i < 5; i++) {
			// Square and health keep their screens; baby, message and personal fall back to
			// OtherActivity, and no tab gets a bean.
			Class<?> screen = i == 1 ? SquareActivity.class : i == 2 ? HealthActivity.class : OtherActivity.class;
			assertEquals(screen.getName(), tab(main, i).getComponent().getClassName());
			assertNull(tab(main, i).getSerializableExtra("bean"));
		}
		Activity other = openTab(main, 0);
		// The fallback screen's login button leads to LoginActivity.
		click(other, R.id.btn_other_login);
		assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

		tabs.setCurrentTab(3);
		assertTabColours(main, 3);
		// Switching a guest to the message tab shows a dialog asking to log in.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_need_login_cancel).performClick();
		// Cancel closes it, and the main screen stays.
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		tabs.setCurrentTab(2);
		// Health opens without a dialog: the latest one is still the cancelled one.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		tabs.setCurrentTab(4);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming in the personal tab's dialog opens LoginActivity and finishes the main
		// screen.
		dialog.findViewById(R.id.btn_need_login_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** Lets a test see System.exit called instead of ending the test run. */
	private static final class NoExit extends SecurityManager {
		/**
		 * Every permission check passes, so installing this manager blocks nothing but exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// The status is put in the message so the test can check the exit code.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void backTwiceLeavesTheAppAndOtherKeysPassOn() throws Exception {
		MainActivity main = main(mother("13903000402"));
		// A key other than back is left to the screens: the main screen does not consume it.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// The first Back, as key-down then key-up, only shows the toast and keeps the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// JVMs that refuse a security manager throw here; the test is then skipped, not failed.
		try {
			System.setSecurityManager(new NoExit());
		} catch (UnsupportedOperationException e) {
			Assume.assumeNoException("this JVM lets no test stop System.exit", e);
		}
		try {
			// The second Back needs only its key-down to reach the exit.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app should exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests and the runner can exit normally.
			System.setSecurityManager(null);
		}
		// The screen was finished by the time System.exit(0) was reached, since the exception
		// stopped everything after it.
		assertTrue(main.isFinishing());
	}
}
