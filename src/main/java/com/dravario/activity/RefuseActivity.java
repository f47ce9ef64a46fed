package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.domain.ApplyJobList;
import com.dravario.domain.SendChatMessage;
import com.dravario.response.InterviewTemplateResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.SendChatMessageResult;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

/**
 * 拒绝申请
 */
public class RefuseActivity extends BaseActivity {

	/**
	 * Refuses an application. First the application state is updated, then the refusal text is
	 * sent to the applicant as a chat message.
	 */
	private Context mContext;
	private EditText reasonInput;
	private ApplyJobList applyJob;
	private UserShowResult user = new UserShowResult();
	private JSONObject extensions = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_refuse);
		mContext = this;
		initViews();
	}

	private void initViews() {
		user = SqliteStore.INSTANCE.getThisUser(mContext);
		applyJob = (ApplyJobList) extras.getSerializable("apply");
		reasonInput = (EditText) findViewById(R.id.refuse_reason);
		TextView right = (TextView) findViewById(R.id.right);
		ImageView backView = (ImageView) findViewById(R.id.left);
		right.setOnClickListener(this);
		backView.setOnClickListener(this);
		if (applyJob != null) {
			// The refusal template pre-fills the text: the cached copy, or else the server's.
			String template = SdkPreferences.getInterview(this);
			if (!TextUtils.isEmpty(template)) {
				fillTemplate((InterviewTemplateResult) ResponseParser
						.parseResponse(ServiceMap.INTERVIEWTEMPLATE, template));
			} else {
				fetchTemplate();
			}
		}
	}

	private void fillTemplate(InterviewTemplateResult result) {
		if (result != null && result.refuseTemplate != null) {
			reasonInput.setText(result.refuseTemplate.text);
		}
	}

	private void fetchTemplate() {
		UidStringRequest request = new UidStringRequest(Method.POST, "https://api.jobapp.example/job/notice_template/get.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogStub.logVerbose("applog", response);
				ResponseParser.setContext(mContext);
				InterviewTemplateResult result = (InterviewTemplateResult) ResponseParser
						.parseResponse(ServiceMap.INTERVIEWTEMPLATE, response);
				if (result != null) {
					SdkPreferences.setInterview(mContext, response);
					fillTemplate(result);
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
				return ApiClient.buildParamMap();
			}
		};
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			String reason = reasonInput.getText().toString().trim();
			submitState(reason, applyJob.apply_id);
			break;
		default:
			break;
		}
	}

	private void submitState(final String reason, final long apply_id) {
		UidStringRequest request = new UidStringRequest(Method.POST, "https://api.jobboard.example/job/apply_state_update.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				LogStub.logVerbose("qingyuan", result);
				// The refusal message is sent only after the state update responds.
				sendRefusal(reason);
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
				map.put("apply_id", apply_id + "");
				// 申请状态 1-拒绝
				map.put("state", "1");
				return map;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * The refusal text goes to the applicant as a text message.
	 */
	public void sendRefusal(String content) {
		final SendChatMessage message = new SendChatMessage();
		message.box_type = 1;
		message.created_at = System.currentTimeMillis();// 当前时间
		message.local_msgid = message.created_at;
		message.content = content;
		message.issend = 0;
		message.chat_id = applyJob.uid;
		message.msg_type = 1;
		message.chat_type = 1;
		message.from_uid = Long.parseLong(SdkPreferences
				.getUid(MainApp.getInstance()));
		if (user != null) {
			message.from_username = user.username;
			message.from_user_profile_pic = user.user_profile_pic;
		}
		sendMessage(message);
	}

	private void sendMessage(final SendChatMessage message) {
		showLoading();
		UidStringRequest request = new UidStringRequest(Method.POST, "https://api.jobboard.example/msg/new.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				LogStub.logVerbose("qingyuan", result);
				ResponseParser.setContext(mContext);
				SendChatMessageResult messageResult = (SendChatMessageResult) ResponseParser
						.parseResponse(ServiceMap.CHATMESSAGE, result);
				dismissLoading();
				if (messageResult != null && messageResult.msg_id != 0) {
					message.msg_id = messageResult.msg_id;
					message.issend = 1;
					message.readed = 1;// 消息是自己发送的默认就是已读状态
					showToast("拒绝通知发送成功");
					setResult(RESULT_OK);
					finish();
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
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("chat_id", message.chat_id + "");
				map.put("content", message.content);
				map.put("chat_type", message.chat_type + "");
				map.put("msg_type", message.msg_type + "");
				extensions.put("local_msgid", message.local_msgid);
				map.put("extensions", extensions.toString());
				return map;
			}
		};
		requestQueue.add(request);
	}
}
