/*
 * Lets the user choose how to pay for an order whose number, id, total and session value arrive as
 * intent extras, and shows the total. Tapping a payment option sends two GET requests with that
 * order and a numeric pay type. Only the JSON reply to the second request decides what happens
 * next. On status 1, type 2 hands the order to alipayManager, type 3 hands it to WXPayManager, and
 * the other types close the screen. The chosen type is kept in item between the tap and the
 * asynchronous reply.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.alipay.alipayManager;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.android.wxapi.WXPayManager;
import com.obvoria.layout.view.Loading_Dialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付模式选择
 * 
 */
public class Pay_Activity extends Activity implements View.OnClickListener{
	
	private ImageView pay_back;
	private TextView price;
	private RelativeLayout zhifubao,weixin,cash_on_delivery,month_end_closing;
	/**
	 * Set in onCreate so that the static payResult can finish the instance that was created most
	 * recently.
	 */
	private static Context context;
	Dialog dialog;
	/**
	 * Pay type of the last tapped option: 1 cash on delivery, 2 zhifubao, 3 weixin, 4 month end.
	 * PayOrderTask.onPostExecute reads it to pick the follow-up step.
	 */
	int item;
	private String cookieID = "";
	private String cartId = "";
	private String addressId = "";
	private String remark = "";
	private String title = "";
	int status = -1;
	String orderNo = "";
	String orderId = "";
	String totalFee = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_activity_layout);
		context = this;
		// Created once here, shown on each payment tap, and cancelled only when PayOrderTask
		// delivers its result.
		dialog = Loading_Dialog.createLoadingDialog(context);
		// getData must run before initView, because initView writes totalFee into the price label.
		// A missing extra would show as "null元".
		getData();
		initView();
	}

	public void getData(){
		cookieID = getIntent().getStringExtra("cookieID");
		orderNo = getIntent().getStringExtra("orderNo");
		orderId = getIntent().getStringExtra("orderId");	
		totalFee = getIntent().getStringExtra("totalFee");
	}
	public void initView(){
		pay_back = (ImageView) findViewById(R.id.pay_back);
		pay_back.setOnClickListener(this);
		price = (TextView)findViewById(R.id.price);
		zhifubao = (RelativeLayout)findViewById(R.id.zhifubao);
		zhifubao.setOnClickListener(this);
		weixin = (RelativeLayout)findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		cash_on_delivery = (RelativeLayout)findViewById(R.id.cash_on_delivery);
		cash_on_delivery.setOnClickListener(this);
		month_end_closing = (RelativeLayout)findViewById(R.id.month_end_closing);
		month_end_closing.setOnClickListener(this);
		price.setText(totalFee+"元");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static so it can be called without a reference to the activity. It casts the stored context
	 * back to an Activity to finish it.
	 */
	public static void payResult() {
		((Activity) context).finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_back:
			finish();
			break;
		case R.id.zhifubao:
			if (NetWorkUtil.isNetworkConnected(context)) {
				item = 2;
				dialog.show();
				// Pay_OrderTask ignores its response, so only the payorder request below decides
				// the outcome. The two tasks run without any ordering between them.
				pay_order(orderNo,2);
				payorder(cookieID, orderId, 2);
			} else {
				Toast.makeText(context, "无网络", 2).show();
			}
			break;
		case R.id.weixin:
			if (NetWorkUtil.isNetworkConnected(context)) {
				item = 3;
				dialog.show();
				pay_order(orderNo,3);
				payorder(cookieID, orderId, 3);
			} else {
				Toast.makeText(context, "无网络", 2).show();
			}
			break;
		case R.id.cash_on_delivery:
			if (NetWorkUtil.isNetworkConnected(context)) {
				item = 1;
				dialog.show();
				pay_order(orderNo,1);
				payorder(cookieID, orderId, 1);
			} else {
				Toast.makeText(context, "无网络", 2).show();
			}
			break;
		case R.id.month_end_closing:
			if (NetWorkUtil.isNetworkConnected(context)) {
				item = 4;
				dialog.show();
				pay_order(orderNo,4);
				payorder(cookieID, orderId, 4);
			} else {
				Toast.makeText(context, "无网络", 2).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Joins orderNo and payType into the query as they are, with no URL encoding.
	 */
	public void pay_order(String orderNo,int payType) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("http://www.shop.example/intf/app/pay_order.jsp?");
		sBuffer.append("orderNo=" + orderNo + "&payType=" + payType);
		String connect = sBuffer.toString();
		Pay_OrderTask task = new Pay_OrderTask();
		task.execute(connect);
	}
	public void payorder(String cookieID, String orderId,int payType) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("http://www.shop.example/intf/app/payorder.jsp?");
		// cookieID is sent under the md5Value parameter.
		sBuffer.append("orderId=" + orderId + "&payType=" + payType+"&md5Value="+cookieID);
		String connect = sBuffer.toString();
		PayOrderTask task = new PayOrderTask();
		task.execute(connect);
	}
	class PayOrderTask extends AsyncTask<String, Void, String> {
		/**
		 * Default text, replaced by the reply's msg field. It is not shown in onPostExecute.
		 */
		String msg = "预支付失败";

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String connect = params[0];
			// result stays null when the reply is null, empty or not valid JSON, or lacks status
			// or msg. Each of these ends in the failure toast.
			String getResult = HttpUtil_.get(connect);
			if (getResult != null && !getResult.equals("")) {
				try {
					JSONObject object = new JSONObject(getResult);				
					int stat = object.getInt("status");				
					msg = object.getString("msg");
					// The numeric status becomes a string, so status 1 gives "1", which is the
					// only value treated as success.
					result = stat + "";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			if (result != null && result.equals("1")) {
				Toast.makeText(context, "下单成功", 2).show();
				if(item==2){
					try {
						alipayManager.pay(orderNo,totalFee, Pay_Activity.this);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(item==3){//微信支付
					try {
						WXPayManager.init(Pay_Activity.this);
						WXPayManager.wxprice = totalFee;
						WXPayManager.orderid = orderNo;
						WXPayManager.pay();	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					finish();
				}
			} else {
				Toast.makeText(context, "下单失败", 2).show();
			}
		}
	}
	/**
	 * Sends the first request and discards its body and any failure.
	 */
	class Pay_OrderTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String connect = params[0];
			HttpUtil_.get(connect);
			return null;
		}
	}
}
