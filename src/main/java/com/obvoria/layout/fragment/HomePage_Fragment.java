/*
 * Home screen fragment showing a banner, four category shortcuts, a search entry and a grid of
 * promoted products fetched page by page as JSON. HomePageTask fetches the page after
 * currentPageNo and initData appends it; RefreshTask always fetches page 1 and refreshData
 * replaces the list with it. Both tasks store the server's reported pageNo in currentPageNo, which
 * decides what the next load-more asks for. Pull gestures create Handlers whose delayed messages
 * end the PullToRefreshLayout's busy state when data arrives or after 4 seconds. The empty-page
 * layout with its retry button shows only when a fetch yields nothing and the grid is still empty.
 */
package com.obvoria.layout.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.mode.HomeGrid_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.refresh.PullToRefreshLayout;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.layout.view.MyGridView;
import com.obvoria.layout.view.ViewPager_HomePage;
import com.obvoria.view.adapter.HomePage_Grid_Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomePage_Fragment extends Fragment implements View.OnClickListener {

	private Context context;
	/**
	 * Created anew on each pull-down refresh, so it is null until the first one; refreshData
	 * checks for that.
	 */
	Handler handlerRefresh;
	/**
	 * Same role for pull-up loads: created in onLoadMore and null before the first one, which
	 * initData checks.
	 */
	Handler handlerLoad;
	private HomePage_Grid_Adapter adapter;
	private ImageView search_image; // 商品搜索按钮
	private PullToRefreshLayout pull;
	ViewPager_HomePage homepage;
	private RelativeLayout special_selling_image, office_furniture_image, office_supplies_image,produce_excipient_image;
	private Button re_loading;
	private String totalNum;
	/**
	 * Items currently shown; it is cleared and refilled in place, and the grid click handler reads
	 * it by position to pick the product id.
	 */
	private List<HomeGrid_Mode> mDataList = new ArrayList<HomeGrid_Mode>();
	private MyGridView gridView;
	private Dialog dialog;
	/**
	 * Last page number reported by the server; starting at 0 makes the first HomePageTask request
	 * page 1.
	 */
	private int currentPageNo = 0;
	private LinearLayout homepage_null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepage_fragment, container, false);
		context = getActivity();
		// The dialog must exist before initView, which shows it while the first page loads.
		dialog = Loading_Dialog.createLoadingDialog(context);
		initView(view);
		return view;
	}

	public void initView(View view) {
		pull = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		pullRefreshListener();
		homepage = (ViewPager_HomePage) view.findViewById(R.id.slideshowView);
		// 搜索
		view.findViewById(R.id.rl_search).setOnClickListener(this);
		// 特卖
		special_selling_image = (RelativeLayout) view.findViewById(R.id.special_selling_layout);
		special_selling_image.setOnClickListener(this);
		// 办公家具
		office_furniture_image = (RelativeLayout) view.findViewById(R.id.office_furniture_layout);
		office_furniture_image.setOnClickListener(this);
		// 办公用品
		office_supplies_image = (RelativeLayout) view.findViewById(R.id.office_supplies_layout);
		office_supplies_image.setOnClickListener(this);
		// 耗材辅料
		produce_excipient_image = (RelativeLayout) view.findViewById(R.id.produce_excipient_layout);
		produce_excipient_image.setOnClickListener(this);
		// 缺省页面
		homepage_null = (LinearLayout) view.findViewById(R.id.homepage_null);
		re_loading = (Button) view.findViewById(R.id.re_loading);
		re_loading.setOnClickListener(this);
		// GridView推荐产品
		gridView = (MyGridView) view.findViewById(R.id.gridView);
		adapter = new HomePage_Grid_Adapter(context, mDataList, gridView);
		gridView.setAdapter(adapter);
		// With the list still empty the loop adds no rows, so the grid starts at height 0 and is
		// resized after each data change.
		setListViewHeightBasedOnChildren(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,
						"com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				// The product id is sent as a string extra taken from the item at the clicked grid
				// position.
				mIntent.putExtra("productId", String.valueOf(mDataList.get(position).getId()));
				startActivity(mIntent);
			}
		});

		dialog.show();
		loadTask();
	}

	/**
	 * Sums one measured item per row, taking every second adapter index for two columns, plus 6
	 * pixels per row, and fixes the grid's height to that total. For 5 items, indices 0, 2 and 4
	 * are measured; at 200 pixels each the height becomes 3 × 206 = 618. measure(0, 0) passes
	 * unspecified measure specs, so each item reports its natural height.
	 */
	public void setListViewHeightBasedOnChildren(GridView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int col = 2;
		for (int i = 0; i < listAdapter.getCount(); i = i + col) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight() + 6;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * 下拉/上拉刷新
	 */
	public void pullRefreshListener() {
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Offline, the refresh ends at once with status 1. Online, RefreshTask starts and
				// a message queued for 4 seconds later ends the refresh with status 0 even if no
				// data arrived; refreshData sends the other message 1.2 seconds after a non-empty
				// result.
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerRefresh = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 327) { // 下拉刷新
								pullToRefreshLayout.refreshFinish(0);
							} else if (msg.what == 600) { // 下拉刷新超时
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};
					refreshTask();
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

				// Mirrors onRefresh for the next page: offline ends with status 1, otherwise
				// loadTask runs and a 4-second timeout message ends the load with status 0.
				// Because initData signals only non-empty results, an empty or failed page is
				// ended by the timeout.
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerLoad = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 291) { // 上拉加载成功
								pullToRefreshLayout.refreshFinish(0);
							} else if (msg.what == 564) { // 上拉加载失败
								pullToRefreshLayout.refreshFinish(1);
							} else if (msg.what == 837) { // 上拉加载超时
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};
					loadTask();
					handlerLoad.sendEmptyMessageDelayed(837, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}
		});
	}

	public void loadTask() {
		// 调用initData加载数据
		HomePageTask pageTask = new HomePageTask();
		pageTask.execute("");
	}

	/**
	 * Restarts the banner through initRefresh before fetching page 1 again; used by pull-down
	 * refresh and the retry button.
	 */
	public void refreshTask() {
		// 开启首页广告
		homepage.initRefresh();
		// 调用refreshData加载数据
		RefreshTask refreshTask = new RefreshTask();
		refreshTask.execute("");
	}

	/**
	 * Runs on the UI thread from RefreshTask.onPostExecute. A non-empty result replaces every
	 * item; null or an empty list keeps the current items, shows a toast when offline, and
	 * switches to the empty-page layout only if nothing was shown before.
	 */
	public void refreshData(List<HomeGrid_Mode> mode_) {
		dialog.cancel();
		if (mode_ != null && mode_.size() != 0) {
			homepage_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try {
				mDataList.clear();
				mDataList.addAll(mode_);
				setListViewHeightBasedOnChildren(gridView);
				adapter.notifyDataSetChanged();// 相应数据变化，强制刷新页面
			} catch (Exception e) {

			}
			if (handlerRefresh != null) {
				// Ends the pull-down refresh 1.2 seconds after a successful fetch; skipped when no
				// pull has happened yet.
				handlerRefresh.sendEmptyMessageDelayed(327, 1200);
			}
		} else {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			if (mDataList.size() == 0) {
				homepage_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs on the UI thread from HomePageTask.onPostExecute and appends rather than replaces, so
	 * pages accumulate in order; two loads of 12 items give 24 grid entries. Null or empty results
	 * follow the same rules as refreshData.
	 */
	public void initData(List<HomeGrid_Mode> mode) {
		dialog.cancel();
		if (mode != null && mode.size() != 0) {
			homepage_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try {
				// 数据加载
				mDataList.addAll(mode);
				setListViewHeightBasedOnChildren(gridView);
				adapter.notifyDataSetChanged(); // 相应数据变化，强制刷新页面
			} catch (Exception e) {
			}
			if (mode != null) {
				if (handlerLoad != null) {
					// Ends the pull-up load at once with status 0 when a page arrived.
					handlerLoad.sendEmptyMessageDelayed(291, 0);
				}
			} else if (mode == null) {// 当没有数据的时候
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(564, 0);
				}
			}
		} else {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			if(mDataList.size()==0){
				homepage_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissed together with the view so the loading dialog is not left on screen after the
		// fragment's view is gone.
		dialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		// 打开搜索页面
		case R.id.rl_search:
			Intent mIntent = new Intent();
			String name = context.getPackageName();
			ComponentName comp = new ComponentName(name,"com.obvoria.android.activity.SearchActivity");
			mIntent.setComponent(comp);
			startActivity(mIntent);
			break;
		case R.id.re_loading:
			// Retry reloads from page 1 through refreshTask, and only when online.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				dialog.show();
				refreshTask();
			}
			break;
		// The four shortcuts open the same product list activity with an empty keyword; the
		// special-sale one passes status "3" and no category, the others pass no status and their
		// own category value.
		case R.id.special_selling_layout:
				Intent specialIntent = new Intent();
				String specialname3 = context.getPackageName();
				ComponentName specialcomp3 = new ComponentName(specialname3,"com.obvoria.android.activity.ProductList_Activity");
				Bundle bundle_selling = new Bundle();
				bundle_selling.putString("status", "3");
				bundle_selling.putString("category", "");
				specialIntent.setComponent(specialcomp3);
				specialIntent.putExtras(bundle_selling);
				specialIntent.putExtra("keyword", "");
				startActivity(specialIntent);
			break;
		case R.id.office_furniture_layout:
			Intent officeIntent = new Intent();
			String name1 = context.getPackageName();
			ComponentName comp1 = new ComponentName(name1,"com.obvoria.android.activity.ProductList_Activity");
			officeIntent.setComponent(comp1);
			Bundle bundle = new Bundle();
			bundle.putString("category", "1");
			bundle.putString("status", "");
			officeIntent.putExtras(bundle);
			officeIntent.putExtra("keyword", "");
			startActivity(officeIntent);
			break;
		case R.id.office_supplies_layout:
			Intent suppliesIntent = new Intent();
			String name2 = context.getPackageName();
			ComponentName comp2 = new ComponentName(name2,"com.obvoria.android.activity.ProductList_Activity");
			suppliesIntent.setComponent(comp2);
			Bundle bundle_supp = new Bundle();
			bundle_supp.putString("category", "32");
			bundle_supp.putString("status", "");
			suppliesIntent.putExtras(bundle_supp);
			suppliesIntent.putExtra("keyword", "");
			startActivity(suppliesIntent);
			break;
		case R.id.produce_excipient_layout:
			Intent produceIntent = new Intent();
			String name3 = context.getPackageName();
			ComponentName comp3 = new ComponentName(name3,"com.obvoria.android.activity.ProductList_Activity");
			produceIntent.setComponent(comp3);
			Bundle bundle_excipient = new Bundle();
			bundle_excipient.putString("category", "126");
			bundle_excipient.putString("status", "");
			produceIntent.putExtras(bundle_excipient);
			produceIntent.putExtra("keyword", "");
			startActivity(produceIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the next page of 12 promotions: with currentPageNo 2 it requests pageNo=3. Each
	 * promotionlist entry maps productId, name, sellPrice, marketPrice and cover into a
	 * HomeGrid_Mode. A null or empty response, or any exception while fetching or parsing, yields
	 * null.
	 */
	class HomePageTask extends AsyncTask<String, Integer, List<HomeGrid_Mode>> {
		@Override
		protected List<HomeGrid_Mode> doInBackground(String... params) {
			try {
				List<HomeGrid_Mode> list = new ArrayList<HomeGrid_Mode>();
				int pageNo = currentPageNo + 1;
				String getResult = HttpUtil_
						.get("http://www.shop.example/intf/app/promotion_list.jsp?pageSize=12&pageNo=" + pageNo);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("promotionlist");
					// currentPageNo is written here on the background thread before the items are
					// parsed, so it keeps the new value even if a later entry throws and the task
					// returns null.
					currentPageNo = object.getInt("pageNo");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						int id = jsonObj.getInt("productId");
						String name = jsonObj.getString("name");
						String sellPrice = jsonObj.getString("sellPrice");
						String marketPrice = jsonObj.getString("marketPrice");
						String imageUrl = jsonObj.getString("cover");
						HomeGrid_Mode mode = new HomeGrid_Mode();
						mode.setImageUrl(imageUrl);
						mode.setId(id);
						mode.setName(name);
						mode.setSellPrice(sellPrice);
						mode.setMarketPrice(marketPrice);
						list.add(mode);
					}
				} else {
					list = null;
				}
				return list;
			} catch (Exception e) {
				List<HomeGrid_Mode> list = null;
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<HomeGrid_Mode> result) {
			super.onPostExecute(result);
			initData(result);
		}
	}

	/**
	 * Same request and parsing as HomePageTask but always for page 1, so currentPageNo is reset to
	 * the server's value and the next load-more continues after it.
	 */
	class RefreshTask extends AsyncTask<String, Integer, List<HomeGrid_Mode>> {
		@Override
		protected List<HomeGrid_Mode> doInBackground(String... params) {
			try {
				List<HomeGrid_Mode> list = new ArrayList<HomeGrid_Mode>();
				int pageNo = 1;
				String getResult = HttpUtil_
						.get("http://www.shop.example/intf/app/promotion_list.jsp?pageSize=12&pageNo=" + pageNo);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("promotionlist");
					currentPageNo = object.getInt("pageNo");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						int id = jsonObj.getInt("productId");
						String name = jsonObj.getString("name");
						String sellPrice = jsonObj.getString("sellPrice");
						String marketPrice = jsonObj.getString("marketPrice");
						String imageUrl = jsonObj.getString("cover");
						HomeGrid_Mode mode = new HomeGrid_Mode();
						mode.setImageUrl(imageUrl);
						mode.setId(id);
						mode.setName(name);
						mode.setSellPrice(sellPrice);
						mode.setMarketPrice(marketPrice);
						list.add(mode);
					}
				} else {
					list = null;
				}
				return list;
			} catch (Exception e) {
				List<HomeGrid_Mode> list = null;
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<HomeGrid_Mode> result) {
			super.onPostExecute(result);
			refreshData(result);
		}
	}

	/**
	 * Clears the banner view's cache when the fragment itself is destroyed, which comes after
	 * onDestroyView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		homepage.clearCache();
	}

}
