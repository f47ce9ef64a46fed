/*
 * Keeps one SQLite database per signed-in user for a chat app, holding tables for user profiles,
 * chat messages, the conversation list, contacts, friend requests, group members, push ids, a
 * key-value config and a string cache. The single enum constant holds the open handle and a cached
 * profile, and both are shared by every caller. Most public methods begin with getSqliteDb, which
 * opens the database on first use from the uid stored in SdkPreferences. When no database can be
 * opened, those methods return null, 0, or nothing. Upserts are done in code, by
 * select-then-update-or-insert or by delete-then-insert, not by table constraints. logout closes
 * the handle so the next access reopens the database for whichever uid is then stored.
 */
package com.dravario.utils.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.dravario.MainApp;
import com.dravario.domain.AcceptChatMessage;
import com.dravario.domain.Chatting;
import com.dravario.domain.GroupMember;
import com.dravario.domain.NewFriend;
import com.dravario.domain.PushData;
import com.dravario.domain.SendChatMessage;
import com.dravario.domain.SortModel;
import com.dravario.response.UserShowResult;
import com.dravario.utils.DebugUtil;
import com.dravario.utils.ExternalStorageUtils;
import com.dravario.utils.LogStub;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An enum with one constant gives a single process-wide instance. Its fields, the database handle
 * and the cached user, are therefore shared by all callers.
 */
public enum SqliteStore {
	INSTANCE;
	
	private static final String STORE_ROOT = "YouLaiYouWang";
	private static final String DATABASE_ROOT = "/database";
	private static final String DATABASE_DIR = STORE_ROOT+DATABASE_ROOT;
	public static final String USRCONF_NAME = "usrconf_name";
	public static final String USRCONF_ALIPAY = "usrconf_alipay";
	public static final String USRCONF_VERSION = "usrconf_version";
	public static final String USRCONF_SPEIALIST = "usrconf_speialist";
	public static final String USRCONF_PROJETC_NAME = "usrconf_project_name";
	public static final String USRCONF_PUSH_SINCEID = "usrconf_push_sinceid";
	public static final String USRCONF_NOTICE_SINCEID = "usrconf_notice_sinceid";
	public static final String MESSAGE_UNREAD = "message_unread";
	/**
	 * File-name template. initDatabase replaces the $uid$ token with the uid plus a "_1" suffix,
	 * so uid 123 gives youlaiyouwang_123_1.db, one file per user.
	 */
	public static final String USR_DB = "youlaiyouwang_$uid$.db";
	public static final String USRCONF_PRO_DEL_COUNT = "new_pro_deal_count";
	public static final String USER_CONFIG_NEW_FRIEND_COUNT = "user_config_new_friend_count";
	/**
	 * The single shared handle. Null means closed or never opened, and getSqliteDb then opens it
	 * again on demand.
	 */
	private SQLiteDatabase sqlitedb = null;
	
	/**
	 * Target schema version, compared in initDatabase with the version stored in the file. Raising
	 * it triggers the drop-and-rebuild path, but only while DebugUtil.enabled is set.
	 */
	private int VERSION = 2;
	
	private SqliteStore(){}
	/**
	 * Clears the cached profile before closing, so getThisUser cannot return the previous user's
	 * data. The next getSqliteDb call reopens the database for whatever uid SdkPreferences then
	 * holds.
	 */
	public void logout(){
		thisUser = null;
		closeSqlitedb();		
	}
	
	/**
	 * Sets the handle to null after closing, so isSqlitedbEmpty and getSqliteDb treat the store as
	 * closed and reopen it instead of touching a closed database.
	 */
	private void closeSqlitedb(){
		if(!isSqlitedbEmpty()){
			sqlitedb.close();
			sqlitedb = null;
		}
	}
	
	private boolean isSqlitedbEmpty(){
		return sqlitedb==null;
	}
	
	/**
	 * Synchronized so that two threads racing through getSqliteDb cannot both open a file. If a
	 * database is already open it returns true without looking at uid, so switching users needs
	 * logout first. A null uid returns false and leaves the store closed. Any exception while
	 * opening or building tables is logged and reported as false.
	 */
	public synchronized boolean initDatabase(String uid) {
		if(uid==null){
			return false;
		}
		if(isSqlitedbEmpty()){
		    try{
			    String usrname = uid;
			    usrname += "_1";
			    
			    String rootDirName = "";
			    String userDirName = "";
			    rootDirName = Environment.getExternalStorageDirectory()
		                .getAbsolutePath() ;
                userDirName = rootDirName + File.separator + DATABASE_DIR;
			    
			    String dbpath = "";
			    // The database file goes into a databases subfolder of the app's private files
			    // directory.
			    dbpath = MainApp.getInstance().getFilesDir().getPath() + "/databases/";
			    if(usrname != null){
			        // With uid 123, usrname is 123_1 and the name used here is
			        // youlaiyouwang_123_1.db.
			        File file = ExternalStorageUtils.createFile(dbpath, USR_DB.replace("$uid$", usrname));
			        closeSqlitedb();
			        // A freshly created file reports version 0, which is below VERSION, so it
			        // takes the reset branch below when debugging is enabled.
			        sqlitedb = SQLiteDatabase.openOrCreateDatabase(file,null);
			    }
			    // A version bump resets data only in debug mode. User config rows are deleted
			    // first, then dropTable runs, and the new version is written so the reset happens
			    // once per bump.
			    if(DebugUtil.enabled && sqlitedb!=null && VERSION>sqlitedb.getVersion()){
				    if(tabIsExist(sqlitedb, "youlaiyouwang_user_config")){
				    	sqlitedb.delete("youlaiyouwang_user_config", null, null);
				    }
				    dropTable();
				    sqlitedb.setVersion(VERSION);
			    }
			    // Runs on every open. Because every statement is create-if-not-exists, existing
			    // tables keep their data, and any tables removed by the reset above are rebuilt.
			    createSchemaQuickly();
		    }catch(Exception ex){
		    	DebugUtil.logErrorWithTag(SqliteStore.class.getSimpleName(), "get database failed", ex);
		    	return false;
		    }
		}	    
	    return true;
	}
	
	/**
	 * Counts sqlite_master rows of type table that have the trimmed name. Any query error is
	 * swallowed and read as absent. A null name returns false without touching db.
	 */
	public boolean tabIsExist(SQLiteDatabase db,String tableName){
		boolean result = false;
		if(tableName == null){
			return false;
		}
		Cursor cursor = null;
		try {
		  String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
		  cursor = db.rawQuery(sql, new String[] { tableName.trim() });
		  if(cursor.moveToNext()){
		    int count = cursor.getInt(0);
		    if(count>0){
		      result = true;
		    }
		  }		         
		} catch (Exception e) {
		}      
		// The close sits outside the try, so the cursor is released both on success and after a
		// swallowed exception.
		if (cursor != null) cursor.close();
		return result;
	}
	
