/*
 * Shows specialists in a paged pull-to-refresh list below one header row. It also rebuilds a
 * banner of top lists on each non-empty refresh and shows a top-right button that opens either a
 * new consult or the login screen. One second after the views are wired, refreshLayout.autoRefresh
 * is called. onRefresh waits another second, checks the network and loads cursor 0, which replaces
 * the rows; onLoadMore passes the adapter's last uid, and that reply is appended. Each reply is
 * stored in result, and while offline a null result swaps the list for a tappable error view.
 */
package com.dravario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.NewConsultActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.adapter.SpecialistListAdapter;
import com.dravario.domain.SpeialistPublic;
import com.dravario.domain.TopList;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.SpeialistPublicResult;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.RequestSigner;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.AdBanner;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import java.util.List;
import java.util.Map;

public class DiscoverFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener  {
	private PullableListView listView; 
	/**
	 * 0 requests the first page; after paging, this holds the adapter's last uid.
	 */
	private long lastCursor = 0;
	private PullToRefreshLayout refreshLayout;
	private TextView errorView;
	private SpecialistListAdapter adapter;
	/**
	 * Latest parsed reply. While offline, onRefresh treats null as nothing loaded.
	 */
	private SpeialistPublicResult result;
	/**
	 * Stays null until a refresh returns specialists, so onRefresh reloads the banner only once it
	 * exists.
	 */
	private AdBanner topListView;
	private ImageView rightButton;
	private MainActivity mainActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_constact, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UserShowResult currentUser = SqliteStore.INSTANCE.getThisUser(getActivity());
		// The new-consult button is made visible only for role_type 1. It is never hidden here, so
		// for other users it keeps the layout's visibility.
		if(currentUser != null && currentUser.role_type == 1){
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	private void initViews(){
		rightButton = (ImageView)getActivity().findViewById(R.id.right);
		rightButton.setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(R.id.discover_layout);
		refreshLayout.setOnRefreshListener(this);
		errorView = (TextView) getActivity().findViewById(R.id.tv_discover_net);
		listView = (PullableListView) getActivity().findViewById(R.id.discover_view);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_head, null);
		adapter = new SpecialistListAdapter(getActivity());
		// The header takes list position 0 and cannot be selected, so every adapter row sits one
		// position later.
		listView.addHeaderView(headView, null, false);
		listView.setAdapter(adapter);
		listView.disableLoadMore();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnLoadListener(this);
		errorView.setOnClickListener(this);
		// The list stays invisible until a refresh returns at least one specialist.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 3 opens nothing, because a reward row inserted at adapter index 2 lands
				// there after the header. Other positions minus one give the adapter index; for
				// example, position 4 opens adapter row 3.
				if(position != 3){
					SpeialistPublic s = adapter.getSpecialists().get(position - 1);
					Intent intent = new Intent(mainActivity, SpecialistInfoActivity.class);
					intent.putExtra("item_id", s.uid);
					startActivity(intent);
				}
			}
		});
		showLoading();
		// Waits one second, then leaves the first load to refreshLayout.autoRefresh.
		new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				refreshLayout.autoRefresh();
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
			// Guests are sent to mobile login; logged-in users go straight to a new consult.
			if(!UserProfileChecker.isUserLoggedIn(getActivity())){
				openActivity(LoginMobileActivity.class);
			}else{
				openActivity(NewConsultActivity.class);
			}
			break;
			
		case R.id.tv_discover_net:
			// Retry from the error view: same path as a pull, under the loader.
			showLoading();
			onRefresh(refreshLayout);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The connection is checked one second after the pull, when the Handler delivers
				// the message.
				if(NetworkUtils.isNetworkConnected(getActivity())){
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
					lastCursor = 0;
					if(topListView != null){
						topListView.refresh();
					}
					loadDiscoverList(lastCursor);
				}else {
					hideLoading();
					showTips("网络连接失败", R.id.discover_show);
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					// Going offline with a stored reply keeps the rows; only a null result swaps
					// in the error view.
					if(result == null){
						pullToRefreshLayout.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if(NetworkUtils.isNetworkConnected(getActivity())){
			// Continues from the last loaded uid; offline, the footer is closed so a later scroll
			// can retry.
			lastCursor = adapter.getLastUid();
			loadDiscoverList(lastCursor);
		}else{
			showTips("网络连接失败", R.id.discover_show);
			pullableListView.finishLoading();
		}
	}
	
	public void loadDiscoverList(final long cursor){
		UidStringRequest request = new UidStringRequest(Request.Method.POST,
				"https://api.consultapp.example/pro/public_timeline.json", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("jdoe", response);
						ResponseParser.setContext(getActivity());
						result = ((SpeialistPublicResult) ResponseParser.parseResponse(ServiceMap.DISCOVER,response));
						if (result != null) {
							if (cursor == 0) {
								// 刷新时
								if (!CollectionUtils.isEmpty(result.speialists)) {
									// 插入一条 type 为 1 的条目
									SpeialistPublic rewardEntry = new SpeialistPublic();
									rewardEntry.type = 1;
									// Only lists of four or more specialists get the reward row at
									// index 2. For example, ten specialists become eleven rows
									// with the reward row third, while three or fewer are shown as
									// received.
									if(result.speialists.size() > 3){
										result.speialists.add(2, rewardEntry);
									}
									adapter.clearSpecialists();
									adapter.addSpecialists(result.speialists);
									adapter.notifyDataSetChanged();
									// The banner is rebuilt from this reply's top lists only when
									// it has specialists.
									showTopLists(result.topLists);
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									listView.enableLoadMore();
									listView.setVisibility(View.VISIBLE);
								} else {
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								}
								hideLoading();
							} else {
								// 添加时
								if (!CollectionUtils.isEmpty(result.speialists)) {
									adapter.addSpecialists(result.speialists);
									adapter.notifyDataSetChanged();
									listView.finishLoading();
								} else {
									// The "all loaded" tip appears only when getStatus returns
									// false; paging is switched off either way.
									if (!listView.getStatus()) {
										showTips("已经全部加载", R.id.discover_show);
									}
									listView.disableLoadMore();
								}
							}
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every failure, whether on a refresh or a next page, ends the refresh and hides
				// the list behind the error view.
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				refreshLayout.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				hideLoading();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> paramMap = ApiClient.buildParamMap();
				paramMap.put("cursor", "" + cursor);
				paramMap.put("count", "10");
				// sign runs after cursor and count are added, so it receives the complete map.
				RequestSigner.sign(paramMap);
				return paramMap;
			}
		};
		requestQueue.add(request);
	}
	
	private void showTopLists(List<TopList> toplists){
		// A reply that arrives after detach skips building the banner.
		if(getActivity() != null){
			topListView = new AdBanner(getActivity(), toplists);
		}	
	}
}
