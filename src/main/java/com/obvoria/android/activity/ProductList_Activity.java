/*
 * Shows one product search as five ViewPager pages: default, sales, price in two directions, and
 * newest. A tab row's highlight follows the current page. The search filters live in public static
 * fields. onCreate clears them and then fills them from intent extras and the device id. connect
 * turns them, plus a page number, into a query string. The screening screen's result replaces the
 * brand and price range and sends the pager back to page 0. Tab taps check the network before
 * switching pages; swipes do not.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.shoppingInfo.fragment.Default_Fragment_;
import com.obvoria.android.shoppingInfo.fragment.Newest_Fragment_;
import com.obvoria.android.shoppingInfo.fragment.PriceDown_Fragment_;
import com.obvoria.android.shoppingInfo.fragment.PriceUp_Fragment_;
import com.obvoria.android.shoppingInfo.fragment.Sale_Fragment_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.view.adapter.ProductList_Adapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class ProductList_Activity extends FragmentActivity implements View.OnClickListener {
	/**
	 * These static filters are shared through the class rather than an instance. initData resets
	 * them on every onCreate, and onActivityResult overwrites some of them.
	 */
	public static String keyword = "";
	public static String Category = "";
	public static String brandId = "";
	public static String sortType = "";
	public static String optionIds = "";
	public static String priceFrom = "";
	public static String priceTo = "";
	public static String deviceNo = "";
	public static String status = "";
	private ViewPager viewPager;
	/**
	 * Price sort toggle. With NUM_ONE the next price tap goes to page 3 and shows icon_up. With
	 * NUM_TWO it goes to page 2 and shows icon_down.
	 */
	private int currentNum = NUM_ONE;
	private ImageView screen_image,search_image,image_back, imageView_icon;
	private RelativeLayout sale_laoyut,price_layout,default_layout,newest_layout;
	private TextView import_text,default_text,sale_text,price_text,newest_text;
	private View default_line,sale_line,price_line,newest_line;
	private static final int NUM_ONE = 1;
	private static final int NUM_TWO = 2;
	private int currentPageItem_ = 0;
	int currentPageNo = 0;
	/**
	 * ARGB colour used for the highlighted tab's text.
	 */
	int orange_red = 0xFFFF7D27;
	ProductList_Adapter adapter;
	private Context context;
	private static final int NUM_THREE = 3;
	private ArrayList<Fragment> fragments;
	ViewPager_adapter viewpager_adapter;
	private GestureDetector gestureDetector;//手势识别
	private int flaggingWidth;
	Handler handlerRefresh;
	Handler handlerLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_fragment_c);
		context = this;
		// Clearing the filters first stops values left by an earlier instance from carrying into
		// this search. keyword is then read directly, so it becomes null if the extra is absent.
		initData();
		deviceNo = NetWorkUtil.getimei(context);
		keyword = getIntent().getStringExtra("keyword");
		Bundle bundle = getIntent().getExtras();
		// category and status are replaced only when their keys are present; otherwise they keep
		// "" from initData.
		if (bundle!= null) {
			if (bundle.containsKey("category")) {
				Category = bundle.getString("category");
			}
			if(bundle.containsKey("status")){
				status = bundle.getString("status");
			}
		}
			initView();
	}	
	
	/**
	 * 初始化数据
	 * */
	public void initData(){
		keyword = "";
		Category = "";
		brandId = "";
		sortType = "";
		optionIds = "";
		priceFrom = "";
		priceTo = "";
		deviceNo = "";
		status = "";
	}
	/**
	 * 初始化控件
	 * */
	public void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One eighth of the screen width. For example, 1080 px gives 135.
		flaggingWidth = dm.widthPixels / 8;
		image_back = (ImageView)findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		search_image = (ImageView)findViewById(R.id.search_image);
		search_image.setOnClickListener(this);
		import_text = (TextView)findViewById(R.id.import_text);
		import_text.setText(keyword);
		import_text.setOnClickListener(this);
		screen_image = (ImageView) findViewById(R.id.screen_image);
		screen_image.setOnClickListener(this);
		default_layout = (RelativeLayout)findViewById(R.id.default_layout);
		default_layout.setOnClickListener(this);
		default_text = (TextView)findViewById(R.id.default_text);
		default_line = findViewById(R.id.default_line);
		sale_laoyut = (RelativeLayout)findViewById(R.id.sale_layout);
		sale_laoyut.setOnClickListener(this);
		sale_text = (TextView)findViewById(R.id.sale_text);
		sale_line = findViewById(R.id.sale_line);
		price_layout = (RelativeLayout)findViewById(R.id.price_layout);
		price_layout.setOnClickListener(this);
		price_text = (TextView)findViewById(R.id.price_text);
		price_line = findViewById(R.id.price_line);
		imageView_icon = (ImageView)findViewById(R.id.imageview_icon);
		newest_layout = (RelativeLayout)findViewById(R.id.newest_layout);
		newest_layout.setOnClickListener(this);
		newest_text = (TextView)findViewById(R.id.newest_text);
		newest_line = findViewById(R.id.newest_line);
		// The order of this list fixes the page indices 0 to 4 that changeState, onClick and
		// onActivityResult rely on.
		fragments = new ArrayList<Fragment>();
		fragments.add(new Default_Fragment_());
		fragments.add(new Sale_Fragment_());
		fragments.add(new PriceUp_Fragment_());
		fragments.add(new PriceDown_Fragment_());
		fragments.add(new Newest_Fragment_());
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		FragmentManager manager = getSupportFragmentManager();
		viewpager_adapter = new ViewPager_adapter(manager, fragments);
		viewPager.setAdapter(viewpager_adapter);
		// Keeps the tab highlight in step with pages reached by swiping, not only by tapping.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				changeState(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
	}

	/**
	 * Indices 2 and 3 both highlight the price tab and differ only in the arrow: 2 shows icon_down
	 * and 3 shows icon_up. Indices outside 0 to 4 change nothing.
	 */
	public void changeState(int item) {
		switch (item) {
		case 0:
			clearView();
			default_text.setTextColor(orange_red);
			default_line.setVisibility(View.VISIBLE);
			break;
		case 1:
			clearView();
			sale_text.setTextColor(orange_red);
			sale_line.setVisibility(View.VISIBLE);
			break;
		case 2:
			clearView();
			price_text.setTextColor(orange_red);
			price_line.setVisibility(View.VISIBLE);
			imageView_icon.setImageResource(R.drawable.icon_down);
			break;
		case 3:
			clearView();
			price_text.setTextColor(orange_red);
			price_line.setVisibility(View.VISIBLE);
			imageView_icon.setImageResource(R.drawable.icon_up);
			break;
		case 4:
			clearView();
			newest_text.setTextColor(orange_red);
			newest_line.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	
	/**
	 * 拼接所有条件地址
	 * */
	public String connect(int pageNo,String keyword,String Category,String brandId,String sortType,String optionIds,String priceFrom,String priceTo,String status){
		String data = "pageNo="+pageNo;
		data +="&"+"deviceNo="+ProductList_Activity.deviceNo;
		if(!keyword.equals("")){
			data += "&"+"keyword"+"="+Uri.encode(keyword);
		}
		if(!Category.equals("")){
			data += "&"+"categoryId"+"="+Category;
		}
		if(!brandId.equals("")){
			data += "&"+"brandId"+"="+brandId;
		}
		if(!sortType.equals("")){
			data += "&"+"sortType"+"="+sortType;
		}
		if(!priceFrom.equals("")){
			data += "&"+"priceFrom"+"="+priceFrom;
		}
		if(!priceTo.equals("")){
			data += "&"+"priceTo"+"="+priceTo;
		}
		if(!optionIds.equals("")){
			data += "&"+"optionIds"+"="+optionIds;
		}
		if(!status.equals("")){
			data += "&"+"status="+status;
		}
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		 switch(requestCode){
		 	// Request code 2 matches the screening screen started from screen_image. Result code 1
		 	// carries the new brand and price range. The tabs reset to default and page 0 is
		 	// shown, so the list reflects the new filters.
		 	case 2:
		 		if(resultCode == 1){
		 			brandId = data.getStringExtra("brandId");
		 			priceFrom = data.getStringExtra("price_lowest");
		 			priceTo = data.getStringExtra("price_highest");	
		 			clearView();
					default_text.setTextColor(orange_red);
					default_line.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(0);
		 		}
		 	break;
		 }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.import_text:
			// Opens the search screen by class name and then closes this list. Any new search
			// therefore starts a fresh instance, which resets the filters.
			Intent searIntent = new Intent();
			String searname = context.getPackageName();
			ComponentName searcomp = new ComponentName(searname, "com.obvoria.android.activity.SearchActivity");
			searIntent.setComponent(searcomp);
			startActivity(searIntent);
			finish();
			break;	
		case R.id.screen_image:
			Intent mIntent = new Intent();
			String name = context.getPackageName();
			ComponentName comp = new ComponentName(name, "com.obvoria.android.activity.Screen_Activity");
			mIntent.setComponent(comp);
			// Passes the current category so the screening screen can offer options for it.
			mIntent.putExtra("category", Category);
			startActivityForResult(mIntent, 2);
			break;
		case R.id.default_layout:	
			// Tab taps switch pages only while a network connection exists; otherwise a toast is
			// shown and the page stays.
			if(NetWorkUtil.isNetworkConnected(context)){
				clearView();
				default_text.setTextColor(orange_red);
				default_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(0);
			}else{
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			break;
		case R.id.sale_layout:
			if(NetWorkUtil.isNetworkConnected(context)){
				clearView();
				sale_text.setTextColor(orange_red);
				sale_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(1);
			}else{
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			break;
		case R.id.price_layout:
			if(NetWorkUtil.isNetworkConnected(context)){
				clearView();
				price_text.setTextColor(orange_red);
				price_line.setVisibility(View.VISIBLE);
				// Each price tap alternates direction. The first tap from NUM_ONE goes to page 3
				// with icon_up, and the next goes back to page 2 with icon_down.
				if (currentNum == NUM_ONE) {
					imageView_icon.setImageResource(R.drawable.icon_up);
					currentNum = NUM_TWO;			
					viewPager.setCurrentItem(3);
				} else if (currentNum == NUM_TWO) {
					currentNum = NUM_ONE;
					imageView_icon.setImageResource(R.drawable.icon_down);
					viewPager.setCurrentItem(2);
				}
			}else{
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			break;
		case R.id.newest_layout:
			if(NetWorkUtil.isNetworkConnected(context)){
				clearView();
				newest_text.setTextColor(orange_red);
				newest_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(4);
			}else{
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			break;
		}
	}
		
	/**
	 * Sets all four tabs to black, hides their underlines and resets the price arrow. Callers then
	 * highlight exactly one tab.
	 */
	public void clearView(){
		default_text.setTextColor(getResources().getColor(R.color.black));
		default_line.setVisibility(View.GONE);
		sale_text.setTextColor(getResources().getColor(R.color.black));
		sale_line.setVisibility(View.GONE);
		price_text.setTextColor(getResources().getColor(R.color.black));
		price_line.setVisibility(View.GONE);	
		newest_text.setTextColor(getResources().getColor(R.color.black));
		newest_line.setVisibility(View.GONE);
		imageView_icon.setImageResource(R.drawable.icon_default);
	}
	/**
	 * Keeps the list it is given and returns the same fragment instances from getItem, so each
	 * page has one fragment for the life of the activity.
	 */
	class ViewPager_adapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> fragments_;
		public ViewPager_adapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
			super(fragmentManager);
			this.fragments_ = fragments;
		}
		@Override
		public int getCount() {
			return fragments_.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments_.get(position);
		}
		/**
		 * The empty body skips the base class's removal of off-screen pages, so each fragment
		 * stays attached once it has been added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}		
	}
}
