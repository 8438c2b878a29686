/*
 * Drives the app's first screen through Robolectric against the local backend replacement started
 * by AppTestCase. Each test opens the manifest's launcher activity and checks where it leads. It
 * should reach the login screen, show an update dialog when the server reports a newer version,
 * and open nothing after back is pressed during the wait or when the server is unreachable. The
 * After method sets the newest version back to 1.0 so that a test which changed it leaves the
 * store as the others expect.
 */
package com.cyrelor.smartkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.activity.login.SplashActivity;

/**
 * The start: the manifest's launcher activity opens, as Android would, and each screen it reaches
 * is printed. `mvn -q test -Dtest=StartTest#start` is the README's start command.
 */
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartTest extends AppTestCase {

	/**
	 * Kept so that a test can move the splash through pause, stop and resume after launch returns.
	 */
	private ActivityController<? extends Activity> splashController;

	@After
	public void currentVersion() {
		server.store().setNewestVersion("1.0");
	}

	/** Opens the launcher activity named by the manifest. */
	private Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyrelor.smartkids");
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		splashController = Robolectric.buildActivity(type, launcher).setup();
		Activity activity = splashController.get();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		return activity;
	}

	private static Activity follow(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		return activity;
	}

	@Test
	public void start() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		Intent next = nextScreen(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNotEquals(0, next.getIntExtra("drawableId", 0));
		follow(next);
	}

	@Test
	public void olderVersionAsksForUpdateAndCancelGoesOn() throws Exception {
		server.store().setNewestVersion("9.0");
		Activity splash = launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Leaving and coming back while the dialog shows starts no second check or dialog.
		splashController.pause().stop().restart().start().resume();
		// The real sleep gives any second check started by the restart time to reach the server
		// and post its result. idle then runs that result, so a second dialog would be counted.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		dialog.getWindow().findViewById(R.id.btn_need_update_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(LoginActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
	}

	@Test
	public void backDuringTheWaitOpensNothing() throws Exception {
		Activity splash = launch();
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Down and up together make one back press, which must finish the splash before it opens
		// the next screen.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// The sleep and idle give any pending start time to run, so a null below means none was
		// left.
		Thread.sleep(2500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void serverDownKeepsTheSplash() throws Exception {
		// Points the proxy at port 1 instead of the replacement, so requests do not reach the
		// backend.
		System.setProperty("http.proxyPort", "1");
		Activity splash = launch();
		// The test waits for the splash's failure message before checking that no next screen
		// follows.
		waitForToast("请检查网络，或服务器正在维护");
		Thread.sleep(2500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
