/*
 * Shows group members as rows with an avatar and a username. setMembers swaps in a list, and
 * getCount treats a null list as empty. Each getView call inflates a new group_member_item row and
 * starts an asynchronous avatar load through the ImageLoader singleton.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.GroupMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 成员头像适配器
 */
public class GroupMemberAdapter extends BaseAdapter {
	/**
	 * 上下文界面
	 */
	private Context context;
	/**
	 * 成员数据
	 */
	private List<GroupMember> members = new ArrayList<>();

	/**
	 * 成员数据适配器
	 * 
	 * @param context 上下文
	 */
	public GroupMemberAdapter(Context context) {
		super();
		this.context = context;

	}

	/**
	 * 传入成员数据
	 * 
	 * @param members
	 */
	public void setMembers(List<GroupMember> members) {
		// Stores the given list by reference, null included. clearMembers then empties the
		// caller's own list, and it throws if null was set.
		this.members = members;
	}

	/**
	 * 清空成员数据
	 * 
	 */
	public void clearMembers() {
		members.clear();
	}

	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call and convertView is ignored, so rows need no holder and
	 * no reset of stale values.
	 */
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = View.inflate(context, R.layout.group_member_item, null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);

		// Options are rebuilt on each call: memory and disk caching, with RGB_565 bitmaps at two
		// bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().displayImage(
				members.get(position).user_profile_pic, icon, options);
		name.setText(members.get(position).username);
		return convertView;
	}

}
