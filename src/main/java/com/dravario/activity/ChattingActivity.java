/*
 * Runs one conversation screen for a single user or a group. It reads the newest 20 stored
 * messages from SqliteStore and starts a Timer that polls the server. Polled messages go into the
 * database first, and the visible list is rebuilt from it. Sending works the same way: the message
 * is written with issend 0, posted, then updated to 1 on success or 2 on failure. Pull-to-refresh
 * pages older rows in from the database. Interview accept and decline actions from the adapter
 * post a state change, and declining can also send a reply message. The messages list, pageIndex
 * and the per-chat since_id in user config are shared by these paths.
 */
package com.dravario.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.adapter.ChatMessageAdapter;
import com.dravario.adapter.ChatMessageAdapter.ChatViewHolder;
import com.dravario.adapter.ChatMessageAdapter.MessageActionListener;
import com.dravario.adapter.ChatMessageAdapter.RepeatMessageListener;
import com.dravario.dialog.DialogUtil;
import com.dravario.domain.Chatting;
import com.dravario.domain.SendChatMessage;
import com.dravario.response.AcceptChatMessageResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.SendChatMessageResult;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.MessagePullToRefreshLayout;
import com.dravario.view.MessagePullToRefreshLayout.OnRefreshListener;
import com.dravario.view.MessagePullableListView;
import com.dravario.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天
 */
