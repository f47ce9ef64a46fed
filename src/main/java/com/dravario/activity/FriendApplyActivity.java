/*
 * Sends a friend request, with an optional short message, to the user given by the "uid" extra.
 * sendApply shows a loading indicator and posts to_uid and short_desc. The screen closes only when
 * the server replies with result true; other replies and network errors keep it open with a toast.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;

import java.util.Map;

public class FriendApplyActivity extends BaseActivity {
    private EditText descInput;
    /**
     * Target user id as a string, read from the extras at creation and sent unchanged.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_apply);
        initViews();
    }

    private void initViews() {
        uid = extras.getString("uid");

        ImageView ivLeft = (ImageView) findViewById(R.id.left);
        descInput = (EditText) findViewById(R.id.et_desc);
        Button btnSend = (Button) findViewById(R.id.btn_send);

        ivLeft.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.btn_send:
                // The message is trimmed but not checked, so an empty field is sent as an empty
                // short_desc.
                String desc = descInput.getText().toString().trim();
                sendApply(desc);
                break;
        }
    }

    private void sendApply(final String desc) {
        showLoading();

        UidStringRequest volleyRequest = new UidStringRequest(Method.POST,
                "https://api.service.example/friends/apply.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogStub.logVerbose("devlog", response);
                        JSONObject result = new JSONObject();
                        result = JSON.parseObject(response);
                        // Boolean.TRUE.equals treats a missing or null result key the same as
                        // false, without unboxing a null.
                        if (Boolean.TRUE.equals(result.getBoolean("result"))) {
                            showToast("已发送");
                            finish();
                        } else {
                            showToast("发送失败");
                        }
                        // Loading is dismissed on both outcomes, including after finish has been
                        // requested.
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
                map.put("to_uid", uid);
                map.put("short_desc", desc);
                return map;
            }

        };
        requestQueue.add(volleyRequest);
    }
}
