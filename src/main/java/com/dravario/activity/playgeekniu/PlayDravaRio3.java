package com.dravario.activity.playgeekniu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.BaseActivity;

public class PlayDravaRio3 extends BaseActivity {
	/**
	 * Set in onCreate so PlayDravaRio4 can finish this screen once its list loads.
	 */
	public static PlayDravaRio3 instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_three);
		
		instance = this;
		initViews();
	}
	
	private void initViews() {
		TextView shejiao = (TextView) findViewById(R.id.shejiao);
		TextView dianshang = (TextView) findViewById(R.id.dianshang);
		TextView yingjian = (TextView) findViewById(R.id.yingjian);
		TextView doubushi = (TextView) findViewById(R.id.doubushi);
		ImageView left = (ImageView)  findViewById(R.id.left);
		shejiao.setOnClickListener(this);
		dianshang.setOnClickListener(this);
		yingjian.setOnClickListener(this);
		doubushi.setOnClickListener(this);
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every answer except shejiao opens PlayDravaRio4 with its own variant: dianshang 3,
		// yingjian 4, doubushi 5. The variant sets the header text and the list key requested.
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.shejiao:
			startActivity(new Intent(this, PlayDravaRio8.class));
			break;
		case R.id.yingjian:
			Intent intent4 = new Intent(this, PlayDravaRio4.class);
			intent4.putExtra("type", 4);
			startActivity(intent4);
			break;
		case R.id.dianshang:
			Intent intent3 = new Intent(this, PlayDravaRio4.class);
			intent3.putExtra("type", 3);
			startActivity(intent3);
			break;
		case R.id.doubushi:
			Intent intent5 = new Intent(this, PlayDravaRio4.class);
			intent5.putExtra("type", 5);
			startActivity(intent5);
			break;
		}
	}
}
