/*
 * Shows a paged product list from an HTTP endpoint, always requesting sort type "4" and taking the
 * other filters from static fields of ProductList_Fragment. Opening the view shows a loading
 * dialog and fetches the page after currentPageNo; pull-up runs the same append path, while
 * pull-down, resume and the retry button fetch page 1 and replace the list. Both AsyncTasks parse
 * the JSON in the background, store the server's pageNo in currentPageNo, and hand the list to
 * initData or refreshData on the UI thread. Per-gesture Handlers end the pull animation when a
 * result arrives or after a 4000 ms timeout.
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

public class PriceDown_Fragment extends Fragment implements View.OnClickListener {
	
	private ListView listView;
	ProductList_Adapter adapter;
	private Context context;
	private Dialog dialog;
	private Button re_loading;
	/**
	 * Backing list handed to the adapter; item clicks index into it, so it must stay in step with
	 * what the list view shows.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	private PullToRefreshLayout pull;
	private LinearLayout productlist_null;
	/**
	 * Page number last reported by the server, 0 before any response, so the first append requests
	 * page 1.
	 */
	int currentPageNo = 0;

	/**
	 * Created on each pull-down and null until the first one; refreshData messages it only if set.
	 */
	Handler handlerRefresh;
	/**
	 * Created on each pull-up; the initial load runs before any exists, so initData skips
	 * messaging it then.
	 */
	Handler handlerLoad;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_listview, container,
				false);
		// The dialog and adapter must exist before initView, which attaches the adapter and shows
		// the dialog.
		context = getActivity();
		dialog = Loading_Dialog.createLoadingDialog(context);
		adapter = new ProductList_Adapter(context, list_mode);
		initView(view);
		return view;
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	public void initView(View view) {
		pull = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		initRefresh();
		productlist_null = (LinearLayout) view
				.findViewById(R.id.productlist_null);
		re_loading = (Button) view.findViewById(R.id.re_loading);
		re_loading.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.content_productlist_view);
		listView.setAdapter(adapter);
		// Opens the detail activity by explicit class name in this app's package, passing the
		// clicked product's id as a string extra "productId".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
		// First page load; initData cancels the dialog when the task finishes.
		dialog.show();
		loadTask();
	}

	public void initRefresh() {
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Without a network the pull finishes at once with 1; otherwise a fresh handler
				// waits for refreshData's message or the 4000 ms timeout, and both cases finish
				// with 0.
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerRefresh = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							int state = msg.what;
							if (state == 327) {
								pullToRefreshLayout.refreshFinish(0);
							} else if (state == 600) {
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};
					refreshTask();
					// finish the refresh after a timeout in case no result arrives
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Same scheme as refresh: initData's message or the delayed timeout ends the load;
				// without a network it ends at once with 1.
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerLoad = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							int state = msg.what;
							if (state == 291) {
								pullToRefreshLayout.refreshFinish(0);
							} else if (state == 564) {
								pullToRefreshLayout.refreshFinish(1);
							} else if (state == 837) {
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};
					loadTask();
					// finish the load after a timeout in case no result arrives
					handlerLoad.sendEmptyMessageDelayed(837,
							4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}
		});
	}

	public void loadTask() {
		// Requests the page after currentPageNo; for example, after the server reported pageNo 2
		// this asks for pageNo=3.
		String connect = connect(currentPageNo + 1,
				ProductList_Fragment.deviceNo, ProductList_Fragment.keyword,
				ProductList_Fragment.Category, ProductList_Fragment.brandId,
				"4", ProductList_Fragment.optionIds,
				ProductList_Fragment.priceFrom, ProductList_Fragment.priceTo);
		ProductTask task = new ProductTask();
		task.execute(connect);
	}

	public void refreshTask() {
		// Always page 1, so currentPageNo resets to whatever the server returns for it.
		String connect = connect(1, ProductList_Fragment.deviceNo,
				ProductList_Fragment.keyword, ProductList_Fragment.Category,
				ProductList_Fragment.brandId, "4",
				ProductList_Fragment.optionIds, ProductList_Fragment.priceFrom,
				ProductList_Fragment.priceTo);
		RefreshProductTask task = new RefreshProductTask();
		task.execute(connect);
	}

	public void initData(List<ProductList_Mode> result) {
		dialog.cancel();
		// A null result (failed or empty response, or a parse error) and an empty page both land
		// here, and handlerLoad gets no message, so a pending pull-up ends only through its 4000
		// ms timeout.
		if (result == null || result.size() == 0) {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			// Items already shown are kept; the empty view replaces the list only when nothing was
			// ever loaded.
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
				// result is non-null in this branch, so a pending pull-up is finished immediately.
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(291, 0);
				}
			} else if (result == null) {
				if (handlerLoad != null) {
					handlerLoad
							.sendEmptyMessageDelayed(564, 0);
				}
			}
		}
	}

	public void refreshData(List<ProductList_Mode> result) {
		dialog.cancel();
		// Unlike initData, an empty or failed refresh always shows the empty view, because the
		// list is cleared below.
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
		// Replaces the whole list. On a null result addAll throws and the catch swallows it, so
		// the list stays cleared; the list view is shown again either way.
		try {
			list_mode.clear();
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		listView.setVisibility(View.VISIBLE);
		// The refresh animation is finished 1200 ms after the data is applied.
		if (handlerRefresh != null) {
			handlerRefresh.sendEmptyMessageDelayed(327,
					1200);
		}
	}

	/**
	 * Fetches one page of 12 products and returns null on an empty response or any exception, or a
	 * possibly empty list; each product needs productId, name, sellPrice, marketPrice and cover,
	 * or the whole page is dropped.
	 */
	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			List<ProductList_Mode> list;
			try {
				list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String getResult = HttpUtil_.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&"
						+ connect);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					// Written from the background thread; the next loadTask reads it to pick the
					// following page.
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
				} else {
					return null;
				}
			} catch (Exception e) {
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			initData(result);
		}
	}

	/**
	 * Parses the same response as ProductTask, but its result goes to refreshData, which replaces
	 * the list instead of appending.
	 */
	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			List<ProductList_Mode> list;
			try {
				list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String getResult = HttpUtil_.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&"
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
				} else {
					return null;
				}
			} catch (Exception e) {
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			refreshData(result);
		}
	}

	/**
	 * Builds the query string appended after pageSize=12; every filter must be non-null because
	 * equals is called on it. pageNo and deviceNo are always present; e.g. page 2, device "d1",
	 * sortType "4" and other filters empty give "pageNo=2&deviceNo=d1&sortType=4".
	 */
	public String connect(int pageNo, String deviceNo, String keyword,
			String Category, String brandId, String sortType,
			String optionIds, String priceFrom, String priceTo) {
		String data = "pageNo=" + pageNo;
		data = data + "&" + "deviceNo=" + deviceNo;
		if (!keyword.equals("")) {
			// Only the keyword is URI-encoded; the other values are appended as given.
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
		return data;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.re_loading:
			// Retry button: without a network it only shows a toast; otherwise it shows the dialog
			// and reloads page 1.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
				return;
			}
			dialog.show();
			refreshTask();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first display, when initView has already started a
		// page load.
		refreshTask();
	}
}
