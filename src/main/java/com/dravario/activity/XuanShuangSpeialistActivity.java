/*
 * Collects a consultation or reward request from the user and posts it to the server with Volley.
 * onCreate calls initViews, which wires the three popup pickers to one shared item listener. It
 * reads the consult type and expert uid from the intent extras and restores cached field values
 * under a key built from both. It then adapts the title, hints and visible sections to the consult
 * type. Tapping the right header view validates the trimmed inputs and calls submitQuestion, whose
 * fastjson-parsed reply either shows an error or finishes the activity. onStop saves the picker
 * labels.
 */
package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.popup.ChooseCompanyStateMenu;
import com.dravario.popup.ChooseGroupNumberMenu;
import com.dravario.popup.ChooseProductTypeMenu;
import com.dravario.response.ErrorResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.Map;

public class XuanShuangSpeialistActivity extends BaseActivity {
	private Context context;
	private TextView productTypeView;
	private TextView companyStageView;
	private TextView groupNumberView;
	private ChooseProductTypeMenu productTypePicker;
	private ChooseCompanyStateMenu companyStagePicker;
	private ChooseGroupNumberMenu groupNumberPicker;
	private View.OnClickListener optionClickListener;
	
	/**
	 * Comes from the "type" extra and is sent as reward_type. Types 10, 11 and 12 need only the
	 * question and hide the reason section. Every other value, including 1 and 2, needs all four
	 * text fields.
	 */
	private int consultType;
	/**
	 * Comes from the "pro_uid" extra and is part of every cache key. Bundle.getLong gives 0 when
	 * the extra is absent, and in that case getParams leaves pro_uid out of the request.
	 */
	private long proUid;
	private EditText questionEdit,moneyEdit,timeEdit, locationEdit;
	private LinearLayout reasonLayout;
	private TextView rewardLabel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xuanshuang);
		// Set before initViews because the cache calls and picker show calls there pass this
		// context.
		context = this;
		initViews();
	}

	private void initViews() {
		productTypeView = (TextView) findViewById(R.id.company_type);
		companyStageView = (TextView) findViewById(R.id.company_stage);
		groupNumberView = (TextView) findViewById(R.id.company_number);
		reasonLayout = (LinearLayout) findViewById(R.id.xuanshuang_reason);
		productTypeView.setOnClickListener(this);
		companyStageView.setOnClickListener(this);
		groupNumberView.setOnClickListener(this);
		productTypePicker = new ChooseProductTypeMenu();
		companyStagePicker = new ChooseCompanyStateMenu();
		groupNumberPicker = new ChooseGroupNumberMenu();
		// All three popups anchor to the same scroll view, so they open relative to the whole form
		// rather than to the tapped field.
		productTypePicker.anchorView = findViewById(R.id.xuanshang_scrollview);
		companyStagePicker.anchorView = findViewById(R.id.xuanshang_scrollview);
		groupNumberPicker.anchorView = findViewById(R.id.xuanshang_scrollview);
		// One listener serves all three pickers. Each case writes a fixed label into the field
		// that owns that item and dismisses only that field's picker. An id no case handles leaves
		// everything unchanged.
		optionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_product_type_state1:
					productTypeView.setText("社交");
					productTypePicker.dismiss();
					break;
				case R.id.item_product_type_state2:
					productTypeView.setText("电商");
					productTypePicker.dismiss();
					break;
				case R.id.item_product_type_state3:
					productTypeView.setText("企业saas");
					productTypePicker.dismiss();
					break;
				case R.id.item_product_type_state4:
					productTypeView.setText("游戏");
					productTypePicker.dismiss();
					break;
				case R.id.item_product_type_state5:
					productTypeView.setText("020");
					productTypePicker.dismiss();
					break;
				case R.id.item_product_type_state6:
					productTypeView.setText("音视频");
					productTypePicker.dismiss();
					break;
				case R.id.item_product_type_state7:
					productTypeView.setText("其他");
					productTypePicker.dismiss();
					break;
				case R.id.item_company_state1:
					companyStageView.setText("概念期");
					companyStagePicker.dismiss();
					break;
				case R.id.item_company_state2:
					companyStageView.setText("初创期(A轮钱)");
					companyStagePicker.dismiss();
					break;
				case R.id.item_company_state3:
					companyStageView.setText("成长期(A轮及以后)");
					companyStagePicker.dismiss();
					break;
				case R.id.item_group_number_state1:
					groupNumberView.setText("无");
					groupNumberPicker.dismiss();
					break;
				case R.id.item_group_number_state2:
					groupNumberView.setText("1~2人");
					groupNumberPicker.dismiss();
					break;
				case R.id.item_group_number_state3:
					groupNumberView.setText("3~5人");
					groupNumberPicker.dismiss();
					break;
				case R.id.item_group_number_state4:
					groupNumberView.setText("5人以上");
					groupNumberPicker.dismiss();
					break;
				}
			}
		};
		// Both values must be read before the cache calls below, since they form the key. A
		// missing "type" extra reads as 0, which reaches the default case and so needs all four
		// fields on submit.
		consultType=getIntent().getExtras().getInt("type");
		proUid=getIntent().getExtras().getLong("pro_uid");
		LogStub.logVerbose("zhangsan", proUid+"pro_uid");
		TextView titleTextView=(TextView) findViewById(R.id.title);
		TextView titleHintTextView=(TextView) findViewById(R.id.hint);
		questionEdit=(EditText) findViewById(R.id.hope_question);
		moneyEdit=(EditText) findViewById(R.id.hope_money);
		timeEdit=(EditText) findViewById(R.id.hope_time);
		locationEdit=(EditText) findViewById(R.id.hope_location);
		rewardLabel=(TextView)findViewById(R.id.tv_xuanshuang);
		
		// restore drafts cached for this consult type and expert
		questionEdit.setText(SqliteStore.INSTANCE.getCache("XuanShuangSpeialistActivity"+consultType+proUid, "", questionEdit,context));
		// Each edit text is registered with CommonUtils under the same key as its restore call.
		// For type 1 and uid 42 the key is "XuanShuangSpeialistActivity142".
		CommonUtils.cacheEditTextOnChange(questionEdit, "XuanShuangSpeialistActivity"+consultType+proUid, "", questionEdit,context);
		timeEdit.setText(SqliteStore.INSTANCE.getCache("XuanShuangSpeialistActivity"+consultType+proUid, "", timeEdit,context));
		CommonUtils.cacheEditTextOnChange(timeEdit, "XuanShuangSpeialistActivity"+consultType+proUid, "", timeEdit,context);
		moneyEdit.setText(SqliteStore.INSTANCE.getCache("XuanShuangSpeialistActivity"+consultType+proUid, "", moneyEdit,context));
		CommonUtils.cacheEditTextOnChange(moneyEdit, "XuanShuangSpeialistActivity"+consultType+proUid, "", moneyEdit,context);
		locationEdit.setText(SqliteStore.INSTANCE.getCache("XuanShuangSpeialistActivity"+consultType+proUid, "", locationEdit,context));
		CommonUtils.cacheEditTextOnChange(locationEdit, "XuanShuangSpeialistActivity"+consultType+proUid, "", locationEdit,context);
		// The three picker labels are restored through the same getCache call as the edit texts,
		// but they are written back only in onStop.
		productTypeView.setText(SqliteStore.INSTANCE.getCache("XuanShuangSpeialistActivity"+consultType+proUid, "", productTypeView,context));
		groupNumberView.setText(SqliteStore.INSTANCE.getCache("XuanShuangSpeialistActivity"+consultType+proUid, "", groupNumberView,context));
		companyStageView.setText(SqliteStore.INSTANCE.getCache("XuanShuangSpeialistActivity"+consultType+proUid, "", companyStageView,context));
		
		switch (consultType) {
		case 1:
			questionEdit.setHint("向专家描述您的问题，例如：正在做一个食品O2O项目，面临技术选型的问题；考虑做外包，但对外包质量没信心，希望专家在技术团队搭建、技术选型方面给一些建议。");
			titleTextView.setText("悬赏技术专家");
			titleHintTextView.setText("请认真填写问题和信息，系统会根据您的问题及悬赏金额尝试寻找可以解决您问题的专家。");
			rewardLabel.setText("悬赏金额");
			break;
		// Unlike type 1, type 2 keeps the layout's own title hint text.
		case 2:
			questionEdit.setHint("请教专家的问题，例如：我在做一个装修类的APP产品，有1位技术合伙人，目前项目已经有了基于微信的产品雏形，请专家为我未来的技术方向把把脉。");
			titleTextView.setText("预约专家");
			rewardLabel.setText("悬赏金额");
			break;
		// Types 10 to 12 share one title hint and hide the reason layout. These are the same types
		// that onClick lets through with only a question.
		case 10:
			titleTextView.setText("方案定制");
			reasonLayout.setVisibility(View.GONE);
			titleHintTextView.setText("认真填写问题和信息，有助于您的问题得到更迅捷的解决。");
			questionEdit.setHint("请向专家描述您的项目，例如：想做一个移动端在线教育项目，已经有了明确的想法，也做了产品调研，但对技术建设不太懂，希望专家能够根据我的项目特点出一份技术建设方案。");
			break;
		case 11:
			titleTextView.setText("技术问诊");
			reasonLayout.setVisibility(View.GONE);
			titleHintTextView.setText("认真填写问题和信息，有助于您的问题得到更迅捷的解决。");
			questionEdit.setHint("向专家描述您面临的技术难题，例如：正在做一个食品外卖项目，数据量较大，近期系统经常出现崩溃现象，一直无法查清，希望专家帮我排查定位原因。");
			break;
		case 12:
			titleTextView.setText("技术教练");
			reasonLayout.setVisibility(View.GONE);
			titleHintTextView.setText("认真填写问题和信息，有助于您的问题得到更迅捷的解决。");
			questionEdit.setHint("向专家描述您的培训需求，例如：目前在做一个旅游O2O项目，已有一支技术团队，但普遍缺乏移动端经验，我自己也缺乏管理技术团队经验，导致技术开发运行不畅。希望专家能为我的团队做一次培训，并传授一些技术团队的管理要点。");
			break;
		default:
			break;
		}
		
		((ImageView) findViewById(R.id.left)).setOnClickListener(this);
		
		((TextView) findViewById(R.id.right)).setOnClickListener(this);
		// The project name from user config replaces the layout text only when it is non-empty.
		TextView myProject=(TextView) findViewById(R.id.myproject);
		String usrconf_project_name=SqliteStore.INSTANCE.getUserConfig("usrconf_project_name", context);
		if(!TextUtils.isEmpty(usrconf_project_name)){
			myProject.setText(usrconf_project_name);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Trimming means whitespace-only input counts as empty in the checks below.
			String question =questionEdit.getText().toString().trim();
			String money =moneyEdit.getText().toString().trim();
			String time =timeEdit.getText().toString().trim();
			String location =locationEdit.getText().toString().trim();
			
			// For these types, money, time and location may be empty strings, and they are still
			// sent as they are.
			if((consultType == 10) || (consultType == 11) || (consultType == 12)){
				if (TextUtils.isEmpty(question)) {
					showToast("请填写完整信息，让我们更好的为您服务。");
				} else {
					// The question is sent with a label prefix, not as typed.
					submitQuestion("咨询问题："+question, time, location, money);
				}
			}else{
				// Fields are checked in the order question, money, time, location. Each gap shows
				// the same toast and stops at the first one found.
				if (TextUtils.isEmpty(question)) {
					showToast("请填写完整信息，让我们更好的为您服务。");
				} else if (TextUtils.isEmpty(money)) {
					showToast("请填写完整信息，让我们更好的为您服务。");
				}  else if (TextUtils.isEmpty(time)) {
					showToast("请填写完整信息，让我们更好的为您服务。");
				} else if (TextUtils.isEmpty(location)) {
					showToast("请填写完整信息，让我们更好的为您服务。");
				} else {
					submitQuestion("咨询问题："+question, time, location, money);
				}
			}
			break;
			
		case R.id.company_type:
			productTypePicker.show(context, optionClickListener);
			break;
		case R.id.company_stage:
			companyStagePicker.show(context, optionClickListener);
			break;
		case R.id.company_number:
			groupNumberPicker.show(context, optionClickListener);
			break;
		}
	}
	@Override
	protected void onStop() {
		// The write key is the restore prefix with the view's id appended, the first argument is
		// empty, and the saved text is trimmed.
		super.onStop();
		// persist the picker selections for this consult type and expert
		SqliteStore.INSTANCE.setCache("", "XuanShuangSpeialistActivity"+consultType+proUid+productTypeView.getId(), productTypeView.getText().toString().trim(), context);
		SqliteStore.INSTANCE.setCache("", "XuanShuangSpeialistActivity"+consultType+proUid+groupNumberView.getId(), groupNumberView.getText().toString().trim(), context);
		SqliteStore.INSTANCE.setCache("", "XuanShuangSpeialistActivity"+consultType+proUid+companyStageView.getId(), companyStageView.getText().toString().trim(), context);
	}
	
	private void submitQuestion(final String question, final String expectTime, final String expectLocation, final String rewardPrice){
		// The loading indicator stays up until a failure branch dismisses it or a success branch
		// finishes the activity.
		showLoading();
		UidStringRequest rs = new UidStringRequest(Request.Method.POST, "https://api.service.example/pro/reward/new.json",
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						// An empty or non-JSON body counts as a failure, as when neither id comes back.
						if (JSON.isValidObject(response)) {
							handleResult(response);
						} else {
							showToast("失败");
							dismissLoading();
						}
					}
					// The reply is first parsed as ErrorResult, and any non-empty error_msg is
					// shown as the result. Otherwise it is parsed again as a generic object.
					// deal_id is checked before reward_id, so a reply carrying both is judged by
					// deal_id alone. A nonzero id clears the four fields, shows success and
					// finishes. An id that is present but zero does nothing more here.
					public void handleResult(String response){
						LogStub.logVerbose("zhangsan", "返回的内容"+response);
						ErrorResult errorresult = new ErrorResult();
						errorresult = JSONObject.parseObject(response, ErrorResult.class);
						if (!TextUtils.isEmpty(errorresult.error_msg)) {
							if (context != null)
								Toast.makeText(context, errorresult.error_msg, 2).show();
							dismissLoading();
						} else {
							JSONObject jsonObject = new JSONObject();
							jsonObject = JSON.parseObject(response);
		
							// fastjson's getLong returns null for an absent key, which is what
							// sends control on to the reward_id check.
							if (jsonObject.getLong("deal_id") != null) {
								if (jsonObject.getLong("deal_id") != 0) {
									showToast("成功");
									locationEdit.setText("");
									timeEdit.setText("");
									finish();
									questionEdit.setText("");
									moneyEdit.setText("");
								}
							} else if (jsonObject.getLong("reward_id") != null) {
								if (jsonObject.getLong("reward_id") != 0) {
									showToast("成功");
									locationEdit.setText("");
									timeEdit.setText("");
									questionEdit.setText("");
									moneyEdit.setText("");
									finish();
								}
							} else {
								showToast("失败");
								dismissLoading();
							}
						}
					}
				}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络连接失败");
						dismissLoading();
					}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("question", question);
				params.put("expect_time", expectTime);
				params.put("expect_location", expectLocation);
				params.put("reward_price", rewardPrice);
				params.put("reward_type", consultType+"");
				if(proUid !=0){
					params.put("pro_uid", proUid+"");
				}
				return params;
			}
		};
		// The request goes onto the inherited requestQueue, and both listeners run later on
		// Android's main thread.
		requestQueue.add(rs);
	
	}
}
