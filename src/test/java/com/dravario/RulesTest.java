package com.dravario;

import android.content.Context;
import android.os.Environment;

import com.dravario.domain.CharacterParser;
import com.dravario.domain.Chatting;
import com.dravario.domain.PinyinComparator;
import com.dravario.domain.SendChatMessage;
import com.dravario.domain.SortModel;
import com.dravario.response.ConstactResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;
import com.dravario.utils.sqlite.SqliteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the jobs rest on: reply mapping, the user's database, the contact order. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubHarness.setUp();
	}

	@Test
	public void responseParserMapsAListAndStopsAtAnErrorReply() {
		ResponseParser.setContext(context);
		String error = StubServer.call(0, "/user/login.json", "phone", "13800000001", "code", "0000").toJSONString();
		assertNull(ResponseParser.parseResponse(ServiceMap.LOGIN, error));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		ConstactResult friends = (ConstactResult) ResponseParser.parseResponse(ServiceMap.CONSTACT,
				StubServer.call(101, "/friends/list.json").toJSONString());
		List<String> names = new ArrayList<String>();
		for (SortModel model : friends.models) {
			names.add(model.uid + " " + model.username);
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("102 李娜", "103 王强"), names);
	}

	@Test
	public void sqliteStoreKeepsTheUserAndTheChatsOfTheLoggedInUser() {
		StubHarness.loginAs(101);
		SqliteStore store = SqliteStore.INSTANCE;
		UserShowResult me = store.getThisUser(context);
		assertEquals("101 13800000001 张伟 产品经理 星火科技 501", me.uid + " " + me.oid + " " + me.username + " " + me.position
				+ " " + me.company_name + " " + me.company_id);
		me.position = "产品总监";
		store.setUser(me, context);
		assertEquals("产品总监", store.getUser(101, context).position);

		for (long chatId = 102; chatId <= 103; chatId++) {
			Chatting chat = new Chatting();
			chat.chat_id = chatId;
			chat.chat_name = "chat " + chatId;
			chat.chat_type = 1;
			chat.update_at = chatId;
			chat.unread_count = 2;
			store.addChatting(context, chat);
		}
		Chatting again = store.selectInfo(context, "102");
		again.chat_id = 102;
		again.content = "最新一条";
		again.update_at = 200;
		store.addChatting(context, again);
		store.updateUnReadCount(context, 103);
		List<String> chats = new ArrayList<String>();
		for (Chatting chat : store.getChatting(context)) {
			chats.add(chat.chat_id + " " + chat.content + " " + chat.unread_count);
		}
		assertEquals(Arrays.asList("102 最新一条 2", "103 null 0"), chats);

		for (int i = 1; i <= 25; i++) {
			SendChatMessage message = new SendChatMessage();
			message.chat_id = 102;
			message.msg_id = i;
			message.content = "消息" + i;
			message.issend = i == 25 ? 2 : 1;
			store.addMessage(context, message);
		}
		List<SendChatMessage> page1 = store.find(context, "102", 1, 20);
		List<SendChatMessage> page2 = store.find(context, "102", 2, 20);
		assertEquals("20 消息25 2 / 5 消息5", page1.size() + " " + page1.get(0).content + " " + page1.get(0).issend
				+ " / " + page2.size() + " " + page2.get(0).content);

		StubHarness.loginAs(102);
		assertNull(store.getUser(101, context));
		assertEquals(0, store.getChatting(context).size());
	}

	@Test
	public void theUsersDatabaseOpensWithoutAnSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StubHarness.loginAs(101);
		assertEquals("张伟", SqliteStore.INSTANCE.getThisUser(context).username);
	}

	@Test
	public void contactsSortByThePinyinOfTheirNamesWithOthersLast() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zhangwei lvxiaoyu abc1", parser.getSelling("张伟") + " " + parser.getSelling("吕晓宇") + " " + parser.getSelling("abc1"));
		List<SortModel> models = new ArrayList<SortModel>();
		for (String name : new String[] { "赵敏", "9号", "李娜", "Anna", "王强", "陈静" }) {
			SortModel model = new SortModel();
			model.setUsername(name);
			// as the contact screens letter a name: the pinyin's first letter, upper case, or "#"
			String letter = parser.getSelling(name).substring(0, 1).toUpperCase();
			model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			models.add(model);
		}
		Collections.sort(models, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SortModel model : models) {
			names.add(model.getSortLetters() + model.getUsername());
		}
		assertEquals(Arrays.asList("AAnna", "C陈静", "L李娜", "W王强", "Z赵敏", "#9号"), names);
	}
}
