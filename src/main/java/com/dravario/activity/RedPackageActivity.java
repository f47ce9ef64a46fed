/*
 * Shows the title, the salary with a yuan sign and the location of the job passed as "result" in
 * the extras. The send button opens ConstactActivity with the same extras; back finishes.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.response.JobInfoResult;

public class RedPackageActivity extends BaseActivity{

    private JobInfoResult jobInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_red_package);
		// initViews reads jobInfo without a null check, so the launching intent is expected to
		// carry this extra.
		jobInfo=(JobInfoResult)extras.getSerializable("result");
		initViews();
		
	}
	private void initViews() {
		TextView name=(TextView)findViewById(R.id.position_name);
		TextView salary=(TextView)findViewById(R.id.position_salay);
		TextView location=(TextView)findViewById(R.id.position_location);
		Button send_money=(Button)findViewById(R.id.send_money);
		ImageView left=(ImageView)findViewById(R.id.left);
		
		name.setText(jobInfo.job_title);
		// The stored salary string is shown as is after the currency sign, e.g. "10k~20k" becomes
		// "￥10k~20k".
		salary.setText("￥"+jobInfo.salary);
		location.setText(jobInfo.location);
		send_money.setOnClickListener(this);
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.send_money:
			// The whole incoming extras bundle is forwarded, so the next screen receives the same
			// job under the same key.
			openActivity(ConstactActivity.class, extras);
			break;
		}
	}
}
