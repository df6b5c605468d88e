/*
 * Binds the lines of an order being confirmed to read-only list rows, one per ShoppingList_Mode,
 * and reuses inflated rows through a ViewHolder stored in each row's tag. Each bind copies the
 * name, sell and market prices, quantity, options and cover image from the model. Unlike the cart
 * rows, these rows have no checkbox, count controls or click handling.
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
import com.obvoria.android.mode.ShoppingList_Mode;

import java.util.List;

public class SureOrder_Adapter extends BaseAdapter {

	/**
	 * The caller's list is kept rather than a copy, and getCount and getView read it live on each
	 * call.
	 */
	private List<ShoppingList_Mode> list_mode;
	private Context context;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	
	
	public SureOrder_Adapter(Context context,List<ShoppingList_Mode> list_mode){
		this.context = context;
		this.list_mode = list_mode;
		queue = MainApplication.queue;
		imageLoader = new ImageLoader(MainApplication.queue,MainApplication.cache);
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
		// The id is the position itself, so it is not tied to a particular line.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sure_order_list_item, null);
			viewHolder.image = (NetworkImageView)convertView.findViewById(R.id.shoppingcart_item_image);
			viewHolder.price_fornal = (TextView)convertView.findViewById(R.id.shoppingcart_item_sellprice);
			viewHolder.price_cost = (TextView)convertView.findViewById(R.id.shoppingcart_item_marktprice);
			// The market price is drawn struck through, set once per inflated TextView since the
			// paint stays with it.
			viewHolder.price_cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.name = (TextView)convertView.findViewById(R.id.produce_name);
			viewHolder.quantity = (TextView)convertView.findViewById(R.id.produce_number);
			viewHolder.options = (TextView)convertView.findViewById(R.id.produce_options);
			// The holder rides on the row's tag, so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String imgUrl = list_mode.get(position).getCover();
		String price_fornal = list_mode.get(position).getSellPrice();
		String price_cost = list_mode.get(position).getMarketPrice();
		String name = list_mode.get(position).getProductName();
		int quantity = list_mode.get(position).getQuantity();
		String options = list_mode.get(position).getOptions();
		viewHolder.name.setText(name);
		viewHolder.price_fornal.setText("¥"+price_fornal);
		viewHolder.price_cost.setText("¥"+price_cost);
		// The quantity is shown with an X prefix, e.g. 2 becomes "X2".
		viewHolder.quantity.setText("X"+quantity);
		viewHolder.options.setText("规格: "+options);
		// A null or empty cover URL starts no request, and a recycled row shows the default image.
		if(imgUrl!=null&&!imgUrl.equals("")){
			viewHolder.image.setDefaultImageResId(R.drawable.loading_default);
			viewHolder.image.setErrorImageResId(R.drawable.loading_default);
			viewHolder.image.setImageUrl(imgUrl, MainApplication.volleyImageLoader);
		}else{
			viewHolder.image.setImageUrl(null, MainApplication.volleyImageLoader);
		}
		return convertView;
	}
	
	/**
	 * Cached child views of one row, filled once at inflate and reused while the row is recycled.
	 */
	class ViewHolder{
		NetworkImageView image;
		TextView name;
		TextView price_fornal;	//卖价
		TextView price_cost;	//市场价
		TextView quantity;	//数量
		TextView options;
	}
}
