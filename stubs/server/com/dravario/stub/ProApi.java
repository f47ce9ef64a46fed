// Part of the stand-in for the app's API server (test sources only): pro/* (specialists; more pro/* handlers belong here).
package com.dravario.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dravario.utils.RequestSigner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
		StubServer.route("/pro/info/get.json", ProApi::info);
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

	/** The caller's specialist application (apply_state 0 when there is none). */
	private static JSONObject info(Req req) {
		Store s = Store.get();
		JSONObject pro = s.pros.get(req.me());
		if (pro == null) {
			return Reply.ok("apply_state", 0, "remark", "");
		}
		return Reply.ok("apply_state", pro.getIntValue("apply_state"), "remark", Store.text(pro, "remark"),
				"pro_data", proData(s, pro).fluentPut("pay_account", Store.text(pro, "pay_account")));
	}
}
