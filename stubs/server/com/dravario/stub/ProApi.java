// Part of the stand-in for the app's API server (test sources only): pro/* (specialists; more pro/* handlers belong here).
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dravario.utils.RequestSigner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The public list of approved specialists (apply_state 2) with their items and the banners, and
 * the caller's own specialist application.
 */
public final class ProApi {

	static final String[] PRO_FIELDS = { "pro_username", "pro_user_profile_pic", "pro_position", "pro_company",
			"pro_work_time", "avaliable_time", "pro_short_desc", "pro_location", "pro_desc" };
	static final String[] ITEM_FIELDS = { "uid", "item_id", "item_name", "item_desc", "tech_type", "item_price",
			"item_period", "item_type", "created_at" };

	private ProApi() {
	}

	static void register() {
		StubServer.route("/pro/public_timeline.json", ProApi::publicTimeline);
		StubServer.route("/pro/info/get.json", req -> info(Store.get(), req.me()));
		StubServer.route("/pro/show.json", ProApi::show);
		StubServer.route("/pro/favor/add.json", ProApi::favorAdd);
		StubServer.route("/pro/favor/remove.json", ProApi::favorRemove);
		StubServer.route("/pro/favor/list.json", ProApi::favorList);
		StubServer.route("/activity/pro/recommend_list.json", ProApi::recommendList);
	}

