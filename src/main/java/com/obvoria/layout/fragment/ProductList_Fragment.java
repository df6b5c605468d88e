/*
 * Hosts five child fragments in a ViewPager behind four tab headers, where the price tab covers
 * pages 2 and 3 and alternates between them. However the page changes, onPageSelected calls
 * changeState, which resets every tab through clearView and then highlights the one for the new
 * page. Search and filter values are public static strings that initData clears each time the view
 * is created, and the filter screen, opened for a result, writes brand and price bounds back into
 * them. connect turns a page number and these values into a query string.
 */
package com.obvoria.layout.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.shoppingInfo.fragment.Default_Fragment;
import com.obvoria.android.shoppingInfo.fragment.Newest_Fragment;
import com.obvoria.android.shoppingInfo.fragment.PriceDown_Fragment;
import com.obvoria.android.shoppingInfo.fragment.PriceUp_Fragment;
import com.obvoria.android.shoppingInfo.fragment.Sale_Fragment;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.ProductList_Adapter;

import java.util.ArrayList;

@SuppressLint({"NewApi",
		"ResourceAsColor"})
public class ProductList_Fragment extends Fragment implements
		View.OnClickListener {
	private ImageView search_image;
	private TextView import_text;
	private RelativeLayout default_layout;
	private TextView default_text;
	private View default_line;
	private RelativeLayout sale_laoyut;
	private TextView sale_text;
	private View sale_line;
	private RelativeLayout price_layout;
	private TextView price_text;
	private View price_line;
	private RelativeLayout newest_layout;
	private TextView newest_text;
	private View newest_line;
	private ViewPager viewPager;
	private ImageView imageView_icon;
	// Decides which price page the next price-tab tap opens: NUM_ONE goes to page 3 and NUM_TWO to
	// page 2. Only taps flip it; swiping between pages 2 and 3 leaves it unchanged.
	private int currentNum = NUM_ONE;
	private ImageView screen_image;
	private Context context;
	private int currentPageItem_ = 0;
	private LinearLayout line_kuang;
	private int flaggingWidth;
	private ArrayList<Fragment> fragments;
	ViewPager_adapter viewpager_adapter;
	int currentPageNo = 0;
	// These filter values are static, so all instances share one set and the values remain after
	// this fragment is gone; initData empties them each time the view is created.
	public static String keyword = "";
	public static String Category = "";
	public static String brandId = "";
	public static String sortType = "";
	public static String optionIds = "";
	public static String priceFrom = "";
	public static String priceTo = "";
	public static String deviceNo = "";
	private Dialog dialog;
	ProductList_Adapter adapter;
	
	private static final int NUM_ONE = 1;
	private static final int NUM_TWO = 2;
	private static final int NUM_THREE = 3;
	
	
	// Opaque ARGB colour used for the selected tab's text.
	int orange_red = 0xFFFF7D27;
	
	Handler handlerRefresh;
	Handler handlerLoad;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.producutlist_fragment, container,
				false);
		context = getActivity();
		initData();
		dialog = Loading_Dialog.createLoadingDialog(context);
		// Must run after initData, which also blanks deviceNo; in the reverse order deviceNo would
		// be empty in every query built by connect.
		deviceNo = NetWorkUtil.getimei(context);
		initView(view);
		return view;
	}
	
	public void initData(){
		keyword = "";
		Category = "";
		brandId = "";
		sortType = "";
		optionIds = "";
		priceFrom = "";
		priceTo = "";
		deviceNo = "";
	}

	public void initView(View view) {
		search_image = (ImageView) view.findViewById(R.id.search_image);

		import_text = (TextView) view.findViewById(R.id.import_text);
		import_text.setOnClickListener(this);

		screen_image = (ImageView) view.findViewById(R.id.screen_image);
		screen_image.setOnClickListener(this);

		default_layout = (RelativeLayout) view
				.findViewById(R.id.default_layout);
		default_layout.setOnClickListener(this);

		default_text = (TextView) view.findViewById(R.id.default_text);
		default_line = view.findViewById(R.id.default_line);

		sale_laoyut = (RelativeLayout) view.findViewById(R.id.sale_layout);
		sale_laoyut.setOnClickListener(this);

		sale_text = (TextView) view.findViewById(R.id.sale_text);
		sale_line = view.findViewById(R.id.sale_line);

		price_layout = (RelativeLayout) view.findViewById(R.id.price_layout);
		price_layout.setOnClickListener(this);

		price_text = (TextView) view.findViewById(R.id.price_text);
		price_line = view.findViewById(R.id.price_line);

		imageView_icon = (ImageView) view.findViewById(R.id.imageview_icon);

		newest_layout = (RelativeLayout) view.findViewById(R.id.newest_layout);
		newest_layout.setOnClickListener(this);

		newest_text = (TextView) view.findViewById(R.id.newest_text);
		newest_line = view.findViewById(R.id.newest_line);

		// Page indices follow this insertion order, 0 to 4, and changeState and the tab handlers
		// depend on it; the price tab owns indices 2 and 3.
		fragments = new ArrayList<Fragment>();
		fragments.add(new Default_Fragment());
		fragments.add(new Sale_Fragment());
		fragments.add(new PriceUp_Fragment());
		fragments.add(new PriceDown_Fragment());
		fragments.add(new Newest_Fragment());
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		viewpager_adapter = new ViewPager_adapter(getChildFragmentManager(),
				fragments);
		viewPager.setAdapter(viewpager_adapter);
		// Called both for swipes and for setCurrentItem, so the header follows the page however
		// the page changed.
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						changeState(arg0);
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	// Serves the fragment instances from the list unchanged, so getItem returns the same object
	// for a given index on each call; getCount is the list size, 5 here.
	class ViewPager_adapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> fragments_;

		public ViewPager_adapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments_ = fragments;

		}

		@Override
		public Fragment getItem(int index) {
			return fragments_.get(index);
		}

		@Override
		public int getCount() {
			return fragments_.size();
		}

		// Pages are kept alive instead of being destroyed
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {

		}

	}

	// Maps a page index to its header: clearView runs first, then the matching tab gets its colour
	// and underline. Indices 2 and 3 share the price tab and differ only in the arrow, icon_down
	// for 2 and icon_up for 3; any other index leaves all tabs cleared.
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
	
	// Always includes pageNo and the static deviceNo, then adds categoryId, brandId, sortType,
	// priceFrom, priceTo and optionIds in that order, each only when non-empty. Only keyword is
	// URL-encoded. The parameters shadow the static fields of the same names, except deviceNo, and
	// a null argument throws at its equals check. Example: connect(2, "", "7", "", "", "", "10",
	// "") gives pageNo=2&deviceNo= followed by the device number, then &categoryId=7&priceFrom=10.
	public String connect(int pageNo,String keyword,String Category,String brandId,String sortType,String optionIds,String priceFrom,String priceTo){
		String data="pageNo="+pageNo;
		data=data+"&"+"deviceNo="+deviceNo + "";
		if(!keyword.equals("")){
			data=data+"&"+"keyword"+"="+Uri.encode(keyword);
		}
		if(!Category.equals("")){
			data=data+"&"+"categoryId"+"="+Category;
		}
		if(!brandId.equals("")){
			data=data+"&"+"brandId"+"="+brandId;
		}
		if(!sortType.equals("")){
			data=data+"&"+"sortType"+"="+sortType;
		}
		if(!priceFrom.equals("")){
			data=data+"&"+"priceFrom"+"="+priceFrom;
		}
		if(!priceTo.equals("")){
			data=data+"&"+"priceTo"+"="+priceTo;
		}
		if(!optionIds.equals("")){
			data=data+"&"+"optionIds"+"="+optionIds;
		}
		return data;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == 1) {
				brandId=data.getStringExtra("brandId");
				priceFrom=data.getStringExtra("price_lowest");
				priceTo=data.getStringExtra("price_highest");
				clearView();
				default_text.setTextColor(orange_red);
				default_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(0);		
			}
			break;
		}
	}
	

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.import_text:
			Intent searIntent = new Intent();
			String searname = context.getPackageName();
			ComponentName searcomp = new ComponentName(searname,"com.obvoria.android.activity.SearchActivity");
			searIntent.setComponent(searcomp);
			startActivity(searIntent);
			break;
		case R.id.screen_image:
			Intent mIntent = new Intent();
			String name = context.getPackageName();
			ComponentName comp = new ComponentName(name,"com.obvoria.android.activity.Screen_Activity");
			mIntent.setComponent(comp);
			// Passes the current Category as the "category" extra; request code 2 sends the
			// screen's answer to onActivityResult.
			mIntent.putExtra("category", Category);
			startActivityForResult(mIntent, 2);
			break;
		case R.id.default_layout:
			// When NetWorkUtil reports no connection, a tab tap only shows a toast and the page
			// stays; swiping is not checked.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
				return;
			} else {			
				clearView();
				default_text.setTextColor(orange_red);
				default_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.sale_layout:
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
				return;
			} else {
				clearView();
				sale_text.setTextColor(orange_red);
				sale_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.price_layout:
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
				return;
			} else {
				clearView();
				price_text.setTextColor(orange_red);
				price_line.setVisibility(View.VISIBLE);

				// Starting from NUM_ONE, the first tap opens page 3 with the up arrow, the next
				// opens page 2 with the down arrow, and later taps keep alternating.
				if (currentNum == NUM_ONE) {
					imageView_icon.setImageResource(R.drawable.icon_up);
					currentNum = NUM_TWO;
					viewPager.setCurrentItem(3);

				} else if (currentNum == NUM_TWO) {
					currentNum = NUM_ONE;
					imageView_icon.setImageResource(R.drawable.icon_down);
					viewPager.setCurrentItem(2);
				}
			}
			break;
		case R.id.newest_layout:
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
				return;
			} else {
				clearView();
				newest_text.setTextColor(orange_red);
				newest_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(4);
			}
			break;
		default:
			break;
		}
	}
	
	// Sets all four tab labels to black, hides every underline and sets the price arrow to its
	// neutral icon. Each highlight step calls this first, so only the newly chosen tab ends up
	// marked.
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

}
