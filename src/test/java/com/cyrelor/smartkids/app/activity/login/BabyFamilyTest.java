/*
 * Drives the create-baby and find-baby screens end to end against the test server from
 * AppTestCase. Each test starts from a user that signedIn registers and withRole gives a role.
 * screen hands that UserBean to the activity under the "bean" extra, as the login screen would.
 * The tests then type, click and wait on views before checking the Intent for MainActivity, the
 * saved preferences and the rows in server.store(). pick answers the gallery request a create
 * screen starts, so a photo can be chosen without a real gallery.
 */
package com.cyrelor.smartkids.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.cyrelor.smartkids.AppTestCase;
import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.main.MainActivity;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.HttpOption;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;

/** Jobs 10 and 12: creating the baby, and finding and following one. */
public class BabyFamilyTest extends AppTestCase {

	/** A signed-in user without a baby, with the role picked on the login screen, as LoginActivity passes it on. */
	private static UserBean withRole(String phone, int identity) throws Exception {
		// Passing null as the baby nick leaves the user without a baby, which both screens expect.
		UserBean user = signedIn(phone, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userIdentity", String.valueOf(identity));
		// Only roles below 30 are posted here; for 34 in findAndFollowABaby the stored
		// userIdentity can come only from the follow itself, which that test checks.
		if (identity < 30) {
			HttpOption.getResponseForPost("http://api.example/userBasic/addIdentity", params);
		}
		// Set on the bean in every case, since the screens read the role from the bean they are
		// given.
		user.setUserIdentity(identity);
		return user;
	}

	private static <T extends Activity> T screen(Class<T> type, UserBean bean) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("bean", bean);
		return open(type, intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The gallery answers the pick with this picture. */
	private static void pick(CreateBabyActivity a, Uri picture) {
		// Takes the gallery request that the take-photo button started and checks its action and
		// request code before answering it.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(2014, pick.requestCode);
		// The pick also sits in the plain started-activity queue; removing it here lets a later
		// look at the next started screen find the one opened by submit rather than the gallery.
		shadowOf(a).getNextStartedActivity();
		// Answers with RESULT_OK and the picture as the Intent's data, as a gallery would.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void createTheBabyWithAPhoto() throws Exception {
		UserBean bean = withRole("13903000301", 2);
		CreateBabyActivity a = screen(CreateBabyActivity.class, bean);
		// The bond phone starts filled with the signed-in user's phone.
		assertEquals("13903000301", text(a, R.id.et_create_baby_bond_phone));
		type(a, R.id.et_create_baby_baby_nick, "Tiantian");
		click(a, R.id.btn_create_baby_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: index 5 shows as month 6 without padding on the button, while
		// the bean, the preferences and the server hold it zero-padded, the server adding a
		// midnight time.
		date.updateDate(2015, 5, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2015-6-9".equals(text(a, R.id.btn_create_baby_birthday)));
		// The female choice is what the server later holds as babySex 2.
		a.findViewById(R.id.rb_create_baby_female).performClick();

		File photo = File.createTempFile("baby", ".png");
		photo.deleteOnExit();
		// A real image from the app's resources is copied so the picked Uri points at a readable
		// file whose size can be compared with the uploaded image.
		Files.copy(Paths.get("src/main/res/drawable/default_background.png"), photo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		click(a, R.id.btn_view_create_baby_take_photo);
		pick(a, Uri.fromFile(photo));
		// After the first pick the large take-photo button is hidden, so the second pick goes
		// through the other button.
		assertEquals(View.GONE, a.findViewById(R.id.btn_view_create_baby_take_photo).getVisibility());
		// a second pick the gallery gives no file for keeps the first photo
		click(a, R.id.btn_create_baby_take_photo);
		pick(a, Uri.parse("content://media/external/images/media/4711"));

		click(a, R.id.btn_create_baby_submit);
		Intent next = nextScreen(a);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserBean user = (UserBean) next.getSerializableExtra("bean");
		assertEquals("Tiantian", user.getBabyBean().getBabyNick());
		assertEquals("2015-06-09", user.getBabyBean().getBirthday());
		// Only one photo is kept: the one from the readable file.
		assertEquals(1, user.getBabyBean().getBabyPhotoBeans().size());
		assertEquals("2015-06-09", SharedPreferencesUtils.getString(a, "smartkids_info", "baby_birthday"));
		assertTrue(a.isFinishing());

		JSONObject baby = server.store().first("babies", "babyNick", "Tiantian");
		assertEquals("13903000301", baby.getString("bondPhone"));
		assertEquals(2, baby.getInt("babySex"));
		assertEquals("2015-06-09 00:00:00", baby.getString("babyBirthday"));
		JSONObject stored = server.store().first("babyPhotos", "babyId", baby.getLong("id"));
		// The uploaded big image has the same byte count as the picked file.
		assertEquals(Files.size(photo.toPath()), server.store().image(stored.getString("bigImagePath")).length);
		// Creating the baby also links it to the creator's user row.
		assertEquals(baby.getLong("id"), server.store().first("users", "registerPhone", "13903000301").getLong("babyId"));
	}

	@Test
	public void createBabyChecksAndBack() throws Exception {
		// Each submit fills one more field, so the order of the toasts is the order of the checks;
		// the last leaves the sex unpicked, and nothing may be stored.
		CreateBabyActivity a = screen(CreateBabyActivity.class, withRole("13903000302", 1));
		type(a, R.id.et_create_baby_bond_phone, "");
		click(a, R.id.btn_create_baby_submit);
		waitForToast("绑定手机号不能为空");
		type(a, R.id.et_create_baby_bond_phone, "12345");
		click(a, R.id.btn_create_baby_submit);
		waitForToast("手机号不正确");
		type(a, R.id.et_create_baby_bond_phone, "13903000302");
		click(a, R.id.btn_create_baby_submit);
		waitForToast("宝宝昵称不能为空");
		type(a, R.id.et_create_baby_baby_nick, "Lele");
		click(a, R.id.btn_create_baby_submit);
		waitForToast("请选择您的宝宝性别");
		assertNull(server.store().first("babies", "babyNick", "Lele"));
		// Back returns to LoginActivity and closes this screen.
		click(a, R.id.btn_create_or_find_baby_back);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void findAndFollowABaby() throws Exception {
		// A second user owns the baby to be found; its id is compared with what the follower gets.
		long babyId = signedIn("13903000303", "Guoguo").getBabyBean().getBabyId();
		UserBean bean = withRole("13903000304", 34);
		FindBabyActivity a = screen(FindBabyActivity.class, bean);
		TextView search = (TextView) a.findViewById(R.id.btn_find_baby_seach);
		assertEquals("搜  索", search.getText().toString());
		assertFalse(a.findViewById(R.id.btn_find_baby_seach_cancel).isShown());
		type(a, R.id.et_find_baby_bond_phone, "13903000303");
		type(a, R.id.et_find_baby_nick, "Guoguo");
		// A first search with a matching phone and nick only finds the baby: the button turns into
		// confirm, cancel appears, the nick is locked and the not-found view stays hidden.
		click(a, R.id.btn_find_baby_seach);
		waitFor(() -> "确  定".equals(search.getText().toString()));
		assertTrue(a.findViewById(R.id.btn_find_baby_seach_cancel).isShown());
		assertFalse(a.findViewById(R.id.et_find_baby_nick).isEnabled());
		assertFalse(a.findViewById(R.id.view_find_baby_result).isShown());

		// The second click, now confirm, follows the baby and opens MainActivity.
		click(a, R.id.btn_find_baby_seach);
		Intent next = nextScreen(a);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserBean user = (UserBean) next.getSerializableExtra("bean");
		assertEquals("Guoguo", user.getBabyBean().getBabyNick());
		assertEquals(babyId, user.getBabyBean().getBabyId());
		// The birthday saved is the followed baby's, the same one phoneAndPasswordLogin expects
		// for a baby made by signedIn.
		assertEquals("2014-03-01", SharedPreferencesUtils.getString(a, "smartkids_info", "baby_birthday"));
		JSONObject follower = server.store().first("users", "registerPhone", "13903000304");
		assertEquals(babyId, follower.getLong("babyId"));
		assertEquals(34, follower.getInt("userIdentity"));
		// the follower's next login brings the followed baby
		assertEquals("Guoguo", signedIn("13903000304", null).getBabyBean().getBabyNick());
	}

	@Test
	public void findBabyChecksNotFoundAndCancel() throws Exception {
		signedIn("13903000305", "Niuniu");
		// Role 31 is 30 or above, so withRole posts nothing for it.
		FindBabyActivity a = screen(FindBabyActivity.class, withRole("13903000306", 31));
		TextView search = (TextView) a.findViewById(R.id.btn_find_baby_seach);
		// As on the create screen, each click fills one more field and the toasts follow the check
		// order.
		click(a, R.id.btn_find_baby_seach);
		waitForToast("手机号不能为空");
		type(a, R.id.et_find_baby_bond_phone, "1390300");
		click(a, R.id.btn_find_baby_seach);
		waitForToast("手机号不正确");
		type(a, R.id.et_find_baby_bond_phone, "13903000305");
		click(a, R.id.btn_find_baby_seach);
		waitForToast("宝宝昵称不能为空");
		type(a, R.id.et_find_baby_nick, "Nainai");
		click(a, R.id.btn_find_baby_seach);
		// A nick that matches no baby of that phone shows the not-found view and leaves the button
		// as search.
		waitFor(() -> a.findViewById(R.id.view_find_baby_result).isShown());
		assertEquals("搜  索", search.getText().toString());

		type(a, R.id.et_find_baby_nick, "Niuniu");
		click(a, R.id.btn_find_baby_seach);
		waitFor(() -> "确  定".equals(search.getText().toString()));
		// Cancel after a match puts the screen back in its search state without following.
		click(a, R.id.btn_find_baby_seach_cancel);
		assertEquals("搜  索", search.getText().toString());
		assertTrue(((EditText) a.findViewById(R.id.et_find_baby_bond_phone)).isEnabled());
		assertFalse(a.findViewById(R.id.btn_find_baby_seach_cancel).isShown());
		assertNotNull(server.store().first("users", "registerPhone", "13903000306"));
		// The follower's babyId stays 0, so cancelling linked nothing.
		assertEquals(0, server.store().first("users", "registerPhone", "13903000306").getLong("babyId"));
	}
}
