/*
 * Feeds a list of search-history records to a list widget, showing each record's keyword as padded
 * text and reusing a recycled view when one is given.
 */
package com.obvoria.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoria.android.mode.Search_records;

import java.util.List;

/**
 * 搜索历史记录
 */
public class Search_recordsAdapter extends BaseAdapter {
	/**
	 * The list is kept as passed, not copied.
	 */
	private List<Search_records> list;
	private Context context;

	public Search_recordsAdapter(List<Search_records> list, Context context) {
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
		// The id is the position itself, so it changes whenever entries shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever creates TextViews.
		TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
		textView.setPadding(20, 20, 20, 20);
		textView.setText(list.get(position).getKeyword());
		return textView;
	}
}
