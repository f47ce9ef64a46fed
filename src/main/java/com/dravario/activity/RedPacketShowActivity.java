package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.response.JobInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.SendChatMessageResult;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;

import java.util.Map;

/**
 * 求推荐卡片: the job a chat card (msg_type 12) carries. The reader can chat with the sender or
 * answer in the chat that they are interested, with their name and phone.
 */
public class RedPacketShowActivity extends BaseActivity {

	private Context context;
	private long jobId, fromUid, phone, chatId;
	private int chatType;
	private String myName;
	private JobInfoResult jobInfo;
	private TextView jobNameView, salaryView, locationView;
	private TextView companyNameView, companyTypeView, descView, advantageView;
	private ImageView logoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_red_packet_show);
		context = this;
		jobId = extras.getLong("job_id");
		fromUid = extras.getLong("from_uid");
		phone = extras.getLong("phone");
		chatId = extras.getLong("chat_id");
		chatType = extras.getInt("chat_type");
		myName = extras.getString("my_name");
		initViews();
		loadJob();
	}

	private void initViews() {
		jobNameView = (TextView) findViewById(R.id.tv_jobname);
		salaryView = (TextView) findViewById(R.id.tv_salary);
		locationView = (TextView) findViewById(R.id.tv_location);
		logoView = (ImageView) findViewById(R.id.iv_logo);
		companyNameView = (TextView) findViewById(R.id.tv_companyname);
		companyTypeView = (TextView) findViewById(R.id.tv_companytype);
		descView = (TextView) findViewById(R.id.desc);
		advantageView = (TextView) findViewById(R.id.advantage);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.chat).setOnClickListener(this);
		findViewById(R.id.apply_for).setOnClickListener(this);
	}

	private void loadJob() {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.jobboard.example/job/show.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogStub.logVerbose("qingyuan", response);
				dismissLoading();
				ResponseParser.setContext(context);
				JobInfoResult result = (JobInfoResult) ResponseParser.parseResponse(ServiceMap.JOBINFO, response);
				if (result != null && result.job_id != 0) {
					jobInfo = result;
					showJob();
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
				map.put("job_id", jobId + "");
				return map;
			}
		});
	}

	private void showJob() {
		jobNameView.setText(jobInfo.job_title);
		salaryView.setText("￥" + jobInfo.salary);
		locationView.setText(jobInfo.work_city);
		imageLoader.displayImage(jobInfo.company_logo, logoView, CommonUtils.defaultImageOptions());
		companyNameView.setText(jobInfo.product_name);
		companyTypeView.setText(jobInfo.company_type);
		descView.setText(jobInfo.job_desc);
		advantageView.setText(jobInfo.company_advantage);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat:
			// 和发卡片的人单聊
			Intent intent = new Intent(this, ChattingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("chat_id", fromUid);
			bundle.putString("chat_user_profile_pic", "");
			bundle.putString("chat_name", jobInfo != null && jobInfo.invite_uid == fromUid ? jobInfo.invite_username : "");
			bundle.putInt("chat_type", 1);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.apply_for:
			if (jobInfo != null) {
				sendInterest();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Answers in the chat the card came from, with the reader's name and phone.
	 */
	private void sendInterest() {
		showLoading();
		final String content = myName + "对职位“" + jobInfo.job_title + "”感兴趣，联系电话：" + phone;
		final long localMsgId = System.currentTimeMillis();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.chatapp.example/msg/new.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogStub.logVerbose("qingyuan", response);
				dismissLoading();
				ResponseParser.setContext(context);
				SendChatMessageResult result = (SendChatMessageResult) ResponseParser.parseResponse(ServiceMap.CHATMESSAGE, response);
				if (result != null && result.msg_id != 0) {
					showToast("已发送");
					finish();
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
				map.put("chat_id", chatId + "");
				map.put("content", content);
				map.put("chat_type", chatType + "");
				map.put("msg_type", "1");
				JSONObject extensions = new JSONObject();
				extensions.put("local_msgid", localMsgId);
				map.put("extensions", extensions.toString());
				return map;
			}
		});
	}
}
