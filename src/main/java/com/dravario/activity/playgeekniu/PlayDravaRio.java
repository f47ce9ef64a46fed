/*
 * Opening screen of a question flow: tapping dianji opens PlayDravaRio1, and the left image closes
 * this screen. It keeps its instance in a static field so the result screen, PlayDravaRio4, can
 * close it.
 */
package com.dravario.activity.playgeekniu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.BaseActivity;

public class PlayDravaRio extends BaseActivity {
	/**
	 * Set in onCreate so PlayDravaRio4 can finish this screen after its expert list loads.
	 */
	public static PlayDravaRio instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu);
		
		instance = this;
		initViews();
	}
	
	private void initViews() {
		TextView dianji = (TextView) findViewById(R.id.dianji);
		ImageView left = (ImageView) findViewById(R.id.left);
		dianji.setOnClickListener(this);
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.dianji:
			// This screen is not finished here, so it stays under PlayDravaRio1 until back or
			// PlayDravaRio4 closes it.
			startActivity(new Intent(this, PlayDravaRio1.class));
			break;
		}
	}
}
