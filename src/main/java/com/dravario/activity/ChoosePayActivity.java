/*
 * Shows a deal's specialist, theme, place, question and price, lets the user pick one of two bill
 * types, and pays through the payment SDK on a worker thread. The raw result comes back to
 * payHandler on the main thread. Only status 9000 closes the screen. Status 8000 and every other
 * status turn the pay button back on, so the user can try again.
 */
package com.dravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dravario.R;
import com.dravario.alipay.PayResult;
import com.dravario.domain.MySpeialist;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;

/**
 * Pays for a deal ("bundle" -> "myspeialist") through the payment SDK. On success it broadcasts
 * action "0" with "bill_type", which the deal screens turn into state 6 and a bill; otherwise
 * "-2" (cancelled) or "-1" (failed), and the deal stays unpaid.
 */
public class ChoosePayActivity extends BaseActivity {

	/**
	 * The what value that payHandler accepts; any other message is ignored.
	 */
	private static final int SDK_PAY_FLAG = 1;
	// bill_type of each way to pay
	private static final int BILL_WEIXIN = 1;
	private static final int BILL_ALIPAY = 2;

	private MySpeialist mySpeialist;
	/**
	 * Starts as BILL_ALIPAY, so that row shows checked until the user picks the other one.
	 */
	private int billType = BILL_ALIPAY;
	private ImageView weixinCheck;
	private ImageView alipayCheck;
	private TextView sureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_pay);
		Bundle bundle = extras.getBundle("bundle");
		if (bundle != null) {
			// Without the nested bundle mySpeialist stays null: the header stays empty and the pay
			// button does nothing.
			mySpeialist = (MySpeialist) bundle.getSerializable("myspeialist");
		}
		initViews();
	}

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		ImageView headView = (ImageView) findViewById(R.id.pro_head);
		TextView nameView = (TextView) findViewById(R.id.pro_name);
		TextView themeView = (TextView) findViewById(R.id.pro_theme);
		TextView locationView = (TextView) findViewById(R.id.pro_location);
		TextView questionView = (TextView) findViewById(R.id.pro_question);
		TextView moneyView = (TextView) findViewById(R.id.money);
		weixinCheck = (ImageView) findViewById(R.id.weixin_pay);
		alipayCheck = (ImageView) findViewById(R.id.ali_pay);
		sureView = (TextView) findViewById(R.id.sure_pay);
		leftImg.setOnClickListener(this);
		findViewById(R.id.weipay_ly).setOnClickListener(this);
		findViewById(R.id.alipay_ly).setOnClickListener(this);
		sureView.setOnClickListener(this);

		if (mySpeialist != null) {
			if (!TextUtils.isEmpty(mySpeialist.pro_user_profile_pic)) {
				imageLoader.displayImage(mySpeialist.pro_user_profile_pic, headView,
						CommonUtils.avatarImageOptions());
			}
			nameView.setText(mySpeialist.pro_username);
			themeView.setText(mySpeialist.item_name);
			locationView.setText(mySpeialist.expect_location);
			questionView.setText(mySpeialist.question);
			// item_price is shown as it is after a ¥ sign, e.g. 200 shows ¥200.
			moneyView.setText("¥" + mySpeialist.item_price);
		}
		showBillType();
	}

	private void showBillType() {
		weixinCheck.setImageResource(billType == BILL_WEIXIN ? R.drawable.bg_checkbox_true
				: R.drawable.bg_checkbox_flase);
		alipayCheck.setImageResource(billType == BILL_ALIPAY ? R.drawable.bg_checkbox_true
				: R.drawable.bg_checkbox_flase);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.weipay_ly:
			billType = BILL_WEIXIN;
			showBillType();
			break;
		case R.id.alipay_ly:
			billType = BILL_ALIPAY;
			showBillType();
			break;
		case R.id.sure_pay:
			if (mySpeialist != null) {
				pay();
			}
			break;
		}
	}

	private void pay() {
		// Stays disabled until a result arrives, so a second tap cannot start a second payment for
		// the same deal.
		sureView.setEnabled(false);
		showLoading();
		// Each value is wrapped in double quotes and deal_id is the trade number, e.g. deal 15 at
		// price 200 gives out_trade_no="15", then subject, then total_fee="200".
		final String orderInfo = "out_trade_no=\"" + mySpeialist.deal_id + "\"&subject=\""
				+ mySpeialist.item_name + "\"&total_fee=\"" + mySpeialist.item_price + "\"";
		// The payment SDK blocks, so it runs off the main thread and answers through payHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(ChoosePayActivity.this).pay(orderInfo);
				// Hands the raw result string to the main thread; the worker thread ends after
				// this.
				payHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * Built in a field initializer, so it is bound to the main thread that creates the activity,
	 * and handleMessage may touch views.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			dismissLoading();
			LogStub.logVerbose("devlog", (String) msg.obj);
			String resultStatus = new PayResult((String) msg.obj).getResultStatus();
			// 9000 counts as paid, and 8000 counts as still pending with no broadcast. Everything
			// else counts as not paid: 6001 broadcasts -2 and any other status broadcasts -1.
			if (TextUtils.equals(resultStatus, "9000")) {
				Intent intent = new Intent("0");
				intent.putExtra("bill_type", billType);
				sendBroadcast(intent);
				showToast("支付成功");
				finish();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				showToast("支付结果确认中");
				sureView.setEnabled(true);
			} else {
				sendBroadcast(new Intent(TextUtils.equals(resultStatus, "6001") ? "-2" : "-1"));
				showToast("支付未完成，订单仍为待付款");
				sureView.setEnabled(true);
			}
		}
	};
}