	/**
	 * Lazy accessor used by nearly every method; the first call opens the database for the uid
	 * stored in SdkPreferences. It returns null when no uid is stored or initDatabase fails, which
	 * is why callers test the result before querying.
	 */
	public SQLiteDatabase getSqliteDb(Context context){
		if(sqlitedb == null){
			initDatabase(SdkPreferences.getUid(context));
		}
		return sqlitedb;
	}


	
	/**
	 * Builds all nine tables with create-if-not-exists and uses sqlitedb directly, so the handle
	 * must already be open. user_config and cache have no key column; they hold one row per key
	 * only because their setters delete before inserting.
	 */
	public void createSchemaQuickly() throws Exception {
		// This check makes initDatabase fail whenever ExternalStorageUtils reports no SD card, even
		// though the database file itself is in internal storage.
		if (!ExternalStorageUtils.isSdCardAvailable()) {
			throw new Exception("sdcard error");
		}
		SqlExecutor
				.execSql(
						sqlitedb,
						"create table  if not exists youlaiyouwang_user (_id INTEGER primary key autoincrement,uid int8,oid int8,oid_type int,username varchar(256),user_profile_pic varchar(256),gender int,age int,position varchar(256),company_name varchar(256),invite_code int8,created_at int8,company_id int8,is_exist int,role_type int,description varchar(1000))");
		SqlExecutor
		.execSql(
				sqlitedb,
				"create table  if not exists youlaiyouwang_message_chat (_id INTEGER primary key autoincrement,chat_id int8,chat_type int,msg_type int," +
				"created_at int8,msg_id int8,from_uid int8, local_msgid int8," +
				"from_username varchar(128),  from_user_profile_pic varchar(256), box_type int, content varchar(2048),readed int,issend int,job_id int8," +
				"job_name varchar(256),company_logo varchar(256),company_name_desc varchar(2048),redpacket_id int8," +
				"invite_uid int8,interview_subject varchar(256),interview_time varchar(256),interview_loc varchar(256),link_username varchar(256),link_tel varchar(256),remark varchar(256)," +
				"state int,deal_id int8,pro_uid int8,pro_username varchar(256),pro_user_profile_pic varchar(256),pro_short_desc varchar(256),book_uid int8," +
				"book_username varchar(256),book_user_profile_pic varchar(256),order_state int,pro_company varchar(256),pro_position varchar(256),pro_work_time varchar(256))");
		SqlExecutor
		.execSql(
				sqlitedb,
				"create table  if not exists youlaiyouwang_contacts (_id INTEGER primary key autoincrement, consact_uid int8, user_name varchar(128),  user_profile_pic varchar(256))");
		SqlExecutor
		.execSql(
				sqlitedb,
				"create table  if not exists youlaiyouwang_new_contacts (_id INTEGER primary key autoincrement, consact_uid int8, user_name varchar(128),  user_profile_pic varchar(256),apply_id int8,short_desc varchar(2048),create_at int8,apply_status int)");
		SqlExecutor
		.execSql(
				sqlitedb,
				"create table  if not exists youlaiyouwang_user_config (config_field varchar(128), config_value varchar(512))");
		SqlExecutor
		.execSql(sqlitedb,
				"create table  if not exists youlaiyouwang_chatting (_id INTEGER primary key autoincrement, chat_id int8, chat_profile_pic varchar(256),"
						+ " content varchar(2048), chat_name varchar(128),update_at int8,chat_type int,msg_id int8,unread_count int,push_chat_setting int)");
		SqlExecutor
		.execSql(sqlitedb,
				"create table  if not exists youlaiyouwang_group_member (_id INTEGER primary key autoincrement, group_id int8, member_id int8, " +
				" uid int8,username varchar(256),user_profile_pic varchar(256))");
		SqlExecutor
		.execSql(sqlitedb,
				"create table  if not exists youlaiyouwang_push (_id INTEGER primary key autoincrement,push_id int8, chat_id int8)");
		SqlExecutor
				.execSql(sqlitedb,
						"create table  if not exists youlaiyouwang_cache (cache_type int8,cache_field varchar(128), cache_value varchar(512))");
		
	}
	/**
	 * Works on sqlitedb directly, so it may run only after the file is open. initDatabase calls it
	 * just before createSchemaQuickly, so the tables are rebuilt straight away.
	 */
	public void dropTable() throws Exception {
		SqlExecutor.dropTable(sqlitedb, "youlaiyouwang_user");
		SqlExecutor.dropTable(sqlitedb, "youlaiyouwang_message_chat");
		SqlExecutor
		.dropTable(
				sqlitedb,
				"create table  if not exists youlaiyouwang_contacts (_id INTEGER primary key autoincrement, consact_uid int8, user_name varchar(128),  user_profile_pic varchar(256))");
		SqlExecutor
		.dropTable(
				sqlitedb,
				"create table  if not exists youlaiyouwang_new_contacts (_id INTEGER primary key autoincrement, consact_uid int8, user_name varchar(128),  user_profile_pic varchar(256),apply_id int8,short_desc varchar(2048),create_at int8,apply_status int)");
		SqlExecutor
		.dropTable(
				sqlitedb,
				"create table  if not exists youlaiyouwang_user_config (config_field varchar(128), config_value varchar(512))");
		SqlExecutor
		.dropTable(sqlitedb,
				"create table  if not exists youlaiyouwang_chatting (_id INTEGER primary key autoincrement, chat_id int8, chat_profile_pic varchar(256),"
						+ " content varchar(2048), chat_name varchar(128),update_at int8,chat_type int,msg_id int8,unread_count int,push_chat_setting int)");
		SqlExecutor
		.dropTable(sqlitedb,
				"create table  if not exists youlaiyouwang_group_member (_id INTEGER primary key autoincrement, group_id int8, member_id int8, " +
				" uid int8,username varchar(256),user_profile_pic varchar(256))");
		SqlExecutor
		.dropTable(sqlitedb,
				"create table  if not exists youlaiyouwang_push (_id INTEGER primary key autoincrement,push_id int8, chat_id int8)");
		SqlExecutor
				.dropTable(sqlitedb,
						"create table  if not exists youlaiyouwang_cache (cache_type int8,cache_field varchar(128), cache_value varchar(512))");
	}

