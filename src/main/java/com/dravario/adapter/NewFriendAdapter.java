/*
 * Shows incoming friend requests, each with the requester's name, avatar, an optional reason line
 * and an action button whose label, look and enabled state follow apply_state. The button carries
 * its row position as a tag; a click reads it back and hands it to the AgreeListener given to
 * setListener. markAccepted changes a row's state in the shared list without notifying, so the
 * button changes only after the caller redraws the list.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.NewFriend;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter{
	/**
	 * The empty default is replaced by the constructor's argument, which is kept by reference.
	 */
	private List<NewFriend> friends = new ArrayList<NewFriend>();
	private Context context;
	private AgreeListener listener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	public NewFriendAdapter(Context context,List<NewFriend> friends){
		this.context = context;
		this.friends = friends;
	}
	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * State 1 is drawn by getView as a disabled, already-added button; notifyDataSetChanged is not
	 * called here.
	 */
	public void markAccepted(int position) {
		friends.get(position).apply_state = 1;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewFriend friend = friends.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.new_friend_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.headView = (ImageView) convertView.findViewById(R.id.head);
			holder.agreeButton = (TextView) convertView.findViewById(R.id.agree);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clear text and re-enable first so a recycled row shows nothing left from the request it
		// showed before.
		holder.agreeButton.setText("");
		holder.titleView.setText("");
		
		// The position is stored on every bind, so the click reports the row this view now shows,
		// not the row it was built for.
		holder.agreeButton.setTag(position);
		holder.titleView.setText(friends.get(position).apply_username);
		holder.descView.setText("");
		holder.agreeButton.setEnabled(true);
		// States 0 and 2 both give an enabled white button with the same background and differ
		// only in label; every other value, including 1 from markAccepted, gives a disabled button
		// with no background.
		if (friends.get(position).apply_state == 0) {
			holder.agreeButton.setText("接受");
			holder.agreeButton.setBackgroundResource(R.drawable.button_backgroud);
			holder.agreeButton.setTextColor(Color.WHITE);
			holder.agreeButton.setEnabled(true);
			
		}else if (friends.get(position).apply_state == 2) {
			holder.agreeButton.setText("添加");
			holder.agreeButton.setBackgroundResource(R.drawable.button_backgroud);
			holder.agreeButton.setTextColor(Color.WHITE);
			holder.agreeButton.setEnabled(true);
		}else {  
			holder.agreeButton.setText("已添加");
			holder.agreeButton.setBackgroundDrawable(null);
			holder.agreeButton.setTextColor(R.color.allnormaltextcolor);
			holder.agreeButton.setEnabled(false);
		}
		// The image load is skipped when the url is null or empty.
		if (!TextUtils.isEmpty(friends.get(position).apply_user_profile_pic)) {
			imageLoader.displayImage(friends.get(position).apply_user_profile_pic, holder.headView, displayOptions);
		}
		
		// The reason line is hidden, not left blank, when short_desc is null or empty; otherwise
		// it is prefixed with a label.
		if (!TextUtils.isEmpty(friends.get(position).short_desc)) {
			holder.descView.setText("理由："+friends.get(position).short_desc);
			holder.descView.setVisibility(View.VISIBLE);
		}else {
			holder.descView.setVisibility(View.GONE);
		}
		// A new listener is made on each bind; it checks listener at click time, so setListener
		// can be called after rows are drawn and clicks before that are ignored.
		holder.agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					
					listener.onAgree((Integer)view.getTag());
				}
			}
		});
		return convertView;
		
	}
	
	static final class ViewHolder {
		TextView titleView;
		ImageView headView;
		TextView agreeButton,descView;
	}
	/**
	 * Receives the adapter position read from the button's tag.
	 */
	public static interface AgreeListener {
		void onAgree(int position);
	}
	public void setListener(AgreeListener listener) {
		this.listener = listener;
	}
	
}
