package com.dravario.activity.playgeekniu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.BaseActivity;

public class PlayDravaRio1 extends BaseActivity {
	/**
	 * Set in onCreate so PlayDravaRio4 can finish this screen once its list loads.
	 */
	public static PlayDravaRio1 instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_one);
		
		instance = this;
		initViews();
	}
	
	private void initViews() {
		TextView waibao = (TextView) findViewById(R.id.waibao);
		TextView niuren = (TextView) findViewById(R.id.niuren);
		TextView kaifa = (TextView) findViewById(R.id.kaifa);
		ImageView left = (ImageView) findViewById(R.id.left);
		
		waibao.setOnClickListener(this);
		niuren.setOnClickListener(this);
		kaifa.setOnClickListener(this);
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.waibao:
			Intent intent1 = new Intent(this, PlayDravaRio2.class);
			// PlayDravaRio2 reads this as its question type. With 1, yes leads to PlayDravaRio3 and
			// no leads to PlayDravaRio4 with type 1.
			intent1.putExtra("type", 1);
			startActivity(intent1);
			break;
		case R.id.niuren:
			openActivity(PlayDravaRio5.class);
			break;
		case R.id.kaifa:
			openActivity(PlayDravaRio7.class);
			break;
		}
	}
}
