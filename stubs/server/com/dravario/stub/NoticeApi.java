// Part of the stand-in for the app's API server (test sources only): remind/*, settings/push/*, push/* (counters and notifications).
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Unread counters, the per-chat notification switch (set_type 1, set_key = chat_id; 0 = notify,
 * non-zero = do not disturb) and the pushes NoticeService polls.
 */
public final class NoticeApi {

	private NoticeApi() {
	}

	static void register() {
		StubServer.route("/remind/unread_count.json", NoticeApi::unreadCount);
		StubServer.route("/settings/push/get.json", req -> Reply.ok("set_value",
				Store.get().pushSetting(req.me(), req.num("set_type", 1), req.need("set_key"))));
		StubServer.route("/settings/push/set.json", req -> {
			Store.get().pushSettings.put(req.me() + ":" + req.num("set_type", 1) + ":" + req.need("set_key"), req.num("set_value", 0));
			return Reply.ok();
		});
		StubServer.route("/push/get.json", NoticeApi::pushes);
	}

	/** Pending friend requests to the caller, and deals waiting for the caller as specialist (state 1) not yet in his pro/deal_list. */
	private static JSONObject unreadCount(Req req) {
		Store s = Store.get();
		final long me = req.me();
		return Reply.ok("new_friends_apply_count",
				s.applies.where(r -> r.getLongValue("to_uid") == me && r.getIntValue("apply_state") == 0).size(),
				"new_pro_deal_count", s.deals.where(d -> d.getLongValue("pro_uid") == me && d.getIntValue("state") == 1 && !d.getBooleanValue("pro_seen")).size());
	}

	/** The caller's pushes after max_since_id, oldest first, and the new maximum. */
	private static JSONObject pushes(Req req) {
		final long me = req.me();
		final long since = req.lng("max_since_id");
		JSONArray list = new JSONArray();
		long max = since;
		for (JSONObject push : Store.get().pushes.where(p -> p.getLongValue("uid") == me && p.getLongValue("push_id") > since)) {
			list.add(Reply.pick(push, "push_id", "push_title", "push_text", "show_url", "ext_type", "ext"));
			max = Math.max(max, push.getLongValue("push_id"));
		}
		return Reply.ok("pushes", list, "max_since_id", max);
	}
}
