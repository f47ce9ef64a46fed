/*
 * Shows a list of education entries, each row giving major, period, college and degree. Only the
 * first row shows the theme heading. setExperiences swaps in a new list, and getView reuses rows
 * through a ViewHolder kept as the view's tag.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.EduExperience;

import java.util.ArrayList;
import java.util.List;

/**
 * 教育经历适配器
 */
public class EduExperienceAdapter extends BaseAdapter {
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 教育经历列表
	 */
	private List<EduExperience> experiences;
	/**
	 * 教育经历适配器
	 * @param context 上下文对象
	 */
	public EduExperienceAdapter(Context context) {
		this.context = context;
		experiences = new ArrayList<>();
	}
	/**
	 * 设置教育经历数据
	 * @param experiences 传入的教育经历数据
	 */
	public void setExperiences(List<EduExperience> experiences) {
		if (experiences != null) {
			// The caller's list is kept by reference, not copied, so later changes to it show up
			// on the next redraw. A null argument leaves the previous list in place.
			this.experiences = experiences;
		}
	}
	@Override
	public int getCount() {
		return experiences.size();
	}

	@Override
	public Object getItem(int position) {
		return experiences.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.edu_experience_cell, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.edu_experience_title);
			holder.time = (TextView) convertView.findViewById(R.id.edu_experience_time);
			holder.college = (TextView) convertView.findViewById(R.id.edu_experience_college);
			holder.record = (TextView) convertView.findViewById(R.id.edu_experience_record);
			holder.theme = (TextView) convertView.findViewById(R.id.edu_experience_theme);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The heading is reset first because a recycled view that last showed position 0 would
		// otherwise keep it visible on a later row.
		holder.theme.setVisibility(View.GONE);
		if (position == 0) {
			holder.theme.setVisibility(View.VISIBLE);
		}
		holder.college.setText(experiences.get(position).college_name);
		holder.record.setText(experiences.get(position).degree);
		holder.title.setText(experiences.get(position).major);
		// The period joins start_time and end_time with a dash, so a start of 2010 and an end of
		// 2014 show as 2010—2014.
		holder.time.setText(experiences.get(position).start_time + "—"+ experiences.get(position).end_time);
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView college;
		TextView record;
		TextView theme;
	}
}
