/*
 * Stand-in for the payment SDK (the PayTask that ChoosePayActivity calls). It is a billing
 * stand-in: no money moves and nothing leaves the machine. It answers unpaid (cancelled,
 * resultStatus 6001) unless a test's own call to setPaid(true) has set it to paid; each such call
 * lets exactly one pay() answer paid (9000). Its answer is in the form alipay.PayResult parses.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid = false;

	/** For tests only: the next pay() answers paid. */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	private static synchronized boolean takePaid() {
		boolean answer = paid;
		paid = false;
		return answer;
	}

	public PayTask(Activity activity) {
	}

	/** Blocking in the real SDK, so callers run it off the main thread. */
	public String pay(String orderInfo) {
		// Answers at once and shows nothing, where Alipay's pay opens its payment page and waits
		// for the user.
		if (takePaid()) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
