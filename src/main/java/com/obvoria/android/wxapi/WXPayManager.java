/*
 * Sends a payment request through the WeChat SDK and reports its result with toasts. init must run
 * first: it stores the context used by the toasts and creates and registers the API object that
 * pay and both intent handlers use. Callers set the static orderid and wxprice before pay.
 * oncreate and onNewIntent hand an incoming intent to the SDK with the activity as event handler.
 * onResp turns the response code into a toast and, on success, calls Pay_Activity.payResult.
 */
package com.obvoria.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obvoria.android.activity.Pay_Activity;
import com.obvoria.android.util.Constants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付：发起支付请求，结果经WXPayEntryActivity回到onResp
 */
public class WXPayManager {
	public static String wxprice;
	public static String orderid;
	private static IWXAPI api;
	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
		api = WXAPIFactory.createWXAPI(ctx, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
	}

	public static void pay() throws Exception {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		// The static orderid is sent as the prepay id.
		req.prepayId = orderid;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// extData carries the price in cents: for a wxprice of "12.5", movePointRight(2) gives
		// 1250. A null or non-numeric wxprice throws here, before any request is sent.
		req.extData = Constants.WXITEMNAME + ":" + new BigDecimal(wxprice).movePointRight(2).intValue()
				+ ":" + Constants.WXPAY_URL;
		// The signed string lists appid, noncestr, package, partnerid, prepayid and timestamp in
		// alphabetical key order, followed by the API key. Changing a request field above without
		// matching it here makes the sign disagree with the request.
		String content = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + Constants.API_KEY;
		StringBuilder sign = new StringBuilder();
		// Each digest byte becomes two uppercase hex digits, giving a 32-character sign.
		for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"))) {
			sign.append(String.format("%02X", b));
		}
		req.sign = sign.toString();
		api.sendReq(req);
	}

	public static void oncreate(Activity activity, Intent intent) {
		// The cast throws ClassCastException unless the activity implements IWXAPIEventHandler.
		api.handleIntent(intent, (IWXAPIEventHandler) activity);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		// setIntent runs first, so later getIntent calls on the activity return the new intent.
		activity.setIntent(intent);
		api.handleIntent(intent, (IWXAPIEventHandler) activity);
	}

	public static void onResp(BaseResp resp) {
		// Code 0 shows the success toast and -2 the cancelled toast; every other code shows the
		// failure toast.
		if (resp.errCode == 0) {
			Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
			// A failure in payResult is only printed, and the success toast has already been
			// shown.
			try {
				Pay_Activity.payResult();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resp.errCode == -2) {
			Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
