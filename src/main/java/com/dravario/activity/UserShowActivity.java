/*
 * Shows another user's profile. It reads the target uid and from_type from the launching intent,
 * posts the uid to a user-show endpoint and fills the avatar, name, position, description, friend
 * controls and resume lists from the parsed result. When the viewed user is already a friend, it
 * also fetches a per-user push setting, and the notice row flips that setting with a second POST,
 * keeping pushSetting and the switch image in step. Chat and add-friend taps first check login,
 * then profile completeness, before going on. Every request goes through the inherited
 * requestQueue.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.EduExperienceAdapter;
import com.dravario.adapter.WorkExperienceAdapter;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class UserShowActivity extends BaseActivity {
	private Context context;
	private TextView addFriendsView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

	// 工作经历
	private ListView workList;
	private ListView eduList;
	private ImageView avatarView;
	private TextView nameView;
	private TextView descView;
	private TextView positionView;
	private TextView companyView;
	private LinearLayout commonFriendLayout;
	private TextView commonCountView;
	/**
	 * Last parsed profile, set by the loadUserInfo response; the chat branch reads uid, picture
	 * and name from it.
	 */
	private UserShowResult userResult;
	private ScrollView scrollView;
	private Button chatButton;
	private LinearLayout jobLayout;
	private LinearLayout postLayout;
	private LinearLayout latelyLayout;
	private String userId;
	private ImageView switchView;
	/**
	 * 0 means off and 1 means on, matching the switch_close and switch_open images. It stays 0
	 * until loadPushSetting or updatePushSetting sets it.
	 */
	private int pushSetting;
	private RelativeLayout noticeLayout;
	/**
	 * A value of 1 shows the notice row and keeps the chat button hidden, both here and later in
	 * showUser.
	 */
	private int fromType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_show);
		context = this;
		initViews();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		((ImageView) findViewById(R.id.left)).setOnClickListener(this);
		addFriendsView = (TextView) findViewById(R.id.add_friends);
		addFriendsView.setOnClickListener(this);
		switchView = (ImageView) findViewById(R.id.switch_right);
		noticeLayout = (RelativeLayout) findViewById(R.id.user_notice);
		noticeLayout.setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.iv_myface);
		nameView = (TextView) findViewById(R.id.my_name);
		descView = (TextView) findViewById(R.id.my_desc);
		positionView = (TextView) findViewById(R.id.my_position);
		companyView = (TextView) findViewById(R.id.my_company);
		jobLayout = (LinearLayout) findViewById(R.id.job);
		workList = (ListView) findViewById(R.id.work_experience);
		eduList = (ListView) findViewById(R.id.edu_experience);
		postLayout = (LinearLayout) findViewById(R.id.post);
		latelyLayout = (LinearLayout) findViewById(R.id.lately);
		commonFriendLayout = (LinearLayout) findViewById(R.id.common_friend);
		commonCountView = (TextView) findViewById(R.id.common_count);
		scrollView = (ScrollView) findViewById(R.id.userscrollView);
		chatButton = (Button) findViewById(R.id.chat);
		chatButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so callers must start this
		// screen with a bundle holding "uid".
		userId = intent.getExtras().getString("uid");
		
		//不可点击和不显示的按钮
		fromType = intent.getExtras().getInt("from_type");
		if(fromType==1){
			noticeLayout.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.GONE);
		}
		
		// The request is asynchronous, and Volley delivers its result on the main thread after
		// initViews returns, so the two setVisibility calls below run before showUser.
		loadUserInfo(userId);
		commonFriendLayout.setOnClickListener(this);
		commonFriendLayout.setVisibility(View.GONE);
		jobLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.chat:
			// Not logged in goes to login, an incomplete profile goes to profile editing, and only
			// a complete profile opens the chat.
			if(!UserProfileChecker.isUserLoggedIn(context)){
				openActivity(LoginMobileActivity.class);
			}else if (!UserProfileChecker.isProfileComplete(context)) {
				extras.putSerializable("result", SqliteStore.INSTANCE.getThisUser(context));
				openActivity(MineInfoActivity.class, extras);
			}else{
				Intent intent = new Intent(context, ChattingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("chat_id", userResult.uid);
				bundle.putString("chat_user_profile_pic", userResult.user_profile_pic);
				bundle.putString("chat_name", userResult.username);
				bundle.putInt("chat_type", 1);
				// The chat details travel as a nested Bundle under the "bundle" extra rather than
				// as top-level extras.
				intent.putExtra("bundle",bundle);
				startActivity(intent);
			}
			break;
		case R.id.user_notice:
			// Each tap asks the server for the opposite value: 0 requests 1 and 1 requests 0.
			// pushSetting itself changes only after updatePushSetting gets a successful reply.
			switch (pushSetting) {
			case 0:
				updatePushSetting(1);
				break;
			case 1:
				updatePushSetting(0);
				break;
			}
			break;
		case R.id.add_friends:
			if(!UserProfileChecker.isUserLoggedIn(context)){
				openActivity(LoginMobileActivity.class);
			}else if (!UserProfileChecker.isProfileComplete(context)) {
				Intent intent = new Intent(context, MineInfoActivity.class);
				extras.putSerializable("result", SqliteStore.INSTANCE.getThisUser(context));
				// Unlike the chat branch, this passes the user data as a nested Bundle under the
				// "result" extra.
				intent.putExtra("result", extras);
				startActivity(intent);
			}else{
				// Sends the uid from the launching intent.
				extras.putString("uid", userId);
				openActivity(FriendApplyActivity.class, extras);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			// Reloads the profile for the uid carried by the returned intent. The userId field is
			// not reassigned, so push settings and friend requests keep using the launch uid.
			loadUserInfo(intent.getExtras().getString("uid"));
		}
	}

	//获取用户推送设置
		private void loadPushSetting(){
			UidStringRequest stringRequest = new UidStringRequest(Method.POST,
					"https://api.app.example/settings/push/get.json",
					new Listener() {
						@Override
						public void onResponse(Object response) {
							handleResponse((String) response);
						}

						public void handleResponse(String _response) {
							JSONObject object = new JSONObject();
							object = JSON.parseObject(_response);
							pushSetting = object.getInteger("set_value");
							// Values other than 0 or 1 are stored in pushSetting but leave the
							// switch image unchanged.
							switch (pushSetting) {
							case 0:
								switchView.setImageResource(R.drawable.switch_close);
								break;
							case 1:
								switchView.setImageResource(R.drawable.switch_open);
								break;
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError _error) {
							showToast("网络连接失败");
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = ApiClient.buildParamMap();
					params.put("set_type", "1");
					params.put("set_key", userId);
					return params;
				}
			};
			requestQueue.add(stringRequest);
		}

	/**
	 * Shows the loading indicator. It is dismissed by showUser on success, or here when parsing
	 * yields null or the network fails.
	 */
	private void loadUserInfo(final String uid) {
		showLoading();
		UidStringRequest stringRequest = new UidStringRequest(Method.POST,
				"https://api.app.example/user/show.json",
				new Listener() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					public void handleResponse(String _response) {
						// The parser is given this activity's context before parsing the USERSHOW
						// response into a UserShowResult.
						ResponseParser.setContext(context);
						userResult = (UserShowResult) ResponseParser
								.parseResponse(ServiceMap.USERSHOW, _response);
						LogStub.logVerbose("qingyuan", _response);
						// Only a non-null result reveals the scroll view; otherwise the screen
						// stays as laid out and only the loading indicator is removed.
						if (userResult != null) {
							scrollView.setVisibility(View.VISIBLE);
							showUser(userResult);
						} else {
							dismissLoading();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError _error) {
						showToast("网络连接失败");
						dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("uid", uid);
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void showUser(UserShowResult userResult) {
		// Each text field is set only when its value is non-empty, so otherwise the layout's
		// default text stays.
		if (!TextUtils.isEmpty(userResult.user_profile_pic))
			imageLoader.displayImage(userResult.user_profile_pic, avatarView,
					displayOptions);// 头像
		if (!TextUtils.isEmpty(userResult.username))
			nameView.setText(userResult.username);
		if (!TextUtils.isEmpty(userResult.position))
			positionView.setText(userResult.company_name
					+ userResult.position);
		if (!TextUtils.isEmpty(userResult.description))
			descView.setText(userResult.description);


		// A friend gets chat (unless fromType is 1) and the push-setting fetch; a non-friend gets
		// only the add-friend entry.
		if (userResult.is_friend) {
			addFriendsView.setVisibility(View.GONE);
			if(fromType!=1)
				chatButton.setVisibility(View.VISIBLE);
			loadPushSetting();
		} else {
			addFriendsView.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.GONE);
		}
		WorkExperienceAdapter workAdapter = new WorkExperienceAdapter(context);
		EduExperienceAdapter eduAdapter = new EduExperienceAdapter(context);
		// Adapters are attached only when resume_data exists. Lists that are null leave their
		// adapter empty but still attached.
		if (userResult.resume_data!=null) {
			if (userResult.resume_data.work_experience_list!=null) {
				workAdapter.setExperiences(userResult.resume_data.work_experience_list);
			}
			if (userResult.resume_data.education_list!=null) {
				eduAdapter.setExperiences(userResult.resume_data.education_list);
			}
			workList.setAdapter(workAdapter);
			eduList.setAdapter(eduAdapter);
			// Both sections are shown first and then hidden one by one. postLayout follows the
			// education list and latelyLayout follows the work list, so with two jobs and no
			// schools only latelyLayout remains.
			postLayout.setVisibility(View.VISIBLE);
			latelyLayout.setVisibility(View.VISIBLE);
			if (CollectionUtils.isEmpty(userResult.resume_data.education_list)) {
				postLayout.setVisibility(View.GONE);
			}
			if (CollectionUtils.isEmpty(userResult.resume_data.work_experience_list)) {
				latelyLayout.setVisibility(View.GONE);
			}
		}
		dismissLoading();
	}
	//更新推送设置
	public void updatePushSetting(final int value){
		showLoading();
		UidStringRequest stringRequest = new UidStringRequest(Method.POST,
				"https://api.app.example/settings/push/set.json",
				new Listener() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					public void handleResponse(String _response) {
						LogStub.logVerbose("qingyuan", _response);
						JSONObject object = new JSONObject();
						object = JSON.parseObject(_response);
						// Boolean.TRUE.equals counts a missing or null "result" as failure, so
						// such replies take the toast branch.
						boolean isSuccess = Boolean.TRUE.equals(object.getBoolean("result"));
						if(isSuccess){
							pushSetting = value;
							dismissLoading();
							switch (value) {
							case 0:
								switchView.setImageResource(R.drawable.switch_close);
								break;
							case 1:
								switchView.setImageResource(R.drawable.switch_open);
								break;
							}
						}else{
							showToast("抱歉，设置失败");
							dismissLoading();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError _error) {
						showToast("网络连接失败");
						dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("set_type", "1");
				// Values are sent as strings; value 1 becomes "1".
				params.put("set_key", ""+userId);
				params.put("set_value", ""+value);
				return params;
			}
		};
		// The update is queued like the other requests; the loading indicator shown above is
		// dismissed in every reply and error path.
		requestQueue.add(stringRequest);
	}
	
}
