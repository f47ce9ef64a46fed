/*
 * Supplies rows of circle comments, each showing the commenter's name with a colon and then the
 * comment text. Tapping the name opens the commenter's profile when the app reports a logged-in
 * user, and otherwise opens the mobile login screen. getView recycles rows through a holder kept
 * in each row's tag.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.UserShowActivity;
import com.dravario.domain.CircleComment;
import com.dravario.utils.UserProfileChecker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleCommentAdapter extends BaseAdapter {
	private Context context;
	private List<CircleComment> comments = new ArrayList<CircleComment>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CircleCommentAdapter(Context context) {
		this.context = context;
		this.comments = new ArrayList<CircleComment>();
	}

	/**
	 * A null list adds nothing; a non-null list is appended in order.
	 */
	public void addComments(List<CircleComment> comments) {
		if (comments != null)
			this.comments.addAll(comments);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_discuss_item, null);
			holder = new CommentViewHolder();
			holder.username = (TextView) convertView
					.findViewById(R.id.endorse_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.endorse_content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		if (!TextUtils.isEmpty(comments.get(position).from_username)) {
			// The colon is appended to the name, so "Ann" becomes "Ann:".
			holder.username.setText(comments.get(position).from_username + ":");
		}
		holder.content.setText(comments.get(position).comment);
		holder.username.setTag(position);
		// A new listener is installed on every bind and replaces the one from the row's earlier
		// use, so a click refers to the position captured here.
		holder.username.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainApp app = MainApp.getInstance();
				// Login state is checked when the name is tapped, not when the row is bound, so
				// logging in after the row is drawn takes effect without a rebind.
				if (UserProfileChecker.isUserLoggedIn(app)) {
					Intent intent = new Intent(context, UserShowActivity.class);
					// The uid extra is sent as a string, so from_uid 42 becomes "42".
					intent.putExtra("uid", "" + comments.get(position).from_uid);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							LoginMobileActivity.class);
					context.startActivity(intent);
				}
			}

		});
		return convertView;
	}

	private class CommentViewHolder {
		TextView username;
		TextView content;
		TextView time;
	}
}
