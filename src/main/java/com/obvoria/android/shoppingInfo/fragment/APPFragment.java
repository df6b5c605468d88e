/*
 * Loads one product's detail HTML and shows it in a WebView. onCreateView sets up the view and the
 * handler, then starts a worker thread. That thread fetches JSON for the product id held in
 * Product_DetailActivity, stores its "detail" string in a field and posts message 1. The handler,
 * running on the main thread, then loads that string into the WebView.
 */
package com.obvoria.android.shoppingInfo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvoria.android.R;
import com.obvoria.android.activity.Product_DetailActivity;
import com.obvoria.android.util.HttpUtil_;

import org.json.JSONObject;

/***
 * 商品app详情
 * 
 */
public class APPFragment extends Fragment {
	private WebView webview;
	/**
	 * Written by the worker thread before it posts message 1, so the handler reads it only after
	 * it is set.
	 */
	String detail;
	/**
	 * 线程处理事件
	 */
	UserChooseThread user = null;
	UserHandler handler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.appfragment, null);
		initView(view);

		// The handler must exist before the thread starts, because run() posts to it. Creating it
		// here binds it to the main thread's looper, so the WebView is touched only on the UI
		// thread.
		handler = new UserHandler();
		user = new UserChooseThread();
		user.start();
		return view;
	}

	private void initView(View view) {
		webview = (WebView) view.findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	class UserHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String html = detail ;
				//加载本地数据
				webview.loadDataWithBaseURL("fake://not/needed",html,"text/html", "utf-8", "");
			}
		}
	}

	class UserChooseThread extends Thread {
		@Override
		public void run() {
			try {
				// The product id is read from a static field of the detail activity, so it has to
				// be set before this thread runs.
				String url = "http://www.shop.example/intf/app/product_info.jsp?productId="+Product_DetailActivity.productId;
				String getBody = HttpUtil_.get(url);
				JSONObject object = new JSONObject(getBody);
				detail = object.getString("detail");
				Log.v("HTML",detail);
				Message mes = new Message();
				mes.what = 1;
				handler.sendMessage(mes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
