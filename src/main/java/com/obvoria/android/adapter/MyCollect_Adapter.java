/*
 * Displays the favourites list with a cover, name, sell price and struck-through market price for
 * each row, plus a checkbox per row in edit mode. Selection lives in each Collect's checked flag
 * rather than in the views. The caller supplies one shared change listener through
 * setItemCheckedListener, and that listener learns the row from the checkbox's tag. setShow only
 * stores the flag, so the caller must notify the adapter for rows to redraw.
 */
package com.obvoria.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.Collect;

import java.util.List;

/**
 * 我的收藏列表，编辑时每行显示选择框
 */
public class MyCollect_Adapter extends BaseAdapter {
	private Context context;
	private List<Collect> list_mode;
	private CompoundButton.OnCheckedChangeListener itemCheckedListener;
	/**
	 * Edit mode: when true every row shows its checkbox, and when false the checkbox is removed
	 * from the layout.
	 */
	private boolean isShow;

	public MyCollect_Adapter(Context context, List<Collect> list_mode) {
		this.context = context;
		this.list_mode = list_mode;
	}

	public void setItemCheckedListener(CompoundButton.OnCheckedChangeListener itemCheckedListener) {
		this.itemCheckedListener = itemCheckedListener;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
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
		return position;
	}

	/**
	 * Holds the row's child views and is stored in the row's tag, so a recycled row skips the
	 * findViewById calls.
	 */
	class ViewHolder {
		CheckBox checkBox;
		NetworkImageView image;
		TextView name;
		TextView sellPrice;
		TextView marketPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the layout parameters on the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_collect, null);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_choice);
			viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.collect_item_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.collect_produce_name);
			viewHolder.sellPrice = (TextView) convertView.findViewById(R.id.collect_item_sellprice);
			viewHolder.marketPrice = (TextView) convertView.findViewById(R.id.collect_item_marktprice);
			// Set only when the row is first built; the flag stays on the paint when the row is
			// reused.
			viewHolder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Collect collect = list_mode.get(position);
		viewHolder.name.setText(collect.getName());
		viewHolder.sellPrice.setText("¥" + collect.getSellPrice());
		viewHolder.marketPrice.setText("¥" + collect.getMarketPrice());
		// The position tag is how the shared listener finds which Collect was toggled, and it is
		// reset on every bind because rows are recycled.
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// 先摘下监听再按数据设置选中状态，复用的行不会改动收藏项
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(collect.isChecked());
		viewHolder.checkBox.setOnCheckedChangeListener(itemCheckedListener);
		// The background drawable is chosen from the Collect's checked flag on every bind, so it
		// follows the data rather than the recycled view.
		viewHolder.checkBox.setBackgroundResource(collect.isChecked() ? R.drawable.choice : R.drawable.not_choice);
		viewHolder.image.setDefaultImageResId(R.drawable.loading_default);
		viewHolder.image.setErrorImageResId(R.drawable.loading_default);
		viewHolder.image.setImageUrl(collect.getCover(), MainApplication.volleyImageLoader);
		return convertView;
	}
}
