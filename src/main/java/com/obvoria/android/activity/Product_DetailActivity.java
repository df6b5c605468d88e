/*
 * Shows one product on two pager tabs, a shopping page and a details page, with a sliding
 * underline under the tab headers, and lets the user toggle a favourite, add the item to the cart
 * or open the main screen. onCreate reads the product id from the launching intent, then initView
 * wires the headers and buttons to onClick, builds the pager and starts FavorIdTask to learn
 * whether the product is already a favourite. The nested AsyncTasks send HTTP GETs off the main
 * thread, then in onPostExecute cancel the shared loading dialog, toast the outcome and update
 * favorId and the icons. productId and price are static, so every instance of this screen shares
 * them, which is why onPause and onResume save and restore price.
 */
package com.obvoria.android.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.shoppingInfo.fragment.Shopping_detailFragment;
import com.obvoria.android.shoppingInfo.fragment.Shopping_fragment;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.view.Loading_Dialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Product_DetailActivity extends FragmentActivity implements
		View.OnClickListener {

	Context context;
	private ImageView image_back;
	private TextView shopping;
	private TextView shopping_detail;
	private ImageView collect;
	private ImageView shoppingcart;
	private TextView join_shopping;// 加入购物车

	/**
	 * Static, so opening another detail screen overwrites it; onCreate and onResume reload it from
	 * this screen's intent before the collect, add-cart and product-info URLs read it.
	 */
	public static String productId = "";
	/**
	 * Sent as the price parameter of the collect and add-cart requests; in this class only
	 * onResume assigns it, copying detailPrice back.
	 */
	public static String price = "";
	/**
	 * This screen's own copy of the shared static price, taken in onPause.
	 */
	private String detailPrice = "";
	/**
	 * Non-empty means the product is currently a favourite: onClick then sends the uncollect
	 * request with this id instead of a collect request. FavorIdTask and CollectTask set it, and
	 * CancalCollect clears it.
	 */
	public String favorId = "";
	/**
	 * One loading dialog shared by the collect, uncollect and add-cart requests; each task's
	 * onPostExecute cancels it.
	 */
	private Dialog dialog;

	private View line;// 下划线
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private int line_width;// 下划线宽度

	/**
	 * Never changed in this class, so each add-cart request sends a quantity of 1 and empty
	 * options.
	 */
	private int quantity = 1;//商品数量
	private String options = "";
	int Num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activiy);
		context = Product_DetailActivity.this;
		dialog = Loading_Dialog.createLoadingDialog(context);
		productId = getIntent().getStringExtra("productId");
		initView();
	}

	public void initView() {

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		shopping = (TextView) findViewById(R.id.shopping);
		shopping.setOnClickListener(this);
		shopping_detail = (TextView) findViewById(R.id.shopping_detail);
		shopping_detail.setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		shoppingcart = (ImageView) findViewById(R.id.shoppingcart);
		shoppingcart.setOnClickListener(this);
		join_shopping = (TextView) findViewById(R.id.join_shopping);
		join_shopping.setOnClickListener(this);
		line = findViewById(R.id.line);
		// 初始化缩放
		ViewPropertyAnimator.animate(shopping).scaleX(1.2f).setDuration(0);
		ViewPropertyAnimator.animate(shopping).scaleY(1.2f).setDuration(0);

		// 初始化viewPager
		fragments = new ArrayList<Fragment>();
		fragments.add(new Shopping_fragment());
		fragments.add(new Shopping_detailFragment());
	
		// The underline is a quarter of the screen width with two pages, using integer division: a
		// 1080 px wide display gives 1080 / 4 = 270 px.
		line_width = getWindowManager().getDefaultDisplay().getWidth()
				/ (fragments.size() * 2);
		line.getLayoutParams().width = line_width;
		line.requestLayout();// 刷新重新赋值
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Asks in the background whether the product is already a favourite; the result is applied
		// on the main thread after initView has returned.
		favorTask();
		// getItem hands back the instances built above, in list order, so index 0 is the shopping
		// page and 1 the details page.
		viewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}
		});

		// 页卡滑动状态改变监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 页面滑动后执行的操作
			@Override
			public void onPageSelected(int arg0) {
				// Restyles the headers when a swipe settles on a page, matching what a header tap
				// does in onClick.
				changeState(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg2 is the pixel offset and is integer-divided by four. With line_width 270 and
				// page 0 scrolled 540 px, this gives 0 + 135 + 270 = 405; resting on page 1 gives
				// 270 + 0 + 270 = 540.
				float tagerX = line_width * arg0 + arg2
						/ (fragments.size() * 2) + line_width;
				ViewPropertyAnimator.animate(line).translationX(tagerX)
						.setDuration(0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * A new task is built on each call because an AsyncTask instance can be executed only once;
	 * doInBackground ignores the empty argument.
	 */
	public void favorTask() {
		FavorIdTask task = new FavorIdTask();
		task.execute("");
	}

	// 页卡改变设置
	private void changeState(int arg0) {
		// Index 0 highlights the shopping header; any other index highlights the details header.
		if (arg0 == 0) {
			shopping.setTextColor(getResources().getColor(R.color.orange_red));
			shopping_detail.setTextColor(getResources().getColor(R.color.gray));
			ViewPropertyAnimator.animate(shopping).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(shopping).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleX(1f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleY(1f).setDuration(200);

		} else {
			shopping_detail.setTextColor(getResources().getColor(R.color.orange_red));
			shopping.setTextColor(getResources().getColor(R.color.gray));
			ViewPropertyAnimator.animate(shopping).scaleX(1f).setDuration(200);
			ViewPropertyAnimator.animate(shopping).scaleY(1f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleY(1.2f).setDuration(200);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The statics are shared with any other detail screen opened since; this screen's own
		// product and price come back.
		productId = getIntent().getStringExtra("productId");
		// Restores this screen's price into the shared static, undoing changes made while another
		// instance was in front.
		price = detailPrice;
			// Queries again only while no favourite id is known, for example after coming back
			// from the login screen that onClick opens.
			if(favorId==null||favorId.equals("")){
				favorTask();
			}
	}

	@Override
	protected void onPause() {
		super.onPause();
		detailPrice = price;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.shopping:
			shopping.setTextColor(getResources().getColor(R.color.orange_red));
			shopping_detail.setTextColor(getResources().getColor(R.color.gray));
			ViewPropertyAnimator.animate(shopping).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(shopping).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleX(1f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleY(1f).setDuration(200);
			viewPager.setCurrentItem(0);
			break;
		case R.id.shopping_detail:
			shopping_detail.setTextColor(getResources().getColor(
					R.color.orange_red));
			shopping.setTextColor(getResources().getColor(R.color.gray));
			ViewPropertyAnimator.animate(shopping).scaleX(1f).setDuration(200);
			ViewPropertyAnimator.animate(shopping).scaleY(1f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(shopping_detail).scaleY(1.2f).setDuration(200);
			viewPager.setCurrentItem(1);
			break;
		case R.id.collect:
			// Each action that needs the server first checks the network, then login (an empty or
			// null cookieID opens LoginActivity by class name); both checks return before the
			// dialog is shown.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "无网络", 2).show();
				return;
			}else if(MainApplication.cookieID==null||MainApplication.cookieID.equals("")){
				Intent mIntent = new Intent();
				String name = getPackageName();
				ComponentName comp = new ComponentName(name, "com.obvoria.android.activity.LoginActivity" );
				mIntent.setComponent(comp);
				startActivity(mIntent);
				return;
			}
			dialog.show();
			// A known favourite id means the product is already a favourite, so this tap removes
			// it; the return keeps the collect request below from also being sent.
			if(favorId!=null&&!favorId.equals("")){
				String connect_cancal = "http://www.shop.example/intf/app/uncollect_favor.jsp?md5Value="+MainApplication.cookieID+"&favorId="+favorId;
				CancalCollect task = new CancalCollect();
				task.execute(connect_cancal);
				return;
			}
			String connect = "http://www.shop.example/intf/app/collect_favor.jsp?md5Value="+MainApplication.cookieID+"&productId="+productId+"&price="+price;
			CollectTask task = new CollectTask();
			task.execute(connect);
			break;
		case R.id.shoppingcart:
			// Only checks network and login, then opens the main activity; no request is sent from
			// here.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "无网络", 2).show();
				return;
			}else if(MainApplication.cookieID==null||MainApplication.cookieID.equals("")){
				Intent mIntent = new Intent();
				String name = getPackageName();
				ComponentName comp = new ComponentName(name, "com.obvoria.android.activity.LoginActivity" );
				mIntent.setComponent(comp);
				startActivity(mIntent);
				return;
			}
			Intent mIntent_t = new Intent();
			String name_t = getPackageName();
			ComponentName comp_t = new ComponentName(name_t, "com.obvoria.android.MainActivity" );
			mIntent_t.setComponent(comp_t);
			startActivity(mIntent_t);
			break;
		case R.id.join_shopping:
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "无网络", 2).show();
				return;
			}
			// Unlike the collect branch, the login check wraps the request, and the else branch
			// sends the user to LoginActivity.
			if(MainApplication.cookieID!=null&&!MainApplication.cookieID.equals("")){
				dialog.show();
				String connect_ = "http://www.shop.example/intf/app/add_cart.jsp?md5Value="+MainApplication.cookieID+"&productId="+productId+"&price="+price+"&Quantity="+quantity
						+"&Options="+options;
				Add_ShoppingCart task_ = new Add_ShoppingCart();
				task_.execute(connect_);
			}else{
				Intent mIntent_ = new Intent();
				String name_ = getPackageName();
				ComponentName comp_ = new ComponentName(name_, "com.obvoria.android.activity.LoginActivity" );
				mIntent_.setComponent(comp_);
				startActivity(mIntent_);
			}
			break;
		}

	}

	//加入购物车任务
	class Add_ShoppingCart extends AsyncTask<String, Void, String>{
		/**
		 * Starts at -1 so that a response that fails to parse leaves a value other than 1, which
		 * onPostExecute reports as a failure.
		 */
		int status = -1;
		String msg;
		@Override
		protected String doInBackground(String... params) {
			String connect = params[0];
			String getResult = HttpUtil_.get(connect);
			try {
				JSONObject object = new JSONObject(getResult);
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
			dialog.cancel();
			// Only status 1 counts as success, which turns the cart icon orange.
			if(status!=1){
				Toast.makeText(context, "加入失败", 2).show();
			}else if(status==1){
				Toast.makeText(context, "加入成功", 2).show();
				shoppingcart.setBackgroundResource(R.drawable.product_detail_shopping_orange);
			}
		}
	}
	
	//收藏任务
	class CollectTask extends AsyncTask<String, Void, String>{
		int status = -1;
		String msg;
		/**
		 * Held in the task and copied into the activity's favorId in onPostExecute, on the main
		 * thread, only when status is 1.
		 */
		String favorId_ = "";
		@Override
		protected String doInBackground(String... params) {
			String connect = params[0];
			String getResult = HttpUtil_.get(connect);
			try {
				JSONObject object = new JSONObject(getResult);
				status = object.getInt("status");
				msg = object.getString("msg");
				// status is read before this line, so a reply with status 1 but no favorId still
				// counts as success and stores an empty id; the next tap then sends a collect
				// request again.
				favorId_ = object.getString("favorId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			if(status!=1){
				Toast.makeText(context, "收藏失败", 2).show();
			}else if(status==1){
				Toast.makeText(context, "收藏成功", 2).show();
				collect.setBackgroundResource(R.drawable.product_detail_collect_orange);
				favorId = favorId_;
			}
		}
	}
	//取消收藏任务
	class CancalCollect extends AsyncTask<String, Void, String>{
		/**
		 * Same -1 default as the other tasks, so a reply that fails to parse counts as a failed
		 * removal.
		 */
		int status = -1;
		String msg;
		@Override
		protected String doInBackground(String... params) {
			String connect = params[0];
			String getResult = HttpUtil_.get(connect);
			try {
				JSONObject object = new JSONObject(getResult);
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
			dialog.cancel();
			if(status!=1){
				Toast.makeText(context, "取消失败", 2).show();
			}else if(status==1){
				Toast.makeText(context, "取消成功", 2).show();
				collect.setBackgroundResource(R.drawable.product_detail_collect_gray);
				// Clearing the id makes the next tap on the collect icon send a collect request.
				favorId = "";
			}
		}
	}
	
	class FavorIdTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String url = "http://www.shop.example/intf/app/product_info.jsp?productId="+productId+"&md5Value="+MainApplication.cookieID;
			
			String getBody = HttpUtil_.get(url);
			// This local variable shadows the activity's favorId; the value reaches the field only
			// through onPostExecute.
			String favorId = null;
			// A null or empty body leaves the result null, so onPostExecute changes nothing.
			if(getBody==null||getBody.equals("")){
			}else{
				Log.v("------------------------",getBody);
				JSONObject json = null;
				try {
					json = new JSONObject(getBody);
					favorId = json.getString("favorId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return favorId;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no id the icon and favorId are left as they are; a non-empty id marks the
			// product as a favourite.
			if(result==null||result.equals("")){
				return;
			}else{
				collect.setBackgroundResource(R.drawable.product_detail_collect_orange);
				favorId = result;
			}
		}
	}
}
