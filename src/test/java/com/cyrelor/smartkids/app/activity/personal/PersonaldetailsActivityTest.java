/*
 * Tests the personal tab's list of followed people, a followed person's page and unfollowing, by
 * driving the screens through the shared helpers and checking both the views and the server's
 * store. Each member call signs its user in, so posts and follow calls are made as whoever was
 * signed in last. following opens the grid of followed people and waits for an exact count. page
 * taps the first grid cell and opens the screen that tap started. Together they rebuild the path a
 * user takes from the grid to someone's page.
 */
package com.cyrelor.smartkids.app.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.square.liaotianshi.HuaTiFengShangDetailActivity;
import com.cyrelor.smartkids.app.entity.YouJiBean;

/** Jobs 7 and 8 of the personal tab: the people I follow, a followed person's page, unfollowing. */
public class PersonaldetailsActivityTest extends PersonalTestCase {

	/** The people-I-follow grid of the signed-in user, once loaded. */
	private static PersonalHumanActivity following(int people) throws Exception {
		// A bare Intent is enough because the grid loads the follows of whoever is signed in, so
		// callers must sign in the follower before calling this.
		PersonalHumanActivity human = open(PersonalHumanActivity.class, intent(PersonalHumanActivity.class));
		GridView grid = (GridView) human.findViewById(R.id.activity_personal_human_gridView1);
		// The adapter stays null until the first load answers, so it is checked before its count;
		// waiting for the exact number keeps the wait going while follows are still arriving.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == people);
		return human;
	}

	/** The followed person's page, opened by tapping the first person in the grid. */
	private static PersonaldetailsActivity page(PersonalHumanActivity human) {
		GridView grid = (GridView) human.findViewById(R.id.activity_personal_human_gridView1);
		// Position 0 is the first person; the tap only records an Intent, which nextScreen returns
		// so the page can be opened from it.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return open(PersonaldetailsActivity.class, nextScreen(human));
	}

	@Test
	public void peopleIFollowShowsThemAndOpensTheirPage() throws Exception {
		// The followed user must exist before the follower signs in, because member leaves the
		// last user signed in and addAttention is sent as that user.
		member("13910000171");
		member("13910000107");
		post("http://api.example/app/persional/addAttention", "attentionUserId", "" + id("13910000171"));
		// member signs the follower in again and returns the bean the tab is started with.
		PersonalActivity tab = personalTab(member("13910000107"));
		click(tab, R.id.btn_personal_attention);
		assertEquals(PersonalHumanActivity.class.getName(), nextScreen(tab).getComponent().getClassName());

		PersonalHumanActivity human = following(1);
		assertEquals("关注人群", text(human, R.id.tv_personal_title));
		GridView grid = (GridView) human.findViewById(R.id.activity_personal_human_gridView1);
		// The expected nick ends in the followed phone's last four digits, here 0171.
		assertEquals("nick0171", text(grid.getAdapter().getView(0, null, grid), R.id.guazhu_human_item_tv));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent next = nextScreen(human);
		assertEquals(PersonaldetailsActivity.class.getName(), next.getComponent().getClassName());
		// The userId extra is a String, so the stored long id is compared as text.
		assertEquals("" + id("13910000171"), next.getStringExtra("userId"));
		assertEquals("nick0171", next.getStringExtra("nick"));
	}

