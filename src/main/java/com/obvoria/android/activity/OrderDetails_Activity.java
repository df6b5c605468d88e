/*
 * Loads one order by building a GET URL from the stored cookieID and the orderId extra. A loading
 * dialog shows while OrderTask fetches it, and then the header fields and the product list are
 * filled. The background step only turns the response into a JSONObject, and all view work happens
 * in onPostExecute. That method appends each product to list_mode, the same list the adapter was
 * built on, and then calls notifyDataSetChanged.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.OrderDetails_Mode;
import com.obvoria.android.util.Constants;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.OrderDetails_Adapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：订单号、状态、金额与商品列表
 */
public class OrderDetails_Activity extends Activity {
	/**
	 * Indexed by status plus one, so status -1 maps to the first entry and status 0 to the blank
	 * one; for example, status 3 reads index 4.
	 */
	private static final String[] STATUS = { "已取消", "", "等待确认", "待发货", "待收货", "已完成", "待付款", "已付款", "已收货等待回款" };
	/**
	 * Shared with the adapter, so rows appear only after items are added here and the adapter is
	 * notified.
	 */
	private List<OrderDetails_Mode> list_mode = new ArrayList<OrderDetails_Mode>();
	private OrderDetails_Adapter adapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetails_activity);
		adapter = new OrderDetails_Adapter(list_mode, this);
		((ListView) findViewById(R.id.orderlist_view)).setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog = Loading_Dialog.createLoadingDialog(this);
		dialog.show();
		// ORDER_DETAILS_URL is joined to md5Value= with nothing between them, so it has to end
		// with its own ? or &.
		new OrderTask().execute(Constants.ORDER_DETAILS_URL + "md5Value=" + MainApplication.cookieID
				+ "&orderId=" + getIntent().getStringExtra("orderId"));
	}

	class OrderTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// HttpUtil_.get returns an empty string on failure, which the JSONObject
				// constructor rejects, so any network or parse failure becomes null here.
				return new JSONObject(HttpUtil_.get(params[0]));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog is closed first so it goes away even when the reply cannot be shown.
			dialog.cancel();
			// A null result or a missing key throws inside this block, which leaves the fields and
			// the list as they were.
			try {
				JSONObject order = result.getJSONObject("order");
				((TextView) findViewById(R.id.orderNo)).setText("订单号：" + order.getString("orderNo"));
				((TextView) findViewById(R.id.status)).setText(STATUS[order.getInt("status") + 1]);
				((TextView) findViewById(R.id.freight)).setText("运费：¥" + order.getString("expressFee"));
				((TextView) findViewById(R.id.total)).setText("合计：¥" + order.getString("totalFee"));
				JSONArray products = result.getJSONArray("products");
				for (int i = 0; i < products.length(); i++) {
					JSONObject product = products.getJSONObject(i);
					OrderDetails_Mode mode = new OrderDetails_Mode();
					mode.setCover(product.getString("cover"));
					mode.setProductid(product.getInt("productId"));
					mode.setName(product.getString("name"));
					mode.setItemFee(product.getString("itemFee"));
					mode.setItemQuantity(product.getInt("itemQuantity"));
					mode.setOptions(product.getString("options"));
					list_mode.add(mode);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
