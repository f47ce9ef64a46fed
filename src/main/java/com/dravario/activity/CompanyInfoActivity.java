/*
 * Loads, edits and saves the company tied to the stored user. companyId, read once from the user
 * in onCreate, picks the mode. A non-zero id loads the company and saves through the update call.
 * 0 leaves the form empty and saves through the create call. The product type is chosen on
 * ProjectTypeActivity and comes back through onActivityResult. A save that returns a non-zero
 * company_id writes the id and name back to the stored user and to usrconf_project_name, then
 * closes the screen.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.domain.CompanyBaseInfo;
import com.dravario.response.CompanyShowResult;
import com.dravario.response.CreateProjectResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

/**
 * The user's company (project): shown when the stored user has a company_id, otherwise created
 * here. Saving stores the company on the user, so a job can be posted afterwards.
 */
public class CompanyInfoActivity extends BaseActivity {

	/**
	 * Request code of the type picker; onActivityResult ignores results with any other code.
	 */
	private static final int REQUEST_TYPE = 100;

	private Context context;
	private UserShowResult user;
	/**
	 * 0 means no company yet. The value is never changed while the screen is open, and a
	 * successful create closes the screen.
	 */
	private long companyId;
	private ImageView logoView;
	private EditText nameInput;
	private TextView typeView;
	private EditText locationInput;
	private EditText financingInput;
	private EditText advantageInput;
	private EditText shortDescInput;
	private EditText descInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_company_info);
		context = this;
		user = SqliteStore.INSTANCE.getThisUser(context);
		// A missing stored user counts as having no company, so the screen opens in create mode.
		companyId = user == null ? 0 : user.company_id;
		initViews();
		if (companyId != 0) {
			loadCompany();
		}
	}

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView rightView = (TextView) findViewById(R.id.right);
		TextView fixView = (TextView) findViewById(R.id.fix);
		logoView = (ImageView) findViewById(R.id.logo);
		nameInput = (EditText) findViewById(R.id.company_name);
		typeView = (TextView) findViewById(R.id.company_product_type);
		locationInput = (EditText) findViewById(R.id.company_location);
		financingInput = (EditText) findViewById(R.id.company_financing);
		advantageInput = (EditText) findViewById(R.id.company_advantage);
		shortDescInput = (EditText) findViewById(R.id.company_short_desc);
		descInput = (EditText) findViewById(R.id.company_desc);
		// The title follows the mode: my project when a company exists, create project otherwise.
		titleView.setText(companyId != 0 ? "我的项目" : "创建项目");
		leftImg.setOnClickListener(this);
		rightView.setOnClickListener(this);
		fixView.setOnClickListener(this);
		typeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.company_product_type:
			openActivityForResult(ProjectTypeActivity.class, null, REQUEST_TYPE);
			break;
		case R.id.fix:
			// The full edit screen of an existing company; the create screen otherwise.
			openActivity(companyId != 0 ? PublishActivity.class : CreateCompanyActivity.class);
			break;
		case R.id.right:
			String name = nameInput.getText().toString().trim();
			// Only the name is required; every other field may be sent empty.
			if (TextUtils.isEmpty(name)) {
				showToast("请输入项目名称");
				break;
			}
			saveCompany(name);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, keeps the previous type text.
		if (requestCode == REQUEST_TYPE && resultCode == RESULT_OK && data != null) {
			// The picker returns its label under "title", and saveCompany sends that text as
			// company_type.
			typeView.setText(data.getStringExtra("title"));
		}
	}

	private void showCompany(CompanyBaseInfo info) {
		// An empty logo URL leaves the ImageView as the layout draws it.
		if (!TextUtils.isEmpty(info.company_logo)) {
			imageLoader.displayImage(info.company_logo, logoView, CommonUtils.defaultImageOptions());
		}
		nameInput.setText(info.company_name);
		typeView.setText(info.company_type);
		locationInput.setText(info.location);
		financingInput.setText(info.company_stage);
		advantageInput.setText(info.company_advantage);
		shortDescInput.setText(info.company_short_desc);
		descInput.setText(info.company_desc);
	}

	private void loadCompany() {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/company/show.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						LogStub.logVerbose("devlog", response);
						ResponseParser.setContext(context);
						CompanyShowResult result = (CompanyShowResult) ResponseParser.parseResponse(
								ServiceMap.COMPANYSHOW, response);
						// A reply without companyBaseInfo leaves the form empty and shows no
						// message.
						if (result != null && result.companyBaseInfo != null) {
							showCompany(result.companyBaseInfo);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						showToast("网络连接失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = ApiClient.buildParamMap();
				map.put("company_id", companyId + "");
				return map;
			}
		});
	}

	private void saveCompany(final String name) {
		// Read on the main thread when the button is tapped and captured as finals, because
		// getParams runs later, when Volley sends the request.
		final String type = typeView.getText().toString().trim();
		final String location = locationInput.getText().toString().trim();
		final String stage = financingInput.getText().toString().trim();
		final String advantage = advantageInput.getText().toString().trim();
		final String shortDesc = shortDescInput.getText().toString().trim();
		final String desc = descInput.getText().toString().trim();
		// The same form posts to update when a company exists and to create otherwise; only update
		// carries company_id.
		String path = companyId != 0 ? "/company/update.json" : "/company/create.json";
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example" + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						LogStub.logVerbose("devlog", response);
						ResponseParser.setContext(context);
						CreateProjectResult result = (CreateProjectResult) ResponseParser.parseResponse(
								ServiceMap.CREATEPROJECT, response);
						// A company_id of 0 in the reply counts as a failed save: no toast is
						// shown and the screen stays open.
						if (result != null && result.company_id != 0) {
							// Without a stored user, only the config entry is written.
							if (user != null) {
								user.company_id = result.company_id;
								user.company_name = name;
								// Storing the new id means the next opening of this screen starts
								// in update mode and loads the company.
								SqliteStore.INSTANCE.setUser(user, context);
							}
							SqliteStore.INSTANCE.setUserConfig("usrconf_project_name", name, context);
							showToast("保存成功");
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						showToast("网络连接失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = ApiClient.buildParamMap();
				if (companyId != 0) {
					map.put("company_id", companyId + "");
				}
				map.put("company_name", name);
				map.put("company_type", type);
				map.put("location", location);
				map.put("company_stage", stage);
				map.put("company_advantage", advantage);
				map.put("company_short_desc", shortDesc);
				map.put("company_desc", desc);
				return map;
			}
		});
	}
}
