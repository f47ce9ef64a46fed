/*
 * Shows a fixed authentication page; its only action is the back arrow, which BaseActivity.onClick
 * turns into finish().
 */
package com.dravario.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.dravario.R;

/**
 * The specialist authentication page opened from the booking form; it only shows its layout.
 */
public class DravaRioAuthenticationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dravario_authentication);
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		leftImg.setOnClickListener(this);
	}
}
