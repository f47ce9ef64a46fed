/*
 * Shows the list of pending friend entries that the launching Intent supplies, and lets the user
 * act on each entry through the adapter's agree callback. initViews reads the NewFriendResult from
 * the "bundle" extra, so the list exists only if the caller put it there. onAgree then picks
 * agreeFriend or sendFriendRequest by the entry's apply_state, and each posts a Volley request and
 * reports the outcome in a toast. friendResult and adapter are shared between the view setup and
 * these callbacks, and a successful agree writes the whole list back to SqliteStore.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.NewFriendAdapter;
import com.dravario.domain.NewFriend;
import com.dravario.response.NewFriendResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

public class NewFriendActivity extends BaseActivity implements NewFriendAdapter.AgreeListener{
    private Context context;
    private NewFriendAdapter adapter;
    private NewFriendResult friendResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_newfriend);
        context=this;
        initViews();
    }

    private void initViews() {
        ImageView leftCircleButton=(ImageView) findViewById(R.id.left);
        Intent intent=getIntent();
        Bundle bundle=intent.getBundleExtra("bundle");
        // The list comes only from the caller and nothing is fetched here.
        friendResult= (NewFriendResult) bundle.getSerializable("result");
        ListView mListView = (ListView)findViewById(R.id.new_friend_list);
        LinearLayout emptyLayout=(LinearLayout) findViewById(R.id.empty);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // If the result is null, the list stays unbound and the empty layout keeps its state from
        // the layout file. If the result has a null or empty friends list, the empty layout is
        // shown instead.
        if(friendResult!=null) {
            if (!CollectionUtils.isEmpty(friendResult.friends)) {
                adapter = new NewFriendAdapter(this, friendResult.friends);
                mListView.setAdapter(adapter);
                // Registering this activity as the listener sends the adapter's agree actions to
                // onAgree, which only works once the adapter exists.
                adapter.setListener(this);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Back clicks reach onClick below, which closes the screen.
        leftCircleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // The base class handles the click first, and then the back view finishes the activity.
        super.onClick(v);
        switch (v.getId()){
            case R.id.left:
                finish();
                break;
        }
    }

    /**
     * Posts an application to the entry's apply_uid for entries in state 2. The entry itself is
     * not changed, and only a toast reports the server's boolean "result". Loading is dismissed on
     * every path: success, failure flag or network error.
     */
    private void sendFriendRequest(final NewFriend friend){
        showLoading();
        UidStringRequest stringRequest=new UidStringRequest(Request.Method.POST, "https://api.jobapp.example/friends/apply.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("applog", response);
                JSONObject object=new JSONObject();
                object=JSON.parseObject(response);
                Boolean isResult=object.getBoolean("result");
                if(isResult){
                    showToast("已发送");
                }else{
                    showToast("发送失败");
                }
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
                // Starts from ApiClient's shared parameter map and adds to_uid, which is turned
                // into a string by concatenation.
                Map<String,String> map= ApiClient.buildParamMap();
                map.put("to_uid",friend.apply_uid+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onAgree(int position) {
        // position indexes friendResult.friends, the same list the adapter was built from. State 0
        // agrees and state 2 applies again. Any other state does nothing, including the 1 that
        // agreeFriend sets after success.
        NewFriend newFriend=friendResult.friends.get(position);
        switch (newFriend.apply_state){
            case 0:
                agreeFriend(newFriend,position);
                break;
            case 2:
                sendFriendRequest(newFriend);
                break;
        }
    }

    /**
     * Accepts the application identified by apply_id. Only a true "result" changes anything: the
     * entry moves to state 1, the adapter is told, and the stored list is rewritten.
     */
    private void agreeFriend(final NewFriend friend,final int position){
        showLoading("正在同意");
        UidStringRequest stringRequest=new UidStringRequest(Request.Method.POST, "https://api.jobapp.example/friends/agree.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object=new JSONObject();
                object=JSON.parseObject(response);
                Boolean isResult=object.getBoolean("result");
                if(isResult){
                    showToast("已添加");
                    // friend is the same object as the list entry at position, so the later
                    // assignment repeats this one. Both leave the entry at state 1, which onAgree
                    // ignores afterwards.
                    friend.apply_state=1;
                    adapter.notifyDataSetChanged();
                    adapter.markAccepted(position);
                    friendResult.friends.get(position).apply_state=1;
                    // The stored contacts are cleared and then re-added one by one from
                    // friendResult.friends, so the saved copy includes the new state.
                    SqliteStore.INSTANCE.deleteNewConstact (context);
                    for(NewFriend n:friendResult.friends){
                        SqliteStore.INSTANCE.addNewConstact (context, n);
                    }
                }else{
                    showToast("抱歉，添加失败");
                }
                dismissLoading();
                LogStub.logVerbose("applog", response);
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
                Map<String,String> map= ApiClient.buildParamMap();
                // The entry is sent by its apply_id, while sendFriendRequest uses apply_uid.
                map.put("apply_id",friend.apply_id+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
