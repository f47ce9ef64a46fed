/*
 * Drives the specialist's side through real activities on the stub server: applying with the form,
 * the review poll delivering a rejection or an approval, creating, editing and removing consult
 * topics, paging, handling received orders, the new-deal badge and the entries from the
 * specialist's own profile. Helpers open screens either from the Intent the app last started
 * (next) or from one they build (start). Both then drain the stub's pending replies, usually for
 * 1000 ms so delayed list loads land before assertions. Server state lives in Store.get()
 * collections, which tests read to check what a screen sent and change to provoke error replies.
 */
package com.dravario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravario.activity.BecomeSpeialistActivity;
import com.dravario.activity.ChattingActivity;
import com.dravario.activity.ConsultManageActivity;
import com.dravario.activity.ConsultOrderActivity;
import com.dravario.activity.ConsultProOrderInfoActivity;
import com.dravario.activity.ConsultUserOrderInfoActivity;
import com.dravario.activity.CreateMeActivity;
import com.dravario.activity.ExamineResultFialActivity;
import com.dravario.activity.ExamineResultSuccessActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.MineInfoActivity;
import com.dravario.activity.NewConsultActivity;
import com.dravario.activity.ProInfoActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.activity.SpecialistOrderActivity;
import com.dravario.adapter.SpecialistListAdapter;
import com.dravario.fragment.CompleteFragment;
import com.dravario.fragment.ConsultOrderFragment;
import com.dravario.adapter.ThemeItemAdapter;
import com.dravario.domain.ItemList;
import com.dravario.domain.SpeialistPublic;
import com.dravario.polling.PollingManager;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.stub.ItemApi;
import com.dravario.stub.Reply;
import com.dravario.stub.Store;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the specialist's side (application and review, consult topics, orders received). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialistSideTest {

	/**
	 * Values in the same order as the field ids in fill; FORM[4] is the description looked for
	 * later on the applied specialist's profile.
	 */
	private static final String[] FORM = { "5年", "北京", "周末", "lina@alipay.example", "分布式系统与 Java 性能" };

	@Before
	public void setUp() {
		StubHarness.setUp();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static MainActivity main() {
		// The 1000 ms drain lets the main screen's delayed list loads finish before tests click on
		// it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubHarness.drain(1000);
		return main;
	}

	/** The next activity started (by anything), checked for its class, then created with its Intent; lists load 1 s later. */
	private static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the recorded start from the queue, so each start can be
		// taken by next only once; a missing start gives a null Intent and fails on getComponent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StubHarness.drain(1000);
		return activity;
	}

	/** Starts a screen with the Intent its caller sends (key null: no extras); lists load 1 s later. */
	private static <T extends Activity> T start(Class<T> type, String key, long value) {
		Intent intent = new Intent(app(), type);
		// The value goes in as a long extra, so start suits screens that read their id with
		// getLongExtra; int arguments such as 103 are widened to long.
		T activity = Robolectric.buildActivity(type, key == null ? intent : intent.putExtra(key, value)).setup().get();
		StubHarness.drain(1000);
		return activity;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Draining after the click delivers the reply to any request the click sent before the
		// caller asserts.
		StubHarness.drain();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Lays the window out so that lists make their rows. */
	private static void layout(Activity activity) {
		// Exact 720x1280 measure and layout make ListViews create their child rows; without it
		// getChildAt in edit and rowText would return null.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	/** Presses "sure" on the confirm dialog shown last. */
	private static void confirm(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Checking the message first guards against pressing "sure" on some other dialog that
		// happens to be the latest.
		assertTrue(((TextView) dialog.findViewById(R.id.again_exchange_tv)).getText().toString().contains(message));
		dialog.findViewById(R.id.tv_sure).performClick();
		StubHarness.drain();
	}

	/** Whether the screen's loading dialog (BaseActivity's) is up. */

	/** What the 300 s review poll does each round. */
	private static void pollReview(Activity context) throws Exception {
		// fetchSpecialistStatus is private, so it is reached by reflection. Calling it runs one
		// round at once instead of waiting for the timer, and a renamed method makes
		// getDeclaredMethod throw here.
		Method fetch = PollingManager.class.getDeclaredMethod("fetchSpecialistStatus", Context.class);
		fetch.setAccessible(true);
		fetch.invoke(PollingManager.getInstance(), context);
		StubHarness.drain();
	}

	private static void fill(Activity form) {
		// The ids line up index for index with FORM.
		int[] ids = { R.id.become_speialist_work, R.id.become_speialist_location, R.id.become_speialist_time,
				R.id.become_speialist_pay, R.id.become_speialist_desc };
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(FORM[i]);
		}
	}

	private static long book(long booker, long itemId) {
		// Books itemId as user booker straight through the stub and returns the new deal_id; a
		// fresh deal has state 1, as the check on "other" below shows.
		return StubServer.call(booker, "/pro_item/book.json", "item_id", "" + itemId, "expect_time", "周六下午",
				"expect_location", "国贸", "question", "【求助】系统扩容").getLongValue("deal_id");
	}

	// ---- job 1: apply through Mine -> become_speialist -> BecomeSpeialistActivity ----

	@Test
	public void applyingSendsTheFormAndStartsTheReviewPoll() {
		StubHarness.loginAs(102);
		MainActivity main = main();
		// User 102 has not applied yet, so the Mine tab shows the apply label.
		assertEquals("成为专家", text(main, R.id.become_speialist));
		click(main, R.id.become_speialist);
		BecomeSpeialistActivity form = next(BecomeSpeialistActivity.class);
		assertEquals("李娜", text(form, R.id.become_speialist_name));
		click(form, R.id.what_speialist);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The explainer dialog is dismissed so that the next getLatestDialog returns the dialog
		// opened by the head click.
		ShadowDialog.getLatestDialog().dismiss();
		click(form, R.id.become_sp_head);
		Dialog about = ShadowDialog.getLatestDialog();
		// Pressing "yes" must close that dialog and start CreateMeActivity.
		about.findViewById(R.id.yes).performClick();
		assertFalse(about.isShowing());
		assertEquals(CreateMeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		// An empty form only toasts: no application record for 102 reaches the store.
		click(form, R.id.right);
		assertEquals("请填写完整的专家信息", ShadowToast.getTextOfLatestToast());
		assertNull(Store.get().pros.get(102L));

		fill(form);
		StubHarness.screenshot(form, "become_speialist");
		click(form, R.id.right);
		// The stored record must have apply_state 1, a company that was not typed in the form, and
		// the pay account from the form. Locally "usrconf_speialist" becomes "1" and the form
		// closes.
		JSONObject pro = Store.get().pros.get(102L);
		assertEquals(1, pro.getIntValue("apply_state"));
		assertEquals("云帆网络", pro.getString("pro_company"));
		assertEquals("lina@alipay.example", pro.getString("pay_account"));
		assertEquals("1", SqliteStore.INSTANCE.getUserConfig("usrconf_speialist", app()));
		assertTrue(form.isFinishing());
	}

	// ---- job 2: the operator's decision reaches the app through the review poll ----

	@Test
	public void reviewPollShowsRejectionThenApproval() throws Exception {
		StubHarness.loginAs(102);
		MainActivity main = main();
		click(main, R.id.become_speialist);
		BecomeSpeialistActivity form = next(BecomeSpeialistActivity.class);
		fill(form);
		click(form, R.id.right);

		// ItemApi.review records the operator's decision and remark; the next poll round must open
		// the rejection screen showing that remark.
		ItemApi.review(102, false, "请补充工作经历");
		pollReview(main);
		ExamineResultFialActivity fail = next(ExamineResultFialActivity.class);
		assertEquals("请补充工作经历", text(fail, R.id.tv_reason));
		StubHarness.screenshot(fail, "examine_result_fial");
		// Applying again reopens the form with the rejection remark in its status line and the
		// earlier answers filled in. Resending puts apply_state back to 1.
		click(fail, R.id.repeat);
		form = next(BecomeSpeialistActivity.class);
		assertEquals("审核未通过：请补充工作经历", text(form, R.id.tv_status));
		assertEquals("周末", text(form, R.id.become_speialist_time));
		click(form, R.id.right);
		assertEquals(1, Store.get().pros.get(102L).getIntValue("apply_state"));

		// After approval, the poll must open the success screen, set role_type 1 on the local
		// user, show the specialist section on the main screen and give role_type 1 to other users
		// who look at 102.
		ItemApi.review(102, true, null);
		pollReview(main);
		ExamineResultSuccessActivity success = next(ExamineResultSuccessActivity.class);
		StubHarness.screenshot(success, "examine_result_success");
		assertEquals(1, SqliteStore.INSTANCE.getThisUser(app()).role_type);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ly_specialist).getVisibility());
		assertEquals(1, StubServer.call(101, "/user/show.json", "uid", "102").getIntValue("role_type"));
		assertTrue(StubHarness.screenshot(start(SpecialistInfoActivity.class, "item_id", 102), "applied-pro").contains(FORM[4]));
		click(success, R.id.create_consult);
		assertEquals(NewConsultActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
		// A further round after approval must start nothing, so the result screen is not shown
		// twice.
		pollReview(main);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- job 3: consult topics (Mine -> consult_manager -> ConsultManageActivity, NewConsultActivity) ----

	private static ListView list(Activity activity, int id) {
		layout(activity);
		return (ListView) activity.findViewById(id);
	}

	/**
	 * Header and footer views are subtracted so that counts are data rows only.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Picks a row of the picker NewConsultActivity shows last. */
	private static void pick(Activity form, int field, int choice) {
		click(form, field);
		// The picker is the latest popup shown; choosing a row must also close it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(choice).performClick();
		assertFalse(popup.isShowing());
	}

	/** Hands the finished NewConsultActivity's result back to the list screen. */
	private static void returnTo(ConsultManageActivity manage, Activity form) {
		assertTrue(form.isFinishing());
		Intent request = shadowOf(manage).getNextStartedActivityForResult().intent;
		assertEquals(NewConsultActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(manage).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		StubHarness.drain();
	}

	private static NewConsultActivity edit(ConsultManageActivity manage, int position) {
		ListView list = list(manage, R.id.consultmanage_view);
		list.performItemClick(list.getChildAt(position), position, position);
		// The request is peeked, not taken, so returnTo can still take it after the form finishes.
		Intent intent = shadowOf(manage).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(NewConsultActivity.class, intent).setup().get();
	}

	@Test
	public void topicsAreCreatedEditedRemovedAndShownOnProfileAndDiscover() {
		StubHarness.loginAs(103);
		MainActivity main = main();
		click(main, R.id.consult_manager);
		ConsultManageActivity manage = next(ConsultManageActivity.class);
		// User 103 starts with two topics on the stub.
		assertEquals(2, rows(list(manage, R.id.consultmanage_view)));
		StubHarness.screenshot(manage, "consult_manage");

		click(manage, R.id.right);
		NewConsultActivity form = Robolectric.buildActivity(NewConsultActivity.class,
				shadowOf(manage).peekNextStartedActivityForResult().intent).setup().get();
		int[] inputs = { R.id.speialist_name, R.id.speialist_price, R.id.speialist_time };
		String[] values = { "微服务拆分", "350", "1.5" };
		// Each submit reports only the first field still missing. The loop submits, checks toast
		// i, then fills input i; the fourth toast, for the consult type, is checked after the
		// loop.
		String[] toasts = { "请输入主题", "请输入价格", "请输入大约时长", "请选择咨询类型" };
		for (int i = 0; i < inputs.length; i++) {
			click(form, R.id.right);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			((EditText) form.findViewById(inputs[i])).setText(values[i]);
		}
		click(form, R.id.right);
		assertEquals("请选择咨询类型", ShadowToast.getTextOfLatestToast());
		// Choice state2 must store item_type "架构" and skill choice state4 tech_type "JAVA", as the
		// checks below on the stored item show.
		pick(form, R.id.speialist_skill_type, R.id.item_consult_type_state2);
		click(form, R.id.right);
		assertEquals("请选择技术类型", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.speialist_consult_skill_type, R.id.item_consult_skill_state4);
		click(form, R.id.right);
		assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.speialist_question_desc)).setText("从单体到服务的拆分路线");
		StubHarness.screenshot(form, "new_consult");
		int before = Store.get().items.size();
		click(form, R.id.right);
		assertEquals(before + 1, Store.get().items.size());
		// The new topic is the key at position "before" in the store's key order, which the test
		// relies on to follow insertion.
		JSONObject item = Store.get().items.get(Store.get().items.keySet().toArray(new Long[0])[before]);
		assertEquals("架构", item.getString("item_type"));
		assertEquals("JAVA", item.getString("tech_type"));
		assertEquals(1.5f, item.getFloatValue("item_period"), 0);
		returnTo(manage, form);
		ListView list = list(manage, R.id.consultmanage_view);
		assertEquals(3, rows(list));
		// The returned list shows the new topic first.
		assertEquals("微服务拆分", ((ItemList) list.getItemAtPosition(0)).item_name);

		form = edit(manage, 0);
		assertEquals("更新话题", text(form, R.id.title));
		((EditText) form.findViewById(R.id.speialist_price)).setText("450");
		click(form, R.id.right);
		// The price is read from the same stored JSONObject taken before the edit, so the server
		// changes the stored topic in place rather than adding another.
		assertEquals(450, item.getIntValue("item_price"));
		returnTo(manage, form);
		assertEquals(450, ((ItemList) list(manage, R.id.consultmanage_view).getItemAtPosition(0)).item_price);

		SpecialistInfoActivity profile = start(SpecialistInfoActivity.class, "item_id", 103);
		List<ItemList> topics = ((ThemeItemAdapter) list(profile, R.id.speialist_pro_list).getAdapter()).getItems();
		// The specialist's profile lists the new topic last.
		assertEquals("微服务拆分", topics.get(topics.size() - 1).item_name);
		((PullToRefreshLayout) main.findViewById(R.id.discover_layout)).autoRefresh();
		// Drained twice, so the replies queued by the refresh and by the loads it starts are all
		// delivered before the discover list is read.
		StubHarness.drain(1000);
		StubHarness.drain(1000);
		ListView discover = list(main, R.id.discover_view);
		SpecialistListAdapter specialists = (SpecialistListAdapter) ((HeaderViewListAdapter) discover.getAdapter()).getWrappedAdapter();
		boolean shown = false;
		for (SpeialistPublic pro : specialists.getSpecialists()) {
			// The condition pro.uid == 103 skips every other specialist's topics.
			for (int i = 0; pro.uid == 103 && i < pro.item_list.size(); i++) {
				shown |= pro.item_list.get(i).item_name.equals("微服务拆分");
			}
		}
		assertTrue(shown);

		form = edit(manage, 0);
		click(form, R.id.remove_project);
		// Removing deletes the topic from the store, and the list returns to its two original
		// rows.
		assertNull(Store.get().items.get(item.getLongValue("item_id")));
		returnTo(manage, form);
		assertEquals(2, rows(list(manage, R.id.consultmanage_view)));
	}

	@Test
	public void topicListPagesByLastItemIdAndOnlyTheOwnerChangesATopic() {
		for (int i = 0; i < 12; i++) {
			// Twelve more topics for 103 with rising created_at, so "话题11" is newest and 103 has
			// 14 topics in all.
			Store.get().items.add(Reply.obj("uid", 103L, "item_name", "话题" + i, "item_desc", "", "tech_type", "其他",
					"item_type", "其他", "item_price", 100, "item_period", 1f, "created_at", 2000000000000L + i));
		}
		StubHarness.loginAs(103);
		ConsultManageActivity manage = start(ConsultManageActivity.class, null, 0);
		PullableListView list = (PullableListView) list(manage, R.id.consultmanage_view);
		// A page holds 10 rows; the first load-more brings the remaining 4, making 14, and a
		// second one finds nothing more.
		assertEquals(10, rows(list));
		assertEquals("话题11", ((ItemList) list.getItemAtPosition(0)).item_name);
		manage.onLoadMore(list);
		StubHarness.drain();
		assertEquals(14, rows(list));
		manage.onLoadMore(list);
		StubHarness.drain();
		assertTrue(list.getStatus());

		// User 104 may not remove 103's topic 201, and user 101 cannot create topics; topic 201
		// stays in the store.
		assertEquals(Reply.FORBIDDEN, StubServer.call(104, "/pro_item/remove.json", "item_id", "201").getIntValue("error_code"));
		assertEquals(Reply.NOT_FOUND, StubServer.call(101, "/pro/item/new.json", "item_name", "x", "item_type", "其他",
				"tech_type", "其他", "item_price", "1", "item_period", "1", "item_desc", "x").getIntValue("error_code"));
		assertTrue(Store.get().items.containsKey(201L));
	}

	@Test
	public void topicAndOrderScreensRefusedByTheServerLetTheLoadingGo() {
		StubHarness.loginAs(103);
		ConsultManageActivity manage = start(ConsultManageActivity.class, null, 0);
		NewConsultActivity form = edit(manage, 0);
		// The topic being edited is deleted behind the form's back, so the update is refused; the
		// loading indicator must go away and the form must stay open.
		Store.get().items.remove(((ItemList) list(manage, R.id.consultmanage_view).getItemAtPosition(0)).item_id);
		click(form, R.id.right);
		assertEquals("话题不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(form));
		assertFalse(form.isFinishing());

		// Deal 999 does not exist, so the detail screen gets an error reply and must also drop its
		// loading indicator.
		ConsultProOrderInfoActivity detail = start(ConsultProOrderInfoActivity.class, "deal_id", 999);
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(detail));

		// With user 103 gone from the store, every request is refused with the login toast.
		Store.get().users.remove(103L);
		manage = start(ConsultManageActivity.class, null, 0);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(manage));
	}

	// ---- job 4: orders received (ConsultOrderActivity, ConsultProOrderInfoActivity) ----

	private static int state(long dealId) {
		// Reads a deal's state straight from the stub store.
		return Store.get().deals.get(dealId).getIntValue("state");
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static void move(long uid, long dealId, int state) {
		// The move must be accepted by the server, or the test stops here.
		assertTrue(StubServer.call(uid, "/pro/deal/state_update.json", "deal_id", "" + dealId, "state", "" + state).getBooleanValue("result"));
	}

	@Test
	public void orderListAcceptsIgnoresCallsAndChatsAndTheBookerSeesTheAcceptance() {
		long accepted = book(101, 201);
		long ignored = book(101, 202);
		StubHarness.loginAs(103);
		ConsultOrderActivity orders = start(ConsultOrderActivity.class, null, 0);
		ListView open = list(orders, R.id.consultorder_view);
		// Both open bookings are listed newest first: row 0 is the later booking of item 202, row
		// 1 the one for 201.
		assertEquals(2, rows(open));
		assertEquals("等待确认", rowText(open, 0, R.id.consult_order_status));
		open.getChildAt(0).findViewById(R.id.consult_order_ignore).performClick();
		confirm("忽略");
		// Ignoring, after confirming, sets state 17; accepting the other sets state 2, and the
		// re-laid-out rows show their new labels.
		assertEquals(17, state(ignored));
		open.getChildAt(1).findViewById(R.id.consult_order_accept).performClick();
		confirm("接受");
		assertEquals(2, state(accepted));
		open = list(orders, R.id.consultorder_view);
		assertEquals("约见未通过", rowText(open, 0, R.id.consult_order_status));
		assertEquals("等待对方支付", rowText(open, 1, R.id.consult_order_status));
		StubHarness.screenshot(orders, "consult_order");

		open.getChildAt(1).findViewById(R.id.consult_order_phone).performClick();
		confirm("拨打电话");
		// After confirming, the phone button starts ACTION_CALL to the booker's number.
		Intent call = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		open.getChildAt(1).findViewById(R.id.consult_order_consult).performClick();
		Intent chat = shadowOf(orders).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The consult button opens a chat whose chat_id is the booker's uid.
		assertEquals(101, chat.getBundleExtra("bundle").getLong("chat_id"));

		StubHarness.loginAs(101);
		ConsultUserOrderInfoActivity booker = start(ConsultUserOrderInfoActivity.class, "deal_id", accepted);
		// The booker now sees the acceptance and the pay button.
		assertEquals("专家同意见面", text(booker, R.id.my_speialist_status));
		assertEquals(View.VISIBLE, booker.findViewById(R.id.pay).getVisibility());
	}

	@Test
	public void orderDetailConfirmsTheMeetingAndAStaleMoveIsRefused() {
		long paid = book(101, 201);
		// Accepted by 103 (state 2), then moved to 6 by the booker, so the detail screen offers to
		// confirm the meeting.
		move(103, paid, 2);
		move(101, paid, 6);
		long stale = book(101, 202);
		StubHarness.loginAs(103);
		ConsultProOrderInfoActivity detail = start(ConsultProOrderInfoActivity.class, "deal_id", paid);
		assertEquals("等待见面", text(detail, R.id.consult_order_status));
		assertEquals("确认已见面", text(detail, R.id.consult_order_accept));
		click(detail, R.id.consult_order_accept);
		confirm("见过面");
		// Confirming moves the deal to state 3 and hides the button.
		assertEquals(3, state(paid));
		assertEquals("已完成见面", text(detail, R.id.consult_order_status));
		assertEquals(View.GONE, detail.findViewById(R.id.consult_order_accept).getVisibility());
		StubHarness.screenshot(detail, "consult_pro_order_info");

		ConsultProOrderInfoActivity old = start(ConsultProOrderInfoActivity.class, "deal_id", stale);
		assertEquals("等待确认", text(old, R.id.consult_order_status));
		// The screen was opened while the deal was at state 1; moving it to 17 on the server makes
		// the screen's accept fail with a toast and leaves the state at 17.
		move(103, stale, 17);
		click(old, R.id.consult_order_accept);
		confirm("接受");
		assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
		assertEquals(17, state(stale));
		long other = book(101, 201);
		// The booker cannot accept, and the specialist cannot jump from 1 straight to 3: both get
		// CONFLICT, and the state stays 1.
		assertEquals(Reply.CONFLICT, StubServer.call(101, "/pro/deal/state_update.json", "deal_id", "" + other, "state", "2").getIntValue("error_code"));
		assertEquals(Reply.CONFLICT, StubServer.call(103, "/pro/deal/state_update.json", "deal_id", "" + other, "state", "3").getIntValue("error_code"));
		assertEquals(1, state(other));

		ConsultOrderActivity orders = start(ConsultOrderActivity.class, null, 0);
		assertEquals(2, rows(list(orders, R.id.consultorder_view)));
		// Switching to the completed tab loads it, hence the 1000 ms drain; its one row is the
		// ignored deal.
		orders.findViewById(R.id.complete).performClick();
		StubHarness.drain(1000);
		ListView done = list(orders, R.id.consult_complete_view);
		assertEquals(1, rows(done));
		assertEquals("约见未通过", rowText(done, 0, R.id.consult_order_status));
	}

	private static <T extends android.support.v4.app.Fragment> T fragment(ConsultOrderActivity orders, Class<T> type) {
		// Returns the first attached fragment of the type; these fragments load the two order
		// lists and are called directly below.
		for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void orderListsKeepTheirRowsWhenTheNextPageFailsAndEndLoadingOnAnErrorReply() {
		for (int i = 0; i < 11; i++) {
			// Eleven ignored and eleven open bookings, one more than a page of 10 in each tab.
			move(103, book(101, 201), 17);
			book(101, 202);
		}
		StubHarness.loginAs(103);
		ConsultOrderActivity orders = start(ConsultOrderActivity.class, null, 0);
		orders.findViewById(R.id.complete).performClick();
		StubHarness.drain(1000);
		int[][] lists = { { R.id.consultorder_view, R.id.consultorder_layout, R.id.tv_consultorder_net },
				{ R.id.consult_complete_view, R.id.consult_complete_layout, R.id.consult_complete_net } };
		PullableListView.OnLoadListener[] loaders = { fragment(orders, ConsultOrderFragment.class), fragment(orders, CompleteFragment.class) };
		for (int i = 0; i < lists.length; i++) {
			PullableListView list = (PullableListView) list(orders, lists[i][0]);
			assertEquals(10, rows(list));
			// offline makes the next-page request fail. It is reset right after the drain so that
			// later calls succeed. The first 10 rows, the list layout and the hidden network-error
			// view must all survive the failure.
			StubServer.offline = true;
			loaders[i].onLoadMore(list);
			StubHarness.drain();
			StubServer.offline = false;
			assertEquals(10, rows(list));
			assertEquals(View.VISIBLE, orders.findViewById(lists[i][1]).getVisibility());
			assertEquals(View.GONE, orders.findViewById(lists[i][2]).getVisibility());
		}

		// the server no longer knows the account: its error reply ends each list's loading indicator
		Store.get().users.remove(103L);
		// Opening the orders screen again asks the server as the removed user.
		orders = start(ConsultOrderActivity.class, null, 0);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(StubHarness.loading(fragment(orders, ConsultOrderFragment.class)));
		orders.findViewById(R.id.complete).performClick();
		StubHarness.drain(1000);
		assertFalse(StubHarness.loading(fragment(orders, CompleteFragment.class)));
	}

	// ---- job 5: the new-deal badge ----

	@Test
	public void aBookingRaisesTheBadgeUntilTheOrdersScreenIsOpened() {
		StubHarness.loginAs(103);
		MainActivity main = main();
		// A new booking by 101 must raise both the Mine badge and the specialist badge to 1 after
		// one unread-count round.
		book(101, 201);
		PollingManager.getInstance().fetchUnreadCount(main);
		StubHarness.drain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_count).getVisibility());
		assertEquals("1", text(main, R.id.mine_count));
		assertEquals(View.VISIBLE, main.findViewById(R.id.pro_count).getVisibility());
		assertEquals("1", text(main, R.id.pro_count));

		// Opening the orders entry hides both badges at once. A later round keeps them hidden
		// because the server's new-deal count is now 0.
		click(main, R.id.consult_order);
		assertEquals(View.GONE, main.findViewById(R.id.pro_count).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_count).getVisibility());
		ConsultOrderActivity orders = next(ConsultOrderActivity.class);
		assertEquals(1, rows(list(orders, R.id.consultorder_view)));
		PollingManager.getInstance().fetchUnreadCount(main);
		StubHarness.drain();
		assertEquals(View.GONE, main.findViewById(R.id.mine_count).getVisibility());
		assertEquals(0, StubServer.call(103, "/remind/unread_count.json").getIntValue("new_pro_deal_count"));
	}

	// ---- job 6: a topic from the specialist's own profile; ProInfoActivity's edit entry ----

	@Test
	public void ownProfileOpensATopicAndTheEditEntryLeadsToTheApplication() {
		StubHarness.loginAs(103);
		SpecialistInfoActivity profile = start(SpecialistInfoActivity.class, "item_id", 103);
		ListView topics = list(profile, R.id.speialist_pro_list);
		// Clicking the first of the specialist's own topics opens its topic screen with price and
		// duration formatted as shown.
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		SpecialistOrderActivity topic = next(SpecialistOrderActivity.class);
		assertEquals("高并发架构评审", text(topic, R.id.order_title));
		assertEquals("500元/次", text(topic, R.id.order_price));
		assertEquals("1.5小时", text(topic, R.id.order_time));

		JSONObject pro = Store.get().pros.get(103L);
		// With company, position and work time blank, ProInfoActivity's description prompts the
		// user to complete the profile, and its edit entry opens the application form.
		pro.put("pro_company", "");
		pro.put("pro_position", "");
		pro.put("pro_work_time", "");
		Object result = ResponseParser.parseResponse(ServiceMap.SPEIALISTINFO,
				StubServer.call(103, "/pro/show.json", "pro_uid", "103").toJSONString());
		ProInfoActivity info = Robolectric.buildActivity(ProInfoActivity.class,
				new Intent(app(), ProInfoActivity.class).putExtra("result", (Serializable) result)).setup().get();
		assertTrue(text(info, R.id.specialist_desc).startsWith("完善信息"));
		click(info, R.id.speialist_info);
		assertEquals("王强", text(next(BecomeSpeialistActivity.class), R.id.become_speialist_name));
		UserShowResult me = SqliteStore.INSTANCE.getThisUser(app());
		// With an empty profile picture, the same entry must lead to MineInfoActivity with type 0
		// instead.
		me.user_profile_pic = "";
		SqliteStore.INSTANCE.setUser(me, app());
		click(info, R.id.speialist_info);
		Intent profileForm = shadowOf(info).getNextStartedActivity();
		assertEquals(MineInfoActivity.class.getName(), profileForm.getComponent().getClassName());
		assertEquals(0, profileForm.getIntExtra("type", -1));
	}
}
