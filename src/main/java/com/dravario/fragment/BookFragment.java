/*
 * Shows a pull-to-refresh list of circles. The list can load more rows, and what is shown depends
 * on whether the user is logged in. onActivityCreated registers the fragment with EventBus and
 * wires the views, which it looks up through the host activity. A refresh waits one second, then
 * checks the network: when connected it resets offset and calls loadCircles, and when offline it
 * reports the failure. Load-more takes its offset from the adapter's last status id. loadCircles
 * builds ten local Circle entries, fills the adapter, switches layout visibility and closes the
 * refresh, load and dialog indicators. EventBus events either trigger an auto-refresh or switch
 * the screen to the logged-out layout.
 */
package com.dravario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.MainActivity;
import com.dravario.adapter.CircleAdapter;
import com.dravario.domain.Circle;
import com.dravario.response.CircleResult;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BookFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private MainActivity mainActivity;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;

	private LinearLayout friendRecommendLayout;

	private Button loginButton;

	private CircleAdapter circleAdapter;
	/**
	 * Set to 0 by a refresh, or to the adapter's last status id by load-more, before being passed
	 * to loadCircles.
	 */
	private long offset;
	private TextView netTipsView;
	/**
	 * Null until the first load. While it stays null, a failed refresh hides the list and shows
	 * the network tips view instead.
	 */
	private CircleResult circleResult;
	private LinearLayout noRecommendLayout;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_book, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is a MainActivity.
		mainActivity = (MainActivity) getActivity();
		// Registered here and unregistered in onDestroy. The onEvent methods below receive the
		// posted events. A recreated view runs this again, while the first registration holds.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initViews();
	}

	private void initViews() {
		// The lookup goes through the activity, so it needs this fragment's inflated layout to
		// already be in the activity's view hierarchy.
		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(
				R.id.book_layout);

		refreshLayout.setOnRefreshListener(this);
		netTipsView = (TextView) getActivity().findViewById(R.id.tv_book_net);

		listView = (PullableListView) getActivity()
				.findViewById(R.id.book_view);
		circleAdapter = new CircleAdapter(getActivity());
		listView.setAdapter(circleAdapter);
		listView.finishLoading();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		listView.setOnLoadListener(this);
		netTipsView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		loginButton = (Button) getActivity().findViewById(R.id.login);
		noRecommendLayout = (LinearLayout) getActivity().findViewById(
				R.id.no_recommend);
		friendRecommendLayout = (LinearLayout) getActivity().findViewById(
				R.id.friend_recommend);
		loginButton.setOnClickListener(this);

		// A logged-in user gets an automatic refresh one second later. A logged-out user sees the
		// login button and the no-recommend layout.
		if (UserProfileChecker.isUserLoggedIn(getActivity())) {
			noRecommendLayout.setVisibility(View.GONE);
			friendRecommendLayout.setVisibility(View.VISIBLE);
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 延迟做一次刷新用来登陆用户
					refreshLayout.autoRefresh();
				}
			};
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			loginButton.setVisibility(View.VISIBLE);
			noRecommendLayout.setVisibility(View.VISIBLE);
			friendRecommendLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login:
			// Request code 100. The result reaches onActivityResult below, which only passes it to
			// super.
			openActivityForResult(LoginMobileActivity.class, null, 100);
			break;
		case R.id.tv_book_net:
			// The dialog shown here is hidden again by the offline branch of onRefresh or by
			// loadCircles.
			showLoading();
			onRefresh(refreshLayout);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * event bus user show view
	 * 
	 * @param userShowResult
	 */
	public void onEvent(UserShowResult userShowResult) {
		// A null event is ignored. Any non-null result triggers an auto-refresh.
		if (userShowResult != null) {
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * Every String posted on the default bus lands here, whatever its value, and switches the
	 * screen to the logged-out layout.
	 */
	public void onEvent(String flag) {
		loginButton.setVisibility(View.VISIBLE);
		noRecommendLayout.setVisibility(View.VISIBLE);
		friendRecommendLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the one-time registration in onActivityCreated. Leaving the fragment
		// registered would keep delivering events to it after it is destroyed.
		EventBus.getDefault().unregister(this);

	}

	@Override
	public void onRefresh(final PullToRefreshLayout refreshLayout) {
		// The Handler belongs to the thread that calls onRefresh, and its message runs after a
		// one-second delay.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The screen may have been left during the delay.
				if (getActivity() == null) {
					return;
				}

				if (NetworkUtils.isNetworkConnected(getActivity())) {

					refreshLayout.setVisibility(View.VISIBLE);
					netTipsView.setVisibility(View.GONE);

					// A refresh always restarts from the first page.
					offset = 0;
					loadCircles(offset);

				} else {
					hideLoading();
					showTips("网络连接失败", R.id.home_show);
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					// When content was loaded earlier, the list stays visible and only the failure
					// tip and refresh state are shown.
					if (circleResult == null) {
						refreshLayout.setVisibility(View.GONE);
						netTipsView.setVisibility(View.VISIBLE);
					}

				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);

	}

	@Override
	public void onLoadMore(PullableListView pullableView) {

		if (NetworkUtils.isNetworkConnected(getActivity())) {
			// The next page starts after the status id of the adapter's last item.
			offset = circleAdapter.getLastStatusId();
			loadCircles(offset);

		} else {
			showTips("网络连接失败", R.id.home_show);
			// Marks the load-more footer as failed, so the list is not left in a loading state.
			pullableView.loadMoreFailed();

		}

	}

	private void loadCircles(long offset) {
		// 假数据

		List<Circle> circles = new ArrayList<Circle>();

		// Builds ten Circle entries, each with the same field values.
		for (int i = 0; i < 10; i++) {
			Circle circle = new Circle();
			circle.refer_profile_pic = "http://img.example/1507140000000009?imageView2/0/w/180/h/180";
			circle.refer_title = "陌陌";

			circle.refer_desc = "陌陌，惊天秘密揭秘....";
			circle.user_profile_pic = "http://img.example/1507060000000114?imageView2/0/w/180/h/180";
			circle.username = "张三";
			circle.text = "为创业者提供福利";

			circles.add(circle);

		}
		// Held as a parsed reply would be, so a later failed refresh keeps this content shown.
		circleResult = new CircleResult();
		circleResult.circles = circles;

		if (!CollectionUtils.isEmpty(circles)) {
			// The adapter is cleared before the new entries are added. So both a refresh and a
			// load-more replace the shown rows rather than append to them.
			circleAdapter.clear();
			circleAdapter.addCircles(circles);
			circleAdapter.notifyDataSetChanged();
			listView.enableLoadMore();
			noRecommendLayout.setVisibility(View.GONE);
			friendRecommendLayout.setVisibility(View.VISIBLE);
		} else {
			// Hides the login button and shows the no-recommend layout in place of the list
			// section.
			loginButton.setVisibility(View.GONE);
			noRecommendLayout.setVisibility(View.VISIBLE);
			friendRecommendLayout.setVisibility(View.GONE);
		}
		// Closes the refresh header, the load-more footer and the dialog, whichever of them
		// started this load.
		refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		listView.finishLoading();
		hideLoading();
	}

}
