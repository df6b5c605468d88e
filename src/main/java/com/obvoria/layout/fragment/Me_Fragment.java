/*
 * Shows the account tab in one of two states: signed out, with register and login links, or signed
 * in, with the account name and an avatar fetched in the background. Signed in means
 * MainApplication.cookieID is non-null and non-empty, and each branch that changes the header or
 * picks a destination tests that same condition. onCreateView wires the views through initView,
 * which starts UserInfoTask; the task fills picUrl and bitmap off the UI thread, and onPostExecute
 * passes them to initData. onResume and onActivityResult redraw the header when the sign-in state
 * may have changed, and onClick sends the order, address and collection rows either to their
 * screens or to login.
 */
package com.obvoria.layout.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.activity.AddressManagerActivity;
import com.obvoria.android.activity.LoginActivity;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Me_Fragment extends Fragment implements View.OnClickListener {
	/**
	 * Set from getActivity() in onCreateView and used for package names, intents, toasts and
	 * network checks, so it is null until the view is created.
	 */
	private Context context;
	private ImageView setting;
	private ImageView head_image;
	private TextView user_name;
	private TextView register;
	private TextView login;
	private RelativeLayout my_order;
	private RelativeLayout waitting_pay;
	private RelativeLayout waitting_export;
	private RelativeLayout waitting_import;
	private RelativeLayout address_manager;
	private RelativeLayout my_collection;
	/**
	 * Shown and hidden together with the register and login links, and hidden whenever the user is
	 * signed in.
	 */
	private View view1;
	/**
	 * Avatar address from the last account response, where empty means no avatar is loaded. It is
	 * reset to empty on sign-out so that onResume fetches the avatar again after the next sign-in.
	 */
	private String picUrl="";
	/**
	 * Decoded avatar, written by UserInfoTask on its worker thread and read on the UI thread in
	 * initData and onResume; it stays null until a download decodes successfully.
	 */
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment, container, false);
		context = getActivity();
		initView(view);
		return view;
	}

	/**
	 * Looks up each view and registers this fragment as its click listener. It applies only the
	 * signed-in header; the signed-out header is whatever the layout defines until onResume sets
	 * it.
	 */
	public void initView(View view) {
		setting = (ImageView) view.findViewById(R.id.setting);
		setting.setOnClickListener(this);

		head_image = (ImageView) view.findViewById(R.id.head_image);
		head_image.setOnClickListener(this);

		user_name = (TextView) view.findViewById(R.id.user_name);

		register = (TextView) view.findViewById(R.id.register);
		register.setOnClickListener(this);

		login = (TextView) view.findViewById(R.id.login);
		login.setOnClickListener(this);

		view1 = view.findViewById(R.id.view1);

		if ((MainApplication.cookieID != null)
				&& (!MainApplication.cookieID.equals(""))) {
			register.setVisibility(View.GONE);
			login.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			user_name.setText(MainApplication.accountName);
			user_name.setVisibility(View.VISIBLE);

		}

		my_order = (RelativeLayout) view.findViewById(R.id.my_order);
		my_order.setOnClickListener(this);

		waitting_pay = (RelativeLayout) view.findViewById(R.id.waitting_pay);
		waitting_pay.setOnClickListener(this);

		waitting_export = (RelativeLayout) view
				.findViewById(R.id.waitting_export);
		waitting_export.setOnClickListener(this);

		waitting_import = (RelativeLayout) view
				.findViewById(R.id.waitting_import);
		waitting_import.setOnClickListener(this);

		address_manager = (RelativeLayout) view
				.findViewById(R.id.address_manager);
		address_manager.setOnClickListener(this);

		my_collection = (RelativeLayout) view.findViewById(R.id.my_collection);
		my_collection.setOnClickListener(this);
		
		// Starts the avatar fetch as soon as the views exist; loadTask does nothing when the user
		// is signed out.
		loadTask();

	}
	
	/**
	 * Creates a new UserInfoTask on each call because an AsyncTask instance can run only once;
	 * doInBackground ignores the "" argument.
	 */
	public void loadTask(){
		if ((MainApplication.cookieID != null)
				&& (!MainApplication.cookieID.equals(""))) {
			UserInfoTask task = new UserInfoTask();
			task.execute("");
		}
	}

	// Fetches the account info and downloads the avatar image
	class UserInfoTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on a worker thread. It requests the account JSON with the session id as md5Value,
		 * reads accountInfo.picUrl, then downloads and decodes that image into bitmap. A null or
		 * empty response skips all of this, and a JSON, URL or I/O failure is printed and leaves
		 * bitmap unchanged. BitmapFactory.decodeStream returns null for data it cannot decode, so
		 * bitmap can still be null after a download.
		 */
		@Override
		protected String doInBackground(String... params) {
			String connect = "http://www.shop.example/intf/app/account.jsp?md5Value="+ MainApplication.cookieID;
			String getResult = HttpUtil_.get(connect);
			if(getResult!=null&&!getResult.equals("")){
				try {
					JSONObject result = new JSONObject(getResult);
					JSONObject accountObject = result.getJSONObject("accountInfo");
					picUrl = accountObject.getString("picUrl");
					URL url = new URL(picUrl); 
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		            InputStream input = connection.getInputStream();
		            bitmap = BitmapFactory.decodeStream(input);  
		            input.close();
		            connection.disconnect();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			// The result is always null; the outcome reaches the UI through the picUrl and bitmap
			// fields instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			initData();
		}
	}
	
	/**
	 * Replaces the avatar only when both a URL and a decoded bitmap exist; otherwise the current
	 * image, either the default drawable or an earlier avatar, stays. Any exception from
	 * setImageBitmap is swallowed.
	 */
	public void initData(){
		if((picUrl!=null&&!picUrl.equals(""))&&(bitmap!=null)){
			try {
				head_image.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if ((MainApplication.cookieID != null)
				&& (!MainApplication.cookieID.equals(""))) {
			register.setVisibility(View.GONE);
			login.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			user_name.setText(MainApplication.accountName);
			user_name.setVisibility(View.VISIBLE);
			if((picUrl==null||picUrl.equals(""))||(bitmap==null)){
				if (!NetWorkUtil.isNetworkConnected(context)) {
					Toast.makeText(context, "网络不佳哦~", 2).show();
	
				} else {
					loadTask();
				}
			}

		} else {
			register.setVisibility(View.VISIBLE);
			login.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.GONE);
			picUrl = "";
			bitmap = null;
			head_image.setImageResource(R.drawable.head_photo);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {

		// Built before the switch and aimed at MyOrder_Activity. Only the four order rows use it,
		// each adding its own "status" extra: "" for my_order, then "5", "2" or "3".
		Intent mIntent = new Intent();
		String name = context.getPackageName();
		ComponentName comp = new ComponentName(name,
				"com.obvoria.android.activity.MyOrder_Activity");
		mIntent.setComponent(comp);

		switch (view.getId()) {
		case R.id.setting:
			Intent settingIntent = new Intent();
			String settingName = context.getPackageName();
			ComponentName settingcomp = new ComponentName(settingName,
					"com.obvoria.android.activity.Setting_Activity");
			settingIntent.setComponent(settingcomp);
			startActivity(settingIntent);
			break;
		case R.id.register:
			Intent registerIntent = new Intent();
			String registerName = context.getPackageName();
			ComponentName registercomp = new ComponentName(registerName,
					"com.obvoria.android.activity.RegisterActivity");
			registerIntent.setComponent(registercomp);
			startActivity(registerIntent);
			break;
		case R.id.login:
			Intent loginIntent = new Intent();
			String loginName = context.getPackageName();
			ComponentName logincomp = new ComponentName(loginName,
					"com.obvoria.android.activity.LoginActivity");
			loginIntent.setComponent(logincomp);
			// Request code 3 sends the login result to onActivityResult, which redraws the header
			// without waiting for onResume.
			startActivityForResult(loginIntent, 3);
			break;
		// Each order row opens the same order screen when signed in, and the login screen with
		// request code 3 otherwise.
		case R.id.my_order:
			if ((MainApplication.cookieID != null)
					&& (!MainApplication.cookieID.equals(""))) {
				mIntent.putExtra("status", "");
				startActivity(mIntent);
			} else {
				Intent loginIntent2 = new Intent();
				String loginName2 = context.getPackageName();
				ComponentName logincomp2 = new ComponentName(loginName2,
						"com.obvoria.android.activity.LoginActivity");
				loginIntent2.setComponent(logincomp2);
				startActivityForResult(loginIntent2, 3);
			}

			break;
		case R.id.waitting_pay:
			if ((MainApplication.cookieID != null)
					&& (!MainApplication.cookieID.equals(""))) {
				mIntent.putExtra("status", "5");
				startActivity(mIntent);
			} else {
				Intent loginIntent3 = new Intent();
				String loginName3 = context.getPackageName();
				ComponentName logincomp3 = new ComponentName(loginName3,
						"com.obvoria.android.activity.LoginActivity");
				loginIntent3.setComponent(logincomp3);
				startActivityForResult(loginIntent3, 3);
			}

			break;
		case R.id.waitting_export:
			if ((MainApplication.cookieID != null)
					&& (!MainApplication.cookieID.equals(""))) {
				mIntent.putExtra("status", "2");
				startActivity(mIntent);
			} else {
				Intent loginIntent4 = new Intent();
				String loginName4 = context.getPackageName();
				ComponentName logincomp4 = new ComponentName(loginName4,
						"com.obvoria.android.activity.LoginActivity");
				loginIntent4.setComponent(logincomp4);
				startActivityForResult(loginIntent4, 3);
			}

			break;
		case R.id.waitting_import:
			if ((MainApplication.cookieID != null)
					&& (!MainApplication.cookieID.equals(""))) {
				mIntent.putExtra("status", "3");
				startActivity(mIntent);
			} else {
				Intent loginIntent5 = new Intent();
				String loginName5 = context.getPackageName();
				ComponentName logincomp5 = new ComponentName(loginName5,
						"com.obvoria.android.activity.LoginActivity");
				loginIntent5.setComponent(logincomp5);
				startActivityForResult(loginIntent5, 3);
			}

			break;
		// Unlike the other rows, the signed-out path here uses startActivity, so no result reaches
		// onActivityResult and only onResume refreshes the header afterwards.
		case R.id.address_manager:
			if ((MainApplication.cookieID != null)
					&& (!MainApplication.cookieID.equals(""))) {
				startActivity(new Intent(context,
						AddressManagerActivity.class));
			}else{
				startActivity(new Intent(context,
						LoginActivity.class));
			}
			break;
		case R.id.my_collection:
			if ((MainApplication.cookieID != null)
					&& (!MainApplication.cookieID.equals(""))) {
				Intent collectIntent = new Intent();
				String collectName = context.getPackageName();
				ComponentName collectcomp = new ComponentName(
						collectName,
						"com.obvoria.android.activity.My_CollectActivity");
				collectIntent.setComponent(collectcomp);
				startActivity(collectIntent);
			} else {
				Intent loginIntentcollect = new Intent();
				String loginNamecolletct = context.getPackageName();
				ComponentName logincompcollcet = new ComponentName(
						loginNamecolletct,
						"com.obvoria.android.activity.LoginActivity");
				loginIntentcollect.setComponent(logincompcollcet);
				startActivityForResult(loginIntentcollect, 3);
			}
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			if (resultCode == 2) {
				register.setVisibility(View.GONE);
				login.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				user_name.setText(MainApplication.accountName);
				user_name.setVisibility(View.VISIBLE);
				loadTask();
			}
			break;

		default:
			break;
		}
	}

}
