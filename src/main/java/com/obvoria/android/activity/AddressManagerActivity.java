/*
 * Shows the user's saved addresses and lets them add, edit, delete or mark one as default,
 * reloading the list from the server after each change. Every network call goes through an
 * ObvoriaAsyncTask that is given this activity as its TaskInterface. One shared field,
 * currentRequestType, tells doWorkBackground which parameter map to send and tells dealWithData
 * how to read the reply. Because of that shared field, the type and its parameter map must be set
 * before execute is called, and a successful set-default or delete switches the type back and
 * starts a fresh list load. The add and edit screens report back through onActivityResult, which
 * also reloads the list.
 */
package com.obvoria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.adapter.AddressListAdapter;
import com.obvoria.android.imlp.AddressManagerImpl;
import com.obvoria.android.imlp.TaskInterface;
import com.obvoria.android.mode.AddressList_Mode;
import com.obvoria.android.util.HttpParams;
import com.obvoria.android.util.ObvoriaAsyncTask;
import com.obvoria.layout.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends FragmentActivity implements View.OnClickListener, TaskInterface, AddressManagerImpl{

    /**
     * These three values are the request types for currentRequestType and also the
     * startActivityForResult request codes; 1 is used both for loading the list and for the add
     * screen.
     */
    private final int REQUEST_ADD_LIST = 1;
    private final int REQUEST_SET_DEFAULT = 2;
    private final int REQUEST_DELETE_ADDRESS = 3;
    /**
     * Starts as REQUEST_ADD_LIST, so the load in onCreate needs no assignment; each later request
     * overwrites it, so the kind of only one request is remembered at a time.
     */
    private int currentRequestType = REQUEST_ADD_LIST;

    /**
     * Rows shown by the adapter; the positions passed to setAddressDefault, addressEdit and
     * addressDelete index into this list.
     */
    private List<AddressList_Mode> mData = new ArrayList<AddressList_Mode>();
    private AddressListAdapter addressListAdapter;
    private ListView listView;

    /**
     * There is one parameter map per request type; each is rebuilt just before its request, and
     * doWorkBackground picks one by currentRequestType.
     */
    private HashMap<String,String> addressListParams;
    private HashMap<String,String> setDefaultParams;
    private HashMap<String,String> deleteAddressParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        initView();
        addressListParams = new HashMap<String, String>();
        // The list request sends only md5Value, taken from MainApplication.cookieID.
        addressListParams.put("md5Value", MainApplication.cookieID);
        ObvoriaAsyncTask addressListTask = new ObvoriaAsyncTask(this, 0, this);
        addressListTask.execute("http://www.shop.example/intf/app/myaddress.jsp?");
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        addressListAdapter = new AddressListAdapter(this);
        listView.setAdapter(addressListAdapter);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this,Add_Address_Activity.class);
                intent.putExtra("isAdd", true);
                // REQUEST_ADD_LIST as the request code lets onActivityResult reload the list when
                // the add screen returns RESULT_OK.
                startActivityForResult(intent, REQUEST_ADD_LIST);
                break;
        }
    }

    @Override
    public String doWorkBackground(String baseUrl) {

        String responseData;
        try {
            switch (currentRequestType){
                case REQUEST_ADD_LIST:
                    responseData = HttpParams.submitDataByHttpClientDoGet(addressListParams, baseUrl);
                    return responseData;
                case REQUEST_SET_DEFAULT:
                    responseData = HttpParams.submitDataByHttpClientDoGet(setDefaultParams, baseUrl);
                    return responseData;
                case REQUEST_DELETE_ADDRESS:
                    responseData = HttpParams.submitDataByHttpClientDoGet(deleteAddressParams, baseUrl);
                    return responseData;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void dealWithData(String result) {
        if(result != null){
            try {
                JSONObject json = new JSONObject(result);
                if (json.optInt("status") == 1)
                    switch (currentRequestType){
                        case REQUEST_ADD_LIST:
                            mData.clear();
                            getAddressListData(json);
                            break;
                        case REQUEST_SET_DEFAULT:
                            Log.e("tag","json data =" + result);
                            mData.clear();
                            // Reset before the reload starts, because doWorkBackground reads this
                            // field to pick the list parameters.
                            currentRequestType = REQUEST_ADD_LIST;
                            ObvoriaAsyncTask addressListTask = new ObvoriaAsyncTask(this, 0, this);
                            addressListTask.execute("http://www.shop.example/intf/app/myaddress.jsp?");
                            break;
                        case REQUEST_DELETE_ADDRESS:
                            currentRequestType = REQUEST_ADD_LIST;
                            mData.clear();
                            ObvoriaAsyncTask addressListTask1 = new ObvoriaAsyncTask(this, 0, this);
                            addressListTask1.execute("http://www.shop.example/intf/app/myaddress.jsp?");
                            break;
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies every element of addresslist into a new AddressList_Mode and hands mData to the
     * adapter. A missing array counts as length 0, so the adapter then gets an empty list; missing
     * fields fall back to optString's empty string or optInt's 0.
     */
    private void getAddressListData(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("addresslist");
        Log.e("tag","json addresslist =" + jsonArray);
        int length = jsonArray == null ? 0 : jsonArray.length();

        for(int i = 0; i<length; i++){
            JSONObject addressObject = jsonArray.optJSONObject(i);
            AddressList_Mode addressBean = new AddressList_Mode();
            addressBean.setName(addressObject.optString("name"));
            addressBean.setPhone(addressObject.optString("phone"));
            addressBean.setAddressId(addressObject.optInt("addressId"));
            addressBean.setProvinceId(addressObject.optInt("provinceId"));
            addressBean.setProvince(addressObject.optString("province"));
            addressBean.setCityId(addressObject.optInt("cityId"));
            addressBean.setCity(addressObject.optString("city"));
            addressBean.setAreaId(addressObject.optInt("areaId"));
            addressBean.setArea(addressObject.optString("area"));
            addressBean.setAddress(addressObject.optString("address"));
            addressBean.setDefaultAddress(addressObject.optString("defaultAddress"));
            mData.add(addressBean);
        }
        addressListAdapter.setData(mData);
    }


    /**
     * set the address default
     * @param position
     */
    @Override
    public void setAddressDefault(final int position){
        // Sends the row's addressId as text (for example, id 42 becomes "42") together with
        // md5Value. The type is set after the map is built and before execute, so doWorkBackground
        // sends this map.
        AddressList_Mode addressListBean = mData.get(position);
        setDefaultParams = new HashMap<String, String>();
        setDefaultParams.put("md5Value",MainApplication.cookieID);
        setDefaultParams.put("addressId",addressListBean.getAddressId() + "");
        currentRequestType = REQUEST_SET_DEFAULT;
        ObvoriaAsyncTask setDefaultTask = new ObvoriaAsyncTask(this, 0, this);
        setDefaultTask.execute("http://www.shop.example/intf/app/set_default_address.jsp");
    }

    @Override
    public void addressEdit(int position) {
        Intent intent;
        // Passes the row's fields to the editor with the ids as strings; area joins province, city
        // and area with two spaces, for example "P  C  A".
        AddressList_Mode addressBean = mData.get(position);
        intent = new Intent(AddressManagerActivity.this,Add_Address_Activity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("name", addressBean.getName());
        intent.putExtra("phone", addressBean.getPhone());
        intent.putExtra("address", addressBean.getAddress());
        intent.putExtra("area", addressBean.getProvince() + "  " + addressBean.getCity() + "  " + addressBean.getArea());
        intent.putExtra("addressId", addressBean.getAddressId() + "");
        intent.putExtra("provinceId", addressBean.getProvinceId() + "");
        intent.putExtra("cityId", addressBean.getCityId() + "");
        intent.putExtra("areaId", addressBean.getAreaId() + "");
        // Uses REQUEST_DELETE_ADDRESS as the request code; onActivityResult treats it like
        // REQUEST_ADD_LIST and reloads the list on RESULT_OK.
        startActivityForResult(intent, REQUEST_DELETE_ADDRESS);
    }

    @Override
    public void addressDelete(final int position) {
        // The row is captured when the dialog opens, so a reload while it is open changes nothing.
        final AddressList_Mode addressBean = mData.get(position);
        // The dialog has a confirm button and a cancel button; only confirm sends the delete, and
        // both dismiss the dialog.
        final CustomDialog customDialog = new CustomDialog(this,"确定删除这条收货地址？","确定","取消");
        customDialog.setOnDialogListener(new CustomDialog.DialogListener() {
            @Override
            public void onConfirm() {
                // Built when confirm is pressed, using the addressId of the row captured when the
                // dialog opened.
                deleteAddressParams = new HashMap<String, String>();
                deleteAddressParams.put("md5Value",MainApplication.cookieID);
                deleteAddressParams.put("addressId",addressBean.getAddressId() + "");
                currentRequestType = REQUEST_DELETE_ADDRESS;
                ObvoriaAsyncTask deleteAddressTask = new ObvoriaAsyncTask(AddressManagerActivity.this, 0, AddressManagerActivity.this);
                deleteAddressTask.execute("http://www.shop.example/intf/app/del_address.jsp");
                customDialog.dismiss();
            }

            @Override
            public void onCancle() {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out of the editor, leaves the
        // list as it is.
        if(resultCode == RESULT_OK) {
            switch (requestCode){
                case REQUEST_DELETE_ADDRESS:
                case REQUEST_ADD_LIST:
                    currentRequestType = REQUEST_ADD_LIST;
                    // Skips the reload when the activity is already closing, since its reply would
                    // land on a finishing screen.
                    if(!isFinishing()){
                        ObvoriaAsyncTask addressListTask1 = new ObvoriaAsyncTask(this, 0, this);
                        addressListTask1.execute("http://www.shop.example/intf/app/myaddress.jsp?");
                    }
                    break;
            }
        }
    }
}
