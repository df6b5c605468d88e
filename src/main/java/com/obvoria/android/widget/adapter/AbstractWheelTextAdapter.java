/*
 * Supplies wheel items as centred TextViews. getItem obtains a view from getEmptyItem, which
 * reuses or creates one, then fills it with the subclass's getItemText for that index. Observers
 * registered by the wheel are kept in a list, and each gets onChanged when a subclass calls
 * notifyDataChangedEvent.
 */
package com.obvoria.android.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字轮子适配器：每项为一个显示getItemText的TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private Context context;
	/**
	 * Registration order is kept. Registering the same observer twice adds it twice, and
	 * unregister removes only its first occurrence.
	 */
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// The empty view comes back with blank text, so a recycled view never keeps its old label.
		TextView view = (TextView) getEmptyItem(convertView, parent);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A convertView that is not a TextView is dropped and a new one is built from the stored
		// context. The padding below is in raw pixels, 12 above and 12 below.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText("");
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 12, 0, 12);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * 通知轮子数据已变化
	 */
	protected void notifyDataChangedEvent() {
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}
}
