/*
 * Collects a text endorsement for the project whose id arrives in the extras and posts it to the
 * server. onClick checks connectivity and text length before submit sends the text. On success the
 * text is handed back to the caller as the comment result extra and the screen closes. A loading
 * indicator covers the request and is dismissed on success, on failure and on network error alike.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;

import java.util.Map;

public class GiveBookActivity extends BaseActivity {
    private Context context;
    private String projectId;
    private EditText contentEdit;
    private TextView commitView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_give_book);
        this.context = this;
        this.initViews();
    }

    private void initViews() {
        // project_id is read once here and passed to submit; if the caller did not supply it, the
        // value is null.
        this.projectId = this.extras.getString("project_id");
        this.contentEdit = (EditText)this.findViewById(R.id.et_book);
        this.commitView = (TextView)this.findViewById(R.id.tv_commit);
        this.commitView.setOnClickListener(this);
        ImageView backView = (ImageView)this.findViewById(R.id.left);
        backView.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tv_commit:
                final String content = this.contentEdit.getText().toString();
                // Checks run in this order and stop at the first failure: connectivity, empty
                // text, fewer than 10 characters, more than 1000. Length is counted on the
                // untrimmed text, so ten spaces pass the minimum.
                if(!NetworkUtils.isNetworkConnected(this.context)) {
                    this.showToast("网络连接失败");
                    return;
                }

                if(TextUtils.isEmpty(content)) {
                    this.showToast("背书内容不能为空");
                    return;
                }

                if(content.length() < 10) {
                    this.showToast("背书内容至少10个字");
                    return;
                }

                if(content.length() > 1000) {
                    this.showToast("背书内容至不能大于1000个字");
                    return;
                }

                this.submit(content, this.projectId);
                break;
            case R.id.left:
                this.finish();
        }

    }

    /**
     * Both values come in as arguments, and content is final because the listener and getParams
     * read it after this method has returned.
     */
    public void submit(final String content, String projectId) {
        LogStub.logVerbose("xiaoming", "项目id" + projectId);
        this.showLoading();
        UidStringRequest request = new UidStringRequest(Method.POST, "https://api.jobapp.example/endrose/create.json", new Response.Listener() {
            public void handleResponse(String response) {
                LogStub.logVerbose("xiaoming", response);
                JSONObject json = JSON.parseObject(response);
                boolean success = json.getBoolean("result");
                // The caller receives RESULT_OK with the submitted text under comment, so it can
                // show the new endorsement without reloading. A false result keeps the screen open
                // for another try.
                if(success) {
                    GiveBookActivity.this.showToast("背书成功");
                    Intent intent = new Intent();
                    intent.putExtra("comment", content);
                    GiveBookActivity.this.setResult(RESULT_OK, intent);
                    GiveBookActivity.this.finish();
                } else {
                    GiveBookActivity.this.showToast("抱歉，背书失败");
                }

                GiveBookActivity.this.dismissLoading();
            }

            public void onResponse(Object response) {
                this.handleResponse((String)response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                GiveBookActivity.this.showToast("网络连接失败");
                GiveBookActivity.this.dismissLoading();
            }
        }) {
            // The project id and content captured by submit are added to the common parameters at
            // send time.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map params = ApiClient.buildParamMap();
                params.put("content", content);
                params.put("project_id", projectId);
                return params;
            }
        };
        this.requestQueue.add(request);
    }
}
