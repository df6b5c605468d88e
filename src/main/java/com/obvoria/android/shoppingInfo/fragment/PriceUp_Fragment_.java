/*
 * Shows a paged product list fetched over HTTP with a fixed sortType, with pull-down refresh and
 * pull-up load-more. Search filters come from static fields on ProductList_Activity and connect
 * turns them into a query string. loadTask asks for the page after currentPageNo and appends rows
 * through initData, while refreshTask asks for page 1 and replaces rows through refreshData. Both
 * tasks share list_mode with the adapter and set currentPageNo from the response's pageNo.
 * Handlers created per gesture end the pull indicator when data arrives or after a 4000 ms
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

public class PriceUp_Fragment_ extends Fragment implements View.OnClickListener {
	ProductList_Adapter adapter;
	private Context context;
	private Dialog dialog;
	private ListView listView;
	Handler handlerRefresh;
	Handler handlerLoad;
	private LinearLayout productlist_null;
	private Button re_loading;
	private PullToRefreshLayout pull;

	/**
	 * Backing list shared with the adapter; only initData and refreshData change it, on the main
	 * thread, each followed by notifyDataSetChanged.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();

	/**
	 * Last page number reported by the server, set in doInBackground of both tasks; starting at 0
	 * makes the first loadTask ask for page 1.
	 */
	int currentPageNo = 0;

	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_listview, container,
				false);
		context = getActivity();
		// Created before initView because initView shows it at once; initData and refreshData
		// cancel it when results arrive.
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
				// Opens the detail screen by class name and passes the tapped row's id as a String
				// extra; position indexes list_mode directly because the adapter is built on the
				// same list.
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,
						"com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				mIntent.putExtra("productId", list_mode.get(position)
						.getProductId() + "");
				startActivity(mIntent);
			}

		});
		// First fetch when the view is created (page 1 on a fresh instance); onResume then also
		// starts a page-1 refresh.
		dialog.show();
		loadTask();
	}

	public void initRefresh() {
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				boolean networkConnected = NetWorkUtil
						.isNetworkConnected(context);
				if (networkConnected) {
					// A new handler per pull gesture, kept in a field so refreshData can end this
					// layout's refresh state; code 327 comes from refreshData and 600 from the
					// timeout below, and both finish with 0.
					handlerRefresh = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 327) {
								pullToRefreshLayout.refreshFinish(0);
							} else if (msg.what == 600) {
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};
					refreshTask();
					// 超时后结束刷新状态
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					// With no network no task starts, so the pull state is ended at once with 1
					// instead of waiting for a timeout.
					pullToRefreshLayout.refreshFinish(1);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				boolean networkConnected = NetWorkUtil
						.isNetworkConnected(context);
				if (networkConnected) {
					// Code 291 is sent by initData after a page with items was appended and 837 by
					// the timeout below, both finishing with 0; 564 finishes with 1.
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
					};
					loadTask();
					// 超时后结束加载状态
					handlerLoad.sendEmptyMessageDelayed(837, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}
		});
	}

	public void loadTask() {
		// Requests the page after the last one the server reported: with currentPageNo 2 this asks
		// for page 3.
		String connect = connect(currentPageNo + 1,
				ProductList_Activity.deviceNo, ProductList_Activity.keyword,
				ProductList_Activity.Category, ProductList_Activity.brandId,
				"3", ProductList_Activity.optionIds,
				ProductList_Activity.priceFrom, ProductList_Activity.priceTo,
				ProductList_Activity.status);
		ProductTask task = new ProductTask();
		task.execute(connect);
	}

	public void refreshTask() {
		// Always page 1; the response's pageNo then resets currentPageNo, so later load-mores
		// continue from there.
		String connect = connect(1, ProductList_Activity.deviceNo,
				ProductList_Activity.keyword, ProductList_Activity.Category,
				ProductList_Activity.brandId, "3",
				ProductList_Activity.optionIds,
				ProductList_Activity.priceFrom, ProductList_Activity.priceTo,
				ProductList_Activity.status);
		RefreshProductTask task = new RefreshProductTask();
		task.execute(connect);
	}

	/**
	 * Append path. A null or empty result keeps existing rows and shows the empty placeholder only
	 * when nothing has been loaded yet; no 291 is sent then, so the load state ends only through
	 * the 4000 ms timeout.
	 */
	public void initData(List<ProductList_Mode> result) {
		dialog.cancel();
		if (result != null && result.size() != 0) {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try {
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			if (result != null) {
				// handlerLoad stays null until the first pull-up, so the initial load started by
				// initView sends no message.
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(291, 0);
				}
			} else if (result == null) {
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(564, 0);
				}
			}
		} else {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			if (list_mode.size() == 0) {
				productlist_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replace path: unlike initData, the empty placeholder depends on this response alone,
	 * whatever rows were shown before.
	 */
	public void refreshData(List<ProductList_Mode> result) {
		dialog.cancel();
		if (result != null && result.size() != 0) {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
		} else {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			productlist_null.setVisibility(View.VISIBLE);
			pull.setVisibility(View.GONE);
		}
		try {
			list_mode.clear();
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		listView.setVisibility(View.VISIBLE);
		if (handlerRefresh != null) {
			// Ends the refresh state after 1200 ms; the 4000 ms timeout message from onRefresh
			// reaches the same handler too.
			handlerRefresh.sendEmptyMessageDelayed(327, 1200);
		}

	}

	/**
	 * Runs the HTTP GET off the main thread and parses each products entry into a
	 * ProductList_Mode; an empty body or any exception gives null. onPostExecute passes the result
	 * to initData on the main thread.
	 */
	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			try {
				List<ProductList_Mode> list_result = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&";
				String getResult = HttpUtil_.get(url + connect);
				if (getResult == null || getResult.equals("")) {
					list_result = null;
				} else {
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
						list_result.add(mode);
					}
				}
				return list_result;
			} catch (Exception e) {

			}
			return null;
		}

		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			initData(result);
		}
	}

	/**
	 * Same request and parsing as ProductTask; only the callback differs, passing the result to
	 * refreshData.
	 */
	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			try {
				List<ProductList_Mode> list_result = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&";
				String getResult = HttpUtil_.get(url + connect);
				if (getResult == null || getResult.equals("")) {
					list_result = null;
				} else {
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
						list_result.add(mode);
					}
				}
				return list_result;
			} catch (Exception e) {

			}
			return null;
		}

		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			refreshData(result);
		}
	}

	/**
	 * Builds the query appended after pageSize=12&. pageNo and deviceNo are always present; every
	 * other field is added only when non-empty, and only keyword is URL-encoded. Each String
	 * argument must be non-null because equals is called on it. Example: page 2, device d1, sort
	 * 3, rest empty gives pageNo=2&deviceNo=d1&sortType=3.
	 */
	public String connect(int pageNo, String deviceNo, String keyword,
			String Category, String brandId, String sortType,
			String optionIds, String priceFrom, String priceTo, String status) {
		String data = "pageNo=" + pageNo;
		data = data + "&" + "deviceNo=" + deviceNo;
		if (!keyword.equals("")) {
			data = data + "&" + "keyword" + "=" + Uri.encode(keyword);
		}
		if (!Category.equals("")) {

			data = data + "&" + "categoryId" + "=" + Category;
		}
		if (!brandId.equals("")) {

			data = data + "&" + "brandId" + "=" + brandId;
		}
		if (!sortType.equals("")) {
			data = data + "&" + "sortType" + "=" + sortType;
		}
		if (!priceFrom.equals("")) {
			data = data + "&" + "priceFrom" + "=" + priceFrom;
		}
		if (!priceTo.equals("")) {
			data = data + "&" + "priceTo" + "=" + priceTo;
		}
		if (!optionIds.equals("")) {
			data = data + "&" + "optionIds" + "=" + optionIds;
		}
		if (!status.equals("")) {
			data = data + "&" + "status=" + status;
		}
		return data;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.re_loading:
			// Retry button on the empty placeholder: it checks connectivity first, then reloads
			// page 1 with the dialog shown, which refreshData cancels.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
				return;
			}
			dialog.show();
			refreshTask();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes page 1 each time the fragment resumes, replacing rows appended by earlier
		// loads; if no pull-down has happened yet, handlerRefresh is null and refreshData sends no
		// finish message.
		refreshTask();
	}
}
