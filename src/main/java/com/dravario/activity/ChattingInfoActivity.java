/*
 * Shows a group chat's details screen: the group name taken from the inherited extras, a grid of
 * members, a push-notification switch and a quit button. Members are shown at once from the local
 * SQLite store, then replaced by a list fetched from the server, which is also written back to the
 * store. The push flag is fetched once when the screen opens, and each tap on the notice row sends
 * the opposite value through setPushSetting. Quitting posts to the server and, on success, removes
 * the group's local chat and messages, returns RESULT_OK and closes the screen.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.GroupMemberAdapter;
import com.dravario.domain.GroupMember;
import com.dravario.response.GroupMemberResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChattingInfoActivity extends BaseActivity{

	private GridView memberGrid;
	private LinearLayout groupMemberLayout;
	private TextView groupNameView;
	private Context context;
	/**
	 * Replaced as a whole, first by the stored list and then by the server list; the grid's click
	 * listener indexes it by position, so it must stay the same list the adapter was given.
	 */
	private List<GroupMember> groupMembers = new ArrayList<GroupMember>();
	private GroupMemberAdapter memberAdapter;
	private RelativeLayout noticeLayout;
	private GroupMemberResult groupMemberResult;
	private String groupId;
	/**
	 * Holds 0 or 1 as read or confirmed by the server, and starts at 0 until the get request
	 * answers, so a tap before then asks for value 1.
	 */
	private int pushSetting;
	private ImageView switchImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_chat_info);
		this.context = this;
		
		initViews();
	}
	
	private void initViews(){
		groupId = extras.getString("group_id");
		String groupName = extras.getString("group_name");
		memberGrid = (GridView)findViewById(R.id.group_gridview);
		groupNameView = (TextView)findViewById(R.id.group_name);
		groupMemberLayout = (LinearLayout)findViewById(R.id.ly_group);
		memberGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ImageView left = (ImageView)findViewById(R.id.left);
		left.setOnClickListener(this);
		
		groupNameView.setText(groupName);
		// Both requests are only queued here, and Volley delivers responses on the main thread
		// after initViews returns, so memberAdapter is already assigned when the member response
		// uses it.
		loadGroupMembers(groupId);
		loadPushSetting();
		memberAdapter = new GroupMemberAdapter(this);
		// Cached members fill the grid without waiting for the network; a non-empty server reply
		// later replaces them.
		groupMembers = SqliteStore.INSTANCE.findGroupMember(context, groupId);
		memberAdapter.setMembers(groupMembers);
		memberGrid.setAdapter(memberAdapter);
		
		noticeLayout = (RelativeLayout) findViewById(R.id.group_notice);
		switchImage = (ImageView) findViewById(R.id.switch_right);
		noticeLayout.setOnClickListener(this);
		
		Button quitBtn = (Button) findViewById(R.id.quit);
		quitBtn.setOnClickListener(this);
		
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context,UserShowActivity.class);
				// An empty list starts nothing; otherwise the member at the tapped position is
				// passed on as a string uid.
				if(!CollectionUtils.isEmpty(groupMembers)){
					intent.putExtra("uid", groupMembers.get(position).uid+"");
					startActivity(intent);
				}
			}
		});
	}
	
	private void loadPushSetting() {
		String url = "https://api.app.example/settings/push/get.json";
		UidStringRequest stringRequest = new UidStringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String res) {
					JSONObject jsonObject = new JSONObject();
					jsonObject = JSON.parseObject(res);
					// Any value besides 0 or 1 is still stored but leaves the switch image as it
					// was, and onClick then sends no request for it.
					pushSetting = jsonObject.getInteger("set_value");
					switch (pushSetting) {
					case 0:
						switchImage.setImageResource(R.drawable.switch_close);
						break;
					case 1:
						switchImage.setImageResource(R.drawable.switch_open);
						break;
					default:
						break;
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToast("网络连接失败");
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String,String> map = ApiClient.buildParamMap();
					// The same set_type and set_key pair is sent by setPushSetting, so reading and
					// writing address the same per-group setting.
					map.put("set_type", "1");
					map.put("set_key", groupId);
					return map;
				}
		};
		requestQueue.add(stringRequest);
	}
	
	private void loadGroupMembers(final String groupId){
		String url = "https://api.app.example/group/member_list.json";
		UidStringRequest stringRequest = new UidStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The parser is given a context before it parses; it returns null when the reply
				// can't be used, and then the cached list stays shown.
				ResponseParser.setContext(context);
				groupMemberResult = (GroupMemberResult) ResponseParser.parseResponse(ServiceMap.GROUPMEMBER, response);
				if(groupMemberResult != null){
					groupMembers = groupMemberResult.groupMembers;
					if(!CollectionUtils.isEmpty(groupMembers)){
						groupMemberLayout.setVisibility(View.VISIBLE);
						// Old rows are cleared before the new list is set, so members that left
						// the group no longer appear.
						memberAdapter.clearMembers();
						memberAdapter.setMembers(groupMembers);
						memberAdapter.notifyDataSetChanged();
						
						// Each fetched member is saved, so the next visit shows them before its
						// own request returns.
						for (int i = 0; i < groupMembers.size(); i++) {
							SqliteStore.INSTANCE.addGroupMember(context, groupMembers.get(i));
						}
					}
				}
			}
		},
		new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = ApiClient.buildParamMap();
				map.put("group_id", groupId);
				// An empty cursor and a count of 200 ask for a single page, so at most 200 members
				// are requested.
				map.put("cursor", "");
				map.put("count", "200");
				return map;
			}
		};
		
		requestQueue.add(stringRequest);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.group_notice:
			// Flips the flag: with pushSetting 0 the tap sends 1, with 1 it sends 0.
			switch (pushSetting) {
			case 0:
				setPushSetting(1);
				break;
			case 1:
				setPushSetting(0);
				break;
			default:
				break;
			}
			break;
		case R.id.quit:
			quitGroup();
			break;
		default:
			break;
		}
	}

	public void setPushSetting(final int setValue) {
		showLoading();
		String url = "https://api.app.example/settings/push/set.json";
		UidStringRequest stringRequest = new UidStringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String res) {
					JSONObject js = new JSONObject();
					js = JSON.parseObject(res);
					// The field and image change only after the server confirms; on a false result
					// or network error the old value stays, so the next tap asks for the same
					// change again.
					if(js.getBoolean("result")){
						pushSetting = setValue;
						dismissLoading();
						// For example, sending 1 with a true result sets pushSetting to 1 and
						// shows switch_open.
						switch (setValue) {
						case 0:
							switchImage.setImageResource(R.drawable.switch_close);
							break;
						case 1:
							switchImage.setImageResource(R.drawable.switch_open);
							break;
						default:
							break;
						}
					}else {
						showToast("抱歉，设置失败");
						dismissLoading();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToast("网络连接失败");
					dismissLoading();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String,String> map = ApiClient.buildParamMap();
					map.put("set_type", "1");
					map.put("set_key", groupId+"");
					map.put("set_value", setValue+"");
					return map;
				}
		};
		requestQueue.add(stringRequest);
	}
	
	private void quitGroup(){
		showLoading();
		String url = "https://api.app.example/group/member_quit.json";
		UidStringRequest stringRequest = new UidStringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String res) {
					JSONObject js = new JSONObject();
					js = JSON.parseObject(res);
					// On success the group's chat entry and its messages are removed from the
					// store, both keyed by the group id, before the screen closes with RESULT_OK.
					if(js.getBoolean("result")){
						SqliteStore.INSTANCE.deleteChatting(context, groupId+"");
						SqliteStore.INSTANCE.deleteMessage(context, groupId+"");
						showToast("退群成功");
						setResult(RESULT_OK);
						finish();
					}else {
						showToast("退群失败");
					}
					// Runs for both results, including after finish has been called on success.
					dismissLoading();
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToast("网络连接失败");
					dismissLoading();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String,String> map = ApiClient.buildParamMap();
					map.put("group_id", groupId);
					// The member leaving is the user the store reports as the current one.
					map.put("to_uid", SqliteStore.INSTANCE.getThisUser(context).uid+"");
					return map;
				}
		};
		requestQueue.add(stringRequest);
	}
}
