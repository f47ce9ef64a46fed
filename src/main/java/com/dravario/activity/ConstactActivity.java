/*
 * Shows the user's friends as a pinyin-sorted, letter-indexed, searchable list in which friends
 * can be picked, then creates a group chat from the picks and sends a job-recommendation request
 * into it. The steps run in a fixed order: loadFriends fetches the list, replaces the local SQLite
 * contacts with it and only then calls initViews, so every view field and adapter stays null until
 * that response arrives. Picks are kept in selectedModels and selectedUids and copied into both
 * adapters. Confirming calls createGroup, whose success opens a share dialog; confirming that
 * dialog runs sendRecommendMessage and sendMessage, which on success opens the chat screen and
 * closes this one.
 */
package com.dravario.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.adapter.ContactAdapter;
import com.dravario.adapter.ContactSortAdapter;
import com.dravario.dialog.DialogUtil;
import com.dravario.dialog.SendCardDialog;
import com.dravario.domain.CharacterParser;
import com.dravario.domain.Chatting;
import com.dravario.domain.PinyinComparator;
import com.dravario.domain.SendChatMessage;
import com.dravario.domain.SortModel;
import com.dravario.response.ConstactResult;
import com.dravario.response.GroupResult;
import com.dravario.response.JobInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.SendChatMessageResult;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.view.ClearEditText;
import com.dravario.view.HorizontalListView;
import com.dravario.view.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstactActivity extends BaseActivity {

	/**
	 * Last parsed friends response; initViews runs only when this parse is non-null.
	 */
	private ConstactResult constactResult;

	private ListView constactList;

	private ContactSortAdapter constactAdapter;

	// 字母索引栏
	private SideBar sideBar;

	// 中间字母提示
	private TextView letterHint;

	private ClearEditText filterEdit;

	private CharacterParser characterParser;

	/**
	 * Full list shown when the filter box is empty; built once by buildSortModels and sorted with
	 * pinyinComparator, and filterContacts derives its subsets from it.
	 */
	private List<SortModel> sortModels;

	private PinyinComparator pinyinComparator;

	private Context context;

	private LinearLayout iconHead;

	private HorizontalListView imgList;

	private ContactAdapter selectedAdapter;

	private TextView confirmText;

	/**
	 * The two selection lists move together: each pick adds to both and each unpick removes from
	 * both, and "both empty" is what switches the right button between select-all and confirm.
	 */
	private List<SortModel> selectedModels = new ArrayList<SortModel>();

	private List<Long> selectedUids = new ArrayList<Long>();

	/**
	 * Shared by every sendMessage request; getParams puts job_id into it each time the body is
	 * built, overwriting the earlier value.
	 */
	JSONObject extensions = new JSONObject();

	/**
	 * Job being recommended, read from the extras under "result"; createGroup, showRecommendDialog
	 * and sendRecommendMessage all read its fields, so it must be present.
	 */
	private JobInfoResult jobInfo;

	private Dialog recommendDialog;

	/**
	 * Group from the last successful createGroup, kept so the dialog listener, which only receives
	 * a View, can hand it to sendRecommendMessage.
	 */
	private GroupResult groupResult;

	private long startTime = System.currentTimeMillis();

	/**
	 * Friends in the order read back from SQLite; buildSortModels pairs this list index by index
	 * with usernames, so both must keep the same order and length.
	 */
	private List<SortModel> friends = new ArrayList<SortModel>();

	private UserShowResult thisUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_constacts);
		context = this;
		// Views are not set up here; initViews is called from the network response.
		loadFriends();
	}

	private void loadFriends() {
		showLoading();
		requestQueue.add(new UidStringRequest(Request.Method.POST,
				"https://api.service.example/friends/list.json", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("applog", response);
						dismissLoading();
						ResponseParser.setContext(context);
						constactResult = (ConstactResult) ResponseParser
								.parseResponse(ServiceMap.CONSTACT, response);
						if (constactResult != null) {
							if (!CollectionUtils.isEmpty(constactResult.models)) {
								// The store is wiped and refilled only when the server returned at
								// least one friend and the delete result is not negative;
								// otherwise friends and the name list stay as they were.
								if (SqliteStore.INSTANCE.deleteConstact(context) >= 0) {
									usernames.clear();
									for (int i = 0; i < constactResult.models
											.size(); i++) {
										SqliteStore.INSTANCE.addConstact(
												context,
												constactResult.models.get(i));
									}
									// Read back from the store instead of using the parsed models,
									// so names, pictures and uids all come from the same rows in
									// one order.
									friends = SqliteStore.INSTANCE
											.findConstact(context);
									if (!CollectionUtils.isEmpty(friends)) {
										for (int i = 0; i < friends.size(); i++) {
											usernames.add(friends.get(i)
													.getUsername());
										}
									}
								}
							}
							// Also runs when the server list was empty; friends and usernames then
							// keep their empty starting values and an empty list is shown.
							initViews();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request never reaches initViews, so the screen stays without
						// adapters or listeners.
						showToast("网络连接失败");
						dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return ApiClient.buildParamMap();
			}
		});
	}

	List<String> usernames = new ArrayList<String>();

	/**
	 * 初始化界面
	 */

	private void initViews() {
		styledDialog = new SendCardDialog(this,R.style.ShowDialog);
		// 获取工作数据bundle
		jobInfo = (JobInfoResult) extras.getSerializable("result");
		thisUser = SqliteStore.INSTANCE.getThisUser(context);
		ImageView leftRet = (ImageView) findViewById(R.id.left);
		confirmText = (TextView) findViewById(R.id.right);
		leftRet.setOnClickListener(this);
		confirmText.setOnClickListener(this);

		iconHead = (LinearLayout) findViewById(R.id.icon_head);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		letterHint = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(letterHint);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = constactAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no entry starts with that letter; only a
				// found section scrolls the list.
				if (position != -1) {
					constactList.setSelection(position);
				}
			}
		});

		constactList = (ListView) findViewById(R.id.constacts);

		imgList = (HorizontalListView) findViewById(R.id.imgList);

		constactList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		constactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts from the adapter's current ids so the toggle acts on what is shown as
				// checked.
				selectedUids = constactAdapter.getSelectedIds();
				SortModel picked = (SortModel) constactAdapter.getItem(position);
				// Tapping a checked friend unchecks it and tapping an unchecked one checks it; the
				// strip of picked avatars hides once nothing is left.
				if (selectedUids.contains(picked.uid)) {
					selectedUids.remove(picked.uid);
					selectedModels.remove(picked);
					if (selectedModels.size() == 0 && selectedUids.size() == 0) {
						iconHead.setVisibility(View.GONE);
					}
				} else {
					selectedModels.add(picked);
					selectedUids.add(picked.uid);
					iconHead.setVisibility(View.VISIBLE);
				}
				// With three picks the button reads "确定(3)"; with none it reads "全选" and its next
				// tap selects everyone.
				if (selectedModels.size() == 0 && selectedUids.size() == 0) {
					confirmText.setText("全选");
				} else {
					confirmText.setText("确定(" + selectedModels.size() + ")");
				}
				// Both adapters get the new selection and redraw, so the list checkmarks and the
				// avatar strip match the two selection lists.
				constactAdapter.setSelectedIds(selectedUids);
				selectedAdapter.setSortModels(selectedModels);
				constactAdapter.notifyDataSetChanged();
				selectedAdapter.notifyDataSetChanged();
			}
		});
		imgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap in the avatar strip can only remove a pick; an avatar whose uid is no
				// longer selected changes nothing but still redraws both adapters.
				List<Long> selectedIds = constactAdapter.getSelectedIds();
				SortModel sortModel = selectedAdapter.getSortModels().get(
						position);
				if (selectedIds.contains(sortModel.uid)) {
					selectedIds.remove(sortModel.uid);
					selectedModels.remove(sortModel);
					if (selectedModels.size() == 0 && selectedIds.size() == 0) {
						iconHead.setVisibility(View.GONE);
					}
					if (selectedModels.size() == 0 && selectedIds.size() == 0) {
						confirmText.setText("全选");
					} else {
						confirmText
								.setText("确定(" + selectedModels.size() + ")");
					}
				}
				constactAdapter.setSelectedIds(selectedIds);
				selectedAdapter.setSortModels(selectedModels);
				constactAdapter.notifyDataSetChanged();
				selectedAdapter.notifyDataSetChanged();
			}
		});

		// Models are built in friends order before sorting, because buildSortModels looks up
		// pictures and uids by position.
		sortModels = buildSortModels(usernames.toArray(new String[] {}));
		Collections.sort(sortModels, pinyinComparator);
		constactAdapter = new ContactSortAdapter(this, sortModels);
		selectedAdapter = new ContactAdapter(ConstactActivity.this);
		constactList.setAdapter(constactAdapter);
		imgList.setAdapter(selectedAdapter);
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke, including clearing the box, which brings back the
				// full list.
				filterContacts(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dismissLoading();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// With nothing picked, the right button selects all: it adds each model not already
			// checked, so the next tap takes the confirm branch.
			if (selectedModels.size() == 0 && selectedUids.size() == 0) {
				selectedUids = constactAdapter.getSelectedIds();
				for (int i = 0; i < friends.size(); i++) {
					if (!selectedUids.contains(sortModels.get(i).uid)) {
						selectedModels.add(sortModels.get(i));
						selectedUids.add(sortModels.get(i).uid);
						iconHead.setVisibility(View.VISIBLE);
					}
				}
				confirmText.setText("确定(" + selectedModels.size() + ")");
				constactAdapter.setSelectedIds(selectedUids);
				selectedAdapter.setSortModels(selectedModels);
				constactAdapter.notifyDataSetChanged();
				selectedAdapter.notifyDataSetChanged();
			} else {
				// More than 200 picks are refused before any request; 201 picks shows the toast,
				// while 200 goes through.
				if (selectedModels.size() > 200) {
					showToast("群成员不能超过200人");
				} else {
					// Joins the uids with commas and drops the last one, so uids 5 and 9 become
					// "5,9" for the to_uids parameter.
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < selectedUids.size(); i++) {
						sb.append(selectedUids.get(i)).append(",");
					}
					sb.deleteCharAt(sb.length() - 1);
					createGroup(sb.toString());
				}
			}
			break;
		default:
			break;
		}
	}

	private void createGroup(final String toUids) {
		LogStub.logVerbose("applog", toUids);
		showLoading();
		requestQueue.add(new UidStringRequest(Request.Method.POST,
				"https://api.service.example/group/create.json", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("applog", response);
						ResponseParser.setContext(context);
						GroupResult groupResult = (GroupResult) ResponseParser
								.parseResponse(ServiceMap.GROUP, response);
						// A group_id of 0 counts as failure; only a parsed result with a non-zero
						// id is stored and leads to the dialog.
						if (groupResult != null
								&& groupResult.group_id != 0L) {
							// Records the new group as a local chatting row stamped with the
							// current time; chat_type 11 is the same value sendRecommendMessage
							// puts on the group message.
							Chatting chatting = new Chatting();
							chatting.chat_id = groupResult.group_id;
							chatting.chat_name = groupResult.group_name;
							chatting.chat_profile_pic = groupResult.owner_user_profile_pic;
							chatting.update_at = System.currentTimeMillis();
							chatting.chat_type = 11;
							SqliteStore.INSTANCE
									.addChatting(ConstactActivity.this,
											chatting);
							dismissLoading();
							showRecommendDialog(groupResult);
						} else {
							dismissLoading();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络连接失败");
						dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Group name and description are fixed text plus the job title, so jobInfo must be
				// set when Volley builds the body.
				Map<String, String> paramMap = ApiClient.buildParamMap();
				paramMap.put("to_uids", toUids);
				paramMap.put("group_desc", "试试手气");
				paramMap.put("group_name", "求推荐" + jobInfo.job_title);
				return paramMap;
			}
		});
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	private SendCardDialog styledDialog;
	
	private void showRecommendDialog(GroupResult groupResult) {
		// Kept so the dialog's confirm button can pass this group on.
		this.groupResult = groupResult;
		recommendDialog = DialogUtil.showShareCardDialog(this, "求推荐:"
				+ jobInfo.job_title, jobInfo.company_logo, "来自:"
				+ jobInfo.product_name, jobInfo.company_desc, dialogClickListener);
		recommendDialog.show();
	}

	/**
	 * Cancel only closes the dialog and leaves the already created group; confirm closes it and
	 * sends the recommendation message.
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				recommendDialog.dismiss();
				break;

			case R.id.tv_sure:
				recommendDialog.dismiss();
				sendRecommendMessage(groupResult);
				break;

			default:
				break;
			}
		}
	};

	public void sendRecommendMessage(GroupResult result) {
		// The message starts out unsent (issend 0); sendMessage marks it sent and read only after
		// the server returns a message id.
		SendChatMessage sendChatMessage = new SendChatMessage();
		sendChatMessage.box_type = 1;
		sendChatMessage.created_at = System.currentTimeMillis();
		sendChatMessage.job_name = "求推荐" + jobInfo.job_title;
		sendChatMessage.company_name_desc = jobInfo.product_name;
		sendChatMessage.company_logo = jobInfo.company_logo;
		sendChatMessage.job_id = jobInfo.job_id;
		sendChatMessage.content = "求推荐" + jobInfo.job_title;
		sendChatMessage.issend = 0;
		// Without a stored user, the sender name and picture stay unset. The chat screen opened
		// later then gets that picture as its own.
		if (thisUser != null) {
			sendChatMessage.from_username = thisUser.username;
			sendChatMessage.from_user_profile_pic = thisUser.user_profile_pic;
		}
		sendChatMessage.msg_type = 12;
		sendChatMessage.chat_id = result.group_id;
		sendChatMessage.chat_type = 11;
		// Sender id comes from stored preferences; Long.parseLong throws NumberFormatException
		// when the stored value is not a number.
		sendChatMessage.from_uid = Long.parseLong(SdkPreferences
				.getUid(MainApp.getInstance()));
		// The group name travels on as the chat title for the chat screen.
		sendMessage(context, sendChatMessage, result.group_name);
	}

	private void sendMessage(final Context context,
			final SendChatMessage sendChatMessage, final String chatName) {
		showLoading();
		requestQueue.add(new UidStringRequest(Request.Method.POST,
				"https://api.service.example/msg/new.json", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("applog", response);
						ResponseParser.setContext(ConstactActivity.this.context);
						SendChatMessageResult sendChatMessageResult = (SendChatMessageResult) ResponseParser
								.parseResponse(ServiceMap.CHATMESSAGE,
										response);
						// A zero msg_id counts as failure and only shows a toast; nothing is
						// stored locally in that case.
						if (sendChatMessageResult != null
								&& sendChatMessageResult.msg_id != 0L) {
							sendChatMessage.msg_id = sendChatMessageResult.msg_id;
							sendChatMessage.issend = 1;
							sendChatMessage.readed = 1;
							SqliteStore.INSTANCE.addMessage(context,
									sendChatMessage);
							// Finishes the two other screens through their static instances when
							// these are set, then starts the chat screen and finishes this one.
							if (PleaseFriendRecommendActivity.instance != null)
								PleaseFriendRecommendActivity.instance.finish();
							if (LatelyConversationActivity.instance != null)
								LatelyConversationActivity.instance.finish();
							dismissLoading();
							Intent chatting = new Intent(ConstactActivity.this,
									ChattingActivity.class);
							Bundle bundle = new Bundle();
							// The chat screen receives these values inside the nested bundle put
							// under "bundle".
							bundle.putLong("chat_id", sendChatMessage.chat_id);
							bundle.putString("chat_user_profile_pic",
									sendChatMessage.from_user_profile_pic);
							bundle.putString("chat_name", chatName);
							bundle.putInt("chat_type",
									sendChatMessage.chat_type);
							chatting.putExtra("bundle", bundle);
							startActivity(chatting);
							finish();
						} else {
							dismissLoading();
							showToast("发送失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络连接失败");
						dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramMap = ApiClient.buildParamMap();
				// Numeric fields are sent as decimal strings; the job id goes in a JSON object
				// under extensions.
				paramMap.put("chat_id", "" + sendChatMessage.chat_id);
				paramMap.put("content", sendChatMessage.content);
				paramMap.put("chat_type", "" + sendChatMessage.chat_type);
				paramMap.put("msg_type", "" + sendChatMessage.msg_type);
				try {
					extensions.put("job_id", jobInfo.job_id);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				paramMap.put("extensions", extensions.toString());
				return paramMap;
			}
		});
	}

	private List<SortModel> buildSortModels(String[] names) {
		List<SortModel> models = new ArrayList<SortModel>();
		// Builds one model per name, taking picture and uid from friends at the same index.
		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setUsername(names[i]);
			sortModel.setUser_profile_pic(friends.get(i).user_profile_pic);
			sortModel.uid = friends.get(i).uid;
			// The sort letter is the first pinyin character in upper case; anything outside A–Z,
			// such as a digit, files the entry under "#".
			String pinyin = characterParser.getSelling(names[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			models.add(sortModel);
		}
		return models;
	}

	private void filterContacts(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// Empty text uses sortModels itself, not a copy, so the sort below reorders that list in
		// place; it is already in the same comparator's order.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sortModels;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : sortModels) {
				String name = sortModel.getUsername();
				// A model matches when the text occurs anywhere in the name or the name's pinyin
				// starts with it; for example "zh" keeps names whose pinyin begins with "zh", and
				// the pinyin test is case sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		constactAdapter.setData(filterDateList);
	}
}
