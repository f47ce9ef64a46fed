/*
 * Shows one consultation order on the provider side and lets the provider change its state.
 * initViews reads deal_id from the launching intent, starts loadOrderInfo and looks up the views;
 * the POST response is parsed into a ConsultOrderInfoResult, stored in orderInfo and painted by
 * bindOrderInfo according to book_state. Button taps go through onClick, which records a pending
 * action and target state in fields and opens a confirmation dialog. The dialog's confirm button
 * then either dials the user's phone or calls updateDealState, which posts the new state and
 * updates the status views on success.
 */
package com.dravario.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.dialog.DialogUtil;
import com.dravario.response.ConsultOrderInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*
 *预约详情
 */
public class ConsultProOrderInfoActivity extends BaseActivity {
    private Context context;

    private LinearLayout myLayout, proLayout;
    private TextView nameText, positionText, priceText, consultTimeText, orderTimeText, locationText, questionText, consultText, statusText, userPhoneText, orderNumberText, orderDateText, themeText;
    private Button ignoreButton, acceptButton;
    private ImageView headImage, statusImage;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
    /**
     * Set only by the load response; the chat, ignore and accept handlers that read it are
     * attached in bindOrderInfo, which runs only after a non-null parse.
     */
    private ConsultOrderInfoResult orderInfo;
    private Dialog dialog;
    /**
     * Order id from the intent, sent as deal_id by both the load request and the state-update
     * request.
     */
    private long dealId;
    /**
     * Handoff from onClick to dialogClickListener: dialogAction 0 means dial the phone and 1 means
     * post pendingState, the book_state value to send (2, 3 or 17).
     */
    private int dialogAction, pendingState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consult_pro_order_info);
        //*******************上下文指针*******************
        context = this;
        initViews();
    }

    private void initViews() {
        //deal_id
        dealId = getIntent().getExtras().getLong("deal_id");
        // The request starts before the views below are looked up; Volley delivers its response on
        // the main thread after onCreate returns, so these fields are assigned before
        // bindOrderInfo reads them.
        loadOrderInfo(dealId);

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(this);
        myLayout = (LinearLayout) findViewById(R.id.my_ly);
        statusText = (TextView) findViewById(R.id.consult_order_status);
        proLayout = (LinearLayout) findViewById(R.id.pro_ly);
        headImage = (ImageView) findViewById(R.id.consult_order_head);
        nameText = (TextView) findViewById(R.id.consult_order_name);
        consultTimeText = (TextView) findViewById(R.id.consult_time);
        themeText = (TextView) findViewById(R.id.consult_order_theme);
        positionText = (TextView) findViewById(R.id.consult_order_position);
        priceText = (TextView) findViewById(R.id.consult_order_price);
        orderTimeText = (TextView) findViewById(R.id.consult_order_time);
        locationText = (TextView) findViewById(R.id.consult_order_location);
        questionText = (TextView) findViewById(R.id.consult_order_question);
        consultText = (TextView) findViewById(R.id.consult_order_consult);
        ignoreButton = (Button) findViewById(R.id.consult_order_ignore);
        acceptButton = (Button) findViewById(R.id.consult_order_accept);
        orderNumberText = (TextView) findViewById(R.id.consult_order_numer);
        orderDateText = (TextView) findViewById(R.id.consult_order_date);
        statusImage = (ImageView) findViewById(R.id.consult_order_show_status);
        userPhoneText = (TextView) findViewById(R.id.consult_user_phone);
        userPhoneText.setOnClickListener(this);
    }

    private void loadOrderInfo(final long dealId) {
        showLoading();
        String reqUrl = "https://api.consultapp.example/pro_item/deal/show.json";
        UidStringRequest request = new UidStringRequest(Request.Method.POST, reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("tester", response);
                ResponseParser.setContext(context);
                orderInfo = (ConsultOrderInfoResult) ResponseParser.parseResponse(
                        ServiceMap.CONSULTORDERINFO, response);
                // A null parse result binds nothing and only dismisses the loading indicator.
                if (orderInfo != null) {
                    bindOrderInfo(orderInfo);
                    dismissLoading();
                } else {
                    dismissLoading();
                }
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
                // Common parameters from ApiClient, plus the deal id converted to a string.
                Map<String, String> params = ApiClient.buildParamMap();
                params.put("deal_id", "" + dealId);
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void bindOrderInfo(ConsultOrderInfoResult result) {
        // Defaults are reset first so a re-bind starts clean: the accept background goes back to
        // blue and both button texts are blanked. A book_state outside the handled cases leaves
        // the buttons with empty text and unchanged visibility.
        myLayout.setVisibility(View.VISIBLE);
        acceptButton.setBackgroundResource(R.drawable.button_blue);
        ignoreButton.setText("");
        acceptButton.setText("");
        switch (result.book_state) {
            // State 1 is the only one that offers both ignore and accept.
            case 1:
                statusText.setText("等待确认");
                ignoreButton.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.VISIBLE);
                statusText.setBackgroundResource(R.drawable.consult_order_status2);
                ignoreButton.setText("忽略");
                acceptButton.setText("接受");
                statusImage.setBackgroundResource(R.drawable.pro_order_pending);
                break;
            case 2:
                proLayout.setVisibility(View.GONE);
                statusText.setText("等待对方支付");
                statusText.setBackgroundResource(R.drawable.consult_order_status5);
                ignoreButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.GONE);
                statusImage.setBackgroundResource(R.drawable.pro_order_accept);
                break;
            case 3:
                statusText.setText("已完成见面");
                statusText.setBackgroundResource(R.drawable.consult_order_status1);
                ignoreButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.GONE);
                statusImage.setBackgroundResource(R.drawable.pro_order_meet);
                break;
            case 4:
                statusText.setText("已评价");
                ignoreButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.GONE);
                statusText.setBackgroundResource(R.drawable.consult_order_status1);
                statusImage.setBackgroundResource(R.drawable.pro_order_complete);
                break;
            // State 6 reuses the accept button, with new text and colour, for confirming the
            // meeting; onClick maps this to target state 3.
            case 6:
                statusText.setText("等待见面");
                statusText.setBackgroundResource(R.drawable.consult_order_status2);
                ignoreButton.setVisibility(View.GONE);
                acceptButton.setText("确认已见面");
                acceptButton.setBackgroundResource(R.drawable.button_blue);
                acceptButton.setTextColor(Color.rgb(31, 161, 150));
                acceptButton.setVisibility(View.VISIBLE);
                statusImage.setBackgroundResource(R.drawable.pro_order_pay);
                break;
            // State 17 also hides the status image and the pro layout, not just the buttons.
            case 17:
                statusText.setText("约见未通过");
                ignoreButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.GONE);
                statusText.setBackgroundResource(R.drawable.consult_order_status4);
                statusImage.setVisibility(View.GONE);
                proLayout.setVisibility(View.GONE);
                break;
        }
        // Listeners are attached only after a successful bind, so these handlers can rely on
        // orderInfo being set.
        ignoreButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        consultText.setOnClickListener(this);
        imageLoader.displayImage(result.book_user_profile_pic, headImage, displayOptions);
        consultTimeText.setText(result.item_period + "/小时");
        themeText.setText(result.item_name);
        priceText.setText(result.item_price + "元/次");
        // trim() is called on these strings, so the parsed result must supply them non-null.
        orderTimeText.setText(result.expect_time.trim());
        locationText.setText(result.expect_location.trim());
        questionText.setText(normalizeQuestion(result.question.trim()));
        positionText.setText(result.book_user_description);
        nameText.setText(result.book_username.trim());
        orderNumberText.setText("订单编号：" + result.deal_id);
        orderDateText.setText("发出时间：" + CommonUtils.formatDateSmart(result.created_at));
        // The phone is numeric; concatenating with an empty string turns it into text, and the
        // dialog handler treats 0 as no number.
        userPhoneText.setText("" + result.book_user_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                ConsultProOrderInfoActivity.this.finish();
                break;
            case R.id.consult_order_consult:
                Intent intent = new Intent(context, ChattingActivity.class);
                Bundle bundle = new Bundle();
                // The chat screen receives these values in a nested bundle under the key bundle;
                // chat_type is fixed at 1 here.
                bundle.putLong("chat_id", orderInfo.book_uid);
                bundle.putString("chat_user_profile_pic", orderInfo.book_user_profile_pic);
                bundle.putString("chat_name", orderInfo.book_username);
                bundle.putInt("chat_type", 1);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            case R.id.consult_user_phone:
                showConfirmDialog("是否拨打电话?", 0);
                break;
            case R.id.consult_order_ignore:
                // Ignoring always targets state 17, whatever the current state.
                pendingState = 17;
                showConfirmDialog("您确定要忽略这个订单吗", 1);
                break;
            case R.id.consult_order_accept:
                // The target depends on the current state: 1 goes to 2 (accept) and 6 goes to 3
                // (meeting confirmed); any other state opens no dialog.
                switch (orderInfo.book_state) {
                    case 1:
                        pendingState = 2;
                        showConfirmDialog("您确定要接受这个订单吗？", 1);
                        break;
                    case 6:
                        pendingState = 3;
                        showConfirmDialog("您确定已经跟这位用户见过面了吗", 1);
                        break;
                }
                break;
        }
    }

    /**
     * Stores the action for the shared dialog listener and keeps the dialog in a field so the
     * listener can dismiss it.
     */
    private void showConfirmDialog(String msg, int action) {
        dialogAction = action;
        dialog = DialogUtil.showQuitDialog(context, msg, dialogClickListener);
        dialog.show();
    }

    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    dialog.dismiss();
                    break;
                case R.id.tv_sure:
                    // The dialog closes as soon as the request is queued; the outcome appears
                    // later as a toast or a status change from updateDealState.
                    if (dialogAction == 1) {
                        updateDealState(pendingState);
                        dialog.dismiss();
                    } else {
                        // With no phone number the dialog stays open and nothing is dialled.
                        // ACTION_CALL places the call immediately instead of opening the dialer,
                        // which needs the call-phone permission.
                        if (orderInfo.book_user_phone != 0) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                    .parse("tel:" + orderInfo.book_user_phone));// 直接拨打电话
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    private void updateDealState(final int state) {
        showLoading();
        String reqUrl = "https://api.consultapp.example/pro/deal/state_update.json";
        UidStringRequest request = new UidStringRequest(Request.Method.POST, reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("tester", response);
                JSONObject object = new JSONObject();
                object = JSON.parseObject(response);
                // Success is read from the boolean result field of the JSON response; on false a
                // toast is shown and the views stay as they were.
                if (object.getBoolean("result")) {
                    dismissLoading();
                    // These branches mirror bindOrderInfo for states 2 and 3, while state 17 shows
                    // its own text rather than the one bindOrderInfo uses for 17.
                    switch (state) {
                        case 2:
                            proLayout.setVisibility(View.GONE);
                            statusText.setText("等待对方支付");
                            statusText.setBackgroundResource(R.drawable.consult_order_status5);
                            ignoreButton.setVisibility(View.GONE);
                            acceptButton.setVisibility(View.GONE);
                            dismissLoading();
                            break;
                        case 3:
                            statusText.setText("已完成见面");
                            statusText.setBackgroundResource(R.drawable.consult_order_status1);
                            ignoreButton.setVisibility(View.GONE);
                            acceptButton.setVisibility(View.GONE);
                            dismissLoading();
                            break;
                        case 17:
                            proLayout.setVisibility(View.GONE);
                            statusText.setText("已忽略");
                            ignoreButton.setVisibility(View.GONE);
                            acceptButton.setVisibility(View.GONE);
                            statusText.setBackgroundResource(R.drawable.consult_order_status4);
                            dismissLoading();
                            break;
                    }
                } else {
                    Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
                    dismissLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
                dismissLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = ApiClient.buildParamMap();
                params.put("deal_id", dealId + "");
                // The target state is sent together with the deal id.
                params.put("state", state + "");
                return params;
            }
        };
        requestQueue.add(request);
    }


    /**
     * Maps full-width 【 】 and ！ to ASCII [ ] and !, removes 『 and 』, then trims. Example: 【问题】『急』！
     * becomes [问题]急!. None of the replaced characters is a regex metacharacter, so replaceAll
     * matches them literally.
     */
    public static String normalizeQuestion(String question) throws PatternSyntaxException {
        String q = question
                .replaceAll("【", "[")
                .replaceAll("】", "]")
                .replaceAll("！", "!");
        Pattern p = Pattern.compile("[『』]");
        Matcher m = p.matcher(q);
        return m.replaceAll("").trim();
    }
}
