/*
 * Drives MainActivity's four tabs and the SMS-code login screen through Robolectric as a user
 * would, checking what appears against the replies of StubServer and the rows of its Store. Each
 * test starts from StubHarness.setUp, may log in with StubHarness.loginAs before launching, opens
 * MainActivity on a tab given by the "tab_position" extra, and then alternates actions with
 * StubHarness.drain. The launch, click and pull helpers all drain after acting, so assertions read
 * the settled views, toasts and started intents. Login state is shared between screens through
 * SdkPreferences and SqliteStore.
 */
package com.dravario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.polling.PollingManager;
import com.dravario.response.UserShowResult;
import com.dravario.stub.Reply;
import com.dravario.stub.Store;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;
import com.dravario.utils.ErrorTipsManager;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;
import com.dravario.view.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (MainActivity and its four tabs) and the SMS-code login, run as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

	@Before
	public void setUp() {
		StubHarness.setUp();
		// The map is static and outlives a single test, so it is emptied here to keep tips
		// recorded by an earlier test from affecting this one.
		ErrorTipsManager.lastShownTimes.clear();
	}

	/**
	 * setup() runs create, start and resume, and the extra chooses the first tab; 0 is Book, 1
	 * Discover, 2 Messages and 3 Mine, as the tests below use them.
	 */
	private static ActivityController<MainActivity> launch(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_position", tab);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Book and Discover refresh 1 s after they open, and the refresh itself waits 1 s.
		StubHarness.drain(1000);
		// Two separate drains are used because the second delay is only posted once the first one
		// has fired, so a single drain would leave it pending.
		StubHarness.drain(1000);
		return controller;
	}

	/**
	 * For tests that never need the controller to pause, destroy or send a new intent.
	 */
	private static MainActivity start(int tab) {
		return launch(tab).get();
	}

	/**
	 * Draining after the click lets handlers, posted work and stub replies finish before the
	 * caller asserts.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		StubHarness.drain();
	}

	private static boolean shown(Activity activity, int id) {
		// isShown is false when the view or any ancestor is not visible, so a view inside a hidden
		// tab counts as not shown.
		return activity.findViewById(id).isShown();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The list's rows without its header and load-more footer. */
	private static int rows(ListView list) {
		// For example, 11 data rows with one header and one footer give getCount 13, and 13 - 1 -
		// 1 = 11.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void startLoggedOutShowsEachTabsLoggedOutState() {
		// Tab 0 (Book) while logged out shows the login button in place of the recommendation list
		// and the Discover content.
		ActivityController<MainActivity> controller = launch(0);
		MainActivity main = controller.get();
		assertTrue(shown(main, R.id.login));
		assertFalse(shown(main, R.id.friend_recommend));
		assertFalse(shown(main, R.id.discover_layout));
		assertTrue(StubHarness.screenshot(main, "home-book-out").contains("登录后查看好友推荐"));

		// Switching to Discover hides the Book tab's login button; the title's right-hand action
		// stays hidden while logged out.
		click(main, R.id.my_find);
		assertFalse(shown(main, R.id.login));
		assertTrue(shown(main, R.id.discover_view));
		assertFalse(shown(main, R.id.right));
		assertTrue(StubHarness.screenshot(main, "home-find-out").contains("王强"));

		// a notification's intent (tab_position 2) picks the tab of the running activity
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("tab_position", 2));
		// Drained so the tab switch asked for by newIntent takes effect before the Messages views
		// are read.
		StubHarness.drain();
		assertTrue(shown(main, R.id.empty));
		assertFalse(shown(main, R.id.message_view));
		// Logged out, the message list holds no rows and the empty view takes its place.
		assertEquals(0, rows(list(main, R.id.message_view)));
		StubHarness.screenshot(main, "home-msg-out");

		// Mine shows a login prompt in my_position, and none of its count badges appear.
		click(main, R.id.mine);
		assertEquals("你离成功\n只差一个登陆", text(main, R.id.my_position));
		assertFalse(shown(main, R.id.friend_count));
		assertFalse(shown(main, R.id.message_unread));
		assertFalse(shown(main, R.id.mine_count));
		StubHarness.screenshot(main, "home-mine-out");
	}

	/**
	 * The login screen is built from the intent MainActivity itself started, so it gets the same
	 * extras; MainActivity stays alive behind it and is not sent the result automatically.
	 */
	private static LoginMobileActivity openLogin(MainActivity main) {
		click(main, R.id.login);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginMobileActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginMobileActivity.class, intent).setup().get();
	}

	/**
	 * Both fields are filled before the submit button is clicked; click drains, so the
	 * verification reply has arrived when this returns.
	 */
	private static void submit(LoginMobileActivity login, String phone, String code) {
		((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
		((EditText) login.findViewById(R.id.et_code)).setText(code);
		click(login, R.id.right);
	}

	@Test
	public void loginFromBookTabSurvivesRestart() {
		ActivityController<MainActivity> controller = launch(0);
		LoginMobileActivity login = openLogin(controller.get());
		StubHarness.screenshot(login, "login-mobile");
		((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
		// Asks for a code for the phone; StubServer.smsCode then reads the code that was issued
		// for it.
		click(login, R.id.btn_getcode);
		String code = StubServer.smsCode("13800000001");
		assertNotNull(code);

		// Picks a code certain to differ from the issued one: "1111" if the issued code is "0000",
		// otherwise "0000".
		submit(login, "13800000001", code.equals("0000") ? "1111" : "0000");
		// A wrong code leaves the screen open and stores no uid.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(SdkPreferences.getUid(login));

		// The right code finishes the screen with RESULT_OK and a UserShowResult extra, and stores
		// the uid as a string.
		submit(login, "13800000001", code);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(101, ((UserShowResult) shadowOf(login).getResultIntent().getSerializableExtra("user")).uid);
		assertEquals("101", SdkPreferences.getUid(login));
		// No result is passed to MainActivity here; the two drains give its delayed refresh time
		// to run before the name is read.
		StubHarness.drain(1000);
		StubHarness.drain(1000);
		MainActivity main = controller.get();
		assertFalse(shown(main, R.id.login));
		assertEquals("张伟", text(main, R.id.my_name));

		// the process ends (the open database goes with it) and the app starts again on the Mine tab;
		// the name comes from /user/show.json
		Store.get().user(101).put("username", "张伟伟");
		controller.pause().stop().destroy();
		SqliteStore.INSTANCE.logout();
		// A new MainActivity on tab 3 (Mine) after logout of SqliteStore; the changed name can
		// only have come from the server reply, and it is written back into SqliteStore.
		main = start(3);
		assertEquals("张伟伟", text(main, R.id.my_name));
		assertEquals("张伟伟", SqliteStore.INSTANCE.getThisUser(main).username);
		// Returning to the Book tab without the login button shows the login itself outlived the
		// restart.
		click(main, R.id.homepage);
		assertFalse(shown(main, R.id.login));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAnotherPhonesCode() {
		LoginMobileActivity login = openLogin(start(0));
		// Snapshot of the request count, so the following checks can prove neither empty field
		// reached the server.
		int served = StubServer.served();
		click(login, R.id.btn_getcode);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		submit(login, "13800000009", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The missing phone and the missing code were both refused locally, so no request was
		// served.
		assertEquals(served, StubServer.served());

		// The phone field now holds the number set by the previous submit, so this asks for that
		// phone's code.
		click(login, R.id.btn_getcode);
		// A code for a different phone is issued directly through the server with uid 0.
		StubServer.call(0, "/user/sms_code.json", "phone", "13800000002");
		// The other phone's code is refused: the screen stays open and no user is created for this
		// phone.
		submit(login, "13800000009", StubServer.smsCode("13800000002"));
		assertFalse(login.isFinishing());
		assertNull(Store.get().userByPhone("13800000009"));
		// The phone's own code creates the user, and the uid stored on the device is that user's
		// uid.
		submit(login, "13800000009", StubServer.smsCode("13800000009"));
		assertTrue(login.isFinishing());
		assertEquals(SdkPreferences.getUid(login), Store.get().userByPhone("13800000009").getString("uid"));
	}

	/**
	 * Adds a user row and a matching specialist row with the same uid; updateAt sets where it
	 * falls in the newest-first Discover order.
	 */
	private static void addPro(long uid, String name, long updateAt) {
		Store s = Store.get();
		s.users.add(Reply.obj("uid", uid, "oid", "139" + uid, "username", name));
		s.pros.add(Reply.obj("uid", uid, "apply_state", 2, "pro_position", "工程师", "pro_company", "测试公司",
				"pro_work_time", "5", "update_at", updateAt));
	}

	/**
	 * Synthesises a pull-down drag: a press at y 200, moves in 20-pixel steps from 220 to 900,
	 * then a release. Each event's time is offset by its y, so the moves arrive in order. The two
	 * drains match launch, because the refresh the pull starts is delayed in the same way.
	 */
	private static void pull(View layout) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int y = 220; y <= 900; y += 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 300, 900, 0));
		StubHarness.drain(1000);
		StubHarness.drain(1000);
	}

	@Test
	public void discoverListsSpecialistsPagesToTheEndAndOpensOne() {
		// Eight specialists whose update_at values grow by 1 ms each, so later entries sort
		// earlier.
		for (int i = 1; i <= 8; i++) {
			addPro(900 + i, "专家" + i, 1450000000000L + i);
		}
		MainActivity main = start(1);
		ListView list = list(main, R.id.discover_view);
		// 10 specialists, the newest first, and the "no specialist found?" row at index 2
		assertEquals(11, rows(list));
		String texts = StubHarness.screenshot(main, "home-find");
		assertTrue(texts.contains("王强") && texts.contains("后端") && texts.contains("JAVA"));
		// The banner pager holds one view per banner in the Store.
		assertEquals(Store.get().banners.size(), ((ViewFlow) main.findViewById(R.id.rolling_ad_viewflow)).getViewsCount());

		// Store.now() makes this specialist the newest, so the refresh must move it onto the first
		// page.
		addPro(999, "新专家", Store.now());
		pull(main.findViewById(R.id.discover_layout));
		// The refresh replaces the page and does not append to it, so the count stays 10
		// specialists plus the extra row.
		assertEquals(11, rows(list));
		assertTrue(StubHarness.screenshot(main, "home-find").contains("新专家"));

		for (int i = 0; i < 3; i++) {
			// scrolled to the end: the load-more footer comes into view and the next page loads
			list.setSelection(list.getCount() - 1);
			// The move to the last row is repeated, so any page after the first load-more is
			// fetched as well; once nothing is left, the footer shows the all-loaded text.
			StubHarness.drain(100);
		}
		String tips = StubHarness.screenshot(main, "home-find-end");
		assertTrue(tips.contains("已经全部加载"));
		// There are 13 specialists in all: the first page's 10 plus the 3 on the next page, and
		// the extra row makes 14.
		assertEquals(14, rows(list));

		// Position 1 is the first specialist row after the header, the newest one, which is uid
		// 999.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SpecialistInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(999, intent.getLongExtra("item_id", 0));
	}

	@Test
	public void messagesTabListsConversationsWithUnreadCounts() {
		StubHarness.loginAs(101);
		// User 102 sends 101 a text message, which gives 101 an unread conversation.
		StubServer.call(102, "/msg/new.json", "chat_id", "101", "chat_type", "1", "msg_type", "1", "content", "在吗？");
		// The chat list is fetched as 101 before launch, so that reply gives the expected rows and
		// unread total.
		JSONObject held = StubServer.call(101, "/msg/chat_list.json");
		MainActivity main = start(2);
		ListView list = list(main, R.id.message_view);
		assertEquals(held.getJSONArray("chat_list").size(), rows(list));
		String texts = StubHarness.screenshot(main, "home-msg");
		assertTrue(texts.contains("在吗？") && texts.contains("李娜"));
		assertEquals("" + held.getIntValue("total_unread_count"), text(main, R.id.message_unread));
		assertTrue(shown(main, R.id.message_unread));

		// opening 李娜's chat (2 unread) takes its count off the tab badge
		list.performItemClick(null, 0, 0);
		// The chat is opened with a bundle extra whose chat_id is the other party's uid, 102.
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(102, chat.getBundleExtra("bundle").getLong("chat_id"));
		StubHarness.drain();
		assertEquals("" + (held.getIntValue("total_unread_count") - 2), text(main, R.id.message_unread));
	}

	@Test
	public void mineTabShowsFriendRequestAndNewDealBadges() {
		StubHarness.loginAs(103);
		// A friend request to 103 and a booking of item 201 give the Mine tab one pending request
		// and one new deal.
		StubServer.call(102, "/friends/apply.json", "to_uid", "103", "short_desc", "你好");
		StubServer.call(101, "/pro_item/book.json", "item_id", "201", "question", "架构评审", "expect_time", "周六",
				"expect_location", "北京");
		MainActivity main = start(3);
		// the unread poll's round (every 300 s while the app runs)
		PollingManager.getInstance().fetchUnreadCount(main);
		StubHarness.drain();
		assertEquals("1", text(main, R.id.friend_count));
		assertEquals("1", text(main, R.id.pro_count));
		// The tab badge sums both counts: 1 request + 1 deal = 2.
		assertEquals("2", text(main, R.id.mine_count));
		assertTrue(shown(main, R.id.friend_count) && shown(main, R.id.pro_count) && shown(main, R.id.mine_count));
		assertEquals("王强", text(main, R.id.my_name));
		StubHarness.screenshot(main, "home-mine");

		// opening the friend requests leaves the deal count on the tab; opening the orders clears it
		click(main, R.id.new_constact);
		// the reply of the request list that the click asks for, as when it comes after the click's own badge update
		PollingManager.getInstance().fetchFriendApplies(0, 0, main);
		StubHarness.drain();
		assertFalse(shown(main, R.id.friend_count));
		assertTrue(shown(main, R.id.mine_count));
		// With the request count cleared, the tab badge shows the deal count alone: 2 - 1 = 1.
		assertEquals("1", text(main, R.id.mine_count));
		click(main, R.id.consult_order);
		assertFalse(shown(main, R.id.pro_count));
		// Opening the orders clears the deal count, and with both counts at zero the tab badge is
		// hidden.
		assertFalse(shown(main, R.id.mine_count));
		// settings shows the tab's version dot only when a newer version is known
		click(main, R.id.my_setting);
		assertFalse(shown(main, R.id.toggle_btn1));
	}

	/**
	 * Finds the tab's fragment by the tag it was added under; the tests below use "book" and
	 * "message".
	 */
	private static android.support.v4.app.Fragment tab(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void bookTabLoadsMoreAtTheEndAndKeepsItsListOnARefreshWithoutNetwork() {
		StubHarness.loginAs(101);
		MainActivity main = start(0);
		// Cast to PullableListView so its private loading flag can be read by reflection.
		PullableListView list = (PullableListView) list(main, R.id.book_view);
		StubHarness.screenshot(main, "home-book");
		// Moving to the last row brings the load-more footer into view and starts the next page.
		list.setSelection(list.getCount() - 1);
		StubHarness.screenshot(main, "home-book-end");
		StubHarness.drain();
		// The flag is back to false after the drain, so the load has ended, and the count stays at
		// 10 rows.
		assertFalse((Boolean) ReflectionHelpers.getField(list, "loading"));
		assertEquals(10, rows(list));

		// A null active network makes the device look offline before the refresh.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((PullToRefreshLayout) main.findViewById(R.id.book_layout)).autoRefresh();
		StubHarness.drain(1000);
		// The refresh without a network keeps the list shown and leaves the no-network text
		// hidden.
		assertTrue(shown(main, R.id.book_view));
		assertFalse(shown(main, R.id.tv_book_net));
	}

	@Test
	public void bookAndMessageTabsSurviveANewViewAndLeavingDuringARefresh() {
		StubHarness.loginAs(101);
		ActivityController<MainActivity> controller = launch(0);
		MainActivity main = controller.get();
		android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and then attaching each tab destroys its view and builds a new one on the same
		// fragment instance; executePendingTransactions runs each step at once rather than later.
		for (String tag : new String[] { "book", "message" }) {
			fm.beginTransaction().detach(tab(main, tag)).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(tab(main, tag)).commit();
			fm.executePendingTransactions();
		}
		StubHarness.drain(1000);
		StubHarness.drain(1000);
		// The Book tab's new view loads its 10 rows again.
		assertEquals(10, rows(list(main, R.id.book_view)));

		((PullToRefreshLayout) main.findViewById(R.id.book_layout)).autoRefresh();
		((PullToRefreshLayout) main.findViewById(R.id.message_refresh_layout)).autoRefresh();
		// The activity is torn down while both refreshes are still pending; the drain then runs
		// their delayed work after destroy, and the test passes if nothing throws.
		controller.pause().stop().destroy();
		StubHarness.drain(1000);
	}

	@Test
	public void messagesTabHidesItsLoadingIndicatorAfterALogin() {
		// The tab is opened logged out, and the login happens while it is on screen.
		MainActivity main = start(2);
		StubHarness.loginAs(101);
		// The drain lets the tab react to the login before its list and loading indicator are
		// checked.
		StubHarness.drain();
		assertTrue(shown(main, R.id.message_view));
		assertFalse(StubHarness.loading(tab(main, "message")));
	}

	@Test
	public void bookTabAfterLoginShowsItsList() {
		// Logging in before launch makes the Book tab open straight to its list.
		StubHarness.loginAs(101);
		MainActivity main = start(0);
		assertFalse(shown(main, R.id.login));
		assertTrue(shown(main, R.id.book_view));
		assertEquals(10, rows(list(main, R.id.book_view)));
		assertTrue(StubHarness.screenshot(main, "home-book").contains("为创业者提供福利"));
	}
}
