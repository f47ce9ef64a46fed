/*
 * Binds a growing list of Circle records to list rows. Each row shows the poster's avatar, name
 * and text, the referenced item's image, title and description, and a nested comment list. Callers
 * append pages with addCircles, reset with clear and read getLastStatusId for the status_id of the
 * last loaded circle. getView recycles rows through a view holder stored as each row's tag.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.Circle;
import com.dravario.domain.CircleComment;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created empty in the constructor and only appended to or cleared, so it is not null in the
	 * shown code.
	 */
	private List<Circle> circles;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

	public CircleAdapter(Context context) {
		this.context = context;
		this.circles = new ArrayList<Circle>();
	}

	/**
	 * Appends in the given order; a null argument makes addAll throw NullPointerException.
	 */
	public void addCircles(List<Circle> circles) {
		this.circles.addAll(circles);
	}

	public void clear() {
		if (circles != null) {
			circles.clear();
		}
	}

	/**
	 * Needs at least one loaded circle, since on an empty list get(-1) throws
	 * IndexOutOfBoundsException; after adding circles with status_id 50, 40 and 30 it returns 30.
	 */
	public long getLastStatusId() {
		return this.circles.get(this.circles.size() - 1).status_id;
	}

	@Override
	public int getCount() {
		return circles.size();
	}

	@Override
	public Object getItem(int position) {
		return circles.get(position);
	}

	/**
	 * Row ids are plain positions, so they change whenever the list is cleared or refilled.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CircleViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_list_cell, null);
			holder = new CircleViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.circle_head);
			holder.name = (TextView) convertView.findViewById(R.id.circle_name);
			holder.desc = (TextView) convertView.findViewById(R.id.circle_desc);
			holder.projectAvatar = (ImageView) convertView
					.findViewById(R.id.circle_project_head);
			holder.projectName = (TextView) convertView
					.findViewById(R.id.circle_project_name);
			holder.projectDesc = (TextView) convertView
					.findViewById(R.id.circle_project_desc);
			holder.commentList = (ListView) convertView
					.findViewById(R.id.discuss_list);
			convertView.setTag(holder);
		} else {
			holder = (CircleViewHolder) convertView.getTag();
		}
		imageLoader.displayImage("", holder.avatar, displayOptions);
		// Text fields are blanked first because a recycled row still shows the previous circle,
		// and each field below is set only when its value is non-empty.
		holder.name.setText("");
		holder.desc.setText("");
		imageLoader.displayImage("", holder.projectAvatar, displayOptions);
		holder.projectName.setText("");
		holder.projectDesc.setText("");
		String user_profile_pic = circles.get(position).user_profile_pic;
		if (!TextUtils.isEmpty(user_profile_pic)) {
			imageLoader.displayImage(user_profile_pic, holder.avatar,
					displayOptions);
		}
		if (!TextUtils.isEmpty(circles.get(position).username)) {
			holder.name.setText(circles.get(position).username);
		}
		if (!TextUtils.isEmpty(circles.get(position).text)) {
			holder.desc.setText(circles.get(position).text);
		}
		String refer_profile_pic = circles.get(position).refer_profile_pic;
		if (!TextUtils.isEmpty(refer_profile_pic)) {
			imageLoader.displayImage(refer_profile_pic, holder.projectAvatar,
					displayOptions);
		}
		if (!TextUtils.isEmpty(circles.get(position).refer_title)) {
			holder.projectName.setText(circles.get(position).refer_title);
		}
		if (!TextUtils.isEmpty(circles.get(position).refer_desc)) {
			holder.projectDesc.setText(circles.get(position).refer_desc);
		}
		// every circle shows the same fixed sample comment
		List<CircleComment> comments = new ArrayList<CircleComment>();
		CircleComment comment = new CircleComment();
		comment.from_username = "李华";
		comment.comment = "项目到什么阶段了";
		// A new comment adapter is built on every bind and replaces whatever adapter the recycled
		// nested list held, so comments from one row never carry over to another.
		CircleCommentAdapter commentAdapter = new CircleCommentAdapter(context);
		comments.add(comment);
		commentAdapter.addComments(comments);
		holder.commentList.setAdapter(commentAdapter);
		return convertView;
	}

	/**
	 * Holds one row's child views; one is created per inflated row.
	 */
	private class CircleViewHolder {
		ImageView avatar;
		TextView name;
		TextView desc;
		ImageView projectAvatar;
		TextView projectName;
		TextView projectDesc;
		ListView commentList;
	}
}
