/*
 * Collects a question, an expected time and place, and three company details picked from popup
 * menus, then submits them as a reward when the type is 0 or as a booking of one service item
 * otherwise. initViews reads the service item, specialist info and type from extras, fills the
 * order summary, and restores earlier values from SqliteStore under a key built from the screen
 * name, the specialist's uid and the item id. onStop writes the three picked labels back. onClick
 * requires all three text inputs before dispatching to submitReward or submitBooking. Both post
 * through the shared requestQueue and finish the screen when the response carries a non-zero id.
 */
package com.dravario.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dravario.popup.ChooseCompanyStateMenu;
import com.dravario.popup.ChooseGroupNumberMenu;
import com.dravario.popup.ChooseProductTypeMenu;
import com.dravario.domain.ItemList;
import com.dravario.response.ErrorResult;
import com.dravario.response.SpeialistInfoResult;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SqliteStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class OrderSpeialistContentActivity extends BaseActivity {
	private Context context;

	/**
	 * Read from the "SpeialistService" extra; its item_id, item_price and item_period are shown in
	 * the summary and sent with either kind of order.
	 */
	private ItemList serviceItem;
	/**
	 * Read from the "result" extra; its uid is part of every cache key and is sent as pro_uid for
	 * a reward.
	 */
	private SpeialistInfoResult speialistInfo;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = CommonUtils.avatarImageOptions();

	private ImageView initiatorHead;
	private TextView initiatorName;
	private TextView initiatorDesc;
	private TextView submitButton;
	private EditText hopeQuestionInput;
	private EditText hopeTimeInput;
	private EditText hopeLocationInput;

	private ChooseProductTypeMenu productTypeMenu;
	private ChooseCompanyStateMenu companyStateMenu;
	private ChooseGroupNumberMenu groupNumberMenu;

	private TextView companyTypeTV;
	private TextView companyStateTV;
	private TextView companyTeamNumberTV;

	/**
	 * Read from the int extra "type"; it picks both how the summary is laid out and which endpoint
	 * the submit button posts to.
	 */
	private int speialistType;// 0为悬赏，其他为预约

	/**
	 * Shared by all three chooser menus; each case writes the picked label into the matching
	 * TextView and dismisses the menu that owns that item id.
	 */
	private OnClickListener chooseListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_speialist_content);
		context = this;
		initViews();
	}

	/**
	 * Must run after setContentView, because every view lookup below needs the inflated layout.
	 */
	private void initViews() {

		RelativeLayout dravarioAuthentication = (RelativeLayout) findViewById(R.id.dravario_authentication);
		dravarioAuthentication.setOnClickListener(this);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.myscrollView);

		productTypeMenu = new ChooseProductTypeMenu();

		companyStateMenu = new ChooseCompanyStateMenu();

		groupNumberMenu = new ChooseGroupNumberMenu();

		// All three choosers anchor to the same scroll view, so each popup is placed against it
		// rather than against the tapped field.
		productTypeMenu.anchorView = scrollView;
		companyStateMenu.anchorView = scrollView;
		groupNumberMenu.anchorView = scrollView;

		chooseListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_product_type_state1:
					companyTypeTV.setText("社交");
					productTypeMenu.dismiss();
					break;
				case R.id.item_product_type_state2:
					companyTypeTV.setText("电商");
					productTypeMenu.dismiss();
					break;
				case R.id.item_product_type_state3:
					companyTypeTV.setText("企业saas");
					productTypeMenu.dismiss();
					break;
				case R.id.item_product_type_state4:
					companyTypeTV.setText("游戏");
					productTypeMenu.dismiss();
					break;
				case R.id.item_product_type_state5:
					companyTypeTV.setText("020");
					productTypeMenu.dismiss();
					break;
				case R.id.item_product_type_state6:
					companyTypeTV.setText("音视频");
					productTypeMenu.dismiss();
					break;
				case R.id.item_product_type_state7:
					companyTypeTV.setText("其他");
					productTypeMenu.dismiss();
					break;
				case R.id.item_company_state1:
					companyStateTV.setText("概念期");
					companyStateMenu.dismiss();
					break;
				case R.id.item_company_state2:
					companyStateTV.setText("初创期(A轮钱)");
					companyStateMenu.dismiss();
					break;
				case R.id.item_company_state3:
					companyStateTV.setText("成长期(A轮及以后)");
					companyStateMenu.dismiss();
					break;
				case R.id.item_group_number_state1:
					companyTeamNumberTV.setText("无");
					groupNumberMenu.dismiss();
					break;
				case R.id.item_group_number_state2:
					companyTeamNumberTV.setText("1~2人");
					groupNumberMenu.dismiss();
					break;
				case R.id.item_group_number_state3:
					companyTeamNumberTV.setText("3~5人");
					groupNumberMenu.dismiss();
					break;
				case R.id.item_group_number_state4:
					companyTeamNumberTV.setText("5人以上");
					groupNumberMenu.dismiss();
					break;
				// Ids from any other view are ignored, which leaves the labels and menus
				// unchanged.
				default:
					break;
				}
			}
		};

		// Both objects are dereferenced when the cache keys are built below and again in onStop,
		// so the caller has to supply both extras.
		serviceItem = (ItemList) extras.getSerializable("SpeialistService");//用于接收服务信息
		speialistInfo = (SpeialistInfoResult) extras.getSerializable("result");
		speialistType = extras.getInt("type");

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);

		submitButton = (TextView) findViewById(R.id.right);
		submitButton.setOnClickListener(this);

		initiatorHead = (ImageView) findViewById(R.id.project_initiator_head);
		initiatorName = (TextView) findViewById(R.id.project_initiator_name);
		initiatorDesc = (TextView) findViewById(R.id.project_initiator_desc);

		TextView order_desc = (TextView) findViewById(R.id.order_desc);
		TextView order_title = (TextView) findViewById(R.id.order_title);

		TextView order_price = (TextView) findViewById(R.id.order_price);
		TextView order_time = (TextView) findViewById(R.id.order_time);

		TextView speialist_location = (TextView) findViewById(R.id.speialist_location);
		TextView speialist_time = (TextView) findViewById(R.id.speialist_time);

		companyTypeTV = (TextView) findViewById(R.id.company_type);
		companyStateTV = (TextView) findViewById(R.id.company_stage);
		companyTeamNumberTV = (TextView) findViewById(R.id.company_number);
		companyTypeTV.setOnClickListener(this);
		companyStateTV.setOnClickListener(this);
		companyTeamNumberTV.setOnClickListener(this);

		hopeTimeInput = (EditText) findViewById(R.id.hope_time);
		hopeLocationInput = (EditText) findViewById(R.id.hope_location);

		hopeQuestionInput = (EditText) findViewById(R.id.hope_question);

		// The key is the screen name followed by uid and item_id; for uid 12 and item 34 it reads
		// "OrderSpeialistContentActivity1234". The view is passed to both getCache and
		// cacheEditTextOnChange along with the key.
		hopeQuestionInput.setText(SqliteStore.INSTANCE.getCache("OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id,
				"", hopeQuestionInput, context));
		// 保留上次答案
		CommonUtils.cacheEditTextOnChange(hopeQuestionInput, "OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id, "",
				hopeQuestionInput, context);

		hopeTimeInput.setText(SqliteStore.INSTANCE.getCache("OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id, "",
				hopeTimeInput, context));
		// 保留上次答案
		CommonUtils.cacheEditTextOnChange(hopeTimeInput, "OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id, "",
				hopeTimeInput, context);

		hopeLocationInput.setText(SqliteStore.INSTANCE.getCache("OrderSpeialistContentActivity" + speialistInfo.uid + ""
				+ serviceItem.item_id, "", hopeLocationInput, context));
		// 保留上次答案
		CommonUtils.cacheEditTextOnChange(hopeLocationInput, "OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id, "",
				hopeLocationInput, context);

		// The three chooser labels are restored here but are not watched for changes; their values
		// are written only in onStop.
		companyTypeTV.setText(SqliteStore.INSTANCE.getCache("OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id,
				"", companyTypeTV, context));
		companyTeamNumberTV.setText(SqliteStore.INSTANCE.getCache("OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id,
				"", companyTeamNumberTV, context));
		companyStateTV.setText(SqliteStore.INSTANCE.getCache("OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id,
				"", companyStateTV, context));

		// requestDisallowInterceptTouchEvent(true) stops the parent views from taking the gesture,
		// so a drag inside the question box scrolls its own text instead of the page. Returning
		// false still lets the EditText handle the touch for focus and the cursor.
		hopeQuestionInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// A reward hides the title and description, while a booking shows the item name as the
		// title. Price and period appear in both cases; price 200 and period 2 read "200元/次" and
		// "2小时左右".
		if (speialistType == 0) {// 悬赏 0说明悬赏
			order_price.setText(serviceItem.item_price + "元/次");
			order_time.setText(serviceItem.item_period + "小时左右");
			order_desc.setVisibility(View.GONE);
			order_title.setVisibility(View.GONE);

		} else {// 预约
			order_title.setText(serviceItem.item_name);
			order_price.setText(serviceItem.item_price + "元/次");
			order_time.setText(serviceItem.item_period + "小时左右");
		}

		// Location and available time are filled only when specialist info was passed.
		if (speialistInfo != null) {
			speialist_location.setText(speialistInfo.pro_location);
			speialist_time.setText(speialistInfo.avaliable_time);
		}

		// When the root view is more than 100 px taller than this layout, the page is scrolled
		// down by 300 px so the lower fields move into view. The listener runs on every layout
		// pass, so each pass that still shows a gap scrolls again until the ScrollView reaches its
		// end.
		final LinearLayout myLayout = (LinearLayout) findViewById(R.id.mylayout);
		myLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = myLayout.getRootView().getHeight() - myLayout.getHeight();
				if (heightDiff > 100) {
					scrollView.scrollBy(0, 300);
				}
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first, and the cases below handle only this screen's ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:// 返回按钮 点击退回
			finish();
			break;
		case R.id.right:
			// Values are trimmed, so input made only of spaces counts as empty and fails the
			// checks below.
			String hopeTime = hopeTimeInput.getText().toString().trim();
			String hopeLocation = hopeLocationInput.getText().toString().trim();
			String hopeQuestion = hopeQuestionInput.getText().toString().trim();
			// 判断信息是否填写完整
			if (TextUtils.isEmpty(hopeTime)) {
				// Each failed check breaks out of the whole switch, so nothing is sent until all
				// three fields are filled. Any missing field shows the same message.
				showToast("请填写完整信息，让我们更好的为您服务。");
				break;
			}
			if (TextUtils.isEmpty(hopeLocation)) {
				showToast("请填写完整信息，让我们更好的为您服务。");
				break;
			}
			if (TextUtils.isEmpty(hopeQuestion)) {
				showToast("请填写完整信息，让我们更好的为您服务。");
				break;
			}

			// The two submit methods take their arguments in different orders: the question comes
			// first for a reward and last for a booking, which also passes item_id.
			if (speialistType == 0) {
				submitReward(hopeQuestion, hopeTime, hopeLocation);
			} else {
				submitBooking(serviceItem.item_id, hopeTime, hopeLocation, hopeQuestion);
			}

			break;
		case R.id.dravario_authentication:

			this.openActivity(DravaRioAuthenticationActivity.class);

			break;
		case R.id.company_type:
			// Each chooser is shown with the shared chooseListener, which fills in the label and
			// closes the menu.
			productTypeMenu.show(context, chooseListener);
			break;
		case R.id.company_stage:
			companyStateMenu.show(context, chooseListener);
			break;
		case R.id.company_number:
			groupNumberMenu.show(context, chooseListener);
			break;
		default:
			break;
		}

	}

	/**
	 * The three picked labels are saved each time the screen stops. Each key is the base key with
	 * the TextView's resource id appended, and the stored value is the trimmed label text.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		SqliteStore.INSTANCE.setCache("", "OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id
				+ companyTypeTV.getId(), companyTypeTV.getText().toString().trim(), context);
		SqliteStore.INSTANCE.setCache("", "OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id
				+ companyTeamNumberTV.getId(), companyTeamNumberTV.getText().toString().trim(), context);
		SqliteStore.INSTANCE.setCache("", "OrderSpeialistContentActivity" + speialistInfo.uid + "" + serviceItem.item_id
				+ companyStateTV.getId(), companyStateTV.getText().toString().trim(), context);

	}

	/**
	 * Disables the submit button so repeated taps cannot send duplicate bookings. Both the success
	 * listener and the error listener enable it again.
	 */
	private void submitBooking(final long itemId, final String expectTime, final String expectLocation, final String question) {// 预约

		LogStub.logVerbose("debugtag", "执行预约");
		submitButton.setClickable(false);

		LogStub.logVerbose("debugtag", question);

		showLoading();

		UidStringRequest request = new UidStringRequest(Request.Method.POST,
				"https://api.service.example/pro_item/book.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				LogStub.logVerbose("debugtag", json);

				// A non-empty error_msg is shown as a long toast. Otherwise the same JSON is
				// parsed again to read deal_id. A missing id or 0 shows the failure toast;
				// {"deal_id":57} clears the three inputs, shows success and finishes.
				ErrorResult result = new ErrorResult();
				result = JSONObject.parseObject(json, ErrorResult.class);
				if (!TextUtils.isEmpty(result.error_msg)) {
					if (context != null) {
						Toast.makeText(context, result.error_msg, Toast.LENGTH_LONG).show();
					}
				} else {
					JSONObject object = new JSONObject();
					object = JSON.parseObject(json);
					if (object.getLong("deal_id") != null) {
						if (!(object.getLong("deal_id") == 0)) {
							hopeLocationInput.setText("");
							hopeTimeInput.setText("");
							hopeQuestionInput.setText("");
							showToast("预约成功");
							finish();
						} else {
							showToast("抱歉，预约失败");
						}
					} else {
						showToast("抱歉，预约失败");
					}
				}
				// The loading view is dismissed and the button enabled after every response,
				// including one that has already called finish().
				dismissLoading();
				submitButton.setClickable(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络连接失败");
				dismissLoading();
				submitButton.setClickable(true);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// getParams runs when Volley builds the request body and uses the final arguments
				// captured here. The four fields are added to the map that ApiClient.buildParamMap
				// returns.
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("item_id", itemId + "");
				params.put("expect_time", expectTime + "");
				params.put("expect_location", expectLocation + "");
				params.put("question", question + "");
				return params;
			}
		};
		requestQueue.add(request);

	}

	/**
	 * Posts the typed fields together with the chosen specialist's uid and the service item's
	 * period and price. Unlike a booking, this method never disables the submit button.
	 */
	private void submitReward(final String question, final String expectTime, final String expectLocation) {// 悬赏

		LogStub.logVerbose("debugtag", "执行悬赏");

		showLoading();

		UidStringRequest request = new UidStringRequest(Request.Method.POST,
				"https://api.service.example/pro/reward/new.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {

				ErrorResult result = new ErrorResult();
				result = JSONObject.parseObject(json, ErrorResult.class);
				// When the server returns an error_msg, that message is shown and the loading view
				// is dismissed.
				if (!TextUtils.isEmpty(result.error_msg)) {
					if (context != null) {
						Toast.makeText(context, result.error_msg, Toast.LENGTH_LONG).show();
					}
					dismissLoading();
				} else {
					JSONObject object = new JSONObject();
					object = JSON.parseObject(json);
					// deal_id is checked first. reward_id is looked at only when deal_id is
					// absent. Either id, when non-zero, clears the inputs and finishes the screen.
					// The failure toast appears only when both ids are missing.
					if (object.getLong("deal_id") != null) {
						if (!(object.getLong("deal_id") == 0)) {
							showToast("成功");
							hopeTimeInput.setText("");
							hopeQuestionInput.setText("");
							hopeLocationInput.setText("");
							finish();
						}
					} else {
						if (object.getLong("reward_id") != null) {
							if (!(object.getLong("reward_id") == 0)) {
								showToast("成功");
								hopeTimeInput.setText("");
								hopeQuestionInput.setText("");
								hopeLocationInput.setText("");
								finish();
							}
						} else {
							showToast("失败");
							dismissLoading();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络连接失败");
				dismissLoading();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = ApiClient.buildParamMap();
				params.put("question", question);
				params.put("expect_time", expectTime);
				params.put("expect_location", expectLocation);
				// reward_type is always sent as the fixed value 1, whatever the typed input.
				params.put("reward_type", 1 + "");
				params.put("pro_uid", speialistInfo.uid + "");
				params.put("reward_period", serviceItem.item_period + "");
				params.put("reward_price", serviceItem.item_price + "");
				return params;
			}
		};
		requestQueue.add(request);

	}

}
