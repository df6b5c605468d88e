/*
 * Loads one product's details in the background and shows them in the detail layout, then lets the
 * user open a recharge-choice screen carrying those details. onCreateView reads productId, shows a
 * loading dialog and starts ThreadBabyDetail. That thread fills the shared string fields from the
 * JSON reply and posts a message to HandlerBabyDetail. The handler closes the dialog and either
 * fills the views or shows a failure toast. onClick later reads the same fields.
 */
package com.obvoria.android.shoppingInfo.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.activity.Product_DetailActivity;
import com.obvoria.android.util.Constants;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.layout.view.BabyInfoView;
import com.obvoria.layout.view.Loading_Dialog;

import org.json.JSONObject;

/**
 * @Description: 商品详情
 */
public class Shopping_fragment extends Fragment implements View.OnClickListener {

	BabyInfoView infoView;// 商品详情图片滚动框
	TextView txt_Name;// 商品详情名字
	TextView txt_Price;// 商品现在价格
	TextView txt_OldPrice;// 商品过去价格
	TextView discount_info;// 商品折扣信息
	TextView User_choose;// 充值选择

	Dialog dialog;
	/**
	 * These fields are written by the worker thread and read by the handler and onClick; until a
	 * load succeeds they stay empty, so an early tap forwards empty strings.
	 */
	String name = "";
	String sellPrice = "";
	String marketPrice = "";
	String discount = "";
	String productId = "";
	String shortName = "";
	
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.babydetail, container, false);
		context = getActivity();
		dialog = Loading_Dialog.createLoadingDialog(context);
		// 得到传入的productId
		Intent intent = getActivity().getIntent();
		// productId comes from the host activity's intent, not from fragment arguments.
		productId = intent.getStringExtra("productId");
		init(view);
		dialog.show();
		// Created here on the UI thread, so handleMessage runs there; it must exist before start()
		// because the thread posts to it.
		handlerBabyDetail = new HandlerBabyDetail();
		threadBabyDetail = new ThreadBabyDetail();
		threadBabyDetail.start();

		return view;

	}

	/**
	 * 初始化控件
	 */
	public void init(View view) {

		infoView = (BabyInfoView) view.findViewById(R.id.slideshowView);
		txt_Name = (TextView) view.findViewById(R.id.txt_Name); // 商品名称
		txt_Price = (TextView) view.findViewById(R.id.txt_Price); // 商品价格
		txt_OldPrice = (TextView) view.findViewById(R.id.txt_Oldrice); // 商品老价格
		discount_info = (TextView) view.findViewById(R.id.discount_info); // 商品折扣
		User_choose = (TextView) view.findViewById(R.id.User_choose); // 充值选择
		User_choose.setOnClickListener(this);
	}

	/**
	 * 商品详情接口
	 */
	ThreadBabyDetail threadBabyDetail;

	class ThreadBabyDetail extends Thread {
		@Override
		public void run() {
			try {
				String url = Constants.SHOPPINGINFO_URL
						+ productId;
				String getBody = HttpUtil_.get(url);
				JSONObject object = new JSONObject(getBody);
				// Each getString throws JSONException when its key is missing, which aborts the
				// rest; fields assigned before the throw keep their new values.
				name = object.getString("name");
				sellPrice = object.getString("sellPrice");
				marketPrice = object.getString("marketPrice");
				shortName = object.getString("shortName");
				discount = object.getString("discount");
				// 缺少该字段时视为请求失败
				object.getString("favorId");

				Message msg = new Message();
				// 111 marks success; the handler treats any other what, such as the catch branch's
				// 0, as failure.
				msg.what = 111;
				handlerBabyDetail.sendMessage(msg);
			} catch (Exception e) {
				// Any failure, whether network, parsing or a missing key, ends here.
				handlerBabyDetail.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 商品详情接口 handler
	 */
	HandlerBabyDetail handlerBabyDetail;

	class HandlerBabyDetail extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed for both outcomes before branching.
			dialog.cancel();
			if (msg.what == 111) {
				// A static field on that activity, set only on success, so it keeps the last
				// successful price.
				Product_DetailActivity.price=sellPrice;
				txt_Name.setText(name + "     " + shortName);
				txt_Price.setText("¥" + sellPrice);
				txt_OldPrice.setText("¥" + marketPrice);
				// 添加删除线
				txt_OldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				discount_info.setText(discount);
			} else {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.User_choose: {
			 Intent mIntent = new Intent();
			 String name_y=context.getPackageName();
			 // An explicit component named by string, so the target class is not checked at
			 // compile time; startActivity throws ActivityNotFoundException if it is not declared.
			 ComponentName comp = new ComponentName(name_y,
			 "com.obvoria.android.activity.UserChooseActivity");
			 mIntent.setComponent(comp);
			 Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("sellPrice", sellPrice);
			bundle.putString("marketPrice", marketPrice);
			bundle.putString("productId", productId);
			 mIntent.putExtras(bundle);

			startActivity(mIntent);
			break;
		}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		infoView.clearCache();
	}

}
