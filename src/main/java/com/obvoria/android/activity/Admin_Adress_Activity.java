/*
 * Loads the user's address list once on a background thread and shows it in a ListView through
 * Admin_Activity_Adapter. Admin_Address_Thread fetches and parses the reply, then posts each
 * address as a separate message to Admin_Address_Handler. That handler runs on the UI thread and
 * appends each address to list_mode. The handler must exist before the thread starts, and findByid
 * creates it first to make sure of that. The screen also offers back and add-address buttons and
 * reports resume and pause to MobclickAgent.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.adapter.Admin_Activity_Adapter;
import com.obvoria.android.mode.AddressList_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Admin_Adress_Activity extends Activity implements View.OnClickListener {

	private ImageView address_admin_back;
	private Context context;
	private TextView adress_admin_add;
	private ListView listView;
	private List<AddressList_Mode> list_mode = new ArrayList<AddressList_Mode>();
	Admin_Address_Thread admin_Thread;
	Admin_Address_Handler admin_Handle;
	Admin_Activity_Adapter admin_Address;
	/**
	 * Read once when the activity object is created, so the request uses the value MainApplication
	 * held at that moment.
	 */
	String cookieID = MainApplication.cookieID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_admin);
		context = this;
		findByid();
	}

	private void findByid() {
		adress_admin_add = (TextView) findViewById(R.id.adress_admin_add);
		adress_admin_add.setOnClickListener(this);
		address_admin_back=(ImageView)findViewById(R.id.address_admin_back);
		address_admin_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.address_admin_view);
		admin_Thread = new Admin_Address_Thread();
		admin_Handle = new Admin_Address_Handler();
		admin_Thread.start();
		// The adapter keeps list_mode, which the handler fills; the adapter is attached to the
		// ListView only when the first address arrives.
		admin_Address = new Admin_Activity_Adapter(context, list_mode);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.address_admin_back:
			finish();
			break;
		case R.id.adress_admin_add:
			Intent intent = new Intent(this, Add_Address_Activity.class);
			intent.putExtra("isAdd", true);
			// Started without a result request, so this screen does not reload when the editor
			// closes.
			startActivity(intent);
			break;
		}
	}

	class Admin_Address_Thread extends Thread {
		@Override
		public void run() {
			try {
				String path = "http://192.168.0.114:8000/intf/app/myaddress.jsp?md5Value="
						+ cookieID;
				String getResult = HttpUtil_.get(path);
				JSONObject object = new JSONObject(getResult);
				JSONArray array = object.getJSONArray("addresslist");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					int addressId = jsonObj.getInt("addressId");
					System.out.println(addressId);
					String name = jsonObj.getString("name");
					System.out.println(name);
					String phone = jsonObj.getString("phone");
					System.out.println(phone);
					int provinceId = jsonObj.getInt("provinceId");
					System.out.println(provinceId);
					String province = jsonObj.getString("province");
					System.out.println(province);
					int cityId = jsonObj.getInt("cityId");
					System.out.println(cityId);
					String city = jsonObj.getString("city");
					System.out.println(city);
					int areaId = jsonObj.getInt("areaId");
					System.out.println(areaId);
					String area = jsonObj.getString("area");
					System.out.println(area);
					String address = jsonObj.getString("address");
					System.out.println(address);
					String defaultAddress = jsonObj.getString("defaultAddress");
					System.out.println(defaultAddress);
					AddressList_Mode mode = new AddressList_Mode();
					mode.setAddressId(addressId);
					mode.setName(name);
					mode.setPhone(phone);
					mode.setProvinceId(provinceId);
					mode.setProvince(province);
					mode.setCityId(cityId);
					mode.setCity(city);
					mode.setAreaId(areaId);
					mode.setArea(area);
					mode.setAddress(address);
					mode.setDefaultAddress(defaultAddress);
					// Each entry goes to list_mode on the UI thread, where the adapter reads it.
					Message message = new Message();
					message.what = 1;
					message.obj = mode;
					admin_Handle.sendMessage(message);
				}

			} catch (Exception e) {

			}
		}

	}

	class Admin_Address_Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				list_mode.add((AddressList_Mode) msg.obj);
				// Setting the adapter again after each add makes the ListView redraw with the
				// longer list.
				listView.setAdapter(admin_Address);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent gets a matching resume and pause call for each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
