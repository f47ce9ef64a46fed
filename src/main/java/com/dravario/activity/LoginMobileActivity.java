/*
 * Logs in with a phone number and an SMS code in two requests: btn_getcode asks the server to send
 * a code, and right posts the phone and the code together. A reply with a non-zero uid goes to
 * finishLogin, which stores the login in preferences and the per-user database, then announces and
 * returns the user. Each failure shows a toast or nothing and leaves the screen open.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Phone + SMS code login. The screens that open it ignore its result, so it finishes the login
 * itself (as LoginActivity.onActivityResult does) and then returns RESULT_OK with "user".
 */
public class LoginMobileActivity extends BaseActivity {

	private Context context;
	private EditText mobileInput;
	private EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_mobile);
		context = this;
		initViews();
	}

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		TextView loginView = (TextView) findViewById(R.id.right);
		TextView getCodeView = (TextView) findViewById(R.id.btn_getcode);
		mobileInput = (EditText) findViewById(R.id.et_mobile);
		codeInput = (EditText) findViewById(R.id.et_code);
		leftImg.setOnClickListener(this);
		loginView.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read once for both buttons; both refuse an empty phone before any request is sent.
		String phone = mobileInput.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_getcode:
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号");
				break;
			}
			requestCode(phone);
			break;
		case R.id.right:
			String code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号");
				break;
			}
			if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
				break;
			}
			login(phone, code);
			break;
		}
	}

	private void requestCode(final String phone) {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/user/sms_code.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						LogStub.logVerbose("devlog", response);
						// This reply is read as plain JSON: a true result shows that the code was
						// sent, otherwise the server's error_msg is shown. When parseObject
						// returns null, nothing is shown.
						JSONObject obj = JSON.parseObject(response);
						if (obj != null && obj.getBooleanValue("result")) {
							showToast("验证码已发送");
						} else if (obj != null) {
							showToast(obj.getString("error_msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						showToast("网络连接失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("phone", phone);
				return map;
			}
		});
	}

	private void login(final String phone, final String code) {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/user/login.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						LogStub.logVerbose("devlog", response);
						ResponseParser.setContext(context);
						UserShowResult user = (UserShowResult) ResponseParser.parseResponse(ServiceMap.LOGIN, response);
						// A null parse or a uid of 0 ends the attempt with no message, and the
						// screen stays open.
						if (user != null && user.uid != 0) {
							finishLogin(user);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						showToast("网络连接失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("phone", phone);
				map.put("code", code);
				return map;
			}
		});
	}

	private void finishLogin(UserShowResult user) {
		// Stores the oid with the type id "3", and the uid as text, e.g. 1024 is stored as "1024".
		SdkPreferences.setOidAndTypeId(this, user.oid, "3");
		SdkPreferences.setUid(this, "" + user.uid);
		// The per-user database must open before the user is written to it. If it does not open,
		// nothing more happens: there is no event and no result, the screen stays open, and the
		// uid and oid are already in preferences.
		if (SqliteStore.INSTANCE.initDatabase("" + user.uid)) {
			SqliteStore.INSTANCE.setUser(user, this);
			// Posted before the screen closes, for bus subscribers that take a UserShowResult.
			EventBus.getDefault().post(user);
			Intent data = new Intent();
			data.putExtra("user", user);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
