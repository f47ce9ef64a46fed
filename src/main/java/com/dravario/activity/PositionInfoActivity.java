/*
 * Shows one posted job and the actions its owner can take on it. onResume calls loadJob, which
 * stores the parsed result in jobInfo only when it carries a non-zero job_id and then fills the
 * text views through showJob. The recommend, red-packet and edit actions hand that stored object
 * to the next screen through openWithJob, and they do nothing until a load has succeeded. takeDown
 * posts a state change for the same jobId.
 */
package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.response.JobInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;

import java.util.Map;

/**
 * A posted job's detail and management screen, keyed by the "id" extra (String job_id).
 * "from_type" 1 (the poster's own list) shows the more menu: send a red packet, edit, take down.
 * Taking the job down returns RESULT_OK so the list drops the row.
 */
public class PositionInfoActivity extends BaseActivity {

	private Context context;
	private String jobId;
	private JobInfoResult jobInfo;
	/**
	 * Holds the most recent more-menu popup. It is dismissed at the start of every click, so
	 * picking one of its items also closes it.
	 */
	private PopupWindow moreMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_position_info);
		context = this;
		jobId = extras.getString("id");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.recommend_for_friend).setOnClickListener(this);
		View more = findViewById(R.id.rl_position_more);
		more.setOnClickListener(this);
		more.setVisibility(extras.getInt("from_type") == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so an edit made in PulishJobActivity shows here.
		loadJob();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (moreMenu != null) {
			moreMenu.dismiss();
		}
		switch (v.getId()) {
		case R.id.rl_position_more:
			View menu = View.inflate(context, R.layout.job_info_more, null);
			menu.findViewById(R.id.red_package).setOnClickListener(this);
			menu.findViewById(R.id.edit).setOnClickListener(this);
			menu.findViewById(R.id.delete).setOnClickListener(this);
			// The popup is 140 dp wide, converted to pixels by CommonUtils.dpToPx, and its height
			// wraps its content. The last argument makes it focusable.
			moreMenu = new PopupWindow(menu, CommonUtils.dpToPx(context, 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			moreMenu.showAsDropDown(v);
			break;
		case R.id.recommend_for_friend:
			// The recommend and red-packet screens receive the job under the key "result", and the
			// edit screen receives it under "positionmanage".
			openWithJob(PleaseFriendRecommendActivity.class, "result");
			break;
		case R.id.red_package:
			openWithJob(RedPackageActivity.class, "result");
			break;
		case R.id.edit:
			openWithJob(PulishJobActivity.class, "positionmanage");
			break;
		case R.id.delete:
			takeDown();
			break;
		}
	}

	/**
	 * Does nothing while jobInfo is still null, so a tap before the first successful load opens no
	 * screen.
	 */
	private void openWithJob(Class<? extends android.app.Activity> screen, String key) {
		if (jobInfo != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(key, jobInfo);
			openActivity(screen, bundle);
		}
	}

	/**
	 * Location joins work_city and location with one space, so "A" and "B" show as "A B".
	 * update_at is passed through CommonUtils.formatDateSmart.
	 */
	private void showJob() {
		((TextView) findViewById(R.id.position_name)).setText(jobInfo.job_title);
		((TextView) findViewById(R.id.position_salay)).setText(jobInfo.salary);
		((TextView) findViewById(R.id.position_location)).setText(jobInfo.work_city + " " + jobInfo.location);
		((TextView) findViewById(R.id.position_time)).setText(CommonUtils.formatDateSmart(jobInfo.update_at));
		((TextView) findViewById(R.id.position_desc)).setText(jobInfo.job_desc);
	}

	private void loadJob() {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.jobboard.example/job/show.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissLoading();
				ResponseParser.setContext(context);
				JobInfoResult result = (JobInfoResult) ResponseParser.parseResponse(ServiceMap.JOBINFO, response);
				// A null result or a job_id of 0 leaves the earlier jobInfo and the views
				// unchanged.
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
				map.put("job_id", jobId);
				return map;
			}
		});
	}

	private void takeDown() {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.jobboard.example/job/state_update.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissLoading();
				// getBooleanValue gives false when "result" is missing, so such a response takes
				// the else branch and shows error_msg.
				if (JSON.parseObject(response).getBooleanValue("result")) {
					showToast("职位已下架");
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(JSON.parseObject(response).getString("error_msg"));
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
				map.put("job_id", jobId);
				// 职位状态 1-下架
				map.put("state", "1");
				return map;
			}
		});
	}
}
