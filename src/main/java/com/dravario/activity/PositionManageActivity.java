/*
 * Lists the user's posted jobs with pull-to-refresh and paging. A refresh, whether from a pull,
 * the automatic start or a tap on the error text, resets the cursor to 0 and reloads. Load-more
 * passes the adapter's last job id as the cursor and asks for 10 rows. The response handler
 * branches on that cursor: the first page replaces the rows or shows the empty image, and later
 * pages append rows or turn off load-more. Tapping a row opens PositionInfoActivity and remembers
 * the index, so a RESULT_OK return removes that row without a reload.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.PositionManageAdapter;
import com.dravario.response.PositionManageResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullToRefreshLayout.OnRefreshListener;
import com.dravario.view.PullableListView;
import com.dravario.view.PullableListView.OnLoadListener;

import java.util.Map;

public class PositionManageActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {

	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private PositionManageAdapter positionAdapter;
	private PositionManageResult result;
	private Context context;
	/**
	 * Only refreshes reset this field to 0. loadPositions receives the cursor as a parameter,
	 * which hides this field inside the request it builds.
	 */
	private long cursor = 0; // 最新的数据从默认的第1条开始

	private TextView netErrorText; // 联网错误的时候显示

	/**
	 * 当选择职位时，记录已选职位
	 */
	public int selectedIndex;
	private ImageView emptyImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_position_manage);
		context = this;
		initViews();

	}

	private void initViews() {

		emptyImage = (ImageView) findViewById(R.id.empty);

		ImageView left = (ImageView) findViewById(R.id.left);

		left.setOnClickListener(this);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.position_layout);

		refreshLayout.setOnRefreshListener(this);

		netErrorText = (TextView) findViewById(R.id.tv_position_net);
		listView = (PullableListView) findViewById(R.id.position_view);

		positionAdapter = new PositionManageAdapter(this);
		listView.setAdapter(positionAdapter);
		// Load-more stays off until a first page with rows arrives and turns it on again.
		listView.disableLoadMore();

		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		listView.setOnLoadListener(this);

		netErrorText.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The job_id is stored as a String because PositionInfoActivity reads "id" with
				// getString. Setting from_type to 1 makes that screen show its more menu. Request
				// code 100 brings the result back to onActivityResult.
				extras.putString("id",
						"" + positionAdapter.getPositions().get(position).job_id);
				extras.putInt("from_type", 1);
				selectedIndex = position;
				openActivityForResult(PositionInfoActivity.class, extras, 100);
			}
		});

		showLoading();
		// The first load starts one second after creation through autoRefresh, while the loading
		// indicator shown above stays up.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				refreshLayout.autoRefresh();
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK, which PositionInfoActivity sends after a take-down, removes a row, and
		// it removes the one at the index saved when the row was tapped. The request code is not
		// checked.
		if (resultCode == RESULT_OK) {
			positionAdapter.removePosition(selectedIndex);
			positionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.tv_position_net:
			showLoading();
			onRefresh(refreshLayout);
			break;
		}

	}

	@Override
	public void onRefresh(final PullToRefreshLayout layout) {
		// The network check and the reload run one second after the pull. Without a network the
		// refresh ends as FAIL, and the list is swapped for the error text only when no response
		// has been parsed yet.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (NetworkUtils.isNetworkConnected(context)) {// 有网络
					layout.setVisibility(View.VISIBLE);
					netErrorText.setVisibility(View.GONE);
					emptyImage.setVisibility(View.GONE);
					cursor = 0;// 重置cursor
					loadPositions(cursor);
				} else {
					dismissLoading();
					showTips("网络连接失败", R.id.home_show);
					layout.refreshFinish(PullToRefreshLayout.FAIL);
					if (result == null) {
						layout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
						emptyImage.setVisibility(View.GONE);
					}
				}
			};
		}.sendEmptyMessageDelayed(0, 1000);

	}

	@Override
	public void onLoadMore(PullableListView pull) {
		if (NetworkUtils.isNetworkConnected(context)) {
			// The next page starts from the last job id already in the adapter; a last row with
			// job_id 512 sends cursor=512.
			loadPositions(positionAdapter.getLastJobId());
		} else {
			showTips("网络连接失败", R.id.home_show);
			pull.finishLoading();
		}
	}

	public void loadPositions(final long cursor) {
		UidStringRequest request = new UidStringRequest(Request.Method.POST,
				"https://api.service.example/my/job_post_list.json",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						ResponseParser.setContext(context);
						result = (PositionManageResult) ResponseParser.parseResponse(
								ServiceMap.POSITIONMANAGE, json);

						LogStub.logVerbose("debugtag", json);

						if (result != null) {
							// Cursor 0 marks a refresh. A non-empty page replaces all rows and
							// re-enables load-more. An empty page hides the list and shows
							// emptyImage.
							if (cursor == 0) {
								if (!CollectionUtils
										.isEmpty(result.positionMangers)) {
									positionAdapter.clearPositions();
									positionAdapter
											.addPositions(result.positionMangers);
									positionAdapter.notifyDataSetChanged();
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									listView.enableLoadMore();
								} else {
									refreshLayout.setVisibility(View.GONE);
									netErrorText.setVisibility(View.GONE);
									emptyImage.setVisibility(View.VISIBLE);
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								}
							} else {
								// A later page with rows is appended after the existing ones. An
								// empty page turns off load-more, and the "已经全部加载" tip depends on
								// listView.getStatus().
								if (!CollectionUtils
										.isEmpty(result.positionMangers)) {
									positionAdapter
											.addPositions(result.positionMangers);
									positionAdapter.notifyDataSetChanged();
									listView.finishLoading();
								} else {
									if (!listView.getStatus()) {
										showTips("已经全部加载", R.id.home_show);
									}
									listView.disableLoadMore();
								}
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 如果网路错误->显示刷新
						refreshLayout
								.refreshFinish(PullToRefreshLayout.FAIL);
						showTips("网络连接失败", R.id.home_show);
						// a failed next page keeps the loaded rows and lets a later scroll retry
						if (cursor != 0) {
							listView.loadMoreFailed();
							return;
						}
						// Reached only for a failed first page. The list is replaced by the error
						// text, and tapping that text calls onRefresh again.
						refreshLayout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
						emptyImage.setVisibility(View.GONE);
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("cursor", cursor + "");
				// Each request asks for 10 rows, starting after the given cursor.
				params.put("count", "10");
				return params;
			}

		};
		requestQueue.add(request);
		// The loading indicator is dismissed as soon as the request is queued, not when its
		// response arrives.
		dismissLoading();
	}

}
