/*
 * Shows a rejected review result with the reason taken from the "remark" extra. The retry button
 * opens BecomeSpeialistActivity again, while cancel and back close the screen.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;

public class ExamineResultFialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_examine_result_fial);
		initViews();
	}
	
	private void initViews(){
		TextView tvReason = (TextView) findViewById(R.id.tv_reason);
		ImageView leftiv = (ImageView) findViewById(R.id.left);
		Button repeatBtn = (Button) findViewById(R.id.repeat);
		Button cancelBtn = (Button) findViewById(R.id.cancel);
		// The launching intent must carry extras, since getExtras is used without a null check.
		Bundle b = getIntent().getExtras();
		String reason = b.getString("remark");
		// An empty or missing remark leaves the layout's own text in the reason view.
		if(!TextUtils.isEmpty(reason))
		  tvReason.setText(reason);
		
		leftiv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		repeatBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			   openActivity(BecomeSpeialistActivity.class);
			}
			
		});
		
		cancelBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	
}
