/*
 * Shows one job, fetched by the "id" extra through a POST to the job show endpoint. The response
 * fills the title with the company name, the salary and location line, the description and the
 * endorsement list. The friend row opens GiveBookActivity for the job's company. When that screen
 * returns RESULT_OK, the job is fetched again so the new endorsement appears. jobInfo is set only
 * after a successful load, so the friend row ignores clicks until then.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.domain.Endorse;
import com.dravario.response.JobInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ProjectInfoActivity extends BaseActivity {

	private Context context;
	private String jobId;
	private JobInfoResult jobInfo;
	/**
	 * Request code shared by the endorsement launch and onActivityResult, which matches on it to
	 * trigger a reload.
	 */
	private static final int REQUEST_BOOK = 1;

	private ImageLoader imageLoader=ImageLoader.getInstance();
    private DisplayImageOptions displayOptions=CommonUtils.avatarImageOptions();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_job_info);
		
		context =  this;
		ShareSDK.initSDK(this);
		((ImageView) findViewById(R.id.left)).setOnClickListener(this);

		// The launching intent must carry extras; an empty or missing id skips loading and leaves
		// the screen blank.
		jobId = getIntent().getExtras().getString("id");
		if (!TextUtils.isEmpty(jobId)) {
			loadJob();
		}
		findViewById(R.id.ly_friend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The endorsement goes to the job's project (its company).
		if (v.getId() == R.id.ly_friend && jobInfo != null) {
			Bundle bundle = new Bundle();
			// The numeric company id is turned into a string by concatenation, since the bundle
			// carries it as a String.
			bundle.putString("project_id", jobInfo.company_id + "");
			openActivityForResult(GiveBookActivity.class, bundle, REQUEST_BOOK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the endorsement screen, leaves the displayed
		// data unchanged.
		if (requestCode == REQUEST_BOOK && resultCode == RESULT_OK) {
			loadJob();
		}
	}

	private void loadJob() {
		// The loading indicator is dismissed in both the success and the error callback, so each
		// request ends it exactly once.
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.jobboard.example/job/show.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissLoading();
				// The parser is given the context before each parse.
				ResponseParser.setContext(context);
				JobInfoResult result = (JobInfoResult) ResponseParser.parseResponse(ServiceMap.JOBINFO, response);
				// A null result or job_id 0 counts as failure; the views then keep whatever they
				// showed before, and jobInfo keeps its previous value.
				if (result != null && result.job_id != 0) {
					jobInfo = result;
					((TextView) findViewById(R.id.project_name)).setText(result.job_title + " · " + result.company_name);
					((TextView) findViewById(R.id.project_location)).setText(result.salary + "  " + result.work_city + " " + result.location);
					((TextView) findViewById(R.id.project_desc)).setText(result.job_desc);
					// Each endorsement becomes one "name：content" line; the final trim removes the
					// trailing newline, e.g. two entries give "A：x\nB：y".
					StringBuilder books = new StringBuilder();
					for (Endorse endorse : result.endorse_list) {
						books.append(endorse.endorse_name).append("：").append(endorse.endorse_content).append('\n');
					}
					((TextView) findViewById(R.id.book_list)).setText(books.toString().trim());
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
				// The shared base parameters are extended with job_id, read from the field when
				// Volley builds the request body.
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("job_id", jobId);
				return map;
			}
		});
	}

	
}
