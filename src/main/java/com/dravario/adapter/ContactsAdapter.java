package com.dravario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.SortModel;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * My contacts, sorted and grouped by the first letter of the name.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> sortList = null;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

	public ContactsAdapter(Context context, List<SortModel> sortList) {
		this.context = context;
		this.sortList = sortList;
	}

	public List<SortModel> getSortModels() {
		return sortList;
	}

	/**
	 * Replaces the list by reference and redraws at once.
	 */
	public void setSortModels(List<SortModel> sortList) {
		this.sortList = sortList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.sortList.size();
	}

	@Override
	public Object getItem(int position) {
		return sortList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final SortModel mContent = sortList.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.mi_constacts_item, null);
			viewHolder.nameView = (TextView) view.findViewById(R.id.title);
			viewHolder.letterView = (TextView) view.findViewById(R.id.catalog);
			viewHolder.avatarView = (ImageView) view.findViewById(R.id.head);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The letter header shows only on the first row of its section.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.letterView.setVisibility(View.VISIBLE);
			viewHolder.letterView.setText(mContent.getSortLetters());
		} else {
			viewHolder.letterView.setVisibility(View.GONE);
		}

		viewHolder.nameView.setText(mContent.getUsername());
		imageLoader.displayImage(mContent.user_profile_pic, viewHolder.avatarView, displayOptions);
		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		return sortList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	final static class ViewHolder {
		TextView letterView;
		TextView nameView;
		ImageView avatarView;
	}

}
