// Part of the stand-in for the app's API server (test sources only): job/*, my/job_post_list, my/apply_list, resume/*, company/*, endrose/*.
package com.dravario.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Jobs (owner uid, state 0 open / 1 taken down) with their company's fields, job applications
 * (job_applies: job_id, applicant uid, state), the poster's notice templates and the resume (kept
 * in the user row), companies (owner uid) and their endorsements (project_id = company_id).
 * The app has no apply screen: a run makes an application with apply(uid, jobId).
 */
public final class JobApi {

	private static final String[] JOB_FIELDS = { "job_title", "salary", "work_city", "location", "job_desc" };
	private static final String[] COMPANY_FIELDS = { "company_name", "company_type", "location", "company_stage",
			"company_advantage", "company_short_desc", "company_desc" };

	private JobApi() {
	}

	static void register() {
		StubServer.route("/job/show.json", req -> jobInfo(Store.get().jobs.need(req.lng("job_id"), "职位")));
		StubServer.route("/job/create.json", req -> {
			JSONObject user = Store.get().user(req.me());
			JSONObject job = Reply.obj("uid", user.get("uid"), "state", 0, "company_id", user.getLongValue("company_id"),
					"tags", new JSONArray(), "created_at", Store.now());
			return jobInfo(Store.get().jobs.add(edit(job, req, JOB_FIELDS)));
		});
		StubServer.route("/job/update.json", req -> jobInfo(edit(ownJob(req), req, JOB_FIELDS)));
		StubServer.route("/job/state_update.json", req -> {
			ownJob(req).fluentPut("state", req.num("state", 1)).put("last_offline_time", Store.now());
			return Reply.ok();
		});
		StubServer.route("/my/job_post_list.json", req -> {
			final long me = req.me();
			List<JSONObject> rows = Store.get().jobs.where(j -> j.getLongValue("uid") == me && j.getIntValue("state") == 0);
			return Reply.ok("job_list", Reply.page(Store.newestFirst(rows, "job_id", "job_id"), "job_id", req, 10));
		});
		StubServer.route("/my/apply_list.json", req -> {
			final long me = req.me();
			Store.get().readStream(me, 22);
			JSONArray list = new JSONArray();
			for (JSONObject a : Reply.page(Store.newestFirst(Store.get().jobApplies.where(a -> poster(a) == me), "apply_id",
					"apply_id"), "apply_id", req, 10).toJavaList(JSONObject.class)) {
				JSONObject shown = applyInfo(a);
				shown.put("user_company_name", shown.remove("company_name"));
				list.add(shown);
			}
			return Reply.ok("apply_list", list);
		});
		StubServer.route("/job/apply/show.json", req -> {
			JSONObject apply = Store.get().jobApplies.need(req.lng("apply_id"), "申请");
			if (req.me() != poster(apply) && req.me() != apply.getLongValue("uid")) {
				throw Reply.fail(Reply.FORBIDDEN, "无权查看该申请");
			}
			JSONObject shown = applyInfo(apply);
			shown.put("user_profile_pic", Store.text(Store.get().user(apply.getLongValue("uid")), "user_profile_pic"));
			shown.put("resume_data", UserApi.resume(Store.get().user(apply.getLongValue("uid"))));
			return Reply.ok().fluentPutAll(shown);
		});
		StubServer.route("/job/apply_state_update.json", req -> {
			JSONObject apply = Store.get().jobApplies.need(req.lng("apply_id"), "申请");
			if (req.me() != poster(apply)) {
				throw Reply.fail(Reply.FORBIDDEN, "无权处理该申请");
			}
			apply.put("state", req.num("state", 0));
			return Reply.ok();
		});
		StubServer.route("/job/notice_template/get.json", req -> Reply.ok("template_data", template(req.me())));
		StubServer.route("/job/notice_template/update.json", req -> {
			JSONObject template = template(req.me());
			template.putAll(JSON.parseObject(req.need("template_data")));
			return Reply.ok("template_data", template);
		});
		StubServer.route("/resume/get.json", req -> Reply.ok("resume_data", UserApi.resume(Store.get().user(req.me()))));
		StubServer.route("/resume/update.json", req -> {
			JSONObject data = JSON.parseObject(req.need("resume_data"));
			JSONObject resume = Reply.obj("work_experience_list", ids(data.getJSONArray("work_experience_list"), "experience_id"),
					"education_list", ids(data.getJSONArray("education_list"), "education_id"));
			Store.get().user(req.me()).put("resume", resume);
			return Reply.ok("resume_data", resume);
		});
		StubServer.route("/endrose/create.json", req -> {
			JSONObject user = Store.get().user(req.me());
			String content = req.need("content");
			if (content.length() < 10 || content.length() > 1000) {
				throw Reply.fail(Reply.BAD_PARAM, "内容需10到1000字");
			}
			Store.get().companies.need(req.lng("project_id"), "项目");
			Store.get().endorses.add(Reply.obj("project_id", req.lng("project_id"), "endorse_uid", user.get("uid"),
					"endorse_name", Store.text(user, "username"), "endorse_time", Store.now(), "endorse_content", content));
			return Reply.ok();
		});
		StubServer.route("/company/show.json", req -> {
			Store s = Store.get();
			final JSONObject company = s.companies.need(req.lng("company_id"), "项目");
			JSONObject founder = s.user(company.getLongValue("uid"));
			JSONArray positions = new JSONArray();
			for (JSONObject job : s.jobs.where(j -> j.getLongValue("company_id") == company.getLongValue("company_id")
					&& j.getIntValue("state") == 0)) {
				positions.add(jobInfo(job));
			}
			return Reply.ok("company_base_info", company, "company_founder", Reply.obj("company_id", company.get("company_id"),
					"founder_username", Store.text(founder, "username"), "founder_user_profile_pic",
					Store.text(founder, "user_profile_pic"), "founder_desc", Store.text(founder, "description")),
					"company_positions", positions);
		});
		StubServer.route("/company/create.json", req -> {
			JSONObject user = Store.get().user(req.me());
			JSONObject company = Store.get().companies.add(edit(Reply.obj("uid", user.get("uid")), req, COMPANY_FIELDS));
			user.put("company_id", company.get("company_id"));
			user.put("company_name", company.get("company_name"));
			return Reply.ok().fluentPutAll(company);
		});
		StubServer.route("/company/update.json", req -> {
			JSONObject company = Store.get().companies.need(req.lng("company_id"), "项目");
			if (company.getLongValue("uid") != req.me()) {
				throw Reply.fail(Reply.FORBIDDEN, "只能修改自己的项目");
			}
			Store.get().user(req.me()).put("company_name", edit(company, req, COMPANY_FIELDS).get("company_name"));
			return Reply.ok().fluentPutAll(company);
		});
	}

