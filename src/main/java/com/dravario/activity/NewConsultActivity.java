/*
 * Form that creates or edits a consult item. When the extras hold a serialized ItemList under
 * "speialistpublic", the fields are prefilled, the title and action switch to update wording and a
 * delete button appears. The action button checks six fields in order and posts them to either the
 * update or the new endpoint. The two type fields can only be filled through two popup menus that
 * share one click listener. On success the activity returns RESULT_OK with extra "tag" set to 1
 * for a save or 2 for a delete, then finishes.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.popup.ChooseConsultTypeMenu;
import com.dravario.popup.ChooseSkillTypeMenu;
import com.dravario.domain.ItemList;
import com.dravario.response.ErrorResult;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;

import java.util.Map;

/** 创建修改专题页面 */
public class NewConsultActivity extends BaseActivity {
	private EditText nameEdit;
	private EditText priceEdit;
	private EditText timeEdit;
	private EditText descEdit;
	private TextView consultTypeText;
	private TextView skillTypeText;
	/**
	 * Null means create mode. When set, it selects the update endpoint, adds item_id to the
	 * request and enables delete.
	 */
	private ItemList item;
	private ChooseSkillTypeMenu skillTypeMenu;
	private ChooseConsultTypeMenu consultTypeMenu;
	private Context context;
	private View.OnClickListener menuClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_consult);
		this.context = this;
		initViews();
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.title);
		this.nameEdit = (EditText) findViewById(R.id.speialist_name);
		this.priceEdit = (EditText) findViewById(R.id.speialist_price);
		this.timeEdit = (EditText) findViewById(R.id.speialist_time);
		this.consultTypeText = (TextView) findViewById(R.id.speialist_skill_type);
		this.skillTypeText = (TextView) findViewById(R.id.speialist_consult_skill_type);
		this.descEdit = (EditText) findViewById(R.id.speialist_question_desc);
		Button removeProjectBtn = (Button) findViewById(R.id.remove_project);
		removeProjectBtn.setOnClickListener(this);
		ImageView leftBtn = (ImageView) findViewById(R.id.left);
		leftBtn.setOnClickListener(this);
		TextView rightText = (TextView) findViewById(R.id.right);
		rightText.setOnClickListener(this);
		// extras comes from BaseActivity. Whether item is null decides every mode-dependent branch
		// that follows.
		this.item = (ItemList) extras.getSerializable("speialistpublic");
		if (item != null) {
			this.nameEdit.setText(item.item_name);
			// Numeric fields are joined to an empty string to turn them into text for the
			// EditText.
			this.priceEdit.setText(item.item_price + "");
			this.timeEdit.setText(item.item_period + "");
			this.consultTypeText.setText(item.item_type);
			this.skillTypeText.setText(item.tech_type);
			this.descEdit.setText(item.item_desc);
			rightText.setText("更新");
			removeProjectBtn.setVisibility(View.VISIBLE);
			titleText.setText("更新话题");
		} else {
			removeProjectBtn.setVisibility(View.GONE);
		}
		// This must run after the lookups above, because it attaches listeners to consultTypeText
		// and skillTypeText.
		initListeners();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Every value is trimmed, so input of only spaces counts as empty. Checks run in order
			// (name, price, time, consult type, skill type, description), and only the first empty
			// field is reported. Price and time are sent as typed, without being parsed.
			String name = this.nameEdit.getText().toString().trim();
			String price = this.priceEdit.getText().toString().trim();
			String time = this.timeEdit.getText().toString().trim();
			String consultType = this.consultTypeText.getText().toString().trim();
			String skillType = this.skillTypeText.getText().toString().trim();
			String questionDesc = this.descEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showToast("请输入主题");
				return;
			} else if (TextUtils.isEmpty(price)) {
				showToast("请输入价格");
				return;
			} else if (TextUtils.isEmpty(time)) {
				showToast("请输入大约时长");
				return;
			} else if (TextUtils.isEmpty(consultType)) {
				showToast("请选择咨询类型");
				return;
			} else if (TextUtils.isEmpty(skillType)) {
				showToast("请选择技术类型");
				return;
			} else if (TextUtils.isEmpty(questionDesc)) {
				showToast("请输入描述");
				return;
			} else {
				submitItem(name, consultType, skillType, price, time, questionDesc);
			}
			break;
		// This id is bound to consultTypeText, so it opens the consult-type menu. The next case is
		// bound to skillTypeText.
		case R.id.speialist_skill_type:
			this.consultTypeMenu.show(context, this.menuClickListener);
			break;
		case R.id.speialist_consult_skill_type:
			this.skillTypeMenu.show(context, this.menuClickListener);
			break;
		// The delete button is visible only in edit mode, so item is set whenever this case runs.
		case R.id.remove_project:
			removeItem(this.item.item_id);
			break;
		default:
			break;
		}
	}

	private void initListeners() {
		this.consultTypeText.setOnClickListener(this);
		this.skillTypeText.setOnClickListener(this);
		ScrollView scrollView = (ScrollView) findViewById(R.id.consult_scrollview);
		this.skillTypeMenu = new ChooseSkillTypeMenu();
		this.consultTypeMenu = new ChooseConsultTypeMenu();
		// Both menus anchor to the form's scroll view.
		this.consultTypeMenu.anchorView = scrollView;
		this.skillTypeMenu.anchorView = scrollView;
		// One listener serves both menus. Consult-type ids 1 to 4 write consultTypeText and close
		// that menu; skill ids 1 to 7 write skillTypeText and close the skill menu.
		this.menuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_consult_type_state1:
					consultTypeText.setText("管理");
					consultTypeMenu.dismiss();
					break;
				case R.id.item_consult_type_state2:
					consultTypeText.setText("架构");
					consultTypeMenu.dismiss();
					break;
				case R.id.item_consult_type_state3:
					consultTypeText.setText("交流");
					consultTypeMenu.dismiss();
					break;				
				case R.id.item_consult_type_state4:
					consultTypeText.setText("其他");
					consultTypeMenu.dismiss();
					break;
				// 技术类型
				case R.id.item_consult_skill_state1:
					skillTypeText.setText("前端");
					skillTypeMenu.dismiss();
					break;
				case R.id.item_consult_skill_state2:
					skillTypeText.setText("后端");
					skillTypeMenu.dismiss();
					break;
				case R.id.item_consult_skill_state3:
					skillTypeText.setText("移动互联网");
					skillTypeMenu.dismiss();
					break;
				case R.id.item_consult_skill_state4:
					skillTypeText.setText("JAVA");
					skillTypeMenu.dismiss();
					break;
				case R.id.item_consult_skill_state5:
					skillTypeText.setText("PHP");
					skillTypeMenu.dismiss();
					break;
				case R.id.item_consult_skill_state6:
					skillTypeText.setText("C/C++");
					skillTypeMenu.dismiss();
					break;
				case R.id.item_consult_skill_state7:
					skillTypeText.setText("其他");
					skillTypeMenu.dismiss();
					break;
				default:
					break;
				}
			}
		};
	}

	private void submitItem(final String name, final String type, final String skillType, final String price, final String time, final String desc) {
		showLoading();
		// The URL depends only on whether an item is being edited.
		String url = "";
		if (this.item != null) {
			url = "https://api.consult.example/pro/item/update.json";
		} else {
			url = "https://api.consult.example/pro/item/new.json";
		}
		UidStringRequest request = new UidStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Every response is first read as ErrorResult. A non-empty error_msg is shown and
				// loading is hidden; otherwise the body is read again to get item_id.
				ErrorResult errorResult = JSONObject.parseObject(response, ErrorResult.class);
				String errorMsg = errorResult.error_msg;
				if (!TextUtils.isEmpty(errorMsg)) {
					if (context != null) {
						Toast.makeText(context, errorResult.error_msg, 2).show();
					}
					dismissLoading();
				} else {
					JSONObject content = JSON.parseObject(response);
					Long itemId = content.getLong("item_id");
					// For example, {"item_id":42} shows a success toast, returns tag 1 and
					// finishes without hiding loading. {"item_id":0} shows a failure toast and
					// hides loading, so the form stays open.
					if (itemId != 0) {
						if (item != null) {
							showToast("更新成功");
						} else {
							showToast("发布成功");
						}
						Intent data = new Intent();
						data.putExtra("tag", 1);
						setResult(RESULT_OK, data);
						finish();
					} else {
						if (item != null) {
							showToast("更新失败");
						} else {
							showToast("发布失败");
						}
						dismissLoading();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure shows a network toast and hides loading, so the user can
				// submit again.
				showToast("网络连接失败");
				dismissLoading();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this while building the POST body. The shared base map from
				// ApiClient gets item_id only when editing, then the six form values.
				Map<String, String> params = ApiClient.buildParamMap();
				if (item != null) {
					params.put("item_id", item.item_id + "");
				}
				params.put("item_name", name);
				params.put("item_type", type);
				params.put("tech_type", skillType);
				params.put("item_price", price);
				params.put("item_period", time);
				params.put("item_desc", desc);
				return params;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * No loading view is shown for a delete. A "result" of true returns tag 2 and finishes; false
	 * leaves the form open.
	 */
	private void removeItem(final long itemId) {
		UidStringRequest request = new UidStringRequest(Request.Method.POST, "https://api.consult.example/pro_item/remove.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject content = JSON.parseObject(response);
				boolean isSuccess = content.getBoolean("result");
				if (isSuccess) {
					showToast("删除成功");
					Intent data = new Intent();
					data.putExtra("tag", 2);
					setResult(RESULT_OK, data);
					finish();
				} else {
					showToast("抱歉,删除失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络连接失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				// itemId is sent as its decimal string.
				params.put("item_id", itemId + "");
				return params;
			}
		};
		requestQueue.add(request);
	}
}
