/*
 * Edits the user's display name. The field is prefilled from the "name" extra, and the right
 * button posts the full profile with the new name. On success the stored user is updated and
 * posted on EventBus before the screen closes. Registration with EventBus happens in initViews and
 * is undone in onDestroy.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.response.UserShowResult;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

import de.greenrobot.event.EventBus;

public class FixNameActivity extends BaseActivity {
	private EditText etName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fixname);

		initViews();
	}

	private void initViews() {
		EventBus.getDefault().register(this);
		// extras is inherited from BaseActivity; a missing name leaves the field empty.
		String name = extras.getString("name");

		TextView rightTv = (TextView) findViewById(R.id.right);
		ImageView leftiv = (ImageView) findViewById(R.id.left);
		etName = (EditText) findViewById(R.id.fix_name);
		if (!TextUtils.isEmpty(name))
			etName.setText(name);

		rightTv.setOnClickListener(this);
		leftiv.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Emptiness is tested before trimming, so input of only spaces passes and is submitted
			// as an empty name. A truly empty field shows a tip in the fix_show view instead.
			if (!TextUtils.isEmpty(etName.getText().toString())) {
				submitName(etName.getText().toString().trim());
			} else {
				showTips("请给小美我一个名字吧", R.id.fix_show);
			}
			break;
		}
	}

	/**
	 * greenrobot's EventBus refuses to register an object with no onEvent method, so this empty
	 * handler lets initViews register; incoming results are ignored.
	 */
	public void onEvent(UserShowResult result) {
	}

	/**
	 * Sends the profile as CreateMeActivity does, with the new name and the stored user's other
	 * fields, then stores the user and posts it so that Mine shows the new name.
	 */
	private void submitName(final String name) {
		// The stored user supplies every field except the name, and it is the same object that
		// gets changed and saved on success.
		final UserShowResult user = SqliteStore.INSTANCE.getThisUser(this);
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/user/new.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any successful response updates the local copy; the body is not
						// inspected.
						user.username = name;
						SqliteStore.INSTANCE.setUser(user, FixNameActivity.this);
						EventBus.getDefault().post(user);
						finish();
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
				// Numbers become strings by concatenation, and text fields pass through orEmpty,
				// so null never reaches the parameter map.
				map.put("oid_type", "" + user.oid_type);
				map.put("username", name);
				map.put("user_profile_pic", orEmpty(user.user_profile_pic));
				map.put("gender", "" + user.gender);
				map.put("age", "" + user.age);
				map.put("position", orEmpty(user.position));
				map.put("company", orEmpty(user.company_name));
				map.put("description", orEmpty(user.description));
				return map;
			}
		});
	}

	private static String orEmpty(String text) {
		return text == null ? "" : text;
	}
}
