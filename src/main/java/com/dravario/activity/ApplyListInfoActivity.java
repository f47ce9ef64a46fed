/*
 * Shows one application's details. A header is built from the "apply" extra, then a POST fetch of
 * the full record fills the job title, time, avatar, name, and the work and education lists. The
 * content layout becomes visible only after a non-null parse, through bindResume. The chat button
 * opens a chat using the uid from the fetched record. The reject and interview buttons forward the
 * same application to their screens under the "apply" key.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.EduExperienceAdapter;
import com.dravario.adapter.WorkExperienceAdapter;
import com.dravario.domain.ApplyJobList;
import com.dravario.response.ApplyInforResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 *应聘者列表详情页
 * 
 */
public class ApplyListInfoActivity extends BaseActivity{
	/**
	 * Row passed in from the list screen; if the extra is missing it stays null, and then no
	 * header is drawn and no request is made.
	 */
	private ApplyJobList applyJob;
	private TextView titleView,timeView,nameView;
	private CircleImageView headView;
	private Button chatButton;
	private ListView workList;
	private ListView eduList;
	/**
	 * Fetched detail; null until a response parses, and the chat button does nothing while it is
	 * null.
	 */
	private ApplyInforResult infoResult;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private Context mContext;
	private TextView workTitle,eduTitle;
	/**
	 * 头像加载类
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 加载头像显示参数
	 */
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_list_info);
		mContext=this;
		initViews();
	}

	private void initViews() {
		applyJob=(ApplyJobList)extras.getSerializable("apply");
		titleView=(TextView)findViewById(R.id.apply_title);
		timeView=(TextView)findViewById(R.id.apply_time);
		headView=(CircleImageView)findViewById(R.id.apply_head);
		nameView=(TextView)findViewById(R.id.apply_name);
		chatButton=(Button)findViewById(R.id.apply_chat);
		workList=(ListView)findViewById(R.id.apply_work_experience);
		eduList=(ListView)findViewById(R.id.apply_edu_experience);
		scrollView=(ScrollView)findViewById(R.id.my_scrollView);
		contentLayout=(LinearLayout)findViewById(R.id.my_linear);
		workTitle=(TextView)findViewById(R.id.tv_work);
		eduTitle=(TextView)findViewById(R.id.tv_edu);
		ImageView backView=(ImageView)findViewById(R.id.left);
		Button improperButton=(Button)findViewById(R.id.improper);
		Button auditionButton=(Button)findViewById(R.id.audition);
		TextView title=(TextView)findViewById(R.id.title);
		backView.setOnClickListener(this);
		improperButton.setOnClickListener(this);
		auditionButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		if(applyJob!=null){
			String gender="男";
			// Only "1" maps to 男; any other value shows 女.
			if(applyJob.gender.equals("1")){
				gender="男";
			}else{
				gender="女";
			}
			String workTime=applyJob.total_work_time;
			String workCity=applyJob.work_city;
			// The header reads name/gender/years/city; e.g. total_work_time "3" and work_city "X"
			// give "…/男/3年/X".
			title.setText(applyJob.username+"/"+gender+"/"+workTime+"年/"+workCity);
			loadApplyInfo(applyJob.apply_id);
		}
		
	}
	private void loadApplyInfo(final long applyId) {
		// The loading indicator is dismissed in bindResume, which runs only after a non-null
		// parse, or by the error listener when the request fails.
		showLoading();
		UidStringRequest request=new UidStringRequest(Method.POST, "https://api.jobboard.example/job/apply/show.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				ResponseParser.setContext(mContext);
				infoResult = (ApplyInforResult) ResponseParser
						.parseResponse(ServiceMap.APPLYINFO, result);
				LogStub.logVerbose("qingyuan", result);
				if(infoResult!=null){
					// The job title is shown after the prefix 感兴趣.
					titleView.setText("感兴趣："+infoResult.job_title);
					timeView.setText(CommonUtils.formatDateSmart(infoResult.created_at));
					imageLoader.displayImage(infoResult.user_profile_pic,
							headView, displayOptions);
					nameView.setText(infoResult.username);
					bindResume();
				}
				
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
			 map.put("apply_id", applyId+"");
			 return map;
			}
        };
        requestQueue.add(request);
	}
	private void bindResume() {
		// Fresh adapters are built for each response, so a repeated load replaces the earlier
		// lists instead of adding to them.
		WorkExperienceAdapter workAdapter=new WorkExperienceAdapter(mContext);
		EduExperienceAdapter eduAdapter=new EduExperienceAdapter(mContext);
		// If resume_data is null, neither list gets an adapter and both section headings stay
		// visible, but the content is still revealed below.
		if(infoResult.resume_data!=null){
			
			if(infoResult.resume_data.work_experience_list!=null){
				workAdapter.setExperiences(infoResult.resume_data.work_experience_list);
			}
			if(infoResult.resume_data.education_list!=null){
				eduAdapter.setExperiences(infoResult.resume_data.education_list);
			}
			workList.setAdapter(workAdapter);
			eduList.setAdapter(eduAdapter);
			// A section heading is hidden when its list is empty, so a resume with work history
			// but no education shows only the work section.
			if(CollectionUtils.isEmpty(infoResult.resume_data.education_list)){
				eduTitle.setVisibility(View.GONE);
			}
			if(CollectionUtils.isEmpty(infoResult.resume_data.work_experience_list)){
				workTitle.setVisibility(View.GONE);
			}
		}
		// Resets the scroll to the top once the lists are filled, then reveals the content layout
		// that stays hidden until now.
		scrollView.smoothScrollTo(0, 0);
		dismissLoading();
		contentLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.apply_chat:
			// Requires a loaded record with a nonzero uid; before the response arrives, or when
			// uid is 0, the tap is ignored.
			if(infoResult!=null && infoResult.uid!=0){
				   Intent chatIntent=new Intent(this,ChattingActivity.class);
				   Bundle chatBundle=new Bundle();
				   chatBundle.putLong("chat_id", infoResult.uid);
				   chatBundle.putString("chat_user_profile_pic", "");
				   chatBundle.putString("chat_name", infoResult.username);
				   chatBundle.putInt("chat_type", 1);
				   chatIntent.putExtra("bundle", chatBundle);
				   startActivity(chatIntent);
			 }
			break;
		case R.id.improper:
			// The extras bundle is reused to carry this application on to the reject screen, and
			// likewise to the interview screen below.
			extras.putSerializable("apply", applyJob);
			openActivity(RefuseActivity.class, extras);
			break;
		case R.id.audition:
			extras.putSerializable("apply", applyJob);
			openActivity(AuditionActivity.class, extras);
			break;

		default:
			break;
		}
	}
}
