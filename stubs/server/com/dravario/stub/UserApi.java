// Part of the stand-in for the app's API server (test sources only): user/* (sign-in, profiles, cash, reports).
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;
import java.util.Set;

/**
 * Sign-in by SMS code (no SMS: the code is printed and readable through StubServer.smsCode),
 * profiles (the UserShowResult shape), the red-packet cash balance and feedback.
 */
public final class UserApi {

	private static final Random RANDOM = new Random();
	private static final String[] TEXT_FIELDS = { "username", "user_profile_pic", "description", "user_short_desc",
			"company_name", "position" };
	private static final String[] SHOWN_FIELDS = { "uid", "user_profile_pic", "created_at", "username", "description",
			"user_short_desc", "company_name", "position", "role_type", "gender", "age", "company_id", "oid_type",
			"invite_code", "has_pro_invited", "pro_invite_num" };

	private UserApi() {
	}

	static void register() {
		StubServer.route("/user/sms_code.json", UserApi::smsCode);
		StubServer.route("/user/login.json", UserApi::login);
		StubServer.route("/user/show.json", req -> show(Store.get(), req.lng("uid") != 0 ? req.lng("uid") : req.me(), req.uid()));
		StubServer.route("/user/new.json", UserApi::update);
		StubServer.route("/user/cash_value.json", req -> {
			Store.get().readStream(req.me(), 23);
			return Reply.ok("cash_value", Store.get().user(req.me()).getFloatValue("cash_value"));
		});
		StubServer.route("/user/cash/withdraw.json", UserApi::withdraw);
		StubServer.route("/user/report.json", req -> {
			Store.get().reports.add(Reply.obj("uid", req.uid(), "type", req.num("type", 0), "info", req.need("info"), "created_at", Store.now()));
			return Reply.ok();
		});
	}

	private static JSONObject smsCode(Req req) {
		String phone = req.need("phone");
		String code = String.format("%04d", RANDOM.nextInt(10000));
		Store.get().smsCodes.put(phone, code);
		System.out.println("sms stand-in: code " + code + " for " + phone);
		return Reply.ok();
	}

	/** The LOGIN reply: the user (created on first login) as UserShowResult, with uid and oid. */
	private static JSONObject login(Req req) {
		Store s = Store.get();
		String phone = req.need("phone");
		String code = req.str("code").trim();
		if (code.isEmpty()) {
			throw Reply.fail(Reply.WRONG_CODE, "请输入验证码");
		}
		if (!code.equals(s.smsCodes.get(phone))) {
			throw Reply.fail(Reply.WRONG_CODE, "验证码错误");
		}
		s.smsCodes.remove(phone);
		JSONObject user = s.userByPhone(phone);
		if (user == null) {
			user = s.users.add(Reply.obj("oid", phone, "oid_type", 1, "username",
					"用户" + phone.substring(Math.max(0, phone.length() - 4)), "created_at", Store.now()));
			user.put("invite_code", user.getLongValue("uid"));
		}
		return show(s, user.getLongValue("uid"), user.getLongValue("uid"));
	}

	/** A user as viewer sees it: is_friend and both_friends_list relative to viewer; oid only for oneself. */
	static JSONObject show(Store s, long uid, long viewer) {
		JSONObject user = s.user(uid);
		JSONObject shown = Reply.pick(user, SHOWN_FIELDS);
		for (String field : TEXT_FIELDS) {
			shown.put(field, user.getString(field) == null ? "" : user.getString(field));
		}
		if (viewer == uid) {
			shown.put("oid", user.getString("oid"));
		}
		JSONObject pro = s.pros.get(uid);
		shown.put("role_type", pro != null && pro.getIntValue("apply_state") == 2 ? 1 : user.getIntValue("role_type"));
		JSONObject resume = resume(user);
		shown.put("resume_data", resume);
		shown.put("is_exist", !resume.getJSONArray("work_experience_list").isEmpty());
		shown.put("is_complete", shown.getBooleanValue("is_exist") && !resume.getJSONArray("education_list").isEmpty());
		Set<Long> friends = s.friendsOf(uid);
		shown.put("is_friend", viewer != uid && friends.contains(viewer));
		JSONArray both = new JSONArray();
		for (long friend : friends) {
			if (viewer != uid && s.friendsOf(viewer).contains(friend)) {
				both.add(s.brief(friend));
			}
		}
		shown.put("both_friends_list", both);
		shown.put("endorse_pos_list", new JSONArray());
		shown.put("post_pos_list", new JSONArray());
		return Reply.ok().fluentPutAll(shown);
	}

	/** The user's resume, both lists always present. */
	static JSONObject resume(JSONObject user) {
		JSONObject resume = user.getJSONObject("resume");
		if (resume == null) {
			resume = Reply.obj("work_experience_list", new JSONArray(), "education_list", new JSONArray());
			user.put("resume", resume);
		}
		return resume;
	}

	/** user/new: the caller's profile; gender and age are kept as integer codes. */
	private static JSONObject update(Req req) {
		long me = req.me();
		JSONObject user = Store.get().user(me);
		user.put("username", req.need("username"));
		user.put("user_profile_pic", req.str("user_profile_pic"));
		user.put("gender", code(req.str("gender")));
		user.put("age", code(req.str("age")));
		user.put("position", req.str("position"));
		user.put("company_name", req.str("company"));
		user.put("description", req.str("description"));
		user.put("oid_type", req.num("oid_type", user.getIntValue("oid_type")));
		return show(Store.get(), me, me);
	}

	/** A number as typed ("男"/"女" as 1/2, digits as their value, anything else 0). */
	private static int code(String text) {
		String digits = text.replaceAll("[^0-9]", "");
		if (!digits.isEmpty()) {
			return Integer.parseInt(digits.length() > 9 ? digits.substring(0, 9) : digits);
		}
		return text.contains("男") ? 1 : text.contains("女") ? 2 : 0;
	}

	/** Debits the balance; more than the balance is refused. */
	private static JSONObject withdraw(Req req) {
		JSONObject user = Store.get().user(req.me());
		String account = req.need("alipay_account");
		String name = req.need("real_username");
		float value;
		try {
			value = Float.parseFloat(req.need("withdraw_value"));
		} catch (NumberFormatException e) {
			throw Reply.fail(Reply.BAD_PARAM, "提现金额有误");
		}
		float balance = user.getFloatValue("cash_value");
		if (value <= 0 || value > balance) {
			throw Reply.fail(Reply.NO_BALANCE, "余额不足");
		}
		user.put("cash_value", balance - value);
		Store.get().withdrawals.add(Reply.obj("uid", user.get("uid"), "withdraw_value", value, "alipay_account", account,
				"real_username", name, "created_at", Store.now()));
		return Reply.ok("cash_value", balance - value);
	}
}
