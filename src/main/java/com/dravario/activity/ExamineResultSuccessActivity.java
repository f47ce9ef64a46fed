/*
 * Shows the approved review result. The create button opens NewConsultActivity, and cancel or back
 * closes the screen; no intent extras are read.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.dravario.R;

public class ExamineResultSuccessActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_examine_result_success);
		initViews();
	}

	private void initViews(){
		Button btnCreateConsult = (Button) findViewById(R.id.create_consult);
		Button btnCancel = (Button) findViewById(R.id.cancel);
		ImageView ivLeft = (ImageView) findViewById(R.id.left);
		ivLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This button is the only way forward from the result; the other two controls just close
		// the screen.
		btnCreateConsult.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				openActivity(NewConsultActivity.class);
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
}