	@Test
	public void aFollowedPersonsPageShowsTheirPostsByTabAndUnfollows() throws Exception {
		// Everything posted before the next member call is authored by 0181: one travel note, one
		// topic and two signs, of which only the isOpen 1 sign should reach a follower.
		member("13910000181");
		long them = id("13910000181");
		travelNote("海边三日");
		topic(212, "周末去哪", "求推荐", 0);
		post("http://api.example/smart/signBasic/sendSign", "isOpen", "1", "content", "今天很开心");
		post("http://api.example/smart/signBasic/sendSign", "isOpen", "0", "content", "不公开");
		member("13910000108");
		post("http://api.example/app/persional/addAttention", "attentionUserId", "" + them);
		PersonalHumanActivity human = following(1);
		PersonaldetailsActivity page = page(human);
		assertEquals("nick0181", text(page, R.id.guanzhu_textView1));
		ListView list = (ListView) page.findViewById(R.id.guanzhu_listview);
		// The rows are counted without the header, but row() counts it, so the first data row is
		// position 1.
		waitForRows(list, 1);
		assertEquals("海边三日", text(row(list, 1), R.id.tv_app_type_item_one_title));

		// Switching tabs reloads the same ListView, so the row count is awaited again before
		// reading it.
		tab(page, R.id.gunzhu_travels);
		waitForRows(list, 1);
		assertEquals("周末去哪", text(row(list, 1), R.id.app_jifen_item_tv4));
		tapRow(list, 1);
		Intent topic = nextScreen(page);
		assertEquals(HuaTiFengShangDetailActivity.class.getName(), topic.getComponent().getClassName());
		// The topic's detail is started knowing the viewer follows its author and carrying the
		// same action string that the third test broadcasts.
		assertEquals("1", topic.getStringExtra("attention"));
		assertEquals("quxiaoguanzhu", topic.getStringExtra("action"));

		tab(page, R.id.guanzhu_mood);
		waitForRows(list, 1);
		// With one row expected, the isOpen 0 sign must be left out of the page.
		assertEquals("今天很开心", text(row(list, 1), R.id.tv_history_feeling_content));

		click(page, R.id.guanzhu_imageView5);
		waitFor(() -> page.isFinishing());
		// An empty result means no attentions row for the followed user is left, from any
		// follower.
		assertTrue(server.store().where("attentions", "attentionUserId", them).isEmpty());
		// the list of people I follow reloads on the page's broadcast
		GridView grid = (GridView) human.findViewById(R.id.activity_personal_human_gridView1);
		// The adapter was already set by following(1), so only its count is awaited.
		waitFor(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void eachTravelNoteOpensWithItsOwnCollectedState() throws Exception {
		member("13910000182");
		long them = id("13910000182");
		// The notes are created oldest first; the page lists the newer one first, so row 1 is the
		// lake note and row 2 the hills note.
		long older = travelNote("山里");
		long newer = travelNote("湖边");
		member("13910000109");
		post("http://api.example/app/persional/addAttention", "attentionUserId", "" + them);
		// The follower collects only the older note, using the travel note's post type 112.
		post("http://api.example/smart/persional/addStoreUp", "postId", "" + older, "postType", "112");
		PersonaldetailsActivity page = page(following(1));
		ListView list = (ListView) page.findViewById(R.id.guanzhu_listview);
		waitForRows(list, 2);

		tapRow(list, 1);
		YouJiBean lake = (YouJiBean) nextScreen(page).getSerializableExtra("bean");
		assertEquals(newer, lake.getId());
		// Each tap hands over a bean whose collected state belongs to that note alone: 0 for the
		// lake and 1 for the hills.
		assertEquals(0, lake.getStoreUp());
		tapRow(list, 2);
		YouJiBean hills = (YouJiBean) nextScreen(page).getSerializableExtra("bean");
		assertEquals(1, hills.getStoreUp());

		// the note's page reports that it was uncollected there, as YouJiDetailActivity does
		hills.setStoreUp(0);
		hills.setAttention(1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("quxiaoguanzhu").putExtra("bean", hills));
		// The condition already holds; the call is there so the broadcast is handled before the
		// rows are tapped again.
		waitFor(() -> true);
		tapRow(list, 1);
		assertEquals(0, ((YouJiBean) nextScreen(page).getSerializableExtra("bean")).getStoreUp());
		tapRow(list, 2);
		// Both rows now read 0: the lake note was 0 already and the hills note took the state from
		// the broadcast bean.
		assertEquals(0, ((YouJiBean) nextScreen(page).getSerializableExtra("bean")).getStoreUp());
	}
}
