/*
 * Shows a specialist handed over by the launching screen and lets the user rate and comment on a
 * deal. initViews reads deal_id and the MySpeialist object from the intent extras, so the intent
 * must carry them, and showSpecialist fills the header from that object. The commit button
 * validates the text and passes it to submitComment. A successful post sets RESULT_OK and closes
 * the screen, telling the caller a comment was created.
 */
package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.domain.MySpeialist;
import com.dravario.response.ErrorResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class DiscussSpeialistActivity extends BaseActivity {
    private EditText contentInput;
    private TextView commitView;

    private RatingBar ratingBar;
    private long dealId;

    private long userId;
    /**
     * Holds this activity for the network check and for the error toast shown from the response
     * callback.
     */
    private Context context;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_discuss_speialist);
        context = this;
        initViews();
    }

    private void initViews() {
        dealId = getIntent().getExtras().getLong("deal_id");
        userId = getIntent().getExtras().getLong("uid");
        // The specialist is a Serializable extra under "result"; null is allowed and leaves the
        // header as laid out.
        MySpeialist mySpeialist = (MySpeialist) getIntent().getExtras().getSerializable("result");
        showSpecialist(mySpeialist);
        contentInput = (EditText) findViewById(R.id.et_book);
        commitView = (TextView) findViewById(R.id.tv_commit);
        commitView.setOnClickListener(this);
        ((ImageView) findViewById(R.id.left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.discontent)).setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.room_ratingbar);
    }

    private void showSpecialist(MySpeialist result) {
        dismissLoading();

        if (result != null) {
            ImageView specialist_head = (ImageView) findViewById(R.id.specialist_head);
            TextView specialist_desc = (TextView) findViewById(R.id.specialist_desc);
            TextView specialists_name = (TextView) findViewById(R.id.specialists_name);
            // The avatar loads asynchronously with the shared avatar display options.
            imageLoader.displayImage(result.pro_user_profile_pic, specialist_head, displayOptions);
            specialists_name.setText(result.pro_username);
            specialist_desc.setText(result.pro_short_desc);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;

            case R.id.tv_commit:
                String content = contentInput.getText().toString().trim();
                // The rating is taken as the bar's float value, so partial stars are sent as they
                // are.
                float score = ratingBar.getRating();

                // Checks run in order: network, then empty text, then a minimum of 10 characters
                // after trimming. For example, "very good" has 9 characters and gets the
                // at-least-10 message.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    showToast("网络连接失败");
                } else if (TextUtils.isEmpty(content)) {
                    showToast("内容不能为空");
                } else if (content.length() < 10) {
                    showToast("内容至少10个字");
                } else {
                    submitComment(content, dealId, score);
                }
                break;

            case R.id.discontent:
                openActivity(SuggestionFeedBackActivity.class);
                break;
        }

    }

    /**
     * Posts text, deal_id and evaluate_rate, with the score turned into a string by concatenation,
     * so 4.5 becomes "4.5". The loading indicator shown here is dismissed in both callbacks.
     */
    public void submitComment(final String content, final long dealId, final float score) {
        LogStub.logVerbose("devlg", "平分值", score);
        showLoading();

        UidStringRequest volleyRequest = new UidStringRequest(Method.POST,
                "https://api.service.example/pro/item/comment_new.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogStub.logVerbose("devlog", response);
                        dismissLoading();
                        ErrorResult res = new ErrorResult();
                        // The reply is read twice: first as ErrorResult, where a non-empty
                        // error_msg is shown to the user; otherwise as plain JSON, where a
                        // non-zero comment_id counts as success.
                        res = JSONObject.parseObject(response, ErrorResult.class);
                        if (!TextUtils.isEmpty(res.error_msg)) {
                            if (context != null) {
                                Toast.makeText(context, res.error_msg, 2).show();
                            }
                        } else {
                            JSONObject obj = new JSONObject();
                            obj = JSON.parseObject(response);
                            long commentId = obj.getLong("comment_id");
                            if (commentId != 0) {
                                // Tells the calling screen that a comment was created before this
                                // one closes.
                                setResult(RESULT_OK);
                                showToast("评价成功");
                                finish();
                            } else {
                                showToast("评价失败");
                            }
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

                Map<String, String> map = ApiClient.buildParamMap();
                map.put("text", content);
                map.put("deal_id", dealId + "");
                map.put("evaluate_rate", score + "");
                return map;
            }

        };
        requestQueue.add(volleyRequest);
    }
}
