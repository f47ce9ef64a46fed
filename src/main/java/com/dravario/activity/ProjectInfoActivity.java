package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.dravario.R;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Job detail screen keyed by the "id" extra.
 */
public class ProjectInfoActivity extends BaseActivity {

	private Context context;
	private String jobId;

	private ImageLoader imageLoader=ImageLoader.getInstance();
    private DisplayImageOptions displayOptions=CommonUtils.avatarImageOptions();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_job_info);
		
		context =  this;
		ShareSDK.initSDK(this);
		((ImageView) findViewById(R.id.left)).setOnClickListener(this);

		// getExtras() is dereferenced directly, so the launching intent must carry extras
		// containing "id".
		Bundle tBundle = getIntent().getExtras();
		jobId = tBundle.getString("id");
		if (!TextUtils.isEmpty(jobId)) {
			
		}
	}

	
}
