package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.ArrayList;
import java.util.Map;

/**
 * My profile. "type" 0 asks to complete it (the edit screen opens at once), 1 shows it. "result"
 * carries the user, either as a Bundle holding "result" or as the user itself.
 */
public class MineInfoActivity extends BaseActivity {

	private Context context;
	private UserShowResult user;
	private ImageView headView;
	private TextView nameView;
	private TextView companyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mine_info);
		context = this;
		Object result = extras.get("result");
		if (result instanceof Bundle) {
			result = ((Bundle) result).getSerializable("result");
		}
		if (result instanceof UserShowResult) {
			user = (UserShowResult) result;
		} else {
			user = SqliteStore.INSTANCE.getThisUser(context);
		}
		initViews();
		if (extras.getInt("type", 1) == 0 && savedInstanceState == null) {
			openActivity(CreateMeActivity.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UserProfileChecker.isUserLoggedIn(context)) {
			loadUser(SdkPreferences.getUid(context));
		}
	}

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView rightView = (TextView) findViewById(R.id.right);
		LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.ly_myresume);
		headView = (ImageView) findViewById(R.id.myinfo_head);
		nameView = (TextView) findViewById(R.id.my_name);
		companyView = (TextView) findViewById(R.id.my_company);
		titleView.setText(extras.getInt("type", 1) == 0 ? "完善个人信息" : "个人信息");
		leftImg.setOnClickListener(this);
		rightView.setOnClickListener(this);
		resumeLayout.setOnClickListener(this);
		headView.setOnClickListener(this);
		if (user != null) {
			showUser(user);
		}
	}

	private void showUser(UserShowResult user) {
		if (!TextUtils.isEmpty(user.user_profile_pic)) {
			imageLoader.displayImage(user.user_profile_pic, headView, CommonUtils.avatarImageOptions());
		}
		nameView.setText(TextUtils.isEmpty(user.username) ? "请先补全个人信息" : user.username);
		companyView.setText((user.company_name == null ? "" : user.company_name)
				+ (user.position == null ? "" : " " + user.position));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
			openActivity(CreateMeActivity.class);
			break;
		case R.id.ly_myresume:
			openActivity(MyResumeActivity.class);
			break;
		case R.id.myinfo_head:
			if (user != null && !TextUtils.isEmpty(user.user_profile_pic)) {
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(user.user_profile_pic);
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putStringArrayListExtra("image_urls", urls);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			} else {
				openActivity(CreateMeActivity.class);
			}
			break;
		}
	}

	private void loadUser(final String uid) {
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.app.example/user/show.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("devlog", response);
						ResponseParser.setContext(context);
						UserShowResult result = (UserShowResult) ResponseParser.parseResponse(ServiceMap.USERSHOW, response);
						if (result != null) {
							user = result;
							SqliteStore.INSTANCE.setUser(result, context);
							showUser(result);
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
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("uid", uid);
				return map;
			}
		});
	}
}
