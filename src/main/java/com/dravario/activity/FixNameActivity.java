package com.dravario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.response.UserShowResult;

import de.greenrobot.event.EventBus;

public class FixNameActivity extends BaseActivity {
	private EditText etName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fixname);

		initViews();
	}

	private void initViews() {
		EventBus.getDefault().register(this);
		String name = extras.getString("name");

		TextView rightTv = (TextView) findViewById(R.id.right);
		ImageView leftiv = (ImageView) findViewById(R.id.left);
		etName = (EditText) findViewById(R.id.fix_name);
		if (!TextUtils.isEmpty(name))
			etName.setText(name);

		rightTv.setOnClickListener(this);
		leftiv.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.left:
			finish();
			break;
		case R.id.right:
			if (!TextUtils.isEmpty(etName.getText().toString())) {
				finish();
			} else {
				showTips("请给小美我一个名字吧", R.id.fix_show);
			}
			break;
		}
	}

	public void onEvent(UserShowResult result) {
	}
}
