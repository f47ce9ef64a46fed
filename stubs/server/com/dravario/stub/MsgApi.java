// Part of the stand-in for the app's API server (test sources only): msg/* and group/* (chats and groups).
package com.dravario.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Chats: sending delivers to the peer (chat_type 1, chat_id = peer uid) or the other group
 * members (11, chat_id = group_id); each reader polls msg/chat.json with since_id. Groups:
 * create, members, quit.
 */
public final class MsgApi {

	private MsgApi() {
	}

	static void register() {
		StubServer.route("/msg/new.json", MsgApi::send);
		StubServer.route("/msg/chat.json", MsgApi::chat);
		StubServer.route("/msg/chat_list.json", MsgApi::chatList);
		StubServer.route("/msg/interview_update.json", MsgApi::interviewUpdate);
		StubServer.route("/group/create.json", MsgApi::createGroup);
		StubServer.route("/group/member_list.json", MsgApi::memberList);
		StubServer.route("/group/member_quit.json", MsgApi::quitGroup);
	}

	/** Stores and delivers a message; a repeat of (from_uid, extensions.local_msgid) gets the first reply again. */
	private static JSONObject send(Req req) {
		Store s = Store.get();
		long me = req.me();
		int chatType = req.num("chat_type", 1);
		long chatId = req.lng("chat_id");
		int msgType = req.num("msg_type", 1);
		String content = req.str("content");
		JSONObject ext = req.str("extensions").trim().isEmpty() ? new JSONObject() : JSON.parseObject(req.str("extensions"));
		long localId = ext.getLongValue("local_msgid");
		if (localId != 0) {
			for (JSONObject msg : s.messages.values()) {
				if (msg.getLongValue("from_uid") == me && msg.getJSONObject("ext").getLongValue("local_msgid") == localId) {
					return sent(s, msg);
				}
			}
		}
		if (chatType == 1) {
			s.user(chatId);
			if (chatId == me) {
				throw Reply.fail(Reply.BAD_PARAM, "不能给自己发消息");
			}
		} else if (chatType == 11) {
			s.groups.need(chatId, "群");
			if (!s.memberUids(chatId).contains(me)) {
				throw Reply.fail(Reply.FORBIDDEN, "你已不在该群中");
			}
		} else {
			throw Reply.fail(Reply.BAD_PARAM, "不能向该会话发消息");
		}
		if (content.trim().isEmpty() && msgType == 1) {
			throw Reply.fail(Reply.BAD_PARAM, "消息内容为空");
		}
		JSONObject body = new JSONObject();
		if (msgType == 12) {
			JSONObject job = s.jobs.need(ext.getLongValue("job_id"), "职位");
			body.fluentPut("job_id", job.get("job_id")).fluentPut("job_name", job.getString("job_title"))
					.fluentPut("company_logo", job.getString("company_logo"))
					.fluentPut("company_name_desc", job.getString("company_name"));
		}
		if (msgType == 23) {
			ext.put("state", 0);
		}
		return sent(s, s.deliver(me, 0, chatType, chatId, msgType, content, ext, body));
	}

	private static JSONObject sent(Store s, JSONObject msg) {
		JSONObject from = s.brief(msg.getLongValue("from_uid"));
		return Reply.ok("msg_id", msg.get("msg_id"), "created_at", msg.get("created_at"), "content", msg.get("content"),
				"msg_type", msg.get("msg_type"), "conv_type", msg.get("chat_type"), "from_uid", from.get("uid"),
				"from_username", from.getString("username"), "from_user_profile_pic", from.getString("user_profile_pic"));
	}

	/**
	 * The oldest `count` (20) messages of the caller's conversation newer than since_id, sent
	 * newest first, with max_since_id (their largest msg_id, else since_id); empty when caught up.
	 * Reading clears the conversation's unread count.
	 */
	private static JSONObject chat(Req req) {
		Store s = Store.get();
		long me = req.me();
		int chatType = req.num("chat_type", 1);
		long chatId = req.lng("chat_id");
		long since = req.lng("since_id");
		int count = req.num("count", 20);
		String thread = Store.thread(me, chatType, chatId);
		List<JSONObject> page = new ArrayList<JSONObject>();
		if (chatType != 11 || s.memberUids(chatId).contains(me)) {
			for (JSONObject msg : s.messages.values()) {
				if (page.size() < count && thread.equals(msg.getString("thread")) && msg.getLongValue("msg_id") > since) {
					page.add(msg);
				}
			}
		}
		long max = page.isEmpty() ? since : page.get(page.size() - 1).getLongValue("msg_id");
		Collections.reverse(page);
		JSONArray list = new JSONArray();
		for (JSONObject msg : page) {
			list.add(accept(s, msg, me, chatId));
		}
		JSONObject conv = s.convs.get(me + ":" + chatType + ":" + chatId);
		if (conv != null) {
			conv.put("unread_count", 0);
		}
		return Reply.ok("msg_list", list, "max_since_id", max);
	}

	/** A message as AcceptChatMessage for viewer: box_type 1 for the viewer's own, msg_ext = its extensions. */
	static JSONObject accept(Store s, JSONObject msg, long viewer, long chatId) {
		long from = msg.getLongValue("from_uid");
		JSONObject body = Reply.obj("from_uid", from, "from_username", "", "from_user_profile_pic", "",
				"content", msg.get("content"), "box_type", from == viewer ? 1 : 0,
				"msg_ext", msg.getJSONObject("ext").clone());
		if (s.users.containsKey(from)) {
			JSONObject user = s.brief(from);
			body.put("from_username", user.getString("username"));
			body.put("from_user_profile_pic", user.getString("user_profile_pic"));
		}
		body.putAll(msg.getJSONObject("body"));
		return Reply.obj("msg_id", msg.get("msg_id"), "chat_id", chatId, "msg_type", msg.get("msg_type"),
				"chat_type", msg.get("chat_type"), "created_at", msg.get("created_at"), "msg_body", body);
	}

