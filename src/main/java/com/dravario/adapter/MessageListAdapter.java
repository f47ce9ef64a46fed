/*
 * Backs a conversation list that shows each Chatting's name, last content, formatted update time
 * and avatar. For a logged-in user it also shows an unread badge. Callers append with addChattings
 * and clear with clearChattings, and getView reuses rows through a ViewHolder kept as the view's
 * tag. The badge is first reset on every bind and then shown as a count or as a muted dot,
 * depending on the item's unread_count and push_chat_setting.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.Chatting;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.UserProfileChecker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<Chatting> chattings;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	/**
	 * @param context 上下文对象
	 */
	public MessageListAdapter(Context context) {
		this.context = context;
		chattings = new ArrayList<>();
	}
	/**
	 * @param chattings 需要添加的会话列表
	 */
	public void addChattings(List<Chatting> chattings) {
		// A null argument is ignored, so appending null leaves the list unchanged.
		if (chattings != null) {
			this.chattings.addAll(chattings);
		}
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
			holder.unreadBadge = (TextView) convertView.findViewById(R.id.message_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset to hidden and empty on every bind, because a recycled row still carries the
		// previous conversation's badge. Only the branch below makes it visible again.
		holder.unreadBadge.setVisibility(View.GONE);
		holder.unreadBadge.setText("");
		holder.name.setText(chattings.get(position).chat_name);
		holder.content.setText(chattings.get(position).content);
		holder.time.setText(CommonUtils.formatTime(chattings.get(position).update_at));
		// A row with no picture URL gets the default group_head drawable, so a recycled row does
		// not keep another conversation's avatar.
		if (!TextUtils.isEmpty(chattings.get(position).chat_profile_pic)) {
			imageLoader.displayImage(chattings.get(position).chat_profile_pic, holder.head,displayOptions);		
		}else {
			holder.head.setImageResource(R.drawable.group_head);
		}
		// A badge appears only for a logged-in user with a non-zero unread_count. In any other
		// case the reset above leaves it hidden.
		if (UserProfileChecker.isUserLoggedIn(context)) {
			if (chattings.get(position).unread_count != 0) {// 有icon出现
				// A push_chat_setting of 0 gives a numbered badge. Any other value is the
				// do-not-disturb case and gives a smaller empty dot.
				if (chattings.get(position).push_chat_setting == 0) {
					// Counts are capped at two digits, so an unread_count of 150 shows 99 and an
					// unread_count of 7 shows 7.
					if (chattings.get(position).unread_count >= 99) {
						holder.unreadBadge.setText("99");
					} else {
						// 数量小于99
						holder.unreadBadge.setText(chattings.get(position).unread_count+"");
					}
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.unreadBadge
							.getLayoutParams();
					// Width and height use the same factor, so the numbered badge is square with a
					// fixed top margin of 10 pixels.
					layoutParams.width = (int) CommonUtils.getScreenHeightPercent(context,0.023 );
					layoutParams.height = (int) CommonUtils.getScreenHeightPercent(context, 0.023);
					layoutParams.topMargin = 10;
					holder.unreadBadge.setLayoutParams(layoutParams);
				} else {
					// 免打扰
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.unreadBadge
							.getLayoutParams();
					// The muted dot uses a smaller factor for its square and a larger,
					// screen-relative top margin. Its text is cleared so it reads as a dot, not a
					// count.
					layoutParams.width = (int) CommonUtils.getScreenHeightPercent(context, 0.01);
					layoutParams.height = (int) CommonUtils.getScreenHeightPercent(context, 0.01);
					layoutParams.topMargin = (int) CommonUtils.getScreenHeightPercent(context,0.016);
					holder.unreadBadge.setLayoutParams(layoutParams);
					holder.unreadBadge.setText("");
				}
				holder.unreadBadge.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	private class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
		TextView unreadBadge;
		ImageView head ;
	}
}
