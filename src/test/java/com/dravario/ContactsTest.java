/*
 * Robolectric tests drive the contact list, friend-request, profile and recommendation screens
 * against a stub server, then check both what the screens show and what the stub Store and the
 * local SqliteStore tables hold. Each test logs in as a fixture uid. It then either builds an
 * activity from a hand-made Intent or follows the Intent the previous screen started, using next.
 * After every click it calls StubHarness.drain, so queued requests and their callbacks finish
 * before the asserts run. The shared state is the StubServer/Store fixture, the local SQLite
 * tables, and the static share record on Platform. The small helpers wrap the list, row and dialog
 * steps that the tests repeat.
 */
package com.dravario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravario.activity.BothFriendActivity;
import com.dravario.activity.ChattingActivity;
import com.dravario.activity.ConstactActivity;
import com.dravario.activity.FriendApplyActivity;
import com.dravario.activity.LatelyConversationActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.MyConstactActivity;
import com.dravario.activity.NewFriendActivity;
import com.dravario.activity.PleaseFriendRecommendActivity;
import com.dravario.activity.RedPackageActivity;
import com.dravario.activity.UserShowActivity;
import com.dravario.domain.Chatting;
import com.dravario.domain.SortModel;
import com.dravario.polling.PollingManager;
import com.dravario.response.JobInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.stub.Reply;
import com.dravario.stub.Store;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;
import com.dravario.view.SideBar;
import com.dravario.utils.sqlite.SqliteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: contacts, friend requests, other users' profiles and "ask friends to recommend". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

	/**
	 * Robolectric's application context, used for SqliteStore calls and for explicit Intents that
	 * target an activity directly.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// JUnit runs this before every test method, so the harness is set up anew for each test
		// rather than once for the class.
		StubHarness.setUp();
	}

	/** Builds the activity the caller started last (the Intent it sent), and lets its requests finish. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity caller, Class<T> type) {
		// Robolectric removes the Intent from its queue of started activities, so each call
		// returns the next unread Intent; if nothing was started, it is null and the next line
		// fails.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// Comparing class names first gives a readable failure when the caller opened a different
		// screen, and it also makes the unchecked cast below hold.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() moves the activity through create, start and resume, so its start-up requests
		// are queued before the drain.
		T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
		StubHarness.drain();
		return activity;
	}

	private static MainActivity mine() {
		// MainActivity is drained once so its start-up loads finish before the mine tab is
		// clicked; the second drain finishes the tab's own loads.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubHarness.drain();
		main.findViewById(R.id.mine).performClick();
		StubHarness.drain();
		return main;
	}

	/** The names a list shows (header rows left out), in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Adapter positions count header rows, so the loop starts after them; with no headers it
		// starts at 0.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// Each row is inflated fresh with a null convertView, so the text comes from the
			// adapter's data and not from a recycled view.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return names;
	}

	private static void tap(ListView list, int position) {
		// The freshly built row view is passed in, and the position doubles as the row id; the
		// drain lets any request started by the click finish.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		StubHarness.drain();
	}

	private static List<Long> friendUids(long uid) {
		List<Long> uids = new ArrayList<Long>();
		// The stub is queried directly as the given uid, skipping the app, so this reports the
		// server side of a friendship.
		for (Object o : StubServer.call(uid, "/friends/list.json").getJSONArray("friends_list")) {
			uids.add(((JSONObject) o).getLong("uid"));
		}
		return uids;
	}

	private static JobInfoResult job401() {
		// The stub's JSON goes through the app's own ResponseParser, so the "result" extra has the
		// same type the screens receive in normal use.
		return (JobInfoResult) ResponseParser.parseResponse(ServiceMap.JOBINFO,
				StubServer.call(101, "/job/show.json", "job_id", "401").toJSONString());
	}

	private static void confirmDialog() {
		// This takes the most recently shown dialog; if none was shown it is null and the click
		// throws.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_sure).performClick();
		StubHarness.drain();
	}

	@Test
	public void myContactsReplaceTheLocalTableSortFilterOpenAndInvite() {
		// A contact that is not among the server's friends is written to the local table before
		// the screen opens; the asserts below show that the screen replaces the table instead of
		// merging into it.
		StubHarness.loginAs(101);
		SortModel stale = new SortModel();
		stale.uid = 106;
		stale.username = "赵敏";
		SqliteStore.INSTANCE.addConstact(app, stale);
		// Accepting apply 701 on the stub adds a friend, so the server returns three friends.
		StubServer.call(101, "/friends/agree.json", "apply_id", "701");
		MainActivity main = mine();
		main.findViewById(R.id.my_constact).performClick();
		// Outside touch mode the list reports the row the SideBar jump selects.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		MyConstactActivity contacts = next(main, MyConstactActivity.class);
		String shown = StubHarness.screenshot(contacts, "MyConstactActivity");
		ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
		// The three server friends appear sorted, and the stale local name is gone both from the
		// list and from the rendered screen.
		assertEquals("[陈静, 李娜, 王强]", names(list).toString());
		assertFalse(shown.contains("赵敏"));
		// The local table now holds exactly the three server rows, so the stale row was deleted
		// and not just hidden.
		assertEquals(3, SqliteStore.INSTANCE.findConstact(app).size());

		SideBar sideBar = (SideBar) contacts.findViewById(R.id.sidrbar);
		// The touch lands in the middle of letter slot 22 (the 23rd), away from slot edges; for
		// example, with 27 letters and a height of 540, y = 540 × 22.5 / 27 = 450, halfway between
		// 440 and 460.
		float y = sideBar.getHeight() * (22.5f / SideBar.LETTERS.length);
		// The event is a down touch at x = 1 and the computed y, with down time 0 and no meta
		// state.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
		// The jump selects the first row filed under the touched letter, which here is the third
		// contact.
		assertEquals("王强", ((SortModel) list.getItemAtPosition(list.getSelectedItemPosition())).getUsername());

		EditText filter = (EditText) contacts.findViewById(R.id.filter_edit);
		// Each setText filters at once with no drain; both Latin input and Chinese characters
		// narrow the list to one name.
		filter.setText("li");
		assertEquals("[李娜]", names(list).toString());
		filter.setText("王");
		assertEquals("[王强]", names(list).toString());
		// Clearing the filter restores all three rows, so position 2 is again the third contact,
		// and its profile Intent carries the uid as a String.
		filter.setText("");
		tap(list, 2);
		assertEquals("102", shadowOf(contacts).getNextStartedActivity().getStringExtra("uid"));

		contacts.findViewById(R.id.invite_constact).performClick();
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the logged-in user's name and invite text followed by an invite URL that
		// ends with that user's uid.
		assertEquals("张伟邀请您加入才汇http://m.invite.example/user/invite?uid=101", sms.getStringExtra("sms_body"));
		contacts.findViewById(R.id.invite_wechat).performClick();
		// Platform keeps the last share in static fields: the WeChat share carries the invite URL,
		// and the QQ share carries the same text as its title.
		assertEquals(Wechat.NAME, Platform.lastSharedPlatform);
		assertEquals("http://m.invite.example/user/invite?uid=101", Platform.lastShared.getUrl());
		contacts.findViewById(R.id.invite_qq).performClick();
		assertEquals(QQ.NAME, Platform.lastSharedPlatform);
		assertEquals("张伟邀请您加入才汇", Platform.lastShared.getTitle());
	}

	@Test
	public void profileOfAFriendShowsResumeAndSwitchesNotices_aStrangerGetsARequest() {
		StubHarness.loginAs(102);
		// With from_type 1, both the add-friend and chat buttons stay hidden while the profile
		// shows the viewed user's school and job text.
		Intent intent = new Intent(app, UserShowActivity.class).putExtra("uid", "101").putExtra("from_type", 1);
		UserShowActivity show = Robolectric.buildActivity(UserShowActivity.class, intent).setup().get();
		StubHarness.drain();
		String shown = StubHarness.screenshot(show, "UserShowActivity");
		assertTrue(shown, shown.contains("张伟") && shown.contains("浙江大学") && shown.contains("负责移动端产品"));
		assertEquals(View.GONE, show.findViewById(R.id.add_friends).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.chat).getVisibility());
		show.findViewById(R.id.user_notice).performClick();
		StubHarness.drain();
		// The notice switch is saved on the stub for viewer 102 and profile 101, with the value 1
		// after one click.
		assertEquals(1, Store.get().pushSetting(102, 1, "101"));

		UserShowActivity stranger = Robolectric.buildActivity(UserShowActivity.class,
				new Intent(app, UserShowActivity.class).putExtra("uid", "104")).setup().get();
		StubHarness.drain();
		assertEquals(View.VISIBLE, stranger.findViewById(R.id.add_friends).getVisibility());
		assertEquals(View.GONE, stranger.findViewById(R.id.chat).getVisibility());
		stranger.findViewById(R.id.add_friends).performClick();
		FriendApplyActivity apply = next(stranger, FriendApplyActivity.class);
		((EditText) apply.findViewById(R.id.et_desc)).setText("我是李娜");
		apply.findViewById(R.id.btn_send).performClick();
		StubHarness.drain();
		// A successful send closes the request screen, and the stub keeps one apply row from 102
		// to 104 with the typed text as short_desc.
		assertTrue(apply.isFinishing());
		JSONObject row = Store.get().applies.where(r -> r.getLongValue("apply_uid") == 102).get(0);
		assertEquals(104, row.getLongValue("to_uid"));
		assertEquals("我是李娜", row.getString("short_desc"));

		UserShowActivity unknown = Robolectric.buildActivity(UserShowActivity.class,
				new Intent(app, UserShowActivity.class).putExtra("uid", "999")).setup().get();
		StubHarness.drain();
		assertFalse(StubHarness.loading(unknown));
	}

	@Test
	public void aRefusedFriendRequestKeepsTheScreenOpen() {
		StubHarness.loginAs(102);
		FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class,
				new Intent(app, FriendApplyActivity.class).putExtra("uid", "101")).setup().get();
		apply.findViewById(R.id.btn_send).performClick();
		StubHarness.drain();
		assertFalse(apply.isFinishing());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().applies.where(r -> r.getLongValue("apply_uid") == 102).isEmpty());
	}

	@Test
	public void friendRequestsReachTheBadgeAndAcceptingMakesBothFriends() {
		StubHarness.loginAs(101);
		// A request the server reports in state 2, which the app offers to send back ("添加").
		Store.get().applies.add(Reply.obj("apply_uid", 105, "to_uid", 101, "short_desc", "", "apply_state", 2, "created_at", 1L));
		MainActivity main = mine();
		// The unread count is fetched explicitly instead of waiting for PollingManager to poll on
		// its own.
		PollingManager.getInstance().fetchUnreadCount(main);
		StubHarness.drain();
		// The badge reads 1 even though two request rows end up in the local table.
		assertEquals("1", ((TextView) main.findViewById(R.id.mine_count)).getText().toString());
		assertEquals(2, SqliteStore.INSTANCE.findNewConstact(app).size());

		main.findViewById(R.id.new_constact).performClick();
		NewFriendActivity requests = next(main, NewFriendActivity.class);
		StubHarness.screenshot(requests, "NewFriendActivity");
		ListView list = (ListView) requests.findViewById(R.id.new_friend_list);
		assertEquals("[陈静, 刘洋]", names(list).toString());
		// Rows are rebuilt after the click, so the label is read from a fresh view; "已添加" means
		// the request was accepted.
		list.getAdapter().getView(0, null, list).findViewById(R.id.agree).performClick();
		StubHarness.drain();
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.agree);
		assertEquals("已添加", state.getText().toString());
		// Acceptance is checked on both friend lists, because a friendship must appear for each
		// side.
		assertTrue(friendUids(101).contains(104L));
		assertTrue(friendUids(104).contains(101L));

		TextView again = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.agree);
		assertEquals("添加", again.getText().toString());
		again.performClick();
		StubHarness.drain();
		// Clicking "添加" on the state-2 row sends one new request from 101 back to 105; the count
		// of exactly 1 shows that no duplicate was stored.
		assertEquals(1, Store.get().applies.where(r -> r.getLongValue("apply_uid") == 101 && r.getLongValue("to_uid") == 105).size());
	}

	@Test
	public void mutualFriendPickerReturnsTheChosenUid() {
		StubHarness.loginAs(102);
		UserShowResult viewed = (UserShowResult) ResponseParser.parseResponse(ServiceMap.USERSHOW,
				StubServer.call(102, "/user/show.json", "uid", "103").toJSONString());
		Intent intent = new Intent(app, BothFriendActivity.class).putExtra("both_friend", viewed.both_friends_list);
		BothFriendActivity picker = Robolectric.buildActivity(BothFriendActivity.class, intent).setup().get();
		// Tapping the first mutual friend finishes the picker with RESULT_OK and that friend's
		// uid, as a String, in the result Intent.
		tap((ListView) picker.findViewById(R.id.both_friend), 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("101", shadowOf(picker).getResultIntent().getStringExtra("uid"));
	}

	@Test
	public void askARecentChatToRecommendSendsTheJobCard() {
		StubHarness.loginAs(101);
		// Fetching the chat list fills the local conversation table that the recent-chat screen
		// lists.
		PollingManager.getInstance().fetchChatList(app);
		StubHarness.drain();
		Intent intent = new Intent(app, PleaseFriendRecommendActivity.class).putExtra("result", job401());
		PleaseFriendRecommendActivity please = Robolectric.buildActivity(PleaseFriendRecommendActivity.class, intent).setup().get();
		String shown = StubHarness.screenshot(please, "PleaseFriendRecommendActivity");
		assertTrue(shown, shown.contains("高级Android工程师"));
		please.findViewById(R.id.lately).performClick();
		LatelyConversationActivity lately = next(please, LatelyConversationActivity.class);
		ListView list = (ListView) lately.findViewById(R.id.lately_listview);
		int row = -1;
		// Position 0 is skipped; if several rows match chat 102 the last one wins, and if none
		// match the row stays at -1.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			row = ((Chatting) list.getItemAtPosition(i)).chat_id == 102 ? i : row;
		}
		tap(list, row);
		confirmDialog();
		// A message of type 12 is the job card; the thread key "p:101:102" is the private thread
		// between the two users.
		JSONObject card = Store.get().messages.where(m -> m.getIntValue("msg_type") == 12).get(0);
		assertEquals("p:101:102", card.getString("thread"));
		assertEquals(401, card.getJSONObject("body").getLongValue("job_id"));
		// Both the recommend screen and the recent-chat picker close, and the chat that opens gets
		// the peer's id and name in its bundle.
		assertTrue(please.isFinishing() && lately.isFinishing());
		Bundle chat = shadowOf(lately).getNextStartedActivity().getBundleExtra("bundle");
		assertEquals(102, chat.getLong("chat_id"));
		assertEquals("李娜", chat.getString("chat_name"));
	}

	@Test
	public void aRecommendationThatFailsClosesTheSpinnerAndKeepsThePicker() {
		StubHarness.loginAs(101);
		// This adds a local group conversation (chat_type 11) with the current time; the test
		// expects the recommendation sent to it to fail.
		Chatting left = new Chatting();
		left.chat_id = 9001;
		left.chat_type = 11;
		left.chat_name = "旧群";
		left.update_at = System.currentTimeMillis();
		SqliteStore.INSTANCE.addChatting(app, left);
		Intent intent = new Intent(app, LatelyConversationActivity.class).putExtra("result", job401());
		LatelyConversationActivity lately = Robolectric.buildActivity(LatelyConversationActivity.class, intent).setup().get();
		ListView list = (ListView) lately.findViewById(R.id.lately_listview);
		tap(list, 0);
		tap(list, 1);
		confirmDialog();
		// After the failure the spinner is gone and the picker stays open, so the user can pick
		// again.
		assertFalse(StubHarness.loading(lately));
		assertFalse(lately.isFinishing());

		// The contact picker reuses the same Intent, so it carries the job too.
		ConstactActivity pick = Robolectric.buildActivity(ConstactActivity.class, intent).setup().get();
		StubHarness.drain();
		tap((ListView) pick.findViewById(R.id.constacts), 0);
		// offline is a static flag, so the finally block resets it; otherwise later tests would
		// run offline.
		StubServer.offline = true;
		try {
			pick.findViewById(R.id.right).performClick();
			StubHarness.drain();
		} finally {
			StubServer.offline = false;
		}
		assertFalse(StubHarness.loading(pick));
	}

	@Test
	public void aRecentChatWithoutAPictureShowsTheDefaultInARowThatHadOne() {
		// The empty picture for 102 is set before login and the chat fetch, so the conversation
		// row with 102 has no picture.
		Store.get().user(102).put("user_profile_pic", "");
		StubHarness.loginAs(101);
		PollingManager.getInstance().fetchChatList(app);
		StubHarness.drain();
		Intent intent = new Intent(app, LatelyConversationActivity.class).putExtra("result", job401());
		LatelyConversationActivity lately = Robolectric.buildActivity(LatelyConversationActivity.class, intent).setup().get();
		ListView list = (ListView) lately.findViewById(R.id.lately_listview);
		int withPicture = -1;
		int without = -1;
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			String picture = ((Chatting) list.getItemAtPosition(i)).chat_profile_pic;
			if (picture == null || picture.isEmpty()) {
				without = i;
			} else {
				withPicture = i;
			}
		}
		// The row that has a picture is built first and drained so its image load completes; it is
		// then reused as the convertView for the row without a picture.
		View row = list.getAdapter().getView(withPicture, null, list);
		StubHarness.drain();
		row = list.getAdapter().getView(without, row, list);
		StubHarness.drain();
		// The recycled row must show the same default bitmap as a freshly built row, pixel for
		// pixel, rather than the picture left over from its earlier use.
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.group_head)).getDrawable()).getBitmap();
		View fresh = list.getAdapter().getView(without, null, list);
		assertTrue(shown.sameAs(((BitmapDrawable) ((ImageView) fresh.findViewById(R.id.group_head)).getDrawable()).getBitmap()));
	}

	@Test
	public void pickerKeepsNamesThatStartWithADigitInTheirOrderUnderHash() {
		StubHarness.loginAs(101);
		StubServer.call(101, "/friends/agree.json", "apply_id", "701");
		// Names that start with digits are expected after the other contact, in the order 102 then
		// 103, and are not re-sorted by their digits.
		Store.get().user(102).put("username", "1号李娜");
		Store.get().user(103).put("username", "2号王强");
		Intent intent = new Intent(app, PleaseFriendRecommendActivity.class).putExtra("result", job401());
		PleaseFriendRecommendActivity please = Robolectric.buildActivity(PleaseFriendRecommendActivity.class, intent).setup().get();
		please.findViewById(R.id.constacts).performClick();
		ConstactActivity pick = next(please, ConstactActivity.class);
		assertEquals("[陈静, 1号李娜, 2号王强]", names((ListView) pick.findViewById(R.id.constacts)).toString());
	}

	@Test
	public void askPickedFriendsToRecommendCreatesAGroupWithTheJobCard() {
		StubHarness.loginAs(101);
		StubServer.call(101, "/friends/agree.json", "apply_id", "701");
		Intent intent = new Intent(app, PleaseFriendRecommendActivity.class).putExtra("result", job401());
		PleaseFriendRecommendActivity please = Robolectric.buildActivity(PleaseFriendRecommendActivity.class, intent).setup().get();
		please.findViewById(R.id.constacts).performClick();
		ConstactActivity pick = next(please, ConstactActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.constacts);
		assertEquals("[陈静, 李娜, 王强]", names(list).toString());
		// Clicking confirm with nothing chosen selects all three contacts, which gives the count
		// of 3.
		pick.findViewById(R.id.right).performClick();
		assertEquals("确定(3)", ((TextView) pick.findViewById(R.id.right)).getText().toString());
		// Tapping the second and third rows deselects them, leaving only the first row, uid 104;
		// the selection header then shows.
		tap(list, 1);
		tap(list, 2);
		String shown = StubHarness.screenshot(pick, "ConstactActivity");
		assertTrue(shown, shown.contains("确定(1)"));
		assertEquals(View.VISIBLE, pick.findViewById(R.id.icon_head).getVisibility());
		// The second click on confirm submits the selection, and the dialog confirmation creates
		// the group.
		pick.findViewById(R.id.right).performClick();
		StubHarness.drain();
		confirmDialog();
		JSONObject group = Store.get().groups.values().iterator().next();
		long groupId = group.getLongValue("group_id");
		assertEquals("求推荐高级Android工程师", group.getString("group_name"));
		// The group holds the creator 101 and the one remaining pick; its thread "g:" plus the
		// group id starts with the job card of type 12.
		assertEquals("[101, 104]", Store.get().memberUids(groupId).toString());
		assertEquals(12, Store.get().messages.where(m -> ("g:" + groupId).equals(m.getString("thread"))).get(0).getIntValue("msg_type"));
		Intent chat = shadowOf(pick).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat that opens gets the new group's id and its name, which is built from the job
		// title.
		assertEquals(groupId, chat.getBundleExtra("bundle").getLong("chat_id"));
		assertEquals("求推荐高级Android工程师", chat.getBundleExtra("bundle").getString("chat_name"));
		assertTrue(please.isFinishing());
		// the new group's local conversation has its id, so a recent-chat pick sends to the group
		assertEquals(1, SqliteStore.INSTANCE.getChatting(app).stream().filter(c -> c.chat_id == groupId).count());
	}

	@Test
	public void redPackageHandsTheJobOnToThePicker() {
		StubHarness.loginAs(101);
		Intent intent = new Intent(app, RedPackageActivity.class).putExtra("result", job401());
		RedPackageActivity red = Robolectric.buildActivity(RedPackageActivity.class, intent).setup().get();
		red.findViewById(R.id.send_money).performClick();
		ConstactActivity pick = next(red, ConstactActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.constacts);
		((EditText) pick.findViewById(R.id.filter_edit)).setText("wang");
		tap(list, 0);
		// Here the confirm click creates the group with no confirmation dialog, and the group gets
		// the same job-title name.
		pick.findViewById(R.id.right).performClick();
		StubHarness.drain();
		JSONObject group = Store.get().groups.values().iterator().next();
		assertEquals("求推荐高级Android工程师", group.getString("group_name"));
		assertEquals("[101, 103]", Store.get().memberUids(group.getLongValue("group_id")).toString());
	}
}
