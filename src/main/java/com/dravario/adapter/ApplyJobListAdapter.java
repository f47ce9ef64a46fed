/*
 * Backs a list of job applications. Callers append ApplyJobList records with addJobs, empty the
 * list with clearJobs and can read the last record's apply_id. getView inflates or recycles a row
 * and fills its four text views from the record at that position.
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
import com.dravario.domain.ApplyJobList;
import com.dravario.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplyJobListAdapter extends BaseAdapter {
	private Context context;
	private List<ApplyJobList> jobs = new ArrayList<ApplyJobList>();

	public ApplyJobListAdapter(Context context) {
		this.context = context;
		this.jobs = new ArrayList<ApplyJobList>();
	}
	
	/**
	 * Appends, so successive calls accumulate. It does not call notifyDataSetChanged, which the
	 * caller needs to do for the list view to redraw.
	 */
	public void addJobs(List<ApplyJobList> jobs){
		this.jobs.addAll(jobs);
	}
	
	public void clearJobs(){
		if (jobs != null) {
			jobs.clear();
		}
	}
	
	public List<ApplyJobList> getJobs(){
		return jobs;
	}
	
	/**
	 * Reads the last appended record. With an empty list the index is -1 and get throws
	 * IndexOutOfBoundsException.
	 */
	public long getLastApplyId(){
		ApplyJobList job = jobs.get(jobs.size() - 1); // 最后一条记录
		return job.apply_id;
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row slot, not the record.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ApplyJobViewHolder holder;
		// Rows are inflated once and their views cached in a holder on the tag. Recycled rows
		// reuse that holder and skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.apply_list_item , null);
			
			holder = new ApplyJobViewHolder();
			
			holder.jobTitleView = (TextView) convertView
					.findViewById(R.id.name);
			holder.positionView = (TextView) convertView.findViewById(R.id.position);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.time);
			holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);

		} else {
			holder = (ApplyJobViewHolder) convertView.getTag();
		}

		holder.jobTitleView.setText(jobs.get(position).job_title);
		holder.userNameView.setText(jobs.get(position).username);
		// Joins the two fields with @, so position P and company C show as P@C.
		holder.positionView.setText(jobs.get(position).position + "@" + jobs.get(position).user_company_name);
		holder.timeView.setText(CommonUtils.formatDateSmart(jobs.get(position).created_at));
	
		return convertView;
	}

	private class ApplyJobViewHolder {
		TextView jobTitleView;
		TextView timeView;
		TextView positionView;
		TextView userNameView;
	}

}
