/*
 * Inflates the company-info edit layout; initViews binds nothing, and onClick only passes clicks
 * on to the base class.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.view.View;

import com.dravario.R;

public class PublishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_company_info_edit);
		initViews();
	}

	private void initViews() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

}
