// Part of the stand-in for the app's API server (test sources only): deals (bookings), rewards, evaluations, bills.
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * A deal: a booker books a specialist's consult item (or rewards one specialist), in state 1.
 * States: 1 waiting for the specialist, 2 accepted (waiting for payment), 6 paid (waiting to
 * meet), 3 met, 4 evaluated by the booker, 17 ignored. The lists' state 102 is the open group
 * (1, 2, 6, and 3, which the booker's open list evaluates: MySpeialistFragment), 101 the
 * completed one (4, 5, 17). A move is allowed only as the screens offer it:
 * the specialist 1 -> 2 (accept), 1 -> 17 (ignore), 6 -> 3 (met); the booker 2 -> 6 (paid),
 * 3 -> 4 (evaluated).
 */
public final class DealApi {

	static final List<Integer> OPEN = Arrays.asList(1, 2, 6, 3);
	static final List<Integer> DONE = Arrays.asList(4, 5, 17);
	/** {from, to} moves of the specialist and of the booker. */
	static final int[][] PRO_MOVES = { { 1, 2 }, { 1, 17 }, { 6, 3 } };
	static final int[][] BOOKER_MOVES = { { 2, 6 }, { 3, 4 } };

	private DealApi() {
	}

	static void register() {
		StubServer.route("/pro_item/book.json", DealApi::book);
		StubServer.route("/pro/reward/new.json", DealApi::reward);
		StubServer.route("/pro_item/book_list.json", req -> list(req, "book_uid", "book_list"));
		StubServer.route("/pro/deal_list.json", req -> list(req, "pro_uid", "deal_list"));
		StubServer.route("/pro_item/deal/show.json", DealApi::show);
		StubServer.route("/pro/deal/state_update.json", DealApi::stateUpdate);
		StubServer.route("/pro/item/comment_new.json", DealApi::comment);
		StubServer.route("/pay/bill/add.json", DealApi::bill);
	}

	/**
	 * A new deal of the caller with a specialist, in state 1 (it counts in his new_pro_deal_count),
	 * and its card (msg_type 14) from the booker in their single chat: the row shows the other
	 * side, and a tap opens each side's order detail by deal_id.
	 */
	private static JSONObject newDeal(Req req, long proUid, long itemId, String itemName, int price, float period) {
		Store s = Store.get();
		long me = req.me();
		ProApi.approvedPro(s, proUid);
		if (proUid == me) {
			throw Reply.fail(Reply.FORBIDDEN, "不能预约自己");
		}
		JSONObject deal = s.deals.add(Reply.obj("pro_uid", proUid, "book_uid", me, "item_id", itemId, "item_name", itemName,
				"item_price", price, "item_period", period, "expect_time", req.need("expect_time"),
				"expect_location", req.need("expect_location"), "question", req.need("question"), "state", 1,
				"created_at", Store.now()));
		s.deliver(me, 0, 1, proUid, 14, "咨询订单：" + itemName, null, Reply.pick(view(s, deal, me), "deal_id", "pro_uid",
				"pro_username", "pro_user_profile_pic", "pro_short_desc", "book_uid", "book_username", "book_user_profile_pic", "order_state"));
		return deal;
	}

	/** Books a consult item: a deal with a snapshot of the item's name, price and period. */
	private static JSONObject book(Req req) {
		JSONObject item = Store.get().items.need(req.lng("item_id"), "咨询项目");
		return Reply.ok("deal_id", newDeal(req, item.getLongValue("uid"), item.getLongValue("item_id"), item.getString("item_name"),
				item.getIntValue("item_price"), item.getFloatValue("item_period")).getLongValue("deal_id"));
	}

	/** A reward: a deal when addressed to one specialist (pro_uid), else an open reward (types 10-12 may leave time, place and price empty). */
	private static JSONObject reward(Req req) {
		int price = req.num("reward_price", 0);
		float period = req.str("reward_period").isEmpty() ? 0 : Float.parseFloat(req.str("reward_period"));
		if (req.lng("pro_uid") != 0) {
			return Reply.ok("deal_id", newDeal(req, req.lng("pro_uid"), 0, "悬赏", price, period).getLongValue("deal_id"));
		}
		return Reply.ok("reward_id", Store.get().rewards.add(Reply.obj("uid", req.me(), "reward_type", req.num("reward_type", 0),
				"question", req.need("question"), "expect_time", req.str("expect_time"), "expect_location",
				req.str("expect_location"), "reward_price", price, "reward_period", period, "created_at", Store.now()))
				.getLongValue("reward_id"));
	}

	/** A phone number (the user's oid) as a number; 0 when it has none. */
	private static long phone(JSONObject user) {
		String oid = Store.text(user, "oid");
		return oid.matches("\\d{1,18}") ? Long.parseLong(oid) : 0;
	}

	/** A deal as the screens read it (ConsultOrder, MySpeialist and ConsultOrderInfoResult in one). */
	private static JSONObject view(Store s, JSONObject deal, long viewer) {
		JSONObject book = s.user(deal.getLongValue("book_uid"));
		JSONObject pro = s.pros.get(deal.getLongValue("pro_uid"));
		int state = deal.getIntValue("state");
		return Reply.pick(deal, "deal_id", "pro_uid", "book_uid", "item_id", "item_name", "item_price", "item_period",
				"expect_time", "expect_location", "question", "created_at")
				.fluentPutAll(Reply.pick(ProApi.proData(s, pro), "pro_username", "pro_user_profile_pic", "pro_short_desc"))
				.fluentPut("uid", deal.getLongValue("pro_uid")).fluentPut("pro_phone", phone(s.user(deal.getLongValue("pro_uid"))))
				.fluentPut("book_username", Store.text(book, "username")).fluentPut("book_user_profile_pic", Store.text(book, "user_profile_pic"))
				.fluentPut("book_user_position", Store.text(book, "position")).fluentPut("book_user_company_name", Store.text(book, "company_name"))
				.fluentPut("book_user_description", Store.text(book, "description")).fluentPut("book_user_phone", phone(book))
				.fluentPut("book_user_project_id", 0L).fluentPut("book_user_project_name", "")
				.fluentPut("order_state", state).fluentPut("book_state", state).fluentPut("is_pro", viewer == deal.getLongValue("pro_uid"));
	}

	/** The caller's deals as booker (side book_uid) or specialist (pro_uid) in group 102 or 101, newest first. */
	private static JSONObject list(Req req, final String side, String key) {
		Store s = Store.get();
		final long me = req.me();
		final List<Integer> group = req.num("state", 102) == 101 ? DONE : OPEN;
		JSONArray list = new JSONArray();
		for (Object deal : Reply.page(Store.newestFirst(s.deals.where(d -> d.getLongValue(side) == me
				&& group.contains(d.getIntValue("state"))), "created_at", "deal_id"), "deal_id", req, 10)) {
			list.add(view(s, (JSONObject) deal, me));
			if (side.equals("pro_uid")) {
				((JSONObject) deal).put("pro_seen", true);
			}
		}
		return Reply.ok(key, list);
	}

	/** One deal of the caller (booker or specialist); an error reply for anyone else. */
	private static JSONObject mine(Req req) {
		long me = req.me();
		JSONObject deal = Store.get().deals.need(req.lng("deal_id"), "订单");
		if (deal.getLongValue("book_uid") != me && deal.getLongValue("pro_uid") != me) {
			throw Reply.fail(Reply.FORBIDDEN, "无权查看该订单");
		}
		return deal;
	}

	private static JSONObject show(Req req) {
		return Reply.ok().fluentPutAll(view(Store.get(), mine(req), req.me()));
	}

	/** Moves the deal if the caller's side offers that move from its current state. */
	private static JSONObject stateUpdate(Req req) {
		JSONObject deal = mine(req);
		int from = deal.getIntValue("state");
		int to = req.num("state", 0);
		for (int[] move : deal.getLongValue("pro_uid") == req.me() ? PRO_MOVES : BOOKER_MOVES) {
			if (move[0] == from && move[1] == to) {
				deal.put("state", to);
				return Reply.ok();
			}
		}
		throw Reply.fail(Reply.CONFLICT, "订单状态不允许该操作");
	}

	/** The booker's evaluation of a met deal (state 3); it shows on the specialist's profile. */
	private static JSONObject comment(Req req) {
		JSONObject deal = mine(req);
		if (deal.getLongValue("book_uid") != req.me() || deal.getIntValue("state") != 3) {
			throw Reply.fail(Reply.CONFLICT, "该订单不能评价");
		}
		JSONObject c = Store.get().comments.add(Reply.obj("deal_id", deal.getLongValue("deal_id"), "from_uid", req.me(),
				"to_uid", deal.getLongValue("pro_uid"), "comment", req.need("text"),
				"evaluate_rate", Float.parseFloat(req.need("evaluate_rate")), "created_at", Store.now()));
		return Reply.ok("comment_id", c.getLongValue("comment_id"));
	}

	/** A payment bill of the caller's deal. */
	private static JSONObject bill(Req req) {
		JSONObject deal = mine(req);
		Store.get().bills.add(Reply.obj("uid", req.me(), "deal_id", deal.getLongValue("deal_id"), "bill_type", req.num("bill_type", 0),
				"trade_no", req.str("trade_no"), "trade_price", req.num("trade_price", 0), "product_name", req.str("product_name"),
				"product_desc", req.str("product_desc"), "seller", req.str("seller"), "remark", req.str("remark"), "created_at", Store.now()));
		return Reply.ok();
	}
}
