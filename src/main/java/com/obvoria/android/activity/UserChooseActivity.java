/*
 * Shows a product's purchase options in a window over a transparent background, then adds the
 * chosen item to the cart. The product name, prices and id come from the intent extras. Two worker
 * threads each fetch the product info endpoint: one sorts option groups into six lists by type,
 * the other downloads the product image. Both report to UserChooseHandler with message codes 0
 * (failure), 1 (options parsed) and 2 (image ready); the handler fills the grids on the main
 * thread. Grid clicks keep one selected entry per group and store its option id, and the
 * add-to-cart button sends the quantity and all six ids through Add_ShoppingCart.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.SizeBean;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.layout.view.SingleSelectCheckBoxs;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserChooseActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Holds this activity; the listeners, inner tasks and toasts use it as their Context.
	 */
	private Context context;

	View transparent_view;
	private TextView txt_Cai;
	private TextView txt_Weight;
	private TextView txt_bron;
	private TextView txt_other;

	GridView gv_Cai;
	GridView gv_Weight;
	GridView gv_bron;
	GridView gv_other;

	private TextView txt;
	private SingleSelectCheckBoxs sscb;
	private Bitmap bitmap;

	private TextView number;

	private TextView txtSize;

	private TextView shoppingName;
	private TextView shoppingPrice;
	private TextView shoppingOldPrice;

	String productId = "";

	// 尺寸布局
	GridView gv_Size;

	private TextView number_reducs;
	private TextView number_add;

	private Button join_shopping;

	private ImageView shoppingImage;
	private ImageView deleteImage;

	/**
	 * Loading dialog shown while product info loads and again while a cart request runs; the
	 * handler and Add_ShoppingCart cancel it.
	 */
	Dialog dialog;

	private int length = 5;

	private int maxLength = 0;

	private Map<Integer, String> mColorData;

	GridView gridview;
	MyAdapter adapter_size, adapter_color;
	MyAdapter adapter_material;
	MyAdapter adapter_weight;
	MyAdapter adapter_place;
	MyAdapter adapter_other;
	
	SingleSelectCheckBoxs sscb_two;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views that
	 * the worker threads must not.
	 */
	UserChooseHandler userChooseHandler;
	UserChooseThread userChooseThread;
	UserChooseImageThread userChooseImageThread;

	// 记录Size尺寸/颜色
	int size_, place_,color_, material_, weight_,other_;

	/**
	 * Written by the options-parsing thread for each options group it reads; the switch there
	 * picks the target list from it.
	 */
	int type;
	String typeName;
	/**
	 * Size options (type 1); the size grid's click listener and adapter share this list.
	 */
	ArrayList<SizeBean> listItem = new ArrayList<SizeBean>();
	/**
	 * Colour options (type 2); shared with the colour grid and adapter_color.
	 */
	ArrayList<SizeBean> listItem1 = new ArrayList<SizeBean>();
	/**
	 * Material options (type 3), shown in gv_Cai.
	 */
	ArrayList<SizeBean> listItemCai = new ArrayList<SizeBean>();
	/**
	 * Weight options (type 4), shown in gv_Weight.
	 */
	ArrayList<SizeBean> listItemWeight = new ArrayList<SizeBean>();
	/**
	 * Place-of-origin options (type 5), shown in gv_bron.
	 */
	ArrayList<SizeBean> listItemBron = new ArrayList<SizeBean>();
	/**
	 * Options of type 6, shown in gv_other.
	 */
	ArrayList<SizeBean> listItemOther = new ArrayList<SizeBean>();

	String name = "";
	String sellPrice = "";
	String marketPrice;

	/**
	 * Builds the window, reads the extras, starts both loaders and wires one single-select
	 * listener per option grid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		dialog = Loading_Dialog.createLoadingDialog(context);

		// Runs first because initView calls setContentView; every findViewById below would return
		// null before the layout is set.
		initView();
		transparent_view = findViewById(R.id.transparent_view);
		transparent_view.setOnClickListener(this);

		// 初始化
		txt_Cai = (TextView) findViewById(R.id.txt_Cai);
		txt_Weight = (TextView) findViewById(R.id.txt_Weight);
		txt_bron = (TextView) findViewById(R.id.txt_bron);
		txt_other = (TextView) findViewById(R.id.txt_other);

		gv_Cai = (GridView) findViewById(R.id.gv_Cai);
		gv_Weight = (GridView) findViewById(R.id.gv_Weight);
		gv_bron = (GridView) findViewById(R.id.gv_bron);
		gv_other = (GridView) findViewById(R.id.gv_other);

		txtSize = (TextView) findViewById(R.id.txtSize);
		txt = (TextView) findViewById(R.id.textView1);

		gridview = (GridView) findViewById(R.id.sscb);

		gv_Size = (GridView) findViewById(R.id.gv_Size);

		shoppingImage = (ImageView) findViewById(R.id.shoppingImage);
		deleteImage = (ImageView) findViewById(R.id.deleteImage);
		shoppingName = (TextView) findViewById(R.id.shopping_InfoName);
		shoppingPrice = (TextView) findViewById(R.id.txt_Infoprice);
		shoppingOldPrice = (TextView) findViewById(R.id.txt_InfomarketPrice);
		join_shopping = (Button) findViewById(R.id.join_shopping);
		join_shopping.setOnClickListener(this);

		number_reducs = (TextView) findViewById(R.id.number_reducs);
		number_reducs.setOnClickListener(this);

		number_add = (TextView) findViewById(R.id.number_add);
		number_add.setOnClickListener(this);

		number = (TextView) findViewById(R.id.number);

		// 接收传过来的值
		getData();

		// Stays open until the handler's first message cancels it, whether that message reports
		// failure, options or the image.
		dialog.show();

		// The handler must exist before either thread starts, because both threads send their
		// results to it.
		userChooseHandler = new UserChooseHandler();
		userChooseThread = new UserChooseThread();
		userChooseThread.start();

		userChooseImageThread = new UserChooseImageThread();
		userChooseImageThread.start();

		// 多列
		gridview.setNumColumns(4);
		gv_Size.setNumColumns(4);
		gv_Cai.setNumColumns(4);
		gv_Weight.setNumColumns(4);
		gv_bron.setNumColumns(4);
		gv_other.setNumColumns(4);

		// 颜色
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				// The clicked position indexes listItem1, the same list the colour adapter draws.
				// The selected id goes into color_ and every other entry is cleared, so at most
				// one colour is highlighted.
				color_ = listItem1.get(position).getProductOptionId();

				for (int i = 0; i < listItem1.size(); i++) {
					if (i == position) {
						listItem1.get(i).setNameIsSelect(true);
					} else {
						listItem1.get(i).setNameIsSelect(false);
					}
				}
				adapter_color.notifyDataSetChanged();
			}
		});

		// 尺寸选择监听
		gv_Size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				// Same single-select pattern as the colour grid: the id goes into size_ and
				// notifyDataSetChanged redraws the highlight.
				size_ = listItem.get(position).getProductOptionId();

				for (int i = 0; i < listItem.size(); i++) {
					if (i == position) {
						listItem.get(i).setNameIsSelect(true);
					} else {
						listItem.get(i).setNameIsSelect(false);
					}
				}
				adapter_size.notifyDataSetChanged();
			}
		});

		// 材质选择监听
		gv_Cai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				// Records the material choice in material_ and highlights only the clicked cell.
				material_ = listItemCai.get(position).getProductOptionId();

				for (int i = 0; i < listItemCai.size(); i++) {
					if (i == position) {
						listItemCai.get(i).setNameIsSelect(true);
					} else {
						listItemCai.get(i).setNameIsSelect(false);
					}
				}
				adapter_material.notifyDataSetChanged();
			}
		});

		// 重量选择监听
		gv_Weight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				// Records the weight choice in weight_ and highlights only the clicked cell.
				weight_ = listItemWeight.get(position).getProductOptionId();

				for (int i = 0; i < listItemWeight.size(); i++) {
					if (i == position) {
						listItemWeight.get(i).setNameIsSelect(true);
					} else {
						listItemWeight.get(i).setNameIsSelect(false);
					}
				}
				adapter_weight.notifyDataSetChanged();
			}
		});

		// 产地选择监听
		gv_bron.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				// Records the place-of-origin choice in place_ and highlights only the clicked
				// cell.
				place_ = listItemBron.get(position).getProductOptionId();

				for (int i = 0; i < listItemBron.size(); i++) {
					if (i == position) {
						listItemBron.get(i).setNameIsSelect(true);
					} else {
						listItemBron.get(i).setNameIsSelect(false);
					}
				}
				adapter_place.notifyDataSetChanged();
			}
		});

		// 其他选择监听
		gv_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				// Records the type-6 choice in other_ and highlights only the clicked cell.
				other_ = listItemOther.get(position).getProductOptionId();

				for (int i = 0; i < listItemOther.size(); i++) {
					if (i == position) {
						listItemOther.get(i).setNameIsSelect(true);
					} else {
						listItemOther.get(i).setNameIsSelect(false);
					}
				}
				adapter_other.notifyDataSetChanged();
			}
		});

		deleteImage.setOnClickListener(new BackListener());

	}

	/*
	 * 设置SizeBean内字符串长度属性
	 */
	private void setDataLenth() {
		// Caches each size name's character count in the bean, which findMaxLength then reads.
		for (int i = 0; i < listItem.size(); i++) {
			SizeBean bean = listItem.get(i);
			bean.setNameLength(bean.getName().length());
		}
	}

	/*
	 * 查找字符串长度中最大值
	 */
	private int findMaxLength() {
		// Returns the largest cached name length among the size options, or 0 for an empty list.
		// For lengths 1, 2 and 3 it returns 3; the <= test only matters for ties, where the value
		// is unchanged.
		int maxLength = 0;
		SizeBean bean;
		for (int i = 0; i < listItem.size(); i++) {
			bean = listItem.get(i);
			if (maxLength <= bean.getNameLength()) {
				maxLength = bean.getNameLength();
			}
		}
		return maxLength;
	}

	// 接收传过来的值
	public void getData() {
		// Expects extras holding "name", "sellPrice", "marketPrice" and "productId". The id is
		// read here, before onCreate starts the threads that put it into their request URLs.
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		name = bundle.getString("name");
		sellPrice = bundle.getString("sellPrice");
		marketPrice = bundle.getString("marketPrice");
		productId = bundle.getString("productId");

		shoppingName.setText(name);
		shoppingPrice.setText("¥" + sellPrice);
		shoppingOldPrice.setText("¥" + marketPrice);
		// Draws the market price with a line through it, so it reads as the old price next to the
		// sell price.
		shoppingOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

	}

	// 初始化弹出框
	public void initView() {
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.transparent_image));
		// Touches outside the window do not close it; the full-screen transparent_view handles
		// those taps and calls finish instead.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.choose);

	}

	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		// Reports this screen's resume and pause to the analytics agent; the calls come in pairs
		// in onResume and onPause.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first
		MobclickAgent.onPause(this);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id across the quantity buttons, the transparent background and the
		// add-to-cart button.
		switch (v.getId()) {
		// 数量-
		case R.id.number_reducs:
			// Decrements the quantity shown in the number view but never below 1: "3" becomes "2",
			// while "1" stays "1".
			String number_reduces = number.getText().toString();
			int num = Integer.parseInt(number_reduces);
			if (num >= 2) {
				num--;
				number.setText(String.valueOf(num));
			}

			break;

		// 数量+
		case R.id.number_add:
			String number_adds = number.getText().toString();
			int num_ = Integer.parseInt(number_adds);
			// Increments with no upper bound; the number view's text is the only store of the
			// quantity.
			num_++;
			number.setText(String.valueOf(num_));
			break;

		// 点击透明背景关闭页面
		case R.id.transparent_view:
			finish();
			break;

		// 加入购物车
		case R.id.join_shopping:

			// Checks the network first and then login state; a non-empty MainApplication.cookieID
			// counts as logged in.
			if (NetWorkUtil.isNetworkConnected(context)) {
				if (MainApplication.cookieID != null
						&& !MainApplication.cookieID.equals("")) {
					// 已登录, 提交到购物车
					
					dialog.show();

					// This local string shadows the number field; the quantity is read from the
					// view at the moment of the click.
					String number = this.number.getText().toString();
					int num_y = Integer.parseInt(number);

					// Options go in the fixed order size:color:material:weight:place:other, which
					// is not the order the fields are declared in. A group the user never picked
					// sends 0, the int default; for example size 12 and colour 7 give
					// "12:7:0:0:0:0".
					String connect = "http://www.obvoria.com/intf/app/add_cart.jsp?md5Value="
							+ MainApplication.cookieID
							+ "&productId="
							+ productId
							+ "&price="
							+ sellPrice
							+ "&quantity="
							+ num_y
							+ "&options="
							+ size_
							+ ":"
							+ color_
							+ ":"
							+ material_
							+ ":"
							+ weight_ + ":" + place_ + ":" + other_;

					Add_ShoppingCart task = new Add_ShoppingCart();
					task.execute(connect);

				} else {
					// 用户数据为空, 则跳转到登录界面
					Intent mIntent_ = new Intent();
					String name_ = context.getPackageName();
					// Opens the login screen by its class name as a string inside this package,
					// not by class reference.
					ComponentName comp_ = new ComponentName(name_,
							"com.obvoria.android.activity.LoginActivity");
					mIntent_.setComponent(comp_);
					startActivity(mIntent_);
				}
			} else {
				Toast.makeText(context, "无网络", 2).show();
			}

			break;

		}
	}

	// 添加购物车
	class Add_ShoppingCart extends AsyncTask<String, Void, String> {
		/**
		 * Stays -1 unless the reply parses and carries an int "status", so a failed request or bad
		 * JSON shows the failure toast.
		 */
		int status = -1;
		String msg;

		@Override
		protected String doInBackground(String... arg0) {

			String connect = arg0[0];
			// Runs off the main thread; only the parsed status and msg fields pass to
			// onPostExecute, and the returned value is always null.
			String getResult = HttpUtil_.get(connect);
			JSONObject object;
			try {
				object = new JSONObject(getResult);
				status = object.getInt("status");
				msg = object.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog that the click handler opened before starting this task.
			dialog.cancel();

			if (status != 1) {
				Toast.makeText(context, "加入失败", 2).show();
			} else if (status == 1) {
				Toast.makeText(context, "加入成功", 2).show();
			}

		}

	}

	// 返回
	class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	/**
	 * Grid adapter that draws each SizeBean's name as one cell, styled by its nameIsSelect flag.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		ArrayList<SizeBean> list;

		public MyAdapter(ArrayList<SizeBean> list, Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			// Keeps the caller's list itself, so selection flags set by the click listeners show
			// up after notifyDataSetChanged.
			this.list = list;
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
			ViewHolder holder = null;
			// Inflates a cell only when no recycled view is offered; recycled cells reuse the
			// TextView stored in their tag.
			if (convertView == null) {
				// 获得控件对象holder, 并且和convertView绑定tag
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gridview_item_choose,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemText);
				convertView.setTag(holder);

			} else {
				// 赋值对象控件holder与convertView，进行重用
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(list.get(position).getName());
			// Both branches set text colour and background, because a recycled cell may still
			// carry the previous cell's style.
			if (list.get(position).getNameIsSelect()) {
				holder.title.setTextColor(0XFFFF7D27);
				holder.title.setBackgroundResource(R.drawable.orangeborder);

			} else {
				holder.title.setTextColor(0XFFA4A3A3);
				holder.title.setBackgroundResource(R.drawable.grayborder);
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView title;
		}

	}

	/**
	 * Runs on the main thread and turns the worker threads' message codes into UI updates.
	 */
	class UserChooseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message closes the loading dialog, so the image message can close it even before
			// the options have loaded.
			dialog.cancel();
			// Code 0 means a failed or empty options response; the grids are left as they are.
			if (msg.what == 0) {
				Toast.makeText(context, "加载失败", 2).show();
				return;
			}
			// Code 2 comes from the image thread, which stored the decoded image in the bitmap
			// field before sending it.
			if (msg.what == 2) {
				shoppingImage.setImageBitmap(bitmap);
				return;
			}

			// Only the size section checks for code 1. The sections below run for every code that
			// passes the returns above, and 1 is the only other code the threads send.
			if (msg.what == 1) {

				if (!listItem.isEmpty()) {
					txtSize.setText("尺寸");
					// 制定GridView适配器
					adapter_size = new MyAdapter(listItem, UserChooseActivity.this);
					gv_Size.setAdapter(adapter_size);

				} else {
					txtSize.setVisibility(View.GONE);
					gv_Size.setVisibility(View.GONE);
				}

			}
			// 颜色
			if (!listItem1.isEmpty()) {
				txt.setText("颜色");

				adapter_color = new MyAdapter(listItem1, UserChooseActivity.this);
				gridview.setAdapter(adapter_color);
			} else {
				txt.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
			}

			// 材质
			if (!listItemCai.isEmpty()) {
				txt_Cai.setText("材质");
				adapter_material = new MyAdapter(listItemCai,
						UserChooseActivity.this);
				gv_Cai.setAdapter(adapter_material);

			} else {
				txt_Cai.setVisibility(View.GONE);
				gv_Cai.setVisibility(View.GONE);
			}

			// 重量
			if (!listItemWeight.isEmpty()) {
				txt_Weight.setText("重量");
				adapter_weight = new MyAdapter(listItemWeight,
						UserChooseActivity.this);
				gv_Weight.setAdapter(adapter_weight);
			} else {
				txt_Weight.setVisibility(View.GONE);
				gv_Weight.setVisibility(View.GONE);
			}

			// 产地
			if (!listItemBron.isEmpty()) {
				txt_bron.setText("产地");
				adapter_place = new MyAdapter(listItemBron,
						UserChooseActivity.this);
				gv_bron.setAdapter(adapter_place);
			} else {
				txt_bron.setVisibility(View.GONE);
				gv_bron.setVisibility(View.GONE);
			}

			// 其他
			if (!listItemOther.isEmpty()) {
				txt_other.setText("其他");
				adapter_other = new MyAdapter(listItemOther,
						UserChooseActivity.this);
				gv_other.setAdapter(adapter_other);
			} else {
				txt_other.setVisibility(View.GONE);
				gv_other.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fetches the product info a second time to get its image URL and decodes the image into the
	 * bitmap field.
	 */
	class UserChooseImageThread extends Thread {

		@Override
		public void run() {

			try {
				String url = "http://www.obvoria.com/intf/app/product_info.jsp?productId="
						+ productId;
				String getBody = HttpUtil_.get(url);
				// An empty or null body sends no message, so the shopping image stays as the
				// layout sets it.
				if ((getBody != null) && (!getBody.equals(""))) {

					JSONObject object = new JSONObject(getBody);

					JSONArray array = object.getJSONArray("image");

					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(0);
						String imageUrl = jsonObj.getString("medium");

						URL url1 = new URL(imageUrl);
						HttpURLConnection conn1 = (HttpURLConnection) url1
								.openConnection();
						// Reads the image over a plain HttpURLConnection with default settings; IO
						// errors end in the catch below without any message.
						InputStream input1 = conn1.getInputStream();

						bitmap = BitmapFactory.decodeStream(input1);
					}

					// Sent after the loop, so the handler shows whichever bitmap the last pass
					// decoded.
					Message msg = new Message();
					msg.what = 2;
					userChooseHandler.sendMessage(msg);

				}

			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Parses the "options" array of the product info into the six option lists by each group's
	 * type.
	 */
	class UserChooseThread extends Thread {

		@Override
		public void run() {

			try {
				String url = "http://www.obvoria.com/intf/app/product_info.jsp?productId="
						+ productId;
				String getBody = HttpUtil_.get(url);

				if (getBody != null && !getBody.equals("")) {
					JSONObject object = new JSONObject(getBody);
					// The "detail" field is required: if it is missing a JSONException sends code
					// 0 through the catch below. It is only logged.
					String detail = object.getString("detail");
					Log.v("Html", detail);

					JSONArray array_one = object.getJSONArray("options");

					for (int i = 0; i < array_one.length(); i++) {
						JSONObject jsonObj_one = array_one.getJSONObject(i);

						type = jsonObj_one.getInt("type");
						// Reads "typeName" and discards the value, so a group without that key
						// still fails the whole parse.
						jsonObj_one.getString("typeName");
						JSONArray array_two = jsonObj_one.getJSONArray("option");

						// Groups with an empty "option" array add nothing, and their grid is later
						// hidden.
						if (array_two.length() > 0) {
							for (int j = 0; j < array_two.length(); j++) {
								JSONObject entity = array_two.getJSONObject(j);
								int productOptionId = entity
										.getInt("productOptionId");
								String names = entity.getString("name");

								// Type selects the target list, 1 through 6; any other type value
								// is skipped.
								switch (type) {
								// 尺寸
								case 1:
									SizeBean bb = new SizeBean();

									bb.setName(names);
									bb.setProductOptionId(productOptionId);
									listItem.add(bb);

									break;

								// 颜色
								case 2:
									SizeBean bb1 = new SizeBean();

									bb1.setName(names);
									bb1.setProductOptionId(productOptionId);
									listItem1.add(bb1);

									break;

								// 材质
								case 3:
									SizeBean bbCai = new SizeBean();

									bbCai.setName(names);
									bbCai.setProductOptionId(productOptionId);
									listItemCai.add(bbCai);
									break;

								// 重量
								case 4:
									SizeBean bbWeight = new SizeBean();

									bbWeight.setName(names);
									bbWeight.setProductOptionId(productOptionId);
									listItemWeight.add(bbWeight);

									break;
								// 产地
								case 5:
									SizeBean bbron = new SizeBean();

									bbron.setName(names);
									bbron.setProductOptionId(productOptionId);
									listItemBron.add(bbron);

									break;
								// 其他
								case 6:
									SizeBean bbOther = new SizeBean();

									bbOther.setName(names);
									bbOther.setProductOptionId(productOptionId);
									listItemOther.add(bbOther);
									break;
								}

							}

						}
					}

					// Code 1 is sent only after every group is parsed, so the handler reads
					// complete lists.
					Message message = new Message();
					message.what = 1;
					userChooseHandler.sendMessage(message);
				} else {
					userChooseHandler.sendEmptyMessage(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
				userChooseHandler.sendEmptyMessage(0);
			}
		}
	}

}