	/** Every conversation of the caller, latest first, with its unread count and notification setting. */
	private static JSONObject chatList(Req req) {
		Store s = Store.get();
		final long me = req.me();
		JSONArray list = new JSONArray();
		int total = 0;
		for (JSONObject conv : Store.newestFirst(new ArrayList<JSONObject>(s.convs.values()), "update_at", "msg_id")) {
			if (conv.getLongValue("uid") != me) {
				continue;
			}
			long chatId = conv.getLongValue("chat_id");
			int type = conv.getIntValue("chat_type");
			String pic = conv.getString("chat_profile_pic");
			if (type == 1 && s.users.containsKey(chatId)) {
				pic = s.users.get(chatId).getString("user_profile_pic");
			} else if (type == 11 && s.groups.containsKey(chatId) && s.users.containsKey(s.groups.get(chatId).getLongValue("owner_uid"))) {
				pic = s.users.get(s.groups.get(chatId).getLongValue("owner_uid")).getString("user_profile_pic");
			}
			String name = s.chatName(me, conv);
			list.add(Reply.obj("chat_id", chatId, "msg_id", conv.get("msg_id"), "chat_name", name == null ? "" : name,
					"chat_profile_pic", pic == null ? "" : pic, "content", conv.get("content"), "update_at", conv.get("update_at"),
					"push_chat_setting", s.pushSetting(me, 1, "" + chatId), "chat_type", type,
					"unread_count", conv.get("unread_count")));
			total += conv.getIntValue("unread_count");
		}
		return Reply.ok("chat_list", list, "total_unread_count", total);
	}

	/** Accept (1) or refuse (2) an interview invitation addressed to the caller. */
	private static JSONObject interviewUpdate(Req req) {
		long me = req.me();
		JSONObject msg = Store.get().messages.need(req.lng("msgid"), "消息");
		int state = req.num("state", 0);
		if (msg.getIntValue("msg_type") != 23 || msg.getLongValue("from_uid") == me) {
			throw Reply.fail(Reply.FORBIDDEN, "不能处理这条邀请");
		}
		if (state != 1 && state != 2) {
			throw Reply.fail(Reply.BAD_PARAM, "参数错误 state");
		}
		msg.getJSONObject("ext").put("state", state);
		return Reply.ok("state", state);
	}

	/** A group owned by the caller with the caller and to_uids as members (at most 200). */
	private static JSONObject createGroup(Req req) {
		Store s = Store.get();
		long me = req.me();
		List<Long> uids = new ArrayList<Long>();
		uids.add(me);
		for (String part : req.str("to_uids").split(",")) {
			if (!part.trim().isEmpty()) {
				long uid = Long.parseLong(part.trim());
				s.user(uid);
				if (!uids.contains(uid)) {
					uids.add(uid);
				}
			}
		}
		if (uids.size() < 2 || uids.size() > 200) {
			throw Reply.fail(Reply.BAD_PARAM, "群成员需要1到199位好友");
		}
		JSONObject group = s.groups.add(Reply.obj("group_name", req.need("group_name"), "group_desc", req.str("group_desc"),
				"owner_uid", me, "created_at", Store.now()));
		long groupId = group.getLongValue("group_id");
		for (long uid : uids) {
			s.members.add(Reply.obj("group_id", groupId, "uid", uid, "created_at", Store.now()));
			s.conv(uid, 11, groupId);
		}
		JSONObject owner = s.brief(me);
		return Reply.ok().fluentPutAll(group).fluentPut("owner_username", owner.getString("username"))
				.fluentPut("owner_user_profile_pic", owner.getString("user_profile_pic"));
	}

	private static JSONObject memberList(Req req) {
		Store s = Store.get();
		final long groupId = req.lng("group_id");
		s.groups.need(groupId, "群");
		JSONArray list = new JSONArray();
		for (Object o : Reply.page(s.members.where(m -> m.getLongValue("group_id") == groupId), "member_id", req, 200)) {
			JSONObject m = (JSONObject) o;
			list.add(Reply.pick(m, "uid", "group_id", "member_id").fluentPutAll(
					Reply.pick(s.brief(m.getLongValue("uid")), "username", "user_profile_pic")));
		}
		return Reply.ok("member_list", list);
	}

	/** Removes to_uid (the caller, or anyone when the caller owns the group) and that member's conversation. */
	private static JSONObject quitGroup(Req req) {
		Store s = Store.get();
		long me = req.me();
		long groupId = req.lng("group_id");
		JSONObject group = s.groups.need(groupId, "群");
		long uid = req.lng("to_uid") == 0 ? me : req.lng("to_uid");
		if (uid != me && group.getLongValue("owner_uid") != me) {
			throw Reply.fail(Reply.FORBIDDEN, "只有群主可以移除成员");
		}
		for (Iterator<JSONObject> it = s.members.values().iterator(); it.hasNext(); ) {
			JSONObject m = it.next();
			if (m.getLongValue("group_id") == groupId && m.getLongValue("uid") == uid) {
				it.remove();
				s.convs.remove(uid + ":11:" + groupId);
				return Reply.ok();
			}
		}
		throw Reply.fail(Reply.NOT_FOUND, "不在该群中");
	}
}
