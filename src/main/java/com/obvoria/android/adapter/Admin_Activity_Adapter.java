package com.obvoria.android.adapter;

import android.content.Context;

import com.obvoria.android.mode.AddressList_Mode;
import com.obvoria.view.adapter.AddressList_Adapter;

import java.util.List;

/**
 * 地址管理列表，行与AddressList_Adapter相同
 */
public class Admin_Activity_Adapter extends AddressList_Adapter {

	/**
	 * Passes its list straight to AddressList_Adapter and adds nothing, so its rows and behaviour
	 * are those of the base adapter.
	 */
	public Admin_Activity_Adapter(Context context, List<AddressList_Mode> list_mode) {
		super(context, list_mode);
	}
}
