/*
 * Opens every activity declared in the manifest with extras shaped like those its callers send.
 * User 101 is logged in, and the objects passed come either from stub replies through
 * ResponseParser or from fastjson literals. A table maps each screen name to its Intent. Every
 * manifest activity must appear in the table; each entry is then set up, the stub's pending
 * replies are drained, the screen is checked for not finishing, optionally drawn to a file, and
 * torn down. Problems are collected rather than thrown, so one run reports every broken screen and
 * a single assertion compares the joined list with "".
 */
package com.dravario;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.dravario.activity.*;
import com.dravario.activity.playgeekniu.*;
import com.dravario.domain.ApplyJobList;
import com.dravario.domain.ItemList;
import com.dravario.domain.MySpeialist;
import com.dravario.domain.NewFriend;
import com.dravario.response.JobInfoResult;
import com.dravario.response.MyResumeResult;
import com.dravario.response.NewFriendResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.SpeialistInfoResult;
import com.dravario.response.UserShowResult;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Every activity of the manifest opens with the extras its callers send. With -Dscreens.dir=DIR
 * each screen is also drawn to DIR/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	@Before
	public void setUp() {
		StubHarness.setUp();
	}

	/**
	 * Parses with fastjson; the literals in this file use unquoted keys and single quotes, which
	 * this parse accepts.
	 */
	private static <T> T obj(Class<T> type, String json) {
		return JSON.parseObject(json, type);
	}

	/**
	 * keysAndValues alternates key and value. An odd count throws at the missing value. Each value
	 * goes to the putExtra overload of its runtime type, so a receiver reading getLongExtra finds
	 * 901L as a long and getIntExtra finds 0 as an int.
	 */
	private static Intent intent(Class<? extends Activity> cls, Object... keysAndValues) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			Object value = keysAndValues[i + 1];
			if (value instanceof String) {
				intent.putExtra(key, (String) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof Long) {
				intent.putExtra(key, (Long) value);
			} else if (value instanceof Bundle) {
				intent.putExtra(key, (Bundle) value);
			} else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty() && ((ArrayList<?>) value).get(0) instanceof String) {
				intent.putStringArrayListExtra(key, (ArrayList<String>) value);
			} else {
				intent.putExtra(key, (Serializable) value);
			}
		}
		return intent;
	}

	/**
	 * Wraps one Serializable in a Bundle, for screens whose Intent carries a Bundle extra with the
	 * object inside it.
	 */
	private static Bundle bundle(String key, Serializable value) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, value);
		return bundle;
	}

	@Test
	public void everyActivityOpensWithItsCallersExtras() {
		// loginAs returns the logged-in user, whose username, oid and profile picture fill several
		// extras below.
		UserShowResult me = StubHarness.loginAs(101);
		// Built from stub replies through ResponseParser, so these objects carry the fields the
		// app itself would have parsed.
		JobInfoResult job = (JobInfoResult) ResponseParser.parseResponse(ServiceMap.JOBINFO,
				StubServer.call(101, "/job/show.json", "job_id", "401").toJSONString());
		ApplyJobList apply = obj(ApplyJobList.class, "{apply_id:801,uid:104,username:'陈静',job_id:401,job_title:'高级Android工程师',"
				+ "work_city:'北京',gender:'2',total_work_time:'9',position:'移动端负责人'}");
		MyResumeResult resume = (MyResumeResult) ResponseParser.parseResponse(ServiceMap.MYRESUME,
				StubServer.call(101, "/user/show.json", "uid", "101").toJSONString());
		ItemList item = obj(ItemList.class, "{uid:103,item_id:201,item_name:'高并发架构评审',item_desc:'评审你的系统架构',tech_type:'后端',"
				+ "item_type:'架构',item_price:500,item_period:1.5}");
		SpeialistInfoResult pro = obj(SpeialistInfoResult.class, "{uid:103,pro_username:'王强',pro_location:'北京',avaliable_time:'周末全天',"
				+ "pro_position:'首席架构师',pro_company:'海川数据',pro_work_time:'12年',pro_short_desc:'高并发系统架构',pro_price:500,pro_period:1}");
		pro.item_list = new ArrayList<ItemList>(Arrays.asList(item));
		MySpeialist deal = obj(MySpeialist.class, "{deal_id:901,pro_uid:103,pro_username:'王强',item_id:201,item_name:'高并发架构评审',"
				+ "item_price:500,item_period:1.5,expect_time:'周六',expect_location:'北京',question:'系统扛不住高峰',book_state:2,uid:101}");
		NewFriendResult newFriends = new NewFriendResult();
		newFriends.friends = Arrays.asList(obj(NewFriend.class, "{apply_id:701,apply_uid:104,apply_username:'陈静',short_desc:'我是陈静，想认识一下'}"));
		UserShowResult friend = (UserShowResult) ResponseParser.parseResponse(ServiceMap.USERSHOW,
				StubServer.call(101, "/user/show.json", "uid", "102").toJSONString());
		// Chat extras for user 102 with chat_type 1, shared by the chat, chat info and red-packet
		// screens.
		Bundle chat = new Bundle();
		chat.putLong("chat_id", 102);
		chat.putString("chat_user_profile_pic", friend.user_profile_pic);
		chat.putString("chat_name", friend.username);
		chat.putInt("chat_type", 1);

		// A LinkedHashMap keeps the table order, so screens open and report in the order listed.
		// The key is also the failure label and the screenshot name.
		Map<String, Intent> screens = new LinkedHashMap<String, Intent>();
		screens.put("MainActivity", intent(MainActivity.class, "tab_position", 0));
		screens.put("AboutActivity", intent(AboutActivity.class));
		screens.put("AddWorkExperienceActivity", intent(AddWorkExperienceActivity.class, "result", resume, "position", 0, "type", 2, "from", 2));
		screens.put("ApplyListActivity", intent(ApplyListActivity.class));
		screens.put("ApplyListInfoActivity", intent(ApplyListInfoActivity.class, "apply", apply));
		screens.put("AuditionActivity", intent(AuditionActivity.class, "apply", apply));
		screens.put("BecomeSpeialistActivity", intent(BecomeSpeialistActivity.class));
		screens.put("BothFriendActivity", intent(BothFriendActivity.class, "both_friend", new ArrayList<UserShowResult>(Arrays.asList(friend))));
		screens.put("ChangAccentActivity", intent(ChangAccentActivity.class));
		screens.put("ChattingActivity", intent(ChattingActivity.class, "bundle", chat));
		screens.put("ChattingInfoActivity", intent(ChattingInfoActivity.class, "bundle", chat, "group_id", "301", "group_name", "求推荐高级Android工程师"));
		screens.put("ChoosePayActivity", intent(ChoosePayActivity.class, "bundle", bundle("myspeialist", deal)));
		screens.put("CompanyInfoActivity", intent(CompanyInfoActivity.class));
		screens.put("ConstactActivity", intent(ConstactActivity.class, "result", job));
		screens.put("ConsultManageActivity", intent(ConsultManageActivity.class));
		screens.put("ConsultOrderActivity", intent(ConsultOrderActivity.class));
		screens.put("ConsultProOrderInfoActivity", intent(ConsultProOrderInfoActivity.class, "deal_id", 901L));
		screens.put("ConsultUserOrderInfoActivity", intent(ConsultUserOrderInfoActivity.class, "deal_id", 901L));
		screens.put("CreateCompanyActivity", intent(CreateCompanyActivity.class));
		screens.put("CreateMeActivity", intent(CreateMeActivity.class));
		screens.put("DiscussSpeialistActivity", intent(DiscussSpeialistActivity.class, "deal_id", 901L, "result", deal, "uid", 103L));
		screens.put("DravaRioAuthenticationActivity", intent(DravaRioAuthenticationActivity.class));
		screens.put("ExamineResultFialActivity", intent(ExamineResultFialActivity.class, "remark", "资料不完整"));
		screens.put("ExamineResultSuccessActivity", intent(ExamineResultSuccessActivity.class));
		screens.put("FixNameActivity", intent(FixNameActivity.class, "name", me.username));
		screens.put("FriendApplyActivity", intent(FriendApplyActivity.class, "uid", "104", "from_type", 0));
		screens.put("GetRedPacketActivity", intent(GetRedPacketActivity.class));
		screens.put("GiveBookActivity", intent(GiveBookActivity.class, "project_id", "401"));
		screens.put("ImagePagerActivity", intent(ImagePagerActivity.class, "image_urls",
				new ArrayList<String>(Arrays.asList(me.user_profile_pic)), "image_index", 0));
		screens.put("LatelyConversationActivity", intent(LatelyConversationActivity.class, "result", job));
		screens.put("LoginActivity", intent(LoginActivity.class));
		screens.put("LoginMobileActivity", intent(LoginMobileActivity.class));
		screens.put("MineInfoActivity", intent(MineInfoActivity.class, "result", bundle("result", me)));
		// A second entry for the same class under another key covers its other way of being
		// opened, with only a "type" extra.
		screens.put("MineInfoActivity-complete", intent(MineInfoActivity.class, "type", 0));
		screens.put("MyCollectionActivity", intent(MyCollectionActivity.class));
		screens.put("MyConstactActivity", intent(MyConstactActivity.class));
		screens.put("MyResumeActivity", intent(MyResumeActivity.class));
		screens.put("MySettingActivity", intent(MySettingActivity.class));
		screens.put("MySpeialistActivity", intent(MySpeialistActivity.class));
		screens.put("NewConsultActivity", intent(NewConsultActivity.class, "speialistpublic", item));
		screens.put("NewFriendActivity", intent(NewFriendActivity.class, "bundle", bundle("result", newFriends)));
		screens.put("NoticeTemplateActivity", intent(NoticeTemplateActivity.class));
		screens.put("OrderSpeialistContentActivity", intent(OrderSpeialistContentActivity.class, "SpeialistService", item, "result", pro, "type", 1));
		screens.put("PleaseFriendRecommendActivity", intent(PleaseFriendRecommendActivity.class, "result", job));
		screens.put("PositionInfoActivity", intent(PositionInfoActivity.class, "id", "401", "from_type", 1));
		screens.put("PositionManageActivity", intent(PositionManageActivity.class));
		screens.put("ProInfoActivity", intent(ProInfoActivity.class, "result", pro));
		screens.put("ProjectInfoActivity", intent(ProjectInfoActivity.class, "id", "401"));
		screens.put("ProjectTypeActivity", intent(ProjectTypeActivity.class));
		screens.put("PublishActivity", intent(PublishActivity.class));
		screens.put("PulishJobActivity", intent(PulishJobActivity.class, "positionmanage", job));
		screens.put("RedPackageActivity", intent(RedPackageActivity.class, "result", job));
		// Long.parseLong runs while the table is built, outside the try below, so a non-numeric
		// oid fails the whole test rather than one screen.
		screens.put("RedPacketShowActivity", intent(RedPacketShowActivity.class, "bundle", chat, "job_id", 401L, "from_uid", 102L,
				"phone", Long.parseLong(me.oid), "chat_id", 102L, "chat_type", 1, "my_name", me.username));
		screens.put("RefuseActivity", intent(RefuseActivity.class, "apply", apply));
		screens.put("SpecialistInfoActivity", intent(SpecialistInfoActivity.class, "item_id", 103L));
		screens.put("SpecialistOrderActivity", intent(SpecialistOrderActivity.class, "SpeialistService", item, "result", pro));
		screens.put("SuggestionFeedBackActivity", intent(SuggestionFeedBackActivity.class));
		screens.put("UserShowActivity", intent(UserShowActivity.class, "uid", "102", "from_type", 1));
		screens.put("WebViewActivity", intent(WebViewActivity.class, "url", "http://m.service.example/event/1", "title", "活动"));
		screens.put("XuanShuangSpeialistActivity", intent(XuanShuangSpeialistActivity.class, "type", 1, "pro_uid", 103L));
		screens.put("PlayDravaRio", intent(PlayDravaRio.class));
		screens.put("PlayDravaRio1", intent(PlayDravaRio1.class));
		screens.put("PlayDravaRio2", intent(PlayDravaRio2.class, "type", 1));
		screens.put("PlayDravaRio3", intent(PlayDravaRio3.class));
		screens.put("PlayDravaRio4", intent(PlayDravaRio4.class, "type", 10));
		screens.put("PlayDravaRio5", intent(PlayDravaRio5.class));
		screens.put("PlayDravaRio6", intent(PlayDravaRio6.class));
		screens.put("PlayDravaRio7", intent(PlayDravaRio7.class));
		screens.put("PlayDravaRio8", intent(PlayDravaRio8.class));

		List<String> failures = new ArrayList<String>();
		List<String> tabled = new ArrayList<String>();
		// ActivityInfo.name holds the fully qualified class name, so the table's component class
		// names are collected in the same form for contains.
		for (Intent intent : screens.values()) {
			tabled.add(intent.getComponent().getClassName());
		}
		for (ActivityInfo info : manifestActivities()) {
			// A manifest activity without an entry fails the test, so adding an activity means
			// adding a row here.
			if (!tabled.contains(info.name)) {
				failures.add(info.name + ": not in the table");
			}
		}
		// Without -Dscreens.dir the property is null and no screenshots are taken.
		String screensDir = System.getProperty("screens.dir");
		for (Map.Entry<String, Intent> screen : screens.entrySet()) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) classOf(screen.getValue());
			try {
				// setup() runs the activity through create, start and resume; drain then delivers
				// the stub's queued replies, so loading that starts on open is exercised too.
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, screen.getValue()).setup();
				StubHarness.drain();
				// A screen that finishes during startup did not stay open with the extras given,
				// and counts as a failure.
				if (controller.get().isFinishing()) {
					failures.add(screen.getKey() + ": finished");
				}
				if (screensDir != null) {
					System.out.println("== " + screen.getKey() + "\n" + StubHarness.screenshot(controller.get(), screen.getKey()));
				}
				// Each screen is destroyed before the next opens, so it cannot leave itself
				// running across entries.
				controller.pause().stop().destroy();
			} catch (Throwable e) {
				e.printStackTrace();
				failures.add(screen.getKey() + ": " + e);
			}
		}
		// Comparing with "" prints every collected failure, one per line, when the test fails.
		assertEquals("", String.join("\n", failures));
	}

	/**
	 * GET_ACTIVITIES is needed for PackageInfo.activities to be filled; the app's own package name
	 * cannot be missing, so that case is rethrown unchecked.
	 */
	private static ActivityInfo[] manifestActivities() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Resolves the class named in the Intent's component; a missing class is rethrown unchecked.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
