/*
 * Shows the current user's saved specialists in a pull-to-refresh list, pages them from the server
 * ten at a time, and lets the user remove an entry from a long-press menu. A pull, or a tap on the
 * network-error text, runs onRefresh. After a one-second delay it resets cursor to 0 and calls
 * loadCollections. Reaching the end of the list runs onLoadMore, which passes the adapter's last
 * favor id as the cursor. loadCollections treats cursor 0 as replacing the whole list and any
 * other value as appending to it. All of these callbacks share the result field, the adapter's
 * list, and the visibility of the list, the empty image and the error text.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.CollectionSpecialistAdapter;
import com.dravario.domain.CollectionMySpeialist;
import com.dravario.response.MyCollectionSpeialistResult;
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

public class MyCollectionActivity extends BaseActivity
		implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private Context context;
	private PullableListView listView;
	private CollectionSpecialistAdapter adapter;
	/**
	 * Holds the last parsed page. It is null until a parse succeeds and becomes null again when a
	 * parse fails. When the device is offline, onRefresh uses this null check to decide whether to
	 * swap the list for the error text.
	 */
	private MyCollectionSpeialistResult result;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Sent as the "cursor" parameter. A value of 0 asks for the first page and replaces the list;
	 * any other value is the last favor id already shown.
	 */
	private long cursor;
	private ImageView emptyImage;
	private TextView netErrorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_collection);

		context = this;
		initViews();
	}

	private void initViews() {
		emptyImage = (ImageView) findViewById(R.id.empty);
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		leftImg.setOnClickListener(this);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.collection_layout);
		pullToRefreshLayout.setOnRefreshListener(this);
		netErrorText = (TextView) findViewById(R.id.tv_collection_net);

		listView = (PullableListView) findViewById(R.id.collection_view);
		adapter = new CollectionSpecialistAdapter(context);
		listView.setAdapter(adapter);
		// Load-more stays off until loadCollections receives a non-empty first page. This stops a
		// load-more request from being issued before the first page has arrived.
		listView.disableLoadMore();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnLoadListener(this);
		netErrorText.setOnClickListener(this);

		// The callbacks of loadCollections, or the offline branch of onRefresh, dismiss this
		// loading indicator.
		showLoading();
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The menu has a single item with id 0. onContextItemSelected does not check the
				// id, so any selection removes the row.
				menu.add(0, 0, 0, "删除");
			}

		});

		// The first load takes the same delayed path as a user pull, so it starts about one second
		// after the screen is created.
		onRefresh(pullToRefreshLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Opens the specialist detail screen, passing the row's pro_uid as the "item_id"
				// extra.
				CollectionMySpeialist mySpeialist = adapter.getCollections()
						.get(position);
				Intent intent = new Intent(MyCollectionActivity.this,
						SpecialistInfoActivity.class);
				intent.putExtra("item_id", mySpeialist.pro_uid);
				startActivity(intent);
			}
		});
	}// initial views

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes the adapter's list. It is also passed to removeFavor so the same
		// row can be dropped locally when the server confirms.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		CollectionMySpeialist mySpeialist = adapter.getCollections().get(
				info.position);
		removeFavor(mySpeialist.favor_id, info.position);

		return super.onContextItemSelected(item);
	}

	/**
	 * Posts refer_id=favor_id and type=0. On success it removes the row at position from the
	 * adapter instead of reloading the list. When the last row goes, the empty image replaces the
	 * list.
	 */
	private void removeFavor(final long favor_id, final int position) {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.talent.example/pro/favor/remove.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String response_Str = response.toString();
						LogStub.logVerbose("appdev", response_Str);
						JSONObject jsonRes = new JSONObject();
						jsonRes = JSON.parseObject(response_Str);
						boolean result;
						// Boolean.TRUE.equals treats a missing or null "result" key as failure,
						// which avoids a null-unboxing exception.
						result = Boolean.TRUE.equals(jsonRes.getBoolean("result"));
						if (result) {
							showToast("取消收藏成功");
							// The position was captured when the menu item was chosen, so the
							// removal is by that index.
							adapter.getCollections().remove(position);
							adapter.notifyDataSetChanged();

							if (adapter.getCollections().size() == 0) {
								listView.setVisibility(View.GONE);
								emptyImage.setVisibility(View.VISIBLE);
								netErrorText.setVisibility(View.GONE);
							}

						} else {
							showToast("取消收藏失败");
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
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("refer_id", favor_id + "");
				map.put("type", "0");
				return map;
			}
		});
	}

	/**
	 * Fetches one page of ten starting after id. Both the refresh and the load-more paths use this
	 * method, and id tells them apart: 0 means replace, non-zero means append.
	 */
	public void loadCollections(final long id) {
		requestQueue.add(new UidStringRequest(Method.POST,
				"https://api.talent.example/pro/favor/list.json", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String responseStr = response.toString();
						LogStub.logVerbose("appdev", responseStr);
						ResponseParser.setContext(context);
						result = (MyCollectionSpeialistResult) ResponseParser.parseResponse(
								ServiceMap.COLLECTONSPEIALIST, responseStr);
						// A null result means the parse failed. Both the refresh and the load-more
						// indicators are finished because the caller could have been either path.
						if (result == null) {
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							listView.finishLoading();
							dismissLoading();
						} else {
							// First page: a non-empty page replaces the adapter contents and turns
							// load-more on. An empty page hides the refresh layout and shows the
							// empty image instead.
							if (id == 0) {
								if (!CollectionUtils
										.isEmpty(result.collectionMySpeialists)) {
									adapter.clearCollections();
									adapter.addCollections(result.collectionMySpeialists);
									adapter.notifyDataSetChanged();

									pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									listView.enableLoadMore();
									emptyImage.setVisibility(View.GONE);
									pullToRefreshLayout.setVisibility(View.VISIBLE);
									netErrorText.setVisibility(View.GONE);
								}// if data not empty
								else {// 请求去了，但无数据，就显示empty
									emptyImage.setVisibility(View.VISIBLE);
									pullToRefreshLayout.setVisibility(View.GONE);
									netErrorText.setVisibility(View.GONE);

									pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								}
								dismissLoading();
							} else {// 加载更多
								if (!CollectionUtils
										.isEmpty(result.collectionMySpeialists)) {
									adapter.addCollections(result.collectionMySpeialists);
									adapter.notifyDataSetChanged();
									listView.finishLoading();
								} else {
									if (!listView.getStatus()) {
									}
									listView.disableLoadMore();
								}
							}// 加载更多
						} // result != null
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the refresh layout is hidden and the tappable error
						// text is shown. Tapping that text runs onRefresh again through onClick.
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						showToast("网络连接失败");
						pullToRefreshLayout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
						dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("cursor", id + "");
				// Fixed page size of ten entries per request.
				map.put("count", "10");
				return map;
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
			case R.id.tv_collection_net:
				// Shows the loading indicator again before retrying, because the earlier failure
				// path had dismissed it.
				showLoading();
				onRefresh(pullToRefreshLayout);
				break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout refreshLayout) {

		// The Handler posts to the looper of the calling thread. The connectivity check and the
		// request therefore run about 1000 ms after the pull. For example, a pull at t=0 issues
		// its request at about t=1s.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (NetworkUtils.isNetworkConnected(context)) {
					refreshLayout.setVisibility(View.VISIBLE);
					netErrorText.setVisibility(View.GONE);
					// Resetting the cursor makes loadCollections take the replace path.
					cursor = 0;
					loadCollections(cursor);
				} else {
					dismissLoading();
					showToast("网络连接失败");
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					// Offline with nothing loaded yet: the error text is shown in place of the
					// list. Offline after a successful load: the old list stays visible.
					if (result == null) {
						refreshLayout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(PullableListView pullableView) {
		if (NetworkUtils.isNetworkConnected(context)) {
			// A non-zero favor id makes loadCollections append the returned page after the rows
			// already shown.
			cursor = adapter.getLastFavorId();
			loadCollections(cursor);
		} else {
			showToast("网络连接失败");
			pullableView.finishLoading();
		}
	}

}
