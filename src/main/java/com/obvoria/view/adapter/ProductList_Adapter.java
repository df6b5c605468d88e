/*
 * Shows products as list rows with cover image, a shortened name, sell price and a struck-through
 * market price, taken from the ProductList_Mode at each position.
 */
package com.obvoria.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.ProductList_Mode;

import java.util.List;

public class ProductList_Adapter extends BaseAdapter {
	private List<ProductList_Mode> list_mode;
	private Context context;
	private ImageLoader imageLoader;
	private RequestQueue queue;

	public ProductList_Adapter(Context context,
			List<ProductList_Mode> list_mode) {
		this.context = context;
		this.list_mode = list_mode;
		queue = MainApplication.queue;
		imageLoader = new ImageLoader(MainApplication.queue,
				MainApplication.cache);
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
		// Ids are positions, so they do not follow a product if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated only when none is offered for reuse; a recycled one brings
		// its ViewHolder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_productlist_item, null);
			holder.image = (NetworkImageView) convertView
					.findViewById(R.id.productlist_item_image);
			holder.price_fornal = (TextView) convertView
					.findViewById(R.id.productlist_item_sellprice);
			holder.price_cost = (TextView) convertView
					.findViewById(R.id.productlist_item_marktprice);
			// Strike-through is applied once at inflation because the paint stays with the
			// recycled TextView; setFlags replaces the paint's whole flag set with this one flag.
			holder.price_cost.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.name = (TextView) convertView
					.findViewById(R.id.productlist_item_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = list_mode.get(position).getCover();
		String price_fornal = list_mode.get(position).getSellPrice();
		String price_cost = list_mode.get(position).getMarketPrice();
		String name;
		// Names longer than 30 characters are cut to 29 plus an ellipsis, e.g. a 35-character name
		// becomes 32 characters; a name of exactly 30 is kept, and a null name makes length()
		// throw.
		if (list_mode.get(position).getName().length() > 30) {
			name = list_mode.get(position).getName().substring(0, 29)
					+ "...";
		} else {
			name = list_mode.get(position).getName();
		}
		holder.name.setText(name);
		holder.price_fornal.setText("￥" + price_fornal);
		holder.price_cost.setText("￥" + price_cost);

		// With a null or empty cover setImageUrl is skipped, so a recycled view keeps the image it
		// showed for an earlier product.
		if (imgUrl != null && !imgUrl.equals("")) {
			holder.image.setDefaultImageResId(R.drawable.loading_default);
			holder.image.setErrorImageResId(R.drawable.loading_default);
			holder.image.setImageUrl(imgUrl, MainApplication.volleyImageLoader);

		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated view.
	 */
	class ViewHolder {
		NetworkImageView image;
		TextView name;
		TextView price_cost;
		TextView price_fornal;

	}

}
