/*
 * Tests the settings hub reached from the personal tab's left title button and the screens it
 * opens. settings() signs in the same user each time, taps that button and opens the started
 * screen, so every hub test begins alike. opens() taps a hub row and reports only which class was
 * started. Other tests check cache clearing on disk, the update check against the server's newest
 * version, feedback stored with the sender's id, and the three information screens, each started
 * straight from its own Intent.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.R;

/** Jobs 12 to 18 of the personal tab: the settings hub and the screens it opens. */
public class SetStateActivityTest extends PersonalTestCase {

	private static SetStateActivity settings() throws Exception {
		PersonalActivity tab = personalTab(member("13910000113"));
		click(tab, R.id.btn_personal_title_left);
		return open(SetStateActivity.class, nextScreen(tab));
	}

	/**
	 * Only the started class name is returned; the screen itself is not created.
	 */
	private static String opens(SetStateActivity settings, int row) {
		click(settings, row);
		return nextScreen(settings).getComponent().getClassName();
	}

	@Test
	public void hubOpensEachSetting() throws Exception {
		SetStateActivity settings = settings();
		assertEquals("系统设置", text(settings, R.id.tv_personal_title));
		assertEquals(SettingsOpinionActivity.class.getName(), opens(settings, R.id.rl_settings_opinion));
		assertEquals(SettingsUsingActivity.class.getName(), opens(settings, R.id.rl_settings_using));
		assertEquals(SettingsSelfMainActivity.class.getName(), opens(settings, R.id.rl_settings_self));
		assertEquals(SettingsResponsibleActivity.class.getName(), opens(settings, R.id.rl_settings_responsible));
		click(settings, R.id.btn_personal_title_left);
		// The left title button finishes the hub rather than starting a screen.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void clearCacheDeletesTheCachedFiles() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		File cached = new File(cache, "img.cache");
		FileOutputStream out = new FileOutputStream(cached);
		// 3 * 512 * 1024 = 1,572,864 bytes, which is 1.5 units of 1024 * 1024; the hub shows this
		// as "(1.50)M". The label only matches if the cache holds nothing else.
		out.write(new byte[3 * 512 * 1024]);
		out.close();
		SetStateActivity settings = settings();
		assertEquals("(1.50)M", text(settings, R.id.ll_settings_buff_tv));
		click(settings, R.id.ll_settings_buff);
		waitForToast("清除缓存完成");
		// After clearing, the label reads "0M", with neither parentheses nor decimals.
		assertEquals("0M", text(settings, R.id.ll_settings_buff_tv));
		assertFalse(cached.exists());
	}

	@Test
	public void checkForUpdateSaysCurrentOrOffersTheStore() throws Exception {
		SetStateActivity settings = settings();
		click(settings, R.id.btn_check_version);
		waitForToast("当前已是最新版本");
		// Raising the newest version to 1.1, above the 1.0 the about screen reports, makes the
		// check offer an update.
		server.store().setNewestVersion("1.1");
		try {
			click(settings, R.id.btn_check_version);
			// The wait is for a dialog holding the update button, so any other dialog shown
			// earlier does not end it.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_need_update_ok) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.findViewById(R.id.btn_need_update_ok).performClick());
			Intent store = nextScreen(settings);
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			// The store link names the app's package in its data.
			assertTrue(store.getDataString().contains("apkName=com.cyrelor.smartkids"));
		} finally {
			// Restoring 1.0 in finally keeps later tests seeing the app as current even if an
			// assertion above fails.
			server.store().setNewestVersion("1.0");
		}
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		SetStateActivity settings = settings();
		click(settings, R.id.rl_settings_opinion);
		SettingsOpinionActivity opinion = open(SettingsOpinionActivity.class, nextScreen(settings));
		assertEquals("意见反馈", text(opinion, R.id.tv_personal_title));
		type(opinion, R.id.et_settings_opinion_text, "希望增加夜间模式");
		click(opinion, R.id.bt_settings_opinion_submit);
		waitForToast("提交反馈成功！");
		assertTrue(opinion.isFinishing());
		JSONObject kept = server.store().first("feedbacks", "content", "希望增加夜间模式");
		// The stored feedback carries the id of the user settings() signed in.
		assertEquals(id("13910000113"), kept.getLong("userId"));
	}

	@Test
	public void usageShowsItsPageAndGoesBack() throws Exception {
		// Each information screen is opened directly, without the hub.
		SettingsUsingActivity using = open(SettingsUsingActivity.class, intent(SettingsUsingActivity.class));
		assertEquals("使用说明", text(using, R.id.tv_personal_title));
		click(using, R.id.btn_personal_title_left);
		assertTrue(using.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		SettingsSelfMainActivity about = open(SettingsSelfMainActivity.class, intent(SettingsSelfMainActivity.class));
		assertTrue(text(about, R.id.tv_personal_title).startsWith("关于"));
		assertEquals("当前版本1.0", text(about, R.id.activity_settings_tv));
		click(about, R.id.btn_personal_title_left);
		assertTrue(about.isFinishing());
	}

	@Test
	public void disclaimerShowsItsTitleAndText() throws Exception {
		SettingsResponsibleActivity disclaimer = open(SettingsResponsibleActivity.class, intent(SettingsResponsibleActivity.class));
		assertEquals("免责声明", text(disclaimer, R.id.tv_personal_title));
		click(disclaimer, R.id.btn_personal_title_left);
		assertTrue(disclaimer.isFinishing());
	}
}
