/*
 * Yes/no question screen whose targets depend on the int type extra read in initViews. For type 1,
 * yes opens PlayDravaRio3; for type 2, it opens PlayDravaRio6; for type 3, it opens PlayDravaRio4
 * with variant 10. For those same three types, no opens PlayDravaRio4 with a mapped variant.
 */
package com.dravario.activity.playgeekniu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.BaseActivity;

public class PlayDravaRio2 extends BaseActivity {
	/**
	 * Set in onCreate and read by PlayDravaRio4, which finishes this screen when its expert list
	 * arrives.
	 */
	public static PlayDravaRio2 instance;
	
	/**
	 * Question variant from the launching intent: PlayDravaRio1 passes 1 and PlayDravaRio5 passes 2.
	 * It decides where yes and no lead.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_two);
		
		instance = this;
		initViews();
	}
	
	private void initViews() {
		// getExtras() is null when the launching intent carries no extras, so callers must pass
		// type. A missing key inside present extras reads as 0.
		type = this.getIntent().getExtras().getInt("type");
		TextView yes = (TextView) findViewById(R.id.yes);
		TextView no = (TextView) findViewById(R.id.no);
		ImageView left = (ImageView) findViewById(R.id.left);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.yes:
			switch (type) {
			case 1:
				openActivity(PlayDravaRio3.class);
				break;
			case 2:
				openActivity(PlayDravaRio6.class);
				break;
			case 3:
				Intent intent = new Intent(this, PlayDravaRio4.class);
				intent.putExtra("type", 10);
				startActivity(intent);
				break;
			// Any type other than 1, 2 or 3 makes yes and no do nothing, leaving only the back
			// arrow active.
			default:
				break;
			}
			break;
		case R.id.left:
			finish();
			break;
		case R.id.no:
			// A no answer opens PlayDravaRio4 with a variant per type: 1 gives 1, 2 gives 7, and 3
			// gives 11.
			switch (type) {
			case 1:
				Intent intent1 = new Intent(this, PlayDravaRio4.class);
				intent1.putExtra("type", 1);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(this, PlayDravaRio4.class);
				intent2.putExtra("type", 7);
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(this, PlayDravaRio4.class);
				intent3.putExtra("type", 11);
				startActivity(intent3);
				break;
			default:
				break;
			}
			break;
		}
	}
}
