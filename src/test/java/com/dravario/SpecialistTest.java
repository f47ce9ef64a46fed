/*
 * Robolectric tests drive the client side of booking specialists end to end: each test starts real
 * activities from intents, clicks their views, then checks both the screen and the records
 * StubServer keeps in Store. Before every test, setUp resets the harness and logs in as user 101,
 * so no state carries between tests. The helpers start a screen and drain its pending replies,
 * follow the intent a screen last started so navigation is both checked and continued, and
 * booked() creates deals straight through StubServer calls when a test only needs a deal in some
 * state. Network failure is simulated by setting StubServer.offline around a single action and
 * clearing it right after, so later steps in the same test reach the server again.
 */
package com.dravario;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dravario.activity.ChoosePayActivity;
import com.dravario.activity.ConsultUserOrderInfoActivity;
import com.dravario.activity.DiscussSpeialistActivity;
import com.dravario.activity.DravaRioAuthenticationActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.MyCollectionActivity;
import com.dravario.activity.MySpeialistActivity;
import com.dravario.activity.OrderSpeialistContentActivity;
import com.dravario.activity.ProInfoActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.activity.SpecialistOrderActivity;
import com.dravario.activity.SuggestionFeedBackActivity;
import com.dravario.activity.XuanShuangSpeialistActivity;
import com.dravario.activity.playgeekniu.PlayDravaRio;
import com.dravario.activity.playgeekniu.PlayDravaRio1;
import com.dravario.activity.playgeekniu.PlayDravaRio2;
import com.dravario.activity.playgeekniu.PlayDravaRio4;
import com.dravario.domain.ItemList;
import com.dravario.fragment.MySpeialistFragment;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.SpeialistInfoResult;
import com.dravario.stub.Store;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.sharesdk.framework.Platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: specialists for their clients, through the screens and the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialistTest {

	@Before
	public void setUp() {
		// The harness is reset before the login so that the login and every Store read in the test
		// start from the same data.
		StubHarness.setUp();
		// Every test acts as user 101; booked() and the direct StubServer calls also pass 101 as
		// the client, so they must match this login.
		StubHarness.loginAs(101);
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible; the drain
	 * afterwards delivers the replies to requests the screen sent while starting, so callers can
	 * assert on loaded data at once.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass changes the given intent in place, so callers may pass a bare Intent carrying
		// only extras, and an intent kept from peekNextStartedActivity can be started again later.
		T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		StubHarness.drain(1000);
		return activity;
	}

	/** The screen `from` started last, checked to be of `type`, and started the same way. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so two follows from
		// one screen check two different starts; if nothing was started it returns null and the
		// next line fails with a NullPointerException rather than an assertion message.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The component holds only a class name, so names are compared and not classes.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Draining after the click lets any request the click sent, and its reply, be handled
		// before the caller asserts.
		StubHarness.drain();
	}

	/**
	 * Only sets the text; nothing is drained, since typing alone sends no request in these tests.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A row view of a list built by its own adapter (buttons carry their row position). */
	private static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// With a null convertView the adapter inflates a fresh row each call, so this works for
		// rows not yet laid out, but each call returns a different view object.
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows of a list, without the footer PullableListView adds. */
	private static int rows(ListView list) {
		// A ListView with headers or footers counts them in its wrapping adapter; for example 10
		// items plus the paging footer give 11, and 11 - 0 - 1 = 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void sure() {
		// Presses tv_sure on the most recent dialog, used to confirm the call prompt; it fails
		// with a NullPointerException if no dialog was shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		StubHarness.drain();
	}

	private static JSONObject deal(long id) {
		// Reads the record straight from Store, so it shows the state the server calls left
		// behind.
		return Store.get().deals.get(id);
	}

	/** Whether the screen's loading dialog (BaseActivity's) is up. */

	/** 101 books item (of specialist pro) and the deal is moved on through the stand-in by each side. */
	private static long booked(long item, long pro, int... moves) {
		// The booking is made as client 101 with fixed answers in every field, so it never meets
		// the form's completeness check.
		long id = StubServer.call(101, "/pro_item/book.json", "item_id", "" + item, "expect_time", "周六下午",
				"expect_location", "北京中关村", "question", "系统扩容怎么做").getLongValue("deal_id");
		for (int state : moves) {
			// States 6 and 4 are sent by the client and every other state by the specialist;
			// booked(205, 106, 2, 6, 3, 4) sends 2 as 106, 6 as 101, 3 as 106 and 4 as 101.
			long who = state == 6 || state == 4 ? 101 : pro;
			// Each move must be accepted, so a sequence the server refuses fails the test here
			// rather than at a later assertion.
			assertTrue(StubServer.call(who, "/pro/deal/state_update.json", "deal_id", "" + id, "state", "" + state).getBooleanValue("result"));
		}
		return id;
	}

	private static Intent profile(long uid) {
		// The extra is named item_id but carries the specialist's uid.
		return new Intent().putExtra("item_id", uid);
	}

	@Test
	public void profileShowsTopicsAndEvaluationsOpensLongDescriptionAndShares() {
		String longDesc = "";
		// The loop appends a 12-character phrase until the text passes 80 characters: 12, 24 … 72,
		// then 84, so seven copies and 84 characters, which the test then expects to open in full
		// through specialist_ex.
		while (longDesc.length() <= 80) {
			longDesc += "十年高并发系统架构经验，";
		}
		// Store is changed before the screen starts, so the profile request already returns the
		// long text.
		Store.get().pros.get(103L).put("pro_short_desc", longDesc);
		SpecialistInfoActivity info = start(SpecialistInfoActivity.class, profile(103));
		// screenshot returns the text drawn on the screen, which the contains checks search.
		String shown = StubHarness.screenshot(info, "specialist-info");
		assertTrue(shown, shown.contains("王强") && shown.contains("高并发架构评审") && shown.contains("技术选型咨询"));
		click(info, R.id.specialist_ex);
		ProInfoActivity pro = follow(info, ProInfoActivity.class);
		assertEquals("王强", text(pro, R.id.specialists_name));

		// The share button opens a popup window; its WeChat option records the platform and the
		// shared content in Platform's static fields read below.
		click(info, R.id.right);
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		sheet.findViewById(R.id.tv_wechat).performClick();
		assertEquals("Wechat", Platform.lastSharedPlatform);
		// The shared link ends with the uid of the profile being viewed.
		assertEquals("http://m.tutorhub.example/pro/show?uid=103", Platform.lastShared.getUrl());
	}

	@Test
	public void aProfileThatFailsToLoadLetsTheLoadingGoAndSharesNothing() {
		// Uid 101 is the logged-in client; the server answers its profile request with an error
		// toast, and the loading dialog must still close.
		SpecialistInfoActivity missing = start(SpecialistInfoActivity.class, profile(101));
		assertEquals("专家不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(missing));
		// With no profile loaded, the share button opens no popup.
		click(missing, R.id.right);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// start() drains before returning, so the failed request has been handled by the time
		// offline is cleared.
		StubServer.offline = true;
		SpecialistInfoActivity offline = start(SpecialistInfoActivity.class, profile(103));
		StubServer.offline = false;
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(offline));
	}

	@Test
	public void favouritesFromProfileAndMyCollectionWithPagingAndLongPressRemove() {
		SpecialistInfoActivity info = start(SpecialistInfoActivity.class, profile(104));
		// Pressing the button twice adds one favors record and removes it again, flipping the
		// label both times.
		click(info, R.id.collection);
		assertEquals("取消收藏", text(info, R.id.collection_tv));
		assertEquals(1, Store.get().favors.size());
		click(info, R.id.collection);
		assertEquals("收藏", text(info, R.id.collection_tv));
		assertTrue(Store.get().favors.isEmpty());

		// Adds twelve specialists, uids 2001 to 2012, cloned from 103 with their own uid and name,
		// and favours each one directly on the server as 101.
		for (long uid = 2001; uid <= 2012; uid++) {
			Store.get().users.add(Store.get().user(103).clone().fluentPut("uid", uid));
			Store.get().pros.add(Store.get().pros.get(103L).clone().fluentPut("uid", uid).fluentPut("pro_username", "专家" + uid));
			StubServer.call(101, "/pro/favor/add.json", "pro_uid", "" + uid);
		}
		MyCollectionActivity mine = start(MyCollectionActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.collection_view);
		// The first page holds 10 of the 12 favourites.
		assertEquals(10, rows(list));
		// the list asks for the next page when its footer comes into view
		mine.onLoadMore((com.dravario.view.PullableListView) list);
		StubHarness.drain();
		// The second page adds the remaining 2, giving 12.
		assertEquals(12, rows(list));
		assertTrue(StubHarness.screenshot(mine, "my-collection").contains("专家2012"));

		// Row 0 is the favourite added last, 2012, as the removal check at the end shows.
		final View first = row(mine, R.id.collection_view, 0);
		// The menu item carries an AdapterContextMenuInfo for position 0, which is what a long
		// press on the first row would deliver.
		mine.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(first, 0, 0);
			}
		});
		StubHarness.drain();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// Removal drops one row from the screen and one record from Store: 12 becomes 11.
		assertEquals(11, rows(list));
		assertEquals(11, Store.get().favors.size());
		assertTrue(Store.get().favors.where(f -> f.getLongValue("pro_uid") == 2012).isEmpty());
	}

	@Test
	public void favouringThatFailsLetsTheLoadingGo() {
		SpecialistInfoActivity info = start(SpecialistInfoActivity.class, profile(104));
		// Offline only for this click; the failed favour request must not leave the loading dialog
		// up.
		StubServer.offline = true;
		click(info, R.id.collection);
		StubServer.offline = false;
		assertFalse(StubHarness.loading(info));
		// With apply_state 1 the server refuses the favour with the not-found toast, and the label
		// stays unfavoured; apply_state 2 below lets it succeed.
		Store.get().pros.get(104L).put("apply_state", 1);
		click(info, R.id.collection);
		assertEquals("专家不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(info));
		assertEquals("收藏", text(info, R.id.collection_tv));

		Store.get().pros.get(104L).put("apply_state", 2);
		click(info, R.id.collection);
		assertEquals("取消收藏", text(info, R.id.collection_tv));
		// A failed removal leaves the favour stored, so favors still holds 1.
		StubServer.offline = true;
		click(info, R.id.collection);
		StubServer.offline = false;
		assertFalse(StubHarness.loading(info));
		assertEquals(1, Store.get().favors.size());

		// Once 101 is gone from users, the server answers with the please-log-in toast.
		Store.get().users.remove(101L);
		MyCollectionActivity mine = start(MyCollectionActivity.class, new Intent());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(mine));
	}

	@Test
	public void bookATopicWithChecksAndDraftsAndAuthentication() {
		SpecialistInfoActivity info = start(SpecialistInfoActivity.class, profile(103));
		ListView topics = (ListView) info.findViewById(R.id.speialist_pro_list);
		// Clicks the first topic; with a null view only position and id reach the listener.
		topics.performItemClick(null, 0, 0);
		SpecialistOrderActivity topic = follow(info, SpecialistOrderActivity.class);
		assertEquals("高并发架构评审", text(topic, R.id.order_title));
		click(topic, R.id.order_specialist);
		// peek leaves the intent queued for follow, and the kept copy is used to reopen the same
		// form later.
		Intent toForm = shadowOf(topic).peekNextStartedActivity();
		OrderSpeialistContentActivity form = follow(topic, OrderSpeialistContentActivity.class);
		StubHarness.screenshot(form, "order-speialist-content");
		type(form, R.id.hope_time, "周六下午");
		type(form, R.id.hope_location, "北京中关村");
		click(form, R.id.right);
		// The question is still empty, so nothing is sent and no deal exists.
		assertEquals("请填写完整信息，让我们更好的为您服务。", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().deals.isEmpty());

		type(form, R.id.hope_question, "日活百万后数据库怎么拆");
		// A new form started from the same intent shows what was typed in the unsent one, so the
		// draft carries over between screens.
		OrderSpeialistContentActivity again = start(OrderSpeialistContentActivity.class, toForm);
		assertEquals("日活百万后数据库怎么拆", text(again, R.id.hope_question));
		assertEquals("北京中关村", text(again, R.id.hope_location));

		// Opening the authentication screen does not block sending the form afterwards.
		click(again, R.id.dravario_authentication);
		follow(again, DravaRioAuthenticationActivity.class);
		click(again, R.id.right);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		JSONObject deal = Store.get().deals.values().iterator().next();
		assertEquals(103, deal.getLongValue("pro_uid"));
		assertEquals(1, deal.getIntValue("state"));
		assertEquals("日活百万后数据库怎么拆", deal.getString("question"));
		// A new booking starts at state 1 and counts as one unread deal for specialist 103.
		assertEquals(1, StubServer.call(103, "/remind/unread_count.json").getIntValue("new_pro_deal_count"));
		// After a successful booking, a new form opens with the draft cleared.
		assertEquals("", text(start(OrderSpeialistContentActivity.class, toForm), R.id.hope_question));
	}

	/** The reward form for specialist 105's own price and period, filled in and not yet sent. */
	private static OrderSpeialistContentActivity filledRewardFormFor105() {
		// The reply is parsed through ResponseParser, so the form gets the same result object the
		// profile screen would pass it.
		SpeialistInfoResult pro = (SpeialistInfoResult) ResponseParser.parseResponse(ServiceMap.SPEIALISTINFO,
				StubServer.call(101, "/pro/show.json", "pro_uid", "105").toJSONString());
		// The item takes the specialist's own price and period with empty name and description;
		// the form is opened with type 0.
		ItemList item = new ItemList();
		item.item_price = pro.pro_price;
		item.item_period = pro.pro_period;
		item.item_name = "";
		item.item_desc = "";
		OrderSpeialistContentActivity form = start(OrderSpeialistContentActivity.class, new Intent()
				.putExtra("SpeialistService", item).putExtra("result", pro).putExtra("type", 0));
		type(form, R.id.hope_time, "周六上午");
		type(form, R.id.hope_location, "深圳南山");
		type(form, R.id.hope_question, "团队从十人扩到五十人");
		return form;
	}

	@Test
	public void rewardsToOneSpecialistMakeADealOtherwiseAReward() {
		OrderSpeialistContentActivity form = filledRewardFormFor105();
		click(form, R.id.right);
		JSONObject deal = Store.get().deals.values().iterator().next();
		assertEquals(105, deal.getLongValue("pro_uid"));
		// The deal takes the specialist's price, 800, and no reward is made.
		assertEquals(800, deal.getIntValue("item_price"));
		assertTrue(Store.get().rewards.isEmpty());

		// Type 1 without a pro_uid; with only the question filled in, it is refused as incomplete.
		XuanShuangSpeialistActivity reward = start(XuanShuangSpeialistActivity.class, new Intent().putExtra("type", 1));
		type(reward, R.id.hope_question, "技术选型");
		click(reward, R.id.right);
		assertEquals("请填写完整信息，让我们更好的为您服务。", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().rewards.isEmpty());
		type(reward, R.id.hope_money, "300");
		type(reward, R.id.hope_time, "下周");
		type(reward, R.id.hope_location, "北京");
		click(reward, R.id.right);
		assertEquals(1, Store.get().rewards.size());

		// Kind 2 needs money, time and location as type 1 does, while kinds 10, 11 and 12 are sent
		// with only the question; every send closes the screen.
		for (int kind : new int[] { 2, 10, 11, 12 }) {
			XuanShuangSpeialistActivity open = start(XuanShuangSpeialistActivity.class, new Intent().putExtra("type", kind));
			type(open, R.id.hope_question, "类型" + kind + "的问题");
			if (kind == 2) {
				type(open, R.id.hope_money, "100");
				type(open, R.id.hope_time, "周末");
				type(open, R.id.hope_location, "杭州");
			}
			click(open, R.id.right);
			assertTrue(open.isFinishing());
		}
		// One type 1 reward plus four more makes 5; the stored question for kind 12 gains a fixed
		// label prefix, and the deal count stays 1.
		assertEquals(5, Store.get().rewards.size());
		assertEquals("咨询问题：类型12的问题", Store.get().rewards.values().stream()
				.filter(r -> r.getIntValue("reward_type") == 12).findFirst().get().getString("question"));
		assertEquals(1, Store.get().deals.size());
	}

	@Test
	public void rewardsRefusedByTheServerLetTheLoadingGo() {
		OrderSpeialistContentActivity form = filledRewardFormFor105();
		// The refusal is set after the form is filled but before sending, so the send itself meets
		// it.
		Store.get().pros.get(105L).put("apply_state", 1);
		click(form, R.id.right);
		assertEquals("专家不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(form));

		// Reset, so the next toast check cannot pass on the toast from the first refusal.
		ShadowToast.reset();
		// With pro_uid 105 the reward goes to that specialist and is refused the same way; the
		// screen stays open and neither send made a deal.
		XuanShuangSpeialistActivity reward = start(XuanShuangSpeialistActivity.class, new Intent().putExtra("type", 1).putExtra("pro_uid", 105L));
		type(reward, R.id.hope_question, "技术选型");
		type(reward, R.id.hope_money, "300");
		type(reward, R.id.hope_time, "下周");
		type(reward, R.id.hope_location, "北京");
		click(reward, R.id.right);
		assertEquals("专家不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(reward));
		assertFalse(reward.isFinishing());
		assertTrue(Store.get().deals.isEmpty());
	}

	@Test
	public void recommendFragmentIsToggledFromTheTabBar() {
		// tab_position 1 opens the tab that holds toggle_btn and the banner.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 1));
		click(main, R.id.toggle_btn);
		assertTrue(main.findViewById(R.id.method).isShown());
		assertTrue(StubHarness.screenshot(main, "home-recommend").contains("方案定制"));
		click(main, R.id.method);
		XuanShuangSpeialistActivity form = follow(main, XuanShuangSpeialistActivity.class);
		assertEquals("方案定制", text(form, R.id.title));
		// A second toggle hides the recommend buttons, and switching to the mine tab hides them as
		// well.
		click(main, R.id.toggle_btn);
		assertFalse(main.findViewById(R.id.method).isShown());
		click(main, R.id.toggle_btn);
		click(main, R.id.mine);
		assertFalse(main.findViewById(R.id.method).isShown());
	}

	@Test
	public void myBookingsOpenAndCompletedListsDetailAndCalls() {
		// Three deals: one left at 1, one moved to 2 by specialist 104, and one taken through 2,
		// 6, 3 and 4.
		long waiting = booked(201, 103);
		long accepted = booked(203, 104, 2);
		long done = booked(205, 106, 2, 6, 3, 4);
		MySpeialistActivity mine = start(MySpeialistActivity.class, new Intent());
		StubHarness.drain(1000);
		ListView open = (ListView) mine.findViewById(R.id.myspeialist_view);
		ListView closed = (ListView) mine.findViewById(R.id.complete_myspeialist_view);
		// Deals at 1 and 2 are in the open list, the one at 4 in the completed list.
		assertEquals(2, rows(open));
		assertEquals(1, rows(closed));
		assertEquals(done, ((com.dravario.domain.MySpeialist) closed.getAdapter().getItem(0)).deal_id);
		// Row 0 of the open list is the deal with specialist 104, so the call button dials 104's
		// number once the prompt is confirmed.
		View row = row(mine, R.id.myspeialist_view, 0);
		assertEquals("专家同意见面", ((TextView) row.findViewById(R.id.my_speialist_status)).getText().toString());
		row.findViewById(R.id.consult_order_phone).performClick();
		sure();
		assertEquals("tel:13800000004", shadowOf(mine).getNextStartedActivity().getData().toString());

		ConsultUserOrderInfoActivity detail = start(ConsultUserOrderInfoActivity.class, new Intent().putExtra("deal_id", waiting));
		assertEquals("等待专家确认", text(detail, R.id.my_speialist_status));
		// The pay button is hidden at state 1 and shown at state 2.
		assertEquals(View.GONE, detail.findViewById(R.id.pay).getVisibility());
		detail = start(ConsultUserOrderInfoActivity.class, new Intent().putExtra("deal_id", accepted));
		assertEquals("专家同意见面", text(detail, R.id.my_speialist_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pay).getVisibility());
		StubHarness.screenshot(detail, "consult-user-order-info");
		detail = start(ConsultUserOrderInfoActivity.class, new Intent().putExtra("deal_id", done));
		click(detail, R.id.consult_order_phone);
		sure();
		assertEquals("tel:13800000006", shadowOf(detail).getNextStartedActivity().getData().toString());
	}

	@Test
	public void myBookingsSurviveLeavingDuringARefreshAFailedNextPageAndAnErrorReply() {
		// leaving within the second after a pull to refresh
		org.robolectric.android.controller.ActivityController<MySpeialistActivity> left = Robolectric.buildActivity(MySpeialistActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MySpeialistActivity.class)).setup();
		StubHarness.drain(1000);
		((com.dravario.view.PullToRefreshLayout) left.get().findViewById(R.id.myspeialist_layout)).autoRefresh();
		left.pause().stop().destroy();
		StubHarness.drain(1000);

		// Eleven open deals, so the first page shows 10.
		for (int i = 0; i < 11; i++) {
			booked(201, 103);
		}
		MySpeialistActivity mine = start(MySpeialistActivity.class, new Intent());
		com.dravario.view.PullableListView open = (com.dravario.view.PullableListView) mine.findViewById(R.id.myspeialist_view);
		assertEquals(10, rows(open));
		MySpeialistFragment list = fragment(mine);
		StubServer.offline = true;
		// onLoadMore is called directly; the failed page adds no rows, keeps the list visible and
		// leaves the network-error view hidden.
		list.onLoadMore(open);
		StubHarness.drain();
		StubServer.offline = false;
		assertEquals(10, rows(open));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myspeialist_layout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.tv_myspeialist_net).getVisibility());

		// the server no longer knows the account: its error reply ends the loading indicator
		Store.get().users.remove(101L);
		mine = start(MySpeialistActivity.class, new Intent());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// loading() is given the fragment, since the list's loading indicator belongs to it.
		assertFalse(StubHarness.loading(fragment(mine)));
	}

	private static MySpeialistFragment fragment(MySpeialistActivity mine) {
		// Returns the first MySpeialistFragment the activity's support FragmentManager holds, and
		// fails the test when there is none.
		for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
			if (f instanceof MySpeialistFragment) {
				return (MySpeialistFragment) f;
			}
		}
		throw new AssertionError("no MySpeialistFragment");
	}

	@Test
	public void payingStaysUnpaidUnlessThePaymentAnswersPaid() {
		// Deal 201 with 103, accepted at state 2; the pay screen shows its 500 price.
		long paid = booked(201, 103, 2);
		ConsultUserOrderInfoActivity detail = start(ConsultUserOrderInfoActivity.class, new Intent().putExtra("deal_id", paid));
		click(detail, R.id.pay);
		ChoosePayActivity pay = follow(detail, ChoosePayActivity.class);
		assertTrue(StubHarness.screenshot(pay, "choose-pay").contains("¥500"));
		// The payment SDK does not answer paid, so the deal stays at 2 and no bill is stored.
		click(pay, R.id.sure_pay);
		awaitToast();
		assertEquals("支付未完成，订单仍为待付款", ShadowToast.getTextOfLatestToast());
		assertEquals(2, deal(paid).getIntValue("state"));
		assertTrue(Store.get().bills.isEmpty());

		// From here the SDK answers paid; the toast is reset so awaitToast waits for a new one.
		PayTask.setPaid(true);
		ShadowToast.reset();
		click(pay, R.id.sure_pay);
		awaitToast();
		// Drains again for the server update that the paid answer triggers.
		StubHarness.drain();
		// A paid deal goes from 2 to 6, and one bill records the deal, its 500 price and bill_type
		// 2.
		assertEquals(6, deal(paid).getIntValue("state"));
		JSONObject bill = Store.get().bills.values().iterator().next();
		assertEquals(paid, bill.getLongValue("deal_id"));
		assertEquals(500, bill.getIntValue("trade_price"));
		assertEquals(2, bill.getIntValue("bill_type"));

		// For deal 205 with 106, the pay button moves the deal to 6 at once without a pay screen
		// or a new bill, so bills stays at 1.
		long free = booked(205, 106, 2);
		detail = start(ConsultUserOrderInfoActivity.class, new Intent().putExtra("deal_id", free));
		click(detail, R.id.pay);
		assertEquals(6, deal(free).getIntValue("state"));
		assertEquals(1, Store.get().bills.size());
	}

	@Test
	public void aClosedOrderScreenTakesNoPartInALaterPayment() {
		long first = booked(201, 103, 2);
		long second = booked(203, 104, 2);
		// The first deal's screen is opened and fully destroyed before the second deal is paid.
		Robolectric.buildActivity(ConsultUserOrderInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ConsultUserOrderInfoActivity.class).putExtra("deal_id", first)).setup().pause().stop().destroy();
		ConsultUserOrderInfoActivity detail = start(ConsultUserOrderInfoActivity.class, new Intent().putExtra("deal_id", second));
		click(detail, R.id.pay);
		ChoosePayActivity pay = follow(detail, ChoosePayActivity.class);
		PayTask.setPaid(true);
		click(pay, R.id.sure_pay);
		awaitToast();
		StubHarness.drain();
		// Only the deal being paid moves to 6; the first stays at 2 and one bill is made.
		assertEquals(6, deal(second).getIntValue("state"));
		assertEquals(2, deal(first).getIntValue("state"));
		assertEquals(1, Store.get().bills.size());
	}

	/** ChoosePayActivity asks the payment SDK on a thread of its own: waits for its answer's toast. */
	private static void awaitToast() {
		// Drains up to 200 times until a toast appears; if none does, it returns quietly and the
		// caller's toast assertion fails.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			StubHarness.drain();
		}
	}

	@Test
	public void evaluateAMetDealThenShareAndTheProfileShowsIt() {
		// A deal taken through 2, 6 and 3 shows the evaluate button on its row in the open list.
		long met = booked(201, 103, 2, 6, 3);
		MySpeialistActivity mine = start(MySpeialistActivity.class, new Intent());
		StubHarness.drain(1000);
		row(mine, R.id.myspeialist_view, 0).findViewById(R.id.my_speialist_discuss).performClick();
		// peek keeps the intent, which receiveResult needs later to route the result back to this
		// screen.
		Intent toDiscuss = shadowOf(mine).peekNextStartedActivity();
		DiscussSpeialistActivity discuss = follow(mine, DiscussSpeialistActivity.class);
		StubHarness.screenshot(discuss, "discuss-speialist");
		click(discuss, R.id.tv_commit);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(discuss, R.id.et_book, "讲得很好");
		click(discuss, R.id.tv_commit);
		// Four characters are refused by the ten-character minimum, and no comment is stored.
		assertEquals("内容至少10个字", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().comments.isEmpty());
		((RatingBar) discuss.findViewById(R.id.room_ratingbar)).setRating(4);
		// Nineteen characters with a rating of 4 pass; the screen returns RESULT_OK but leaves the
		// deal at 3.
		type(discuss, R.id.et_book, "架构评审非常细致，给了可落地的拆分方案");
		click(discuss, R.id.tv_commit);
		assertEquals(Activity.RESULT_OK, shadowOf(discuss).getResultCode());
		assertEquals(3, deal(met).getIntValue("state"));

		// The list screen moves the deal to 4 only when it receives the result, then shows the
		// share dialog.
		shadowOf(mine).receiveResult(toDiscuss, Activity.RESULT_OK, null);
		StubHarness.drain();
		assertEquals(4, deal(met).getIntValue("state"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
		assertTrue(Platform.lastShared.getTitle().contains("王强"));

		ShadowDialog.getLatestDialog().dismiss();
		// The row's share button opens the same dialog again.
		row(mine, R.id.myspeialist_view, 0).findViewById(R.id.my_speialist_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		SpecialistInfoActivity info = start(SpecialistInfoActivity.class, profile(103));
		String shown = StubHarness.screenshot(info, "specialist-info-evaluated");
		// The profile now counts one evaluation and shows its text.
		assertTrue(shown, shown.contains("1条用户评价") && shown.contains("架构评审非常细致，给了可落地的拆分方案"));
	}

	@Test
	public void anEvaluatedOrderSharesTheSpecialistsProfileLink() {
		long met = booked(205, 106, 2, 6, 3);
		ConsultUserOrderInfoActivity detail = start(ConsultUserOrderInfoActivity.class, new Intent().putExtra("deal_id", met));
		click(detail, R.id.my_speialist_discuss);
		// The detail screen starts the evaluation for a result; feeding RESULT_OK back moves the
		// deal to 4 as the list screen does.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		StubHarness.drain();
		assertEquals(4, deal(met).getIntValue("state"));
		// Both share buttons share the evaluated specialist's profile link.
		for (int id : new int[] { R.id.share_wechat, R.id.share_circle }) {
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
			assertEquals("http://m.tutorhub.example/pro/show?uid=106", Platform.lastShared.getUrl());
		}
	}

	@Test
	public void anEvaluationThatFailsToSendLetsTheLoadingGo() {
		// Deal 1 is never booked, but the server is offline when it is sent, so only the network
		// failure is tested.
		DiscussSpeialistActivity discuss = start(DiscussSpeialistActivity.class, new Intent().putExtra("deal_id", 1L));
		type(discuss, R.id.et_book, "架构评审非常细致，给了可落地的拆分方案");
		StubServer.offline = true;
		click(discuss, R.id.tv_commit);
		StubServer.offline = false;
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(discuss));
	}

	@Test
	public void feedbackFromTheEvaluationScreen() {
		DiscussSpeialistActivity discuss = start(DiscussSpeialistActivity.class, new Intent().putExtra("deal_id", 1L));
		click(discuss, R.id.discontent);
		SuggestionFeedBackActivity feedback = follow(discuss, SuggestionFeedBackActivity.class);
		type(feedback, R.id.et_suggestion, "希望可以按城市筛选专家");
		click(feedback, R.id.tv_commit);
		// The feedback is stored with its text and the uid of the logged-in client.
		JSONObject report = Store.get().reports.values().iterator().next();
		assertEquals("希望可以按城市筛选专家", report.getString("info"));
		assertEquals(101, report.getLongValue("uid"));
	}

	@Test
	public void quizFromTheBannerRecommendsSpecialistsAndOpensAProfile() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 1));
		ViewGroup flow = (ViewGroup) main.findViewById(R.id.rolling_ad_viewflow);
		Intent quiz = null;
		// Each banner image is clicked until one starts the quiz; getNextStartedActivity consumes
		// each start, so other banners' intents are dropped.
		for (int i = 0; i < flow.getChildCount() && quiz == null; i++) {
			flow.getChildAt(i).findViewById(R.id.rolling_ad2_iv).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			quiz = next != null && next.getComponent().getClassName().equals(PlayDravaRio.class.getName()) ? next : null;
		}
		assertNotNull("no seeded banner opened the quiz", quiz);
		PlayDravaRio play = start(PlayDravaRio.class, quiz);
		click(play, R.id.dianji);
		PlayDravaRio1 one = follow(play, PlayDravaRio1.class);
		// The answers chosen at each step decide which result screen opens and which specialists
		// it lists.
		click(one, R.id.waibao);
		PlayDravaRio2 two = follow(one, PlayDravaRio2.class);
		click(two, R.id.no);
		PlayDravaRio4 result = follow(two, PlayDravaRio4.class);
		String shown = StubHarness.screenshot(result, "play-dravario4");
		assertTrue(shown, shown.contains("产品专家") && shown.contains("陈静") && shown.contains("赵敏"));
		ListView pros = (ListView) result.findViewById(R.id.play_dravario_pro);
		// Clicks the second listed specialist, whose profile must then open.
		pros.performItemClick(null, 1, 0);
		SpecialistInfoActivity info = follow(result, SpecialistInfoActivity.class);
		assertTrue(StubHarness.screenshot(info, "quiz-profile").contains("陈静"));
	}
}
