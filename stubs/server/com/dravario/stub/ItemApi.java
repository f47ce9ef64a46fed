// Part of the stand-in for the app's API server (test sources only): the specialist application and its review, consult items (pro/apply, pro/item/*, pro/sent_item_list, pro_item/remove).
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A specialist application is the caller's pros row (apply_state 1 under review, 2 approved,
 * 3 rejected with a remark); review() is the operator's decision. Items are the store's items
 * table, which pro/show and pro/public_timeline read too.
 */
public final class ItemApi {

	private static final String[] APPLY_FIELDS = { "pro_username", "pro_position", "pro_company", "pro_work_time",
			"pro_location", "avaliable_time", "pay_account", "pro_desc" };

	private ItemApi() {
	}

	static void register() {
		StubServer.route("/pro/apply.json", ItemApi::apply);
		StubServer.route("/pro/sent_item_list.json", ItemApi::sentItems);
		StubServer.route("/pro/item/new.json", req -> save(req, null));
		StubServer.route("/pro/item/update.json", req -> save(req, ownItem(req)));
		StubServer.route("/pro_item/remove.json", req -> {
			Store.get().items.remove(ownItem(req).getLongValue("item_id"));
			return Reply.ok();
		});
	}

	/** The operator's decision on uid's application: approved makes the user a specialist, else rejected with remark. */
	public static void review(long uid, boolean approved, String remark) {
		synchronized (Store.class) {
			Store s = Store.get();
			JSONObject pro = s.pros.need(uid, "专家申请");
			pro.put("apply_state", approved ? 2 : 3);
			pro.put("remark", approved ? "" : remark);
			pro.put("update_at", Store.now());
			s.user(uid).put("role_type", approved ? 1 : 0);
		}
	}

	/** Stores the sent fields on the caller's pros row; a new or rejected application goes under review. */
	private static JSONObject apply(Req req) {
		Store s = Store.get();
		long me = req.me();
		JSONObject values = Reply.obj("pro_user_profile_pic", req.str("pro_user_profile_pic"));
		for (String field : APPLY_FIELDS) {
			values.put(field, req.need(field));
		}
		values.put("pro_short_desc", values.get("pro_desc")); // the form has no short description of its own
		JSONObject pro = s.pros.containsKey(me) ? s.pros.get(me) : s.pros.add(Reply.obj("uid", me));
		pro.putAll(values);
		if (pro.getIntValue("apply_state") != 2) {
			pro.put("apply_state", 1);
			pro.put("remark", "");
		}
		pro.put("update_at", Store.now());
		return ProApi.info(s, me);
	}

	/** The caller's items, newest first, paged by item_id. */
	private static JSONObject sentItems(Req req) {
		final long me = req.me();
		JSONArray list = new JSONArray();
		for (Object item : Reply.page(Store.newestFirst(Store.get().items.where(i -> i.getLongValue("uid") == me),
				"created_at", "item_id"), "item_id", req, 10)) {
			list.add(Reply.pick((JSONObject) item, ProApi.ITEM_FIELDS));
		}
		return Reply.ok("item_list", list);
	}

	/** The item named by item_id; only its owner may change it. */
	private static JSONObject ownItem(Req req) {
		JSONObject item = Store.get().items.need(req.lng("item_id"), "话题");
		if (item.getLongValue("uid") != req.me()) {
			throw Reply.fail(Reply.FORBIDDEN, "不能修改别人的话题");
		}
		return item;
	}

	/** Creates (item null) or updates an item of the caller, who must be an approved specialist. */
	private static JSONObject save(Req req, JSONObject item) {
		Store s = Store.get();
		long me = ProApi.approvedPro(s, req.me()).getLongValue("uid");
		req.need("item_price");
		JSONObject values = Reply.obj("uid", me, "item_name", req.need("item_name"), "item_type", req.need("item_type"),
				"tech_type", req.need("tech_type"), "item_price", (int) req.lng("item_price"),
				"item_period", period(req.need("item_period")), "item_desc", req.need("item_desc"));
		if (item == null) {
			item = s.items.add(values.fluentPut("created_at", Store.now()));
		} else {
			item.putAll(values);
		}
		return Reply.ok("item_id", item.getLongValue("item_id"));
	}

	private static float period(String text) {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			throw Reply.fail(Reply.BAD_PARAM, "参数错误 item_period");
		}
	}
}
