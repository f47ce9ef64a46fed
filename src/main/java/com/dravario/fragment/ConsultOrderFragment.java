/*
 * Lists consult orders in a pull-to-refresh list that pages in ten at a time. Each row action
 * becomes a confirmed state update, a phone call or a chat screen. onRefresh waits one second,
 * checks the network and calls loadConsultOrders with cursor 0, which replaces the adapter's rows;
 * onLoadMore passes the adapter's last deal id, and that reply is appended. onOrderAction stores
 * the tapped position, state and action in fields, and the confirm dialog's listener reads them
 * later. When loading fails and no reply has been stored, the list is swapped for an error view,
 * and tapping it restarts the refresh.
 */
package com.dravario.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.activity.ChattingActivity;
import com.dravario.adapter.ConsultOrderAdapter;
import com.dravario.dialog.DialogUtil;
import com.dravario.domain.ConsultOrder;
import com.dravario.response.ConsultOrderResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import java.util.Map;

public class ConsultOrderFragment extends BaseFragment implements
		ConsultOrderAdapter.OrderActionListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener{
	private Context context;
	private PullableListView listView; 
	/**
	 * Cursor of the latest list request: 0 for a refresh, otherwise the adapter's last deal id.
	 * For example, it is 5231 after a page whose final row has deal_id 5231.
	 */
	private long lastCursor;
	private PullToRefreshLayout refreshLayout;
	private ConsultOrderAdapter adapter;
	/**
	 * Latest parsed list reply, overwritten by every response. While offline, onRefresh treats
	 * null here as nothing loaded and shows the error view.
	 */
	private ConsultOrderResult orderResult;
	private TextView errorView;
	/**
	 * selectedPosition, actionType and orderState are written by onOrderAction and read later by
	 * dialogClickListener. They must still describe the last tapped row when the confirm button is
	 * pressed.
	 */
	private int selectedPosition;
	private int actionType;
	/**
	 * Booking user's phone, kept between the row tap and the dialog's confirm button.
	 */
	private long phoneNumber;
	private Dialog dialog;
	private UserShowResult currentUser;
	private int orderState;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_deal_consult_order, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initViews();
	}
	
	/**
	 * Looks its views up in the activity, so it runs from onActivityCreated, once the layout
	 * exists. It ends by starting the first refresh under the loading indicator.
	 */
	private void initViews(){
		currentUser = SqliteStore.INSTANCE.getThisUser(context);
		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(R.id.consultorder_layout);
		refreshLayout.setOnRefreshListener(this);
		errorView = (TextView) getActivity().findViewById(R.id.tv_consultorder_net);
		listView = (PullableListView) getActivity().findViewById(R.id.consultorder_view);
		adapter = new ConsultOrderAdapter(context);
		adapter.setOrderActionListener(this);
		listView.setAdapter(adapter);
		// Paging stays off until a refresh returns at least one order.
		listView.disableLoadMore();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnLoadListener(this);
		// Routes error-view taps to this fragment's onClick, which retries the refresh.
		errorView.setOnClickListener(this);
		showLoading();
		onRefresh(refreshLayout);
	}
	
	/**
	 * Posts one page request. Cursor 0 means a refresh, and its reply replaces all rows; any other
	 * cursor appends the reply below the current rows.
	 */
	public void loadConsultOrders(final long cursor){
		UidStringRequest request = new UidStringRequest(Request.Method.POST, "https://api.consultapp.example/pro/deal_list.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogStub.logVerbose("jdoe", response);
				ResponseParser.setContext(context);
				// The parsed result decides the branches below and is also kept for onRefresh's
				// offline check.
				orderResult = ((ConsultOrderResult)ResponseParser.parseResponse(ServiceMap.CONSULTORDER,response));
				if(orderResult != null){
					if(cursor == 0){
						if(!CollectionUtils.isEmpty(orderResult.consultOrders)){
							// Clearing happens only after a non-empty reply, so a refresh that
							// comes back empty keeps the rows already shown.
							adapter.clear();
							adapter.addOrders(orderResult.consultOrders);
							adapter.notifyDataSetChanged();
							refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							listView.enableLoadMore();
						}else{
							refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						hideLoading();
					}else{
						if(!CollectionUtils.isEmpty(orderResult.consultOrders)){
							adapter.addOrders(orderResult.consultOrders);
							adapter.notifyDataSetChanged();
							listView.finishLoading();
						}else{
							if(!listView.getStatus()){
							}
							// An empty next page ends paging; only a later non-empty refresh turns
							// load more back on.
							listView.disableLoadMore();
						}
						
					}
				}else if(cursor == 0){
					// An error reply ends the refresh that asked for it.
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					hideLoading();
				}else{
					// A reply that parses to null on a next page leaves the rows in place and
					// reports the failed load to the list.
					listView.loadMoreFailed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(cursor != 0){
					// A failed next page keeps the loaded rows; the next scroll to the end
					// tries again.
					showToast("网络连接失败");
					listView.loadMoreFailed();
					return;
				}
				// A failed refresh hides the list behind the error view. Tapping that view
				// retries through onRefresh.
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				showToast("网络连接失败");
				refreshLayout.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				hideLoading();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the POST body. The shared base map gets
				// the cursor, a page size of 10 and a fixed state value.
				Map<String, String> paramMap = ApiClient.buildParamMap();
				paramMap.put("cursor", cursor+"");
				paramMap.put("count", "10");
				paramMap.put("state", "102");
				return paramMap;
			}
		};
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Retry from the error view: shows the loader and runs the same path as a pull.
		case R.id.tv_consultorder_net:
			showLoading();
			onRefresh(refreshLayout);
			break;

		default:
			break;
		}
	}

	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler posts to the calling thread's looper, so the network check and the load run
		// there one second after the pull. The connection is checked when the message arrives, not
		// at the moment of the pull.
		new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(NetworkUtils.isNetworkConnected(context)){
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
					// Resetting the cursor to 0 makes loadConsultOrders treat the reply as a
					// refresh.
					lastCursor = 0;
					loadConsultOrders(lastCursor);
				}else {
					hideLoading();
					showToast("网络连接失败");
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					// Going offline with a reply already stored keeps the current rows. The error
					// view appears only when no reply has been stored.
					if(orderResult == null){
						pullToRefreshLayout.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
					
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
		
	}
	@Override
	public void onLoadMore(PullableListView pullableListView) {
		// Offline, this only ends the loading footer, so the next scroll to the end can try again.
		if(NetworkUtils.isNetworkConnected(context)){
			lastCursor = adapter.getLastDealId();
			loadConsultOrders(lastCursor);
		}else{
			showToast("网络连接失败");
			pullableListView.finishLoading();
		}

		
	}
	
	/**
	 * Posts the new state for the deal at position. When the reply's result flag is true, the same
	 * state is written into the local row so the list redraws without a reload. The deal id is
	 * read before queuing, so getParams sends the row that was tapped.
	 */
	private void updateOrderState(final int position, final int orderState){
		showLoading();
		final long dealId = adapter.getOrders().get(position).deal_id;
		final long book_uid = adapter.getOrders().get(position).book_uid;
		UidStringRequest request = new UidStringRequest(Request.Method.POST, "https://api.consultapp.example/pro/deal/state_update.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogStub.logVerbose("jdoe", response);
				JSONObject jObject = new JSONObject();
				jObject = JSON.parseObject(response);
				boolean result = jObject.getBoolean("result");
				if(result){
					hideLoading();
					// Only states 2, 3 and 17 are written back to the row. Any other state leaves
					// the row unchanged; the loading indicator was already hidden above.
					switch (orderState) {
					case 2:
						adapter.getOrders().get(selectedPosition).order_state = 2;
						adapter.notifyDataSetChanged();
						hideLoading();
						break;
						
					case 3:
						adapter.getOrders().get(selectedPosition).order_state = 3;
						adapter.notifyDataSetChanged();
						hideLoading();
						break;
					case 17:
						adapter.getOrders().get(selectedPosition).order_state = 17;
						adapter.notifyDataSetChanged();
						hideLoading();
						break;
					default:
						break;
					}
				}else {
					Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
					hideLoading();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
				hideLoading();
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> paramMap = ApiClient.buildParamMap();
				paramMap.put("deal_id", dealId+"");
				paramMap.put("state", orderState+"");
				return paramMap;
			}
		};
		requestQueue.add(request);
	}
	
	/**
	 * Sets whether the confirm button changes an order (0) or places a call (1), then shows a
	 * confirm dialog wired to dialogClickListener.
	 */
	private void showActionDialog(final String message, int type){
		actionType = type;
		dialog = DialogUtil.showQuitDialog(context, message, dialogClickListener);
		dialog.show();
	}
	
	/**
	 * Handles both dialog buttons; the dialog field must hold the dialog shown last, because both
	 * branches dismiss it.
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
				
			case R.id.tv_sure:
				// For type 0, the row and target state come from the fields set in onOrderAction.
				if(actionType == 0){
					updateOrderState(selectedPosition, orderState);
				    dialog.dismiss();
				}else{
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));  
					startActivity(intent);
				}
				break;
				
			default:
				break;
			}
		}

	};
	
	
	@Override
	public void onOrderAction(int position, int state, int action) {
		orderState = state;
		actionType = action;
		selectedPosition = position;
		if(action == 0){
			switch (state) {
			case 2:
				showActionDialog("您确定要接受这个订单吗？", 0);
				break;
			
			case 3:
				showActionDialog("您确定已经跟这位用户见过面了吗", 0);
				break;
		
			case 17:
				showActionDialog("您确定要忽略这个订单吗", 0);
				break;
		
			default:
				break;
			}
			
		}else if(action == 2){
			phoneNumber = adapter.getOrders().get(position).book_user_phone;
			// A phone value of 0 shows no dialog.
			if(phoneNumber != 0){
				showActionDialog("是否拨打电话？", 1);
			}
		}else{
			Intent intent = new Intent(context, ChattingActivity.class);
			Bundle bundleC = new Bundle();
			bundleC.putLong("chat_id", adapter.getOrders().get(position).book_uid);
			bundleC.putString("chat_user_profile_pic", adapter.getOrders().get(position).book_user_profile_pic);
			bundleC.putString("chat_name", adapter.getOrders().get(position).book_username);
			bundleC.putInt("chat_type", 1);
			// The chat target travels as one bundle under the "bundle" extra.
			intent.putExtra("bundle", bundleC);
			startActivity(intent);
		}
	}

}
