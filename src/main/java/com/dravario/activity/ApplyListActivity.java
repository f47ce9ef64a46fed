/*
 * Shows a list of job applications in a pull-to-refresh list. It pages through one POST endpoint,
 * asking for ten rows at a time. A refresh always requests cursor 0 and replaces the adapter's
 * rows, while load-more passes the adapter's last apply id as the cursor and appends. Both paths
 * check connectivity first; when a request fails or there is no network, the list can be swapped
 * for a tappable no-network text that reruns the refresh. Tapping a row opens the detail screen
 * with that row passed as the "apply" extra.
 */
package com.dravario.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.ApplyJobListAdapter;
import com.dravario.response.ApplyListJobResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import java.util.Map;

/**
 * 职位应聘列表
 * 
 */
public class ApplyListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,PullableListView.OnLoadListener{

	private PullToRefreshLayout refreshLayout;
	private ApplyJobListAdapter adapter;
	private PullableListView listView;
	/**
	 * Last parsed page; stays null until a response parses, and onRefresh uses that to decide
	 * whether to replace the list with the no-network text.
	 */
	private ApplyListJobResult jobResult;
	private Context context;
	/**
	 * Only ever written as 0 by onRefresh; loadApplyList takes its cursor as a parameter, which
	 * hides this field inside that method.
	 */
	private long cursor=0;
	private TextView notNetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_resume_management);
		context=this;
		initViews();
	}

	private void initViews() {
		((ImageView) findViewById(R.id.left)).setOnClickListener(this);
		refreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		notNetView=(TextView) findViewById(R.id.tv_notnet);
		listView=(PullableListView)findViewById(R.id.apply_list_view);
		adapter=new ApplyJobListAdapter(this);
		listView.setAdapter(adapter);
		// Load-more stays off until a first page with rows arrives, so an empty list cannot
		// trigger paging.
		listView.disableLoadMore();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnLoadListener(this);
		notNetView.setOnClickListener(this);
		listView.setOnItemClickListener((new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
					// position indexes the adapter's job list directly, so the rows shown must be
					// in the same order as getJobs().
					extras.putSerializable("apply", adapter.getJobs().get(position));
					openActivity(ApplyListInfoActivity.class, extras);
			}
		}));
		showLoading();
		// The first refresh is deferred by 1000 ms through a Handler on the thread running
		// onCreate, after the loading indicator is shown.
		new Handler() {
			public void handleMessage(Message msg) {
				refreshLayout.autoRefresh();
			};
		}.sendEmptyMessageDelayed(0, 1000);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.tv_notnet:
			showLoading();
			// Calls the refresh callback directly, so a retry from the no-network text still waits
			// the one-second delay that onRefresh adds.
			onRefresh(refreshLayout);
			break;

		default:
			break;
		}
	}
	/**
	 * A cursor of 0 means a first page: non-empty results replace the list and enable load-more,
	 * and an empty result shows a toast. Any other cursor appends; an empty page disables
	 * load-more, with a toast only when getStatus() is false. A null parse changes nothing on
	 * screen.
	 */
	private void loadApplyList(final long cursor) {

		UidStringRequest request=new UidStringRequest(Method.POST, "https://api.jobboard.example/my/apply_list.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				ResponseParser.setContext(context);
				jobResult = (ApplyListJobResult) ResponseParser
						.parseResponse(ServiceMap.APPLYISTJOB, result);
				LogStub.logVerbose("qingyuan", result);
				if(jobResult!=null){
					if(cursor==0){
						if(!CollectionUtils.isEmpty(jobResult.applyJobLists)){
							adapter.clearJobs();
							adapter.addJobs(jobResult.applyJobLists);
							adapter.notifyDataSetChanged();
							refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							listView.enableLoadMore();
						}else{
							showToast("暂无简历");
							refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						
					}else{
						if(!CollectionUtils.isEmpty(jobResult.applyJobLists)){
							adapter.addJobs(jobResult.applyJobLists);
							adapter.notifyDataSetChanged();
							listView.finishLoading();
						}else{
							if(!listView.getStatus()){
								showToast("已经全部加载");
							}
							listView.disableLoadMore();
						}
					}

				}
				
			}
	    }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				showToast("网络连接失败");
				// On any request error the list is hidden and the no-network text shown, even when
				// rows are already present.
				refreshLayout.setVisibility(View.GONE);
				notNetView.setVisibility(View.VISIBLE);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			 Map<String, String> map = ApiClient.buildParamMap();
			 // Sent as decimal text: a refresh sends "0", and load-more sends whatever
			 // getLastApplyId returns, e.g. 57 becomes "57".
			 map.put("cursor", cursor+"");
			 map.put("count", "10");
			 return map;
			}
        };
        requestQueue.add(request);
        // Runs as soon as the request is queued, so the loading indicator is gone before the
        // response arrives.
        dismissLoading();
	};

	@Override
	public void onLoadMore(PullableListView listView) {
		// Offline load-more ends the loading footer without sending a request, so paging can be
		// tried again later.
		if(NetworkUtils.isNetworkConnected(context)){
			loadApplyList(adapter.getLastApplyId());
		}else{
			showToast("网络连接失败");
			listView.finishLoading();
		}
		
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			public void handleMessage(Message msg) {
				// Connectivity is checked only after the 1000 ms delay; on success cursor is reset
				// to 0 so the response replaces rows rather than appending.
				if(NetworkUtils.isNetworkConnected(context)){
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					notNetView.setVisibility(View.GONE);
					cursor = 0;
					loadApplyList(cursor);
				}else{
					dismissLoading();
					showToast("网络连接失败");
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					
					// The list is swapped for the no-network text only when no response has ever
					// parsed; with earlier data the old rows stay visible.
					if(jobResult==null){
						pullToRefreshLayout.setVisibility(View.GONE);
						notNetView.setVisibility(View.VISIBLE);
					}
				}
				
			};
		}.sendEmptyMessageDelayed(0, 1000);
	}
}
