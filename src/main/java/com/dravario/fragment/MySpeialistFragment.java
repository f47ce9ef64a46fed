/*
 * Shows the user's booked specialists in a pull-to-refresh list and carries out the actions each
 * row offers. Pages are fetched by POST with a cursor, where 0 replaces the list and a last deal
 * id appends to it. Row buttons reach onAction, which stores the row index in position and then
 * opens a dialog or screen or posts a state update. The confirm dialog, the pay broadcast
 * receiver, the activity result, the share buttons and payHandler all act later on the row at that
 * shared position, so they follow whichever row was acted on last.
 */
package com.dravario.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.dravario.activity.ChoosePayActivity;
import com.dravario.activity.DiscussSpeialistActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.adapter.SpecialistOrderAdapter;
import com.dravario.alipay.PayResult;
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
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import java.io.Serializable;
import java.util.Map;

/**
 * 我的专家fragment
 * 
 */
public class MySpeialistFragment extends BaseFragment implements
		SpecialistOrderAdapter.ActionListener,
		PullToRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {
	private PullToRefreshLayout refreshLayout;
	private TextView netErrorText;
	/**
	 * Last parsed page reply; it is reassigned on every reply, so it is null before the first
	 * reply or after one that failed to parse, and onRefresh then shows the retry text instead of
	 * keeping an old list.
	 */
	private MySpeialistResult result;
	private PullableListView listView;
	private ImageView emptyView;
	/**
	 * actionType tells the confirm dialog what its OK button does: 0 marks the meeting as held,
	 * anything else dials phone. position is the row index from the latest onAction.
	 */
	private int actionType, position;
	private boolean payEnabled = true;
	/**
	 * cursor is 0 for a refresh, or the last deal id for the next page; a phone of 0 means the row
	 * has no number.
	 */
	private long cursor, phone;
	private SpecialistOrderAdapter adapter;
	private ShareSpecialistDialog shareDialog;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_deal_my_speialist, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the share dialog asks ShareSDK for its platforms.
		ShareSDK.initSDK(getActivity());
		initViews();
		registerPayReceiver();
	}

	/**
	 * Listens for the pay result actions "0", "-1" and "-2"; only "0" changes anything, and each
	 * call registers a new receiver.
	 */
	public void registerPayReceiver() {

		IntentFilter filter = new IntentFilter();
		PayResultReceiver receiver = new PayResultReceiver();
		filter.addAction("0");
		filter.addAction("-1");
		filter.addAction("-2");
		getActivity().registerReceiver(receiver, filter);
	}

	private void initViews() {
		// Views are found through the activity, so this only works after onCreateView has attached
		// the fragment's layout, which holds in onActivityCreated.
		emptyView = (ImageView) getActivity().findViewById(R.id.empty);

		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(
				R.id.myspeialist_layout);
		refreshLayout.setOnRefreshListener(this);
		netErrorText = (TextView) getActivity().findViewById(
				R.id.tv_myspeialist_net);
		listView = (PullableListView) getActivity().findViewById(
				R.id.myspeialist_view);
		adapter = new SpecialistOrderAdapter(getActivity());
		adapter.setActionListener(this);

		listView.setAdapter(adapter);
		// Paging stays off until a first page with rows arrives and loadSpecialists turns it on.
		listView.disableLoadMore();
		// 去除item点击背景
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		listView.setOnLoadListener(this);
		// Taps on the error text reach this fragment's onClick, which retries the load.
		netErrorText.setOnClickListener(this);
		showLoading();
		// The first load takes the same one-second delayed path as a pull gesture.
		onRefresh(refreshLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MySpeialist item = adapter.getItems().get(position);
				Intent intent = new Intent(getActivity(),
						SpecialistInfoActivity.class);
				// The info screen gets pro_uid, while chat and share use uid.
				intent.putExtra("item_id", item.pro_uid);
				startActivity(intent);
			}
		});
	}

	/**
	 * Uses the cursor passed in, not the field. For example, a refresh with cursor 0 that returns
	 * 10 rows clears the adapter, adds them and enables load more. Scrolling to the end then calls
	 * this with the last deal id and appends the rows. An empty later page turns paging off.
	 */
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
							if (cursor == 0) {
								hideLoading();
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
								if (!CollectionUtils
										.isEmpty(result.mySpeialists)) {
									adapter.addItems(result.mySpeialists);
									adapter.notifyDataSetChanged();
									listView.finishLoading();
								} else {
									// The "all loaded" toast is skipped when getStatus() returns
									// true; paging is turned off either way.
									if (!listView.getStatus()) {
										showToast("已经全部加载");
									}

									listView.disableLoadMore();
								}
							}
						} else if (cursor == 0) {
							// An error reply ends the refresh that asked for it.
							refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							hideLoading();
						} else {
							// An unparsable later page keeps the loaded rows, as the error path
							// does.
							listView.loadMoreFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (cursor != 0) {
							// A failed next page keeps the loaded rows; the next scroll to the
							// end tries again.
							listView.loadMoreFailed();
							return;
						}
						// A failed first page replaces the list with the retry text.
						refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						showToast("");
						refreshLayout.setVisibility(View.GONE);
						netErrorText.setVisibility(View.VISIBLE);
						hideLoading();
					}
				}) {
			// Sends the cursor as text, a page size of 10 and a state filter of 102.
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("cursor", cursor + "");
				params.put("count", "10");
				params.put("state", "102");
				return params;
			};
		};
		requestQueue.add(request);
	}

	public void onClick(View v) {
		// The base class handles its own ids first; only the retry text is handled here.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.tv_myspeialist_net:
			showLoading();
			onRefresh(refreshLayout);
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout layout) {
		// The Handler binds to the calling thread's Looper, so onRefresh must run on the main
		// thread. After 1000 ms a connected device resets cursor to 0 and reloads. Offline, the
		// refresh ends as failed, and the old list stays unless nothing was ever parsed.
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The screen may have been left during the delay.
				if (getActivity() == null) {
					return;
				}
				if (NetworkUtils.isNetworkConnected(getActivity())) {
					layout.setVisibility(View.VISIBLE);
					netErrorText.setVisibility(View.GONE);
					cursor = 0;
					loadSpecialists(cursor);
				} else {
					hideLoading();
					showToast("");
					layout.refreshFinish(PullToRefreshLayout.FAIL);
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
		// The server pages by the last deal id the adapter holds. Offline, the footer is released
		// without a request.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			cursor = adapter.getLastDealId();
			loadSpecialists(cursor);
		} else {
			showToast("");
			view.finishLoading();
		}

	}

	private void showConfirmDialog(String text, int type) {
		// Stored before the dialog is shown so the OK button can tell a meeting confirmation from
		// a call. The dialog field always holds the latest dialog, which dialogListener dismisses.
		actionType = type;
		//创建confirm dialog
		dialog = DialogUtil.showQuitDialog(getActivity(), text,
				dialogListener);
		dialog.show();
		
	}
	

	@Override
	public void onAction(int action, int pos) {
		// Stored first because dialogs, screens and broadcasts that finish later all read the row
		// through this field. Actions are 0 confirm meeting, 1 evaluate, 2 pay, 3 chat, 4 share
		// and 5 call.
		position = pos;
		switch (action) {
		case 0:
			// 确定赴约
			showConfirmDialog("您确定已经跟这位专家见过面了吗", 0);
			break;
		case 1:
			// 跳入评价界面
			Intent intent = new Intent(getActivity(),
					DiscussSpeialistActivity.class);

			intent.putExtra("deal_id", adapter.getItems().get(position).deal_id);
			intent.putExtra("result", adapter.getItems().get(
					position));
			// On RESULT_OK, onActivityResult sets this row to state 4.
			startActivityForResult(intent, 100);
			break;
		case 2:

			// A price of 0 skips the payment screen and sets state 6 directly, the same state a
			// successful pay broadcast sets.
			if (adapter.getItems().get(position).item_price == 0) {
				updateBookState(pos, 6);
			} else {
				// 跳入选择支付方式页面
				Intent chooseIntent = new Intent(getActivity(),
						ChoosePayActivity.class);
				Bundle bundle = new Bundle();
				// The cast throws unless MySpeialist implements Serializable.
				bundle.putSerializable("myspeialist",
						(Serializable) adapter.getItems().get(position));
				chooseIntent.putExtra("bundle", bundle);
				startActivity(chooseIntent);
			}
			break;
		case 3:
			// chat
			Intent intentChat = new Intent(getActivity(), ChattingActivity.class);
			Bundle bundleChat = new Bundle();
			bundleChat.putLong("chat_id", adapter.getItems().get(position).uid);
			bundleChat.putString("chat_user_profile_pic",
					adapter.getItems().get(position).pro_user_profile_pic);
			bundleChat.putString("chat_name",
					adapter.getItems().get(position).pro_username);
			// Chat opens with the row's uid, avatar and name, with chat_type 1.
			bundleChat.putInt("chat_type", 1);
			intentChat.putExtra("bundle", bundleChat);
			startActivity(intentChat);
			break;
		case 4:
			// share: the adapter's share button (shown once evaluated)
			shareDialog = DialogUtil.createShareSpecialistDialog(getActivity(), getActivity(), shareListener);
			shareDialog.show();
			break;
		case 5:
			// call

			phone = adapter.getItems().get(position).pro_phone;
			// With no number, no dialog is shown.
			if (phone != 0) {
				showConfirmDialog("是否拨打电话？", 1);
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides any loading indicator a pending request left on screen.
		hideLoading();
	}

	/**
	 * Action "0" sets the row at position to state 6 and posts a bill with the broadcast's
	 * bill_type, so that broadcast must carry extras. Other actions are only logged.
	 */
	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("0")) {
				updateBookState(position, 6);
				int billType = intent.getExtras().getInt("bill_type");
				addBill(billType);
			} else {
				LogStub.logVerbose("qingyuan", "cancel");
			}
		}
	}

	View.OnClickListener dialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			// With actionType 0 this posts state 3 for the row. Otherwise it starts ACTION_CALL
			// with a tel: URI, which Android allows only with the CALL_PHONE permission.
			case R.id.tv_sure:
				if (actionType == 0) {
					// 确认赴约了
					updateBookState(position, 3);
					dialog.dismiss();
				} else {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phone));
					startActivity(intent);
				}
				break;
			}
		}
	};

	private void addBill(final int billType) {
		// The row's values are copied into finals now, so a later change of position cannot alter
		// what getParams sends.
		final long dealId = adapter.getItems().get(position).deal_id;
		final int price = adapter.getItems().get(position).item_price;
		final String desc = adapter.getItems().get(position).pro_short_desc;
		final String name = adapter.getItems().get(position).pro_username;
		UidStringRequest addRequst = new UidStringRequest(Method.POST,
				"https://api.service.example/pay/bill/add.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// trade_no reuses the deal id, and both the reply and any error are ignored.
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("uid", SdkPreferences.getUid(getActivity()));
				params.put("bill_type", billType + "");
				params.put("deal_id", dealId + "");
				params.put("seller", "");
				params.put("trade_no", dealId + "");
				params.put("trade_price", price + "");
				params.put("product_name", name + "");
				params.put("product_desc", desc + "");
				params.put("remark", "");
				return params;
			};
		};
		requestQueue.add(addRequst);
	}

	/**
	 * 更新订单的预约状态
	 */
	private void updateBookState(final int pos, final int state) {
		// Every reply path hides this loading indicator again. The deal id is read by pos, while
		// the success branch writes book_state on the row at position; every caller passes that
		// same index.
		showLoading();
		final long dealId = adapter.getItems().get(pos).deal_id;
		UidStringRequest bookRequest = new UidStringRequest(Method.POST,
				"https://api.service.example/pro/deal/state_update.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("qingyuan", response);
						JSONObject data = new JSONObject();
						data = JSON.parseObject(response);
						// Success needs "result" to be true; any other reply shows a toast and
						// leaves the row as it was.
						if (data.getBoolean("result") == true) {
							hideLoading();
							switch (state) {
							case 3:
								adapter.getItems().get(position).book_state = 3;
								adapter.notifyDataSetChanged();
								break;
							// Reaching 4 also opens the share dialog for the same row.
							case 4:
								adapter.getItems().get(position).book_state = 4;
								adapter.notifyDataSetChanged();
								// 创建share dialog
								shareDialog = DialogUtil
										.createShareSpecialistDialog(
												getActivity(),getActivity(), shareListener);
								shareDialog.show();
								break;
							case 6:
								adapter.getItems().get(position).book_state = 6;
								adapter.notifyDataSetChanged();
								break;
							}
						} else {
							Toast.makeText(getActivity(), "", Toast.LENGTH_LONG)
									.show();
							hideLoading();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG)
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
		// Only a successful return from the evaluation screen moves the row to state 4.
		if (resultCode == Activity.RESULT_OK) {
			// 返回成功后更新状态为4
			updateBookState(position, 4);
		}
	}

	/**
	 * Both targets share the row at position as a web page with title, image and link; the friends
	 * share also sends the short description as text.
	 */
	View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_wechat:
				// 微信分享
				Wechat.ShareParams shareWechat = new Wechat.ShareParams();
				String url = ""
						+ adapter.getItems().get(position).uid;
				shareWechat.setTitle("推荐示例专家"
						+ adapter.getItems().get(position).pro_username);
				shareWechat.setText(adapter.getItems().get(position).pro_short_desc);
				shareWechat.setUrl(url);
				shareWechat.setImageUrl(adapter.getItems().get(position).pro_user_profile_pic);
				shareWechat.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.share(shareWechat);
				break;
			case R.id.share_circle:
				// 朋友圈
				String url2 = ""
						+ adapter.getItems().get(position).uid;
				Platform circle = ShareSDK.getPlatform(WechatMoments.NAME);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle("推荐示例专家"
						+ adapter.getItems().get(position).pro_username);
				sp.setImageUrl(adapter.getItems().get(position).pro_user_profile_pic);
				sp.setUrl(url2);
				circle.share(sp);
			}
		}
	};
	/**
	 * Message 1 carries a pay result string. Status 9000 sets the row to state 6, 8000 only says
	 * the result is being confirmed, and any other status sets payEnabled back to true. Message 2
	 * shows the check result in a toast.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LogStub.logVerbose("qingyuan", (String) msg.obj);
				// 根据支付宝返回的状态码处理支付结果
				String resultStatus = new PayResult((String) msg.obj)
						.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("");
					updateBookState(position, 6);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					showToast("支付结果确认中");
				} else {
					showToast("");
					payEnabled = true;
				}
				break;
			case 2:
				showToast("检查结果为：" + msg.obj);
				break;
			}
		}
	};
}
