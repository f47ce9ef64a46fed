// Part of the stand-in for the app's API server (test sources only): friends/* (contacts and friend requests).
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Friend lists and requests. apply_state: 0 pending, 1 accepted (what the app writes after
 * agreeing). Accepting makes both users friends of each other.
 */
public final class FriendApi {

	private FriendApi() {
	}

	static void register() {
		StubServer.route("/friends/list.json", FriendApi::list);
		StubServer.route("/friends/apply.json", FriendApi::apply);
		StubServer.route("/friends/agree.json", FriendApi::agree);
		StubServer.route("/friends/apply_list.json", FriendApi::applyList);
	}

	private static JSONObject list(Req req) {
		Store s = Store.get();
		JSONArray friends = new JSONArray();
		for (long uid : s.friendsOf(req.me())) {
			friends.add(s.brief(uid));
		}
		return Reply.ok("friends_list", friends);
	}

	/** A request from the caller to to_uid; asking again renews the pending one. */
	private static JSONObject apply(Req req) {
		Store s = Store.get();
		long me = req.me();
		long to = req.lng("to_uid");
		JSONObject target = s.user(to);
		if (to == me) {
			throw Reply.fail(Reply.BAD_PARAM, "不能添加自己为好友");
		}
		if (s.friendsOf(me).contains(to)) {
			throw Reply.fail(Reply.CONFLICT, "你们已经是好友了");
		}
		String desc = req.str("short_desc");
		for (JSONObject row : s.applies.values()) {
			if (row.getLongValue("apply_uid") == me && row.getLongValue("to_uid") == to && row.getIntValue("apply_state") == 0) {
				row.put("short_desc", desc);
				row.put("created_at", Store.now());
				return Reply.ok("apply_id", row.get("apply_id"));
			}
		}
		JSONObject row = s.applies.add(Reply.obj("apply_uid", me, "to_uid", to, "short_desc", desc,
				"created_at", Store.now(), "apply_state", 0));
		s.push(to, 3, "新的好友申请", s.user(me).getString("username") + "请求添加你为好友", null);
		return Reply.ok("apply_id", row.get("apply_id"), "to_username", target.getString("username"));
	}

	/** Accepts a request addressed to the caller (and any pending one the caller sent back). */
	private static JSONObject agree(Req req) {
		Store s = Store.get();
		long me = req.me();
		JSONObject row = s.applies.need(req.lng("apply_id"), "好友申请");
		if (row.getLongValue("to_uid") != me) {
			throw Reply.fail(Reply.FORBIDDEN, "这不是发给你的申请");
		}
		long other = row.getLongValue("apply_uid");
		s.befriend(me, other);
		for (JSONObject r : s.applies.values()) {
			boolean pair = r.getLongValue("apply_uid") == other && r.getLongValue("to_uid") == me
					|| r.getLongValue("apply_uid") == me && r.getLongValue("to_uid") == other;
			if (pair && r.getIntValue("apply_state") == 0) {
				r.put("apply_state", 1);
			}
		}
		return Reply.ok();
	}

	/** All requests addressed to the caller, newest first, as NewFriend rows. */
	private static JSONObject applyList(Req req) {
		Store s = Store.get();
		final long me = req.me();
		JSONArray list = new JSONArray();
		for (JSONObject row : Store.newestFirst(s.applies.where(r -> r.getLongValue("to_uid") == me), "created_at", "apply_id")) {
			JSONObject from = s.brief(row.getLongValue("apply_uid"));
			list.add(Reply.obj("apply_id", row.get("apply_id"), "apply_uid", from.get("uid"),
					"apply_username", from.getString("username"), "apply_user_profile_pic", from.getString("user_profile_pic"),
					"short_desc", row.getString("short_desc"), "created_at", row.get("created_at"),
					"apply_state", row.get("apply_state")));
		}
		return Reply.ok("apply_list", list);
	}
}
