/*
 * Shows the items of one order as list rows, each with cover image, price, quantity and options
 * label read from the OrderDetails_Mode at that position; the list is stored by reference, so
 * changes show after notifyDataSetChanged.
 */
package com.obvoria.view.adapter;

import android.content.Context;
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
import com.obvoria.android.mode.OrderDetails_Mode;

import java.util.List;

public class OrderDetails_Adapter extends BaseAdapter {
	private List<OrderDetails_Mode> list_mode;
	private Context context;
	private RequestQueue queue;
	private ImageLoader imageLoader;

	public OrderDetails_Adapter(List<OrderDetails_Mode> list_mode,
			Context context) {
		this.list_mode = list_mode;
		this.context = context;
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
		// Ids are positions, not item identities.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only when no recycled view is offered; otherwise the
		// ViewHolder in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.invoice_details_item, null);
			holder.image = (NetworkImageView) convertView
					.findViewById(R.id.shoppingcart_item_image);
			holder.itemFee = (TextView) convertView
					.findViewById(R.id.shoppingcart_item_sellprice);
			holder.name = (TextView) convertView
					.findViewById(R.id.produce_name);
			holder.quantity = (TextView) convertView
					.findViewById(R.id.produce_number);
			holder.options = (TextView) convertView
					.findViewById(R.id.produce_options);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = list_mode.get(position).getCover();
		String itemFee = list_mode.get(position).getItemFee();
		String name = list_mode.get(position).getName();
		int quantity = list_mode.get(position).getItemQuantity();
		String options = list_mode.get(position).getOptions();
		// Text is built by concatenation, so quantity 2 shows as X2 and a null options value shows
		// the options label followed by null.
		holder.name.setText(name);
		holder.itemFee.setText("￥" + itemFee);
		holder.quantity.setText("X" + quantity);
		holder.options.setText("规格: " + options);
		// With a null or empty cover setImageUrl is skipped, so a recycled view keeps the image of
		// whatever item it showed before.
		if (imgUrl != null && !imgUrl.equals("")) {
			holder.image.setDefaultImageResId(R.drawable.loading_default);
			holder.image.setErrorImageResId(R.drawable.loading_default);
			holder.image.setImageUrl(imgUrl, MainApplication.volleyImageLoader);
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so each is found once per inflated view.
	 */
	class ViewHolder {
		NetworkImageView image;
		TextView itemFee;
		TextView name;
		TextView quantity;
		TextView options;
	}
}
