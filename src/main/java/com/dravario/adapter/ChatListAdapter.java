/*
 * Backs a list of conversations: callers append Chatting items with addChattings or empty the list
 * with clearChattings, and getView binds each item's name and avatar into a message_list_cell row.
 * Rows are reused through a ViewHolder kept as the view's tag, so the view lookups run once per
 * inflated row. Avatars load asynchronously through the shared ImageLoader with the shared avatar
 * options.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.Chatting;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private Context context;
	private List<Chatting> chattings;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	/**
	 * 会话列表适配器
	 * @param context 上下文对象
	 */
	public ChatListAdapter(Context context) {
		this.context = context;
		// The list is created here and only mutated afterwards, so getCount and clearChattings
		// never see a null field.
		chattings = new ArrayList<>();
	}
	/**
	 * 添加会话列表数据
	 * @param chattings 需要添加的会话列表
	 */
	public void addChattings(List<Chatting> chattings) {
		// Appends rather than replaces, and a null argument throws from addAll. Nothing here
		// notifies observers, so the caller has to call notifyDataSetChanged.
		this.chattings.addAll(chattings);
	}
	/**
	 * 清除会话列表数据
	 */
	public void clearChattings() {
		if (chattings != null) {
			chattings.clear();
		}
	}
	@Override
	public int getCount() {
		return chattings.size();
	}

	@Override
	public Object getItem(int position) {
		return chattings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever items are appended before them or the
		// list is cleared.
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_cell, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			holder.content = (TextView) convertView.findViewById(R.id.group_content);
			holder.time = (TextView) convertView.findViewById(R.id.group_time);
			holder.head = (ImageView) convertView.findViewById(R.id.group_head);
			// Keeping the holder as the tag lets a recycled row skip the four findViewById lookups
			// on later calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(chattings.get(position).chat_name);
		// With no picture URL, a recycled row's pending load is cancelled and the default
		// group_head drawable replaces its image.
		if (!TextUtils.isEmpty(chattings.get(position).chat_profile_pic)) {
			imageLoader.displayImage(chattings.get(position).chat_profile_pic, holder.head,displayOptions);
		}else {
			imageLoader.cancelDisplayTask(holder.head);
			holder.head.setImageResource(R.drawable.group_head);
		}
		
		return convertView;
	}
	private class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
		ImageView head ;
	}
}
