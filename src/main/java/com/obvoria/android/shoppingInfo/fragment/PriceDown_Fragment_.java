/*
 * Shows a paged product list fetched over HTTP as JSON, with pull-to-refresh to reload the first
 * page and pull-up to append the next one. Each request builds its query through connect from the
 * static filter fields of ProductList_Activity, always with sortType "4". ProductTask feeds
 * initData, which appends; RefreshProductTask feeds refreshData, which replaces the list. Both
 * tasks write the server's page number into currentPageNo, and the next load-more asks for one
 * page past it. Per-gesture Handlers close the pull gesture either when data arrives or after a
 * 4-second fallback.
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
import com.obvoria.android.activity.ProductList_Activity;
import com.obvoria.android.mode.ProductList_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.refresh.PullToRefreshLayout;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.ProductList_Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceDown_Fragment_ extends Fragment implements
		View.OnClickListener {

	private ListView listView;
	/**
	 * The adapter is built over this same list instance, so it must be changed in place and
	 * followed by notifyDataSetChanged, never reassigned.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	ProductList_Adapter adapter;

	private Context context;
	private Dialog dialog;
	private PullToRefreshLayout pull;

	private LinearLayout productlist_null;
	private Button re_loading;

	/**
	 * Last page number the server reported. It is written on the AsyncTask background thread and
	 * read on the UI thread by loadTask.
	 */
	int currentPageNo = 0;

	/**
	 * Both handlers stay null until the first matching pull gesture, so the data methods check
	 * them before sending messages.
	 */
	Handler handlerLoad;
	Handler handlerRefresh;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.viewpager_listview, container, false);
		context = getActivity();
		dialog = Loading_Dialog.createLoadingDialog(context);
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,
						"com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				// The id is sent to the detail screen as a string; position indexes list_mode
				// directly because the adapter shows that list.
				mIntent.putExtra("productId", list_mode.get(position)
						.getProductId() + "");
				startActivity(mIntent);
			}
		});

		// The loading dialog stays up until initData or refreshData cancels it when the first task
		// finishes.
		dialog.show();
		loadTask();
	}

	public void initRefresh() {
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {
					// A new handler replaces the previous one on each pull. Message 327 comes from
					// refreshData after 1200 ms and 600 from the 4-second fallback below, so
					// refreshFinish(0) may run twice.
					handlerRefresh = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 327) {
								pullToRefreshLayout
										.refreshFinish(0);
							} else if (msg.what == 600) {
								pullToRefreshLayout
										.refreshFinish(0);
							}
						}
					};
					refreshTask();
					// This fallback ends the gesture even if the task never reaches refreshData.
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout
							.refreshFinish(1);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				if (NetWorkUtil.isNetworkConnected(context)) {
					// Message 291 comes from initData as soon as a non-empty page is appended, and
					// 837 is the 4-second fallback. An empty or failed page sends nothing, so only
					// the fallback ends that gesture.
					handlerLoad = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 291) {
								pullToRefreshLayout
										.refreshFinish(0);
							} else if (msg.what == 564) {
								pullToRefreshLayout
										.refreshFinish(1);
							} else if (msg.what == 837) {
								pullToRefreshLayout
										.refreshFinish(0);
							}
						}
					};
					loadTask();
					handlerLoad.sendEmptyMessageDelayed(837, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout
							.refreshFinish(1);
				}
			}
		});
	}

	public void loadTask() {
		// Requests the page after the last one received. For example, after the server returns
		// pageNo 2, this asks for pageNo=3.
		String str = connect(currentPageNo + 1, ProductList_Activity.deviceNo,
				ProductList_Activity.keyword,
				ProductList_Activity.Category,
				ProductList_Activity.brandId, "4",
				ProductList_Activity.optionIds,
				ProductList_Activity.priceFrom,
				ProductList_Activity.priceTo, ProductList_Activity.status);
		ProductTask task = new ProductTask();
		task.execute(str);
	}

	public void refreshTask() {
		// Always page 1, whatever currentPageNo holds; the task then resets currentPageNo from the
		// response.
		String str = connect(1, ProductList_Activity.deviceNo,
				ProductList_Activity.keyword,
				ProductList_Activity.Category,
				ProductList_Activity.brandId, "4",
				ProductList_Activity.optionIds,
				ProductList_Activity.priceFrom,
				ProductList_Activity.priceTo, ProductList_Activity.status);
		RefreshProductTask task = new RefreshProductTask();
		task.execute(str);
	}

	public void initData(List<ProductList_Mode> result) {
		dialog.cancel();

		// Null covers both a failed request and a parse error. The empty view replaces the list
		// only when nothing is shown yet, so a failed load-more keeps the items already on screen.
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
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			if (result != null) {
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

	public void refreshData(List<ProductList_Mode> result) {
		dialog.cancel();

		// Unlike initData, an empty refresh result always switches to the empty view, because the
		// list is about to be cleared.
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
		try {
			// If result is null, addAll throws, the catch swallows it, and the list is left
			// cleared.
			list_mode.clear();
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		listView.setVisibility(View.VISIBLE);
		if (handlerRefresh != null) {
			// The 1200 ms delay holds the refresh indicator briefly after new data is shown.
			handlerRefresh.sendEmptyMessageDelayed(327, 1200);
		}

	}

	/**
	 * 异步获取商品数据
	 */

	class ProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			try {
				List<ProductList_Mode> list = new ArrayList<ProductList_Mode>();
				String params = str[0];
				// Page size is fixed at 12. The connect string is appended after it, so it must
				// not start with '&'.
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&"
						+ params;
				String result = HttpUtil_.get(url);

				// A null or empty body becomes null, which initData and refreshData treat the same
				// as an empty page.
				if (result == null || result.equals("")) {
					return null;
				}

				JSONObject from = new JSONObject(result);
				JSONArray arr = from.getJSONArray("products");
				// The page number is stored before the items are parsed. If a later item fails,
				// the task returns null but currentPageNo has already moved on.
				currentPageNo = from.getInt("pageNo");

				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);

					int productId = object.getInt("productId");
					String name = object.getString("name");
					String sellPrice = object.getString("sellPrice");
					String marketPrice = object.getString("marketPrice");
					String cover = object.getString("cover");

					ProductList_Mode mode = new ProductList_Mode();
					mode.setCover(cover);
					mode.setProductId(productId);
					mode.setName(name);
					mode.setSellPrice(sellPrice);
					mode.setMarketPrice(marketPrice);

					list.add(mode);
				}
				return list;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so initData can touch views.
			initData(result);
		}

	}

	/**
	 * 异步获取商品数据
	 */

	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			try {
				List<ProductList_Mode> list = new ArrayList<ProductList_Mode>();
				String params = str[0];
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&"
						+ params;
				String result = HttpUtil_.get(url);

				if (result == null || result.equals("")) {
					return null;
				}

				JSONObject from = new JSONObject(result);
				JSONArray arr = from.getJSONArray("products");
				// A refresh normally sets this back to the first page, so the next load-more
				// continues from there.
				currentPageNo = from.getInt("pageNo");

				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);

					int productId = object.getInt("productId");
					String name = object.getString("name");
					String sellPrice = object.getString("sellPrice");
					String marketPrice = object.getString("marketPrice");
					String cover = object.getString("cover");

					ProductList_Mode mode = new ProductList_Mode();
					mode.setCover(cover);
					mode.setProductId(productId);
					mode.setName(name);
					mode.setSellPrice(sellPrice);
					mode.setMarketPrice(marketPrice);
					list.add(mode);
				}
				return list;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			refreshData(result);
		}

	}

	/**
	 * Builds the query part without a leading '?' or '&'. pageNo and deviceNo are always included,
	 * and the other filters only when non-empty. For example, pageNo 2, deviceNo "a", sortType "4"
	 * and the rest empty give "pageNo=2&deviceNo=a&sortType=4". Only keyword is URI-encoded, and
	 * every filter must be non-null because equals is called on it.
	 */
	public String connect(int pageNo, String deviceNo, String keyword,
			String Category, String brandId, String sortType,
			String optionIds, String priceFrom, String priceTo, String status) {

		String url = "";

		url = url + "pageNo" + "=" + pageNo;

		// 手机类型
		url = url + "&" + "deviceNo" + "=" + deviceNo;

		// 关键词
		if (!keyword.equals("")) {
			url = url + "&" + "keyword" + "=" + Uri.encode(keyword);
		}

		// 分类
		if (!Category.equals("")) {
			url = url + "&" + "categoryId" + "=" + Category;
		}

		// 品牌
		if (!brandId.equals("")) {
			url = url + "&" + "brandId" + "=" + brandId;
		}

		// 排序
		if (!sortType.equals("")) {
			url = url + "&" + "sortType" + "=" + sortType;
		}

		// priceFrom
		if (!priceFrom.equals("")) {
			url = url + "&" + "priceFrom" + "=" + priceFrom;
		}

		// priceTo
		if (!priceTo.equals("")) {
			url = url + "&" + "priceTo" + "=" + priceTo;
		}

		// optionIds
		if (!optionIds.equals("")) {
			url = url + "&" + "optionIds" + "=" + optionIds;
		}

		// status
		if (!status.equals("")) {
			url = url + "&" + "status" + "=" + status;
		}

		return url;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_loading:
			// Retries a failed first load by reloading page 1 with the dialog shown, but only when
			// a network is available.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				dialog.show();
				refreshTask();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreateView started loadTask, reloads page
		// 1 and replaces the list.
		refreshTask();
	}
}
