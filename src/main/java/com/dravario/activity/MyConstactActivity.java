/*
 * Shows the user's friends sorted by pinyin initial, with a letter side bar, a search box, and a
 * header offering invitations by SMS, WeChat and QQ. initViews first shows any contacts cached in
 * SqliteStore. Then loadContacts fetches the list from the server, replaces the cache with it, and
 * rebuilds the list through setupList. setupList turns usernames plus the fields in sortedModels
 * into fresh SortModel objects with sort letters, sorts them with PinyinComparator, and installs a
 * new ContactsAdapter. filterContacts later narrows that sorted list as the search text changes.
 * buildSortModels pairs names[i] with sortedModels.get(i), so usernames and sortedModels must stay
 * index-aligned.
 */
package com.dravario.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.adapter.ContactsAdapter;
import com.dravario.domain.CharacterParser;
import com.dravario.domain.PinyinComparator;
import com.dravario.domain.SortModel;
import com.dravario.response.ConstactResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.ClearEditText;
import com.dravario.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyConstactActivity extends BaseActivity {

	private Context context;
	/**
	 * Usernames in the same order as sortedModels. They feed buildSortModels, and an empty list
	 * hides the side bar and the search box.
	 */
	List<String> usernames = new ArrayList<String>();
	private ContactsAdapter adapter;
	private ClearEditText filterEdit;
	private ListView listView;
	private CharacterParser characterParser;
	private List<SortModel> sortedModels;
	private PinyinComparator comparator;
	private TextView dialogText;
	private SideBar sideBar;
	/**
	 * Built once when the activity object is constructed, from the stored uid. All three invite
	 * actions share this link.
	 */
	String inviteUrl = "http://m.invite.example/user/invite?uid="
			+ SdkPreferences.getUid(MainApp.getInstance());

	private UserShowResult user;
	/**
	 * Starts as an empty result so it is never null before the first reply. It is then replaced by
	 * the parse result, which may be null.
	 */
	private ConstactResult constactResult = new ConstactResult();
	private ImageView emptyImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myconstact);
		// ShareSDK is initialised here because the WeChat and QQ invite branches of onClick call
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		context = this;
		initViews();
	}

	private void initViews() {
		user = SqliteStore.INSTANCE.getThisUser(context);
		ImageView ly_back = (ImageView) findViewById(R.id.left);
		ly_back.setOnClickListener(this);

		showLoading();
		// Reads the locally stored contacts so the list can appear before the server replies.
		sortedModels = SqliteStore.INSTANCE.findConstact(context);
		if (!CollectionUtils.isEmpty(sortedModels)) {
			for (int i = 0; i < sortedModels.size(); i++) {
				if (!TextUtils.isEmpty(sortedModels.get(i).getUsername())) {
					usernames.add(sortedModels.get(i).getUsername());
				}
			}

			constactResult.models = sortedModels;
			setupList();
		}

		// The server refresh always runs, even when the cache already filled the list.
		loadContacts();
	}

	private void loadContacts() {

		requestQueue.add(new UidStringRequest(Method.POST,
				"https://api.talent.example/friends/list.json", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String responseStr = response.toString();
						LogStub.logVerbose("appdev", responseStr);
						dismissLoading();
						ResponseParser.setContext(context);
						constactResult = (ConstactResult) ResponseParser.parseResponse(
								ServiceMap.CONSTACT, responseStr);
						if (constactResult != null) {
							if (!CollectionUtils.isEmpty(constactResult.models)) {
								// The cache is replaced only when the server returns a non-empty
								// list. A delete count of 0 or more counts as success. Every model
								// is then re-added and read back, so sortedModels and usernames
								// follow the stored order.
								if (SqliteStore.INSTANCE
										.deleteConstact(MyConstactActivity.this) >= 0) {
									usernames.clear();
									for (int i = 0; i < constactResult.models.size(); i++) {
										SqliteStore.INSTANCE.addConstact(
												MyConstactActivity.this,
												constactResult.models.get(i));
									}
									sortedModels = SqliteStore.INSTANCE
											.findConstact(context);
									if (!CollectionUtils.isEmpty(sortedModels)) {
										for (int j = 0; j < sortedModels
												.size(); j++) {
											usernames.add(sortedModels.get(j)
													.getUsername());
										}
									}
								}
							}
							// Runs whenever the parse succeeds, even with an empty server list, so
							// the cached contacts are rebuilt in that case too.
							setupList();
						} // result not null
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
				Map<String, String> map = ApiClient.buildParamMap();
				return map;
			}
		});
	}

	/**
	 * Can run twice: once for the cache and once for the network reply. Views are looked up again
	 * each time, and the header is guarded against being added twice.
	 */
	private void setupList() {
		emptyImage = (ImageView) findViewById(R.id.empty);

		characterParser = CharacterParser.getInstance();
		comparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			@SuppressLint("NewApi")
			public void onTouchingLetterChanged(String s) {
				// The section key is the first character of the touched letter. A result of -1
				// means no contact has that letter. Header rows are added to the position because
				// ListView counts them.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position + listView.getHeaderViewsCount());
				}
			}
		});

		listView = (ListView) findViewById(R.id.country_lvcountry);
		// 加head
		View head = LayoutInflater.from(context).inflate(
				R.layout.constact_list_head, null);
		LinearLayout inviteConstact = (LinearLayout) head
				.findViewById(R.id.invite_constact);
		LinearLayout inviteWechat = (LinearLayout) head
				.findViewById(R.id.invite_wechat);
		LinearLayout inviteQq = (LinearLayout) head.findViewById(R.id.invite_qq);
		inviteConstact.setOnClickListener(this);
		inviteWechat.setOnClickListener(this);
		inviteQq.setOnClickListener(this);
		// Without this guard, a second call of setupList would stack a second invite header.
		if (listView.getHeaderViewsCount() < 1) {
			listView.addHeaderView(head, null, false);
		}

		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so adapter index = position - 1. For example, tapping
				// the first contact gives position 1, which maps to index 0.
				if (position != 0) {// not header
					SortModel sortModel = adapter.getSortModels().get(
							position - 1);
					Intent intent = new Intent(context, UserShowActivity.class);
					intent.putExtra("uid", "" + sortModel.uid);
					startActivity(intent);
				}
			}
		});

		// Replaces sortedModels with the rebuilt, letter-tagged models. filterContacts works on
		// this list from now on.
		sortedModels = buildSortModels(usernames.toArray(new String[0]));

		Collections.sort(sortedModels, comparator);
		adapter = new ContactsAdapter(context, sortedModels);
		listView.setAdapter(adapter);

		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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

		// With no names there is nothing to index or search, so both controls are hidden but still
		// take up their space.
		if (CollectionUtils.isEmpty(usernames)) {
			sideBar.setVisibility(View.INVISIBLE);
			filterEdit.setVisibility(View.INVISIBLE);
		}
		dismissLoading();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.invite_constact:
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				// The body is filled only when the stored user is known. Otherwise the SMS
				// composer opens with no text.
				if (user != null)
					intent.putExtra("sms_body", user.username + "邀请您加入才汇"
							+ inviteUrl);
				startActivity(intent);
				break;
			case R.id.invite_wechat:

				Wechat.ShareParams sp = new Wechat.ShareParams();
				if (user != null)
					sp.setTitle(user.username + "邀请您加入才汇");
				sp.setText("邀请您加入才汇");
				sp.setUrl(inviteUrl);
				// Shares as a web page pointing at inviteUrl, with the title set only when the
				// user is known.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.share(sp);
				break;
			case R.id.invite_qq:
				// QQ分享
				Platform.ShareParams sp2 = new Platform.ShareParams();
				Platform qq = ShareSDK.getPlatform(QQ.NAME);

				if (user != null)
					sp2.setTitle(user.username + "邀请您加入才汇");
				// For QQ the link goes in as the title URL rather than through setUrl as it does
				// for WeChat.
				sp2.setTitleUrl(inviteUrl); // 标题的超链接
				sp2.setText("邀请您加入才汇");
				qq.share(sp2);

				break;
		}
	}

	/**
	 * For each name, copies the picture and uid from sortedModels at the same index, converts the
	 * name to pinyin with getSelling, and takes its first letter in upper case. A letter from A to
	 * Z is kept; anything else becomes "#". For example, a name whose pinyin starts with "z" gets
	 * "Z", and one starting with a digit gets "#".
	 */
	private List<SortModel> buildSortModels(String[] names) {
		List<SortModel> sortModels = new ArrayList<SortModel>();
		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setUsername(names[i]);
			sortModel.setUser_profile_pic(sortedModels.get(i).user_profile_pic);
			sortModel.setUid(sortedModels.get(i).uid);

			String pinyin = characterParser.getSelling(names[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortModels.add(sortModel);
		}

		return sortModels;
	}

	/**
	 * 按名字过滤数据集中数据
	 *
	 * @param filterStr
	 */
	private void filterContacts(String filterStr) {
		List<SortModel> filteredModels = new ArrayList<SortModel>();

		// Empty text restores the full list; this is the same list object, which is then re-sorted
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filteredModels = sortedModels;
		} else {
			filteredModels.clear();
			for (SortModel sortModel : sortedModels) {
				String name = sortModel.getUsername();
				// A contact is kept when the text appears anywhere in the name or when the name's
				// pinyin starts with it. For example, "zh" keeps names whose pinyin begins with
				// "zh". The comparison is case-sensitive as written.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filteredModels.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filteredModels, comparator);
		// Hands the filtered list to the adapter. Item clicks then index into what the adapter
		// currently holds.
		adapter.setSortModels(filteredModels);
	}

}
