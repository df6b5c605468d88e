/*
 * Lets the user add, view, edit or delete a delivery address, with the mode taken from boolean
 * extras of the launching intent. View and edit fill the fields and region ids from intent extras.
 * Add and edit parse a province, city and district tree from assets, which three wheels in a popup
 * browse. Each wheel change rebuilds the levels below it and writes the chosen names and ids into
 * addressMap. Add, edit and delete each run one HTTP GET on a new thread and post the JSON status
 * to Add_addressHandler, which finishes with RESULT_OK on status 1 or re-enables the control.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.util.HttpParams;
import com.obvoria.android.util.StringUtils;
import com.obvoria.android.widget.OnWheelChangedListener;
import com.obvoria.android.widget.WheelView;
import com.obvoria.android.widget.adapter.ListWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Address_Activity extends Activity implements View.OnClickListener,OnWheelChangedListener {
	private Intent intent;
	private ToggleButton tbButton;
	private LinearLayout llDefault;
	private TextView tvRight;
	private Button btnDelete;
	/**
	 * Mode flags from the intent. isDelete shows the record read-only with a delete button, and a
	 * tap on tvRight turns it into edit mode.
	 */
	private boolean isDelete;
	private boolean isEdit;
	private boolean isAdd;
	private WheelView wheelProvince;
	private WheelView wheelCity;
	private WheelView wheelDistrict;
	private ListWheelAdapter provinceAdapter;
	private ListWheelAdapter cityAdapter;
	private ListWheelAdapter districtAdapter;
	/**
	 * Null until the area text is first tapped; showWindowSelect builds a new popup each time it
	 * runs.
	 */
	private PopupWindow window;
	private TextView tvTitle;
	private EditText txt_UserPhone;
	private EditText txt_Useraddress;
	private EditText txt_addressInfo;
	private TextView now_address;
	private Button add_finish;
	private Add_addressHandler add_Handler;
	/**
	 * Holds the chosen "provinceId", "cityId" and "districtId", plus the display string under
	 * "address". updateAllView fills it from the intent and updateData fills it from the wheels.
	 * Add and edit read region ids from here, not from the area text.
	 */
	private HashMap<String, String> addressMap = new HashMap<String, String>();
	/**
	 * Province list, null until initWindowData runs. Each map holds "name", "regionId" and a key
	 * equal to its own name that maps to its child list; cities are built the same way.
	 */
	private ArrayList<HashMap<String, Object>> addressData;
	/**
	 * Set only by updateAllView from the intent; delete and edit send it to the server.
	 */
	private String addressId;
	
	/**操作类型：添加收货地址*/
	static final int ADD_ADDRESS = 0x01;
	
	/** 操作类型：删除收货地址*/
	static final int DELETE_ADDRESS = 0x02;
	
	/**操作类型  编辑*/
	static final int EDIT_ADDRESS = 0x03;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		intent = getIntent();
		// Missing extras default to false. If several flags are true, setViewVisible applies each
		// matching block in order.
		isDelete = intent.getBooleanExtra("isDelete", false);
		isEdit = intent.getBooleanExtra("isEdit", false);
		isAdd = intent.getBooleanExtra("isAdd", false);
		
		// findByid must run first, because setViewVisible writes to the views it binds.
		findByid();
		setViewVisible();
	}
	
	private void setViewVisible() {
		// 根据类型，显示对应界面
		if(isDelete) {
			// Read-only mode hides the add button, offers editing through tvRight and blocks input
			// and the area popup.
			add_finish.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(R.string.editor);
			setEditTextFocus(false);
			
			// 修改界面信息
			updateAllView();
		}
		
		if(isEdit) {
			// 显示弹窗数据
			initWindowData();
			add_finish.setVisibility(View.GONE);
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(R.string.save);
			tvTitle.setText(R.string.edit_address_title);
			updateAllView();
		}
		
		if(isAdd) {
			// Add mode hides the default-address row and starts with empty fields.
			llDefault.setVisibility(View.GONE);
			tvTitle.setText(R.string.add_address_title);
			initWindowData();
		}
	}

	/**
	 * Toggles whether the name and detail fields take focus and whether a tap on the area text
	 * reaches onClick.
	 */
	private void setEditTextFocus(boolean isFocus) {
		txt_Useraddress.setFocusable(isFocus);
		txt_Useraddress.setFocusable(isFocus);
		txt_addressInfo.setFocusable(isFocus);
		now_address.setClickable(isFocus);
	}
	
	private void updateAllView() {
		txt_Useraddress.setText(intent.getStringExtra("name"));
		txt_UserPhone.setText(intent.getStringExtra("phone"));
		txt_addressInfo.setText(intent.getStringExtra("address"));
		now_address.setText(intent.getStringExtra("area"));
		addressId = intent.getStringExtra("addressId");
		addressMap.put("provinceId", intent.getStringExtra("provinceId"));
		addressMap.put("cityId", intent.getStringExtra("cityId"));
		// The intent's "areaId" is stored as "districtId", the same key updateData writes, so add
		// and edit read one key either way.
		addressMap.put("districtId", intent.getStringExtra("areaId"));
	}

	/**
	 * 添加界面初始化
	 */
	private void findByid() {
		txt_Useraddress = (EditText) findViewById(R.id.edit_username);
		txt_UserPhone = (EditText) findViewById(R.id.edit_userphone);
		now_address = (TextView) findViewById(R.id.edit_area);
		txt_addressInfo = (EditText) findViewById(R.id.edit_detail_address);
		add_finish = (Button) findViewById(R.id.add_finish);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		llDefault = (LinearLayout) findViewById(R.id.ll_set_default);
		tbButton = (ToggleButton) findViewById(R.id.tb_default);
		add_finish.setOnClickListener(this);
		now_address.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		// Created on the UI thread, so messages from the worker threads are handled on the main
		// looper.
		add_Handler = new Add_addressHandler();
		
		findViewById(R.id.address_admin_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		HashMap<String, String> addressParams;
		switch (v.getId()) {
		case R.id.tv_right:
			// In delete mode the first tap only unlocks the fields and switches to edit mode. The
			// break stops that same tap from submitting, since isEdit has just become true.
			if(isDelete) {
				// 激活编辑文本控件
				btnDelete.setVisibility(View.GONE);
				setEditTextFocus(true);
				tvRight.setText("保存");
				isDelete = false;
				isEdit = true;
				break;
			} 
			
			if(isEdit){
				// 获取编辑框中的数据
				addressParams = getEditTextAddressInfo();
				// 判断信息是否填写完整
				if (addressParams != null) {
					// Stays disabled until the handler reports a failure, which blocks duplicate
					// submits.
					tvRight.setEnabled(false);
					editAddress(addressParams);
				}
			}
			
			break;
			
		case R.id.edit_username:		// 名字
		case R.id.edit_userphone:		// 电话
		case R.id.edit_detail_address:	// 详细信息
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			break;
			
		case R.id.edit_area:		//打开地区选择
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			// A tap while the popup is already showing does nothing.
			if(window != null && window.isShowing()) {
				
			} else {
				showWindowSelect(v);
			}
			break;
		case R.id.add_finish:       //添加
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// 获取编辑框中的数据
			HashMap<String, String> params = getEditTextAddressInfo();
			
			// 判断信息是否填写完整
			if (params != null) {
				// Re-enabled only by the handler's failure branch.
				add_finish.setEnabled(false);
				addAddress(params);
			}
			
			break;

		case R.id.btn_delete:
			// Disabled until the handler sees a failure. Success finishes the activity.
			btnDelete.setEnabled(false);
			new Thread() {
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("md5Value", MainApplication.cookieID);
					params.put("addressId", addressId);
					
					try {
						String resultStr = HttpParams.submitDataByHttpClientDoGet(params,
								"http://www.shop.example/intf/app/del_address.jsp");
						JSONObject object = new JSONObject(resultStr);
						
						Message message = Message.obtain();
						message.what = DELETE_ADDRESS;
						// optInt gives 0 when "status" is absent, so such a reply counts as a
						// failure.
						message.arg1 = object.optInt("status");
						message.obj = object.optString("msg");
						add_Handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						// obtainMessage(what, obj) leaves arg1 at 0, so the handler takes the
						// failure branch and shows this text as the message.
						add_Handler.obtainMessage(DELETE_ADDRESS, "网络不佳哦~").sendToTarget();
					}
				};
			}.start();
			
			break;
		}
	}
	
	/**
	 * 编辑地址
	 */
	private void editAddress(final HashMap<String, String> addressParams) {
		// Name, phone and address come from the validated fields. Region ids come from addressMap,
		// so they reflect the last wheel selection or, if the popup was never opened, the ids from
		// the intent.
		new Thread(){
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("md5Value", MainApplication.cookieID);
				params.put("addressId", addressId);
				params.put("name", addressParams.get("name"));
				params.put("phone", addressParams.get("phone"));
				params.put("address", addressParams.get("address"));
				params.put("provinceId", addressMap.get("provinceId"));
				params.put("cityId", addressMap.get("cityId"));
				params.put("areaId", addressMap.get("districtId"));
				
				try {
					String result = HttpParams.submitDataByHttpClientDoGet(params, "http://www.shop.example/intf/app/modify_address.jsp");
					JSONObject object = new JSONObject(result);
					Message message = Message.obtain();
					message.what = EDIT_ADDRESS;
					message.arg1 = object.optInt("status");
					message.obj = object.optString("msg");
					add_Handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					add_Handler.obtainMessage(EDIT_ADDRESS, "网络不佳哦~").sendToTarget();
				}
			};
		}.start();
	}
	
	// 获取地址输入框中的信息
	private HashMap<String, String> getEditTextAddressInfo() {
		// Checks run in order: name, phone present, phone format, detail, area. The first one that
		// fails shows its hint and returns null. For example, a non-empty phone that
		// StringUtils.isPhoneNumber rejects gives the phone_error toast even when the detail is
		// also empty.
		HashMap<String, String> params = new HashMap<String, String>();
		// 获取编辑框中的数据
		String username = txt_Useraddress.getText().toString();
		String phone = txt_UserPhone.getText().toString();
		String addressDetail = txt_addressInfo.getText().toString();
		String area = now_address.getText().toString();
		
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.consignee_name_hint, Toast.LENGTH_SHORT).show();
			params = null;
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.phone_number_hint, Toast.LENGTH_SHORT).show();
			params = null;
		} else if (!StringUtils.isPhoneNumber(phone.trim())) {
			Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
			params = null;
		} else if (TextUtils.isEmpty(addressDetail)) {
			Toast.makeText(this, R.string.address_detail_hint, Toast.LENGTH_SHORT).show();
			params = null;
		} else if (TextUtils.isEmpty(area)) {
			Toast.makeText(this, R.string.consignee_area_hint, Toast.LENGTH_SHORT).show();
			params = null;
		} else {
			// The area text is not included; the server receives region ids from addressMap.
			params.put("name", username);
			params.put("phone", phone);
			params.put("address", addressDetail);
		}
		return params;
	}
	
	private void addAddress(final HashMap<String, String> addressParams){
		new Thread(){

			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("md5Value", MainApplication.cookieID);
				params.put("phone", addressParams.get("phone"));
				params.put("name", addressParams.get("name"));
				params.put("address", addressParams.get("address"));
				params.put("provinceId", addressMap.get("provinceId"));
				params.put("cityId", addressMap.get("cityId"));
				params.put("areaId", addressMap.get("districtId"));
				// The server gets "1" when the toggle is checked, otherwise "-1".
				params.put("defaultAddress", tbButton.isChecked() ? "1" : "-1");
				Log.e("tag", "添加参数");
				
				try {
					String string = HttpParams.submitDataByHttpClientDoGet(params,
							"http://www.shop.example/intf/app/add_address.jsp");
					Log.e("tag", "jsondata = " + string);

					JSONObject jsonObject = new JSONObject(string);
					Message message = Message.obtain();
					message.what = ADD_ADDRESS;
					message.arg1 = jsonObject.optInt("status");
					message.obj = jsonObject.optString("msg");
					add_Handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					add_Handler.obtainMessage(ADD_ADDRESS, "网络不佳哦~").sendToTarget();
				}
			};

		}.start();
	}
	
	private void showWindowSelect(View v) {
		window = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with setOutsideTouchable so that a touch outside
		// the popup closes it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.window_anim);
		
		View view = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		wheelProvince = (WheelView) view.findViewById(R.id.wheelview_province);
		wheelCity = (WheelView) view.findViewById(R.id.wheelview_city);
		wheelDistrict = (WheelView) view.findViewById(R.id.wheelview_district);
		wheelProvince.addChangingListener(this);
		wheelCity.addChangingListener(this);
		wheelDistrict.addChangingListener(this);
		provinceAdapter = new ListWheelAdapter(this);
		cityAdapter = new ListWheelAdapter(this);
		districtAdapter = new ListWheelAdapter(this);
		
		wheelProvince.setViewAdapter(provinceAdapter);
		provinceAdapter.setData(addressData);
		wheelProvince.setVisibleItems(7);
		wheelCity.setVisibleItems(7);
		wheelDistrict.setVisibleItems(7);
		// Starting at the first province, updateCitys resets city and district to index 0 and
		// updateData writes that selection. Opening the popup therefore replaces any ids that came
		// from the intent.
		wheelProvince.setCurrentItem(0);
		updateCitys();
		updateData();

		window.setContentView(view);
		window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	// 加载城市
	private void updateCitys() {
		// Reads the province wheel's index, so it must run after that wheel holds data.
		int provinceCurrent = wheelProvince.getCurrentItem();
		HashMap<String, Object> map = addressData.get(provinceCurrent);
		wheelCity.setViewAdapter(cityAdapter);
		// The city list is looked up by the province's own name. For
		// {"name":"A","regionId":"1","A":[...]}, map.get(map.get("name")) yields that list.
		cityAdapter.setData((ArrayList<HashMap<String, Object>>)map.get(map.get("name")));
		wheelCity.setCurrentItem(0);
		// Rebuilding the districts here keeps all three wheels consistent after a province change.
		updateDistricts();
	}

	//加载区县
	private void updateDistricts() {
		// Walks province, then city, then district list using both wheels' current indexes, then
		// resets the district wheel to 0.
		int provinceCurrent = wheelProvince.getCurrentItem();
		int cityCurrent = wheelCity.getCurrentItem();
		HashMap<String, Object> map = addressData.get(provinceCurrent);
		List<HashMap<String, Object>> citydatas = (ArrayList<HashMap<String, Object>>)map.get(map.get("name"));
		HashMap<String, Object> cityMap = citydatas.get(cityCurrent);
		List<HashMap<String, Object>> districtDatas = (ArrayList<HashMap<String, Object>>) cityMap.get(cityMap.get("name"));
		wheelDistrict.setViewAdapter(districtAdapter);
		districtAdapter.setData(districtDatas);
		wheelDistrict.setCurrentItem(0);
	}

	/**
	 * 初始化弹窗数据
	 */
	private void initWindowData() {
		String dataJson = getDataFromAssets();
		// Rebuilt empty on each call. If the asset could not be read, it stays an empty list.
		addressData = new ArrayList<HashMap<String, Object>>();
		try {
			if(dataJson != null) {
				JSONObject jsonObject = new JSONObject(dataJson);
				JSONArray provinceJSONArray = jsonObject.optJSONArray("regions");
				int provinceLength = provinceJSONArray.length();

				for(int i = 0; i < provinceLength; i++) {
					HashMap<String, Object> provinceMap = new HashMap<String, Object>();
					JSONObject provinceObject = provinceJSONArray.optJSONObject(i);
					provinceMap.put("name", provinceObject.optString("name"));
					provinceMap.put("regionId", provinceObject.optString("regionId"));
					ArrayList<HashMap<String, Object>> cityList = new ArrayList<HashMap<String, Object>>();
					JSONArray cityArray = provinceObject.optJSONArray("city");
					int citylentgth = cityArray.length();

					for(int j = 0; j < citylentgth; j++) {
						HashMap<String, Object> cityMap = new HashMap<String, Object>();
						JSONObject cityObject = cityArray.optJSONObject(j);
						cityMap.put("name", cityObject.optString("name"));
						cityMap.put("regionId", cityObject.optString("regionId"));
						JSONArray districtArray = cityObject.optJSONArray("area");
						int districtLength = districtArray.length();
						ArrayList<HashMap<String, Object>> districtList = new ArrayList<HashMap<String, Object>>();

						for(int k = 0; k < districtLength; k++) {
							HashMap<String, Object> districtMap = new HashMap<String, Object>();
							JSONObject districtObject = districtArray.optJSONObject(k);
							districtMap.put("name", districtObject.optString("name"));
							districtMap.put("regionId", districtObject.optString("regionId"));
							districtList.add(districtMap);
						}

						// The district list is stored under the city's own name, next to "name"
						// and "regionId"; updateDistricts and updateData read this key.
						cityMap.put(cityObject.optString("name"), districtList);
						cityList.add(cityMap);
					}
					// The city list is keyed by the province name in the same way.
					provinceMap.put(provinceObject.optString("name"), cityList);
					addressData.add(provinceMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从assets中读取数据
	 */
	private String getDataFromAssets() {
		// Returns null on IOException. The buffer size comes from available(), and one read fills
		// it before decoding as UTF-8.
		String data = null;
		try {
			InputStream open = getAssets().open("address.txt");
			int length = open.available();
			byte[] buffer = new byte[length];
			open.read(buffer);
			open.close();
			data = new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume and pause lifecycle to the analytics agent for session counting.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change rebuilds cities and districts, and a city change rebuilds districts. A
		// district change needs no rebuild. Every case ends in updateData, so the area text and
		// ids follow the wheels.
		if(wheel == wheelProvince) {
			updateCitys();
		} else if (wheel == wheelCity) {
			updateDistricts();
		}
		updateData();
	}

	/**
	 * 更新地址栏数据
	 */
	private void updateData(){
		// Reads the three wheel indexes down the tree. Province P, city C and district D give the
		// text "P  C  D", with two spaces between parts, and their regionIds go into addressMap.
		HashMap<String, Object> map = addressData.get(wheelProvince.getCurrentItem());
		StringBuffer sBuffer = new StringBuffer();
		String provinceName = (String)map.get("name");
		String provinceId = (String)map.get("regionId");
		HashMap<String, Object> cityMap = ((List<HashMap<String, Object>>)map.get(provinceName)).get(wheelCity.getCurrentItem());
		String cityName = (String) cityMap.get("name");
		String cityId = (String) cityMap.get("regionId");
		HashMap<String, Object> districtMap = ((List<HashMap<String, Object>>)cityMap.get(cityName)).get(wheelDistrict.getCurrentItem());
		String districtName = (String) districtMap.get("name");
		String districtId = (String) districtMap.get("regionId");
		String addressStr = sBuffer.append(provinceName).append("  ").append(cityName).append("  ").append(districtName).toString();
		
		addressMap.put("address", addressStr);
		addressMap.put("provinceId", provinceId);
		addressMap.put("cityId", cityId);
		addressMap.put("districtId", districtId);
		now_address.setText(addressStr);
	}

	/**
	 * Runs on the main thread. For each operation, status 1 sets RESULT_OK and finishes; any other
	 * value re-enables the control that was disabled before the request and shows the server or
	 * network message.
	 */
	class Add_addressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ADD_ADDRESS:
				if (msg.arg1 == 1) {
					setResult(RESULT_OK);
					finish();
					Toast.makeText(Add_Address_Activity.this, "添加地址成功", Toast.LENGTH_SHORT).show();
				} else {
					add_finish.setEnabled(true);
					Toast.makeText(Add_Address_Activity.this, "添加地址失败 msg:" + msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case DELETE_ADDRESS:
				if(msg.arg1 == 1) {
					Toast.makeText(Add_Address_Activity.this, "删除地址成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					btnDelete.setEnabled(true);
					Toast.makeText(Add_Address_Activity.this, "删除地址失败 msg:" + msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case EDIT_ADDRESS:
				if(msg.arg1 == 1) {
					Toast.makeText(Add_Address_Activity.this, "修改地址成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					tvRight.setEnabled(true);
					Toast.makeText(Add_Address_Activity.this, "修改地址失败 msg:" + msg.obj, Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}

	}
}
