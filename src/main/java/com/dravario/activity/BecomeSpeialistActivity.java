/*
 * Shows and sends the specialist application form. onCreate first fills name, position and company
 * from the stored user. If an earlier reply is kept in SdkPreferences, its pro_data then
 * overwrites all eight fields and its review state is shown. Tapping right checks that all eight
 * trimmed fields are filled and posts them. A reply that parses is kept raw, so the next opening
 * shows it, and then the screen closes. The avatar cannot be edited here: tapping it offers to
 * open CreateMeActivity.
 */
package com.dravario.activity;

import android.content.Context;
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
import com.dravario.dialog.AboutSpecialistDialog;
import com.dravario.dialog.DialogUtil;
import com.dravario.domain.Speialist;
import com.dravario.response.BecomeSpeialistResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

/**
 * The specialist application form. Sending it stores the reply's apply_state under
 * "usrconf_speialist", which starts PollingManager's review poll.
 */
public class BecomeSpeialistActivity extends BaseActivity {

	/**
	 * The activity itself, kept for the listeners and store calls that need a Context.
	 */
	private Context context;
	private TextView statusView;
	private ImageView headView;
	private EditText nameInput;
	private EditText positionInput;
	private EditText companyInput;
	private EditText workInput;
	private EditText locationInput;
	private EditText timeInput;
	private EditText payInput;
	private EditText descInput;
	/**
	 * Kept in a field so the dialog's own yes listener can dismiss it.
	 */
	private AboutSpecialistDialog aboutDialog;
	/**
	 * Set in showApplication; getParams later sends its profile picture URL with the application.
	 */
	private UserShowResult user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_become_speialist);
		context = this;
		initViews();
		showApplication();
	}

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		TextView rightView = (TextView) findViewById(R.id.right);
		TextView whatView = (TextView) findViewById(R.id.what_speialist);
		statusView = (TextView) findViewById(R.id.tv_status);
		headView = (ImageView) findViewById(R.id.become_sp_head);
		nameInput = (EditText) findViewById(R.id.become_speialist_name);
		positionInput = (EditText) findViewById(R.id.become_speialist_position);
		companyInput = (EditText) findViewById(R.id.become_speialist_company);
		workInput = (EditText) findViewById(R.id.become_speialist_work);
		locationInput = (EditText) findViewById(R.id.become_speialist_location);
		timeInput = (EditText) findViewById(R.id.become_speialist_time);
		payInput = (EditText) findViewById(R.id.become_speialist_pay);
		descInput = (EditText) findViewById(R.id.become_speialist_desc);
		leftImg.setOnClickListener(this);
		rightView.setOnClickListener(this);
		whatView.setOnClickListener(this);
		headView.setOnClickListener(this);
	}

	/**
	 * Fills the form from the stored user, then from the last application the review poll saved.
	 */
	private void showApplication() {
		// Null when no user is stored; the form then stays empty unless a saved reply exists.
		user = SqliteStore.INSTANCE.getThisUser(context);
		if (user != null) {
			if (!TextUtils.isEmpty(user.user_profile_pic)) {
				imageLoader.displayImage(user.user_profile_pic, headView, CommonUtils.avatarImageOptions());
			}
			nameInput.setText(user.username);
			positionInput.setText(user.position);
			companyInput.setText(user.company_name);
		}
		// Raw JSON of the last reply, written in sendApplication; empty means no reply is stored
		// and the form keeps the user's values.
		String saved = SdkPreferences.getSpecialist(context);
		if (TextUtils.isEmpty(saved)) {
			return;
		}
		// Parsed with the same ServiceMap entry as a fresh reply, so the stored string must keep
		// that format; a null result leaves the form as the user filled it.
		BecomeSpeialistResult result = (BecomeSpeialistResult) ResponseParser.parseResponse(
				ServiceMap.BECOMESPEIALIST, saved);
		if (result == null) {
			return;
		}
		// 1, 2 and 3 show under review, approved and rejected, and 3 adds the server's remark, or
		// nothing when the remark is null. Any other value, for example 0, leaves the layout's
		// status text.
		switch (result.apply_state) {
		case 1:
			statusView.setText("审核中");
			break;
		case 2:
			statusView.setText("审核通过");
			break;
		case 3:
			statusView.setText("审核未通过：" + (result.remark == null ? "" : result.remark));
			break;
		}
		Speialist pro = result.pro_data;
		if (pro != null) {
			nameInput.setText(pro.pro_username);
			positionInput.setText(pro.pro_position);
			companyInput.setText(pro.pro_company);
			workInput.setText(pro.pro_work_time);
			locationInput.setText(pro.pro_location);
			timeInput.setText(pro.avaliable_time);
			payInput.setText(pro.pay_account);
			descInput.setText(pro.pro_desc);
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the left button (finish) before this screen's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.what_speialist:
			DialogUtil.showSpecialistHintDialog(this).show();
			break;
		case R.id.become_sp_head:
			// A specialist shows with the profile's avatar; "yes" goes to change it.
			aboutDialog = DialogUtil.createAboutSpecialistDialog(context, this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aboutDialog.dismiss();
					openActivity(CreateMeActivity.class);
				}
			});
			aboutDialog.show();
			break;
		case R.id.right:
			// The order matters: getParams reads these values by index, from 0 as pro_username
			// through 7 as pro_desc.
			String[] values = { text(nameInput), text(positionInput), text(companyInput), text(workInput),
					text(locationInput), text(timeInput), text(payInput), text(descInput) };
			for (String value : values) {
				// Stops at the first empty field with a single toast, so nothing is sent until all
				// eight fields are filled.
				if (TextUtils.isEmpty(value)) {
					showToast("请填写完整的专家信息");
					return;
				}
			}
			sendApplication(values);
			break;
		}
	}

	private String text(EditText input) {
		return input.getText().toString().trim();
	}

	private void sendApplication(final String[] values) {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/pro/apply.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						LogStub.logVerbose("devlog", response);
						ResponseParser.setContext(context);
						BecomeSpeialistResult result = (BecomeSpeialistResult) ResponseParser.parseResponse(
								ServiceMap.BECOMESPEIALIST, response);
						// A null parse shows no toast and keeps the screen open, so the user can
						// send again.
						if (result != null) {
							SdkPreferences.setSpecialist(context, response);
							// Stored as text, e.g. apply_state 1 is stored as "1".
							SqliteStore.INSTANCE.setUserConfig("usrconf_speialist", "" + result.apply_state, context);
							showToast("申请已提交，请等待审核");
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
				map.put("pro_username", values[0]);
				map.put("pro_position", values[1]);
				map.put("pro_company", values[2]);
				map.put("pro_work_time", values[3]);
				map.put("pro_location", values[4]);
				map.put("avaliable_time", values[5]);
				map.put("pay_account", values[6]);
				map.put("pro_desc", values[7]);
				// The key is left out when the picture is null, and the server then gets no avatar
				// with the application.
				if (user != null && user.user_profile_pic != null) {
					map.put("pro_user_profile_pic", user.user_profile_pic);
				}
				return map;
			}
		});
	}
}
