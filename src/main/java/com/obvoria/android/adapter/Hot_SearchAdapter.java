/*
 * Shows a list of KeyWord items, one centered TextView per item holding its word. The caller's
 * list is read on each call, so changes appear once the caller notifies the adapter.
 */
package com.obvoria.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoria.android.mode.KeyWord;

import java.util.List;

/**
 * 热门搜索关键字
 */
public class Hot_SearchAdapter extends BaseAdapter {
	private List<KeyWord> list;
	private Context context;

	public Hot_SearchAdapter(List<KeyWord> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are bare TextViews, so a recycled view can be cast straight back and only needs its
		// text reset.
		TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
		textView.setGravity(Gravity.CENTER);
		textView.setText(list.get(position).getWord());
		return textView;
	}
}