	/** A job application by uid to jobId (the app has no apply screen); the poster gets a notice in chat 22. */
	public static JSONObject apply(long uid, long jobId) {
		synchronized (Store.class) {
			Store s = Store.get();
			JSONObject job = s.jobs.need(jobId, "职位");
			JSONObject apply = s.jobApplies.add(Reply.obj("job_id", jobId, "uid", uid, "state", 0, "created_at", Store.now()));
			s.systemMessage(job.getLongValue("uid"), 22, "职位申请",
					Store.text(s.user(uid), "username") + "申请了" + job.getString("job_title"), null);
			return apply;
		}
	}

	/** Sets the fields from the request (the first one is required) and stamps update_at. */
	private static JSONObject edit(JSONObject row, Req req, String... fields) {
		req.need(fields[0]);
		for (String field : fields) {
			row.put(field, req.str(field).trim());
		}
		row.put("update_at", Store.now());
		return row;
	}

	private static JSONObject ownJob(Req req) {
		JSONObject job = Store.get().jobs.need(req.lng("job_id"), "职位");
		if (job.getLongValue("uid") != req.me()) {
			throw Reply.fail(Reply.FORBIDDEN, "只能管理自己的职位");
		}
		return job;
	}

	private static long poster(JSONObject apply) {
		return Store.get().jobs.need(apply.getLongValue("job_id"), "职位").getLongValue("uid");
	}

	/** The applicant and the job of an application, as ApplyInforResult and ApplyJobList share them. */
	private static JSONObject applyInfo(JSONObject apply) {
		JSONObject user = Store.get().user(apply.getLongValue("uid"));
		JSONObject job = Store.get().jobs.need(apply.getLongValue("job_id"), "职位");
		JSONObject shown = Reply.pick(apply, "apply_id", "uid", "state", "created_at");
		shown.putAll(Reply.pick(user, "username", "company_name", "position"));
		shown.put("gender", "" + user.getIntValue("gender"));
		shown.put("total_work_time", "" + workYears(user));
		shown.putAll(Reply.pick(job, "job_title", "work_city"));
		return shown;
	}

	/** Whole years since the earliest start_time ("yyyy.MM") of the user's work entries; 0 without any. */
	private static int workYears(JSONObject user) {
		int now = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		int first = now;
		for (JSONObject work : UserApi.resume(user).getJSONArray("work_experience_list").toJavaList(JSONObject.class)) {
			first = Math.min(first, Integer.parseInt(Store.text(work, "start_time").split("\\.")[0]));
		}
		return now - first;
	}

	/** The user's notice templates, made empty on first use. */
	private static JSONObject template(long uid) {
		JSONObject user = Store.get().user(uid);
		if (user.getJSONObject("notice_template") == null) {
			user.put("notice_template", new JSONObject(true));
		}
		return user.getJSONObject("notice_template");
	}

	/** The list with a fresh id under idKey in each entry; an empty list for a missing key. */
	private static JSONArray ids(JSONArray list, String idKey) {
		list = list == null ? new JSONArray() : list;
		for (Object entry : list) {
			((JSONObject) entry).put(idKey, Store.get().nextId());
		}
		return list;
	}

	/** A job as JobInfoResult: its row, its company's fields, its poster and endorsements. */
	static JSONObject jobInfo(final JSONObject job) {
		Store s = Store.get();
		JSONObject info = Reply.ok();
		info.putAll(job);
		JSONObject company = s.companies.get(job.getLongValue("company_id"));
		if (company != null) {
			info.putAll(Reply.pick(company, "company_id", "company_name", "company_logo", "company_type", "company_stage",
					"company_short_desc", "company_desc", "company_advantage", "product_name", "employee_num"));
		}
		JSONObject poster = s.user(job.getLongValue("uid"));
		info.put("invite_uid", poster.get("uid"));
		info.put("invite_username", Store.text(poster, "username"));
		info.put("invite_user_profile_pic", Store.text(poster, "user_profile_pic"));
		info.put("invite_user_short_desc", Store.text(poster, "user_short_desc"));
		info.put("endorse_list", s.endorses.where(e -> e.getLongValue("project_id") == job.getLongValue("company_id")));
		return info;
	}
}
