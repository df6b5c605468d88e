/*
 * Binds shopping-cart lines to list rows, one row per ShoppingList_Mode, and reuses inflated rows
 * through a ViewHolder kept in each row's tag. Each bind copies the name, both prices, quantity,
 * options, cover image and checked flag from the model into the row. Check changes and minus/plus
 * clicks go to two listeners the caller supplies. Each of those views carries its row position as
 * a tag, so one listener can serve every row. Tapping the image or the row body opens the product
 * detail screen for that line's product id.
 */
package com.obvoria.view.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.ShoppingList_Mode;

import java.util.List;

public class ShoppingCart_Adapter extends BaseAdapter {
	/**
	 * Kept by reference and read live by getCount and getView, so changes the caller makes to this
	 * list appear only when the adapter is told to refresh.
	 */
	private List<ShoppingList_Mode> list_mode;
	private Context context;
	private CompoundButton.OnCheckedChangeListener itemCheckedListener;
	/**
	 * Shared by the minus and plus views of every row. It is attached only when a row is inflated,
	 * so it must be set before the first getView.
	 */
	private View.OnClickListener onCountChangedListener;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	
	public ShoppingCart_Adapter(Context context,List<ShoppingList_Mode> list_mode){
		this.context = context;
		this.list_mode = list_mode;
		queue = MainApplication.queue;
		imageLoader = new ImageLoader(MainApplication.queue,MainApplication.cache);
	}
	
	/**
	 * Set this before the list first draws. getView attaches it to each row it binds, after it
	 * has set that row's checked state.
	 */
	public void setItemCheckedListener(CompoundButton.OnCheckedChangeListener listener){
		itemCheckedListener = listener;
	}
	public void setOnCountChangedListener(View.OnClickListener listener){
		onCountChangedListener = listener;
	}
	
	@Override
	public int getCount() {
		return list_mode.size();
	}

	@Override
	public ShoppingList_Mode getItem(int position) {
		return list_mode.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id moves to another line when lines are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcart_listview_item, null);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.item_choice_image);
			// This listener is replaced again on every bind below, after the checked state has
			// been set.
			viewHolder.checkBox.setOnCheckedChangeListener(itemCheckedListener);
			viewHolder.image = (NetworkImageView)convertView.findViewById(R.id.shoppingcart_item_image);
			viewHolder.price_fornal = (TextView)convertView.findViewById(R.id.shoppingcart_item_sellprice);
			viewHolder.price_cost = (TextView)convertView.findViewById(R.id.shoppingcart_item_marktprice);
			// The market price is drawn struck through. This is done once here because the paint
			// stays with the recycled TextView.
			viewHolder.price_cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.name = (TextView)convertView.findViewById(R.id.produce_name);
			viewHolder.quantity = (TextView)convertView.findViewById(R.id.number);
			viewHolder.number_reduce = (TextView)convertView.findViewById(R.id.number_reducs);
			viewHolder.number_reduce.setOnClickListener(onCountChangedListener);
			viewHolder.number_add = (TextView)convertView.findViewById(R.id.number_add);
			viewHolder.number_add.setOnClickListener(onCountChangedListener);
			viewHolder.options = (TextView)convertView.findViewById(R.id.produce_options);
			viewHolder.realtive = (RelativeLayout)convertView.findViewById(R.id.relative);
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
		// Concatenating with an empty string turns the int into text, e.g. 3 becomes "3";
		// setText(int) would treat the number as a resource id instead.
		viewHolder.quantity.setText(quantity + "");
		// The spec label is written only for non-empty options; a line without options shows none.
		if(options!=null && !options.equals("")){
			viewHolder.options.setText("规格: "+options);
		}else{
			viewHolder.options.setText("");
		}
		// The count buttons and the CheckBox carry the row position so the shared listeners can
		// tell which line was touched. It is rewritten on each bind because rows are recycled.
		viewHolder.number_reduce.setTag(position);
		viewHolder.number_add.setTag(position);
		viewHolder.checkBox.setTag(position);
		// The checked look and the CheckBox's own state both come from the model's flag; the listener
		// is held off while the state is set, so binding changes no line.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(list_mode.get(position).isChecked());
		viewHolder.checkBox.setOnCheckedChangeListener(itemCheckedListener);
		// The CheckBox shows its state through its background drawable, chosen from the same model
		// flag.
		if(list_mode.get(position).isChecked()){
			viewHolder.checkBox.setBackgroundResource(R.drawable.choice);
		}else{
			viewHolder.checkBox.setBackgroundResource(R.drawable.not_choice);
		}
		if(imgUrl!=null&&!imgUrl.equals("")){
			viewHolder.image.setDefaultImageResId(R.drawable.loading_default);
			viewHolder.image.setErrorImageResId(R.drawable.loading_default);
			viewHolder.image.setImageUrl(imgUrl, MainApplication.volleyImageLoader);
		}
		
		// A fresh listener is set on each bind so it captures this call's position, not the
		// position the recycled row held before.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				// The detail screen is named by class inside this app's package, and productId is
				// sent as a String, e.g. 42 becomes "42".
				ComponentName comp = new ComponentName(name,"com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				mIntent.putExtra("productId", list_mode.get(position).getProductId()+"");
				context.startActivity(mIntent);
			}
		});
		// Tapping the row body opens the same detail screen as tapping the image.
		viewHolder.realtive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,"com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				mIntent.putExtra("productId", list_mode.get(position).getProductId()+"");
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}
	
	/**
	 * Cached child views of one row, created when the row is inflated and reused while it is
	 * recycled.
	 */
	class ViewHolder{
		NetworkImageView image;
		TextView name;
		TextView price_fornal;	//卖价
		TextView price_cost;	//市场价
		TextView quantity;	//数量
		TextView number_reduce;
		TextView number_add;
		TextView options;
		RelativeLayout realtive;
		public CheckBox checkBox;
	}
}
