/*
 * Order confirmation screen. It reads cartId and cookieID from the launching intent, fetches an
 * order preview with OrderListTask, and fills in the fees, the default address and the product
 * list. Tapping the address area opens ChoiceAddress_Activity with request code 2, and the
 * returned choice replaces addressId and the shown contact. The pay button sends add_order with
 * the cart, address and optional remark and invoice title through PayTask. On success it opens
 * Pay_Activity with the new order and finishes. The loading dialog is shown before each request
 * and cancelled when its result arrives.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.mode.ShoppingList_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.SureOrder_Adapter;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SureOrder_Activity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView photoNumber, order_name, order_address, freight,
			payment, product_price, total_price;
	private EditText note_info, invoice_info;
	private ListView listView;
	private SureOrder_Adapter adapter;
	/**
	 * This list is handed to the adapter; initData appends loaded products to it and then notifies
	 * the adapter.
	 */
	private List<ShoppingList_Mode> list_mode = new ArrayList<ShoppingList_Mode>();
	private Context context;
	private LinearLayout address_layout;// 查看收货方式
	private String cookieID, cartId;// cookieID 我的Cookie ID
	/**
	 * Set first from the preview's address info and replaced when an address is chosen; sent as
	 * addressId when ordering.
	 */
	int addressId;// 收货地址Id
	int areaId;
	int provinceId, cityId;
	/**
	 * Written by OrderListTask on its worker thread and read by initData on the main thread once
	 * onPostExecute runs.
	 */
	String provinceName = "", cityName = "", areaName = "", name = "",
			phone = "", address = "", defaultAddress, expressFee = "",
			productFee = "", totalFee = "";
	Dialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sure_orde);
		context = this;
		// Created before initView, because initView shows it and starts loading at once.
		dialog = Loading_Dialog.createLoadingDialog(context);
		getIntentData();
		initView();
	}

	/**
	 * A missing extra yields null, which string concatenation later turns into the text "null" in
	 * the query.
	 */
	public void getIntentData() {
		cartId = getIntent().getStringExtra("cartId");
		cookieID = getIntent().getStringExtra("cookieID");
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);// 查看收货方式
		address_layout.setOnClickListener(this);
		photoNumber = (TextView) findViewById(R.id.order_number);
		order_name = (TextView) findViewById(R.id.order_name);
		order_address = (TextView) findViewById(R.id.order_address);
		note_info = (EditText) findViewById(R.id.note_info);
		invoice_info = (EditText) findViewById(R.id.invoice_info);
		freight = (TextView) findViewById(R.id.freight);
		product_price = (TextView) findViewById(R.id.product_price);
		total_price = (TextView) findViewById(R.id.total_price);
		payment = (TextView) findViewById(R.id.immediate_payment);
		payment.setOnClickListener(this);
		adapter = new SureOrder_Adapter(context, list_mode);
		listView = (ListView) findViewById(R.id.orderlist_view);
		listView.setAdapter(adapter);
		dialog.show();
		loadTask();
	}

	public void loadTask() {
		String connect = "http://www.shop.example/intf/app/check_order.jsp?"
				+ getConnect(cookieID, cartId);
		new OrderListTask().execute(connect);
	}

	/**
	 * Builds the preview query with raw, unencoded values; for example cookieID "abc" and cartId
	 * "12" give "md5Value=abc&cartId=12".
	 */
	public String getConnect(String cookieID, String cartId) {
		String connect = "";
		connect += "md5Value=" + cookieID;
		connect += "&cartId=" + cartId;
		return connect;
	}

	public void initData(List<ShoppingList_Mode> result) {
		// The dialog is cancelled on every outcome; a null or empty result leaves the views
		// untouched and shows no message.
		dialog.cancel();
		if (result != null && result.size() != 0) {
			order_name.setText(name.toString());
			photoNumber.setText(phone.toString());
			order_address.setText(address.toString());
			freight.setText("￥" + expressFee.toString());
			product_price.setText("￥" + productFee.toString());
			total_price.setText("￥" + totalFee.toString());
			try {
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 matches the startActivityForResult call for the address picker, and
		// result code 2 marks a chosen address. Only the contact text and addressId change; the
		// fees are not fetched again.
		case 2:
			if (resultCode == 2) {// 从 ChoiceAddress_Activity 页面返回到 SureOrde_Aty
									// 页面
				addressId = data.getIntExtra("addressId", 0);
				order_name.setText(data.getStringExtra("name"));
				photoNumber.setText(data.getStringExtra("phone"));
				order_address.setText(data.getStringExtra("address"));
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_layout:// 查看收货地址
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "无网络", 2).show();
			} else {
				Intent mIntent = new Intent();
				// Targets the address picker by class name inside this app's own package, and
				// passes cookieID so it can load addresses.
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,
						"com.obvoria.android.activity.ChoiceAddress_Activity");
				mIntent.setComponent(comp);
				mIntent.putExtra("cookieID", cookieID);
				startActivityForResult(mIntent, 2);
			}

			break;
		case R.id.immediate_payment:// 立即支付
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "无网络", 2).show();
			} else {
				// PayTask.onPostExecute cancels this dialog on both success and failure.
				dialog.show();
				loadTask_pay();
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void loadTask_pay() {
		String connect = "http://www.shop.example/intf/app/add_order.jsp?"
				+ getConnect();
		new PayTask().execute(connect);
	}

	/**
	 * Remark and title are added only when non-blank after trimming, yet are sent untrimmed and
	 * URL-encoded. For example, a note of "  hi there" becomes "&remark=++hi+there".
	 */
	public String getConnect() {
		String str = "";
		str += "md5Value=" + cookieID;
		str += "&cartId=" + cartId;
		str += "&addressId=" + addressId;
		if (!(note_info.getText().toString().trim().equals(""))) {
			str += "&remark=" + encodeParam(note_info.getText().toString());
		}
		if (!(invoice_info.getText().toString().trim().equals(""))) {
			str += "&title=" + encodeParam(invoice_info.getText().toString());
		}
		return str;
	}

	/* 对用户输入的参数做 URL 编码 */
	private static String encodeParam(String value) {
		// The fallback returns the raw value, though every Java platform must support UTF-8.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Starts Pay_Activity with the order's number, id, total and cookie, then finishes so that
	 * Back does not return to this screen.
	 */
	public void initData(String orderNo, String orderId, String totalFee) {
		dialog.cancel();
		Intent orderIntent = new Intent();
		String packName = context.getPackageName();
		ComponentName compName = new ComponentName(packName,
				"com.obvoria.android.activity.Pay_Activity");
		orderIntent.setComponent(compName);
		orderIntent.putExtra("orderNo", orderNo);
		orderIntent.putExtra("orderId", orderId);
		orderIntent.putExtra("cookieID", cookieID);
		orderIntent.putExtra("totalFee", totalFee);
		startActivity(orderIntent);
		finish();
	}

	class OrderListTask extends
			AsyncTask<String, Integer, List<ShoppingList_Mode>> {

		@Override
		protected List<ShoppingList_Mode> doInBackground(String... params) {
			try {
				// An empty or null response gives null. A missing key or wrong type throws inside
				// the try, which also returns null, so initData shows nothing.
				List<ShoppingList_Mode> list = new ArrayList<ShoppingList_Mode>();
				String connect = params[0];
				String getResult = HttpUtil_.get(connect);
				Log.v("obvoria", getResult);
				System.out.println(getResult);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					// Fees are kept as strings and shown with a currency sign; getString throws if
					// any key is absent.
					expressFee = object.getString("expressFee");
					productFee = object.getString("productFee");
					totalFee = object.getString("totalFee");

					JSONObject jsonObject = object.getJSONObject("addressinfo");
					addressId = jsonObject.getInt("addressId");
					provinceId = jsonObject.getInt("provinceId");
					provinceName = jsonObject.getString("provinceName");

					cityId = jsonObject.getInt("cityId");
					cityName = jsonObject.getString("cityName");
					areaName = jsonObject.getString("areaName");

					name = jsonObject.getString("name");
					phone = jsonObject.getString("phone");

					address = jsonObject.getString("address");
					defaultAddress = jsonObject.getString("defaultAddress");
					// Each product becomes one ShoppingList_Mode. options uses optString, so a
					// missing value becomes "" rather than failing, while the other keys are
					// required.
					JSONArray array = object.getJSONArray("products");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);

						String productName = jsonObj.getString("name");
						String sellPrice = jsonObj.getString("sellPrice");
						String marketPrice = jsonObj.getString("marketPrice");

						String cover = jsonObj.getString("cover");
						int quantity = jsonObj.getInt("quantity");
						String options = jsonObj.optString("options");
						ShoppingList_Mode mode = new ShoppingList_Mode();
						mode.setCover(cover);
						mode.setSellPrice(sellPrice);
						mode.setMarketPrice(marketPrice);
						mode.setQuantity(quantity);
						mode.setProductName(productName);
						mode.setOptions(options);
						list.add(mode);
					}
				} else {
					list = null;
				}
				return list;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ShoppingList_Mode> result) {
			super.onPostExecute(result);
			initData(result);
		}

	}

	class PayTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Results are stored in fields so that onPostExecute can read them; the order fields are
		 * read only when status is 1, the server's success code.
		 */
		int status_y = -1;
		String orderNo = "";
		String orderId = "";
		String totalFee;

		@Override
		protected Boolean doInBackground(String... params) {
			String connect = params[0];
			String getResult = HttpUtil_.get(connect);
			if (getResult != null && !getResult.equals("")) {
				try {
					JSONObject object = new JSONObject(getResult);
					status_y = object.getInt("status");
					if (status_y == 1) {
						orderNo = object.getString("orderNo");
						orderId = object.getString("orderId");
						totalFee = object.getString("totalFee");
						return true;
					} else {
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the dialog is cancelled inside initData before Pay_Activity opens;
			// otherwise it is cancelled here and an order-failed toast is shown.
			if (result) {
				initData(orderNo, orderId, totalFee);
			} else {
				dialog.cancel();
				Toast.makeText(context, "下单失败", 2).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the visible period.
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}
}
