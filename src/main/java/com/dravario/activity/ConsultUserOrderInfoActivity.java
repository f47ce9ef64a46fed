/*
 * Shows the booking user one consultation order and lets them act on it. onCreate reads deal_id,
 * posts a load request and registers a broadcast receiver. The response fills orderInfo, which
 * bindOrderInfo renders; each book_state value selects which buttons, status text and status image
 * appear. The action handlers, the share listener and createBill all read orderInfo, which is set
 * only when a load response arrives. Payment results come back through the receiver or the discuss
 * screen's result, and each advances the deal state on the server through updateDealState.
 */
package com.dravario.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.alipay.PayResult;
import com.dravario.dialog.DialogUtil;
import com.dravario.dialog.ShareSpecialistDialog;
import com.dravario.domain.MySpeialist;
import com.dravario.response.ConsultOrderInfoResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ConsultUserOrderInfoActivity extends
		BaseActivity {
	/**
	 * Message codes for payHandler: SDK_PAY_FLAG carries a raw payment result string, and
	 * SDK_CHECK_FLAG carries an object that is only shown in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private Context context;
	private Dialog dialog;
	/**
	 * Null until the load response is parsed. It is reassigned on every response, including to
	 * null when parsing fails.
	 */
	private ConsultOrderInfoResult orderInfo;
	/**
	 * Taken from the launching intent and sent as deal_id with every request this screen makes; it
	 * is also used as trade_no in createBill.
	 */
	private long dealId;

	private ImageView statusImage;
	private LinearLayout orderLayout, userLayout;
	private Button discussButton, payButton;// 洽谈按钮
	private TextView nameText, titleText, priceText, statusText, consultTimeText,
			locationText, timeText, positionText, dateText, consultButton;
	private TextView numberText, questionText, phoneText;// 联系电话
	private ImageView headImage;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
	 * unregistering throws or the receiver leaks.
	 */
	private PayResultReceiver payReceiver;
	private DisplayImageOptions displayOptions = CommonUtils
			.avatarImageOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_consult_user_order_info);
		context = this;
		initViews();
		registerPayReceiver();
	}

	/**
	 * Listens for the plain action strings "0", "-1" and "-2". PayResultReceiver treats only "0"
	 * as a completed payment.
	 */
	public void registerPayReceiver() {
		IntentFilter filter = new IntentFilter();
		payReceiver = new PayResultReceiver();
		filter.addAction("0");
		filter.addAction("-1");
		filter.addAction("-2");
		registerReceiver(payReceiver, filter);
	}

	private void initViews() {
		// The launching intent must carry extras, since getExtras() is dereferenced directly. If
		// the key is absent from a present Bundle, getLong gives 0.
		dealId = getIntent().getExtras().getLong("deal_id");
		// Volley delivers the response later on the main thread, so bindOrderInfo runs only after
		// every view below has been found.
		loadOrderInfo(dealId);
		((ImageView) findViewById(R.id.left)).setOnClickListener(this);
		nameText = ((TextView) findViewById(R.id.my_speialist_name));
		headImage = ((ImageView) findViewById(R.id.my_speialist_head));
		titleText = ((TextView) findViewById(R.id.my_speialist_title));
		priceText = ((TextView) findViewById(R.id.my_speialist_price));
		statusText = ((TextView) findViewById(R.id.my_speialist_status));
		locationText = ((TextView) findViewById(R.id.my_speialist_location));
		timeText = ((TextView) findViewById(R.id.my_speialist_time));
		discussButton = ((Button) findViewById(R.id.my_speialist_discuss));

		consultTimeText = ((TextView) findViewById(R.id.consult_time));
		consultButton = ((TextView) findViewById(R.id.mySpeialist_consutlt));
		positionText = ((TextView) findViewById(R.id.consult_order_position));
		payButton = ((Button) findViewById(R.id.pay));

		questionText = ((TextView) findViewById(R.id.my_speialist_question));
		numberText = ((TextView) findViewById(R.id.my_speialist_numer));
		dateText = ((TextView) findViewById(R.id.my_speialist_date));
		statusImage = ((ImageView) findViewById(R.id.my_spialist_order_status));
		orderLayout = (LinearLayout) findViewById(R.id.my_ly);
		userLayout = (LinearLayout) findViewById(R.id.user_ly);
		phoneText = ((TextView) findViewById(R.id.consult_order_phone));
		// The phone row is clickable from the start but stays hidden until bindOrderInfo shows it
		// for states 3, 4 and 6.
		phoneText.setOnClickListener(this);
	}

	/**
	 * Posts the common parameters from ApiClient.buildParamMap plus deal_id. On success it parses
	 * with ServiceMap.CONSULTORDERINFO and binds only a non-null result. On a network error it
	 * shows a toast and hides the loading indicator, leaving the views unfilled.
	 */
	private void loadOrderInfo(final long dealId) {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/pro_item/deal/show.json",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("devlog", response);
						// The assignment happens before the null check, so a failed parse clears
						// any earlier orderInfo.
						orderInfo = (ConsultOrderInfoResult) ResponseParser
								.parseResponse(ServiceMap.CONSULTORDERINFO,
										response);
						dismissLoading();
						if (orderInfo != null) {
							bindOrderInfo(orderInfo);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("");
						dismissLoading();
					}
				})

		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramMap = ApiClient.buildParamMap();
				paramMap.put("deal_id", dealId + "");
				return paramMap;
			}

		});
	}

	/**
	 * Resets discuss, consult and pay to GONE and clears the status text, then reveals controls
	 * per book_state. For example, book_state 2 shows consult and pay and keeps the phone hidden,
	 * while 3 shows discuss, consult and phone. A state not listed, such as 5, leaves all three
	 * buttons and the phone hidden and keeps the status image as it was.
	 */
	private void bindOrderInfo(ConsultOrderInfoResult consultOrderInfoResult) {
		orderLayout.setVisibility(View.VISIBLE);
		discussButton.setVisibility(View.GONE);
		consultButton.setVisibility(View.GONE);
		payButton.setVisibility(View.GONE);
		discussButton.setOnClickListener(this);
		consultButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		statusText.setText("");
		imageLoader.displayImage(consultOrderInfoResult.pro_user_profile_pic,
				headImage, displayOptions);
		nameText.setText(consultOrderInfoResult.pro_username);
		titleText.setText(consultOrderInfoResult.item_name);
		priceText.setText(consultOrderInfoResult.item_price + "");
		consultTimeText.setText(consultOrderInfoResult.item_period + "");
		positionText.setText(consultOrderInfoResult.question);
		numberText.setText(consultOrderInfoResult.deal_id + "");
		dateText.setText(CommonUtils
				.formatDateSmart(consultOrderInfoResult.created_at)
				+ "");
		// pro_phone is numeric; it is compared with 0 in onClick. It is hidden here by default and
		// only the matching cases make it visible again.
		phoneText.setText(consultOrderInfoResult.pro_phone + "");
		phoneText.setVisibility(View.GONE);
		switch (consultOrderInfoResult.book_state) {
		case 1:
			statusText.setText("等待专家确认");
			discussButton.setVisibility(View.GONE);
			statusText.setBackgroundResource(R.drawable.consult_order_status3);
			statusImage.setBackgroundResource(R.drawable.order_pending);
			break;
		case 2:
			statusText.setText("专家同意见面");
			discussButton.setVisibility(View.GONE);
			statusText.setBackgroundResource(R.drawable.consult_order_status5);
			consultButton.setVisibility(View.VISIBLE);
			phoneText.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
			statusImage.setBackgroundResource(R.drawable.order_accept);
			break;
		case 3:
			statusText.setText("");
			statusText.setBackgroundResource(R.drawable.consult_order_status1);
			discussButton.setVisibility(View.VISIBLE);
			consultButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
			phoneText.setVisibility(View.VISIBLE);
			statusImage.setBackgroundResource(R.drawable.order_meet);
			break;
		case 4:
			statusText.setText("");
			discussButton.setVisibility(View.GONE);
			phoneText.setVisibility(View.VISIBLE);
			statusText.setBackgroundResource(R.drawable.consult_order_status1);
			consultButton.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
			statusImage.setBackgroundResource(R.drawable.order_complete);
			break;
		case 6:
			payButton.setVisibility(View.GONE);
			statusText.setText("");
			discussButton.setVisibility(View.GONE);
			phoneText.setVisibility(View.VISIBLE);
			statusText.setBackgroundResource(R.drawable.consult_order_status2);
			consultButton.setVisibility(View.VISIBLE);
			statusImage.setBackgroundResource(R.drawable.order_pay);
			break;
		// State 17 hides the status image entirely, and it is the only case that touches
		// statusImage visibility.
		case 17:
			statusText.setText("");
			discussButton.setVisibility(View.GONE);
			statusText.setBackgroundResource(R.drawable.consult_order_status4);
			payButton.setVisibility(View.GONE);
			statusImage.setVisibility(View.GONE);
			break;
		}
		// expect_location, expect_time, pro_short_desc and question must be non-null in the parsed
		// result, because trim() is called on them directly.
		locationText.setText(consultOrderInfoResult.expect_location.trim());
		timeText.setText(consultOrderInfoResult.expect_time.trim());
		// This replaces the question set into positionText earlier, so the field ends up showing
		// the specialist's short description on a single line.
		positionText.setText(consultOrderInfoResult.pro_short_desc.trim());
		positionText.setSingleLine(true);
		questionText.setText(consultOrderInfoResult.question.trim());
	}

	/**
	 * Keeps the dialog in a field so callClickListener can dismiss it on either button.
	 */
	private void showCallDialog(String message) {
		dialog = DialogUtil.showQuitDialog(this, message, callClickListener);
		dialog.show();
	}

	/**
	 * Handles the two buttons of the dialog from showCallDialog. Confirming starts ACTION_CALL
	 * with a tel: URI built from pro_phone, which Android allows only with the CALL_PHONE
	 * permission granted.
	 */
	private View.OnClickListener callClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			case R.id.tv_sure:
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + orderInfo.pro_phone));
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Calls BaseActivity's handler first, then dispatches on the view id. Every branch except back
	 * dereferences orderInfo.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.mySpeialist_consutlt:
			// Opens the chat with the specialist: their uid, avatar and name go in a nested Bundle
			// under "bundle", and chat_type is fixed at 1.
			Intent chatIntent = new Intent(context, ChattingActivity.class);
			Bundle chatMsgBundle = new Bundle();
			chatMsgBundle.putLong("chat_id", orderInfo.pro_uid);
			chatMsgBundle.putString("chat_user_profile_pic", orderInfo.pro_user_profile_pic);
			chatMsgBundle.putString("chat_name", orderInfo.pro_username);
			chatMsgBundle.putInt("chat_type", 1);
			chatIntent.putExtra("bundle", chatMsgBundle);
			startActivity(chatIntent);
			break;
		case R.id.consult_order_phone:
			// A pro_phone of 0 is treated as no number, so no dialog appears.
			if (orderInfo.pro_phone != 0) {
				showCallDialog("是否拨打电话？");
			}
			break;
		case R.id.my_speialist_discuss:
			Intent discussIntent = new Intent(context,
					DiscussSpeialistActivity.class);
			discussIntent.putExtra("deal_id", dealId);
			MySpeialist discussSpeialist = new MySpeialist();
			discussSpeialist.pro_username = orderInfo.pro_username;
			discussSpeialist.pro_user_profile_pic = orderInfo.pro_user_profile_pic;
			discussSpeialist.pro_short_desc = orderInfo.pro_short_desc;
			discussIntent.putExtra("result", discussSpeialist);
			// Request code 100 is set, but onActivityResult does not check it; any RESULT_OK marks
			// the deal as state 4.
			startActivityForResult(discussIntent, 100);
			break;
		case R.id.pay:
			// A free item skips the payment screen. For example, item_price 0 goes straight to
			// updateDealState(6) and never opens ChoosePayActivity.
			if(orderInfo.item_price==0){
				updateDealState(6);
				break;
			}
			Intent payIntent = new Intent(this, ChoosePayActivity.class);
			Bundle bundle = new Bundle();
			MySpeialist mySpeialist = new MySpeialist();
			// uid is filled from book_uid, the booking user, rather than the specialist, whose id
			// goes to pro_uid. The copy travels as a Serializable under "myspeialist" inside a
			// nested "bundle" extra.
			mySpeialist.uid = (orderInfo.book_uid);
			mySpeialist.deal_id = (orderInfo.deal_id);
			mySpeialist.pro_username = (orderInfo.pro_username);
			mySpeialist.pro_user_profile_pic = (orderInfo.pro_user_profile_pic);
			mySpeialist.pro_uid = (orderInfo.pro_uid);
			mySpeialist.item_id = (orderInfo.item_id);
			mySpeialist.item_name = (orderInfo.item_name);
			mySpeialist.item_price = (orderInfo.item_price);
			mySpeialist.item_period = (orderInfo.item_period);
			mySpeialist.expect_time = (orderInfo.expect_time);
			mySpeialist.expect_location = (orderInfo.expect_location);
			mySpeialist.question = (orderInfo.question);
			mySpeialist.book_state = (orderInfo.book_state);
			mySpeialist.created_at = (orderInfo.created_at);
			mySpeialist.pro_short_desc = (orderInfo.pro_short_desc);
			bundle.putSerializable("myspeialist", mySpeialist);
			payIntent.putExtra("bundle", bundle);
			startActivity(payIntent);
			break;
		}
	}
	
	/***
	 * @see 添加账单到服务器
	 */
	private void createBill(final int billType){
		// Price, description and name are read into finals now, because Volley calls getParams
		// later when it sends the request.
		final int price=orderInfo.item_price;
		final String desc=orderInfo.pro_short_desc;
		final String productName=orderInfo.pro_username;
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/pay/bill/add.json", new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramMap = ApiClient.buildParamMap();
				// Sends the stored uid, the bill type from the payment broadcast, and dealId as
				// both deal_id and trade_no, with trade_price from item_price.
				paramMap.put("uid", SdkPreferences.getUid(context));
				paramMap.put("bill_type", billType+"");
				paramMap.put("deal_id", dealId+"");
				paramMap.put("seller", "");
				paramMap.put("trade_no", dealId+"");
				paramMap.put("trade_price", price+"");
				paramMap.put("product_name", productName+"");
				paramMap.put("product_desc",desc+"");
				paramMap.put("remark", "");
				return paramMap;
			}
		});
	}
	
	/**
	 * Posts deal_id and the target state. Only a JSON reply whose result is true updates the
	 * views, and only states 4 and 6 have view changes; any other state just hides the loading
	 * indicator. A false result or a network error shows a toast instead.
	 */
	private void updateDealState(final int state) {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.service.example/pro/deal/state_update.json",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogStub.logVerbose("devlog", response);
						JSONObject data=new JSONObject();
						if(JSON.parseObject(response).getBoolean("result")){
							dismissLoading();
							switch (state) {
							// Mirrors part of bindOrderInfo's state 4 without touching the phone
							// or the status image, then builds a new share dialog and shows it.
							case 4:
								statusText.setText("");
								discussButton.setVisibility(View.GONE);
								statusText.setBackgroundResource(R.drawable.consult_order_status1);
								consultButton.setVisibility(View.VISIBLE);
								payButton.setVisibility(View.GONE);
								sharePopup=DialogUtil.createShareSpecialistDialog(context, ConsultUserOrderInfoActivity.this, shareClickListener);
								sharePopup.show();
								break;
							case 6:
								statusText.setText("");
								discussButton.setVisibility(View.GONE);
								statusText.setBackgroundResource(R.drawable.consult_order_status2);
								consultButton.setVisibility(View.VISIBLE);
								payButton.setVisibility(View.GONE);
								// Unlike the state 6 case in bindOrderInfo, this branch also hides
								// the user section.
								userLayout.setVisibility(View.GONE);
								break;
							}
						}else{
							Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							dismissLoading();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
						dismissLoading();
					}
				})

		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramMap = ApiClient.buildParamMap();
				paramMap.put("deal_id", dealId + "");
				paramMap.put("state", state + "");
				return paramMap;
			}

		});
	}
	/**
	 * Created anew on each successful move to state 4; only shareClickListener reacts to its
	 * buttons.
	 */
	private ShareSpecialistDialog sharePopup;
	/**
	 * Both targets share a web page whose link carries pro_uid, titled with the specialist's name.
	 * The WeChat friend share adds the short description as text and the Moments share does not.
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String shareUrl = "";

			switch (v.getId()) {
			case R.id.share_wechat:
				shareUrl = "http://m.tutorhub.example/pro/show?uid=" + orderInfo.pro_uid;
				Wechat.ShareParams weixinSP = new Wechat.ShareParams();
				weixinSP.setTitle("推荐星河专家" + orderInfo.pro_username + "");
				weixinSP.setText(orderInfo.pro_short_desc);
				weixinSP.setUrl(shareUrl);
				weixinSP.setImageUrl(orderInfo.pro_user_profile_pic);
				weixinSP.setShareType(Platform.SHARE_WEBPAGE);
				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
				weixin.share(weixinSP);
				break;
			case R.id.share_circle:
				shareUrl = "http://m.tutorhub.example/pro/show?uid=" + orderInfo.pro_uid;
				Platform wechatMoments = ShareSDK
						.getPlatform(WechatMoments.NAME);
				Platform.ShareParams wmsp = new Platform.ShareParams();
				wmsp.setShareType(Platform.SHARE_WEBPAGE);
				wmsp.setTitle("推荐星河专家" + orderInfo.pro_username + "");
				wmsp.setImageUrl(orderInfo.pro_user_profile_pic);
				wmsp.setUrl(shareUrl);
				wechatMoments.share(wmsp);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// updateDealState(4) runs on any result returned with RESULT_OK; a canceled result
			// leaves the state unchanged.
			updateDealState(4);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading indicator when the screen leaves the foreground, so it is not still
		// showing on return.
		dismissLoading();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy() so the receiver stops getting broadcasts while the
		// activity is being torn down.
		unregisterReceiver(payReceiver);
		super.onDestroy();
	}
	/***
	 * @see 监听调用支付结果
	 */
	class PayResultReceiver extends BroadcastReceiver {

		/**
		 * Only action "0" counts as paid. For example, "0" with bill_type 2 calls
		 * updateDealState(6) and then createBill(2). "-1" and "-2" are only logged. The "0" path
		 * needs extras on the intent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LogStub.logVerbose("devlog", "ConsultUserOrderInfoActivity");
			if(intent.getAction().equals(0+"")){
				int payType=intent.getExtras().getInt("bill_type");
				updateDealState(6);
				createBill(payType);
			}else  {
				LogStub.logVerbose("devlog", "cancel");
			}
		}
	}

	/**
	 * Handles payment messages posted to this activity's thread. getResult() is called before
	 * getResultStatus() on the parsed PayResult, and a success status moves the deal to state 6
	 * like the receiver does.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ConsultUserOrderInfoActivity.this, "", Toast.LENGTH_SHORT).show();
					updateDealState(6);
				} else {
					// "8000"代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ConsultUserOrderInfoActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值视为支付失败
						Toast.makeText(ConsultUserOrderInfoActivity.this, "",
								Toast.LENGTH_SHORT).show();
						// Set back to true only on the failure branch; the success and pending
						// branches leave it unchanged.
						payEnabled = true;
					}
				}
				break;
			}
			// Shows the check result as text, using whatever msg.obj's string form is.
			case SDK_CHECK_FLAG: {
				Toast.makeText(ConsultUserOrderInfoActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Read nowhere in this class; it is written only by payHandler's failure branch.
	 */
	private boolean payEnabled = true;
}
