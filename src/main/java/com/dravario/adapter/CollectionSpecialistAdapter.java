/*
 * Backs a list of favourited specialists: callers append CollectionMySpeialist items, clear them,
 * read the backing list, or read the favor_id of the last item. getView fills a
 * collection_speialist_item row with avatar, name and short description, reusing views through a
 * ViewHolder kept as the view's tag. Avatars go through the shared ImageLoader with the common
 * avatar options.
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
import com.dravario.domain.CollectionMySpeialist;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionSpecialistAdapter extends BaseAdapter {
	private Context context;
	private List<CollectionMySpeialist> collections;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	/**
	 * 收藏专家列表适配器
	 * @param context 上下文对象
	 */
	public CollectionSpecialistAdapter(Context context) {
		this.context = context;
		collections = new ArrayList<>();
	}
	/**
	 * 添加专家列表数据
	 * @param collections 需要添加的专家列表
	 */
	public void addCollections(List<CollectionMySpeialist> collections) {
		// Appends to the existing list; a null argument throws from addAll, and observers are not
		// notified here.
		this.collections.addAll(collections);
	}
	/**
	 * 清除专家列表数据
	 */
	public void clearCollections() {
		if (collections != null) {
			collections.clear();
		}
	}
	
	/**
	 * Returns the backing list itself, so changes made through it change the rows directly without
	 * notifying the list.
	 */
	public List<CollectionMySpeialist> getCollections(){
		return collections;
	}
	
	/**
	 * Reads favor_id of the last appended item. The list must be non-empty: with zero items
	 * size()-1 is -1 and get throws IndexOutOfBoundsException.
	 */
	public long getLastFavorId(){
		return collections.get(collections.size()-1).favor_id;
	}
	
	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_speialist_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.specialists_name);
			holder.head = (ImageView) convertView.findViewById(R.id.specialist_head);
			holder.desc = (TextView) convertView.findViewById(R.id.specialist_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind goes through the loader with no empty-URL check, and the loader takes the
		// recycled image view over from any earlier request for it.
		imageLoader.displayImage(collections.get(position).pro_user_profile_pic, holder.head, displayOptions);
		holder.name.setText(collections.get(position).pro_username);
		holder.desc.setText(collections.get(position).pro_short_desc);
		return convertView;
	}
	private class ViewHolder {
		ImageView head ;
		TextView name;
		TextView desc;
	}
}
