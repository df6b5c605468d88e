/*
 * Shows a product's name, selling price and struck-through market price, fetched on a background
 * thread using the productId passed in the intent. ThreadBabyDetail stores the parsed values in
 * the activity's fields and signals HandlerBabyDetail with message 111. The handler then writes
 * those values to the views on the UI thread. The user-choose button forwards the same fields to
 * UserChooseActivity.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvoria.android.R;
import com.obvoria.android.util.HttpUtil_;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BabyDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared between the loading thread and the UI; until the load finishes, name stays empty and
	 * the two prices are null, and those values are what the choose button forwards.
	 */
	String name = "";
	String sellPrice;
	String marketPrice;
	String productId = "";
	HandlerBabyDetail handlerBabyDetail;
	ThreadBabyDetail threadBabyDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.babydetail);
		productId = getIntent().getStringExtra("productId");
		init();
		threadBabyDetail = new ThreadBabyDetail();
		handlerBabyDetail = new HandlerBabyDetail();
		threadBabyDetail.start();

	}

	TextView txt_Name, txt_Price, txt_OldPrice;
	View two, three;
	TextView tv_top_detail, tv_top_shop, User_choose;

	public void init() {
		txt_Name = (TextView) findViewById(R.id.txt_Name);
		txt_Price = (TextView) findViewById(R.id.txt_Price);
		txt_OldPrice = (TextView) findViewById(R.id.txt_Oldrice);
		User_choose = (TextView) findViewById(R.id.User_choose);
		// tv_top_detail is never looked up in this layout
		if (tv_top_detail != null) {
			tv_top_detail.setOnClickListener(this);
		}
		User_choose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.User_choose:
			Intent intent4 = new Intent(BabyDetailActivity.this,
					UserChooseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("sellPrice", sellPrice);
			bundle.putString("marketPrice", marketPrice);
			bundle.putString("productId", productId);
			intent4.putExtras(bundle);
			startActivity(intent4);
			break;
		}
	}

	class ThreadBabyDetail extends Thread {

		@Override
		public void run() {
			try {
				String url = "http://www.shop.example/intf/app/product_info.jsp?productId="
						+ productId;
				String getBody = HttpUtil_.get(url);
				JSONObject object = new JSONObject(getBody);
				name = object.getString("name");
				Log.v("name", name);
				sellPrice = object.getString("sellPrice");
				marketPrice = object.getString("marketPrice");
				// The image array is read but not kept; if the key is missing this throws, the
				// catch skips the message, and the views stay blank.
				object.getJSONArray("image");

				Message msg = new Message();
				msg.what = 111;
				handlerBabyDetail.sendMessage(msg);
			} catch (Exception e) {

			}

		}
	}

	class HandlerBabyDetail extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 111) {
				txt_Name.setText(name);
				// Prices are shown as the raw strings from the reply after a yuan sign, so 99.00
				// becomes ¥99.00.
				txt_Price.setText("¥" + sellPrice);
				txt_OldPrice.setText("¥" + marketPrice);
				// Draws the market price crossed out, to set it apart from the selling price.
				txt_OldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
