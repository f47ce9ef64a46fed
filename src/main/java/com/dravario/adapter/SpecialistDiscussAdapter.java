/*
 * Shows evaluation rows of avatar, name, comment and time from SpecialistDiscuss objects. Pages
 * are appended through addDiscusses, which also refreshes the list. getView recycles rows through
 * a ViewHolder kept in the view's tag and fills every field from the item at that position.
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
import com.dravario.domain.SpecialistDiscuss;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家评价适配器
 */
public class SpecialistDiscussAdapter extends BaseAdapter {
	private Context context;
	private List<SpecialistDiscuss> discusses = new ArrayList<SpecialistDiscuss>();
	/**
	 * The one ImageLoader instance is shared process-wide; every row's avatar goes through it with
	 * the same display options, built once per adapter.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

	public SpecialistDiscussAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is ignored. Otherwise the evaluations are appended.
	 */
	public void addDiscusses(List<SpecialistDiscuss> discusses) {
		if (discusses != null) {
			this.discusses.addAll(discusses);
			// Needed so the list redraws with the appended rows; nothing in this adapter ever
			// removes items.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return discusses.size();
	}

	@Override
	public Object getItem(int position) {
		return discusses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.specialist_discuss_list_cell, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.discuss_head);
			holder.name = (TextView) convertView.findViewById(R.id.discuss_name);
			holder.content = (TextView) convertView.findViewById(R.id.discuss_content);
			holder.time = (TextView) convertView.findViewById(R.id.discuss_time);
			// The holder rides on the view's tag, so a recycled row in the else branch skips the
			// four findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every bind, since a recycled row still shows the previous row's
		// values until overwritten.
		SpecialistDiscuss discuss = discusses.get(position);
		imageLoader.displayImage(discuss.from_user_profile_pic, holder.head, displayOptions);
		holder.name.setText(discuss.from_username);
		holder.content.setText(discuss.comment);
		holder.time.setText(CommonUtils.formatDateSmart(discuss.created_at));
		return convertView;
	}

	private class ViewHolder {
		ImageView head;
		TextView name;
		TextView content;
		TextView time;
	}
}
