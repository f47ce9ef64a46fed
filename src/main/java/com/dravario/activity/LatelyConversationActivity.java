/*
 * Lists existing local conversations so the user can send a recommendation-request card for a job
 * into one of them. initViews loads the job from the extras and the conversations from the local
 * store. Tapping a row opens a confirmation dialog, and its confirm button calls
 * sendRecommendation with the row saved in selectedChatting. sendMessage posts the card. When the
 * server assigns a message id, it stores the message locally, closes this screen and the
 * recommendation screen through their static instance fields, and opens the chat. The header row
 * instead opens a contact picker carrying the same job.
 */
package com.dravario.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.adapter.ChatListAdapter;
import com.dravario.dialog.DialogUtil;
import com.dravario.domain.Chatting;
import com.dravario.domain.SendChatMessage;
import com.dravario.response.JobInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.SendChatMessageResult;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LatelyConversationActivity extends BaseActivity {
    private Context context;
    private JobInfoResult jobInfo;
    private List<Chatting> chattingList;
    private ListView listView;
    private ChatListAdapter adapter;
    private UserShowResult currentUser;
    private long startTime;
    /**
     * Shared JSON sent as the extensions parameter; getParams adds job_id to it on every send.
     */
    JSONObject extensions;
    protected ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private Chatting selectedChatting;
    private Dialog dialog;
    View.OnClickListener dialogClickListener;
    /**
     * Set in onCreate so that sendMessage can finish this screen from its listener; it keeps
     * pointing at the most recently created instance.
     */
    static LatelyConversationActivity instance;

    public LatelyConversationActivity() {
        this.chattingList = new ArrayList();
        this.currentUser = new UserShowResult();
        this.startTime = System.currentTimeMillis();
        this.extensions = new JSONObject();
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = CommonUtils.avatarImageOptions();
        // Confirm dismisses the dialog before sending, and relies on showRecommendDialog having
        // set selectedChatting.
        this.dialogClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.tv_cancel:
                        LatelyConversationActivity.this.dialog.dismiss();
                        break;
                    case R.id.tv_sure:
                        LatelyConversationActivity.this.dialog.dismiss();
                        LatelyConversationActivity.this.sendRecommendation(LatelyConversationActivity.this.selectedChatting);
                }

            }
        };
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_lately_conversation);
        this.context = this;
        instance = this;
        this.initViews();
    }

    private void initViews() {
        this.currentUser = SqliteStore.INSTANCE.getThisUser(this.context);
        this.jobInfo = (JobInfoResult)this.extras.getSerializable("result");
        ImageView backView = (ImageView)this.findViewById(R.id.left);
        backView.setOnClickListener(this);
        this.listView = (ListView)this.findViewById(R.id.lately_listview);
        View headView = LayoutInflater.from(this).inflate(R.layout.lately_conversation_head, null);
        this.listView.addHeaderView(headView);
        LinearLayout createBtn = (LinearLayout)headView.findViewById(R.id.create_chatting);
        createBtn.setOnClickListener(this);
        this.adapter = new ChatListAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                // Position 0 is the header view
                if (pos < LatelyConversationActivity.this.listView.getHeaderViewsCount()) {
                    return;
                }
                // The list has one header, so row indices are shifted by one: a tap at position 3
                // reads chattingList element 2. chattingList must be the same list the adapter was
                // given, which reloadConversations ensures.
                Chatting item = LatelyConversationActivity.this.chattingList.get(pos - 1);
                LatelyConversationActivity.this.showRecommendDialog(item);
            }
        });
        this.reloadConversations();
    }

    private void showRecommendDialog(Chatting chatting) {
        this.selectedChatting = chatting;
        // The card shows the job title, company logo, product name and company description from
        // jobInfo, so the extras must have supplied jobInfo.
        this.dialog = DialogUtil.showShareCardDialog(this, "求推荐:" + this.jobInfo.job_title, this.jobInfo.company_logo, "来自:" + this.jobInfo.product_name, this.jobInfo.company_desc, this.dialogClickListener);
        this.dialog.show();
    }

    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()) {
            case R.id.create_chatting:
                // The job is put back into the shared extras so the contact screen receives it
                // under the same result key.
                this.extras.putSerializable("result", this.jobInfo);
                this.openActivity(ConstactActivity.class, this.extras);
                break;
            case R.id.left:
                this.finish();
        }

    }

    public void sendRecommendation(Chatting chatting) {
        final SendChatMessage message = new SendChatMessage();
        // The message starts as unsent (issend 0); sendMessage switches it to sent and read only
        // after the server returns a message id. The job name and the content are the same request
        // text built from the job title.
        message.box_type = 1;
        message.created_at = System.currentTimeMillis();
        message.job_name = "求推荐" + this.jobInfo.job_title;
        message.company_name_desc = this.jobInfo.product_name;
        message.company_logo = this.jobInfo.company_logo;
        message.job_id = this.jobInfo.job_id;
        message.content = "求推荐" + this.jobInfo.job_title;
        message.issend = 0;
        message.chat_id = chatting.chat_id;
        message.msg_type = 12;
        message.chat_type = chatting.chat_type;
        // The stored uid must be numeric, otherwise Long.parseLong throws before anything is sent.
        message.from_uid = Long.parseLong(SdkPreferences.getUid(MainApp.getInstance()));
        // Without a stored user the message still goes out, only without a sender name and
        // picture.
        if(this.currentUser != null) {
            message.from_username = this.currentUser.username;
            message.from_user_profile_pic = this.currentUser.user_profile_pic;
        }

        this.sendMessage(this.context, message, chatting.chat_name);
    }

    private void sendMessage(final Context context, final SendChatMessage message, final String chatName) {
        this.showLoading();
        UidStringRequest stringRequest = new UidStringRequest(Method.POST, "https://api.jobapp.example/msg/new.json", new Response.Listener() {
            public void handleResponse(String response) {
                LogStub.logVerbose("xiaoming", response);
                ResponseParser.setContext(LatelyConversationActivity.this.context);
                SendChatMessageResult messageResult = (SendChatMessageResult)ResponseParser.parseResponse(ServiceMap.CHATMESSAGE, response);
                // A null parse result or a msg_id of 0 counts as failure; nothing is stored then,
                // and the screen stays open.
                if(messageResult != null && messageResult.msg_id != 0L) {
                    message.msg_id = messageResult.msg_id;
                    message.issend = 1;
                    message.readed = 1;
                    SqliteStore.INSTANCE.addMessage(context, message);
                    // Both screens in this flow are closed before the chat opens, so going back
                    // from the chat skips them. LatelyConversationActivity.instance usually refers
                    // to this same activity.
                    if(PleaseFriendRecommendActivity.instance != null) {
                        PleaseFriendRecommendActivity.instance.finish();
                    }

                    if(LatelyConversationActivity.instance != null) {
                        LatelyConversationActivity.instance.finish();
                    }

                    LatelyConversationActivity.this.dismissLoading();
                    Intent intent = new Intent(LatelyConversationActivity.this, ChattingActivity.class);
                    Bundle bundle = new Bundle();
                    // ChattingActivity receives its arguments inside a nested bundle under the key
                    // bundle, not as top-level extras.
                    bundle.putLong("chat_id", message.chat_id);
                    bundle.putString("chat_user_profile_pic", message.from_user_profile_pic);
                    bundle.putString("chat_name", chatName);
                    bundle.putInt("chat_type", message.chat_type);
                    intent.putExtra("bundle", bundle);
                    LatelyConversationActivity.this.startActivity(intent);
                    LatelyConversationActivity.this.finish();
                } else {
                    LatelyConversationActivity.this.dismissLoading();
                    LatelyConversationActivity.this.showToast("发送失败");
                }

            }

            public void onResponse(Object response) {
                this.handleResponse((String)response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                LatelyConversationActivity.this.showToast("网络连接失败");
                LatelyConversationActivity.this.dismissLoading();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map params = ApiClient.buildParamMap();
                // Numeric fields are sent as strings. Only chat id, content, chat type and message
                // type go as form fields, while the job id travels inside the extensions JSON.
                params.put("chat_id", "" + message.chat_id);
                params.put("content", message.content);
                params.put("chat_type", "" + message.chat_type);
                params.put("msg_type", "" + message.msg_type);

                try {
                    LatelyConversationActivity.this.extensions.put("job_id", LatelyConversationActivity.this.jobInfo.job_id);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

                params.put("extensions", LatelyConversationActivity.this.extensions.toString());
                return params;
            }
        };
        this.requestQueue.add(stringRequest);
    }

    /**
     * Replaces the list with a fresh read from the local store and gives the adapter that same
     * list, keeping row indices in step with onItemClick.
     */
    private void reloadConversations(){
        this.adapter.clearChattings();
        this.chattingList.clear();
        this.chattingList = SqliteStore.INSTANCE.getChattingNoApply(this);
        this.adapter.addChattings(this.chattingList);
        this.adapter.notifyDataSetChanged();
        this.dismissLoading();
    }
}
