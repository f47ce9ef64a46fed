/*
 * Displays a specialist's profile from the serializable "result" extra: avatar, name, rating,
 * short description and a one-line summary built from company, position and years of work. When
 * both company and position are empty, the summary depends on who is looking. The logged-in owner
 * of the profile gets an edit prompt, and the info block becomes clickable. Anyone else sees a
 * fixed placeholder. A click on that block routes to login, profile completion or the
 * become-specialist screen, depending on the user's current state.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.response.SpeialistInfoResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.sqlite.SdkPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProInfoActivity extends BaseActivity {

	private Context context;
	
	/**
	 * Shared image loader instance; together with the avatar display options below it loads the
	 * specialist's picture asynchronously into the head view.
	 */
	private ImageLoader imageLoader=ImageLoader.getInstance();
    private DisplayImageOptions displayOptions=CommonUtils.avatarImageOptions();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pro_info);
		context = this;
		bindData();
	}

	private void bindData() {
		Intent intent=getIntent();
		// May be null, in which case every view keeps its layout defaults and the info block never
		// gets a click listener.
		SpeialistInfoResult speialistInfoResult=(SpeialistInfoResult)intent.getSerializableExtra("result");
		
		((ImageView) this.findViewById(R.id.left)).setOnClickListener(this);
		ImageView head=(ImageView)findViewById(R.id.specialist_head);
		TextView spe_desc=(TextView)findViewById(R.id.specialist_desc);
		TextView spe_name=(TextView)findViewById(R.id.specialists_name);
		TextView spe_ex=(TextView)findViewById(R.id.specialist_ex);
		LinearLayout layout=(LinearLayout)findViewById(R.id.speialist_info);
		RatingBar star=(RatingBar)findViewById(R.id.specialists_grade);
		if(speialistInfoResult!=null){
			imageLoader.displayImage(speialistInfoResult.pro_user_profile_pic, head, displayOptions);
			spe_name.setText(speialistInfoResult.pro_username);
			// With a work time the summary is company, position and years joined by spaces, e.g.
			// company "A", position "B", work time "5" gives "A B 5年工作经验".
			if(!TextUtils.isEmpty(speialistInfoResult.pro_work_time)){
				spe_desc.setText(speialistInfoResult.pro_company+" "+speialistInfoResult.pro_position+" "+speialistInfoResult.pro_work_time+"年工作经验");
			}else{
				spe_desc.setText(speialistInfoResult.pro_company+" "+speialistInfoResult.pro_position);
				// Only when both parts are empty is the company/position text just set above
				// replaced.
				if(TextUtils.isEmpty(speialistInfoResult.pro_company)&&TextUtils.isEmpty(speialistInfoResult.pro_position)){
					if (UserProfileChecker.isUserLoggedIn(context)) {
						// The login check comes first, so the stored uid is read only for a
						// logged-in user; only a match with the profile's uid shows the edit
						// prompt.
						if(speialistInfoResult.uid==Long.parseLong(SdkPreferences.getUid(context))){
							spe_desc.setText(new SpannableStringBuilder("完善信息，增加约见几率现在就去").append(Html.fromHtml("<font color=#1fa196>编辑</font>")));
							// This is the only place the info block gets a listener, so the
							// speialist_info case in onClick fires only for the profile owner with
							// empty company and position.
							layout.setOnClickListener(this);
						}else{
							spe_desc.setText("这个专家比较神秘");
						}
					}else{
						spe_desc.setText("这个专家比较神秘");
					}
				}
			}
			star.setRating(speialistInfoResult.evaluate_rate);
			spe_ex.setText(speialistInfoResult.pro_short_desc);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.speialist_info:
			if (!UserProfileChecker.isUserLoggedIn(context)) {
				openActivity(LoginMobileActivity.class);
			} else if (!UserProfileChecker.isProfileComplete(context)) {
				Intent profileIntent = new Intent(context, MineInfoActivity.class);
				profileIntent.putExtra("type", 0);
				context.startActivity(profileIntent);
			} else {
				openActivity(BecomeSpeialistActivity.class);
			}
			break;
		}
	}


}