	/**
	 * Maps the first row for uid onto a new UserShowResult. It returns null when no row matches or
	 * reading fails. The finally block closes the cursor on every path, including the early return
	 * inside the try.
	 */
	public UserShowResult getUser(long uid, Context context){
		if (getSqliteDb(context) == null) {
			return null;
		}
		String whereClause = "uid=?";		
		String[] whereArgs = { String.valueOf(uid) };
		Cursor cursor = null;
		UserShowResult user = null;
		try {
			cursor = getSqliteDb(context).query("youlaiyouwang_user",
					null, whereClause, whereArgs, null, null, null);//执行查询操作			

			// Zero rows means no profile has been saved for this uid yet.
			if (cursor.getCount()<1) {
				return null;
			}
			cursor.moveToFirst();	
			
			user = new UserShowResult();
			user.uid = cursor.getLong(cursor.getColumnIndex("uid"));
			// oid is read as text even though the column is int8; the cursor hands back the stored
			// integer as a string.
			user.oid = cursor.getString(cursor.getColumnIndex("oid"));
			user.oid_type = cursor.getInt(cursor.getColumnIndex("oid_type"));
			user.username = cursor.getString(cursor.getColumnIndex("username"));
			user.user_profile_pic = cursor.getString(cursor
					.getColumnIndex("user_profile_pic"));
			user.gender = cursor.getInt(cursor
					.getColumnIndex("gender"));
			user.age = cursor.getInt(cursor
					.getColumnIndex("age"));
			user.position = cursor.getString(cursor.getColumnIndex("position"));
			user.company_name = cursor.getString(cursor
					.getColumnIndex("company_name"));
			user.invite_code = cursor.getLong(cursor
					.getColumnIndex("invite_code"));
			user.created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
			user.description = cursor.getString(cursor.getColumnIndex("description"));
			user.company_id = cursor.getLong(cursor.getColumnIndex("company_id"));
			user.role_type = cursor.getInt(cursor.getColumnIndex("role_type"));
		} catch (Exception ex) {
			DebugUtil.logError(
					ex.getMessage() == null ? "get user error" : ex.getMessage(),
					ex);
			user = null;
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return user;
	}
	
	@SuppressWarnings("deprecation")
	public void setUser(UserShowResult user, Context context) {
		if (getSqliteDb(context) == null) {
			return;
		}	
		if (getUser(user.uid, context)!=null) {
			String whereClause = "uid=?";
			String[] whereArgs = { String.valueOf(user.uid) };
			@SuppressWarnings("unused")
			int affected_rows = getSqliteDb(context).delete("youlaiyouwang_user",
					whereClause, whereArgs);
		}
		ContentValues cvs = new ContentValues();
		cvs.put("uid", user.uid);
		cvs.put("oid", user.oid);
		cvs.put("oid_type", user.oid_type);
		cvs.put("username", user.username);
		cvs.put("user_profile_pic", user.user_profile_pic);
		cvs.put("gender", user.gender);
		cvs.put("age", user.age);
		cvs.put("position", user.position);
		cvs.put("company_name", user.company_name);
		cvs.put("invite_code", user.invite_code);
		cvs.put("created_at", user.created_at);
		cvs.put("description", user.description);
		cvs.put("company_id", user.company_id);
		cvs.put("role_type", user.role_type);
		getSqliteDb(context).insert("youlaiyouwang_user", null, cvs);
	}
	/**
	 * Cached profile of the signed-in user. getThisUser refreshes it whenever a uid is stored, and
	 * logout clears it.
	 */
	private UserShowResult thisUser;
	/**
	 * Re-reads the profile on each call instead of trusting the cache, and overwrites the cache
	 * with null if no row exists. When SdkPreferences has no uid, the previous cached value comes
	 * back, which is null after logout.
	 */
	public UserShowResult getThisUser(Context context) {
		String uid = SdkPreferences.getUid(context);
		getSqliteDb(context);
		if(uid!=null){			
			thisUser = getUser(Long.valueOf(uid), context);
		}	
		return thisUser;
	}

	/**
	 * Returns one page of a chat's messages, most recently inserted first. page is 1-based: page 1
	 * with pageSize 20 gives limit 0,20, and page 3 gives limit 40,20. The two numbers are joined
	 * into the SQL text, while chat_id is bound as a parameter.
	 */
	public List<SendChatMessage> find(Context context,String chat_id,int page,int pageSize) {
		if (getSqliteDb(context) == null) {
			return null;
		}		
		List<SendChatMessage>msgList = new ArrayList<SendChatMessage>();
		int start = (page - 1) * pageSize;
		int end = pageSize;
		LogStub.logVerbose("qingyuan", "start="+start+"end="+end+"");
		// Sorting by _id rather than created_at lists rows in reverse insertion order.
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_message_chat where chat_id=? order by _id  desc limit "
						+ start + "," + end,
				new String[] { ""+chat_id+""});
		// Each row becomes a new SendChatMessage. A chat with no rows gives an empty list, not
		// null.
		while (cursor.moveToNext()) {
			String from_user_profile_pic = cursor.getString(cursor.getColumnIndex("from_user_profile_pic"));
			String from_username = cursor.getString(cursor.getColumnIndex("from_username"));
			int box_type = cursor.getInt(cursor.getColumnIndex("box_type"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			long from_uid = cursor.getLong(cursor.getColumnIndex("from_uid"));
			long msg_id = cursor.getLong(cursor.getColumnIndex("msg_id"));
			long chat_id1 = cursor.getLong(cursor.getColumnIndex("chat_id"));
			long local_msgid = cursor.getLong(cursor.getColumnIndex("local_msgid"));
			int issend = cursor.getInt(cursor.getColumnIndex("issend"));
			int chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
			int msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
			long created_at  = cursor.getLong(cursor.getColumnIndex("created_at"));
			long job_id = cursor.getLong(cursor.getColumnIndex("job_id"));
			String job_name = cursor.getString(cursor.getColumnIndex("job_name"));
			String company_logo = cursor.getString(cursor.getColumnIndex("company_logo"));
			String company_name_desc = cursor.getString(cursor.getColumnIndex("company_name_desc"));
			long redpacket_id = cursor.getLong(cursor.getColumnIndex("redpacket_id"));
			long invite_uid = cursor.getLong(cursor.getColumnIndex("invite_uid"));
			String interview_subject = cursor.getString(cursor.getColumnIndex("interview_subject"));
			String interview_time = cursor.getString(cursor.getColumnIndex("interview_time"));
			String interview_loc = cursor.getString(cursor.getColumnIndex("interview_loc"));
			String link_username = cursor.getString(cursor.getColumnIndex("link_username"));
			String link_tel = cursor.getString(cursor.getColumnIndex("link_tel"));
			String remark = cursor.getString(cursor.getColumnIndex("remark"));
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			long deal_id = cursor.getLong(cursor.getColumnIndex("deal_id"));
			long pro_uid = cursor.getLong(cursor.getColumnIndex("pro_uid"));
			String pro_username = cursor.getString(cursor.getColumnIndex("pro_username"));
			String pro_user_profile_pic = cursor.getString(cursor.getColumnIndex("pro_user_profile_pic"));
			long book_uid = cursor.getLong(cursor.getColumnIndex("book_uid"));
			String book_username  = cursor.getString(cursor.getColumnIndex("book_username"));
			String book_user_profile_pic = cursor.getString(cursor.getColumnIndex("book_user_profile_pic"));
			int order_state = cursor.getInt(cursor.getColumnIndex("order_state"));
			String pro_short_desc = cursor.getString(cursor.getColumnIndex("pro_short_desc"));
			String pro_company = cursor.getString(cursor.getColumnIndex("pro_company"));
			String pro_position = cursor.getString(cursor.getColumnIndex("pro_position"));
			String pro_work_time = cursor.getString(cursor.getColumnIndex("pro_work_time"));
			SendChatMessage entity = new SendChatMessage();
			entity.from_user_profile_pic = from_user_profile_pic;
			entity.from_username = from_username;
			entity.box_type = box_type;
			entity.content = content;
			entity.readed = 1;
			entity.from_uid = from_uid;
			entity.msg_id = msg_id;
			entity.local_msgid = local_msgid;
			entity.chat_id = chat_id1;
			entity.created_at = created_at;
			entity.job_id = job_id;
			entity.job_name = job_name;
			entity.company_logo = company_logo;
			entity.company_name_desc = company_name_desc;
			entity.issend = issend;
			entity.chat_type = chat_type;
			entity.msg_type = msg_type;
			entity.redpacket_id = redpacket_id;
			entity.invite_uid = invite_uid;
			entity.interview_subject = interview_subject;
			entity.interview_time = interview_time;
			entity.interview_loc = interview_loc;
			entity.link_username = link_username;
			entity.link_tel = link_tel;
			entity.remark = remark;
			entity.state = state;
			entity.deal_id = deal_id;
			entity.pro_uid = pro_uid;
			entity.pro_username = pro_username;
			entity.pro_user_profile_pic = pro_user_profile_pic;
			entity.pro_short_desc = pro_short_desc;
			entity.book_uid = book_uid;
			entity.book_username = book_username;
			entity.book_user_profile_pic = book_user_profile_pic;
			entity.order_state = order_state;
			entity.pro_company = pro_company;
			entity.pro_position = pro_position;
			entity.pro_work_time = pro_work_time;
			msgList.add(entity);
		}
		cursor.close();

		return msgList;
	}
	
	/**
	 * Inserts an outgoing message into 23 columns; redpacket_id, invite_uid, state and the deal,
	 * pro and book columns are left null. There is no duplicate check, so two calls store two
	 * rows.
	 */
	public void addMessage(Context context,SendChatMessage messageChat) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("insert into youlaiyouwang_message_chat (chat_id,chat_type,msg_type,created_at,msg_id,from_uid,local_msgid,from_username,from_user_profile_pic,box_type,content,readed,issend,job_id,job_name,company_logo,company_name_desc,interview_subject,interview_time,interview_loc,link_username,link_tel,remark) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{messageChat.chat_id,messageChat.chat_type,messageChat.msg_type,messageChat.created_at,messageChat.msg_id,messageChat.from_uid,messageChat.local_msgid,messageChat.from_username,messageChat.from_user_profile_pic,messageChat.box_type,messageChat.content,messageChat.readed,messageChat.issend,messageChat.job_id,messageChat.job_name,messageChat.company_logo,messageChat.company_name_desc,messageChat.interview_subject,messageChat.interview_time,messageChat.interview_loc,messageChat.link_username,messageChat.link_tel,messageChat.remark});
	}
	
	/**
	 * Looks up messages by chat and local id whose issend is 2, reading fewer columns than find,
	 * so the deal, pro and book fields keep their defaults. The loop overwrites messageChat on
	 * each row and rows arrive in descending _id order, so with several matches the oldest
	 * inserted one is returned. Returns null when none match.
	 */
	public SendChatMessage findRepeatMessage(Context context,String chat_id,String local_id) {
		if (getSqliteDb(context) == null) {
			return null;
		}		
		List<SendChatMessage>messageLists = new ArrayList<SendChatMessage>();
		SendChatMessage messageChat = null;
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_message_chat where chat_id=? and local_msgid=? and issend = 2 order by _id  desc  ",
				new String[] { ""+chat_id+"",""+local_id+""});
		while (cursor.moveToNext()) {
			String from_user_profile_pic = cursor.getString(cursor.getColumnIndex("from_user_profile_pic"));
			String from_username = cursor.getString(cursor.getColumnIndex("from_username"));
			int box_type = cursor.getInt(cursor.getColumnIndex("box_type"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			long from_uid = cursor.getLong(cursor.getColumnIndex("from_uid"));
			long msg_id = cursor.getLong(cursor.getColumnIndex("msg_id"));
			long chat_id1 = cursor.getLong(cursor.getColumnIndex("chat_id"));
			long local_msgid = cursor.getLong(cursor.getColumnIndex("local_msgid"));
			int issend = cursor.getInt(cursor.getColumnIndex("issend"));
			int chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
			int msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
			long created_at  = cursor.getLong(cursor.getColumnIndex("created_at"));
			long job_id = cursor.getLong(cursor.getColumnIndex("job_id"));
			String job_name = cursor.getString(cursor.getColumnIndex("job_name"));
			String company_logo = cursor.getString(cursor.getColumnIndex("company_logo"));
			String company_name_desc = cursor.getString(cursor.getColumnIndex("company_name_desc"));
			long redpacket_id = cursor.getLong(cursor.getColumnIndex("redpacket_id"));
			long invite_uid = cursor.getLong(cursor.getColumnIndex("invite_uid"));
			String interview_subject = cursor.getString(cursor.getColumnIndex("interview_subject"));
			String interview_time = cursor.getString(cursor.getColumnIndex("interview_time"));
			String interview_loc = cursor.getString(cursor.getColumnIndex("interview_loc"));
			String link_username = cursor.getString(cursor.getColumnIndex("link_username"));
			String link_tel = cursor.getString(cursor.getColumnIndex("link_tel"));
			String remark = cursor.getString(cursor.getColumnIndex("remark"));
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			messageChat = new SendChatMessage();
			messageChat.from_user_profile_pic = from_user_profile_pic;
			messageChat.from_username = from_username;
			messageChat.box_type = box_type;
			messageChat.content = content;
			messageChat.readed = 1;
			messageChat.from_uid = from_uid;
			messageChat.msg_id = msg_id;
			messageChat.local_msgid = local_msgid;
			messageChat.chat_id = chat_id1;
			messageChat.created_at = created_at;
			messageChat.job_id = job_id;
			messageChat.job_name = job_name;
			messageChat.company_logo = company_logo;
			messageChat.company_name_desc = company_name_desc;
			messageChat.issend = issend;
			messageChat.chat_type = chat_type;
			messageChat.msg_type = msg_type;
			messageChat.redpacket_id = redpacket_id;
			messageChat.invite_uid = invite_uid;
			messageChat.interview_subject = interview_subject;
			messageChat.interview_time = interview_time;
			messageChat.interview_loc = interview_loc;
			messageChat.link_username = link_username;
			messageChat.link_tel = link_tel;
			messageChat.remark = remark;
			messageChat.state = state;
		}

		return messageChat;
	}
	
	/**
	 * Stores an incoming message in one of three shapes. msg_type 0 stores only the header fields
	 * and the content. Other messages that pass the sender and type test below are either upserted
	 * on the (local_msgid, msg_id) pair when msg_ext is present, or inserted without the msg_ext
	 * columns when it is absent.
	 */
	public void addAcceptMessage(Context context,AcceptChatMessage messageChat) {
		if (getSqliteDb(context) == null) {
			return;
		}
		
		if(messageChat.msg_type == 0 ){
			// The assignments inside the argument array also set readed and issend to 1 on the
			// caller's object, not only in the stored row.
			INSTANCE.getSqliteDb(context).execSQL("insert into youlaiyouwang_message_chat (chat_id,chat_type,msg_type,created_at,msg_id,content,readed,issend) values(?,?,?,?,?,?,?,?)", new Object[]{messageChat.chat_id,messageChat.chat_type,messageChat.msg_type,messageChat.created_at,messageChat.msg_id,messageChat.msg_body.content,messageChat.readed = 1,messageChat.issend = 1});
	    }	
		/*当前用户自己发送的23类消息不保存*/
		else if(messageChat.msg_body.from_uid != Long.parseLong(SdkPreferences.getUid(MainApp.getInstance())) || messageChat.msg_type != 23){
		// The presence of msg_ext picks the path. With it, a row stored earlier for the same
		// local_msgid and msg_id pair is updated instead of duplicated.
		if(messageChat.msg_body.msg_ext != null){
			// selectMessage returns non-null only when a row already holds both ids, for example
			// local_msgid 5 together with msg_id 900.
			AcceptChatMessage message = selectMessage(context, messageChat.msg_body.msg_ext.local_msgid+"",messageChat.msg_id+"");
			if(message != null){
				updateAcceptChatMessage(context,messageChat);
			}else{
				// Full insert of 38 columns, with the interview fields and state taken from
				// msg_ext. The column list, the ? list and the value array must stay in the same
				// order and be edited together.
				INSTANCE
				.getSqliteDb(context)
				.execSQL("insert into youlaiyouwang_message_chat (chat_id,chat_type,msg_type,created_at,msg_id,from_uid,local_msgid,from_username,from_user_profile_pic,box_type,content,readed,issend,job_id,job_name,company_logo,company_name_desc,redpacket_id,invite_uid,interview_subject,interview_time,interview_loc,link_username,link_tel,remark,state," +
							"deal_id,pro_uid,pro_username,pro_user_profile_pic,pro_short_desc,book_uid," +
							"book_username,book_user_profile_pic,order_state,pro_company,pro_position,pro_work_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{messageChat.chat_id,messageChat.chat_type,messageChat.msg_type,messageChat.created_at,messageChat.msg_id,messageChat.msg_body.from_uid,messageChat.msg_body.msg_ext.local_msgid,messageChat.msg_body.from_username,messageChat.msg_body.from_user_profile_pic,messageChat.msg_body.box_type,messageChat.msg_body.content,messageChat.readed = 1,
						messageChat.issend = 1,messageChat.msg_body.job_id,messageChat.msg_body.job_name,messageChat.msg_body.company_logo,
						messageChat.msg_body.company_name_desc,messageChat.msg_body.redpacket_id,messageChat.msg_body.invite_uid,
						messageChat.msg_body.msg_ext.interview_subject,messageChat.msg_body.msg_ext.interview_time,messageChat.msg_body.msg_ext.interview_loc,
						messageChat.msg_body.msg_ext.link_username,messageChat.msg_body.msg_ext.link_tel,messageChat.msg_body.msg_ext.remark,messageChat.msg_body.msg_ext.state,
						messageChat.msg_body.deal_id,messageChat.msg_body.pro_uid,messageChat.msg_body.pro_username,messageChat.msg_body.pro_user_profile_pic,messageChat.msg_body.pro_short_desc,messageChat.msg_body.book_uid,
						messageChat.msg_body.book_username,messageChat.msg_body.book_user_profile_pic,messageChat.msg_body.order_state,messageChat.msg_body.pro_company,messageChat.msg_body.pro_position,messageChat.msg_body.pro_work_time});
			}
		}else{
			// Without msg_ext there is no local id, so no duplicate check is made. local_msgid,
			// the interview columns and state stay null.
			INSTANCE
			.getSqliteDb(context)
			.execSQL("insert into youlaiyouwang_message_chat (chat_id,chat_type,msg_type,created_at,msg_id,from_uid,from_username,from_user_profile_pic,box_type,content,readed,issend,job_id,job_name,company_logo,company_name_desc,redpacket_id,invite_uid," +
					"deal_id,pro_uid,pro_username,pro_user_profile_pic,pro_short_desc,book_uid," +
					"book_username,book_user_profile_pic,order_state,pro_company,pro_position,pro_work_time) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{messageChat.chat_id,messageChat.chat_type,messageChat.msg_type,messageChat.created_at,messageChat.msg_id,messageChat.msg_body.from_uid,messageChat.msg_body.from_username,messageChat.msg_body.from_user_profile_pic,messageChat.msg_body.box_type,messageChat.msg_body.content,messageChat.readed = 1,
					messageChat.issend = 1,messageChat.msg_body.job_id,messageChat.msg_body.job_name,messageChat.msg_body.company_logo,
					messageChat.msg_body.company_name_desc,messageChat.msg_body.redpacket_id,messageChat.msg_body.invite_uid,messageChat.msg_body.deal_id,messageChat.msg_body.pro_uid,messageChat.msg_body.pro_username
					,messageChat.msg_body.pro_user_profile_pic,messageChat.msg_body.pro_short_desc,messageChat.msg_body.book_uid,
					messageChat.msg_body.book_username,messageChat.msg_body.book_user_profile_pic,messageChat.msg_body.order_state,
					messageChat.msg_body.pro_company,messageChat.msg_body.pro_position,messageChat.msg_body.pro_work_time});
		}
		}
	}
	
	/**
	 * Matches on local_msgid alone, in any chat. It writes messageChat's msg_id, created_at and
	 * issend onto every row carrying that local id.
	 */
	public void updateSendChatMessage(Context context,SendChatMessage messageChat) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("update youlaiyouwang_message_chat set msg_id=?,created_at=?,issend=?where local_msgid=?", new Object[]{messageChat.msg_id,messageChat.created_at,messageChat.issend,messageChat.local_msgid});	
	}
	
