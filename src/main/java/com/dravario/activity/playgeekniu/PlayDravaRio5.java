/*
 * Question screen reached from PlayDravaRio1's niuren option. The rongzi, baiwan and mingxing
 * answers open PlayDravaRio6 directly. buchaqian and doumeiyou open PlayDravaRio2 with type 2. The
 * left image closes the screen.
 */
package com.dravario.activity.playgeekniu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.BaseActivity;

public class PlayDravaRio5 extends BaseActivity {
	/**
	 * Set in onCreate so PlayDravaRio4 can finish this screen once its list loads.
	 */
	public static PlayDravaRio5 instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_five);
		
		instance = this;
		initViews();
	}
	
	private void initViews() {
		TextView rongzi = (TextView) findViewById(R.id.rongzi);
		// The variable is named bai but binds R.id.baiwan. onClick matches on the view id, so only
		// the id matters.
		TextView bai = (TextView) findViewById(R.id.baiwan);
		TextView mingxing = (TextView) findViewById(R.id.mingxing);
		TextView buchaqian = (TextView) findViewById(R.id.buchaqian);
		TextView doumeiyou = (TextView) findViewById(R.id.doumeiyou);
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		rongzi.setOnClickListener(this);
		bai.setOnClickListener(this);
		mingxing.setOnClickListener(this);
		buchaqian.setOnClickListener(this);
		doumeiyou.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both answers here go to PlayDravaRio2 as type 2. There, yes opens PlayDravaRio6 and no
		// opens PlayDravaRio4 with type 7.
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		// The three answers make the identical openActivity call, so nothing distinguishes them
		// downstream.
		case R.id.rongzi:
			openActivity(PlayDravaRio6.class);
			break;
		case R.id.baiwan:
			openActivity(PlayDravaRio6.class);
			break;
		case R.id.mingxing:
			openActivity(PlayDravaRio6.class);
			break;
		// buchaqian and doumeiyou build identical intents, so PlayDravaRio2 behaves the same for
		// either.
		case R.id.buchaqian:
			Intent intent1 = new Intent(this, PlayDravaRio2.class);
			intent1.putExtra("type", 2);
			startActivity(intent1);
			break;
		case R.id.doumeiyou:
			Intent intent2 = new Intent(this, PlayDravaRio2.class);
			intent2.putExtra("type", 2);
			startActivity(intent2);
			break;
		}
	}
}
