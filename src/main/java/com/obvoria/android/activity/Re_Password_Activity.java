/*
 * Runs a forgot-password screen where the user types a phone number, an image captcha fetched from
 * the server, the SMS code that a request triggers, and a new password twice. Focus-loss listeners
 * show early toasts, and onClick checks the key rules again before it starts any request. Each
 * request runs on its own worker thread. The thread stores its parsed reply in activity fields,
 * then posts a message whose what value (1, 2 or 3) tells RepasswordHandler on the main thread
 * which fields to show.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.util.HttpParams;
import com.obvoria.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 忘记密码
 * */
public class Re_Password_Activity extends Activity implements View.OnClickListener{
	private ImageView re_password_back;
	//验证码为１ ,修改密码为２ , 图形验证码为3
	private static int  REPASSWORD = 1 , REPASSWORDCODE = 2 ,IMAGECODE = 3;
	private EditText exit_phoneNum,edit_writeCode,exit_getimageNum,edit_password,
					  edit_passwordOk;
	private TextView txt_getCode,txt_getImageOther;
	private Button re_passwod_finish;
	RePasswordThread rePasswordThread;
	GetCodeThread getCodeThread;
	/**
	 * Worker threads write these just before posting to the handler, and the handler reads them on
	 * the main thread; they hold the msg text of the latest reply.
	 */
	String RePassword_msg,message_code;
	/**
	 * status comes from the password reply and result_code from the SMS reply; if a later request
	 * fails before parsing, each keeps its previous value.
	 */
	int status ,result_code;
	RepasswordHandler repasswordHandler;
	ImageCodeThread imageCodeThread;
	private ImageView imageCode;
	/**
	 * Latest decoded captcha image, written by ImageCodeThread and shown once the IMAGECODE
	 * message arrives.
	 */
	private Bitmap map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		findByid();
	}
	
	/**
	 * 	findByid方法
	 * 初始化数据
	 * */
	private void findByid() {
		//图形验证码
		imageCode = (ImageView) findViewById(R.id.imageCode);
		// The handler is built here on the main thread, so handleMessage runs there, and it must
		// exist before ImageCodeThread starts because that thread posts to it.
		repasswordHandler = new RepasswordHandler();
		imageCodeThread = new ImageCodeThread();
		imageCodeThread.start();
		txt_getImageOther = (TextView) findViewById(R.id.txt_getImageOther);
		txt_getImageOther.setOnClickListener(this);
		/**控件*/
		//返回
		re_password_back = (ImageView) findViewById(R.id.re_password_back);
		//用户手机号（用户名）
		exit_phoneNum = (EditText) findViewById(R.id.exit_phoneNum);
		//获取验证码输入框
		edit_writeCode = (EditText) findViewById(R.id.edit_writeCode);
		// Focus checks only warn with a toast and never block input, so onClick repeats the phone
		// and password checks before submitting.
		edit_writeCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(edit_writeCode.getText().toString().isEmpty()){
						Toast.makeText(Re_Password_Activity.this, "\u624b\u673a\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//图形验证码输入框
		exit_getimageNum = (EditText) findViewById(R.id.exit_getimageNum);
		exit_getimageNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(exit_getimageNum.getText().toString().isEmpty()){
						Toast.makeText(Re_Password_Activity.this, "\u56fe\u5f62\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//设置密码输入框
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// The length is counted after trimming, so "abc12 " (6 chars, 5 after trim) is
					// rejected against the minimum of 6.
					if(edit_password.getText().toString().trim().length() < 6){
						Toast.makeText(Re_Password_Activity.this, "\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\u4ee5\u4e0a\u5b57\u7b26", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//再次确认输入
		edit_passwordOk = (EditText) findViewById(R.id.edit_passwordOk);
		edit_passwordOk.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Both values are trimmed before comparing, so "secret1" and "secret1 " count
					// as a match.
					if(!(edit_passwordOk.getText().toString().trim().equals(
							edit_password.getText().toString().trim()))){
						Toast.makeText(Re_Password_Activity.this, "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//获取验证码
		txt_getCode = (TextView) findViewById(R.id.txt_getCode);
		//完成
		re_passwod_finish = (Button) findViewById(R.id.re_passwod_finish);
		//事件监听
		re_password_back.setOnClickListener(this);
		txt_getCode.setOnClickListener(this);
		re_passwod_finish.setOnClickListener(this);
		//验证手机号码是否合法
		exit_phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(!isMobileNO(exit_phoneNum.getText().toString())){
						Toast.makeText(Re_Password_Activity.this, "\u60a8\u8f93\u5165\u7684\u624b\u673a\u53f7\u4e0d\u5408\u6cd5", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	//验证用户名合法性
	public static boolean isMobileNO(String mobiles) {
		// Relies wholly on StringUtils.isPhoneNumber; the focus check and both button handlers all
		// use it.
		return StringUtils.isPhoneNumber(mobiles);
	}
	
	/**
	 * 监听控件事件
	 * */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View view) {
		switch (view.getId()) {
		//返回
		case R.id.re_password_back:
			finish();
			break;
			//更换图形验证码
		case R.id.txt_getImageOther:
			// A Thread can only be started once, so each refresh click creates a new one; the
			// handler shows whichever image arrives.
			imageCodeThread = new ImageCodeThread();
			imageCodeThread.start();
			break;
			//获取验证
		case R.id.txt_getCode:
			// An SMS code is requested only with a valid phone number and a non-empty captcha;
			// whether the captcha is correct is not checked here.
			if(!isMobileNO(exit_phoneNum.getText().toString())){
				Toast.makeText(Re_Password_Activity.this, "\u8bf7\u8f93\u5165\u5408\u6cd5\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
				return;
			}
			if(exit_getimageNum.getText().toString().isEmpty()){
				Toast.makeText(Re_Password_Activity.this, "\u8bf7\u5148\u8f93\u5165\u56fe\u5f62\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show();
				return;
			}
			getCodeThread = new GetCodeThread();
			getCodeThread.start();
			break;
			//完成
		case R.id.re_passwod_finish:
			// Only phone format, password length and confirmation match are checked here; the SMS
			// code field is sent exactly as typed.
			if(!isMobileNO(exit_phoneNum.getText().toString())){
				Toast.makeText(Re_Password_Activity.this, "\u60a8\u8f93\u5165\u7684\u624b\u673a\u53f7\u4e0d\u5408\u6cd5", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_password.getText().toString().trim().length() < 6){
				Toast.makeText(Re_Password_Activity.this, "\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\u4ee5\u4e0a\u5b57\u7b26", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!(edit_passwordOk.getText().toString().trim().equals(
					edit_password.getText().toString().trim()))){
				Toast.makeText(Re_Password_Activity.this, "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4", Toast.LENGTH_SHORT).show();
				return;
			}
			
			rePasswordThread = new RePasswordThread();
			rePasswordThread.start();
			break;

		default:
			break;
		}
	}
	/***
	 * RePasswordThread类
	 * 
	 * 请求服务器修改密码
	 * **/
	class RePasswordThread extends Thread{
		@Override
		public void run() {
			//手机用户名和手机验证码
			//新密码
			//验证码
			String path = "http://passport.appsite.example/intf/changePwdAjax.jsp";
			// Sends the mobile, both password fields as pwd and newPwd, and the SMS code, all read
			// from the views on this worker thread.
			Map<String,String> params = new HashMap<String,String>();
			params.put("mobile", exit_phoneNum.getText().toString());
			params.put("pwd", edit_password.getText().toString());
			params.put("newPwd", edit_passwordOk.getText().toString());
			params.put("code", edit_writeCode.getText().toString());
			try {
				// A network error or a JSON reply missing msg or status lands in the catch, which
				// sets a fixed message but leaves status unchanged.
				String result = HttpParams.submitDataByHttpClientDoGet(params,path);
				Log.v("\u4fee\u6539\u5bc6\u7801",result);
				JSONObject json = new JSONObject(result);
				RePassword_msg = json.getString("msg");
				status = json.getInt("status");
				Log.v("result", result);
				
				Message msg = new Message();
				msg.what = REPASSWORDCODE;
				// what = 2 tells the handler to read status and RePassword_msg as this request's
				// reply.
				repasswordHandler.sendMessage(msg);
			} catch (Exception e) {
				RePassword_msg = "\u7f51\u7edc\u4e0d\u4f73\u54e6~";
				repasswordHandler.sendEmptyMessage(REPASSWORDCODE);
			}
		}
	}
	/** 
	 * GetCodeThread类
	 * 
	 * 请求服务器发送验证码
	 * ***/
	class GetCodeThread extends Thread{
		@Override
		public void run() {
			//手机用户名
			//验证码
			//请求服务器发送验证码
			String path = "http://passport.appsite.example/intf/smsAjaxForRegister.jsp";
			// Sends the phone number together with the captcha text the user typed.
			Map<String,String> params = new HashMap<String,String>();
			params.put("mobile", exit_phoneNum.getText().toString());
			params.put("captcha", exit_getimageNum.getText().toString());
			try {
				String result = HttpParams.submitDataByHttpClientDoGet(params,path);
				
				Log.v("\u53d1\u9001\u9a8c\u8bc1\u7801",result);
				JSONObject json = new JSONObject(result);
				message_code = json.getString("msg");
				// This reply carries its outcome in result, not status, and the value is kept in
				// result_code.
				result_code = json.getInt("result");
				Log.v("result", result);
				
				Message msg = new Message();
				msg.what = REPASSWORD;
				// what = 1 routes the handler to message_code and result_code.
				repasswordHandler.sendMessage(msg);
			} catch (Exception e) {
				message_code = "\u7f51\u7edc\u4e0d\u4f73\u54e6~";
				repasswordHandler.sendEmptyMessage(REPASSWORD);
			}
		}
	}
	
	class RepasswordHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/**
			 * 修改密码返回码状态
			 * */
			if(msg.what == REPASSWORDCODE){
				// Success means status equals 1. Example: a reply with status 1 shows msg and
				// closes the screen, while status 0 only shows msg.
				if(status == REPASSWORD){
					Toast.makeText(Re_Password_Activity.this, RePassword_msg, 1000).show();
					finish();
				}else{
					Toast.makeText(Re_Password_Activity.this,RePassword_msg , 1000).show();
				}
				}
				/**
				 * 验证码返回码状态
				 * */
				if(msg.what == REPASSWORD){
					// Both branches show message_code the same way, so result_code does not change
					// what the user sees.
					if(result_code == REPASSWORD){
						Toast.makeText(Re_Password_Activity.this, message_code, 1000).show();
					}else{
						Toast.makeText(Re_Password_Activity.this,message_code , 1000).show();
					}
				}
				//返回的图形代码
				if(msg.what == IMAGECODE){
					// map is null if decodeStream could not decode the response, and in that case
					// the image view is cleared.
					imageCode.setImageBitmap(map);
				}
		}
	}
	
	/**
	 * Fetches the captcha with a default HttpURLConnection and decodes the response body straight
	 * into a Bitmap.
	 */
	class ImageCodeThread extends Thread{
		@Override
		public void run() {
			try {
				String imageCodeUrl = "http://passport.appsite.example/intf/captcha.jsp";
				URL url = new URL(imageCodeUrl);
				// 利用HttpURLConnection对象从网络中获取图形验证码
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				// 对接服务器返回的输入流进行读取
				InputStream inputStream = conn.getInputStream();
				// 将字节输入流解码为图片
				map = BitmapFactory.decodeStream(inputStream);
				Message msg = new Message();
				msg.what = IMAGECODE;
				// Posted only after map has been assigned, so the handler reads the new bitmap.
				repasswordHandler.sendMessage(msg);
				} catch (IOException e) {
				// On an IOException no message is posted, so any previous image stays on screen.
				e.printStackTrace();
			}
		}
	}
	
}
