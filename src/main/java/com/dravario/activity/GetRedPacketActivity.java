/*
 * Lets the user withdraw a fixed amount of 10, 30 or 50 from a cash balance fetched from the
 * server. initViews fills the account and name fields from stored user config and starts
 * loadCashValue. Only when the server reports a non-zero balance does showCashValue mark the
 * amounts the balance cannot cover and attach the click listeners, so until then the amount
 * buttons and the submit button do nothing. Picking an amount writes it into moneyView. onClick
 * checks that value and the two text fields, saves the fields back to config and then calls
 * withdraw.
 */
package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.response.ErrorResult;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

public class GetRedPacketActivity extends BaseActivity {
    private Context context;

    private TextView cashValueView;

    private LinearLayout cash10Btn;

    private LinearLayout cash30Btn;

    private LinearLayout cash50Btn;

    private ImageView cash10Pic;

    private ImageView cash30Pic;

    private ImageView cash50Pic;

    private TextView cash10Tips;

    private TextView cash30Tips;

    private TextView cash50Tips;

    /**
     * Holds the chosen amount as text. It stays empty until an amount button with a hidden tip is
     * clicked, and the submit check treats empty as no choice.
     */
    private TextView moneyView;

    private EditText alipayEdit;

    private EditText nameEdit;