	/** Refuses a request whose "sign" is not RequestSigner's MD5 of the other params sorted, plus "&key=APP_KEY". */
	static void checkSign(Req req) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(req.params).entrySet()) {
			if (!e.getKey().equals("sign")) {
				text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		text.append("&key=").append(RequestSigner.APP_KEY);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			if (!String.format("%032x", new BigInteger(1, md5)).equals(req.str("sign"))) {
				throw Reply.fail(Reply.BAD_SIGN, "签名错误");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject publicTimeline(Req req) {
		checkSign(req);
		Store s = Store.get();
		JSONArray pros = new JSONArray();
		for (Object pro : Reply.page(Store.newestFirst(s.pros.where(p -> p.getIntValue("apply_state") == 2), "update_at", "uid"), "uid", req, 10)) {
			pros.add(publicPro(s, (JSONObject) pro));
		}
		JSONArray banners = new JSONArray();
		for (JSONObject banner : s.banners.values()) {
			banners.add(Reply.pick(banner, "refer_id", "show_url", "schema", "picurl"));
		}
		return Reply.ok("pro_list", pros, "top_list", banners);
	}

	/** A specialist as SpeialistPublic: profile, items, the items' tech types as tags, deal count. */
	static JSONObject publicPro(Store s, JSONObject pro) {
		final long uid = pro.getLongValue("uid");
		JSONObject row = proData(s, pro).fluentPut("uid", uid)
				.fluentPut("user_short_desc", Store.text(s.user(uid), "user_short_desc"))
				.fluentPut("update_at", pro.getLongValue("update_at"))
				.fluentPut("order_count", s.deals.where(d -> d.getLongValue("pro_uid") == uid).size());
		JSONArray items = new JSONArray();
		JSONArray tags = new JSONArray();
		for (JSONObject item : s.items.where(i -> i.getLongValue("uid") == uid)) {
			items.add(Reply.pick(item, ITEM_FIELDS));
			if (item.getString("tech_type") != null && !tags.contains(item.getString("tech_type"))) {
				tags.add(item.getString("tech_type"));
			}
		}
		return row.fluentPut("item_list", items).fluentPut("item_tag_list", tags);
	}

	/** The Speialist fields of a specialist row; name and picture default to the user's own. */
	static JSONObject proData(Store s, JSONObject pro) {
		JSONObject user = s.user(pro.getLongValue("uid"));
		JSONObject data = new JSONObject(true);
		for (String field : PRO_FIELDS) {
			data.put(field, Store.text(pro, field));
		}
		if (data.getString("pro_username").isEmpty()) {
			data.put("pro_username", Store.text(user, "username"));
		}
		if (data.getString("pro_user_profile_pic").isEmpty()) {
			data.put("pro_user_profile_pic", Store.text(user, "user_profile_pic"));
		}
		return data;
	}

	/** uid's specialist application as BecomeSpeialistResult (apply_state 0 when there is none). */
	static JSONObject info(Store s, long uid) {
		JSONObject pro = s.pros.get(uid);
		if (pro == null) {
			return Reply.ok("apply_state", 0, "remark", "");
		}
		return Reply.ok("apply_state", pro.getIntValue("apply_state"), "remark", Store.text(pro, "remark"),
				"pro_data", proData(s, pro).fluentPut("pay_account", Store.text(pro, "pay_account")));
	}

	/** An approved specialist's row; an error reply otherwise. */
	static JSONObject approvedPro(Store s, long uid) {
		JSONObject pro = s.pros.need(uid, "专家");
		if (pro.getIntValue("apply_state") != 2) {
			throw Reply.fail(Reply.NOT_FOUND, "专家不存在");
		}
		return pro;
	}

	/** SpeialistInfoResult: the public row plus price, favoured by the caller, and the evaluations. */
	private static JSONObject show(Req req) {
		Store s = Store.get();
		final long uid = req.lng("pro_uid");
		final long me = req.uid();
		JSONObject pro = approvedPro(s, uid);
		JSONArray comments = new JSONArray();
		float rates = 0;
		for (JSONObject c : Store.newestFirst(s.comments.where(c -> c.getLongValue("to_uid") == uid), "created_at", "comment_id")) {
			rates += c.getFloatValue("evaluate_rate");
			JSONObject from = s.user(c.getLongValue("from_uid"));
			comments.add(Reply.pick(c, "comment_id", "from_uid", "to_uid", "comment", "created_at")
					.fluentPut("from_username", Store.text(from, "username"))
					.fluentPut("from_user_profile_pic", Store.text(from, "user_profile_pic")));
		}
		return Reply.ok().fluentPutAll(publicPro(s, pro)).fluentPutAll(Reply.pick(pro, "pro_price", "pro_period"))
				.fluentPut("is_favored", s.favors.where(f -> f.getLongValue("uid") == me && f.getLongValue("pro_uid") == uid).isEmpty() ? 0 : 1)
				.fluentPut("comment_list", comments).fluentPut("cmt_count", comments.size())
				.fluentPut("evaluate_rate", comments.isEmpty() ? 0 : rates / comments.size());
	}

	/** Favours a specialist once; a repeat gives the same favor_id. */
	private static JSONObject favorAdd(Req req) {
		Store s = Store.get();
		final long me = req.me();
		final long uid = approvedPro(s, req.lng("pro_uid")).getLongValue("uid");
		List<JSONObject> mine = s.favors.where(f -> f.getLongValue("uid") == me && f.getLongValue("pro_uid") == uid);
		JSONObject favor = mine.isEmpty() ? s.favors.add(Reply.obj("uid", me, "pro_uid", uid, "created_at", Store.now())) : mine.get(0);
		return Reply.ok("favor_id", favor.getLongValue("favor_id"));
	}

	/** type 0: refer_id is a favor_id of the caller; type 1: refer_id is the specialist's uid. */
	private static JSONObject favorRemove(Req req) {
		final long me = req.me();
		final long refer = req.lng("refer_id");
		final boolean byPro = req.num("type", 0) == 1;
		List<JSONObject> rows = Store.get().favors.where(f -> f.getLongValue("uid") == me
				&& f.getLongValue(byPro ? "pro_uid" : "favor_id") == refer);
		if (rows.isEmpty()) {
			throw Reply.fail(Reply.NOT_FOUND, "收藏不存在");
		}
		Store.get().favors.remove(rows.get(0).getLongValue("favor_id"));
		return Reply.ok();
	}

	/** The caller's favourites, newest first, as CollectionMySpeialist. */
	private static JSONObject favorList(Req req) {
		Store s = Store.get();
		final long me = req.me();
		JSONArray list = new JSONArray();
		for (Object f : Reply.page(Store.newestFirst(s.favors.where(r -> r.getLongValue("uid") == me), "created_at", "favor_id"), "favor_id", req, 10)) {
			JSONObject favor = (JSONObject) f;
			list.add(Reply.pick(proData(s, s.pros.get(favor.getLongValue("pro_uid"))), "pro_username", "pro_user_profile_pic", "pro_location", "pro_short_desc")
					.fluentPutAll(Reply.pick(favor, "favor_id", "pro_uid", "created_at")));
		}
		return Reply.ok("favor_list", list);
	}

	/** The curated specialists of a quiz answer key (seed table recommends: {type, uids}). */
	private static JSONObject recommendList(Req req) {
		Store s = Store.get();
		final String type = req.need("type");
		JSONArray list = new JSONArray();
		for (JSONObject r : s.recommends.where(r -> type.equals(r.getString("type")))) {
			for (Object uid : r.getJSONArray("uids")) {
				JSONObject pro = s.pros.get(((Number) uid).longValue());
				list.add(Reply.pick(proData(s, pro), "pro_username", "pro_user_profile_pic", "pro_short_desc", "pro_desc").fluentPut("uid", uid));
			}
		}
		return Reply.ok("pro_list", list);
	}
}
