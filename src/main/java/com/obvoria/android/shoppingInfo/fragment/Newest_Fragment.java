/*
 * Shows a paged product list fetched over HTTP, filtered by the static search fields of
 * ProductList_Fragment and sorted with sortType "5". onCreateView builds an adapter over
 * list_mode, and initView wires the views and starts the first page load. ProductTask fetches page
 * currentPageNo + 1 and appends it through initData, while RefreshProductTask fetches page 1 and
 * replaces the list through refreshData. Both tasks overwrite currentPageNo with the page number
 * the server reports. Pull gestures create a Handler that ends the refresh animation, either when
 * the data callback posts a message or when a 4-second timeout fires.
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

public class Newest_Fragment extends Fragment implements View.OnClickListener {

	private Context context;
	private PullToRefreshLayout pull;
	private LinearLayout productlist_null;
	private Button re_loading;
	private ListView listView;
	/**
	 * The adapter is given this same list object, so adding to or clearing it and then calling
	 * notifyDataSetChanged is how the ListView gets updated.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	private Dialog dialog;
	ProductList_Adapter adapter;
	/**
	 * Null until the first load-more gesture, and replaced on each gesture; initData checks it for
	 * null before posting to it.
	 */
	Handler handlerLoad;
	/**
	 * Null until the first pull-down gesture, and replaced on each gesture; refreshData checks it
	 * for null before posting to it.
	 */
	Handler handlerRefresh;
	/**
	 * Last page number returned by the server; it starts at 0, so the first loadTask requests page
	 * 1.
	 */
	int currentPageNo = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_listview, container,
				false);
		context = getActivity();
		dialog = Loading_Dialog.createLoadingDialog(context);
		// The adapter must exist before initView, because initView attaches it to the ListView.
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
				// The product id is sent as a String extra by concatenating it with an empty
				// string.
				mIntent.putExtra("productId", list_mode.get(position)
						.getProductId() + "");
				startActivity(mIntent);
			}
		});
		// The dialog is cancelled by initData when this first load completes, whatever its result.
		dialog.show();
		loadTask();

	}

	public void initRefresh() {
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerRefresh = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							// Message 600 is the 4-second timeout and 327 comes from refreshData;
							// either one finishes the refresh with 0, so whichever arrives first
							// ends the animation.
							case 600:
								pullToRefreshLayout.refreshFinish(0);
								break;
							case 327:
								pullToRefreshLayout.refreshFinish(0);
								break;
							}
						}
					};
					refreshTask();
					// finishes the refresh if the task has not answered in time
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					// Offline pulls finish with 1, the same value that message 564 passes.
					pullToRefreshLayout.refreshFinish(1);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerLoad = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 837:
								pullToRefreshLayout.refreshFinish(0);
								break;
							case 291:
								pullToRefreshLayout.refreshFinish(0);
								break;
							case 564:
								pullToRefreshLayout.refreshFinish(1);
								break;
							}
						}
					};
					loadTask();
					// If data arrives first, initData posts 291 and this timeout still fires
					// later, so refreshFinish(0) can be called twice for one gesture.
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
		// For example, with currentPageNo at 3 after a response, the next load requests pageNo=4.
		String connect = connect(this.currentPageNo + 1,
				ProductList_Fragment.deviceNo, ProductList_Fragment.keyword,
				ProductList_Fragment.Category, ProductList_Fragment.brandId, "5",
				ProductList_Fragment.optionIds,
				ProductList_Fragment.priceFrom, ProductList_Fragment.priceTo);
		ProductTask task = new ProductTask();
		task.execute(connect);
	}

	public void refreshTask() {
		String connect = connect(1, ProductList_Fragment.deviceNo,
				ProductList_Fragment.keyword, ProductList_Fragment.Category,
				ProductList_Fragment.brandId, "5",
				ProductList_Fragment.optionIds, ProductList_Fragment.priceFrom,
				ProductList_Fragment.priceTo);
		RefreshProductTask task = new RefreshProductTask();
		task.execute(connect);
	}

	/**
	 * Appends one loaded page; it runs on the main thread from ProductTask.onPostExecute.
	 */
	public void initData(List<ProductList_Mode> list) {
		dialog.cancel();
		if (list != null && list.size() != 0) {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try {
				list_mode.addAll(list);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			// Inside this branch the list is non-null, so 291 is posted at once and the load-more
			// animation ends without waiting for the timeout.
			if (list != null) {
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(291, 0);
				}
			} else if (list == null) {
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(564, 0);
				}
			}
		} else {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			// The empty placeholder replaces the list only when nothing has been loaded yet, so a
			// failed later page keeps the rows already shown.
			if (list_mode.size() == 0) {
				productlist_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces the whole list with page 1; it runs on the main thread from
	 * RefreshProductTask.onPostExecute.
	 */
	public void refreshData(List<ProductList_Mode> list) {
		dialog.cancel();
		if (list != null && list.size() != 0) {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
		} else {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			productlist_null.setVisibility(View.VISIBLE);
			pull.setVisibility(View.GONE);
		}
		// With a null result, addAll throws after clear has run, and the catch absorbs it, so the
		// list stays empty.
		try {
			list_mode.clear();
			// The ListView is hidden while its backing list is swapped, then shown again below.
			listView.setVisibility(View.GONE);
			list_mode.addAll(list);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		listView.setVisibility(View.VISIBLE);
		if (handlerRefresh != null) {
			// Posts 327 after 1200 ms so the refresh animation stays visible briefly, and usually
			// before the 4-second timeout message 600.
			handlerRefresh.sendEmptyMessageDelayed(327, 1200);
		}

	}

	/**
	 * Every text argument must be non-null, because equals is called on each. deviceNo is always
	 * sent. Other empty values are left out. The keyword is URL-encoded, and other values are
	 * appended as given.
	 * For example, connect(2, "d1", "", "", "", "5", "", "", "") gives
	 * "pageNo=2&deviceNo=d1&sortType=5".
	 */
	public String connect(int pageNo, String deviceNo, String keyword,
			String Category, String brandId, String sortType,
			String optionIds, String priceFrom, String priceTo) {
		String data = "pageNo=" + pageNo;
		data = data + "&" + "deviceNo=" + deviceNo;
		if (!keyword.equals(""))
			data = data + "&" + "keyword" + "=" + Uri.encode(keyword);
		// The Category parameter is sent under the key categoryId.
		if (!Category.equals(""))
			data = data + "&" + "categoryId" + "=" + Category;
		if (!brandId.equals(""))
			data = data + "&" + "brandId" + "=" + brandId;
		if (!sortType.equals(""))
			data = data + "&" + "sortType" + "=" + sortType;
		if (!priceFrom.equals(""))
			data = data + "&" + "priceFrom" + "=" + priceFrom;
		if (!priceTo.equals(""))
			data = data + "&" + "priceTo" + "=" + priceTo;
		if (!optionIds.equals(""))
			data = data + "&" + "optionIds" + "=" + optionIds;
		return data;
	}

	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			List<ProductList_Mode> list = null;
			try {
				list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				// pageSize is fixed at 12, and the query from connect is appended after it.
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12"
						+ "&" + connect;
				String getResult = HttpUtil_.get(url);

				if (getResult != null && !getResult.equals("")) {
					JSONObject jsObj = new JSONObject(getResult);
					JSONArray jsonArray = jsObj.getJSONArray("products");
					// currentPageNo is written on the background thread and read later on the main
					// thread by loadTask.
					currentPageNo = jsObj.getInt("pageNo");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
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
					list = null;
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
	 * Parses the response the same way as ProductTask; the only difference is that its result goes
	 * to refreshData, which replaces the list instead of appending to it.
	 */
	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			List<ProductList_Mode> list = null;
			try {
				list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12"
						+ "&" + connect;
				String getResult = HttpUtil_.get(url);

				if (getResult != null && !getResult.equals("")) {
					JSONObject jsObj = new JSONObject(getResult);
					JSONArray jsonArray = jsObj.getJSONArray("products");
					currentPageNo = jsObj.getInt("pageNo");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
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
					list = null;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_loading:
			// The retry button reloads page 1 with the loading dialog, which refreshData cancels.
			if (NetWorkUtil.isNetworkConnected(context)) {
				dialog.show();
				refreshTask();
			} else {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1. On first display this runs after initView's loadTask, so
		// two requests can be in flight, and their results and currentPageNo updates may arrive in
		// either order.
		refreshTask();
	}

}
