/*
 * Shows one row per UserShowResult, with the username as text and the profile picture loaded
 * asynchronously by the Universal Image Loader singleton using avatar display options. The
 * caller's list itself is kept, so later changes to it appear after notifyDataSetChanged.
 */
package com.dravario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

	private List<UserShowResult> users = null;
	
	private Context context;
	
	/**
	 * getInstance returns a process-wide singleton, which must be initialised with a configuration
	 * before displayImage is called.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

	public FriendListAdapter(Context context,List<UserShowResult> result) {
		this.context = context;
		// Stored without copying. A null list makes getCount throw NullPointerException.
		this.users = result;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final UserShowResult data = users.get(position);
		
        final FriendViewHolder holder;
        
        // New rows get a holder cached in the tag. Recycled rows reuse it, so the lookups run once
        // per row view.
        if (convertView == null) {
			holder = new FriendViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.both_friend_item, null);
			
			holder.titleView = (TextView)convertView.findViewById(R.id.title);   
			holder.avatarView = (ImageView) convertView.findViewById(R.id.head);
			convertView.setTag(holder);

		} else {
			holder = (FriendViewHolder) convertView.getTag();

		}

        holder.titleView.setText(users.get(position).username);
        // The loader binds this request to the ImageView, so a recycled row drops any earlier
        // pending image for that view.
        imageLoader.displayImage(users.get(position).user_profile_pic, holder.avatarView,displayOptions);
		
		return convertView;
	}
	
	static final class FriendViewHolder {
		TextView titleView;
		ImageView avatarView;
	}

}
