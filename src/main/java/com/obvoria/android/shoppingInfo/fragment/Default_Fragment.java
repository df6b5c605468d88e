/*
 * Shows a paged, pull-to-refresh list of products filtered by the static search fields of
 * ProductList_Fragment. A query string built by connect goes to one of two AsyncTasks, which fetch
 * 12 products per page and parse the JSON off the main thread. ProductTask hands its page to
 * initData, which appends; RefreshProductTask hands its page to refreshData, which replaces the
 * list. Both tasks write currentPageNo from the server's reply, and load-more asks for the page
 * after it. Per-gesture handlers stop the pull indicator when data arrives or after a 4 second
 * timeout.
 */
package com.obvoria.android.shoppingInfo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.mode.ProductList_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.fragment.ProductList_Fragment;
import com.obvoria.layout.refresh.PullToRefreshLayout;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.ProductList_Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Default_Fragment extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Shared with the adapter by reference. It is changed only in initData and refreshData, which
	 * run on the main thread from onPostExecute, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<>();
	ProductList_Adapter adapter;
	private ListView listView;
	/**
	 * Last page number reported by the server, written from both tasks' background threads. It
	 * starts at 0, so the first loadTask asks for page 1.
	 */
	int currentPageNo = 0;
	/**
	 * Created anew on each load-more gesture so initData can end that gesture early with message
	 * 291. It stays null until the first pull-up.
	 */
	Handler handlerLoad;
	/**
	 * Created on each pull-down. refreshData posts 327 to it 1200 ms after the data lands, and
	 * onRefresh queues 600 after 4000 ms as a fallback.
	 */
	Handler handlerRefresh;
	private PullToRefreshLayout pull;
	private Context context;
	private Dialog dialog;
	private LinearLayout productlist_null;
	private Button re_loading;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_listview, container,
				false);
		context = getActivity();
		// Created before initView because initView shows it right away.
		dialog = Loading_Dialog.createLoadingDialog(context);
		// Must exist before initView, which attaches it to the list view.
		adapter = new ProductList_Adapter(context, list_mode);
		initView(view);
		return view;
	}

	public void initView(View view) {
		pull = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		initRefresh();
		productlist_null = (LinearLayout) view
				.findViewById(R.id.productlist_null);
		re_loading = (Button) view.findViewById(R.id.re_loading);
		re_loading.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.content_productlist_view);
		listView.setAdapter(adapter);
		// Position indexes list_mode directly, and the product id is passed to the detail activity
		// as a String extra.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,
						"com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				mIntent.putExtra("productId",
						list_mode.get(position).getProductId() + "");
				startActivity(mIntent);
			}
		});
		// First load shows the dialog and fetches page currentPageNo + 1, that is page 1, and
		// initData cancels the dialog. Because onResume also calls refreshTask, the first display
		// starts both a page load and a refresh.
		dialog.show();
		loadTask();
	}

	public void initRefresh() {
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {// 通过判断获取的数据和网络的状态 改变文本的状态。
					// A new handler is made per gesture. Either 327 from refreshData or the 600
					// timeout ends the refresh with status 0, so the indicator stops within 4 s
					// even if the task fails.
					handlerRefresh = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 327) {
								pullToRefreshLayout.refreshFinish(0);
							} else if (msg.what == 600) {
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};// 4秒钟结束
					refreshTask();
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接", 2)
							.show();
					// When offline the gesture ends at once with status 1 and no request is made.
					pullToRefreshLayout.refreshFinish(1);

				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 网络判断
				if (NetWorkUtil.isNetworkConnected(context)) {
					// Message 291 from initData ends the load with status 0 once items arrive, and
					// 837 does the same after 4000 ms. An empty or failed page sends nothing, so
					// only the timeout stops the indicator.
					handlerLoad = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 291) {
								pullToRefreshLayout.refreshFinish(0);
							} else if (msg.what == 564) {
								pullToRefreshLayout.refreshFinish(1);
							} else if (msg.what == 837) {
								pullToRefreshLayout.refreshFinish(0);
							}

						}
					};// 4秒钟结束

					loadTask();
					handlerLoad.sendEmptyMessageDelayed(837, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}
		});
	}

	/**
	 * 加载更多
	 */
	public void loadTask() {
		// Requests the page after the last one the server reported, with sortType fixed at "1".
		// Every filter string must be non-null, because connect calls equals on each of them.
		String connect = connect(currentPageNo + 1, ProductList_Fragment.deviceNo,
				ProductList_Fragment.keyword, ProductList_Fragment.Category,
				ProductList_Fragment.brandId, "1", ProductList_Fragment.optionIds,
				ProductList_Fragment.priceFrom, ProductList_Fragment.priceTo);
		ProductTask task = new ProductTask();
		task.execute(connect);
	}

	public void refreshTask() {
		// Always restarts from page 1 with the same filters. The reply's pageNo then resets
		// currentPageNo, so the next load-more continues from there.
		String connect = connect(1, ProductList_Fragment.deviceNo,
				ProductList_Fragment.keyword, ProductList_Fragment.Category,
				ProductList_Fragment.brandId, "1", ProductList_Fragment.optionIds,
				ProductList_Fragment.priceFrom, ProductList_Fragment.priceTo);
		RefreshProductTask task = new RefreshProductTask();
		task.execute(connect);
	}

	/**
	 * 加载更多数据
	 * 
	 * @param result
	 */
	public void initData(List<ProductList_Mode> result) {
		// Cancelling first closes the dialog whatever the outcome.
		dialog.cancel();
		// Null means the request or parsing failed, and empty means the page had no products. Both
		// keep the items already shown, and the empty view replaces the list only if nothing has
		// been loaded yet.
		if (result == null || result.size() == 0) {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			if (list_mode.size() == 0) {
				productlist_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		} else {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try {
				// Appends, so pages add up. For example, after two full pages the list holds 24
				// items.
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			if (result != null) {
				// Ends a pending load-more gesture at once. It is null on the initial load, since
				// no gesture has happened yet.
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(291, 0);
				}
			} else if (result == null) {
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(564, 0);
				}
			}
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param result
	 */
	public void refreshData(List<ProductList_Mode> result) {
		dialog.cancel();
		// An empty or failed refresh always shows the empty view, even if items were listed
		// before, because the list is cleared below.
		if (result == null || result.size() == 0) {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			productlist_null.setVisibility(View.VISIBLE);
			pull.setVisibility(View.GONE);
		} else {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
		}
		// With a null result, clear succeeds and addAll throws a NullPointerException, which is
		// swallowed. The list is left empty.
		try {

			list_mode.clear();
			// The list view is hidden while its data is swapped and shown again afterwards, even
			// when the swap throws.
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
		listView.setVisibility(View.VISIBLE);
		if (handlerRefresh != null) {
			// The 1200 ms delay keeps the refresh indicator up briefly after the data appears. The
			// 4000 ms message queued in onRefresh may still arrive later.
			handlerRefresh.sendEmptyMessageDelayed(327, 1200);
		}
	}

	/**
	 * Builds the query-string tail: pageNo and deviceNo always, the other parameters only when
	 * non-empty. Only keyword is URL-encoded; the rest go in raw. Example: pageNo 2, deviceNo d1,
	 * keyword "red shoe", sortType "1" and the other filters empty gives
	 * pageNo=2&deviceNo=d1&keyword=red%20shoe&sortType=1.
	 */
	public String connect(int pageNo, String deviceNo, String keyword,
			String Category, String brandId, String sortType,
			String optionIds, String priceFrom, String priceTo) {
		String data = "pageNo=" + pageNo;
		data += "&" + "deviceNo=" + deviceNo;
		if (!keyword.equals("")) {
			data += "&" + "keyword" + "=" + Uri.encode(keyword);
		}
		if (!Category.equals("")) {
			data += "&" + "categoryId" + "=" + Category;
		}
		if (!brandId.equals("")) {
			data += "&" + "brandId" + "=" + brandId;
		}
		if (!sortType.equals("")) {
			data += "&" + "sortType" + "=" + sortType;
		}
		if (!priceFrom.equals("")) {
			data += "&" + "priceFrom" + "=" + priceFrom;
		}
		if (!priceTo.equals("")) {
			data += "&" + "priceTo" + "=" + priceTo;
		}
		if (!optionIds.equals("")) {
			data += "&" + "optionIds" + "=" + optionIds;
		}
		return data;
	}

	/**
	 * 商品信息加载
	 * 
	 */
	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			try {
				List<ProductList_Mode> list = new ArrayList<>();
				String connect = str[0];
				String getResult = HttpUtil_
						.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&"
								+ connect);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					// Set before the items are parsed, so a page that later fails to parse still
					// moves currentPageNo forward.
					currentPageNo = object.getInt("pageNo");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						int productId = jsonObj.getInt("productId");
						String name = jsonObj.getString("name");
						String sellPrice = jsonObj.getString("sellPrice");
						String marketPrice = jsonObj.getString("marketPrice");
						String cover = jsonObj.getString("cover");
						ProductList_Mode mode = new ProductList_Mode();
						mode.setCover(cover);
						mode.setProductId(productId);
						mode.setName(name);
						mode.setSellPrice(sellPrice);
						mode.setMarketPrice(marketPrice);
						list.add(mode);
					}
					return list;
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so initData can touch views and the adapter.
			initData(result);
		}
	}

	/**
	 * 商品信息刷新
	 * 
	 */
	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			try {
				List<ProductList_Mode> list = new ArrayList<>();
				String connect = str[0];
				String getResult = HttpUtil_
						.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&"
								+ connect);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					currentPageNo = object.getInt("pageNo");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						int productId = jsonObj.getInt("productId");
						String name = jsonObj.getString("name");
						String sellPrice = jsonObj.getString("sellPrice");
						String marketPrice = jsonObj.getString("marketPrice");
						String cover = jsonObj.getString("cover");
						ProductList_Mode mode = new ProductList_Mode();
						mode.setCover(cover);
						mode.setProductId(productId);
						mode.setName(name);
						mode.setSellPrice(sellPrice);
						mode.setMarketPrice(marketPrice);
						list.add(mode);
					}
					return list;
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			refreshData(result);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The retry button refreshes from page 1 only when online. Offline, it just warns and
		// leaves the empty view shown.
		case R.id.re_loading:
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}else{
				 dialog.show();
				 refreshTask();
			}
			break;

		}
	}

	@Override
	public void onResume() {
		// Every resume reloads page 1 and replaces the list, discarding pages added by load-more.
		super.onResume();
		//恢复数据
		refreshTask();
	}
}
