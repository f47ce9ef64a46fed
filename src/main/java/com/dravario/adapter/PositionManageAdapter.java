package com.dravario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.PositionManger;
import com.dravario.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位管理适配器: the jobs the user posted.
 */
public class PositionManageAdapter extends BaseAdapter {
	private Context context;
	private List<PositionManger> positions = new ArrayList<PositionManger>();

	public PositionManageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends, so loaded pages accumulate. Call clearPositions first to start over.
	 */
	public void addPositions(List<PositionManger> positions) {
		this.positions.addAll(positions);
	}

	public void clearPositions() {
		positions.clear();
	}

	public void removePosition(int position) {
		if (position >= 0 && position < positions.size()) {
			positions.remove(position);
		}
	}

	public List<PositionManger> getPositions() {
		return positions;
	}

	/**
	 * The job id of the last row, the cursor of the next page.
	 */
	public long getLastJobId() {
		PositionManger position = positions.get(positions.size() - 1); // 最后一条记录
		return position.job_id;
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.position_manage_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.position_name);
			holder.salary = (TextView) convertView.findViewById(R.id.position_salay);
			holder.location = (TextView) convertView.findViewById(R.id.position_location);
			holder.time = (TextView) convertView.findViewById(R.id.position_time);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PositionManger job = positions.get(position);
		holder.name.setText(job.job_title);
		holder.salary.setText(job.salary);
		holder.location.setText(job.work_city != null ? job.work_city : job.location);
		holder.time.setText(CommonUtils.formatDateSmart(job.update_at));
		holder.state.setText(job.state == 1 ? "已下架" : "招聘中");
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView salary;
		TextView location;
		TextView time;
		TextView state;
	}
}
