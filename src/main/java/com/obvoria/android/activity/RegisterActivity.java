/*
 * Runs a phone-number registration screen. On start it downloads an image captcha. The user types
 * that captcha to request an SMS code, then submits phone, password and SMS code. Each network
 * call runs on its own worker thread, which writes its result into shared fields (map,
 * code_msg/code_num, reg_msg/num) and then sends message code 3, 1 or 2 to register_Handler. The
 * handler reads those fields on the main thread to show toasts, swap the captcha image, or open
 * LoginActivity once registration succeeds.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.util.HttpParams;
import com.obvoria.android.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView regiseter_back;// 注册页面的返回按钮
	private TextView reg_getImageOther;// 获取图形验证码
	private EditText reg_phone_num;// 注册手机号码
	private EditText reg_password;// 密码
	private EditText reg_code;// 验证码
	private Button reg_click;// 注册按钮
	private EditText reg_Imagecode;// 图形验证码输入框
	/**
	 * Gate read by setSignable: while false the register button is forced off regardless of field
	 * contents.
	 */
	private boolean isBtnChecked = true;
	private boolean flag = false;
	private String code;
	private CheckBox reg_click_ok;// 协议
	private Button reg_code_click;// 获取验证码
	Register_Thread register_Thread;// 注册线程
	String reg_msg;// 返回的信息
	/**
	 * Result code parsed from the registration response; the handler treats 1 as success and
	 * anything else as failure.
	 */
	int num;
	Code_Thread code_Thread;// 验证码请求线程
	String code_msg;// 返回的验证码信息
	int code_num;
	Regiseer_Handler register_Handler;
	private ImageView reg_imageCode;// 获取图形验证码
	/**
	 * Written by ImageCodeThread and read by the handler on IMAGECODE, so it must be assigned
	 * before the message is sent.
	 */
	private Bitmap map;// 把获得到的输入流解析成bitmap
	/**
	 * Message code for a finished captcha download, next to 1 (SMS code reply) and 2 (registration
	 * reply).
	 */
	private static int IMAGECODE = 3;
	ImageCodeThread imageCodeThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Must be created before findViewById(), which starts the first captcha download that
		// posts to this handler; built on the main thread, it delivers messages there, so
		// handleMessage can touch views.
		register_Handler = new Regiseer_Handler();
		findViewById();
	}

	protected void findViewById() {
		reg_Imagecode = (EditText) findViewById(R.id.reg_Imagecode);
		// Checks only on focus loss; gaining focus does nothing, so the toast appears when the
		// user leaves an empty captcha field.
		reg_Imagecode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("NewApi")
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
				} else if (reg_Imagecode.getText().toString().isEmpty()) {
					Toast.makeText(RegisterActivity.this, "图形验证码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		reg_Imagecode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing the keyboard's Go key hides the soft keyboard and then runs the same
				// checks as the register button, in the same order: valid phone, trimmed password
				// of at least 6 chars, non-empty SMS code. Only the first failing check shows a
				// toast. Returning true consumes the action; other actions return false for
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(
									v.getContext().INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					if (!isMobileNO(reg_phone_num.getText().toString())) {
						Toast.makeText(RegisterActivity.this, "请输入合法手机号码",
								Toast.LENGTH_SHORT).show();
					} else if (reg_password.getText().toString().trim()
							.length() < 6) {
						Toast.makeText(RegisterActivity.this, "密码不能小于6位以上字符",
								Toast.LENGTH_SHORT).show();
					} else if (reg_code.getText().toString().isEmpty()) {
						Toast.makeText(RegisterActivity.this, "手机验证码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						register_Thread = new Register_Thread();
						register_Thread.start();
					}
					return true;
				}

				return false;
			}
		});

		reg_getImageOther = (TextView) findViewById(R.id.reg_getImageOther);
		reg_getImageOther.setOnClickListener(this);
		reg_imageCode = (ImageView) findViewById(R.id.reg_imageCode);
		// 获取图形验证码
		imageCodeThread = new ImageCodeThread();
		imageCodeThread.start();
		regiseter_back = (ImageView) findViewById(R.id.regiseter_back);
		reg_phone_num = (EditText) findViewById(R.id.reg_phone_num);

		// 如果输入的手机号码不合格就提示用户,不能等到提交再提示
		reg_phone_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {

				} else if (!isMobileNO(reg_phone_num.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "您输入的手机号不合法",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same Go-key submit path as the captcha field; keep all four copies and the reg_click
		// branch in sync when changing the rules.
		reg_phone_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(
									v.getContext().INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					if (!isMobileNO(reg_phone_num.getText().toString())) {
						Toast.makeText(RegisterActivity.this, "请输入合法手机号码",
								Toast.LENGTH_SHORT).show();
					} else if (reg_password.getText().toString().trim()
							.length() < 6) {
						Toast.makeText(RegisterActivity.this, "密码不能小于6位以上字符",
								Toast.LENGTH_SHORT).show();
					} else if (reg_code.getText().toString().isEmpty()) {
						Toast.makeText(RegisterActivity.this, "手机验证码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						register_Thread = new Register_Thread();
						register_Thread.start();
					}
					return true;
				}
				return false;
			}
		});
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
				} else if (reg_password.getText().toString().trim().length() < 6) {
					Toast.makeText(RegisterActivity.this, "密码不能小于6位以上字符",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		reg_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(
									v.getContext().INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					if (!isMobileNO(reg_phone_num.getText().toString())) {
						Toast.makeText(RegisterActivity.this, "请输入合法手机号码",
								Toast.LENGTH_SHORT).show();
					} else if (reg_password.getText().toString().trim()
							.length() < 6) {
						Toast.makeText(RegisterActivity.this, "密码不能小于6位以上字符",
								Toast.LENGTH_SHORT).show();
					} else if (reg_code.getText().toString().isEmpty()) {
						Toast.makeText(RegisterActivity.this, "手机验证码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						register_Thread = new Register_Thread();
						register_Thread.start();
					}
					return true;
				}
				return false;
			}
		});
		reg_code = (EditText) findViewById(R.id.reg_code);
		reg_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("NewApi")
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
				} else if (reg_code.getText().toString().isEmpty()) {
					Toast.makeText(RegisterActivity.this, "手机验证码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		reg_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(
									v.getContext().INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					if (!isMobileNO(reg_phone_num.getText().toString())) {
						Toast.makeText(RegisterActivity.this, "请输入合法手机号码",
								Toast.LENGTH_SHORT).show();
					} else if (reg_password.getText().toString().trim()
							.length() < 6) {
						Toast.makeText(RegisterActivity.this, "密码不能小于6位以上字符",
								Toast.LENGTH_SHORT).show();
					} else if (reg_code.getText().toString().isEmpty()) {
						Toast.makeText(RegisterActivity.this, "手机验证码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						register_Thread = new Register_Thread();
						register_Thread.start();
					}
					return true;
				}
				return false;
			}
		});
		reg_code_click = (Button) findViewById(R.id.reg_code_click);
		reg_click = (Button) findViewById(R.id.reg_click);
		regiseter_back.setOnClickListener(this);
		reg_code_click.setOnClickListener(this);
		reg_click.setOnClickListener(this);
		reg_click_ok = (CheckBox) findViewById(R.id.reg_click_ok);
		// Starts checked, matching isBtnChecked's initial true.
		reg_click_ok.setChecked(true);

		// Re-evaluates the register button's enabled state on every text change via setSignable.
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setSignable();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		};
	}

	/**
	 * Enables the register button only when isBtnChecked and the raw (untrimmed) phone, password
	 * and SMS code each exceed 5 chars. For example, an 11-digit phone, 6-char password and
	 * 4-digit code leave it disabled because the code is too short.
	 */
	private void setSignable() {
		if (!isBtnChecked) {
			reg_click.setEnabled(false);
		} else {
			if (reg_phone_num.getText().toString().length() <= 5
					|| reg_password.getText().toString().length() <= 5
					|| reg_code.getText().toString().length() <= 5) {
				reg_click.setEnabled(false);
			} else {
				reg_click.setEnabled(true);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.regiseter_back:// 注册页面的返回按钮,返回上一个页面
			finish();
			break;
		case R.id.reg_getImageOther:// 重新获取图形验证码
			// Each tap starts a fresh download thread and replaces the reference; every finished
			// download posts its own IMAGECODE message, so the last one to finish wins.
			imageCodeThread = new ImageCodeThread();
			imageCodeThread.start();
			break;
		case R.id.reg_code_click:// 获取验证码
			// Requesting an SMS code needs only a valid phone and a non-empty image captcha; the
			// password is not checked here.
			if (!isMobileNO(reg_phone_num.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "请输入合法手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (reg_Imagecode.getText().toString().isEmpty()) {
				Toast.makeText(RegisterActivity.this, "请先输入图形验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				code_Thread = new Code_Thread();
				code_Thread.start();
			}
			break;
		case R.id.reg_click:
			// 注册按钮
			if (!isMobileNO(reg_phone_num.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "请输入合法手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (reg_password.getText().toString().trim().length() < 6) {
				Toast.makeText(RegisterActivity.this, "密码不能小于6位以上字符",
						Toast.LENGTH_SHORT).show();
			} else if (reg_code.getText().toString().isEmpty()) {
				Toast.makeText(RegisterActivity.this, "手机验证码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// A new thread per valid tap; nothing blocks a second submission while one is
				// still in flight.
				register_Thread = new Register_Thread();
				register_Thread.start();
			}
			break;
		default:
			break;
		}
	}

	class Regiseer_Handler extends Handler {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the server's code_msg whether or not code_num is 1.
			if (msg.what == 1) {

				if (code_num == 1) {
					Toast.makeText(RegisterActivity.this, code_msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegisterActivity.this, code_msg,
							Toast.LENGTH_SHORT).show();
				}

			}
			if (msg.what == 2) {
				// On success it opens LoginActivity after the toast; this activity is not
				// finished, so it stays on the back stack.
				if (num == 1) {
					Toast.makeText(RegisterActivity.this, reg_msg,
							Toast.LENGTH_SHORT).show();
					Intent intent_login = new Intent(RegisterActivity.this,
							LoginActivity.class);
					startActivity(intent_login);
				} else {
					Toast.makeText(RegisterActivity.this, reg_msg,
							Toast.LENGTH_SHORT).show();
				}
			}
			// A null bitmap from a failed decode would clear the image view.
			if (msg.what == IMAGECODE) {
				reg_imageCode.setImageBitmap(map);
			}

		}
	}

	// 验证手机号码
	public static boolean isMobileNO(String mobiles) {
		// Static so it can be called from the anonymous listeners and threads without extra
		// references; validity is decided entirely by StringUtils.isPhoneNumber.
		return StringUtils.isPhoneNumber(mobiles);
	}

	class Register_Thread extends Thread {
		@SuppressLint("HandlerLeak")
		@SuppressWarnings({ "unchecked" })
		public void run() {
			// Reads the three text fields from this worker thread and posts them as cellphone,
			// password and mobileCode.
			String path = "https://passport.service.example/intf/registerAjax.jsp";
			Map<String, String> map = new HashMap<String, String>();
			map.put("cellphone", reg_phone_num.getText().toString());
			map.put("password", reg_password.getText().toString());
			map.put("mobileCode", reg_code.getText().toString());
			try {
				String result = HttpParams.submintDataByHttpClientDoPost(map,
						path);
				Log.v("注册", result);
				// The reply must be JSON with a string "msg" and an int "result"; a missing key
				// throws and falls into the catch below.
				JSONObject object = new JSONObject(result);
				reg_msg = object.getString("msg");
				num = object.getInt("result");
				Log.v("result", result + "");
				Message message = new Message();
				message.what = 2;
				register_Handler.sendMessage(message);
			} catch (Exception e) {
				// Any failure (network, non-JSON body, missing key) sets num to 0 and a fallback
				// message, so the handler shows a failure toast and does not open login.
				reg_msg = "网络不佳哦~";
				num = 0;
				register_Handler.sendEmptyMessage(2);
			}

		}
	}

	// 点击获取手机验证码
	@SuppressLint("HandlerLeak")
	@SuppressWarnings({ "unchecked" })
	class Code_Thread extends Thread {
		public void run() {
			// Sends the phone as mobile and the typed image captcha as captcha; the server replies
			// with the same msg/result JSON shape as registration.
			String path = "http://passport.service.example/intf/smsAjaxForRegister.jsp";
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", reg_phone_num.getText().toString());
			map.put("captcha", reg_Imagecode.getText().toString());
			try {
				String result = HttpParams.submintDataByHttpClientDoPost(map,
						path);
				JSONObject object = new JSONObject(result);
				code_msg = object.getString("msg");
				code_num = object.getInt("result");
				Message message = new Message();
				message.what = 1;
				register_Handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				// Only code_msg is replaced here; code_num keeps its previous value, which does
				// not matter because the handler shows code_msg either way.
				code_msg = "网络不佳哦~";
				register_Handler.sendEmptyMessage(1);
			}
		}
	}

	// 获取图形验证码
	class ImageCodeThread extends Thread {
		public void run() {
			try {
				String url = "http://passport.service.example/intf/captcha.jsp";
				// Plain GET; the response body is decoded straight into a Bitmap.
				URL urla = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) urla
						.openConnection();
				InputStream input = conn.getInputStream();
				// decodeStream returns null when the bytes are not an image, and the message is
				// still sent.
				map = BitmapFactory.decodeStream(input);
				Message msg = new Message();
				msg.what = IMAGECODE;
				register_Handler.sendMessage(msg);
			} catch (IOException e) {
				// Only IOException is caught; on failure no message is sent and the previous
				// captcha image stays on screen.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can time the session on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
