/*
 * Starts an Alipay payment for one order. It builds the order string from the order number, amount
 * and notify URL, runs the blocking PayTask on a new thread, and then reports the outcome on the
 * UI thread. A successful payment also calls Pay_Activity.payResult.
 */
package com.obvoria.android.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obvoria.android.activity.Pay_Activity;
import com.obvoria.android.util.Constants;

/**
 * 支付宝支付：提交订单信息，支付成功后关闭支付页面
 */
public class alipayManager {

	public static void pay(String orderNo, String totalFee, final Activity activity) {
		// Each value is wrapped in double quotes, and the order number is also used as the
		// subject.
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + orderNo
				+ "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + Constants.ALIPAY_URL + "\"";
		new Thread() {
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The outcome is matched as text within the returned string; anything
						// other than the two listed statuses counts as a failure.
						if (result.contains("resultStatus={9000}")) {
							Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
							// Any exception from payResult is caught after the success toast is
							// already shown.
							try {
								Pay_Activity.payResult();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (result.contains("resultStatus={6001}")) {
							Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
