package com.dravario.polling;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravario.MainApp;
import com.dravario.activity.ExamineResultFialActivity;
import com.dravario.activity.ExamineResultSuccessActivity;
import com.dravario.domain.Chatting;
import com.dravario.domain.NewFriend;
import com.dravario.response.BecomeSpeialistResult;
import com.dravario.response.ChattingResult;
import com.dravario.response.NewFriendResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

public class PollingManager {
    private long createdAt = System.currentTimeMillis();

    private RequestQueue requestQueue = Volley.newRequestQueue(MainApp.getInstance());

    private ChatListener chatListener;
    private UnreadListener unreadListener;
    private FriendApplyListener friendApplyListener;
    private SpecialistListener specialistListener;

    // isWifiConnected 为真时的消息轮询间隔
    private long wifiIntervalMs = 15 * 1000L;
    // 其他情况下的消息轮询间隔
    private long nonWifiIntervalMs = 30 * 1000L;

    private static PollingManager instance;

    private int unreadTotal;

    private boolean chatPolling;

    public static synchronized PollingManager getInstance(){
        if(instance == null) {
            instance = new PollingManager();
        }
        return instance;
    }

    public void startUnreadPolling(final Context context){
        CommonUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try{
                        fetchUnreadCount(context);
                    } catch (Exception e){
                    }

                    try {
                        Thread.sleep(300 * 1000L);
                    } catch (InterruptedException e) {    } // ignore
                }
            }
        });
    }

    /**
     * 消息轮询
     */
    public void startChatPolling(final Context context) {
        // One loop is enough: MessageFragment asks again on every login and logout event, and each
        // extra endless loop would take another thread of the shared executor for good.
        if (chatPolling) return;
        chatPolling = true;
        CommonUtils.executor.execute(new Runnable() {
            @Override
            public void run() {

                while (true){
                    try{
                        fetchChatList(context);
                    }catch (Exception e){

                    }

                    try {
                        if (NetworkUtils.isWifiConnected(context)) {
                            Thread.sleep(wifiIntervalMs);
                        } else {
                            Thread.sleep(nonWifiIntervalMs);
                        }
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }

            }
        });
    }

    public void startSpecialistPolling(final Context context){
        CommonUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try{
                        fetchSpecialistStatus(context);
                    }catch (Exception e){

                    }

                    try {
                            Thread.sleep(300 * 1000L);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        });
    }

    /**
     * 获取未读好友申请
     * @param newCount 回调给监听器的数量
     * @param isInit 为1时重建本地好友申请列表
     */
    public void fetchFriendApplies(final int newCount, final int isInit, final Context context){

        if(UserProfileChecker.isUserLoggedIn(context)){

            UidStringRequest req = new UidStringRequest(Request.Method.POST,
                    "https://api.app.example/friends/apply_list.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response){
                            LogStub.logVerbose("xiaoming", response);

                            ResponseParser.setContext(context);
                            NewFriendResult newFriendResult = (NewFriendResult) ResponseParser.parseResponse(ServiceMap.NEWFRIEND, response);
                            if (newFriendResult != null && !CollectionUtils.isEmpty(newFriendResult.friends)) {
                                if (isInit == 1) {
                                    SqliteStore.INSTANCE.deleteNewConstact(context);
                                    for (NewFriend newFriend : newFriendResult.friends) {
                                        SqliteStore.INSTANCE.addNewConstact(context, newFriend);
                                    }
                                }
                                if (friendApplyListener != null) {
                                    friendApplyListener.onFriendApplyCountChanged(newCount);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map = ApiClient.buildParamMap();
                    map.put("type_from", ""+isInit);
                    return map;
                }
            };
            requestQueue.add(req);
        }

    }

    /**
     * 获取未读好友申请数量和新的专家处理数量
     */
    public void fetchUnreadCount(final Context context) {

        if (UserProfileChecker.isUserLoggedIn(context)){

            UidStringRequest request = new UidStringRequest(Request.Method.POST,
                    "https://api.app.example/remind/unread_count.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogStub.logVerbose("xiaoming", response);
                            JSONObject jobj = new JSONObject();
                            try {
                                jobj = JSON.parseObject(response);
                            } catch (JSONException e) {
                                return;
                            }
                            if (jobj != null && (jobj.getString("result") == null || jobj.getBoolean("result"))) {
                                int unreadNewFriendCount = jobj.getIntValue("new_friends_apply_count");
                                int unreadIssueCount = jobj.getIntValue("new_pro_deal_count");
                                if(unreadNewFriendCount != 0) {
                                    SqliteStore.INSTANCE.setUserConfig("user_config_new_friend_count", unreadNewFriendCount+"", context);
                                    fetchFriendApplies(unreadNewFriendCount+unreadIssueCount, 1, context);
                                } else {
                                    fetchFriendApplies(0+unreadIssueCount, 1, context);
                                }
                                if(unreadIssueCount != 0) {
                                    SqliteStore.INSTANCE.setUserConfig("new_pro_deal_count", unreadIssueCount+"", context);
                                    if(friendApplyListener != null) {
                                        friendApplyListener.onFriendApplyCountChanged(unreadNewFriendCount+unreadIssueCount);
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                // 添加Post请求的参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return ApiClient.buildParamMap();
                }
            };

            requestQueue.add(request);
        }

    }

    /**
     * 获取聊天信息列表
     */
    public void fetchChatList(final Context context) {
        if(UserProfileChecker.isUserLoggedIn(context)) {
            UidStringRequest request = new UidStringRequest(Request.Method.POST,
                    "https://api.app.example/msg/chat_list.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            unreadTotal = 0;

                            ResponseParser.setContext(context);
                            ChattingResult chattingResult = (ChattingResult) ResponseParser.parseResponse(ServiceMap.CHATTING, response);
                            LogStub.logVerbose("xiaoming", response);
                            if (chattingResult != null && chattingResult.chattings != null) {
                                SqliteStore.INSTANCE.deleteAllChatting(context);
                                for (int i = 0; i < chattingResult.chattings.size(); i++) {
                                    Chatting chatting = new Chatting();
                                    chatting.chat_id = chattingResult.chattings.get(i).chat_id;
                                    chatting.chat_type = chattingResult.chattings.get(i).chat_type;
                                    chatting.chat_profile_pic = chattingResult.chattings.get(i).chat_profile_pic;
                                    chatting.msg_id = chattingResult.chattings.get(i).msg_id;
                                    chatting.content = chattingResult.chattings.get(i).content;
                                    chatting.update_at = chattingResult.chattings.get(i).update_at;
                                    chatting.chat_name = chattingResult.chattings.get(i).chat_name;
                                    chatting.push_chat_setting = chattingResult.chattings.get(i).push_chat_setting;
                                    if (SdkPreferences.getChattingId(context) == chatting.chat_id) {
                                        chatting.unread_count = 0;
                                    } else {
                                        chatting.unread_count = chattingResult.chattings.get(i).unread_count;
                                    }
                                    SqliteStore.INSTANCE.addChatting(context, chatting);
                                    unreadTotal = unreadTotal + chatting.unread_count;
                                    SqliteStore.INSTANCE.setUserConfig("message_unread", unreadTotal + "", context);
                                }

                                if (chatListener != null) {
                                    chatListener.onChatsUpdated();
                                }
                                if (unreadListener != null) {
                                    unreadListener.onUnreadChanged();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                // 添加Post请求的参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return ApiClient.buildParamMap();
                }
            };

            requestQueue.add(request);
        }

    }

    private void fetchSpecialistStatus(final Context context){
        if(UserProfileChecker.isUserLoggedIn(context)) {
            final String status = SqliteStore.INSTANCE.getUserConfig("usrconf_speialist", context);
            if(!TextUtils.isEmpty(status)) {
                // 保存的状态必须是整数，否则抛出异常
                Integer.parseInt(status);

                UidStringRequest request = new UidStringRequest(Request.Method.POST,
                        "https://api.app.example/pro/info/get.json",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                LogStub.logVerbose("xiaoming", response);
                                ResponseParser.setContext(context);
                                BecomeSpeialistResult becomeSpeialistResult = (BecomeSpeialistResult) ResponseParser.parseResponse(ServiceMap.BECOMESPEIALIST, response);
                                if (becomeSpeialistResult != null) {
                                    SdkPreferences.setSpecialist(context, response);
                                    SqliteStore.INSTANCE.setUserConfig("usrconf_speialist", "" + becomeSpeialistResult.apply_state, context);
                                    switch (becomeSpeialistResult.apply_state) {
                                        case 2:
                                            //成功
                                            if (Integer.parseInt(status) != 2) {
                                                UserShowResult userShowResult = SqliteStore.INSTANCE.getThisUser(context);
                                                userShowResult.role_type = 1;
                                                SqliteStore.INSTANCE.setUser(userShowResult, context);
                                                Intent intent = new Intent(context, ExamineResultSuccessActivity.class);
                                                context.startActivity(intent);

                                                if(specialistListener != null) {
                                                    specialistListener.onSpecialistChanged();
                                                }
                                            }

                                            break;
                                        case 3:
                                            //失败
                                            if (Integer.parseInt(status) != 3) {
                                                UserShowResult userShowResult = SqliteStore.INSTANCE.getThisUser(context);
                                                userShowResult.role_type = 0;
                                                SqliteStore.INSTANCE.setUser(userShowResult, context);
                                                Intent intent = new Intent(context, ExamineResultFialActivity.class);
                                                intent.putExtra("remark", becomeSpeialistResult.remark);
                                                context.startActivity(intent);
                                            }
                                            break;
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {
                    // 添加Post请求的参数
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return ApiClient.buildParamMap();
                    }
                };

                requestQueue.add(request);
            }
        }
    }


    public void setFriendApplyListener(FriendApplyListener friendApplyListener) {
        this.friendApplyListener = friendApplyListener;
    }

    public void setUnreadListener(UnreadListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public void setSpecialistListener(SpecialistListener specialistListener) {
        this.specialistListener = specialistListener;
    }

    public interface ChatListener {
        void onChatsUpdated();
    }

    public interface UnreadListener {
        void onUnreadChanged();
    }

    public interface FriendApplyListener {
        void onFriendApplyCountChanged(int count);
    }


    public interface SpecialistListener {
        void onSpecialistChanged();
    }

}
