/*
 * Shows the user's sent consultation items as a list with pull-to-refresh and paging, and reloads
 * it after an item is created or edited on another screen. Loading uses a cursor: onRefresh resets
 * it to 0 after a one-second delay and loadConsultList replaces the contents, while onLoadMore
 * sends the id of the last shown item and appends the page. The list, an empty image and a
 * network-error text take turns being visible, and tapping the error text retries the refresh.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.ItemListAdapter;
import com.dravario.domain.ItemList;
import com.dravario.response.ConsultManageResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import java.util.Map;

public class ConsultManageActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private ItemListAdapter adapter;

	private Context context;

	private TextView netErrorText;

	/**
	 * Paging position sent to the server: 0 for the first page, otherwise the id of the last
	 * loaded item.
	 */
	private long cursor;

	/**
	 * Last parsed response; onRefresh shows the full-screen error text only while this is null.
	 */
	private ConsultManageResult consultResult;

	private ImageView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_consult_manage);
		context = this;
		initViews();
	}

	private void initViews() {
		emptyView = (ImageView) findViewById(R.id.empty);
		((ImageView) findViewById(R.id.left)).setOnClickListener(this);
		((TextView) findViewById(R.id.right)).setOnClickListener(this);
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.consultmanage_layout));
		refreshLayout.setOnRefreshListener(this);
		netErrorText = (TextView) findViewById(R.id.tv_consultmanage_net);
		listView = (PullableListView) findViewById(R.id.consultmanage_view);
		adapter = new ItemListAdapter(context);
		listView.setAdapter(adapter);
		// Paging stays off until a first non-empty page arrives, so an empty list cannot ask for
		// more.
		listView.disableLoadMore();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnLoadListener(this);
		netErrorText.setOnClickListener(this);
		showLoading();
		// The first load goes through the same delayed path as a pull, with the loading indicator
		// already shown.
		onRefresh(refreshLayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ItemList itemList = adapter.getItems().get(position);
				// Hands the tapped item to the edit screen under "speialistpublic"; its result
				// comes back through onActivityResult.
				extras.putSerializable("speialistpublic", itemList);
				openActivityForResult(NewConsultActivity.class, extras, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned "tag" decides: 1 reloads from the first page, while 2 reloads unless the
		// list held one item, which is then emptied locally without a request.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			int ret = bundle.getInt("tag");
			switch (ret) {
			case 1:
				loadConsultList(0);
				break;
			case 2:
				// Removing the only item leaves nothing, so the empty image is shown directly.
				if(adapter.getItems().size() ==1){
					adapter.clear();
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					netErrorText.setVisibility(View.GONE);
				}else{
					loadConsultList(0);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 加载咨询列表数据
	 */
	public void loadConsultList(final long cursor) {
		requestQueue.add(new UidStringRequest(Request.Method.POST,
				"https://api.service.example/pro/sent_item_list.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("applog", response);
						ResponseParser.setContext(context);
						consultResult = (ConsultManageResult) ResponseParser
								.parseResponse(ServiceMap.CONSULTMANAGE,
										response);
						if (consultResult != null) {
							// Cursor 0 replaces the contents and ends the pull animation; any
							// other cursor appends to the list.
							if (cursor == 0) {
								if (!CollectionUtils
										.isEmpty(consultResult.itemLists)) {
									adapter.clear();
									adapter.addItems(consultResult.itemLists);
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									refreshLayout.setVisibility(View.VISIBLE);
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									listView.enableLoadMore();
								}else{
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									emptyView.setVisibility(View.VISIBLE);
									refreshLayout.setVisibility(View.GONE);
									netErrorText.setVisibility(View.GONE);
								}
								dismissLoading();
							} else {
								if (!CollectionUtils
										.isEmpty(consultResult.itemLists)) {
									adapter.addItems(consultResult.itemLists);
									adapter.notifyDataSetChanged();
									listView.finishLoading();
								} else {
									if(!listView.getStatus()){
										
									}
									// An empty later page means there are no more items, so paging
									// stays off until a refresh turns it back on.
									listView.disableLoadMore();
								}
							}
						} else {
							// An unparseable response ends both the pull and the load-more
							// spinners as failed.
							refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							listView.finishLoading();
							dismissLoading();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						showToast("网络连接失败");
						// On a network error the list hides and the tappable error text takes its
						// place.
						refreshLayout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
						dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramMap = ApiClient.buildParamMap();
				// Each page asks for 10 items.
				paramMap.put("cursor", "" + cursor);
				paramMap.put("count", "10");
				return paramMap;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Creating an item sends no extras but uses the same request code, so its result also
			// reloads the list.
			openActivityForResult(NewConsultActivity.class, null, 100);
			break;
		case R.id.tv_consultmanage_net:
			showLoading();
			onRefresh(refreshLayout);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Network state is checked only when the delayed message arrives, 1000 ms after
				// the pull.
				if (NetworkUtils.isNetworkConnected(context)) {
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					netErrorText.setVisibility(View.GONE);
					cursor = 0;
					loadConsultList(cursor);
				} else {
					dismissLoading();
					showToast("网络连接失败");
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					if (null == consultResult) {
						pullToRefreshLayout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (NetworkUtils.isNetworkConnected(context)) {
			// The next page starts after the id of the last item the adapter holds.
			cursor = adapter.getLastItemId();
			loadConsultList(cursor);
		} else {
			showToast("网络连接失败");
			pullableListView.finishLoading();
		}
	}
}
