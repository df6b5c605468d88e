/*
 * Wheel adapter whose items are the "name" values of a list of maps; setData swaps in the list and
 * raises the inherited data-changed event.
 */
package com.obvoria.android.widget.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 列表wheel适配器
 */

public class ListWheelAdapter extends AbstractWheelTextAdapter {

	private List<HashMap<String, Object>> datas;

	public ListWheelAdapter(Context context) {
		super(context);
	}

	public void setData(List<HashMap<String, Object>> mDatas) {
		this.datas = mDatas;
		notifyDataChangedEvent();
	}

	@Override
	public int getItemsCount() {
		// Before setData is called, the wheel sees zero items.
		return datas == null ? 0 : datas.size();
	}
	
	public String getItemContent(int index){
		return getItemText(index).toString();
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Each map must hold a non-null "name" entry.
		String name = datas.get(index).get("name").toString();
		return name;
	}
}
