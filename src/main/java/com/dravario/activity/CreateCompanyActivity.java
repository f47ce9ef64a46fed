/*
 * Shows the create-company layout as the screen content. It also holds an image loader and avatar
 * display options, but onCreate binds no views to them.
 */
package com.dravario.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.dravario.R;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("WrongViewCast")
public class CreateCompanyActivity extends BaseActivity {
	/** 图片 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = CommonUtils
			.avatarImageOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_company);
	}
}
