/*
 * Binds product records into grid cells showing an image, a sell price, a struck-through market
 * price and a possibly shortened name. getView recycles cells through a ViewHolder. Each new
 * holder registers a layout listener that, after layout, stretches the shorter of a cell and its
 * left neighbour so their heights match. That listener depends on getView storing the cell's
 * position and the cell view as tags on the holder's text views on every bind. It also needs the
 * GridView passed to the constructor to find the neighbour.
 */
package com.obvoria.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.HomeGrid_Mode;

import java.util.List;

public class HomePage_Grid_Adapter extends BaseAdapter {
	
	private Context context;
	private RequestQueue queue;
	private List<HomeGrid_Mode> dataList;
	/**
	 * The height-matching listener uses this to look up neighbouring cells among the grid's
	 * children.
	 */
	private GridView gv;

	private ImageLoader imageLoader;

	public HomePage_Grid_Adapter(Context context,
			List<HomeGrid_Mode> dataList, GridView gv) {
		this.gv = gv;
		this.dataList = dataList;
		this.context = context;
		imageLoader = new ImageLoader(MainApplication.queue, MainApplication.cache);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	class ViewHolder {
		NetworkImageView image;
		TextView price_fornal;
		TextView price_cost;
		TextView name;

		// Evens out the height of an odd item and its left neighbour in the grid row
		public void update() {
			name.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Both tags are set in getView on every bind: price_cost holds the
							// adapter position and name holds the row view.
							int position = (Integer) price_cost.getTag();
							// Only odd positions act, each pairing with position - 1, as in a
							// two-column grid where 0 and 1 share a row; for example, position 5
							// compares itself with position 4.
							if (position > 0 && position % 2 == 1) {
								View v = (View) name.getTag();
								int tHeight = v.getHeight();
								try {
									// Child indexes count from the first visible cell, so with
									// position 5 and first visible 2 the neighbour is child 2. If
									// the neighbour is not on screen the lookup can yield null,
									// and the resulting exception is caught so the pass does
									// nothing.
									View neighbour = gv.getChildAt(position - 1 - gv.getFirstVisiblePosition());
									int tmpHeight = neighbour.getHeight();
									// The shorter cell gets new layout params with the taller
									// height. Equal heights are left alone.
									if (tHeight > tmpHeight) {
										neighbour.setLayoutParams(new AbsListView.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												tHeight));
									} else if (tHeight < tmpHeight) {
										v.setLayoutParams(new AbsListView.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												tmpHeight));
									}
								} catch (Exception e) {
								}
							}
						}
					});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_homepage_item, null);
			holder.image = (NetworkImageView) convertView
					.findViewById(R.id.item_image);
			holder.price_fornal = (TextView) convertView
					.findViewById(R.id.price_formal);
			holder.price_cost = (TextView) convertView
					.findViewById(R.id.price_cost);
			// This is set once when the cell is created, because the paint flag stays on the
			// TextView through later binds.
			holder.price_cost.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.name = (TextView) convertView.findViewById(R.id.produce_name);
			// The listener is registered only for new cells; a recycled cell keeps the one added
			// at its creation.
			holder.update();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String imgUrl = dataList.get(position).getImageUrl();
		String price_fornal = dataList.get(position).getSellPrice();
		String price_cost = dataList.get(position).getMarketPrice();
		String name = "";
		// A name over 20 characters is cut to its first 19 plus "...", so a 25-character name
		// shows as 22 characters. A name of exactly 20 is kept whole.
		if (dataList.get(position).getName().length() > 20){
			name = dataList.get(position).getName().substring(0, 19) + "...";
		}else{
			name = dataList.get(position).getName();
		}
		holder.name.setText(name);
		holder.name.setTag(convertView);
		holder.price_fornal.setText("￥" + price_fornal);
		holder.price_cost.setText("￥" + price_cost);
		holder.price_cost.setTag(position);
		// A null or empty URL skips all image calls, leaving the image view untouched for this
		// bind.
		if (imgUrl != null && !imgUrl.equals("")) {
			holder.image.setDefaultImageResId(R.drawable.loading_default);
			holder.image.setErrorImageResId(R.drawable.loading_default);
			try {
				holder.image.setImageUrl(imgUrl, MainApplication.volleyImageLoader);
			} catch (Exception e) {

			}
		}
		return convertView;
	}
}
