/*
 * Sends an interview invitation for one application. On submit it first POSTs a state update for
 * the apply id. Only after that request returns does it build a chat message of type 23 carrying
 * the form fields and POST it to the message endpoint. The form is prefilled from the application
 * and from an interview template saved in preferences. The screen closes only when the message
 * response parses with a nonzero msg_id.
 */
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
import com.dravario.response.SendChatMessageResult;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.response.ResponseParser;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.utils.sqlite.SdkPreferences;

import java.util.Map;

/**
 *发起试听邀请
 * 
 */
public class AuditionActivity extends BaseActivity {

	private Context mContext;
	private EditText themeInput,timeInput,locationInput;
	private EditText contactInput,phoneInput,remarksInput;
	private ApplyJobList applyJob;
	/**
	 * Replaced in initViews by the locally stored user; its name and avatar become the sender
	 * fields of the message.
	 */
	private UserShowResult user=new UserShowResult();
	/**
	 * Held as a field; getParams writes the interview fields into it and sends it as one JSON
	 * string under "extensions".
	 */
	private JSONObject extensions=new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_audition);
		mContext=this;
		initViews();
	}

	private void initViews() {
		user=SqliteStore.INSTANCE.getThisUser(mContext);
		applyJob=(ApplyJobList)extras.getSerializable("apply");
		themeInput=(EditText)findViewById(R.id.theme);
		timeInput=(EditText)findViewById(R.id.time);
		locationInput=(EditText)findViewById(R.id.location);
		contactInput=(EditText)findViewById(R.id.constact);
		phoneInput=(EditText)findViewById(R.id.phone);
		remarksInput=(EditText)findViewById(R.id.remarks);
		TextView right = (TextView) findViewById(R.id.right);
		ImageView backView=(ImageView)findViewById(R.id.left);
		right.setOnClickListener(this);
		backView.setOnClickListener(this);
		if(applyJob!=null){
			// The subject defaults to the job title plus 面试邀请, e.g. "Teacher" becomes
			// "Teacher面试邀请"; the location defaults to the work city.
			themeInput.setText(applyJob.job_title+"面试邀请");
			locationInput.setText(applyJob.work_city);
			// The saved template is a raw response string, parsed like a server reply to prefill
			// contact, phone and remarks; an empty value leaves those fields blank.
			String interview=SdkPreferences.getInterview(this);
			if(!TextUtils.isEmpty(interview)){
				InterviewTemplateResult result =(InterviewTemplateResult)ResponseParser
						.parseResponse(ServiceMap.INTERVIEWTEMPLATE, interview);
				 if(result.interviewTemplate!=null){
					 contactInput.setText(result.interviewTemplate.link_username);
					 phoneInput.setText(result.interviewTemplate.link_tel);
					 remarksInput.setText(result.interviewTemplate.remark);
				 }
			}
			
			
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Fields are trimmed but not checked, so empty strings are sent as they are.
			String theme=themeInput.getText().toString().trim();
			String time=timeInput.getText().toString().trim();
			String location=locationInput.getText().toString().trim();
			String constact=contactInput.getText().toString().trim();
			String phone=phoneInput.getText().toString().trim();
			String remarks=remarksInput.getText().toString().trim();
			submitState(theme,time,location,constact,phone,remarks,applyJob.apply_id);
			break;
		default:
			break;
		}
	}
	/**
	 * First step of the two-request chain; this request carries only the apply id and a fixed
	 * state of "1", not the form data.
	 */
	private void submitState(final String theme,final String time,final String location,
			final String constact,final String phone,final String remarks,final long apply_id) {
		UidStringRequest request=new UidStringRequest(Method.POST, "https://api.jobboard.example/job/apply_state_update.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				LogStub.logVerbose("qingyuan", result);
				// The message is sent once the state update returns, whatever that response
				// contains; a network error ends the flow with a toast.
				sendInvitation(mContext,theme, time, location, constact, phone, remarks,apply_id);
			}
	    }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络连接失败");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			 Map<String, String> map = ApiClient.buildParamMap();
			 map.put("apply_id", apply_id+"");
			 map.put("state", "1");
			 return map;
			}
        };
        requestQueue.add(request);
        
	}
	/**
	 * The theme arrives as content, so the message body and the interview subject are the same
	 * text.
	 */
	public void sendInvitation(Context context,final String content,String time,
			String location,String constact,String phone,String remarks,final long apply_id) {
			    final SendChatMessage message = new SendChatMessage();
				message.box_type = 1;
				message.created_at = System.currentTimeMillis();// 当前时间
				message.content = content;
				// issend starts at 0; the response handler sets it to 1, and readed to 1, only
				// after the server returns a msg_id.
				message.issend = 0;
				message.chat_id = applyJob.uid;
				message.msg_type = 23;
				message.chat_type = 1;
				// Parses the uid string stored in preferences; a non-numeric value throws
				// NumberFormatException.
				message.from_uid = Long.parseLong(SdkPreferences
						.getUid(MainApp.getInstance()));
				message.interview_subject = content;
				message.interview_time =time;
				message.interview_loc = location;
				message.link_username = constact;
				message.link_tel = phone;
				message.remark = remarks;
				message.state = 2;
				if (user != null) {
					message.from_username = user.username;
					message.from_user_profile_pic =user.user_profile_pic;
				}
				sendMessage(context,message,apply_id);
		}
	private void sendMessage(Context context,final SendChatMessage message,final long apply_id) {
		showLoading();
		UidStringRequest request=new UidStringRequest(Method.POST, "https://api.jobboard.example/msg/new.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {

				LogStub.logVerbose("qingyuan", result);
				ResponseParser.setContext(mContext);
				SendChatMessageResult messageResult = (SendChatMessageResult) ResponseParser
						.parseResponse(ServiceMap.CHATMESSAGE, result);
				// A null parse or a msg_id of 0 falls through to the dismiss below, and the screen
				// stays open so the user can submit again.
				if(messageResult!=null){
					if(messageResult.msg_id!=0){
						message.msg_id=messageResult.msg_id;
						message.issend=1;
						message.readed = 1;// 消息是自己发送的默认就是已读状态
						showToast("面试邀请发送成功");
						dismissLoading();
						finish();
					}
				}
				dismissLoading();
			}
	    }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络连接失败");
				dismissLoading();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			 Map<String, String> map = ApiClient.buildParamMap();
			 map.put("chat_id", message.chat_id+"");
			 // Only the subject goes in "content"; the time, place, contact, phone and remarks
			 // travel only inside the extensions JSON.
			 map.put("content", message.content);
			 map.put("chat_type", message.chat_type+"");
			 map.put("msg_type", message.msg_type+"");
			 extensions.put("apply_id", apply_id);
			 extensions.put("interview_subject", message.interview_subject);
			 extensions.put("interview_time", message.interview_time);
			 extensions.put("interview_loc", message.interview_loc);
			 extensions.put("link_username", message.link_username);
			 extensions.put("link_tel", message.link_tel);
			 extensions.put("remark", message.remark);
			 // JSONObject.toString yields JSON text, e.g.
			 // {"apply_id":57,"interview_subject":"…",…}, sent as a single form parameter.
			 map.put("extensions", extensions.toString());
			 return map;
			}
        };
        requestQueue.add(request);
	}
}
