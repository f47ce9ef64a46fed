/*
 * Form to create or edit a job posting. If the extras carry a JobInfoResult under
 * "positionmanage", the fields are prefilled and saving updates that job; otherwise saving creates
 * a new one. The right button validates the fields in a fixed order and stops with a toast at the
 * first failure. It then posts either to the create or to the update endpoint. A response with a
 * nonzero job_id shows a success toast and closes the screen.
 */
package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.response.JobInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;

import java.util.Map;

public class PulishJobActivity extends BaseActivity{

	private EditText titleEdit;
	private EditText lowSalaryEdit;
	private EditText highSalaryEdit;
	private EditText tagsEdit;
	private EditText locationEdit;
	private EditText descEdit;
	private EditText cityEdit;
	private Context context;
	/**
	 * Null means create mode; non-null means edit mode and supplies the job_id for the update.
	 */
	private JobInfoResult jobInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pulish_job);
		context=this;
		fillForm();
	}

	private void fillForm() {
		// Reads from the extras bundle held by BaseActivity.
		jobInfo=(JobInfoResult)extras.getSerializable("positionmanage");
		((ImageView) this.findViewById(R.id.left)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.right)).setOnClickListener(this);
		
		titleEdit=(EditText)findViewById(R.id.job_title);
		lowSalaryEdit=(EditText)findViewById(R.id.low_salary);
		highSalaryEdit=(EditText)findViewById(R.id.hight_salary);
		tagsEdit=(EditText)findViewById(R.id.tags);
		locationEdit=(EditText)findViewById(R.id.location);
		descEdit=(EditText)findViewById(R.id.book_desc);
		cityEdit=(EditText)findViewById(R.id.city);
		
		if(jobInfo!=null){
			titleEdit.setText(jobInfo.job_title);
			// The salary range is split on "~" when present, otherwise on "-", and the "k" suffix
			// is stripped, e.g. "10k~20k" gives 10 and 20, and "8k-15k" gives 8 and 15.
			if(jobInfo.salary.contains("~")){
				String salary[]=jobInfo.salary.split("~");
				lowSalaryEdit.setText(salary[0].replace("k", ""));
				highSalaryEdit.setText(salary[1].replace("k", ""));
			}else{
				String salary[]=jobInfo.salary.split("-");
				lowSalaryEdit.setText(salary[0].replace("k", ""));
				highSalaryEdit.setText(salary[1].replace("k", ""));
			}
			locationEdit.setText(jobInfo.location);
			cityEdit.setText(jobInfo.work_city);
			descEdit.setText(jobInfo.job_desc);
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
		    // Inputs are trimmed, so whitespace-only fields count as empty in the checks below.
		    String title=titleEdit.getText().toString().trim();
			String low_salary=lowSalaryEdit.getText().toString().trim();
			String high_salary=highSalaryEdit.getText().toString().trim();
			String city=cityEdit.getText().toString().trim();
			String location=locationEdit.getText().toString().trim();
			String desc=descEdit.getText().toString().trim();
			if(TextUtils.isEmpty(title)){
				showToast("请输入工作职位");
				break;
			}
			if(TextUtils.isEmpty(low_salary)){
				showToast("请输入最低工作薪资");
				break;
			}
			if(TextUtils.isEmpty(high_salary)){
				showToast("请输入最高工作薪资");
				break;
			}
			// The three emptiness checks above guarantee both salaries are non-empty before they
			// are parsed here; a low salary of 0 is rejected.
			if(Double.parseDouble(low_salary)==0){
				showToast("最低工资不能是0");
				break;
			}
			// Equal salaries pass; only high below low is refused, e.g. low 10 and high 8.
			if(Double.parseDouble(high_salary)<Double.parseDouble(low_salary)){
				showToast("最高工资能不能小于最低工资");
				break;
			}
			if(TextUtils.isEmpty(city)){
				showToast("工作城市");
				break;
			}
			if(TextUtils.isEmpty(location)){
				showToast("请输入工作地点");
				break;
			}
			if(TextUtils.isEmpty(desc)){
				showToast("请输入工作描述");
				break;
			}
			// The salary is sent as "lowk~highk", e.g. 10 and 20 give "10k~20k", the same form
			// fillForm splits when editing.
			if(jobInfo==null){
			   publishJob(title,low_salary+"k~"+high_salary+"k", city, location, desc);
			}else{
				updateJob(title,low_salary+"k~"+high_salary+"k",city, location, desc,jobInfo.job_id+"");
			}
			break;
		}
	}

	
	
	/**
	 * Posts a new job with the base parameters plus the form values. On a valid response it toasts
	 * and finishes. On a null result or job_id 0 it only hides the loading indicator and keeps the
	 * form open for another try.
	 */
	public void publishJob(final String jobtitle,final String salary,final String city,final String location,final String desc){
		showLoading();
		UidStringRequest request = new UidStringRequest(Request.Method.POST, "https://api.jobboard.example/job/create.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}

			public void handleResponse(String response) {
				LogStub.logVerbose("jobpost", response);
				ResponseParser.setContext(context);
				// The create response is parsed as a job; a nonzero job_id is the success signal.
				JobInfoResult jobInfoResult=(JobInfoResult)ResponseParser.parseResponse(ServiceMap.JOBINFO, response);
				if(jobInfoResult!=null&&jobInfoResult.job_id!=0){
					showToast("发布成功");
					finish();
				}
				dismissLoading();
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
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("job_title", jobtitle);
				params.put("salary", salary);
				params.put("work_city", city);
				params.put("location", location);
				params.put("job_desc", desc);
				return params;
			}
		};
		requestQueue.add(request);
	}
	
	/**
	 * Same flow as publishJob, but it posts to the update endpoint and adds job_id so the server
	 * changes the existing job instead of creating one.
	 */
	public void updateJob(final String jobtitle,final String salary,final String city,final String location,final String desc,final String id){
		showLoading();
		UidStringRequest request = new UidStringRequest(Request.Method.POST, "https://api.jobboard.example/job/update.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}

			public void handleResponse(String response) {
				LogStub.logVerbose("jobpost", response);
				ResponseParser.setContext(context);
				JobInfoResult jobInfoResult=(JobInfoResult)ResponseParser.parseResponse(ServiceMap.JOBINFO, response);
				if(jobInfoResult!=null&&jobInfoResult.job_id!=0){
					showToast("更新成功");
					finish();
				}
				dismissLoading();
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
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("job_title", jobtitle);
				params.put("salary", salary);
				params.put("work_city", city);
				params.put("location", location);
				params.put("job_desc", desc);
				// The id arrives as a string because onClick concatenates the numeric job_id with
				// an empty string.
				params.put("job_id", id);
				return params;
			}
		};
		requestQueue.add(request);
	}

	
}
