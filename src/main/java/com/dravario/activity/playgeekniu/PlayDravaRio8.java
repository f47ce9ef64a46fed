/*
 * Two options and a back arrow, all routed through onClick by view id. Each option starts
 * PlayDravaRio4 with its own type value, and the arrow finishes the activity. onCreate also stores
 * the instance in a static field.
 */
package com.dravario.activity.playgeekniu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.BaseActivity;

/**
 * Two-choice screen. Both choices open PlayDravaRio4 and differ only in the extra: shi sends 5, fou
 * sends 4.
 */
public class PlayDravaRio8 extends BaseActivity {
	public static PlayDravaRio8 instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_eight);
		// Set before initViews, so the static field points at this instance before any click can
		// arrive.
		instance = this;
		initViews();
	}

	private void initViews() {
		TextView shi = (TextView) findViewById(R.id.shi);
		TextView fou = (TextView) findViewById(R.id.fou);
		ImageView back = (ImageView) findViewById(R.id.left);
	
		shi.setOnClickListener(this);
		fou.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// An id not matched below passes through the switch with no action beyond the super call.
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.shi: {
			Intent mIntent = new Intent(PlayDravaRio8.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 5);
			startActivity(mIntent);
		}
			break;
		case R.id.fou: {
			Intent mIntent = new Intent(PlayDravaRio8.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 4);
			startActivity(mIntent);
		}
			break;
			
		}
	}
}
