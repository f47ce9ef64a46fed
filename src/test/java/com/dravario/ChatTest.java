package com.dravario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dravario.activity.ApplyListActivity;
import com.dravario.activity.ChattingActivity;
import com.dravario.activity.ChattingInfoActivity;
import com.dravario.activity.ConsultProOrderInfoActivity;
import com.dravario.activity.ConsultUserOrderInfoActivity;
import com.dravario.activity.GetRedPacketActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.RedPacketShowActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.domain.Chatting;
import com.dravario.domain.SendChatMessage;
import com.dravario.stub.Reply;
import com.dravario.stub.Store;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.MessagePullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: chats, groups and red packets, through the screens and the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	private static final long ASSISTANT = 1506020000000001L;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		StubHarness.setUp();
	}

	@After
	public void tearDown() {
		StubServer.offline = false;
		for (ActivityController<?> controller : opened) {
			controller.destroy(); // stops ChattingActivity's poll timer
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		StubHarness.drain();
		return controller.get();
	}

	/**
	 * A chat opened as the Messages tab opens it (the "bundle" extra). Its 10-second poll timer is
	 * stopped so that the test runs each poll itself (tick), at the moment it chooses.
	 */
	private ChattingActivity chat(long chatId, int chatType, String name) {
		Bundle bundle = new Bundle();
		bundle.putLong("chat_id", chatId);
		bundle.putString("chat_user_profile_pic", "");
		bundle.putString("chat_name", name);
		bundle.putInt("chat_type", chatType);
		ChattingActivity chat = start(ChattingActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
				.putExtra("bundle", bundle));
		((Timer) ReflectionHelpers.getField(chat, "timer")).cancel();
		tick(chat);
		return chat;
	}

	/** One run of the chat's poll of /msg/chat.json. */
	private static void tick(ChattingActivity chat) {
		((TimerTask) ReflectionHelpers.getField(chat, "timerTask")).run();
		StubHarness.drain();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.id_chat_listView);
	}

	private static SendChatMessage item(ListView list, int position) {
		return (SendChatMessage) list.getAdapter().getItem(position);
	}

	/** Position of the first row of msg_type in the chat list. */
	private static int rowOf(ListView list, int msgType) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item(list, i).msg_type == msgType) {
				return i;
			}
		}
		throw new AssertionError("no row of msg_type " + msgType);
	}

	/** The on-screen row view of a position (the list is laid out by the screenshot first). */
	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject send(long from, long to, int msgType, String content, String extensions) {
		return StubServer.call(from, "/msg/new.json", "chat_type", "1", "chat_id", "" + to, "msg_type", "" + msgType,
				"content", content, "extensions", extensions);
	}

	private static Chatting localChat(long chatId) {
		for (Chatting c : SqliteStore.INSTANCE.getChatting(RuntimeEnvironment.getApplication())) {
			if (c.chat_id == chatId) {
				return c;
			}
		}
		return null;
	}

	private static int positionOf(ListView list, long chatId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Chatting) list.getAdapter().getItem(i)).chat_id == chatId) {
				return i;
			}
		}
		throw new AssertionError("no conversation " + chatId);
	}

	@Test
	public void job1_messagesTabOpensEachConversationTypeAndCountsDown() {
		StubHarness.loginAs(101);
		long group = StubServer.call(102, "/group/create.json", "group_name", "周末读书会", "to_uids", "101").getLongValue("group_id");
		StubServer.call(102, "/msg/new.json", "chat_type", "11", "chat_id", "" + group, "content", "大家好");
		Store.get().systemMessage(101, 22, "职位申请", "陈静申请了你的职位", null);
		Store.get().systemMessage(101, 0, "系统消息", "你的专家申请已通过", null);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 2));
		ListView list = (ListView) main.findViewById(R.id.message_view);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("6", text(main, R.id.message_unread));

		Object[][] cases = { { 102L, ChattingActivity.class }, { group, ChattingActivity.class }, { Store.SYSTEM_CHAT_ID, ChattingActivity.class },
				{ 22L, ApplyListActivity.class }, { 23L, GetRedPacketActivity.class } };
		int unread = 6;
		for (Object[] c : cases) {
			long chatId = (Long) c[0];
			list.performItemClick(null, positionOf(list, chatId), 0);
			StubHarness.drain();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
			if (c[1] == ChattingActivity.class) {
				assertEquals(chatId, next.getBundleExtra("bundle").getLong("chat_id"));
			}
			assertEquals(0, localChat(chatId).unread_count);
			assertEquals("" + --unread, text(main, R.id.message_unread));
		}
		// Their screens' own requests read the two streams, so the next chat_list poll keeps them read.
		start(ApplyListActivity.class, new Intent());
		start(GetRedPacketActivity.class, new Intent());
		assertEquals(0, Store.get().convs.get("101:22:22").getIntValue("unread_count"));
		assertEquals(0, Store.get().convs.get("101:23:23").getIntValue("unread_count"));
	}

	@Test
	public void job2_sendTextStoresSendingThenSentAndResendsAfterAFailure() {
		StubHarness.loginAs(101);
		ChattingActivity chat = chat(102, 1, "李娜");
		EditText input = (EditText) chat.findViewById(R.id.id_chat_msg);
		View sendButton = chat.findViewById(R.id.id_chat_send);
		sendButton.performClick();
		assertEquals("您还未填写消息呢!", ShadowToast.getTextOfLatestToast());

		input.setText("今晚七点见");
		sendButton.performClick();
		ListView list = list(chat);
		SendChatMessage mine = item(list, list.getAdapter().getCount() - 1);
		assertEquals(0, storedIssend(chat, mine.local_msgid));
		StubHarness.drain();
		assertEquals(1, storedIssend(chat, mine.local_msgid));
		assertEquals("", input.getText().toString());
		JSONObject stored = Store.get().messages.get(mine.msg_id);
		assertEquals("今晚七点见", stored.getString("content"));
		assertEquals(101L, stored.getLongValue("from_uid"));

		StubServer.offline = true;
		input.setText("收到请回复");
		sendButton.performClick();
		StubHarness.drain();
		StubServer.offline = false;
		SendChatMessage failed = item(list, list.getAdapter().getCount() - 1);
		assertEquals(2, storedIssend(chat, failed.local_msgid));
		StubHarness.screenshot(chat, "p4-chat-failed");
		View repeat = row(list, list.getAdapter().getCount() - 1).findViewById(R.id.repeat_icon);
		assertEquals(View.VISIBLE, repeat.getVisibility());
		repeat.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_sure).performClick();
		StubHarness.drain();
		assertEquals(1, storedIssend(chat, failed.local_msgid));
		assertEquals(1, Store.get().messages.where(m -> "收到请回复".equals(m.getString("content"))).size());
		assertTrue(StubHarness.screenshot(chat, "p4-chat-resent").contains("收到请回复"));
		assertEquals(View.GONE, row(list, list.getAdapter().getCount() - 1).findViewById(R.id.repeat_icon).getVisibility());
	}

	@Test
	public void job3_pollBringsThePeersMessagesAndPullDownLoadsOlderPagesFromSqlite() {
		StubHarness.loginAs(102);
		ChattingActivity peer = chat(101, 1, "张伟");
		((EditText) peer.findViewById(R.id.id_chat_msg)).setText("第1条");
		peer.findViewById(R.id.id_chat_send).performClick();
		StubHarness.drain();
		for (int i = 2; i <= 25; i++) {
			send(102, 101, 1, "第" + i + "条", "{}");
		}
		StubHarness.loginAs(101);
		ChattingActivity chat = chat(102, 1, "李娜");
		ListView list = list(chat);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("第6条", item(list, 0).content);
		assertEquals("第25条", item(list, 19).content);
		List<SendChatMessage> stored = SqliteStore.INSTANCE.find(chat, "102", 1, 100);
		assertEquals(26, stored.size());
		assertEquals("周末一起看看新版本？", stored.get(25).content);
		assertEquals("" + stored.get(0).msg_id, SqliteStore.INSTANCE.getUserConfig("102", chat));

		StubHarness.screenshot(chat, "p4-chat-bottom");
		send(102, 101, 1, "在吗？", "{}");
		tick(chat);
		assertEquals("在吗？", item(list, list.getAdapter().getCount() - 1).content);
		assertTrue(StubHarness.screenshot(chat, "p4-chat-polled").contains("在吗？"));

		MessagePullToRefreshLayout pull = (MessagePullToRefreshLayout) chat.findViewById(R.id.chatting_refresh_layout);
		pull.autoRefresh();
		StubHarness.drain(1000);
		assertEquals(27, list.getAdapter().getCount());
		assertEquals("周末一起看看新版本？", item(list, 0).content);
		pull.autoRefresh();
		StubHarness.drain(1000);
		assertEquals("全部加载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinceIdGivesTheOldestTwentyNewestFirstThenTheRestThenNothing() {
		for (int i = 1; i <= 25; i++) {
			send(102, 101, 1, "第" + i + "条", "{}");
		}
		JSONObject first = StubServer.call(101, "/msg/chat.json", "chat_type", "1", "chat_id", "102", "since_id", "0", "count", "20");
		JSONArray page = first.getJSONArray("msg_list");
		assertEquals(20, page.size());
		assertEquals("周末一起看看新版本？", page.getJSONObject(19).getJSONObject("msg_body").getString("content"));
		assertEquals("第19条", page.getJSONObject(0).getJSONObject("msg_body").getString("content"));
		assertEquals(page.getJSONObject(0).getLongValue("msg_id"), first.getLongValue("max_since_id"));
		JSONObject second = StubServer.call(101, "/msg/chat.json", "chat_type", "1", "chat_id", "102",
				"since_id", first.getString("max_since_id"), "count", "20");
		assertEquals(6, second.getJSONArray("msg_list").size());
		assertEquals("第25条", second.getJSONArray("msg_list").getJSONObject(0).getJSONObject("msg_body").getString("content"));
		JSONObject third = StubServer.call(101, "/msg/chat.json", "chat_type", "1", "chat_id", "102",
				"since_id", second.getString("max_since_id"), "count", "20");
		assertTrue(third.getJSONArray("msg_list").isEmpty());
		assertEquals(second.getLongValue("max_since_id"), third.getLongValue("max_since_id"));
	}

	@Test
	public void job4_interviewInvitationsAreAcceptedOrRefusedWithAReason() {
		String invite = "{\"apply_id\":1,\"interview_subject\":\"%s面试\",\"interview_time\":\"周五 14:00\","
				+ "\"interview_loc\":\"海淀区中关村\",\"link_username\":\"张伟\",\"link_tel\":\"13800000001\",\"remark\":\"带上作品\"}";
		long first = send(101, 102, 23, "面试邀请", String.format(invite, "一面")).getLongValue("msg_id");
		long second = send(101, 102, 23, "面试邀请", String.format(invite, "二面")).getLongValue("msg_id");
		StubHarness.loginAs(102);
		ChattingActivity chat = chat(101, 1, "张伟");
		ListView list = list(chat);
		assertTrue(StubHarness.screenshot(chat, "p4-chat-invites").contains("一面面试"));
		int firstRow = rowOf(list, 23);
		View row = row(list, firstRow);
		row.findViewById(R.id.refuse).performClick();
		((EditText) row.findViewById(R.id.refuse_reason)).setText("时间冲突，抱歉");
		row.findViewById(R.id.sure).performClick();
		StubHarness.drain();
		assertEquals(2, Store.get().messages.get(first).getJSONObject("ext").getIntValue("state"));
		assertEquals(1, Store.get().messages.where(m -> "时间冲突，抱歉".equals(m.getString("content"))
				&& m.getLongValue("from_uid") == 102).size());

		row(list, firstRow + 1).findViewById(R.id.accept).performClick();
		StubHarness.drain();
		assertEquals(1, Store.get().messages.get(second).getJSONObject("ext").getIntValue("state"));
		String shown = StubHarness.screenshot(chat, "p4-chat-invites-answered");
		assertTrue(shown.contains("已拒绝") && shown.contains("已接受"));
		assertEquals(2, item(list, firstRow).state);
	}

	@Test
	public void job4_aReusedInviteRowShowsThePendingInviteAsPending() {
		String invite = "{\"apply_id\":1,\"interview_subject\":\"%s面试\",\"interview_time\":\"周五 14:00\","
				+ "\"interview_loc\":\"海淀区中关村\",\"link_username\":\"张伟\",\"link_tel\":\"13800000001\",\"remark\":\"带上作品\"}";
		for (String round : new String[] { "一面", "二面", "三面" }) {
			send(101, 102, 23, "面试邀请", String.format(invite, round));
		}
		StubHarness.loginAs(102);
		ChattingActivity chat = chat(101, 1, "张伟");
		ListView list = list(chat);
		int first = rowOf(list, 23);
		View accepted = list.getAdapter().getView(first, null, list);
		accepted.findViewById(R.id.accept).performClick();
		StubHarness.drain();
		assertEquals(1, item(list, first).state);
		View refusing = list.getAdapter().getView(first + 1, null, list);
		refusing.findViewById(R.id.refuse).performClick();
		// the pending third invite bound into the accepted row, then into the row with the open refusal form
		for (View reused : new View[] { accepted, refusing }) {
			View row = list.getAdapter().getView(first + 2, reused, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.ly_audition).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.ly_fun).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.ly_state).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.ly_refuse).getVisibility());
		}
	}

	@Test
	public void job5_cardsOpenTheJobTheConsultOrderAndTheSpecialist() {
		send(101, 102, 12, "求推荐", "{\"job_id\":401}");
		long deal = StubServer.call(102, "/pro_item/book.json", "item_id", "201", "expect_time", "周六下午", "expect_location", "国贸",
				"question", "系统扩容").getLongValue("deal_id");
		Store.get().deliver(ASSISTANT, 0, 1, 102, 15, "为你推荐专家", null, Reply.obj("pro_uid", 104, "pro_username", "陈静",
				"pro_company", "青橙互动", "pro_position", "移动端负责人", "pro_work_time", "9"));
		StubHarness.loginAs(102);
		ChattingActivity chat = chat(101, 1, "张伟");
		ListView list = list(chat);
		assertTrue(StubHarness.screenshot(chat, "p4-chat-job-card").contains("求推荐高级Android工程师"));
		list.performItemClick(null, rowOf(list, 12), 0);
		Intent job = shadowOf(chat).getNextStartedActivity();
		assertEquals(RedPacketShowActivity.class.getName(), job.getComponent().getClassName());
		RedPacketShowActivity show = start(RedPacketShowActivity.class, job);
		String shown = StubHarness.screenshot(show, "p4-red-packet-show");
		assertTrue(shown.contains("高级Android工程师") && shown.contains("北京"));
		show.findViewById(R.id.apply_for).performClick();
		StubHarness.drain();
		assertEquals(1, Store.get().messages.where(m -> m.getLongValue("from_uid") == 102
				&& m.getString("content").contains("感兴趣，联系电话：13800000002")).size());
		assertTrue(show.isFinishing());

		ChattingActivity proChat = chat(103, 1, "王强");
		assertTrue(StubHarness.screenshot(proChat, "p4-chat-order-card").contains("王强"));
		list(proChat).performItemClick(null, rowOf(list(proChat), 14), 0);
		Intent order = shadowOf(proChat).getNextStartedActivity();
		assertEquals(ConsultUserOrderInfoActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(deal, order.getLongExtra("deal_id", 0));
		StubHarness.loginAs(103);
		ChattingActivity bookerChat = chat(102, 1, "李娜");
		assertTrue(StubHarness.screenshot(bookerChat, "p4-chat-order-card-pro").contains("李娜"));
		list(bookerChat).performItemClick(null, rowOf(list(bookerChat), 14), 0);
		Intent proOrder = shadowOf(bookerChat).getNextStartedActivity();
		assertEquals(ConsultProOrderInfoActivity.class.getName(), proOrder.getComponent().getClassName());
		assertTrue(StubHarness.screenshot(start(ConsultProOrderInfoActivity.class, proOrder), "p4-pro-order").contains("系统扩容"));

		StubHarness.loginAs(102);
		ChattingActivity assistant = chat(ASSISTANT, 1, "客服小助手");
		list(assistant).performItemClick(null, rowOf(list(assistant), 15), 0);
		Intent pro = shadowOf(assistant).getNextStartedActivity();
		assertEquals(SpecialistInfoActivity.class.getName(), pro.getComponent().getClassName());
		assertEquals(104L, pro.getLongExtra("item_id", 0));
	}

	@Test
	public void job5_anOrderCardWithoutTextStillShows() {
		StubServer.call(102, "/pro_item/book.json", "item_id", "201", "expect_time", "周六下午", "expect_location", "国贸",
				"question", "系统扩容");
		Store.get().messages.where(m -> m.getIntValue("msg_type") == 14).get(0).remove("content");
		StubHarness.loginAs(102);
		ChattingActivity proChat = chat(103, 1, "王强");
		assertTrue(StubHarness.screenshot(proChat, "p4-chat-order-card-no-text").contains("王强"));
	}

	@Test
	public void job6_groupInfoShowsMembersTogglesNoticeAndQuits() {
		long group = StubServer.call(102, "/group/create.json", "group_name", "周末读书会", "to_uids", "101,103").getLongValue("group_id");
		StubServer.call(102, "/msg/new.json", "chat_type", "11", "chat_id", "" + group, "content", "大家好");
		StubHarness.loginAs(101);
		ChattingActivity chat = chat(group, 11, "周末读书会");
		assertTrue(StubHarness.screenshot(chat, "p4-chat-group").contains("大家好"));
		chat.findViewById(R.id.right).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		ChattingInfoActivity info = start(ChattingInfoActivity.class, next);
		android.widget.GridView grid = (android.widget.GridView) info.findViewById(R.id.group_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(StubHarness.screenshot(info, "p4-chat-info").contains("周末读书会"));
		assertEquals(3, SqliteStore.INSTANCE.findGroupMember(info, "" + group).size());

		info.findViewById(R.id.group_notice).performClick();
		StubHarness.drain();
		assertEquals(1, Store.get().pushSetting(101, 1, "" + group));
		info.findViewById(R.id.group_notice).performClick();
		StubHarness.drain();
		assertEquals(0, Store.get().pushSetting(101, 1, "" + group));

		info.findViewById(R.id.quit).performClick();
		StubHarness.drain();
		assertFalse(Store.get().memberUids(group).contains(101L));
		assertNull(localChat(group));
		assertTrue(SqliteStore.INSTANCE.find(info, "" + group, 1, 20).isEmpty());
		assertTrue(info.isFinishing());
		shadowOf(chat).receiveResult(next, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(chat.isFinishing());
	}

	@Test
	public void job7_longPressDeletesAConversation() {
		StubHarness.loginAs(101);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("tab_position", 2));
		ListView list = (ListView) main.findViewById(R.id.message_view);
		StubHarness.screenshot(main, "p4-messages");
		int position = positionOf(list, 102);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.getListView().performItemClick(null, 0, 0);
		StubHarness.drain();
		assertNull(localChat(102));
		assertTrue(SqliteStore.INSTANCE.find(main, "102", 1, 20).isEmpty());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void job8_redPacketCashWithdrawsAndRefusesMoreThanTheBalance() {
		StubHarness.loginAs(101);
		GetRedPacketActivity cash = start(GetRedPacketActivity.class, new Intent());
		assertEquals("60.0", text(cash, R.id.cash_value));
		cash.findViewById(R.id.get).performClick();
		assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
		cash.findViewById(R.id.cash_50_btn).performClick();
		cash.findViewById(R.id.get).performClick();
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		((EditText) cash.findViewById(R.id.alipay)).setText("zhangwei@alipay.example");
		cash.findViewById(R.id.get).performClick();
		assertEquals("请输入您的名字", ShadowToast.getTextOfLatestToast());
		((EditText) cash.findViewById(R.id.name)).setText("张伟");
		StubHarness.screenshot(cash, "p4-red-packet-cash");
		cash.findViewById(R.id.get).performClick();
		StubHarness.drain();
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		assertTrue(cash.isFinishing());
		assertEquals(10f, Store.get().user(101).getFloatValue("cash_value"), 0.001);

		GetRedPacketActivity again = start(GetRedPacketActivity.class, new Intent());
		assertEquals("10.0", text(again, R.id.cash_value));
		assertEquals("zhangwei@alipay.example", text(again, R.id.alipay));
		again.findViewById(R.id.cash_30_btn).performClick();
		assertEquals("", text(again, R.id.money));
		again.findViewById(R.id.cash_10_btn).performClick();
		StubServer.call(101, "/user/cash/withdraw.json", "withdraw_value", "5", "alipay_account", "a", "real_username", "张伟");
		again.findViewById(R.id.get).performClick();
		StubHarness.drain();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertEquals(5f, Store.get().user(101).getFloatValue("cash_value"), 0.001);
	}

	/** issend of the stored row of a sent message (0 sending, 1 sent, 2 failed). */
	private static int storedIssend(Activity chat, long localMsgId) {
		for (SendChatMessage m : SqliteStore.INSTANCE.find(chat, "102", 1, 100)) {
			if (m.local_msgid == localMsgId) {
				return m.issend;
			}
		}
		throw new AssertionError("no stored row " + localMsgId);
	}
}
