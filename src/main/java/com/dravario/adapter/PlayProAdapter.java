/*
 * Lists pro users with avatar, name and short description, one row per entry in an internal list
 * that starts empty. addItems appends to that list and getItems exposes the same instance; neither
 * notifies the view, so callers refresh the list view after changing data.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.PlayDravaRioPro;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 在玩专家adapter
 */
public class PlayProAdapter extends BaseAdapter {

	/**
	 * Created in the constructor and owned by the adapter; getItems returns this same list, not a
	 * copy.
	 */
	private List<PlayDravaRioPro> items;

	private Context context;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

	public PlayProAdapter(Context context) {
		this.context = context;
		// 创建集合
		items = new ArrayList<PlayDravaRioPro>();
	}

	/**
	 * Appends without notifying the view; a null argument makes addAll throw NullPointerException.
	 */
	public void addItems(List<PlayDravaRioPro> data) {
		items.addAll(data);
	}



	public List<PlayDravaRioPro> getItems() {
		return items;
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View conVertView, ViewGroup parent) {
		ViewHolder holder;
		// 如果没有缓存的View
		if (conVertView == null) {
			conVertView = LayoutInflater.from(context).inflate(
					R.layout.paly_dravario_pro_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) conVertView
					.findViewById(R.id.specialists_name);
			holder.headView = (ImageView) conVertView
					.findViewById(R.id.specialist_head);
			holder.descView = (TextView) conVertView
					.findViewById(R.id.specialist_desc);
			conVertView.setTag(holder);
		} else {
			holder = (ViewHolder) conVertView.getTag();
		}

		// All three views are set on every bind, so a recycled row carries nothing over from its
		// previous item.
		imageLoader.displayImage(items.get(position).pro_user_profile_pic,
				holder.headView, displayOptions);
		holder.nameView.setText(items.get(position).pro_username);
		holder.descView.setText(items.get(position).pro_short_desc);

		return conVertView;

	}

	private class ViewHolder {
		TextView  nameView;
		TextView  descView;
		ImageView headView;
	}

}
