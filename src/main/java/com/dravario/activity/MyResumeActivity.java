/*
 * Shows the user's resume as two lists, work experience and education. It sends the user to
 * AddWorkExperienceActivity to add or edit entries. loadResume runs on every onResume, so
 * returning from the editor re-fetches the resume and rebuilds both adapters. The parsed resume
 * goes to the editor whole, together with a type (2 for work, 3 for education), a from value (0
 * when adding, equal to the type when editing) and, for edits, the tapped position. Adding needs a
 * complete profile; otherwise MineInfoActivity opens with the stored user.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.EduExperienceAdapter;
import com.dravario.adapter.WorkExperienceAdapter;
import com.dravario.response.MyResumeResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

public class MyResumeActivity extends BaseActivity {

	private Context context;

	/**
	 * Null until the first reply parses, and null again after a failed parse. The editor then
	 * receives whatever value is here at click time.
	 */
	private MyResumeResult resume;
	private long loadId = 0;
	private ListView workList;
	private ListView eduList;
	/**
	 * The resume container is made visible only after loadResume gets a reply or an error.
	 */
	private LinearLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_resume);

		context = this;
		initViews();
	}

	/**
	 * Reloading on every resume keeps both lists current after the editor screens return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadResume();
	}

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		leftImg.setOnClickListener(this);
		content = (LinearLayout) findViewById(R.id.ly_myresume);
		LinearLayout addWorkExperiences = (LinearLayout) findViewById(R.id.add_work_experiences);
		LinearLayout addEduExperiences = (LinearLayout) findViewById(R.id.add_edu_experiences);
		addWorkExperiences.setOnClickListener(this);
		addEduExperiences.setOnClickListener(this);

		workList = (ListView) findViewById(R.id.work_experience);
		eduList = (ListView) findViewById(R.id.edu_experience);
		workList.setSelector(new ColorDrawable(Color.TRANSPARENT));

		workList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// The inherited extras bundle is refilled on each click, overwriting only the keys
				// set here.
				extras.putSerializable("result", resume);
				extras.putInt("position", position);
				extras.putInt("type", 2);
				extras.putInt("from", 2);
				openActivity(AddWorkExperienceActivity.class, extras);
			}
		});
		eduList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				extras.putSerializable("result", resume);
				extras.putInt("position", position);
				extras.putInt("type", 3);
				extras.putInt("from", 3);
				openActivity(AddWorkExperienceActivity.class, extras);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.add_work_experiences:
				// An incomplete profile redirects to profile editing instead of opening the
				// experience editor.
				if (!UserProfileChecker.isProfileComplete(context)) {
					Intent intent = new Intent(context, MineInfoActivity.class);
					extras.putSerializable("result",
							SqliteStore.INSTANCE.getThisUser(context));
					// Here the bundle is nested under the "result" extra and started directly,
					// rather than through openActivity.
					intent.putExtra("result", extras);
					startActivity(intent);
				} else {
					extras.putSerializable("result", resume);
					extras.putInt("type", 2);
					extras.putInt("from", 0);
					openActivity(AddWorkExperienceActivity.class, extras);
				}
				break;

			case R.id.add_edu_experiences:
				if (!UserProfileChecker.isProfileComplete(context)) {
					Intent intent = new Intent(context, MineInfoActivity.class);
					extras.putSerializable("result",
							SqliteStore.INSTANCE.getThisUser(context));
					intent.putExtra("result", extras);
					startActivity(intent);
				} else {
					extras.putSerializable("result", resume);
					extras.putInt("type", 3);
					extras.putInt("from", 0);
					openActivity(AddWorkExperienceActivity.class, extras);
				}
				break;
		}
	}

	private void loadResume() {

		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.talent.example/resume/get.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String responseStr = response.toString();
						LogStub.logVerbose("appdev", responseStr);

						ResponseParser.setContext(context);
						resume = (MyResumeResult) ResponseParser.parseResponse(
								ServiceMap.MYRESUME, responseStr);
						// The raw response is stored before the null check, so it is saved even
						// when it does not parse.
						SdkPreferences.setResume(context, responseStr);
						if (resume != null) {
							// Fresh adapters are created on every load, so edits made in the
							// editor show up after onResume.
							WorkExperienceAdapter workAdapter = new WorkExperienceAdapter(
									context);
							EduExperienceAdapter eduAdapter = new EduExperienceAdapter(
									context);

							workAdapter.setExperiences(resume.workExperiences);
							eduAdapter.setExperiences(resume.eduExperiences);
							workList.setAdapter(workAdapter);
							eduList.setAdapter(eduAdapter);

						}// result not null
						dismissLoading();
						content.setVisibility(View.VISIBLE);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络连接失败");
						dismissLoading();
						content.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = ApiClient.buildParamMap();
				return map;
			}
		});
	}

}
