/*
 * Feeds a list of address records into list rows, reusing inflated rows through a ViewHolder kept
 * in each row's tag. getView fills the name, phone and address text, then styles the row by its
 * default-address flag. It also wires the edit icon so a tap opens Add_Address_Activity in edit
 * mode, with that record's fields and ids as extras. The adapter keeps the caller's list by
 * reference, so both see the same records.
 */
package com.obvoria.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoria.android.R;
import com.obvoria.android.activity.Add_Address_Activity;
import com.obvoria.android.mode.AddressList_Mode;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AddressList_Adapter extends BaseAdapter{
	
	private Context context;
	/**
	 * getCount, getView and the edit click all read this list directly, the click only at tap
	 * time.
	 */
	private List<AddressList_Mode> list_mode;
	
	public AddressList_Adapter(Context context, List<AddressList_Mode> list_mode) {
		this.context = context;
		this.list_mode = list_mode;
	}

	@Override
	public int getCount() {
		return list_mode.size();
	}

	@Override
	public Object getItem(int position) {
		return list_mode.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so an id names a slot rather than a record.
		return position;
	}
	
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		TextView name;
		TextView phone;
		TextView address_name;
		ImageView defaultAddress;
		ImageView address_edit;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// views are looked up once.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.address_phone);
			holder.address_name = (TextView) convertView.findViewById(R.id.address_name);
			holder.defaultAddress = (ImageView) convertView.findViewById(R.id.default_address);
			holder.address_edit = (ImageView) convertView.findViewById(R.id.address_edit);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String name = list_mode.get(position).getName();
		String phone = list_mode.get(position).getPhone();
		String address_name = list_mode.get(position).getAddress();
		String defaultAddress = list_mode.get(position).getDefaultAddress();
		holder.name.setText(name);
		holder.phone.setText(phone);
		holder.address_name.setText(address_name);
		// Flag "1" shows the default icon and turns all three texts orange_red, and "-1" hides the
		// icon and turns them black. Any other value leaves the icon and colours as the reused row
		// last had them.
		if (defaultAddress.equals("1")){//是默认地址
			holder.defaultAddress.setVisibility(View.VISIBLE);
			holder.name.setTextColor(context.getResources().getColor(R.color.orange_red));
			holder.phone.setTextColor(context.getResources().getColor(R.color.orange_red));
			holder.address_name.setTextColor(context.getResources().getColor(R.color.orange_red));
		}else if (defaultAddress.equals("-1")){
			holder.defaultAddress.setVisibility(View.GONE);
			holder.name.setTextColor(context.getResources().getColor(R.color.black));
			holder.phone.setTextColor(context.getResources().getColor(R.color.black));
			holder.address_name.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		// A new listener is set on each bind, replacing the one from the row's previous position.
		// It reads the record only when tapped.
		holder.address_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddressList_Mode mode = list_mode.get(position);
				Intent intent = new Intent(context, Add_Address_Activity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("name", mode.getName());
				intent.putExtra("phone", mode.getPhone());
				intent.putExtra("address", mode.getAddress());
				// Province, city and area are joined with two spaces, so "A", "B" and "C" become
				// "A  B  C".
				intent.putExtra("area", mode.getProvince() + "  " + mode.getCity() + "  " +mode.getArea());
				// Appending "" turns each id into a string extra, whatever type its getter
				// returns.
				intent.putExtra("addressId", mode.getAddressId() + "");
				intent.putExtra("provinceId", mode.getProvinceId() + "");
				intent.putExtra("cityId", mode.getCityId() + "");
				intent.putExtra("areaId", mode.getAreaId() + "");
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
}
