/*
 * Lists offered consultation items. Each row shows the item's name, price per session, description
 * and duration, plus up to two tag labels built during binding from item_type and tech_type inside
 * a FlowLayout. Callers append pages with addItems, reset with clear and call getLastItemId for
 * the item_id of the last loaded entry. Rows are recycled through a holder kept in each row's tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.ItemList;
import com.dravario.utils.CommonUtils;
import com.dravario.view.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created empty in the constructor, so clear and the getters work before any items are added.
	 */
	private List<ItemList> items;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

	public ItemListAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<ItemList>();
	}

	/**
	 * A null argument makes addAll throw NullPointerException.
	 */
	public void addItems(List<ItemList> items) {
		this.items.addAll(items);
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Returns the live list, so edits made through it change what the adapter shows.
	 */
	public List<ItemList> getItems() {
		return items;
	}

	/**
	 * Needs a non-empty list, since get(-1) otherwise throws IndexOutOfBoundsException.
	 */
	public long getLastItemId() {
		return this.items.get(this.items.size() - 1).item_id;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Row ids are positions, not item_id values.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows take them
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.consult_manage_speialist_theme_item, null);
			holder = new ItemViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.order_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.desc = (TextView) convertView.findViewById(R.id.order_desc);
			holder.time = (TextView) convertView.findViewById(R.id.order_time);
			holder.specialist = (TextView) convertView
					.findViewById(R.id.order_specialist);
			holder.tags = (FlowLayout) convertView
					.findViewById(R.id.order_tags);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Tags are added fresh on every bind, so the recycled row's old tag views must be removed
		// first or they would pile up.
		holder.tags.removeAllViews();
		// The specialist line is hidden for every row.
		holder.specialist.setVisibility(View.GONE);
		holder.title.setText(items.get(position).item_name);
		// For example, item_price 200 shows "200元/次" and item_period 2 shows "2小时左右".
		holder.price.setText(items.get(position).item_price + "元/次");
		holder.desc.setText(items.get(position).item_desc);
		holder.time.setText(items.get(position).item_period + "小时左右");

		// A tag appears only when its text is non-empty, and the text is padded with two spaces on
		// each side, so "Design" becomes "  Design  ".
		if (!TextUtils.isEmpty(items.get(position).item_type)) {
			TextView tag1 = new TextView(context);
			tag1.setText("  " + items.get(position).item_type + "  ");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The side margins are 10dp converted to pixels, while the bottom margin of 10 is used
			// as raw pixels.
			lp.setMargins(CommonUtils.dpToPx(context, 10), 0,
					CommonUtils.dpToPx(context, 10), 10);
			tag1.setBackgroundResource(R.drawable.bg_tag);
			tag1.setTextColor(Color.rgb(183, 183, 183));
			// Padding is 5dp converted to pixels on every side; setTextSize(float) reads 12 as sp.
			tag1.setPadding(CommonUtils.dpToPx(context, 5),
					CommonUtils.dpToPx(context, 5),
					CommonUtils.dpToPx(context, 5),
					CommonUtils.dpToPx(context, 5));
			tag1.setTextSize(12);
			holder.tags.addView(tag1, lp);
		}
		if (!TextUtils.isEmpty(items.get(position).tech_type)) {
			TextView tag2 = new TextView(context);
			tag2.setText("  " + items.get(position).tech_type + "  ");
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// This tag has only a left margin of 10 raw pixels, which separates it from the first
			// tag.
			lp1.setMargins(10, 0, 0, 0);
			tag2.setBackgroundResource(R.drawable.bg_tag);
			tag2.setTextColor(Color.rgb(183, 183, 183));
			tag2.setPadding(CommonUtils.dpToPx(context, 5),
					CommonUtils.dpToPx(context, 5),
					CommonUtils.dpToPx(context, 5),
					CommonUtils.dpToPx(context, 5));
			tag2.setTextSize(12);
			holder.tags.addView(tag2, lp1);
		}
		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as that row's tag.
	 */
	private class ItemViewHolder {
		TextView title;
		TextView price;
		TextView desc;
		TextView time;
		TextView specialist;
		FlowLayout tags;
	}
}
