/*
 * Feeds a list view from plain strings, one text row per entry, and reuses row views through the
 * view's tag. setItems swaps in the caller's list, and getCount, getItem and getView read that
 * list by position.
 */
package com.dravario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目类型适配器: one label a cell, in list order.
 */
public class ProjectTypeAdapter extends BaseAdapter {
	private Context context;
	private List<String> items = new ArrayList<String>();

	public ProjectTypeAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<String> items) {
		if (items != null) {
			// The caller's list object itself is kept, so later edits to it show in the rows on
			// the next redraw.
			this.items = items;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView titleView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.projeect_type_item, null);
			titleView = (TextView) convertView.findViewById(R.id.title);
			// The TextView rides in the tag, so a recycled row skips findViewById.
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(items.get(position));
		return convertView;
	}
}
