/*
 * Signs a user in by posting the typed phone number and password to the login endpoint on a worker
 * thread, then reporting back on the main thread. The worker writes msg, result, md5Value and
 * accountName into activity fields and then sends message 1. The handler reads those same fields
 * and always shows msg. Only when result is 1 does it store the credentials in MainApplication,
 * set result code 2 and close. Each tap on the login button starts a new thread.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.util.Constants;
import com.obvoria.android.util.HttpParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：成功后保存md5Value与账户名，返回结果码2
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText login_phone;
	private EditText login_password;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and call finish.
	 */
	private Login_Handler login_Handler = new Login_Handler();
	/**
	 * Stays 0 unless the server answers 1, so any failure leaves the screen open.
	 */
	private int result;
	/**
	 * Shown unchanged when the request or parsing throws before the server's msg is read.
	 */
	private String msg = "登录失败";
	private String md5Value;
	private String accountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_backs).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_backs:
			finish();
			break;
		case R.id.btn_login:
			new Login_Thread().start();
			break;
		}
	}

	class Login_Thread extends Thread {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cellphone", login_phone.getText().toString());
			map.put("password", login_password.getText().toString());
			try {
				JSONObject object = new JSONObject(
						HttpParams.submintDataByHttpClientDoPost(map, Constants.LOGIN_URL));
				// msg is read before result, so a reply that has msg but lacks result still
				// updates the toast text.
				msg = object.getString("msg");
				result = object.getInt("result");
				if (result == 1) {
					md5Value = object.getString("md5Value");
					accountName = object.getJSONObject("info").getString("accountName");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent on every outcome, success or exception, so the user always gets a toast.
			login_Handler.sendEmptyMessage(1);
		}
	}

	@SuppressLint("HandlerLeak")
	class Login_Handler extends Handler {
		@Override
		public void handleMessage(Message message) {
			Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
			if (result == 1) {
				// The token and account name reach the application only here, after a result of 1,
				// and are followed by result code 2 for the caller.
				MainApplication.putData(md5Value, accountName);
				setResult(2);
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees when this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
