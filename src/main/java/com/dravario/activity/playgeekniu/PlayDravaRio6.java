/*
 * A menu activity: onCreate inflates the layout, stores the instance in a static field, and
 * registers the activity as click listener on a back arrow and five text options. onClick
 * dispatches on the clicked view's id. The back arrow finishes the screen, and each option starts
 * PlayDravaRio4.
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
 * Menu screen: every option opens PlayDravaRio4 with the same "type" extra, so the five choices
 * differ only in which view was clicked.
 */
public class PlayDravaRio6 extends BaseActivity {
	
	/**
	 * Assigned in every onCreate and never reset in this class, so it refers to the most recently
	 * created instance.
	 */
	public static PlayDravaRio6 instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_six);
		
		instance = this;
		// Must follow setContentView, because the findViewById calls in initViews search the
		// layout set there and would return null before it.
		initViews();
	}

	private void initViews() {
		TextView liubuzhu = (TextView) findViewById(R.id.liubuzhu);
		TextView qingbulai = (TextView) findViewById(R.id.qingbulai);
		TextView guanbuhao = (TextView) findViewById(R.id.guanbuhao);
		TextView mianshi = (TextView) findViewById(R.id.mianshi);
		TextView jianli = (TextView) findViewById(R.id.jianli);
		ImageView back = (ImageView) findViewById(R.id.left);
	
		back.setOnClickListener(this);
		liubuzhu.setOnClickListener(this);
		qingbulai.setOnClickListener(this);
		guanbuhao.setOnClickListener(this);
		mianshi.setOnClickListener(this);
		jianli.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs before the id switch, for every registered view
		// including the back arrow.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		// All five cases pass type 6 to PlayDravaRio4. Changing one case leaves the other four
		// sending the old value.
		case R.id.liubuzhu: {		
			Intent mIntent = new Intent(PlayDravaRio6.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 6);
			startActivity(mIntent);
		}
			break;
		case R.id.qingbulai: {
			Intent mIntent = new Intent(PlayDravaRio6.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 6);
			startActivity(mIntent);
		}
			break;
		case R.id.guanbuhao: {
			Intent mIntent = new Intent(PlayDravaRio6.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 6);
			startActivity(mIntent);
		}
			break;
		case R.id.mianshi: {
			Intent mIntent = new Intent(PlayDravaRio6.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 6);
			startActivity(mIntent);
		}
			break;
		case R.id.jianli: {
			Intent mIntent = new Intent(PlayDravaRio6.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 6);
			startActivity(mIntent);
		}
			break;
			
		}
	}
}
