/*
 * A three-option menu built like PlayDravaRio6: onCreate sets the layout, stores the instance
 * statically and wires the back arrow and options to this activity's onClick. The switch on view
 * id finishes the screen for the arrow and otherwise starts another activity with an integer type
 * extra.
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
 * Three options: the first two open PlayDravaRio2 with type 3, and the third opens PlayDravaRio4
 * with type 9.
 */
public class PlayDravaRio7 extends BaseActivity {
	
	/**
	 * Overwritten by each onCreate, so it holds the latest instance.
	 */
	public static PlayDravaRio7 instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_seven);
		
		instance = this;
		initViews();
	}

	/**
	 * Called once from onCreate, after the layout is set, so every lookup finds its view.
	 */
	private void initViews() {
		TextView yanfa = (TextView) findViewById(R.id.yanfa);
		TextView gongsi = (TextView) findViewById(R.id.gongsi);
		TextView jihua = (TextView) findViewById(R.id.jihua);
		ImageView back = (ImageView) findViewById(R.id.left);
	
		back.setOnClickListener(this);
		yanfa.setOnClickListener(this);
		gongsi.setOnClickListener(this);
		jihua.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		// yanfa and gongsi build identical intents, so the started screen receives the same extras
		// whichever one was tapped.
		case R.id.yanfa: {
			Intent mIntent = new Intent(PlayDravaRio7.this, PlayDravaRio2.class);		
			mIntent.putExtra("type", 3);
			startActivity(mIntent);
		}
			break;
		case R.id.gongsi: {
			Intent mIntent = new Intent(PlayDravaRio7.this, PlayDravaRio2.class);		
			mIntent.putExtra("type", 3);
			startActivity(mIntent);
		}
			break;
		// Unlike the two cases above, this one targets PlayDravaRio4 and passes its own type value.
		case R.id.jihua: {
			Intent mIntent = new Intent(PlayDravaRio7.this, PlayDravaRio4.class);		
			mIntent.putExtra("type", 9);
			startActivity(mIntent);
		}
			break;
			
		}
	}
}
