/*
 * Shows the conversation list kept in the local SQLite store and reloads it on resume, on
 * pull-to-refresh, on polling updates and on EventBus events. Views are found through the host
 * activity in onActivityCreated, so the reloads that touch views depend on that step having run
 * first. Each reload replaces chattingList with a fresh read and refills the adapter, and a
 * clicked or long-pressed position is used as an index into chattingList. Tapping a row marks it
 * read and signals MainActivity's handler. Long-pressing deletes the conversation and its messages
 * from the store.
 */
package com.dravario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dravario.R;
import com.dravario.activity.ApplyListActivity;
import com.dravario.activity.ChattingActivity;
import com.dravario.activity.GetRedPacketActivity;
import com.dravario.activity.MainActivity;
import com.dravario.adapter.MessageListAdapter;
import com.dravario.domain.Chatting;
import com.dravario.polling.PollingManager;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.view.MessagePullableListView;
import com.dravario.view.PullToRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as PollingManager's chat listener, registered in initViews, and as the pull-to-refresh
 * listener of the message layout.
 */
public class MessageFragment extends BaseFragment implements PollingManager.ChatListener,
        PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private ImageView emptyView;
    private MessagePullableListView listView;

    private MessageListAdapter adapter;
    /**
     * Taken from MainActivity.messageHandler in onCreate; markChattingRead posts message 200 to
     * it.
     */
    public Handler handler;

    /**
     * Reassigned, not copied into, by every reload, so it always holds the last list read from
     * SqliteStore.
     */
    private List<Chatting> chattingList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_message, container, false);
    }

    public MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mainActivity = (MainActivity) getActivity();
        handler = mainActivity.messageHandler;
    }

    private void initViews() {
        PollingManager.getInstance().setChatListener(MessageFragment.this);
        // Looked up on the activity rather than the fragment's own view, which works only once the
        // fragment layout is attached, as it is in onActivityCreated.
        refreshLayout = (PullToRefreshLayout) getActivity().findViewById(R.id.message_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        emptyView = (ImageView) getActivity().findViewById(R.id.empty);
        emptyView.setOnClickListener(this);
        listView = (MessagePullableListView) getActivity().findViewById(R.id.message_view);
        adapter = new MessageListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Long-pressing a row then builds its menu through onCreateContextMenu and reports the
        // choice to onContextItemSelected.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The only item, with id 0, which onContextItemSelected checks.
        menu.add(0, 0, 0, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Only the toast depends on the id; the deletion below runs for whatever item was
        // selected.
        if (item.getItemId() == 0) {
            // 长按删除事件
            showToast("删除" + info.position);
        }
        adapter.clearChattings();
        // Both deletes read chat_id at info.position before the remove below, because removing
        // first would shift the next conversation into that index.
        SqliteStore.INSTANCE.deleteChatting(getActivity(), "" + chattingList.get(info.position).chat_id);
        SqliteStore.INSTANCE.deleteMessage(getActivity(), "" + chattingList.get(info.position).chat_id);
        chattingList.remove(info.position);
        // The adapter is cleared first and refilled from the shortened list, so rows and
        // chattingList stay in step.
        adapter.addChattings(chattingList);
        adapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Indexes chattingList with the adapter position, which relies on the adapter
                // holding chattingList's entries in the same order.
                Chatting chatting = chattingList.get(position);
                // Types 0, 1 and 11 open a chat, and 11 also passes push_chat_setting. 22 opens
                // the apply list. 23 opens the red packet screen. Any other type does nothing.
                switch (chatting.chat_type) {
                    case 0:
                        // 聊天
                        Intent intent = new Intent(getActivity(), ChattingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("chat_id", chatting.chat_id);
                        bundle.putString("chat_user_profile_pic", chatting.chat_profile_pic);
                        bundle.putString("chat_name", chatting.chat_name);
                        bundle.putInt("chat_type", chatting.chat_type);
                        intent.putExtra("bundle", bundle);
                        markChattingRead(chatting, position);
                        startActivity(intent);
                        break;
                    case 1:
                        // 聊天
                        Intent intentGroup = new Intent(getActivity(), ChattingActivity.class);
                        Bundle groupBundle = new Bundle();
                        groupBundle.putLong("chat_id", chatting.chat_id);
                        groupBundle.putString("chat_user_profile_pic", chatting.chat_profile_pic);
                        groupBundle.putString("chat_name", chatting.chat_name);
                        groupBundle.putInt("chat_type", chatting.chat_type);
                        intentGroup.putExtra("bundle", groupBundle);
                        markChattingRead(chatting, position);
                        startActivity(intentGroup);
                        break;
                    case 22:
                        // 申请列表
                        markChattingRead(chatting, position);
                        openActivity(ApplyListActivity.class);
                        break;
                    case 23:
                        // 红包
                        markChattingRead(chatting, position);
                        openActivity(GetRedPacketActivity.class);
                        break;
                    case 11:
                        // 聊天，附带推送设置
                        Intent sysIntent = new Intent(getActivity(), ChattingActivity.class);
                        Bundle sysBundle = new Bundle();
                        sysBundle.putLong("chat_id", chatting.chat_id);
                        sysBundle.putString("chat_user_profile_pic", chatting.chat_profile_pic);
                        sysBundle.putString("chat_name", chatting.chat_name);
                        sysBundle.putInt("chat_type", chatting.chat_type);
                        sysBundle.putInt("push_chat_setting", chatting.push_chat_setting);
                        sysIntent.putExtra("bundle", sysBundle);
                        markChattingRead(chatting, position);
                        startActivity(sysIntent);
                        break;
                }
            }
        });
    }

    /**
     * The store's unread count is updated first, but the in-memory entry keeps its old
     * unread_count, which is what gets subtracted. Example: stored total "7" and a row with 3
     * unread leaves "4". An empty stored value counts as 0, giving "-3", and a non-numeric value
     * makes parseInt throw NumberFormatException.
     */
    public void markChattingRead(Chatting chatting, int position) {
        // 标记成已读
        SqliteStore.INSTANCE.updateUnReadCount(getActivity(), chatting.chat_id);
        int chatUnreadCount = chattingList.get(position).unread_count;
        int mainUnreadCount = !TextUtils.isEmpty(SqliteStore.INSTANCE.getUserConfig("message_unread", getActivity())) ? (Integer.parseInt(SqliteStore.INSTANCE.getUserConfig("message_unread", getActivity()))) : 0;
        SqliteStore.INSTANCE.setUserConfig("message_unread", mainUnreadCount - chatUnreadCount + "", getActivity());
        // Message 200 tells MainActivity's handler that the stored unread total has changed.
        handler.obtainMessage(200).sendToTarget();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the store each time the fragment returns to the foreground, so reads done in
        // other screens show up here.
        loadChattingList(1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Retries a refresh through the same one-second delayed network check as a pull-down.
            case R.id.tv_notnet:
                showLoading();
                onRefresh(refreshLayout);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
        // Paired with unregister in onDestroy. A recreated view runs this again, while the first
        // registration holds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        showLoading();
        // 延迟一秒后检查网络并刷新
        new Handler() {
            private int state;

            @Override
            public void handleMessage(Message msg) {
                // The screen may have been left during the delay.
                if (getActivity() == null) {
                    return;
                }
                // When online, the list is reloaded from the store and the pull finishes as
                // succeeded even though the reload only asks PollingManager to fetch.
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    pullToRefreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    state = 1;
                    loadChattingList(state);
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    // Offline leaves the current list and views as they are and only shows the tip
                    // and ends the pull as failed.
                    hideLoading();
                    showTips("网络连接失败", R.id.message_show);
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Reloads chattingList from SqliteStore, shows either the list or the empty image, hides the
     * loading indicator, and then asks PollingManager to fetch the chat list.
     */
    private void loadChattingList(int loadingState) {
        adapter.clearChattings();
        // The null check covers a previous read that returned null.
        if (chattingList != null) {
            chattingList.clear();
        }
        // The fresh read is assigned before isEmpty is checked, so an empty or missing result
        // switches to the empty image.
        chattingList = SqliteStore.INSTANCE.getChatting(getActivity());
        adapter.addChattings(chattingList);
        adapter.notifyDataSetChanged();
        if (CollectionUtils.isEmpty(chattingList)) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        hideLoading();
        // Called after the local data is shown, so the store's contents appear without waiting on
        // the fetch.
        PollingManager.getInstance().fetchChatList(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onChatsUpdated() {
        adapter.clearChattings();
        if (chattingList != null) {
            chattingList.clear();
        }
        chattingList = SqliteStore.INSTANCE.getChatting(getActivity());
        if (CollectionUtils.isEmpty(chattingList)) {
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.addChattings(chattingList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives UserShowResult posted on EventBus; a null result is ignored, otherwise chat polling
     * starts and the list reloads from the store.
     */
    public void onEvent(UserShowResult userShowResult) {
        if (userShowResult != null) {
            PollingManager.getInstance().startChatPolling(getActivity());
            showLoading();
            // 加载会话列表数据
            loadChattingList(1);
        }
    }

    /**
     * Receives any String posted on EventBus; it starts polling and shows the empty image without
     * clearing the adapter or chattingList.
     */
    public void onEvent(String refreshStr) {
        PollingManager.getInstance().startChatPolling(getActivity());
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
