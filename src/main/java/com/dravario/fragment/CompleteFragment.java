/*
 * Lists the signed-in user's consult orders that the list request fetches with state 101, and lets
 * the user act on each row. A pull, or a tap on the retry view, goes through onRefresh, which
 * waits one second and then calls loadOrders with cursor 0 to replace the rows. Scrolling to the
 * end calls onLoadMore, which pages on from adapter.getLastDealId. Row actions arrive in
 * onOrderAction, which stores the position, action and dialog mode in fields. The shared confirm
 * dialog's clickListener reads those fields later to post a state change or place a call, while
 * the chat action opens ChattingActivity at once.
 */
package com.dravario.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.dravario.response.ConsultOrderResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.PullToRefreshLayout;
import com.dravario.view.PullableListView;

import java.util.Map;

/**
 * 咨询订单 已完成
 */
public class CompleteFragment extends BaseFragment implements
        ConsultOrderAdapter.OrderActionListener,
        PullToRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private TextView emptyView;
    private ConsultOrderAdapter adapter;
    /**
     * Set once the first visible load has started, so later visibility changes do not reload;
     * nothing in this class resets it.
     */
    private boolean dataLoaded = false;
    private Context context;
    /**
     * Holds the last parsed list reply, which is null if parsing failed or no reply has come yet;
     * onRefresh checks it while offline to choose between keeping the list and showing the retry
     * view.
     */
    private ConsultOrderResult consultResult;
    /**
     * Cursor of the latest list request: 0 for a refresh, otherwise the value
     * adapter.getLastDealId returned.
     */
    private long lastDealId;
    /**
     * The confirm dialog most recently opened by showConfirmDialog; clickListener dismisses it.
     */
    private Dialog dialog;
    private UserShowResult currentUser;
    /**
     * Written by onOrderAction and read later by clickListener, so they describe the row and
     * action the dialog was opened for; showConfirmDialog sets dialogMode to 0 for a state change
     * and 1 for a call.
     */
    private int orderPosition, actionType, dialogMode;
    /**
     * Phone of the row chosen with dialog mode 2; a value of 0 means no dialog is shown.
     */
    private long phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.frg_complete_consult_order, container, false
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        initViews();
    }

    /**
     * Looks the views up through the activity, so it must run after the fragment's layout is
     * attached, which is why onActivityCreated calls it.
     */
    private void initViews() {
        currentUser = SqliteStore.INSTANCE.getThisUser(context);
        refreshLayout = (PullToRefreshLayout) getActivity().findViewById(R.id.consult_complete_layout);
        refreshLayout.setOnRefreshListener(this);
        emptyView = (TextView) getActivity().findViewById(R.id.consult_complete_net);
        listView = (PullableListView) getActivity().findViewById(R.id.consult_complete_view);
        adapter = new ConsultOrderAdapter(context);
        adapter.setOrderActionListener(this);
        listView.setAdapter(adapter);
        listView.disableLoadMore();
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnLoadListener(this);
        emptyView.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only the first time the page becomes visible with a logged-in user; if the user is
        // not logged in, dataLoaded stays false and a later visit tries again.
        if (getUserVisibleHint() && !dataLoaded && UserProfileChecker.isUserLoggedIn(getActivity())) {
            showLoading();
            onRefresh(refreshLayout);
            dataLoaded = true;
        }
    }

    /**
     * Requests one page of up to 10 orders. A cursor of 0 is a refresh that replaces the rows and
     * finishes the pull header; any other cursor appends a page below the current rows. For
     * example, a refresh posts cursor "0", and the next scroll to the end posts the value
     * adapter.getLastDealId returned.
     */
    public void loadOrders(final long cursor) {
        requestQueue.add(new UidStringRequest(
                Request.Method.POST,
                "https://api.consult.example/pro/deal_list.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogStub.logVerbose("zhangsan", response);
                        ResponseParser.setContext(context);
                        consultResult = (ConsultOrderResult) ResponseParser.parseResponse(ServiceMap.CONSULTORDER, response);
                        if (consultResult != null) {
                            // An empty first page finishes the refresh as a success but leaves the
                            // rows already shown and the load-more state unchanged.
                            if (cursor == 0) {
                                if (!CollectionUtils.isEmpty(consultResult.consultOrders)) {
                                    adapter.clear();
                                    adapter.addOrders(consultResult.consultOrders);
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    // Load-more starts disabled by disableLoadMore in initViews and is
                                    // turned back on only after a refresh returns rows.
                                    listView.enableLoadMore();
                                } else {
                                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                }
                                hideLoading();
                            } else {
                                if (!CollectionUtils.isEmpty(consultResult.consultOrders)) {
                                    adapter.addOrders(consultResult.consultOrders);
                                    adapter.notifyDataSetChanged();
                                    listView.finishLoading();
                                } else {
                                    if (!listView.getStatus()) {

                                    }
                                    // A page that returns no rows turns load-more off until the
                                    // next refresh that returns rows turns it on again.
                                    listView.disableLoadMore();
                                }
                            }
                        } else if (cursor == 0) {
                            // An error reply ends the refresh that asked for it.
                            refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            hideLoading();
                        } else {
                            // A reply that cannot be parsed into a result marks only the footer as
                            // failed and keeps the rows.
                            listView.loadMoreFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (cursor != 0) {
                            // A failed next page keeps the loaded rows; the next scroll to the
                            // end tries again.
                            showToast("网络连接失败");
                            listView.loadMoreFailed();
                            return;
                        }
                        // A failed refresh hides the list and shows the retry view; a tap on it
                        // calls onRefresh again.
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        showToast("网络连接失败");
                        // consultResult is not checked here, so rows already shown are also hidden
                        // behind the retry view.
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        hideLoading();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The paging fields go on top of the common map from ApiClient.buildParamMap;
                // state 101 is the filter sent for this list.
                Map<String, String> param = ApiClient.buildParamMap();
                param.put("cursor", "" + cursor);
                param.put("count", "10");
                param.put("state", "101");
                return param;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the retry view starts a full refresh with the loading indicator showing;
            // the refresh result or the offline path hides it again.
            case R.id.consult_complete_net:
                showLoading();
                onRefresh(refreshLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout refreshLayout) {
        // The Handler delays the work by 1000 ms, so the network state is read when the delay
        // ends, not when the pull starts.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Resetting the cursor to 0 makes loadOrders replace the rows instead of
                    // appending.
                    lastDealId = 0L;
                    loadOrders(lastDealId);
                } else {
                    hideLoading();
                    showToast("网络连接失败");
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    // Offline with a parsed reply, the list stays on screen; with none, the retry
                    // view replaces it.
                    if (consultResult == null) {
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(PullableListView pullableView) {
        if (NetworkUtils.isNetworkConnected(context)) {
            // The next cursor comes from the adapter, so it follows whatever the last page
            // appended.
            lastDealId = adapter.getLastDealId();
            loadOrders(lastDealId);
        } else {
            showToast("网络连接失败");
            // Offline, the footer is only finished, not marked failed, so load-more stays enabled
            // for another try.
            pullableView.finishLoading();
        }
    }

    /**
     * Posts the new state for the row at position, using that row's deal_id. On a true result,
     * states 2, 3 and 17 are written to the row's order_state and the list is redrawn; any other
     * state is sent but changes nothing on screen. A false result or a network error shows a toast
     * and hides the loading indicator. For example, confirming action 3 on row 4 posts that row's
     * deal_id with state "3", and row 4 then shows state 3.
     */
    private void updateOrderState(final int position, final int state) {
        showLoading();
        // deal_id is captured before the request is queued, so getParams posts the id of the row
        // that was at position when the action was confirmed.
        final long dealId = adapter.getOrders().get(position).deal_id;
        final long book_uid = adapter.getOrders().get(position).book_uid;
        requestQueue.add(new UidStringRequest(
                Request.Method.POST,
                "https://api.consult.example/pro/deal/state_update.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogStub.logVerbose("zhangsan", s);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject = JSON.parseObject(s);
                        if (jsonObject.getBoolean("result")) {
                            hideLoading();
                            switch (state) {
                                case 2:
                                    adapter.getOrders().get(orderPosition).order_state = 2;
                                    adapter.notifyDataSetChanged();
                                    hideLoading();
                                    break;
                                case 3:
                                    adapter.getOrders().get(orderPosition).order_state = 3;
                                    adapter.notifyDataSetChanged();
                                    hideLoading();
                                    break;
                                case 17:
                                    adapter.getOrders().get(orderPosition).order_state = 17;
                                    adapter.notifyDataSetChanged();
                                    hideLoading();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            Toast.makeText(context, "失败", 2).show();
                            hideLoading();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(context, "网络连接失败", 2).show();
                        hideLoading();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramMap = ApiClient.buildParamMap();
                paramMap.put("deal_id", "" + dealId);
                paramMap.put("state", "" + state);
                return paramMap;
            }
        });
    }

    private void showConfirmDialog(String message, final int dialogMode) {
        // The field records which kind of dialog is open, because one clickListener serves both
        // the state-change dialog and the call dialog.
        this.dialogMode = dialogMode;
        dialog = DialogUtil.showQuitDialog(context, message, clickListener);
        dialog.show();
    }

    /**
     * Routes a row action by dialog mode. Mode 0 asks the user to confirm the state change named
     * by actionType: 2 accepts, 3 confirms a meeting, 17 ignores, and any other value does
     * nothing. Mode 2 asks to confirm a call to the booking user. Any other mode opens the chat
     * with that user without a dialog.
     */
    @Override
    public void onOrderAction(int orderPosition, int actionType, int dialogMode) {
        this.actionType = actionType;
        this.dialogMode = dialogMode;
        this.orderPosition = orderPosition;
        if (dialogMode == 0) {
            switch (actionType) {
                case 2:
                    showConfirmDialog("您确定要接受这个订单吗？", 0);
                    break;
                case 3:
                    showConfirmDialog("您确定已经跟这位用户见过面了吗", 0);
                    break;
                case 17:
                    showConfirmDialog("您确定要忽略这个订单吗", 0);
                    break;
                default:
                    break;
            }
        } else if (dialogMode == 2) {
            phoneNumber = adapter.getOrders().get(orderPosition).book_user_phone;
            // The call dialog is opened with mode 1 so that clickListener takes its call branch.
            if (phoneNumber != 0) {
                showConfirmDialog("是否拨打电话？", 1);
            }
        } else {
            // The chat screen gets its arguments in a Bundle under the "bundle" extra; chat_id is
            // the booking user's uid and chat_type is 1.
            Intent intent = new Intent(context, ChattingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("chat_id", adapter.getOrders().get(orderPosition).book_uid);
            bundle.putString("chat_user_profile_pic", adapter.getOrders().get(orderPosition).book_user_profile_pic);
            bundle.putString("chat_name", adapter.getOrders().get(orderPosition).book_username);
            bundle.putInt("chat_type", 1);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    /**
     * Handles both dialog buttons. Confirm in mode 0 posts actionType for orderPosition. In any
     * other mode it dials phoneNumber with ACTION_CALL, which Android allows only with the
     * call-phone permission. Cancel only dismisses the dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sure:
                    if (dialogMode == 0) {
                        updateOrderState(orderPosition, actionType);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_cancel:
                    dialog.dismiss();
                    break;
            }
        }
    };
}
