/*
 * Lists the user's finished specialist bookings in a pull-to-refresh list, and lets each row start
 * a review, a chat, a share or a phone call. Pages come from loadSpecialists: a cursor of 0
 * replaces the list, while any other cursor, the last deal id shown, appends to it. The row last
 * acted on is kept in position, which the review result, the share dialog and the call dialog read
 * later. A review that returns RESULT_OK posts state 4 through updateBookState, which then opens
 * the share dialog.
 */
package com.dravario.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.activity.ChattingActivity;
import com.dravario.activity.DiscussSpeialistActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.adapter.SpecialistOrderAdapter;
import com.dravario.dialog.DialogUtil;
import com.dravario.dialog.ShareSpecialistDialog;
import com.dravario.domain.MySpeialist;
import com.dravario.response.MySpeialistResult;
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
 * 我的专家 已完成: the bookings of the user that are over (list filter 101).
 */
public class MySpecialistFragment extends BaseFragment implements
		SpecialistOrderAdapter.ActionListener,
		PullToRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {
	private PullToRefreshLayout refreshLayout;
	private TextView netErrorText;
	/**
	 * The last parsed page; onRefresh takes null to mean nothing has loaded yet.
	 */
	private MySpeialistResult result;
	private PullableListView listView;
	private ImageView emptyView;
	/**
	 * position holds the row of the latest onAction call and is read back later by
	 * onActivityResult and shareListener.
	 */
	private int actionType, position;
	/**
	 * cursor is 0 for the first page and otherwise the last deal id shown; phone holds the number
	 * for the call dialog.
	 */
	private long cursor, phone;
	private SpecialistOrderAdapter adapter;
	private ShareSpecialistDialog shareDialog;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_complete_my_speialist, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ShareSDK is set up here, before any share dialog from onAction or updateBookState can
		// use it.
		ShareSDK.initSDK(getActivity());
		initViews();
	}

	private void initViews() {
		// Looked up through the activity, so these ids differ from the open page's.
		emptyView = (ImageView) getActivity().findViewById(R.id.complete_empty);
		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(
				R.id.complete_myspeialist_layout);
		refreshLayout.setOnRefreshListener(this);
		netErrorText = (TextView) getActivity().findViewById(R.id.complete_net);
		listView = (PullableListView) getActivity().findViewById(
				R.id.complete_myspeialist_view);
		adapter = new SpecialistOrderAdapter(getActivity());
		adapter.setActionListener(this);

		listView.setAdapter(adapter);
		// Load-more stays off until a first page arrives, so an empty list can't ask for page two.
		listView.disableLoadMore();
		// 去除item点击背景
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		listView.setOnLoadListener(this);
		netErrorText.setOnClickListener(this);
		showLoading();
		// The first load goes through onRefresh, so it gets the same one-second delay and network
		// check as a pull.
		onRefresh(refreshLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the adapter's items directly; the specialist's
				// pro_uid goes out as "item_id".
				MySpeialist item = adapter.getItems().get(position);
				Intent intent = new Intent(getActivity(),
						SpecialistInfoActivity.class);
				intent.putExtra("item_id", item.pro_uid);
				startActivity(intent);
			}
		});
	}

	public void loadSpecialists(final long cursor) {
		UidStringRequest request = new UidStringRequest(Method.POST,
				"https://api.service.example/pro_item/book_list.json",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("qingyuan", response);
						ResponseParser.setContext(getActivity());
						result = (MySpeialistResult) ResponseParser
								.parseResponse(ServiceMap.MYREPEIALIST,
										response);
						if (result != null) {
							// Cursor 0 is a refresh: a non-empty page replaces all rows and turns
							// load-more on, while an empty one shows the empty image instead of
							// the list.
							if (cursor == 0) {
								if (!CollectionUtils.isEmpty(result.mySpeialists)) {
									adapter.clear();// 更新时清理所有list
									adapter.addItems(result.mySpeialists);
									adapter.notifyDataSetChanged();
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									listView.enableLoadMore();
									emptyView.setVisibility(View.GONE);
									refreshLayout.setVisibility(View.VISIBLE);
									netErrorText.setVisibility(View.GONE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
									refreshLayout.setVisibility(View.GONE);
									netErrorText.setVisibility(View.GONE);
									refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								}
								hideLoading();
							} else {
								// A later page is appended; an empty later page marks the end, so
								// load-more is switched off and, unless getStatus() is true, a
								// toast says everything is loaded.
								if (!CollectionUtils
										.isEmpty(result.mySpeialists)) {
									adapter.addItems(result.mySpeialists);
									adapter.notifyDataSetChanged();
									listView.finishLoading();
								} else {
									if (!listView.getStatus()) {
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
						// Any request failure hides the list and shows the tappable network-error
						// text, whichever page was asked for.
						refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						showToast("网络连接失败");
						refreshLayout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
						hideLoading();
					}
				}) {
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				// Pages hold up to 10 items; an empty reply to a non-zero cursor is how the end of
				// the list is detected.
				params.put("cursor", cursor + "");
				params.put("count", "10");
				params.put("state", "101");
				return params;
			};
		};
		requestQueue.add(request);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the error text retries a full refresh, with the loading indicator shown.
		case R.id.complete_net:
			showLoading();
			onRefresh(refreshLayout);
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout layout) {
		// The Handler delays the work by 1000 ms, so the request starts one second after the pull.
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (NetworkUtils.isNetworkConnected(getActivity())) {
					layout.setVisibility(View.VISIBLE);
					netErrorText.setVisibility(View.GONE);
					// Resetting cursor to 0 makes the reply replace the whole list.
					cursor = 0;
					loadSpecialists(cursor);
				} else {
					hideLoading();
					showToast("网络连接失败");
					layout.refreshFinish(PullToRefreshLayout.FAIL);
					// Offline with data already loaded, the old rows stay visible and only the
					// toast and the failed refresh show.
					if (result == null) {
						layout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(PullableListView view) {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			// The next page starts after the deal id of the last row: if that is 5230, cursor 5230
			// goes out and the reply is appended.
			cursor = adapter.getLastDealId();
			loadSpecialists(cursor);
		} else {
			showToast("网络连接失败");
			view.finishLoading();
		}
	}

	private void showConfirmDialog(String text, int type) {
		// The dialog's buttons go to dialogListener, which dismisses it and, on tv_sure, dials
		// phone.
		actionType = type;
		dialog = DialogUtil.showQuitDialog(getActivity(), text,
				dialogListener);
		dialog.show();
	}

	@Override
	public void onAction(int action, int pos) {
		// Stored before the switch, so later callbacks for this row (review result, share, call)
		// read the same index.
		position = pos;
		switch (action) {
		case 1:
			// 跳入评价界面
			Intent intent = new Intent(getActivity(),
					DiscussSpeialistActivity.class);
			// Both the deal id and the whole MySpeialist row go to the review screen; request code
			// 100 is what onActivityResult waits for.
			intent.putExtra("deal_id", adapter.getItems().get(position).deal_id);
			intent.putExtra("result", adapter.getItems().get(
					position));
			startActivityForResult(intent, 100);
			break;
		case 3:
			// chat
			Intent intentChat = new Intent(getActivity(), ChattingActivity.class);
			Bundle bundleChat = new Bundle();
			// The chat opens with the row's uid plus the specialist's picture and name; chat_type
			// 1 goes along in a nested bundle.
			bundleChat.putLong("chat_id", adapter.getItems().get(position).uid);
			bundleChat.putString("chat_user_profile_pic",
					adapter.getItems().get(position).pro_user_profile_pic);
			bundleChat.putString("chat_name",
					adapter.getItems().get(position).pro_username);
			bundleChat.putInt("chat_type", 1);
			intentChat.putExtra("bundle", bundleChat);
			startActivity(intentChat);
			break;
		case 4:
			// share
			showShareDialog();
			break;
		case 5:
			// call
			phone = adapter.getItems().get(position).pro_phone;
			// A phone of 0 is treated as no number, so no dialog appears.
			if (phone != 0) {
				showConfirmDialog("是否拨打电话？", 1);
			}
			break;
		}
	}

	private void showShareDialog() {
		shareDialog = DialogUtil.createShareSpecialistDialog(getActivity(),
				getActivity(), shareListener);
		shareDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideLoading();
	}

	View.OnClickListener dialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			case R.id.tv_sure:
				dialog.dismiss();
				// phone is read at tap time, so it is the number from the latest call action.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 更新订单状态
	 */
	private void updateBookState(final int pos, final int state) {
		showLoading();
		// The deal id is read now, so the request carries the id of the row at pos when the call
		// was made.
		final long dealId = adapter.getItems().get(pos).deal_id;
		UidStringRequest bookRequest = new UidStringRequest(Method.POST,
				"https://api.service.example/pro/deal/state_update.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("qingyuan", response);
						JSONObject data = JSON.parseObject(response);
						hideLoading();
						// Only a true "result" in the reply changes the row; state 4 also opens
						// the share dialog for the same row.
						if (data.getBoolean("result") == true) {
							// The row is updated locally rather than reloaded, so the list shows
							// the new state without another page request.
							adapter.getItems().get(pos).book_state = state;
							adapter.notifyDataSetChanged();
							if (state == 4) {
								showShareDialog();
							}
						} else {
							Toast.makeText(getActivity(), "失败", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG)
								.show();
						hideLoading();
					}
				}) {
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("deal_id", dealId + "");
				params.put("state", state + "");
				return params;
			};
		};
		requestQueue.add(bookRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// position still holds the row chosen in onAction case 1, so state 4 is set on that
		// booking.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// 评价成功后更新状态为4
			updateBookState(position, 4);
		}
	}

	View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The shared item is the row at position, the one from the latest onAction.
			MySpeialist item = adapter.getItems().get(position);
			String url = "http://m.tutorhub.example/pro/show?uid=" + item.pro_uid;
			// Both branches share a web page with title, picture and an address ending in the
			// specialist's pro_uid; the WeChat friends branch also sends the short description as
			// text.
			switch (v.getId()) {
			case R.id.share_wechat:
				// 微信分享
				Wechat.ShareParams shareWechat = new Wechat.ShareParams();
				shareWechat.setTitle("推荐智桥专家" + item.pro_username);
				shareWechat.setText(item.pro_short_desc);
				shareWechat.setUrl(url);
				shareWechat.setImageUrl(item.pro_user_profile_pic);
				shareWechat.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.share(shareWechat);
				break;
			case R.id.share_circle:
				// 朋友圈
				Platform circle = ShareSDK.getPlatform(WechatMoments.NAME);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle("推荐智桥专家" + item.pro_username);
				sp.setImageUrl(item.pro_user_profile_pic);
				sp.setUrl(url);
				circle.share(sp);
				break;
			}
		}
	};
}
