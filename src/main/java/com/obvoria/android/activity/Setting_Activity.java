/*
 * Settings screen that shows the app's cache size, clears that cache, opens the password-change
 * and about screens, and logs out. Logout runs a background thread that sends an HTTP GET to a
 * logout endpoint and then posts a message to a Handler, which shows a toast on the main thread.
 * The click path clears the app data and finishes the activity right after starting that thread,
 * without waiting for the request. The handler is created in findByid during onCreate, before any
 * click can start the thread.
 */
package com.obvoria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.imageCache.DataCleanManager;
import com.obvoria.android.util.HttpUtil_;

public class Setting_Activity extends FragmentActivity implements View.OnClickListener {
	private Button setting_back;
	private RelativeLayout update_password, clear_cache, about;
	private TextView mTvCacheSize;// 缓存大小
	private ImageView setting_Imageback;// 返回键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		findByid();
		initCacheSize();
	}

	/**
	 * Binds the views and registers this activity as the click listener for all five of them. It
	 * must run before initCacheSize, which writes into mTvCacheSize.
	 */
	private void findByid() {
		mTvCacheSize = (TextView) findViewById(R.id.mTvCacheSize);
		setting_back = (Button) findViewById(R.id.setting_back);
		update_password = (RelativeLayout) findViewById(R.id.update_password);
		clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);
		setting_Imageback = (ImageView) findViewById(R.id.setting_Imageback);
		about = (RelativeLayout) findViewById(R.id.about);
		about.setOnClickListener(this);
		setting_Imageback.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		update_password.setOnClickListener(this);
		setting_back.setOnClickListener(this);
		// Created on the main thread inside onCreate, so the no-argument Handler uses the main
		// looper, and handleMessage can show a toast.
		loginOutHandler = new LoginOutHandler();
	}

	/**
	 * 计算缓存大小
	 */
	private void initCacheSize() {
		try {
			// Any failure is only printed, so the label keeps its layout text and cacheSize stays
			// null.
			cacheSize = DataCleanManager.getTotalCacheSize(this);
			mTvCacheSize.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除所有缓存
	 */
	private void clearCache()  {
		DataCleanManager.clearAllCache(this);
		// The label is set to a fixed string after clearing rather than recomputed through
		// getTotalCacheSize.
		mTvCacheSize.setText("0KB");
		Toast.makeText(this, "清除成功", 1000).show();
	}
	/**
	 * Shared message code: LoginOutThread sets it as what, and LoginOutHandler reacts only to that
	 * value.
	 */
	private static int NUMBER = 1;
	LoginOutThread loginOutThread;
	LoginOutHandler loginOutHandler;
	String cacheSize;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setting_Imageback:// 返回
			finish();
			break;
		case R.id.update_password:
			// 跳转到 Re_Password_Activity 页面
			Intent intent = new Intent(this, Re_Password_Activity.class);
			startActivity(intent);
			break;
		case R.id.clear_cache:// 清除缓存
			clearCache();
			break;
		case R.id.about:// 关于
			Intent intent_about = new Intent(this, About_Activity.class);
			startActivity(intent_about);
			break;
		case R.id.setting_back:// 退出登录
			// The thread, clearData and finish run in this order without waiting, so the success
			// toast appears later, when the handler receives the message.
			loginOutThread = new LoginOutThread();
			loginOutThread.start();
			MainApplication.clearData();
			finish();
			break;
		}
	}

	/* 退出登录的线程 */
	class LoginOutThread extends Thread {

		@Override
		public void run() {
			try {
				String path = "http://passport.shop.example/intf/logout.jsp";
				// The message is sent only if the GET returns without throwing; any exception is
				// swallowed, so failure shows nothing.
				HttpUtil_.get(path);
				Message message = new Message();
				message.what = NUMBER;
				loginOutHandler.sendMessage(message);
			} catch (Exception e) {
			}
		}
	}

	class LoginOutHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NUMBER) {
				Toast.makeText(Setting_Activity.this, "退出成功",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
