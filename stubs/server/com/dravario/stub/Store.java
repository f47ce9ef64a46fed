// Part of the stand-in for the app's API server (test sources only): the in-memory store.
package com.dravario.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Everything the stand-in knows, as tables of JSON rows keyed by id, loaded from the seed file
 * (system property dravario.stub.seed, else stubs/server/seed.json under the working directory).
 * Ids come from one increasing counter (so msg_id and push_id grow with time); times are ms.
 * Row conventions other areas rely on: users{uid, oid (phone), username, ..., cash_value,
 * resume{work_experience_list, education_list}}; pros{uid, pro_* fields, apply_state, remark,
 * update_at}; items{item_id, uid, ...}; deals{deal_id, pro_uid, book_uid, state}.
 * Add a table with one field line below; a seed key of the same name fills it.
 */
public class Store {

	private static Store instance;
	public static final long SYSTEM_CHAT_ID = 1;

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
			instance.load();
		}
		return instance;
	}

	/** Drops everything and loads the seed again. */
	public static synchronized void reset() {
		instance = null;
		get();
	}

	/** A table of rows keyed by their idKey value. */
	public class Table extends LinkedHashMap<Long, JSONObject> {
		private static final long serialVersionUID = 1L;
		public final String idKey;

		Table(String idKey) {
			this.idKey = idKey;
		}

		/** Stores the row, giving it a fresh id unless it has one. */
		public JSONObject add(JSONObject row) {
			long id = row.getLongValue(idKey);
			if (id == 0) {
				do {
					id = nextId();
				} while (containsKey(id));
				row.put(idKey, id);
			}
			put(id, row);
			return row;
		}

		public JSONObject need(long id, String what) {
			JSONObject row = get(id);
			if (row == null) {
				throw Reply.fail(Reply.NOT_FOUND, what + "不存在");
			}
			return row;
		}

		public List<JSONObject> where(Predicate<JSONObject> test) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : values()) {
				if (test.test(row)) {
					rows.add(row);
				}
			}
			return rows;
		}
	}

	private final Map<String, Table> tables = new HashMap<String, Table>();
	private long sequence = 1000;

	public final Table users = table("users", "uid");
	public final Table applies = table("applies", "apply_id");
	public final Table groups = table("groups", "group_id");
	public final Table members = table("members", "member_id");
	public final Table messages = table("messages", "msg_id");
	public final Table pushes = table("pushes", "push_id");
	public final Table pros = table("pros", "uid");
	public final Table items = table("items", "item_id");
	public final Table banners = table("banners", "banner_id");
	public final Table jobs = table("jobs", "job_id");
	public final Table companies = table("companies", "company_id");
	public final Table jobApplies = table("job_applies", "apply_id");
	public final Table endorses = table("endorses", "endorse_id");
	public final Table deals = table("deals", "deal_id");
	public final Table favors = table("favors", "favor_id");
	public final Table comments = table("comments", "comment_id");
	public final Table rewards = table("rewards", "reward_id");
	public final Table bills = table("bills", "bill_id");
	public final Table recommends = table("recommends", "recommend_id");
	public final Table files = table("files", "file_id");
	public final Table withdrawals = table("withdrawals", "withdraw_id");
	public final Table reports = table("reports", "report_id");

	/** uid -> friends' uids (kept symmetric). */
	public final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
	/** "uid:chat_type:chat_id" -> conversation row of that viewer. */
	public final Map<String, JSONObject> convs = new LinkedHashMap<String, JSONObject>();
	/** "uid:set_type:set_key" -> set_value. */
	public final Map<String, Integer> pushSettings = new HashMap<String, Integer>();
	/** phone -> the code the stand-in "sent". */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** {version, description}; the APK bytes beside it. */
	public JSONObject version = new JSONObject();
	public byte[] apk = new byte[0];

	private Table table(String name, String idKey) {
		Table table = new Table(idKey);
		tables.put(name, table);
		return table;
	}

	public synchronized long nextId() {
		return ++sequence;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	private void load() {
		String path = System.getProperty("dravario.stub.seed", "stubs/server/seed.json");
		File file = new File(path).isAbsolute() ? new File(path) : new File(System.getProperty("user.dir"), path);
		JSONObject seed;
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("API stand-in: no seed file at " + file, e);
		}
		for (String key : seed.keySet()) {
			if (tables.containsKey(key)) {
				for (Object row : seed.getJSONArray(key)) {
					tables.get(key).add((JSONObject) row);
				}
			}
		}
		for (Table table : tables.values()) {
			for (JSONObject row : table.values()) {
				row.putIfAbsent("created_at", now());
			}
		}
		for (Object pair : seed.getJSONArray("friends")) {
			befriend(((JSONArray) pair).getLongValue(0), ((JSONArray) pair).getLongValue(1));
		}
		for (JSONObject f : files.values()) {
			if (f.containsKey("color")) {
				f.put("content_type", "image/png");
				f.put("data", png(f.getIntValue("w"), f.getIntValue("h"), f.getString("color")));
			}
		}
		for (Object chat : seed.getJSONArray("chats")) {
			JSONObject c = (JSONObject) chat;
			if (c.getLongValue("from") == 0) {
				systemMessage(c.getLongValue("to"), c.getIntValue("chat_type"), c.getString("chat_name"), c.getString("content"), null);
			} else {
				deliver(c.getLongValue("from"), 0, c.getIntValue("chat_type"), c.getLongValue("chat_id"), 1, c.getString("content"), null, null);
			}
		}
		JSONObject v = seed.getJSONObject("version");
		byte[] bytes = new byte[v.getIntValue("apk_size")];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		setVersion(v.getString("version"), v.getString("description"), bytes);
	}

	/** The latest version and its APK; /sys/version/lastest.json reports the APK's size. */
	public void setVersion(String name, String description, byte[] apkBytes) {
		version = Reply.obj("version", name, "description", description);
		apk = apkBytes;
	}

	private static byte[] png(int w, int h, String color) {
		BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(color).getRGB();
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- users and friends ----

	public JSONObject user(long uid) {
		return users.need(uid, "用户");
	}

	public JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (phone.equals(u.getString("oid"))) {
				return u;
			}
		}
		return null;
	}

	public Set<Long> friendsOf(long uid) {
		Set<Long> set = friends.get(uid);
		if (set == null) {
			set = new LinkedHashSet<Long>();
			friends.put(uid, set);
		}
		return set;
	}

	public void befriend(long a, long b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
	}

	/** {uid, username, user_profile_pic} of a user. */
	public JSONObject brief(long uid) {
		JSONObject user = user(uid);
		return Reply.obj("uid", uid, "username", text(user, "username"), "user_profile_pic", text(user, "user_profile_pic"));
	}

	/** A string field, "" when missing. */
	public static String text(JSONObject row, String key) {
		String value = row.getString(key);
		return value == null ? "" : value;
	}

	// ---- chats ----

	/** The members' uids of a group, in joining order. */
	public List<Long> memberUids(long groupId) {
		List<Long> uids = new ArrayList<Long>();
		for (JSONObject m : members.values()) {
			if (m.getLongValue("group_id") == groupId) {
				uids.add(m.getLong("uid"));
			}
		}
		return uids;
	}

	/** The thread a viewer's (chat_type, chat_id) names: a user pair, a group, or the viewer's own stream. */
	public static String thread(long viewer, int chatType, long chatId) {
		if (chatType == 1) {
			return "p:" + Math.min(viewer, chatId) + ":" + Math.max(viewer, chatId);
		}
		return chatType == 11 ? "g:" + chatId : "s:" + chatType + ":" + viewer + ":" + chatId;
	}

	/** The viewer's conversation row, made on first use. */
	public JSONObject conv(long viewer, int chatType, long chatId) {
		String key = viewer + ":" + chatType + ":" + chatId;
		JSONObject conv = convs.get(key);
		if (conv == null) {
			conv = Reply.obj("uid", viewer, "chat_id", chatId, "chat_type", chatType, "msg_id", 0L, "content", "",
					"update_at", now(), "unread_count", 0);
			convs.put(key, conv);
		}
		return conv;
	}

	/** Reading a system stream (22 applications, 23 red packets) clears the viewer's unread there. */
	public void readStream(long viewer, int chatType) {
		for (JSONObject conv : convs.values()) {
			if (conv.getLongValue("uid") == viewer && conv.getIntValue("chat_type") == chatType) {
				conv.put("unread_count", 0);
			}
		}
	}

	public int pushSetting(long uid, int setType, String setKey) {
		Integer value = pushSettings.get(uid + ":" + setType + ":" + setKey);
		return value == null ? 0 : value;
	}

	/**
	 * Stores a message and hands it to its readers: the peer (chat_type 1, chatId = peer uid),
	 * the other group members (11, chatId = group_id), or for system streams (0, 22, 23) the user
	 * `to` with chatId naming the stream. Each reader's conversation gets the message and one more
	 * unread, and a chat push unless that chat is set to do-not-disturb; the sender's conversation
	 * gets the message. ext becomes msg_body.msg_ext; body adds msg_body fields (job_*, deal_id,
	 * pro_*, ...). from = 0 for the system.
	 */
	public JSONObject deliver(long from, long to, int chatType, long chatId, int msgType, String content,
			JSONObject ext, JSONObject body) {
		List<Long> readers = new ArrayList<Long>();
		if (chatType == 11) {
			readers.addAll(memberUids(chatId));
			readers.remove(from);
		} else {
			readers.add(chatType == 1 ? chatId : to);
		}
		long viewer = from != 0 ? from : to;
		JSONObject msg = messages.add(Reply.obj("thread", thread(viewer, chatType, chatId), "chat_type", chatType,
				"from_uid", from, "msg_type", msgType, "content", content == null ? "" : content,
				"created_at", now(), "ext", ext == null ? new JSONObject() : ext, "body", body == null ? new JSONObject() : body));
		if (from != 0) {
			touch(conv(from, chatType, chatId), msg, false);
		}
		for (long reader : readers) {
			long readerChatId = chatType == 1 ? from : chatId;
			JSONObject conv = touch(conv(reader, chatType, readerChatId), msg, true);
			if (pushSetting(reader, 1, "" + readerChatId) == 0) {
				push(reader, 1, chatName(reader, conv), msg.getString("content"),
						Reply.obj("chat_id", readerChatId, "unread_count", conv.getIntValue("unread_count")));
			}
		}
		return msg;
	}

	/**
	 * A system message (msg_type 0) to uid in the stream of chatType (0 system, 22 job-application
	 * notices, 23 red packets), which shows under chatName. The stream's chat_id is chatType, and
	 * SYSTEM_CHAT_ID for the system stream: the app keeps chat id 0 for "no chat open".
	 */
	public JSONObject systemMessage(long to, int chatType, String chatName, String content, JSONObject body) {
		long chatId = chatType == 0 ? SYSTEM_CHAT_ID : chatType;
		conv(to, chatType, chatId).put("chat_name", chatName);
		return deliver(0, to, chatType, chatId, 0, content, null, body);
	}

	private static JSONObject touch(JSONObject conv, JSONObject msg, boolean unread) {
		conv.put("msg_id", msg.get("msg_id"));
		conv.put("content", msg.get("content"));
		conv.put("update_at", msg.get("created_at"));
		if (unread) {
			conv.put("unread_count", conv.getIntValue("unread_count") + 1);
		}
		return conv;
	}

	/** A conversation's name as its viewer sees it: the peer's name, the group's name, or its own. */
	public String chatName(long viewer, JSONObject conv) {
		int type = conv.getIntValue("chat_type");
		long id = conv.getLongValue("chat_id");
		if (type == 1 && users.containsKey(id)) {
			return users.get(id).getString("username");
		}
		if (type == 11 && groups.containsKey(id)) {
			return groups.get(id).getString("group_name");
		}
		return conv.getString("chat_name");
	}

	/** Adds a push for uid (ext_type 1 chat, 2 home, 3 mine). */
	public JSONObject push(long uid, int extType, String title, String text, JSONObject ext) {
		return pushes.add(Reply.obj("uid", uid, "push_title", title == null ? "" : title, "push_text", text,
				"show_url", "", "ext_type", extType, "ext", ext));
	}

	/** Rows sorted by a long key, largest first (ties: larger id first). */
	public static List<JSONObject> newestFirst(List<JSONObject> rows, final String key, final String idKey) {
		Collections.sort(rows, Comparator.<JSONObject>comparingLong(r -> r.getLongValue(key))
				.thenComparingLong(r -> r.getLongValue(idKey)).reversed());
		return rows;
	}
}
