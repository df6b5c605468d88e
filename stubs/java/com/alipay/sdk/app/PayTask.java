package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK and the Alipay app (neither can be had). pay() answers at once
 * with the result string the app reads; the answer is unpaid (cancelled, 6001) unless a test
 * sets {@link #payAnswer} (9000 paid).
 */
public class PayTask {
	/** The resultStatus the stand-in answers with. */
	public static String payAnswer = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + payAnswer + "};memo={};result={" + orderInfo + "}";
	}
}
