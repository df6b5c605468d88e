/*
 * Reuses the base address row and adds three actions to it: edit, set as default and delete. Each
 * action reports the row position to the hosting context, cast to AddressManagerImpl. The base
 * adapter was given this same list object, so setData replaces the contents in place and
 * refreshes.
 */
package com.obvoria.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvoria.android.R;
import com.obvoria.android.imlp.AddressManagerImpl;
import com.obvoria.android.mode.AddressList_Mode;
import com.obvoria.view.adapter.AddressList_Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址管理列表：每行可编辑、删除、设为默认，操作交给AddressManagerImpl
 */
public class AddressListAdapter extends AddressList_Adapter {
	private List<AddressList_Mode> data;
	private AddressManagerImpl manager;

	public AddressListAdapter(Context context) {
		this(context, new ArrayList<AddressList_Mode>());
	}

	private AddressListAdapter(Context context, List<AddressList_Mode> data) {
		super(context, data);
		this.data = data;
		// The context must implement AddressManagerImpl, or construction fails with a
		// ClassCastException.
		this.manager = (AddressManagerImpl) context;
	}

	/**
	 * Clears and refills rather than swapping the reference, because the base class was handed
	 * this exact list.
	 */
	public void setData(List<AddressList_Mode> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Listeners are set on every call, because a recycled row would otherwise still report its
		// earlier position.
		view.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.addressEdit(position);
			}
		});
		View setDefault = view.findViewById(R.id.tv_default);
		// Made visible on every row, recycled or not, whatever state the base row leaves it in.
		setDefault.setVisibility(View.VISIBLE);
		setDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.setAddressDefault(position);
			}
		});
		View delete = view.findViewById(R.id.delete_text_view);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.addressDelete(position);
			}
		});
		return view;
	}
}
