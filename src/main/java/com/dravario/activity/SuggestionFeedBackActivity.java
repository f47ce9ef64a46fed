/*
 * Collects free-text feedback and posts it as info with type "0". Empty input is rejected with a
 * toast before any request is made. The loading indicator is shown in onClick before
 * submitFeedback, and every response path dismisses it. The activity finishes only when the
 * response has no error_msg and its result is true.
 */
package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.Map;

public class SuggestionFeedBackActivity extends BaseActivity{

    private EditText feedbackInput;
    private TextView commitButton;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_suggestion);
        context = this;
        initViews();
    }

    private void initViews() {
        feedbackInput= (EditText) findViewById(R.id.et_suggestion);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.left)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unlike the other screens, this does not call super.onClick, so only the two cases below
        // react to clicks.
        switch (v.getId()){
            case R.id.left:
                finish();
                break;
            case R.id.tv_commit:
                String content = feedbackInput.getText().toString();
                // Only a zero-length string is rejected, so input of just spaces is still sent.
                if (TextUtils.isEmpty(content)) {
                    showToast("建议不能为空");
                    return;
                }
                showLoading();
              submitFeedback(content);
                break;
        }
    }

    private void submitFeedback(final String content) {
        requestQueue.add(new UidStringRequest(Method.POST, "https://api.consultapp.example/user/report.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("zhangsan", response);
                ErrorResult errorResult = new ErrorResult();

                errorResult = JSONObject.parseObject(response, ErrorResult.class);
                // A non-empty error_msg is shown as a toast and the screen stays open, so the text
                // can be resubmitted.
                if (!TextUtils.isEmpty(errorResult.error_msg)) {
                    if (context != null) {
                        Toast.makeText(context, errorResult.error_msg, 2).show();
                    }
                    dismissLoading();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = JSONObject.parseObject(response);
                    // getBooleanValue treats a missing key as false. A response with neither
                    // error_msg nor result therefore ends on the network-failure toast, not on
                    // success.
                    boolean result = jsonObject.getBooleanValue("result");
                    if (result) {
                        showToast("提交成功");
                        finish();
                    } else {
                        showToast("网络连接失败");
                    }
                    dismissLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged before the user sees the generic network-failure toast.
                LogStub.logVerbose("zhangsan", error+"");
                showToast("网络连接失败");
                dismissLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = ApiClient.buildParamMap();

                paramsMap.put("type", "0");
                paramsMap.put("info", content);

                return paramsMap;
            }
        });
    }
}