    private Button getButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_get_redpacket);
        this.context = this;
        this.initViews();
    }

    private void initViews() {
        ImageView backBtn = (ImageView) this.findViewById(R.id.left);
        this.cash10Btn = (LinearLayout) this.findViewById(R.id.cash_10_btn);
        this.cash30Btn = (LinearLayout) this.findViewById(R.id.cash_30_btn);
        this.cash50Btn = (LinearLayout) this.findViewById(R.id.cash_50_btn);
        this.cash10Tips = (TextView) this.findViewById(R.id.cash_10_btn_tips);
        this.cash30Tips = (TextView) this.findViewById(R.id.cash_30_btn_tips);
        this.cash50Tips = (TextView) this.findViewById(R.id.cash_50_btn_tips);
        this.cashValueView = (TextView) this.findViewById(R.id.cash_value);
        this.cash10Pic = (ImageView) this.findViewById(R.id.cash_10_btn_pic);
        this.cash30Pic = (ImageView) this.findViewById(R.id.cash_30_btn_pic);
        this.cash50Pic = (ImageView) this.findViewById(R.id.cash_50_btn_pic);
        this.moneyView = (TextView) this.findViewById(R.id.money);
        this.alipayEdit = (EditText) this.findViewById(R.id.alipay);
        this.nameEdit = (EditText) this.findViewById(R.id.name);
        // Prefills from earlier submissions; the same two keys are rewritten on every valid submit
        // in onClick.
        String savedAlipay = SqliteStore.INSTANCE.getUserConfig("usrconf_alipay", this.context);
        this.alipayEdit.setText(savedAlipay);
        String savedName = SqliteStore.INSTANCE.getUserConfig("usrconf_name", this.context);
        this.nameEdit.setText(savedName);
        this.getButton = (Button) this.findViewById(R.id.get);
        // Only the back button is wired here; the amount and submit listeners are set in
        // showCashValue once a balance arrives.
        backBtn.setOnClickListener(this);
        this.loadCashValue();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()) {
            case R.id.get:
                if(TextUtils.isEmpty(this.moneyView.getText().toString())) {
                    this.showToast("请选择提现金额");
                    break;
                }

                if(TextUtils.isEmpty(this.alipayEdit.getText().toString().trim())) {
                    this.showToast("请输入支付宝账号");
                    break;
                }

                if(TextUtils.isEmpty(this.nameEdit.getText().toString().trim())) {
                    this.showToast("请输入您的名字");
                    break;
                }

                // The trimmed values are stored before the request is sent, so they are kept for
                // next time even if the withdrawal fails.
                SqliteStore.INSTANCE.setUserConfig("usrconf_alipay", this.alipayEdit.getText().toString().trim(), this.context);
                SqliteStore.INSTANCE.setUserConfig("usrconf_name", this.nameEdit.getText().toString().trim(), this.context);
                this.withdraw(this.moneyView.getText().toString(), this.alipayEdit.getText().toString().trim(), this.nameEdit.getText().toString().trim());
                break;
            case R.id.cash_10_btn:
                // A hidden tip means the balance covers 10. With a visible tip the click is
                // ignored and any earlier selection stays. Each case shows only its own check
                // picture, so exactly one amount appears selected.
                if(this.cash10Tips.getVisibility() == View.GONE) {
                    this.moneyView.setText("10");
                    this.cash10Pic.setVisibility(View.VISIBLE);
                    this.cash30Pic.setVisibility(View.GONE);
                    this.cash50Pic.setVisibility(View.GONE);
                }
                break;
            case R.id.cash_30_btn:
                if(this.cash30Tips.getVisibility() == View.GONE) {
                    this.moneyView.setText("30");
                    this.cash30Pic.setVisibility(View.VISIBLE);
                    this.cash10Pic.setVisibility(View.GONE);
                    this.cash50Pic.setVisibility(View.GONE);
                }
                break;
            case R.id.cash_50_btn:
                if(this.cash50Tips.getVisibility() == View.GONE) {
                    this.moneyView.setText("50");
                    this.cash50Pic.setVisibility(View.VISIBLE);
                    this.cash30Pic.setVisibility(View.GONE);
                    this.cash10Pic.setVisibility(View.GONE);
                }
                break;
            case R.id.left:
                this.finish();
        }

    }

    private void loadCashValue() {
        // Posts the common parameter map and reads cash_value from the JSON reply. A network error
        // only shows a toast, which leaves the screen without amount or submit listeners.
        UidStringRequest request = new UidStringRequest(Method.POST, "https://api.jobapp.example/user/cash_value.json", new Response.Listener() {
            public void handleResponse(String response) {
                LogStub.logVerbose("xiaoming", response);
                JSONObject json = JSON.parseObject(response);
                float cashValue = json.getFloat("cash_value");
                // A zero balance skips showCashValue, so in that case no amount button or submit
                // listener is ever attached.
                if(cashValue != 0.0F) {
                    GetRedPacketActivity.this.showCashValue(cashValue);
                }

            }

            public void onResponse(Object response) {
                this.handleResponse((String)response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                GetRedPacketActivity.this.showToast("网络连接失败");
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                return ApiClient.buildParamMap();
            }
        };
        this.requestQueue.add(request);
    }

    private void showCashValue(float cashValue) {
        // The float is shown as Java prints it, so 35.5 appears as "35.5" and 20 as "20.0".
        this.cashValueView.setText(cashValue + "");
        // A visible tip marks an amount the balance does not cover
        if(cashValue < 10.0F) {
            this.cash10Tips.setVisibility(View.VISIBLE);
            this.cash30Tips.setVisibility(View.VISIBLE);
            this.cash50Tips.setVisibility(View.VISIBLE);
        }

        if(cashValue < 30.0F && cashValue >= 10.0F) {
            this.cash10Tips.setVisibility(View.GONE);
            this.cash30Tips.setVisibility(View.VISIBLE);
            this.cash50Tips.setVisibility(View.VISIBLE);
        }

        if(cashValue >= 30.0F && cashValue < 50.0F) {
            this.cash10Tips.setVisibility(View.GONE);
            this.cash30Tips.setVisibility(View.GONE);
            this.cash50Tips.setVisibility(View.VISIBLE);
        }

        if(cashValue >= 50.0F) {
            this.cash10Tips.setVisibility(View.GONE);
            this.cash30Tips.setVisibility(View.GONE);
            this.cash50Tips.setVisibility(View.GONE);
        }

        // Listeners are attached here rather than in initViews, so no amount can be chosen before
        // the tips reflect the balance.
        this.cash10Btn.setOnClickListener(this);
        this.cash30Btn.setOnClickListener(this);
        this.cash50Btn.setOnClickListener(this);
        this.getButton.setOnClickListener(this);
    }

    private void withdraw(String withdrawValue, String alipayAccount, String realUsername) {
        UidStringRequest request = new UidStringRequest(Method.POST, "https://api.jobapp.example/user/cash/withdraw.json", new Response.Listener() {
            // The reply is first read as ErrorResult. A non-empty error_msg is shown as is, and
            // the result flag is then not checked. Otherwise a true result toasts success and
            // closes the screen, while false only toasts a failure so the user can try again.
            public void handleResponse(String response) {
                LogStub.logVerbose("xiaoming", response);
                ErrorResult result = new ErrorResult();
                result = JSONObject.parseObject(response, ErrorResult.class);
                if(!TextUtils.isEmpty(result.error_msg)) {
                    if(GetRedPacketActivity.this.context != null) {
                        Toast.makeText(GetRedPacketActivity.this.context, result.error_msg, 2).show();
                    }
                } else {
                    JSONObject json = JSON.parseObject(response);
                    boolean success = json.getBoolean("result");
                    if(success) {
                        GetRedPacketActivity.this.showToast("提现成功");
                        GetRedPacketActivity.this.finish();
                    } else {
                        GetRedPacketActivity.this.showToast("抱歉，提现失败");
                    }
                }

            }

            public void onResponse(Object response) {
                this.handleResponse((String)response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                GetRedPacketActivity.this.showToast("网络连接失败");
            }
        }) {
            // Adds the chosen amount, account and name to the common parameters. The amount is the
            // text taken from moneyView, e.g. "30".
            protected Map<String, String> getParams() throws AuthFailureError {
                Map params = ApiClient.buildParamMap();
                params.put("withdraw_value", withdrawValue);
                params.put("alipay_account", alipayAccount);
                params.put("real_username", realUsername);
                return params;
            }
        };
        this.requestQueue.add(request);
    }
}
