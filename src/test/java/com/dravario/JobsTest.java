/*
 * Walks through the job screens: posting and managing jobs, handling applications with interview
 * invitations and refusals, notice templates, resume entries, company and project screens, and
 * endorsements. Each test logs in through StubHarness and opens screens with start, or with next,
 * which follows the intent the previous screen started. It then acts through set, click and
 * clickPopup and checks toasts, view text and the Store rows that StubServer wrote.
 * StubServer.offline is a static switch that makes requests fail; tearDown resets it, so a test
 * that stops early cannot leave later tests offline. Screens that return a result are opened with
 * nextForResult, and their result is handed back with receiveResult.
 */
package com.dravario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dravario.activity.ApplyListActivity;
import com.dravario.activity.ApplyListInfoActivity;
import com.dravario.activity.AuditionActivity;
import com.dravario.activity.ChattingActivity;
import com.dravario.activity.CompanyInfoActivity;
import com.dravario.activity.CreateCompanyActivity;
import com.dravario.activity.GiveBookActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.MineInfoActivity;
import com.dravario.activity.MyResumeActivity;
import com.dravario.activity.AddWorkExperienceActivity;
import com.dravario.activity.NoticeTemplateActivity;
import com.dravario.activity.PleaseFriendRecommendActivity;
import com.dravario.activity.PositionInfoActivity;
import com.dravario.activity.PositionManageActivity;
import com.dravario.activity.ProjectInfoActivity;
import com.dravario.activity.ProjectTypeActivity;
import com.dravario.activity.PublishActivity;
import com.dravario.activity.PulishJobActivity;
import com.dravario.activity.RedPackageActivity;
import com.dravario.activity.RefuseActivity;
import com.dravario.domain.ApplyJobList;
import com.dravario.response.JobInfoResult;
import com.dravario.stub.JobApi;
import com.dravario.stub.Store;
import com.dravario.stub.StubHarness;
import com.dravario.stub.StubServer;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.DateTimeDialog;
import com.dravario.view.PullableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: jobs, applications, interviews, notice templates, resume, company and project screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	@Before
	public void setUp() {
		StubHarness.setUp();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails partway, so the static offline switch never carries into the
		// next test.
		StubServer.offline = false;
	}

	/**
	 * After setup, two 1 s drains let a screen's delayed first load and its reply finish before
	 * the caller looks at it.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StubHarness.drain(1000);
		StubHarness.drain(1000);
		return activity;
	}

	/**
	 * Takes the intent the previous screen started and fails with a message naming that screen if
	 * there is none. It checks the target class, then starts the activity from that same intent,
	 * so the extras reach it unchanged.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * Returns the intent together with its request code, so the test can later pass the started
	 * screen's result back with receiveResult.
	 */
	private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> type) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		StubHarness.drain();
	}

	/**
	 * Clicks a view inside the popup window shown most recently, such as the more menu's entries
	 * or the degree choices.
	 */
	private static void clickPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		StubHarness.drain();
	}

	/** Rows of a list, without its header and footer views. */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void assertToast(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Whether the screen's loading indicator is showing. */

	private static MainActivity mine() {
		// Opens MainActivity on tab position 3, the Mine tab, which holds the job, resume and
		// company entries.
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_position", 3));
	}

	/**
	 * Builds a minimal application for the "apply" extra; every field not set here keeps its
	 * default.
	 */
	private static ApplyJobList apply(long applyId, long uid) {
		ApplyJobList apply = new ApplyJobList();
		apply.apply_id = applyId;
		apply.uid = uid;
		apply.job_title = "高级Android工程师";
		apply.work_city = "北京";
		return apply;
	}

	/**
	 * An intent carrying one Serializable extra, for screens that read a row passed from a list.
	 */
	private static Intent with(Class<?> type, String key, java.io.Serializable value) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
	}

	@Test
	public void job1_postAJobFromMineWithItsFieldChecks() {
		StubHarness.loginAs(101);
		MainActivity main = mine();
		click(main, R.id.add_position);
		PulishJobActivity post = next(main, PulishJobActivity.class);
		set(post, R.id.job_title, "产品设计师");
		set(post, R.id.low_salary, "0");
		set(post, R.id.hight_salary, "20");
		set(post, R.id.city, "北京");
		set(post, R.id.location, "海淀区");
		set(post, R.id.book_desc, "设计移动端产品");
		// A minimum salary of 0 is rejected before any request is sent.
		click(post, R.id.right);
		assertToast("最低工资不能是0");
		set(post, R.id.low_salary, "25");
		// With a minimum of 25 and a maximum of 20, the ordering check fails.
		click(post, R.id.right);
		assertToast("最高工资能不能小于最低工资");
		set(post, R.id.low_salary, "15");
		StubHarness.screenshot(post, "PulishJobActivity");
		click(post, R.id.right);
		assertToast("发布成功");
		assertTrue(post.isFinishing());
		JSONObject job = Store.get().jobs.where(j -> "产品设计师".equals(j.getString("job_title"))).get(0);
		assertEquals(101L, job.getLongValue("uid"));
		// The two salary fields are joined into one stored string: 15 and 20 give "15k~20k".
		assertEquals("15k~20k", job.getString("salary"));
		// The job is tied to company 501, the company that user 101 already has.
		assertEquals(501L, job.getLongValue("company_id"));

		// a user with no company is sent to create one first
		StubHarness.loginAs(102);
		MainActivity other = mine();
		click(other, R.id.add_position);
		assertToast("请先创建一个项目");
		next(other, CompanyInfoActivity.class);
	}

	@Test
	public void postJobTakesALargeSalaryAndAFailedPostOrUpdateEndsTheSpinner() {
		StubHarness.loginAs(101);
		PulishJobActivity post = start(PulishJobActivity.class, new Intent());
		set(post, R.id.job_title, "数据分析师");
		set(post, R.id.low_salary, "30000000000");
		set(post, R.id.hight_salary, "20");
		set(post, R.id.city, "北京");
		set(post, R.id.location, "海淀区");
		set(post, R.id.book_desc, "分析用户行为数据");
		click(post, R.id.right);
		assertToast("最高工资能不能小于最低工资");
		set(post, R.id.low_salary, "15");
		// With the server offline, the failed post shows the network toast and the loading
		// indicator is turned off again.
		StubServer.offline = true;
		click(post, R.id.right);
		assertToast("网络连接失败");
		assertFalse(StubHarness.loading(post));

		// A JobInfoResult passed as "positionmanage" opens the same screen in edit mode, so the
		// right-hand action sends an update instead of a new post.
		JobInfoResult job = new JobInfoResult();
		job.job_id = 401;
		job.job_title = "高级Android工程师";
		job.salary = "20k~35k";
		job.work_city = "北京";
		job.location = "朝阳区";
		job.job_desc = "负责客户端架构";
		PulishJobActivity edit = start(PulishJobActivity.class, with(PulishJobActivity.class, "positionmanage", job));
		click(edit, R.id.right);
		assertToast("网络连接失败");
		assertFalse(StubHarness.loading(edit));
	}

	@Test
	public void job2_manageJobsEditAndTakeDownRemovesTheOpenedRow() {
		StubHarness.loginAs(101);
		// Eleven jobs are created for user 101, enough to spill past the first page of 10.
		for (int i = 1; i <= 11; i++) {
			StubServer.call(101, "/job/create.json", "job_title", "职位" + i, "salary", "10k~20k", "work_city", "北京",
					"location", "朝阳区", "job_desc", "描述" + i);
		}
		MainActivity main = mine();
		click(main, R.id.position_manage);
		PositionManageActivity manage = next(main, PositionManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.position_view);
		assertEquals(10, rows(list));
		// onLoadMore is called directly instead of scrolling to the footer.
		manage.onLoadMore((PullableListView) list);
		StubHarness.drain();
		// The two pages together hold 12 rows, one more than the 11 created here, so the user
		// already had a job.
		assertEquals(12, rows(list));

		// The list has no header and shows the newest first (职位11, 职位10, 职位9), so position 2 is
		// 职位9.
		list.performItemClick(null, 2, 0);
		ShadowActivity.IntentForResult opened = nextForResult(manage, PositionInfoActivity.class);
		PositionInfoActivity info = start(PositionInfoActivity.class, opened.intent);
		String shown = StubHarness.screenshot(info, "PositionInfoActivity");
		assertTrue(shown, shown.contains("职位9") && shown.contains("10k~20k") && shown.contains("描述9"));
		// The detail screen receives the job id as a string extra, so it is parsed for the later
		// comparisons.
		long jobId = Long.parseLong(opened.intent.getStringExtra("id"));

		click(info, R.id.recommend_for_friend);
		// Recommending to a friend passes the whole job as the "result" extra, with the same
		// job_id.
		assertEquals(jobId, ((JobInfoResult) next(info, PleaseFriendRecommendActivity.class).getIntent().getSerializableExtra("result")).job_id);
		click(info, R.id.rl_position_more);
		clickPopup(R.id.red_package);
		next(info, RedPackageActivity.class);
		click(info, R.id.rl_position_more);
		clickPopup(R.id.edit);
		PulishJobActivity edit = next(info, PulishJobActivity.class);
		assertEquals("职位9", text(edit, R.id.job_title));
		// The edit form splits the stored "10k~20k" back into its fields, so the maximum reads
		// "20".
		assertEquals("20", text(edit, R.id.hight_salary));
		set(edit, R.id.job_title, "职位9（急招）");
		click(edit, R.id.right);
		assertToast("更新成功");
		assertEquals("职位9（急招）", Store.get().jobs.get(jobId).getString("job_title"));

		click(info, R.id.rl_position_more);
		clickPopup(R.id.delete);
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// Deleting sets the job's state to 1 and does not remove the row; the screen finishes with
		// RESULT_OK.
		assertEquals(1, Store.get().jobs.get(jobId).getIntValue("state"));
		// Handing RESULT_OK back to the manage screen removes the opened row locally, leaving 11
		// rows, none of them this job.
		shadowOf(manage).receiveResult(opened.intent, Activity.RESULT_OK, null);
		assertEquals(11, rows(list));
		for (int i = 0; i < 11; i++) {
			assertTrue(((com.dravario.domain.PositionManger) list.getAdapter().getItem(i)).job_id != jobId);
		}
		// another poster cannot take the job down
		assertEquals(false, StubServer.call(102, "/job/state_update.json", "job_id", "401", "state", "1").getBooleanValue("result"));
	}

	@Test
	public void manageJobsKeepsTheLoadedRowsWhenTheNextPageFails() {
		StubHarness.loginAs(101);
		for (int i = 1; i <= 11; i++) {
			StubServer.call(101, "/job/create.json", "job_title", "职位" + i, "salary", "10k~20k", "work_city", "北京",
					"location", "朝阳区", "job_desc", "描述" + i);
		}
		PositionManageActivity manage = start(PositionManageActivity.class, new Intent());
		PullableListView list = (PullableListView) manage.findViewById(R.id.position_view);
		StubServer.offline = true;
		manage.onLoadMore(list);
		StubHarness.drain();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.position_layout).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.tv_position_net).getVisibility());
		assertEquals(manage.getString(R.string.load_fail), ((TextView) ReflectionHelpers.getField(list, "stateTextView")).getText().toString());
		StubServer.offline = false;
		manage.onLoadMore(list);
		StubHarness.drain();
		assertEquals(12, rows(list));
	}

	@Test
	public void job3_applicationsShowThenInviteAndRefuse() {
		// Gives user 102 a resume with one work entry, for the application detail to show.
		StubServer.call(102, "/resume/update.json", "resume_data",
				"{\"work_experience_list\":[{\"company_name\":\"云帆网络\",\"position\":\"后端工程师\",\"start_time\":\"2015.03\",\"end_time\":\"至今\",\"description\":\"分布式存储\"}]}");
		// Users 102 and then 104 apply to job 401, so 104's application is the newer one.
		long toLi = JobApi.apply(102, 401).getLongValue("apply_id");
		long toChen = JobApi.apply(104, 401).getLongValue("apply_id");
		// A refusal template saved for user 101 before the refusal screen opens, so its reason
		// comes prefilled.
		StubServer.call(101, "/job/notice_template/update.json", "template_data", "{\"refuse_template\":{\"text\":\"很遗憾，职位已招满\"}}");
		StubHarness.loginAs(101);
		ApplyListActivity applies = start(ApplyListActivity.class, new Intent());
		ListView list = (ListView) applies.findViewById(R.id.apply_list_view);
		assertEquals(2, rows(list));
		// Applications are listed newest first, so 104's is at position 0 and 102's at position 1.
		assertEquals(toChen, ((ApplyJobList) list.getAdapter().getItem(0)).apply_id);

		list.performItemClick(null, 1, 0);
		ApplyListInfoActivity info = next(applies, ApplyListInfoActivity.class);
		String shown = StubHarness.screenshot(info, "ApplyListInfoActivity");
		assertTrue(shown, shown.contains("感兴趣：高级Android工程师") && shown.contains("李娜") && shown.contains("云帆网络"));
		click(info, R.id.apply_chat);
		// The chat button opens a chat with the applicant, uid 102.
		assertEquals(102L, shadowOf(info).getNextStartedActivity().getBundleExtra("bundle").getLong("chat_id"));
		click(info, R.id.audition);
		AuditionActivity audition = next(info, AuditionActivity.class);
		// The invitation theme is prefilled from the job title.
		assertEquals("高级Android工程师面试邀请", text(audition, R.id.theme));
		set(audition, R.id.time, "周五下午三点");
		click(audition, R.id.right);
		assertToast("面试邀请发送成功");
		// Sending the invitation sets the application's state to 1.
		assertEquals(1, Store.get().jobApplies.get(toLi).getIntValue("state"));

		RefuseActivity refuse = start(RefuseActivity.class, with(RefuseActivity.class, "apply", apply(toChen, 104)));
		String refusal = StubHarness.screenshot(refuse, "RefuseActivity");
		assertTrue(refusal, refusal.contains("很遗憾，职位已招满"));
		click(refuse, R.id.right);
		assertToast("拒绝通知发送成功");
		// Messages are keyed by an increasing id, so the largest key is the refusal just sent.
		JSONObject last = Store.get().messages.get(java.util.Collections.max(Store.get().messages.keySet()));
		// The thread key joins the two uids, poster first, then applicant.
		assertEquals("p:101:104", last.getString("thread"));
		assertEquals("很遗憾，职位已招满", last.getString("content"));

		// the applicant sees the invitation in the chat with the poster
		StubHarness.loginAs(102);
		Bundle bundle = new Bundle();
		bundle.putLong("chat_id", 101);
		bundle.putString("chat_name", "张伟");
		bundle.putInt("chat_type", 1);
		ChattingActivity chat = start(ChattingActivity.class, new Intent().putExtra("bundle", bundle));
		String chatShown = StubHarness.screenshot(chat, "interview-chat");
		assertTrue(chatShown, chatShown.contains("周五下午三点"));
	}

	@Test
	public void applicationDetailAndInvitationEndTheirSpinnerOnAFailure() {
		// User 101 applies to their own job, so the invitation later targets themselves.
		ApplyJobList own = apply(JobApi.apply(101, 401).getLongValue("apply_id"), 101);
		own.gender = "1";
		StubHarness.loginAs(101);
		StubServer.offline = true;
		// Offline, the detail load fails with the network toast and its loading indicator is
		// turned off.
		ApplyListInfoActivity info = start(ApplyListInfoActivity.class, with(ApplyListInfoActivity.class, "apply", own));
		assertToast("网络连接失败");
		assertFalse(StubHarness.loading(info));
		StubServer.offline = false;

		// the stand-in refuses a message to oneself, so the invitation reply carries no message
		AuditionActivity audition = start(AuditionActivity.class, with(AuditionActivity.class, "apply", own));
		click(audition, R.id.right);
		assertToast("不能给自己发消息");
		assertFalse(StubHarness.loading(audition));
		// On that failure the screen shows the refusal toast, ends its spinner and stays open.
		assertFalse(audition.isFinishing());
	}

	@Test
	public void job4_noticeTemplatesSaveBothTabsAndPrefillTheReplies() {
		StubHarness.loginAs(101);
		NoticeTemplateActivity notice = start(NoticeTemplateActivity.class, new Intent());
		// An empty interview form is rejected, and nothing is stored under interview_template.
		click(notice, R.id.right);
		assertToast("请输入面试地点");
		assertNull(Store.get().user(101).getJSONObject("notice_template").get("interview_template"));
		set(notice, R.id.audition_loc, "中关村大厦8层");
		set(notice, R.id.audition_constact, "王HR");
		set(notice, R.id.audition_phone, "010-12345678");
		set(notice, R.id.audition_remark, "带上作品集");
		click(notice, R.id.right);
		assertToast("更新成功");
		// Switching to the refusal tab moves the tab underline right by giving it a left margin.
		click(notice, R.id.my_no_audition);
		assertTrue(((ViewGroup.MarginLayoutParams) notice.findViewById(R.id.my_line).getLayoutParams()).leftMargin > 0);
		// The empty refusal text is checked locally, so the served count does not change.
		int served = StubServer.served();
		click(notice, R.id.right);
		assertToast("请输入拒绝内容");
		assertEquals(served, StubServer.served());
		set(notice, R.id.refuese_audition_content, "感谢关注，暂不合适");
		StubHarness.screenshot(notice, "NoticeTemplateActivity");
		click(notice, R.id.right);
		// Both tabs' templates are saved on the user's notice_template.
		JSONObject stored = Store.get().user(101).getJSONObject("notice_template");
		assertEquals("王HR", stored.getJSONObject("interview_template").getString("link_username"));
		assertEquals("感谢关注，暂不合适", stored.getJSONObject("refuse_template").getString("text"));

		long applyId = JobApi.apply(102, 401).getLongValue("apply_id");
		// A fresh application opens both reply screens with their fields prefilled from the saved
		// templates.
		AuditionActivity audition = start(AuditionActivity.class, with(AuditionActivity.class, "apply", apply(applyId, 102)));
		assertEquals("王HR", text(audition, R.id.constact));
		assertEquals("010-12345678", text(audition, R.id.phone));
		RefuseActivity refuse = start(RefuseActivity.class, with(RefuseActivity.class, "apply", apply(applyId, 102)));
		assertEquals("感谢关注，暂不合适", text(refuse, R.id.refuse_reason));
	}

	@Test
	public void job5_resumeEntriesAddEditDeleteAndSurviveAReload() {
		StubHarness.loginAs(101);
		// The controller is kept so that pause and resume can make the screen reload its lists.
		ActivityController<MyResumeActivity> controller = Robolectric.buildActivity(MyResumeActivity.class, new Intent()).setup();
		MyResumeActivity resume = controller.get();
		StubHarness.drain();
		StubHarness.screenshot(resume, "MyResumeActivity");
		ListView work = (ListView) resume.findViewById(R.id.work_experience);
		ListView edu = (ListView) resume.findViewById(R.id.edu_experience);
		// The user starts with one work entry.
		assertEquals(1, work.getAdapter().getCount());

		click(resume, R.id.add_work_experiences);
		AddWorkExperienceActivity add = next(resume, AddWorkExperienceActivity.class);
		click(add, R.id.right);
		assertToast("请输入公司名称");
		set(add, R.id.company_name, "云帆网络");
		set(add, R.id.company_position, "产品总监");
		click(add, R.id.company_go_time);
		// The positive button accepts the picker's current date as the start time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubHarness.drain();
		click(add, R.id.company_out_time);
		// The negative button on the end-time picker stores "至今" instead of a date.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubHarness.drain();
		assertEquals("至今", text(add, R.id.company_out_time));
		// The form is still missing its description, so it is rejected again.
		click(add, R.id.right);
		assertToast("请输入工作描述");
		set(add, R.id.company_position_desc, "负责产品线");
		StubHarness.screenshot(add, "AddWorkExperienceActivity");
		click(add, R.id.right);
		assertTrue(add.isFinishing());
		JSONArray works = Store.get().user(101).getJSONObject("resume").getJSONArray("work_experience_list");
		// The new entry is appended after the existing one, at index 1.
		assertEquals(2, works.size());
		assertEquals("至今", works.getJSONObject(1).getString("end_time"));

		// Pausing and resuming reloads the resume from the server, so the list now shows 2
		// entries.
		controller.pause().resume();
		StubHarness.drain();
		assertEquals(2, work.getAdapter().getCount());
		edu.performItemClick(null, 0, 0);
		AddWorkExperienceActivity editEdu = next(resume, AddWorkExperienceActivity.class);
		assertEquals("浙江大学", text(editEdu, R.id.edu_name));
		click(editEdu, R.id.edu_degree);
		// item_edu_state5 in the degree popup is the choice stored as the degree checked below.
		clickPopup(R.id.item_edu_state5);
		click(editEdu, R.id.right);
		JSONObject resumeRow = Store.get().user(101).getJSONObject("resume");
		assertEquals("硕士", resumeRow.getJSONArray("education_list").getJSONObject(0).getString("degree"));
		// Saving the education entry leaves the work entries untouched.
		assertEquals(2, resumeRow.getJSONArray("work_experience_list").size());

		controller.pause().resume();
		StubHarness.drain();
		work.performItemClick(null, 0, 0);
		AddWorkExperienceActivity editWork = next(resume, AddWorkExperienceActivity.class);
		// Deleting asks for confirmation in a dialog; clicking tv_sure sends the request.
		click(editWork, R.id.delete_work);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		StubHarness.drain();
		works = Store.get().user(101).getJSONObject("resume").getJSONArray("work_experience_list");
		assertEquals(1, works.size());
		// The entry left is the one added in this test, so the deleted one at position 0 was the
		// older entry.
		assertEquals("云帆网络", works.getJSONObject(0).getString("company_name"));
		controller.pause().resume();
		StubHarness.drain();
		assertEquals(1, work.getAdapter().getCount());
	}

	@Test
	public void resumeEntryDateInAnotherFormOpensThePickerAndAFailedDeleteCanBeRetried() {
		// The first entry's start time uses a dash where the others use a dot, to check that the
		// picker still opens for it.
		StubServer.call(101, "/resume/update.json", "resume_data", "{\"work_experience_list\":["
				+ "{\"company_name\":\"星火科技\",\"position\":\"产品经理\",\"start_time\":\"2012-07\",\"end_time\":\"至今\",\"description\":\"负责移动端产品\"},"
				+ "{\"company_name\":\"云帆网络\",\"position\":\"产品总监\",\"start_time\":\"2010.03\",\"end_time\":\"2012.06\",\"description\":\"负责产品线\"}]}");
		StubHarness.loginAs(101);
		MyResumeActivity resume = start(MyResumeActivity.class, new Intent());
		((ListView) resume.findViewById(R.id.work_experience)).performItemClick(null, 0, 0);
		AddWorkExperienceActivity edit = next(resume, AddWorkExperienceActivity.class);
		click(edit, R.id.company_go_time);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		picker.dismiss();

		click(edit, R.id.delete_work);
		StubServer.offline = true;
		// The confirmed delete fails offline, and the entry stays in place for a retry.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		StubHarness.drain();
		StubServer.offline = false;
		assertToast("网络连接失败");
		click(edit, R.id.delete_work);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		StubHarness.drain();
		JSONArray works = Store.get().user(101).getJSONObject("resume").getJSONArray("work_experience_list");
		// The retry removes the first entry and keeps the second.
		assertEquals(1, works.size());
		assertEquals("云帆网络", works.getJSONObject(0).getString("company_name"));
	}

	@Test
	public void datePickerReportsThePickedDayWithTheYearAndMonth() {
		Calendar start = Calendar.getInstance();
		// The dialog starts at 1 July 2015.
		start.set(2015, Calendar.JULY, 1);
		DateTimeDialog dialog = new DateTimeDialog(Robolectric.buildActivity(Activity.class).setup().get(), start.getTimeInMillis(), 0);
		final long[] picked = new long[1];
		dialog.setCallback(date -> picked[0] = date);
		dialog.show();
		NumberPicker day = (NumberPicker) dialog.findViewById(R.id.np_minute);
		// setValue does not call a NumberPicker's change listener, so the listener is called by
		// hand with the new value.
		day.setValue(20);
		shadowOf(day).getOnValueChangeListener().onValueChange(day, 1, 20);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubHarness.drain();
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(picked[0]);
		// Calendar months count from zero, so 6 is July: the day changes while the year and month
		// stay.
		assertEquals("2015 6 20", result.get(Calendar.YEAR) + " " + result.get(Calendar.MONTH) + " " + result.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void resumeAddAfterTheProfileRedirectStillOpensTheForm() {
		// A newly logged-in phone user has no name or photo yet, which is what triggers the
		// profile redirect.
		com.dravario.response.UserShowResult user = StubHarness.login("13900000009");
		MyResumeActivity resume = start(MyResumeActivity.class, new Intent());
		click(resume, R.id.add_edu_experiences);
		assertToast("请先补全个人信息");
		next(resume, MineInfoActivity.class);
		user.username = "周杰";
		user.user_profile_pic = "http://img.service.example/file/3";
		// Saving the completed profile locally is enough for the next add to open the form.
		SqliteStore.INSTANCE.setUser(user, resume);
		click(resume, R.id.add_edu_experiences);
		AddWorkExperienceActivity add = next(resume, AddWorkExperienceActivity.class);
		set(add, R.id.edu_name, "复旦大学");
		set(add, R.id.edu_position, "数学");
		((TextView) add.findViewById(R.id.edu_go_time)).setText("2010.09");
		((TextView) add.findViewById(R.id.edu_out_time)).setText("2014.07");
		((TextView) add.findViewById(R.id.edu_degree)).setText("本科");
		click(add, R.id.right);
		assertEquals("复旦大学", Store.get().user(user.uid).getJSONObject("resume").getJSONArray("education_list").getJSONObject(0).getString("college_name"));
	}

	/**
	 * Offline, the endorsement fails with the network toast, ends its spinner and leaves the
	 * screen open.
	 */
	@Test
	public void endorsementEndsItsSpinnerWhenTheRequestFails() {
		StubHarness.loginAs(102);
		GiveBookActivity book = start(GiveBookActivity.class, with(GiveBookActivity.class, "project_id", "501"));
		set(book, R.id.et_book, "团队靠谱，产品做得非常用心");
		StubServer.offline = true;
		click(book, R.id.tv_commit);
		assertToast("网络连接失败");
		assertFalse(StubHarness.loading(book));
		assertFalse(book.isFinishing());
	}

	@Test
	public void job6_companyShownPickedTypeSavedCreatedAndAProjectEndorsed() {
		StubHarness.loginAs(101);
		CompanyInfoActivity company = start(CompanyInfoActivity.class, new Intent());
		// User 101 already owns company 501, so the screen opens in view-and-edit mode.
		assertEquals("星火科技", text(company, R.id.company_name));
		click(company, R.id.company_product_type);
		ShadowActivity.IntentForResult typePick = nextForResult(company, ProjectTypeActivity.class);
		ProjectTypeActivity types = start(ProjectTypeActivity.class, typePick.intent);
		GridView grid = (GridView) types.findViewById(R.id.group_gridview);
		// Grid position 1 is the type "社交".
		grid.performItemClick(null, 1, 0);
		// The picker's own result code and intent are passed back to the company screen, which
		// shows the chosen type.
		shadowOf(company).receiveResult(typePick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("社交", text(company, R.id.company_product_type));
		set(company, R.id.company_advantage, "弹性工作");
		StubHarness.screenshot(company, "CompanyInfoActivity");
		click(company, R.id.right);
		assertToast("保存成功");
		assertEquals("社交", Store.get().companies.get(501L).getString("company_type"));
		assertEquals("弹性工作", Store.get().companies.get(501L).getString("company_advantage"));
		click(company, R.id.fix);
		next(company, PublishActivity.class);

		StubHarness.loginAs(102);
		CompanyInfoActivity create = start(CompanyInfoActivity.class, new Intent());
		// User 102 has no company, so the same screen opens titled for creating one.
		assertEquals("创建项目", text(create, R.id.title));
		click(create, R.id.fix);
		next(create, CreateCompanyActivity.class);
		click(create, R.id.right);
		assertToast("请输入项目名称");
		set(create, R.id.company_name, "云帆");
		click(create, R.id.right);
		// The created company is tied to user 102 in the Store, and its id is written into the
		// local user too.
		long created = Store.get().user(102).getLongValue("company_id");
		assertEquals(102L, Store.get().companies.get(created).getLongValue("uid"));
		assertEquals(created, SqliteStore.INSTANCE.getThisUser(create).company_id);

		ProjectInfoActivity project = start(ProjectInfoActivity.class, with(ProjectInfoActivity.class, "id", "401"));
		assertTrue(text(project, R.id.project_name).contains("高级Android工程师"));
		click(project, R.id.ly_friend);
		ShadowActivity.IntentForResult bookPick = nextForResult(project, GiveBookActivity.class);
		GiveBookActivity book = start(GiveBookActivity.class, bookPick.intent);
		set(book, R.id.et_book, "很好");
		click(book, R.id.tv_commit);
		// An endorsement under 10 characters is rejected.
		assertToast("背书内容至少10个字");
		set(book, R.id.et_book, "团队靠谱，产品做得非常用心");
		click(book, R.id.tv_commit);
		assertToast("背书成功");
		// Handing the result back makes the project screen reload its endorsements, which show the
		// endorser's name before the text.
		shadowOf(project).receiveResult(bookPick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		StubHarness.drain();
		assertTrue(text(project, R.id.book_list).contains("李娜：团队靠谱，产品做得非常用心"));
	}
}
