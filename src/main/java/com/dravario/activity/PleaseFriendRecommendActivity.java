package com.dravario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.response.JobInfoResult;

/**
 * 请好友推荐: hands the job on to a recent chat or to friends picked from the contacts. Both
 * screens finish this one through instance once the card is sent.
 */
public class PleaseFriendRecommendActivity extends BaseActivity {

	public static PleaseFriendRecommendActivity instance;
	private JobInfoResult jobInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_please_recommend);
		instance = this;
		jobInfo = (JobInfoResult) extras.getSerializable("result");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.lately).setOnClickListener(this);
		findViewById(R.id.constacts).setOnClickListener(this);
		if (jobInfo != null) {
			((TextView) findViewById(R.id.job_name)).setText("求推荐：" + jobInfo.job_title);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lately:
			// 最近聊天
			extras.putSerializable("result", jobInfo);
			openActivity(LatelyConversationActivity.class, extras);
			break;
		case R.id.constacts:
			// 选择好友
			extras.putSerializable("result", jobInfo);
			openActivity(ConstactActivity.class, extras);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
