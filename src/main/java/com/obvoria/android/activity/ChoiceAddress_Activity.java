/*
 * Lets the user pick one saved address and hands it back to the caller as an activity result.
 * initView wires the views, shows a loading dialog and starts AddressListTask, which fetches and
 * parses the list off the UI thread. onPostExecute passes the list to initData, which closes the
 * dialog and refills the adapter's list. Tapping a row returns that address with result code 2 and
 * finishes the screen. The add button opens the address editor and closes this screen.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoria.android.R;
import com.obvoria.android.mode.AddressList_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.AddressList_Adapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceAddress_Activity extends Activity implements View.OnClickListener {
	private ImageView address_back;
	private TextView add_address;
	private Context context;
	private ListView listView;
	private AddressList_Adapter adapter;
	/**
	 * Shared with AddressList_Adapter; the list is cleared and refilled in place, so the adapter
	 * sees the changes after notifyDataSetChanged.
	 */
	private List<AddressList_Mode> list_mode = new ArrayList<AddressList_Mode>();
	/**
	 * Replaced in initView by the intent's cookieID extra and appended to the request URL as
	 * md5Value.
	 */
	private String cookieID = "";
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_address_layout);
		context = this;
		dialog = Loading_Dialog.createLoadingDialog(context);
		initView();
	}

	public void initView() {
		cookieID = getIntent().getStringExtra("cookieID");
		address_back = (ImageView) findViewById(R.id.address_back);
		address_back.setOnClickListener(this);
		add_address = (TextView) findViewById(R.id.add_address);
		add_address.setOnClickListener(this);
		adapter = new AddressList_Adapter(context, list_mode);
		listView = (ListView) findViewById(R.id.addresslist_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// addressId goes as an int extra while the other fields go as strings; position
				// indexes list_mode, the list the adapter shows.
				intent.putExtra("addressId", list_mode.get(position).getAddressId());
				intent.putExtra("name", list_mode.get(position).getName());
				intent.putExtra("phone", list_mode.get(position).getPhone());
				intent.putExtra("address", list_mode.get(position).getAddress());
				// Result code 2 marks a pick; it differs from RESULT_OK, which is -1, so a caller
				// checking for RESULT_OK would not match it.
				ChoiceAddress_Activity.this.setResult(2, intent);
				finish();
			}
		});
		// The dialog is shown before the task starts, and initData cancels it whatever the
		// outcome.
		dialog.show();
		loadTask();

	}

	public void loadTask() {
		String connect = "http://www.shop.example/intf/app/myaddress.jsp?md5Value=" + cookieID;
		AddressListTask task = new AddressListTask();
		task.execute(connect);
	}

	public void initData(List<AddressList_Mode> result) {
		// When result is null, addAll throws and the empty catch leaves list_mode cleared, so a
		// failed load ends with no rows.
		dialog.cancel();
		try {
			list_mode.clear();
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	class AddressListTask extends
			AsyncTask<String, Integer, List<AddressList_Mode>> {

		@Override
		protected List<AddressList_Mode> doInBackground(String... params) {

			try {
				List<AddressList_Mode> list = new ArrayList<AddressList_Mode>();
				String connect = params[0];
				String getResult = HttpUtil_.get(connect);
				System.out.println(getResult);
				if (getResult != null && !getResult.equals("")) {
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
						String defaultAddress = jsonObj
								.getString("defaultAddress");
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
						list.add(mode);
					}
					return list;
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(List<AddressList_Mode> result) {
			super.onPostExecute(result);
			initData(result);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_back:
			this.finish();
			break;
		case R.id.add_address:
			Intent mIntent = new Intent(context, Add_Address_Activity.class);
			mIntent.putExtra("isAdd", true);
			startActivity(mIntent);
			// Finishing here returns no pick to the caller; with no setResult call, Android
			// reports RESULT_CANCELED.
			finish();
			break;
		}

	}

}