public class ChattingActivity extends BaseActivity implements RepeatMessageListener,
		MessageActionListener, OnRefreshListener {
	private MessagePullableListView listView; // 消息list
	private EditText inputEdit; // 输入框
	private Button sendButton; // 发送按钮
	private ChatMessageAdapter chatAdapter;

	/**
	 * The same list instance is handed to chatAdapter, with the newest message last. Full reloads
	 * replace the list, so every reload must call setMessages again.
	 */
	private List<SendChatMessage> messages = new ArrayList<SendChatMessage>();
	private Context context; // 上下文
	private long chatId; // 对方id
	private String profilePic; // 对方的头像
	private String chatName; // 对方的名字
	/**
	 * Sent to the server as chat_type. In onClick, 1 opens the peer's profile and 11 opens group
	 * info.
	 */
	private int chatType;

	private long startTime = System.currentTimeMillis();
	private Chatting chatting;
	/**
	 * A 1-based page of 20 rows for SqliteStore.find. Pull-to-refresh increments it, and every
	 * full reload resets it to 1.
	 */
	private int pageIndex = 1;

	private TimerTask timerTask;
	/**
	 * Created in startPolling and cancelled in onDestroy.
	 */
	private Timer timer;
	private UserShowResult thisUser; // 自己
	/**
	 * Set in onResend and read when the user confirms the resend dialog.
	 */
	private SendChatMessage pendingResendMessage; // 待重新发送的消息

	private Dialog confirmDialog;
	
	private RelativeLayout keyLayout;

	/**
	 * A single JSONObject reused for every send; getParams overwrites local_msgid each time a
	 * request is built.
	 */
	JSONObject extensions = new JSONObject();
	// 消息刷新状态
	private MessagePullToRefreshLayout refreshLayout;
	private long fastPollInterval = 10 * 1000; // 快速轮训间隔时间
	/**
	 * One of the two intervals is picked in startPolling, based on whether Wi-Fi is connected at
	 * that moment.
	 */
	private long slowPollInterval = 10 * 1000; // 慢速轮训间隔时间
	private View stateView;

	private int stateAccepted = 1; // 接受面试
	/**
	 * These values are posted as "state" and stored with updateInterviewMessage. onAction maps
	 * action 100 to 1 and action 200 to 2.
	 */
	private int stateDeclined = 2; // 婉拒面试

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chatting);
		context = this;

		initViews();
		initSendButton();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		ImageView rightIcon = (ImageView) findViewById(R.id.right);
		thisUser = SqliteStore.INSTANCE.getThisUser(context);
		refreshLayout = (MessagePullToRefreshLayout) findViewById(R.id.chatting_refresh_layout);
		keyLayout = (RelativeLayout) findViewById(R.id.rl_key);
		refreshLayout.setOnRefreshListener(this);
		stateView = findViewById(R.id.state_iv);

		// The caller must pass a Bundle under "bundle". Keys missing from it read back as 0 or
		// null.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		chatId = bundle.getLong("chat_id");
		profilePic = bundle.getString("chat_user_profile_pic");
		chatName = bundle.getString("chat_name");
		chatType = bundle.getInt("chat_type");
		chatting = new Chatting();
		chatting.chat_id = chatId;
		chatting.chat_profile_pic = profilePic;
		chatting.chat_name = chatName;

		listView = (MessagePullableListView) findViewById(R.id.id_chat_listView);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		inputEdit = ((EditText) findViewById(R.id.id_chat_msg));
		// Restores the unsent draft cached for this chat; the next line keeps that cache updated
		// as the text changes.
		inputEdit.setText(SqliteStore.INSTANCE.getCache("ChattingActivity", "" + chatId,
				inputEdit, context));
		CommonUtils.cacheEditTextOnChange(inputEdit, "ChattingActivity", "" + chatId, inputEdit,
				context);
		/*
		 * 解决scrollview和listview的滑动冲突
		 */
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false keeps the EditText's own touch handling after the parent is told
				// not to intercept.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		sendButton = (Button) findViewById(R.id.id_chat_send);
		((TextView) findViewById(R.id.title)).setText(chatName);
		messages = SqliteStore.INSTANCE.find(this, chatId + "", pageIndex, 20);
		// The stored page is reversed before display, and the list is scrolled to its last row.
		// onRefresh keeps this order by inserting older rows at index 0.
		Collections.reverse(messages);
		chatAdapter = new ChatMessageAdapter(this);
		chatAdapter.setActionListener(this);
		chatAdapter.setRepeatListener(this);
		chatAdapter.setMessages(messages);
		listView.setAdapter(chatAdapter);
		listView.setSelection(messages.size() - 1);

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);

		// 启动轮询
		startPolling(chatId + "", chatType + "");
		
		rightIcon.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messages directly, because the adapter is backed by this same
				// list.
				SendChatMessage message = messages.get(position);
				Intent intent;
				switch (message.msg_type) {
				case 12: // 红包
					// extras is the activity's shared Bundle; it is filled step by step before the
					// red packet screen opens. A null thisUser sends the user to login instead,
					// and the switch ends there.
					extras.putLong("job_id", message.job_id);
					extras.putLong("from_uid", message.from_uid);
					if(thisUser != null){
						// oid has to be numeric text, or parseLong throws.
						extras.putLong("phone", Long.parseLong(thisUser.oid));
					}else{
						openActivity(LoginMobileActivity.class);
						break;
					}
					extras.putLong("chat_id", chatId);
					extras.putInt("chat_type", chatType);

					if (thisUser != null) {
						extras.putString("my_name", thisUser.username);
					}else{
						openActivity(LoginMobileActivity.class);
						break;
					}
					openActivity(RedPacketShowActivity.class, extras);
					break;
				case 14: // 咨询订单
					// Nothing happens when order_state is 200. The empty-uid check also keeps the
					// next line from parsing an empty string.
					if(message.order_state == 200 || TextUtils.isEmpty(SdkPreferences.getUid(context))){
						break;
					}
					// Compares the order's pro_uid with the stored uid to pick the expert's order
					// screen or the customer's.
					if(message.pro_uid == Long.parseLong(SdkPreferences.getUid(context)) ){ // 当前用户是该订单的专家
						intent = new Intent(context, ConsultProOrderInfoActivity.class);
						intent.putExtra("deal_id", message.deal_id);
						startActivity(intent);
					}else{
						intent = new Intent(context, ConsultUserOrderInfoActivity.class);
						intent.putExtra("deal_id", message.deal_id);
						startActivity(intent);
					}
					break;
				case 15: // 名片
					intent = new Intent(ChattingActivity.this, SpecialistInfoActivity.class);
					intent.putExtra("item_id", message.pro_uid);
					startActivity(intent);
					break;
				default:
					break;
				}
			}

		});

		// 记录当前是那个聊天窗口
		SdkPreferences.setChattingId(context, chatId);

		// 监听软键盘弹出状态
		keyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The root view's height minus this layout's height is taken as the
						// keyboard height. For example, 1920 − 1100 = 820 > 100, which counts as
						// shown, and the list jumps to its last message.
						int heightDiff = keyLayout.getRootView().getHeight()
								- keyLayout.getHeight();
						if (heightDiff > 100) {// 说明键盘是弹出状态
							if(!CollectionUtils.isEmpty(messages)){
								listView.setSelection(messages.size() - 1);
							}
						}

					}
				});
	}

	/**
	 * 设置发送按钮事件
	 */
	private void initSendButton() {

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = inputEdit.getText().toString();
				// An empty draft only shows a toast; nothing is stored or sent.
				if (TextUtils.isEmpty(content)) {
					showToast("您还未填写消息呢!");
				} else {
					// 构造本方的消息
					SendChatMessage message = new SendChatMessage();
					message.box_type = 1;
					message.created_at = System.currentTimeMillis();
					// Taken from the clock and sent inside "extensions" with the request.
					message.local_msgid = System.currentTimeMillis();

					message.content = content;
					message.issend = 0; // 数据库存储时是未发送,发送成功后才更改发送状态

					if (thisUser != null) {
						message.from_username = thisUser.username;
						message.from_user_profile_pic = thisUser.user_profile_pic;
					} else {
						message.from_username = "";
					}
					if(TextUtils.isEmpty(SdkPreferences.getUid(MainApp.getInstance()))){
						openActivity(LoginMobileActivity.class);
					}else{
						message.from_uid = Long.parseLong(SdkPreferences.getUid(MainApp
								.getInstance()));
					}
					message.chat_id = chatId;
					message.chat_type = chatType;
					message.msg_type = 1;
					chatting.content = content;
					chatting.update_at = System.currentTimeMillis();
					chatting.chat_type = chatType;

					// 向数据库中写入本条消息和回话记录
					SqliteStore.INSTANCE.addChatting(ChattingActivity.this, chatting);
					SqliteStore.INSTANCE.addMessage(ChattingActivity.this, message);

					// Position 1 is a normal send; 2 is a resend, which triggers a page reload on
					// success.
					sendMessage(context, message, 1);

					// Appended to the shared list right away, so it appears before the server
					// replies.
					messages.add(message);
					chatAdapter.notifyDataSetChanged();
					listView.setSelection(messages.size() - 1);
					inputEdit.setText("");

				}
			}
		});
	}

	/**
	 * 聊天消息发送
	 */
	private void sendMessage(final Context context, final SendChatMessage message,
			final int position) {
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.chatapp.example/msg/new.json",
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						handleResponse(arg0);
					}

					public void handleResponse(String response) {
						LogStub.logVerbose("chat_debug", response);

						// Set before every parse, because ResponseParser holds the context in
						// static state.
						ResponseParser.setContext(ChattingActivity.this.context);
						SendChatMessageResult sendMessageResult = (SendChatMessageResult) ResponseParser
								.parseResponse(ServiceMap.CHATMESSAGE, response);
						if (sendMessageResult != null) {
							// A msg_id of 0 means the server gave no id; the message stays at
							// issend 0 and is not marked sent.
							if (sendMessageResult.msg_id != 0) {
								message.msg_id = sendMessageResult.msg_id;
								message.issend = 1;
								SqliteStore.INSTANCE.updateSendChatMessage(context, message);
								chatAdapter.notifyDataSetChanged();
							}

							// A successful resend reloads page 1 from the database instead of
							// editing one row. Resetting pageIndex drops older pages that
							// pull-to-refresh had loaded.
							if (position == 2) { // 重新发送
								// 更新消息列表
								messages.clear();
								pageIndex = 1;
								messages = SqliteStore.INSTANCE.find(ChattingActivity.this,
										chatId + "", pageIndex, 20);
								Collections.reverse(messages);
								// The adapter is cleared before it receives the new list instance,
								// so the old rows are not kept.
								chatAdapter.clearMessages();
								chatAdapter.setMessages(messages);
								chatAdapter.notifyDataSetChanged();
								listView.setSelection(messages.size() - 1);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络连接失败");
						chatAdapter.notifyDataSetChanged();
						// The failed state is saved to the database, so it is still shown after
						// later reloads.
						message.issend = 2;
						SqliteStore.INSTANCE.updateSendChatMessage(context, message);
						chatAdapter.notifyDataSetChanged();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the common parameter map, then adds the message fields.
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("chat_id", "" + message.chat_id);
				params.put("content", message.content);
				params.put("chat_type", "" + message.chat_type);
				params.put("msg_type", "" + message.msg_type);

				try {
					// A JSONException here is only printed, and the request still goes out with
					// the previous extensions content.
					extensions.put("local_msgid", message.local_msgid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("extensions", extensions.toString());
				return params;
			}
		});
	}

	/**
	 * 获取会话消息
	 */
	private void fetchChatMessages(final String chatId, final String chatType) {

		requestQueue.add(new UidStringRequest(Method.POST, "https://api.chatapp.example/msg/chat.json",
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						handleResponse(arg0);
					}

					public void handleResponse(String response) {
						LogStub.logVerbose("chat_debug", response);
						ResponseParser.setContext(ChattingActivity.this.context);
						AcceptChatMessageResult acceptChatMessageResult = (AcceptChatMessageResult) ResponseParser
								.parseResponse(ServiceMap.ACCEPTCHATMESSAGE, response);

						if (acceptChatMessageResult != null) {
							if (!CollectionUtils.isEmpty(acceptChatMessageResult.acceptChatMessages)) {
								// The batch is reversed before it is stored one row at a time.
								Collections.reverse(acceptChatMessageResult.acceptChatMessages);
								for (int i = 0; i < acceptChatMessageResult.acceptChatMessages
										.size(); i++) {
									SqliteStore.INSTANCE.addAcceptMessage(ChattingActivity.this.context,acceptChatMessageResult.acceptChatMessages
										.get(i));
								}
								// The stored max_since_id becomes the next request's since_id, and
								// the call then repeats until an empty batch comes back. For
								// example, since_id 0 returns 20 rows with max 120, and the next
								// call asks from 120.
								SqliteStore.INSTANCE.setUserConfig(chatId, ""
										+ acceptChatMessageResult.max_since_id,
										ChattingActivity.this.context);
								// 递归调用
								fetchChatMessages(chatId, chatType);
							} else {
								// 判断当前listView停留在最后一条
								if (listView.getLastVisiblePosition() == messages.size() - 1) {
									// 刷新消息列表
									messages.clear();
									// The list is rebuilt only when the last row is visible, so a
									// user reading older messages is not pulled to the bottom.
									// chatId here is the String parameter, not the field.
									pageIndex = 1;
									messages = SqliteStore.INSTANCE.find(ChattingActivity.this,
											chatId, pageIndex, 20);
									Collections.reverse(messages);
									chatAdapter.clearMessages();
									chatAdapter.setMessages(messages);
									chatAdapter.notifyDataSetChanged();
									listView.setSelection(messages.size() - 1);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络连接失败");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("chat_id", chatId);
				params.put("chat_type", chatType);
				// With no stored value, since_id 0 asks the server for the chat from its start.
				if (TextUtils.isEmpty(SqliteStore.INSTANCE.getUserConfig(chatId, context))) {
					params.put("since_id", "0");
				} else {
					params.put("since_id",
							SqliteStore.INSTANCE.getUserConfig(chatId, context));
				}
				// The batch size of 20 matches the local page size.
				params.put("count", "20");
				return params;
			}

		});
	}

	/**
	 * 启动消息轮询
	 */
	public void startPolling(final String chatId, final String chatType) {

		// Runs on the Timer's own thread and only adds a request to the Volley queue, and only
		// while the user is logged in.
		this.timerTask = new TimerTask() {
			@Override
			public void run() {

				// 已登录时才拉取消息
				if (UserProfileChecker.isUserLoggedIn(context)) {
					fetchChatMessages(chatId, chatType);
				}
			}
		};

		// The interval is chosen once, at start, and is not checked again. A delay of 0 makes the
		// first fetch happen immediately.
		if (NetworkUtils.isWifiConnected(context)) {
			// A daemon Timer does not keep the process alive; onDestroy cancels it.
			timer = new Timer(true);
			timer.schedule(timerTask, 0, fastPollInterval);
		} else {
			timer = new Timer(true);
			timer.schedule(timerTask, 0, slowPollInterval);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止轮询
		if (timer != null) {
			timer.cancel();
		}
		// 清除当前聊天窗口记录
		SdkPreferences.setChattingId(context, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// The header icon needs a logged-in user and sends everyone else to login.
			if(!UserProfileChecker.isUserLoggedIn(context)){
				openActivity(LoginMobileActivity.class);
				return;
			}
			switch (chatType) {
			case 1:
				Intent intent = new Intent(context, UserShowActivity.class);
				intent.putExtra("uid", "" + chatId);
				intent.putExtra("from_type",1);
				startActivity(intent);
				break;
			case 11:
				extras.putString("group_id", "" + chatId);
				extras.putString("group_name", "" + chatName);
				// Request code 200. onActivityResult finishes this screen on any RESULT_OK,
				// whatever the request code.
				openActivityForResult(ChattingInfoActivity.class, extras, 200);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onRefresh(final MessagePullToRefreshLayout pullToRefreshLayout) {
		// The page number is raised before the delayed read, so the first pull loads page 2, the
		// 20 rows older than what is shown.
		pageIndex++;
		LogStub.logVerbose("chat_debug", "page" + pageIndex);
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs 1 s later through a Handler on the thread that created it, then reads the
				// page from the database.
				List<SendChatMessage> curpageMessages = SqliteStore.INSTANCE.find(
						ChattingActivity.this, chatId + "", pageIndex, 20);

				LogStub.logVerbose("chat_debug", "" + curpageMessages.size());
				// An empty page keeps the higher pageIndex and reports success, so the loading
				// indicator is closed.
				if (curpageMessages == null || CollectionUtils.isEmpty(curpageMessages)) {
					showToast("全部加载");
					// 处理刷新结果
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else {
					for (int i = 0; i < curpageMessages.size(); i++) {
						// Inserting each row at index 0 reverses the page; for example a, b, c end
						// up as c, b, a ahead of the existing rows, matching the reversed first
						// page.
						messages.add(0, curpageMessages.get(i));
					}

					chatAdapter.setMessages(messages);
					chatAdapter.notifyDataSetChanged();

					int index = messages.size() - curpageMessages.size();
					// Selects the last newly inserted row, so the view stays next to the rows that
					// were already shown.
					listView.setSelection(curpageMessages.size() - 1);

					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}

	/**
	 * 处理消息按钮点击事件
	 */
	@Override
	public void onAction(ChatViewHolder viewHolder, int action, String content, long msgId,
			int position) {

		switch (action) {
		case 100: // 接受面试
			updateInterviewState(viewHolder, stateAccepted, msgId, action, content, position);
			break;
		case 200: // 婉拒面试
			updateInterviewState(viewHolder, stateDeclined, msgId, action, content, position);

			break;
		default:
			break;
		}
	}

	/**
	 * 更新面试状态
	 */
	private void updateInterviewState(final ChatViewHolder viewHolder, final int state,
			final long msgId, final int action, final String content, final int position) {
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.chatapp.example/msg/interview_update.json",
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						handleResponse(arg0);
					}

					public void handleResponse(String response) {
						LogStub.logVerbose("chat_debug", response);
						// Declining goes on to sendInterviewReply, which may post a text reply.
						// Accepting updates the row's view and the stored state right away.
						if (state == stateDeclined) { // 点击"婉拒面试"按钮
							sendInterviewReply(viewHolder, action, content, state, msgId, position);
						} else { // 点击"接受面试"按钮
							chatAdapter.updateMessageState(viewHolder, action,position);
							SqliteStore.INSTANCE.updateInterviewMessage(context, msgId, state);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络连接失败");
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("msgid", "" + msgId);
				params.put("state", "" + state);
				return params;
			}
		});
	}

	/**
	 * 发送回复消息
	 */
	private void sendInterviewReply(final ChatViewHolder viewHolder, final int action,
			final String content, final int state, final long msgId, final int position) {
		
		// With empty content no reply message is built, but the interview state below is still
		// updated.
		if(!TextUtils.isEmpty(content)){
			SendChatMessage message = new SendChatMessage();
			message.box_type = 1;
			message.created_at = System.currentTimeMillis();
			message.local_msgid = System.currentTimeMillis();

			message.content = content;
			message.issend = 0;
			// Reads the current user and uid directly, with none of the login fallback used by the
			// send button.
			message.from_username = SqliteStore.INSTANCE.getThisUser(context).username;
			message.from_user_profile_pic = SqliteStore.INSTANCE.getThisUser(context).user_profile_pic;
			message.from_uid = Long.parseLong(SdkPreferences.getUid(MainApp.getInstance()));
			message.chat_id = chatId;

			message.chat_type = chatType;
			message.msg_type = 1;
			SqliteStore.INSTANCE.addMessage(ChattingActivity.this, message);
			sendMessage(context, message, 1);
			messages.add(message);
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(messages.size() - 1);
		}
		
		// Runs after the reply message is queued, whether or not a reply was sent.
		chatAdapter.updateMessageState(viewHolder, action,position);
		SqliteStore.INSTANCE.updateInterviewMessage(context, msgId, state);
	}

	/**
	 * 点击了重发按钮
	 */
	@Override
	public void onResend(SendChatMessage message) {
		// Storing the message after show() is enough, because it is only read when the user later
		// taps confirm.
		showResendDialog();
		pendingResendMessage = message;
	}

	/**
	 * 显示重发的确认dialog
	 */
	private void showResendDialog() {
		confirmDialog = DialogUtil.showQuitDialog(this, "您确定要重发这条消息吗？", resendDialogListener);
		confirmDialog.show();
	}

	/**
	 * 重发处理的Dialog动作
	 */
	View.OnClickListener resendDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_sure:
				// Without a network connection the resend is skipped and only a toast is shown.
				// Either way the dialog closes, and a confirmed resend calls sendMessage with
				// position 2.
				if (!NetworkUtils.isNetworkConnected(context)) {
					showToast("网络连接失败");
				} else {
					// 发送网络请求，重新发送消息
					sendMessage(context, pendingResendMessage, 2);
				}
				confirmDialog.dismiss();
				break;

			case R.id.tv_cancel:
				confirmDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