	/**
	 * Sets state on every row that carries this msg_id, whatever chat it belongs to.
	 */
	public void updateInterviewMessage(Context context,long msg_id,int state) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("update youlaiyouwang_message_chat set state=? where msg_id=?", new Object[]{state,msg_id});	
	}
	/*查找最后一条消息的msg_id*/
	public String getLastChatMessageId(Context context,String chat_id) {
		// Reads the largest msg_id among rows with issend 1 in the chat, returned as text. The
		// result is null when no database is open or no such row exists.
		String msg_id = null;
		if (getSqliteDb(context) == null) {
			return msg_id;
		}		
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_message_chat where chat_id=? and issend = 1 order by msg_id  desc limit 0,1",
				new String[] { ""+chat_id+""});
		while (cursor.moveToNext()) {
		    // The limit 0,1 means this loop runs at most once.
		    msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
		}

		return msg_id;
	}
	
	
	
	/**
	 * Existence probe used by addAcceptMessage: it returns null when no row has both ids,
	 * otherwise an object carrying only msg_id. It has no open-database check, so getSqliteDb must
	 * already succeed.
	 */
	public AcceptChatMessage selectMessage(Context context,String local_msgid,String msg_id) {
		LogStub.logVerbose("qingyuan", "id="+local_msgid);
		AcceptChatMessage chatMessage = new AcceptChatMessage();
		Cursor cursor = INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_message_chat where local_msgid=? and msg_id =?",
				new String[] { ""+local_msgid+"" ,""+msg_id+""});
		if (cursor.moveToFirst()) {
			// msg_id is copied only when the stored text is non-empty; otherwise the returned
			// object keeps its default value.
			if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("msg_id")))){
				chatMessage.msg_id = cursor.getLong(cursor.getColumnIndex("msg_id"));
			}
		}else{
			chatMessage = null;
		}
		cursor.close();
		return chatMessage;
	}
	/**
	 * Matches on the local id from msg_ext together with msg_id, so msg_body.msg_ext must be
	 * non-null. As in addAcceptMessage, the array assignments also set issend and readed to 1 on
	 * the caller's object.
	 */
	public void updateAcceptChatMessage(Context context,AcceptChatMessage messageChat) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("update youlaiyouwang_message_chat set msg_id =?,chat_id=?,chat_type=?,msg_type=?,created_at=?,from_uid=?,from_username=?,from_user_profile_pic=?,content=?,box_type=?,issend=?,readed=?where local_msgid=? and msg_id=?", new Object[]{messageChat.msg_id,messageChat.chat_id,messageChat.chat_type,messageChat.msg_type,messageChat.created_at,messageChat.msg_body.from_uid,messageChat.msg_body.from_username,messageChat.msg_body.from_user_profile_pic,messageChat.msg_body.content,messageChat.msg_body.box_type,messageChat.issend = 1,messageChat.readed = 1,messageChat.msg_body.msg_ext.local_msgid,messageChat.msg_id});	
	}
	
	
	/**
	 * Plain insert with no duplicate check, so the same uid can be stored more than once.
	 */
	public void addConstact(Context context,SortModel constact) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("insert into youlaiyouwang_contacts (consact_uid,user_name,user_profile_pic) values(?,?,?)", new Object[]{constact.uid,constact.username,constact.user_profile_pic});
	}
	
	/**
	 * Returns contacts in insertion order and drops rows whose user_name is null or empty.
	 */
	public List<SortModel> findConstact(Context context) {
		if (getSqliteDb(context) == null) {
			return null;
		}
		List<SortModel>ConstactList = new ArrayList<SortModel>();
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_contacts order by _id  asc   ", null);
		while (cursor.moveToNext()) {
			long consact_uid = cursor.getLong(cursor.getColumnIndex("consact_uid"));
		    String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
		    String user_profile_pic = cursor.getString(cursor.getColumnIndex("user_profile_pic"));
			if(!TextUtils.isEmpty(user_name)){
				SortModel constact = new SortModel();
			   	constact.username = user_name;
			   	constact.uid = consact_uid;
			   	constact.user_profile_pic = user_profile_pic;
			   	ConstactList.add(constact);
			}
		}
		return ConstactList;
	}
	
	/**
	 * Maps each friend-request row onto a NewFriend, in insertion order. The column names differ
	 * from the field names: consact_uid becomes apply_uid, and apply_status becomes apply_state.
	 */
	public List<NewFriend> findNewConstact(Context context) {
		if (getSqliteDb(context) == null) {
			return null;
		}
		List<NewFriend>ConstactList = new ArrayList<NewFriend>();
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_new_contacts order by _id  asc   ", null);
		while (cursor.moveToNext()) {
			long consact_uid = cursor.getLong(cursor.getColumnIndex("consact_uid"));
		    String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
		    String user_profile_pic = cursor.getString(cursor.getColumnIndex("user_profile_pic"));
		    long apply_id = cursor.getLong(cursor.getColumnIndex("apply_id"));
		    String short_desc = cursor.getString(cursor.getColumnIndex("short_desc"));
		    long create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
		    int apply_status  = cursor.getInt(cursor.getColumnIndex("apply_status"));
		   	NewFriend constact = new NewFriend();
		   	constact.apply_username  = user_name;
		   	constact.apply_uid = consact_uid;
		   	constact.apply_user_profile_pic = user_profile_pic;
		   	constact.apply_id = apply_id;
		   	constact.short_desc = short_desc;
		   	constact.created_at = create_at;
		   	constact.apply_state = apply_status;
		   	ConstactList.add(constact);
		}
		cursor.close();
		return ConstactList;
	}
	
	/**
	 * Upsert keyed on the member_id and group_id pair. An existing pair has its uid, name and
	 * picture overwritten; a new pair is inserted.
	 */
	public void addGroupMember(Context context,GroupMember groupMem) {
		if (getSqliteDb(context) == null) {
			return;
		}
		GroupMember info = selectGroupMember(context, groupMem.member_id+"", groupMem.group_id+"");
		if(info!=null){
			updateGroupMember(context,groupMem);
		}else{
			INSTANCE.getSqliteDb(context).execSQL("insert into youlaiyouwang_group_member (group_id,member_id,uid,username,user_profile_pic) values(?,?,?,?,?)", new Object[]{groupMem.group_id,groupMem.member_id,groupMem.uid,groupMem.username,groupMem.user_profile_pic});
		}
		
	}
	
	/**
	 * Returns the members of one group in insertion order. An unknown group gives an empty list
	 * rather than null.
	 */
	public List<GroupMember> findGroupMember(Context context,String group_id) {
		if (getSqliteDb(context) == null) {
			return null;
		}
		List<GroupMember>GroupMemList = new ArrayList<GroupMember>();
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_group_member where group_id=? order by _id  asc  ", new String[] { ""+group_id+""});
		while (cursor.moveToNext()) {
			long group_id1 = cursor.getLong(cursor.getColumnIndex("group_id"));
			long member_id = cursor.getLong(cursor.getColumnIndex("member_id"));
		    long uid = cursor.getLong(cursor.getColumnIndex("uid"));
		    String username = cursor.getString(cursor.getColumnIndex("username"));
		    String user_profile_pic = cursor.getString(cursor.getColumnIndex("user_profile_pic"));
		    GroupMember groupMem = new GroupMember();
		    groupMem.group_id = group_id1;
		    groupMem.member_id = member_id;
		    groupMem.uid = uid;
		    groupMem.username = username;
		    groupMem.user_profile_pic = user_profile_pic;
		    GroupMemList.add(groupMem);
		}
		return GroupMemList;
	}
	
	/**
	 * Presence test: returns null when the pair is absent, otherwise a GroupMember holding only
	 * member_id. It needs an already open database, since it has no null check.
	 */
	public GroupMember selectGroupMember(Context context,String member_id,String group_id) {
		GroupMember groupMem = new GroupMember();
		Cursor cursor = INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_group_member where member_id=? and group_id = ?",
				new String[] { ""+member_id+"" ,""+group_id+""});
		if (cursor.moveToFirst()) {
		   groupMem.member_id = cursor.getLong(cursor.getColumnIndex("member_id"));
		}else{
			groupMem = null;
		}
		return groupMem;
	}
	/**
	 * member_id and group_id are not written because they form the match key.
	 */
	public void updateGroupMember(Context context,GroupMember groupMem) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("update youlaiyouwang_group_member set uid=?,username=?,user_profile_pic=?where member_id=? and group_id =?", new Object[]{groupMem.uid,groupMem.username,groupMem.user_profile_pic,groupMem.member_id,groupMem.group_id});	
	}
	/**
	 * Deletes every contact row and returns delete's result. When no database is open it returns
	 * 1.
	 */
	public int deleteConstact(Context context) {
		if (getSqliteDb(context) == null) {
			return 1;
		}
		return INSTANCE.getSqliteDb(context)
				.delete("youlaiyouwang_contacts",null, null);
	}
	
	/**
	 * Plain insert that maps NewFriend fields onto the new-contacts columns, with no duplicate
	 * check on apply_id.
	 */
	public void addNewConstact(Context context,NewFriend constact) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("insert into youlaiyouwang_new_contacts (consact_uid,user_name,user_profile_pic,apply_id,short_desc,create_at,apply_status) values(?,?,?,?,?,?,?)", new Object[]{constact.apply_uid,constact.apply_username,constact.apply_user_profile_pic,constact.apply_id,constact.short_desc,constact.created_at,constact.apply_state});
	}
	
	public void deleteNewConstact(Context context) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).delete("youlaiyouwang_new_contacts",null, null);
	}
	
	/**
	 * Counts every friend-request row by running a full select and taking getCount. Returns 0 when
	 * no database is open.
	 */
	public int getNewFriendCount(Context context) {
		int size = 0;
		if (getSqliteDb(context) == null) {
			return size;
		}
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_new_contacts order by _id  desc   ", null);
		size = cursor.getCount();
		return size;
	}
	/**
	 * Delete-then-insert keeps one row per field. A null value, field or context returns early and
	 * leaves any existing row in place, so passing null does not clear a key; removeUserConfig
	 * does that.
	 */
	public void setUserConfig(String field, String value, Context context) {
		if (getSqliteDb(context) == null) {
			return ;
		}
		if(value==null || field==null || context==null){
			return;
		}
		this.removeUserConfig(field, context);
		ContentValues cvs = new ContentValues();
		cvs.put("config_field", field);
		try{
			// Only the insert is guarded here; removeUserConfig above logs its own errors.
			cvs.put("config_value", value);
			getSqliteDb(context).insert("youlaiyouwang_user_config", null, cvs);
		}catch(Exception ex){
			DebugUtil.logError("caused by setUserConfig @"+field+"; "+(ex.getMessage() == null ? "get user config error" : ex.getMessage()), ex);
		}
	}
	
	/**
	 * Clears previous entries through removeCache before inserting. With a non-empty type, that
	 * clears every row of the type, not only this field: two fields cached under type "a" leave
	 * just the one written last.
	 */
	public void setCache(String type, String field, String value, Context context) {
		LogStub.logVerbose("qingyuan", "onstop");
		if (getSqliteDb(context) == null) {
			return ;
		}
		this.removeCache(type, field, context);
		ContentValues cvs = new ContentValues();
		cvs.put("cache_type", type);
		cvs.put("cache_field", field);
		try{
			cvs.put("cache_value", value);
			getSqliteDb(context).insert("youlaiyouwang_cache", null, cvs);
		}catch(Exception ex){
			DebugUtil.logError("caused by setUserConfig @"+field+"; "+(ex.getMessage() == null ? "get user config error" : ex.getMessage()), ex);
		}
	}
	
	/**
	 * Returns config_value from the first row for field. It returns null when no database is open,
	 * no row matches, or reading fails, and the finally block closes the cursor even after the
	 * early return.
	 */
	public String getUserConfig(String field, Context context) {
		if (getSqliteDb(context) == null) {
			return null;
		}		
		String whereClause = "config_field=?";		
		String[] whereArgs = { field };
		Cursor cursor = null;
		String value = null;
		try {
			cursor = getSqliteDb(context).query("youlaiyouwang_user_config", null, whereClause, whereArgs, null, null, null, null);//执行查询操作
			if (cursor.getCount()<1) {
				return null;
			}
			cursor.moveToFirst();
			SdkPreferences.getUid(context);
			value = cursor.getString(cursor.getColumnIndex("config_value"));
		} catch (Exception ex) {
			DebugUtil.error("caused by getUserConfig @"+field+"; "+(ex.getMessage() == null ? "get user config error" : ex.getMessage()));
			value = null;
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return value;
	}
	
	/**
	 * Looks up a cached string in one of two ways. A non-empty field is matched against
	 * cache_type. An empty or null field is replaced by type followed by the view's id and matched
	 * against cache_field, so type "list" with id 42 gives "list42". In that second path v must be
	 * non-null.
	 */
	public String getCache(String type, String field,View v, Context context) {
		LogStub.logVerbose("qingyuan", "getcache");
		if (getSqliteDb(context) == null) {
			return null;
		}		
		String whereClause = "cache_type=?";		
        String[] whereArgs = null;
		Cursor cursor = null;
		String value = null;
		if(!TextUtils.isEmpty(field)){
			whereArgs = new String[] { field };
			cursor = getSqliteDb(context).query("youlaiyouwang_cache", null, whereClause, whereArgs, null, null, null, null);//执行查询操作
		}else{
			whereClause = "cache_field=?";		
			field = type+v.getId();
			whereArgs = new String[] { field };
			cursor = getSqliteDb(context).query("youlaiyouwang_cache", null, whereClause, whereArgs, null, null, null, null);//执行查询操作
		}
		// The queries above run outside the try, so only errors raised while reading the cursor
		// are caught here and turned into null.
		try {
			if (cursor.getCount()<1) {
				return null;
			}
			cursor.moveToFirst();
			value = cursor.getString(cursor.getColumnIndex("cache_value"));
		} catch (Exception ex) {
			DebugUtil.error("caused by getUserConfig @"+v+"; "+(ex.getMessage() == null ? "get user config error" : ex.getMessage()));
			value = null;
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return value;
	}
	
	/**
	 * Deletes every row for field; errors are logged and otherwise ignored. A null field becomes
	 * the text "null" through String.valueOf, so it only matches a row stored under that text.
	 */
	public void removeUserConfig(String field, Context context){
		if (getSqliteDb(context) == null) {
			return;
		}
		try{
			String whereClause = "config_field=?";		
			String[] whereArgs = { String.valueOf(field) };
			@SuppressWarnings("unused")
			int affected_rows = getSqliteDb(context).delete("youlaiyouwang_user_config",whereClause, whereArgs);
		}catch(Exception ex){
			DebugUtil.logError(ex.getMessage() == null ? "get user error" : ex.getMessage(), ex);
		}
	}
	
	/**
	 * Deletes by type when type is non-empty, otherwise by field. The two keys are never combined,
	 * so a call with both set removes all rows of the type. Failures are printed and ignored.
	 */
	public void removeCache(String type, String field, Context context){
		if (getSqliteDb(context) == null) {
			return;
		}
		try{
			if(!TextUtils.isEmpty(type)){
				String whereClause = "cache_type=?";		
				String[] whereArgs = { String.valueOf(type) };
				@SuppressWarnings("unused")
				int affected_rows = getSqliteDb(context).delete("youlaiyouwang_cache",whereClause, whereArgs);
			}else{
				String whereClause = "cache_field=?";		
				String[] whereArgs = { String.valueOf(field) };
				@SuppressWarnings("unused")
				int affected_rows = getSqliteDb(context).delete("youlaiyouwang_cache",whereClause, whereArgs);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Upsert on chat_id: selectInfo says whether a conversation row exists, then update overwrites
	 * its other columns, or a new row is inserted.
	 */
	public void addChatting(Context context, Chatting chat) {
		if (getSqliteDb(context) == null) {
			return;
		}
		Chatting info = selectInfo(context, chat.chat_id+"");
		if(info == null){
			INSTANCE.getSqliteDb(context).execSQL("insert into youlaiyouwang_chatting (chat_id,chat_profile_pic,content,chat_name,update_at,chat_type,msg_id,unread_count,push_chat_setting) values(?,?,?,?,?,?,?,?,?)", new Object[]{chat.chat_id,chat.chat_profile_pic,chat.content,chat.chat_name,chat.update_at,chat.chat_type,chat.msg_id,chat.unread_count,chat.push_chat_setting});
		}else {
			update(context,chat);	
		}
		
	}
	
	/**
	 * Reads all conversations sorted by update_at ascending, then reverses the list, so callers
	 * get the most recently updated first. If reading fails part-way, the error is printed and the
	 * rows read so far are still returned.
	 */
	public List<Chatting> getChatting(Context context) {
		if (getSqliteDb(context) == null) {
			return null;
		}
		List<Chatting>ChatList = new ArrayList<Chatting>();
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_chatting order by update_at  asc   ", null);
		try{
			while (cursor.moveToNext()) {
					long chat_id = cursor.getLong(cursor.getColumnIndex("chat_id"));
				    String chat_name = cursor.getString(cursor.getColumnIndex("chat_name"));
				    String chat_profile_pic = cursor.getString(cursor.getColumnIndex("chat_profile_pic"));
				    String content = cursor.getString(cursor.getColumnIndex("content"));
				    long update_at = cursor.getLong(cursor.getColumnIndex("update_at"));
				    int chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
				    long msg_id = cursor.getLong(cursor.getColumnIndex("msg_id"));
				    int unread_count = cursor.getInt(cursor.getColumnIndex("unread_count"));
				    int push_chat_setting = cursor.getInt(cursor.getColumnIndex("push_chat_setting"));
				    
				    Chatting chat = new Chatting();
				    chat.chat_id = chat_id;
				    chat.chat_name = chat_name;
				    chat.chat_profile_pic = chat_profile_pic;
				    chat.content = content;
				    chat.update_at = update_at;
				    chat.chat_type = chat_type;
				    chat.msg_id = msg_id;
				    chat.unread_count = unread_count;
				    chat.push_chat_setting = push_chat_setting;
				    ChatList.add(chat);
			}
		} catch (Exception ex) {

				ex.printStackTrace();

		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		   Collections.reverse(ChatList);
		
		return ChatList;
	}
	
	/**
	 * Same as getChatting, but rows whose chat_type is 22 or 0 are left out. unread_count and
	 * push_chat_setting are not read here, so those fields keep the values a new Chatting starts
	 * with.
	 */
	public List<Chatting> getChattingNoApply(Context context) {
		if (getSqliteDb(context) == null) {
			return null;
		}
		List<Chatting>ChatList = new ArrayList<Chatting>();
		Cursor cursor = SqliteStore.INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_chatting where chat_type != 22 and chat_type != 0  order by update_at  asc   ", null);
		try{
			while (cursor.moveToNext()) {
					long chat_id = cursor.getLong(cursor.getColumnIndex("chat_id"));
				    String chat_name = cursor.getString(cursor.getColumnIndex("chat_name"));
				    String chat_profile_pic = cursor.getString(cursor.getColumnIndex("chat_profile_pic"));
				    String content = cursor.getString(cursor.getColumnIndex("content"));
				    long update_at = cursor.getLong(cursor.getColumnIndex("update_at"));
				    int chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
				    long msg_id = cursor.getLong(cursor.getColumnIndex("msg_id"));
				    Chatting chat = new Chatting();
				    chat.chat_id = chat_id;
				    chat.chat_name = chat_name;
				    chat.chat_profile_pic = chat_profile_pic;
				    chat.content = content;
				    chat.update_at = update_at;
				    chat.chat_type = chat_type;
				    chat.msg_id = msg_id;
				    ChatList.add(chat);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		   Collections.reverse(ChatList);
		
		return ChatList;
	}
	
	/**
	 * Overwrites every column of the conversation matched by chat_id. Fields left unset on chat
	 * are written as they are and replace the stored values.
	 */
	public void update(Context context,Chatting chat) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("update youlaiyouwang_chatting set chat_name=?,chat_profile_pic=?,content=?,update_at=?,chat_type=?,msg_id=?,unread_count=?,push_chat_setting=?where chat_id=?", new Object[]{chat.chat_name,chat.chat_profile_pic,chat.content,chat.update_at,chat.chat_type,chat.msg_id,chat.unread_count,chat.push_chat_setting,chat.chat_id});	
	}
	
	/**
	 * Resets one conversation's unread counter to 0 and leaves its other columns as they are.
	 */
	public void updateUnReadCount(Context context,long chat_id) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).execSQL("update youlaiyouwang_chatting set unread_count=?where chat_id=?", new Object[]{0,chat_id});	
	}
	
	/**
	 * Returns the stored conversation for chat_id, or null when none exists; chat_id itself is not
	 * copied onto the result. It needs an open database because there is no null check. If a read
	 * error occurs, the partly filled object is returned.
	 */
	public Chatting selectInfo(Context context,String chat_id) {
		Chatting chat = new Chatting();
		Cursor cursor = INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_chatting where chat_id=?",
				new String[] { ""+chat_id+"" });
		try{
			if (cursor.moveToFirst()) {
			   chat.chat_name = cursor.getString(cursor.getColumnIndex("chat_name"));
			   chat.chat_profile_pic = cursor.getString(cursor.getColumnIndex("chat_profile_pic"));
			   chat.content = cursor.getString(cursor.getColumnIndex("content"));
			   chat.update_at = cursor.getLong(cursor.getColumnIndex("update_at"));
			   chat.chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
			   chat.unread_count = cursor.getInt(cursor.getColumnIndex("unread_count"));
			   chat.push_chat_setting = cursor.getInt(cursor.getColumnIndex("push_chat_setting"));
			   chat.msg_id = cursor.getLong(cursor.getColumnIndex("msg_id"));
			}else{
				chat = null;
			}
		} catch (Exception ex) {
		  ex.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return chat;
	}
	
	/**
	 * The delete runs through rawQuery, whose statement executes when the cursor is first moved,
	 * so the moveToFirst call is what makes it take effect. It needs an open database.
	 */
	public void deleteChatting(Context context,String chat_id) {
		INSTANCE.getSqliteDb(context).rawQuery(
				"delete  from youlaiyouwang_chatting where chat_id=?",
				new String[] { ""+chat_id+"" }).moveToFirst();
	}
	
	/**
	 * Removes every conversation row; the messages table is not touched.
	 */
	public void deleteAllChatting(Context context) {
		if (getSqliteDb(context) == null) {
			return;
		}
		INSTANCE.getSqliteDb(context).delete("youlaiyouwang_chatting", null, null);
	}
	/**
	 * Deletes every message of one chat, using the same rawQuery-plus-moveToFirst pattern as
	 * deleteChatting.
	 */
	public void deleteMessage(Context context,String chat_id) {
		INSTANCE.getSqliteDb(context).rawQuery(
				"delete  from youlaiyouwang_message_chat where chat_id=?",
				new String[] { ""+chat_id+"" }).moveToFirst();
	}
	/**
	 * Keeps one push row per chat and returns its _id. The first push for chat 7 inserts a row,
	 * say _id 3, and returns 3. Later pushes for chat 7 insert nothing and return 3 again, so
	 * their push_id is not stored. Returns 0 when no database is open.
	 */
	public int addPush(Context context, PushData push) {
		int position = 0;
		if (getSqliteDb(context) == null) {
			return position;
		}
		// A result of 0 means the chat has no row yet, which is the signal to insert.
		int pushfirst = selectPush(context, push.ext.chat_id+"");
		if(pushfirst==0){
			INSTANCE.getSqliteDb(context).execSQL("insert into youlaiyouwang_push (push_id,chat_id) values(?,?)", new Object[]{push.push_id,push.ext.chat_id});
		}
		// Queried again after a possible insert to learn the row's _id.
		position = selectPush(context, push.ext.chat_id+"");
	
		return position;
	}
	
	/**
	 * Returns the _id of the first push row for chat_id, or 0 when there is none; autoincrement
	 * ids start at 1, so 0 never names a real row. It needs an open database.
	 */
	public int selectPush(Context context, String chat_id) {
		int position = 0;
		Cursor cursor = INSTANCE.getSqliteDb(context).rawQuery(
				"select * from youlaiyouwang_push where chat_id=?",
				new String[] { ""+chat_id+"" });
		   if (cursor.moveToFirst()) {
			   position = cursor.getInt(cursor.getColumnIndex("_id"));
			   LogStub.logVerbose("qingyuan", "sqlitposition"+position);
			 }else{
				   position = 0;
			 }
		cursor.close();
		return position;
	}
	
}
