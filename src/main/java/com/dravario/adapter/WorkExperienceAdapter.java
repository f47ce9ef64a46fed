/*
 * Lists a work history, one row per WorkExperience with title, dates and description, plus a
 * section header shown only above the first row. setExperiences replaces the backing list; getView
 * reuses rows through a ViewHolder in the view's tag and fills them from the entry at that
 * position.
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
import com.dravario.domain.WorkExperience;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作经历适配器
 */
public class WorkExperienceAdapter extends BaseAdapter {
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 工作经历列表
	 */
	private List<WorkExperience> experiences;
	/**
	 * 工作经历适配器
	 * @param context 上下文对象
	 */
	public WorkExperienceAdapter(Context context) {
		this.context = context;
		// Starts empty, so getCount returns 0 until setExperiences supplies data.
		experiences = new ArrayList<>();
	}
	/**
	 * 设置工作经历数据
	 * @param experiences 传入的工作经历数据
	 */
	public void setExperiences(List<WorkExperience> experiences) {
		// A null argument is ignored and the previous list is kept.
		if (experiences != null) {
			// The caller's list is kept as is, and nothing here calls notifyDataSetChanged, so the
			// rows change on the next redraw.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.work_experience_cell, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.work_experience_title);
			holder.time = (TextView) convertView.findViewById(R.id.work_experience_time);
			holder.desc = (TextView) convertView.findViewById(R.id.work_experience_desc);
			holder.theme = (TextView) convertView.findViewById(R.id.work_experience_theme);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header shows on the first row only.
		holder.theme.setVisibility(View.GONE);
		// The reset to GONE above matters because a recycled view that once showed row 0 would
		// otherwise keep its header on a later row.
		if (position == 0) {
			holder.theme.setVisibility(View.VISIBLE);
		}
		WorkExperience experience = experiences.get(position);
		// Company and position are joined by two spaces: company A and position B give "A  B".
		holder.title.setText(experience.company_name + "  " + experience.position);
		// Shows the time as "start—end".
		holder.time.setText(experience.start_time + "—"+ experience.end_time);
		holder.desc.setText(experience.description);
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView desc;
		TextView theme;
	}
}
