/*
 * Shows a paged product list with pull-to-refresh. Each fetch builds a query string from the
 * search filters held in static fields of ProductList_Activity, plus a fixed sortType of 2. It
 * runs the request on an AsyncTask, parses the JSON products array into ProductList_Mode items and
 * hands them back on the main thread. Loading more appends through initData, while refreshing, the
 * reload button and every resume replace the list through refreshData. list_mode backs the
 * adapter, currentPageNo holds the last page the server reported, and two Handlers end the pull
 * gesture either when data arrives or after a 4-second fallback.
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

public class Sale_Fragment_ extends Fragment implements View.OnClickListener {

	private Context context;
	/**
	 * Item source given to the adapter; fetch results are appended to it or cleared from it,
	 * followed by notifyDataSetChanged, and item clicks index into it by list position.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	ProductList_Adapter adapter;
	private LinearLayout productlist_null;
	private Button re_loading;
	private ListView listView;
	private Dialog dialog;
	private PullToRefreshLayout pull;
	/**
	 * Page number last reported in a response's pageNo field; loadTask asks for currentPageNo + 1,
	 * so starting at 0 makes the first load request page 1.
	 */
	int currentPageNo = 0;
	/**
	 * Both Handlers are created anew on each refresh or load-more gesture and stay null until the
	 * first one, which is why initData and refreshData check for null before signalling.
	 */
	Handler handlerRefresh;
	Handler handlerLoad;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.viewpager_listview, container, false);
		context=getActivity();
		// The dialog must exist before initView, which shows it and starts the first load;
		// initData or refreshData cancel it when results arrive.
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
		listView = (ListView) view
				.findViewById(R.id.content_productlist_view);
		listView.setAdapter(adapter);
		// Opens the detail screen by component name, passing the tapped item's product id as a
		// String extra named productId.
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
						new StringBuilder().append(
								list_mode.get(position).getProductId())
								.toString());
				startActivity(mIntent);
			}
		});
		// The first page load starts here, and onResume also starts a refresh, so on first display
		// both a load request and a refresh request run.
		dialog.show();
		loadTask();
	}

	public void initRefresh() {
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Only with a connection: refreshes page 1 and schedules 0x258 after 4000 ms, so
				// the gesture ends even if refreshData never signals; refreshData sends 0x147
				// after 1200 ms, and both codes call refreshFinish(0). Offline, it finishes at
				// once with refreshFinish(1).
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerRefresh = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 0x147) {
								pullToRefreshLayout
										.refreshFinish(0);
							} else if (msg.what == 0x258) {
								pullToRefreshLayout
										.refreshFinish(0);
							}
						}
					};
					refreshTask();
					handlerRefresh.sendEmptyMessageDelayed(0x258, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout.refreshFinish(1);
				}

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Load-more follows the same pattern as refresh: 0x123, sent by initData on a
				// non-empty result, and the 4000 ms fallback 0x345 both finish with 0, while 0x234
				// finishes with 1.
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerLoad = new Handler() {
						public void handleMessage(Message msg) {
							if (msg.what == 0x123) {
								pullToRefreshLayout
										.refreshFinish(0);
							} else if (msg.what == 0x234) {
								pullToRefreshLayout
										.refreshFinish(1);
							} else if (msg.what == 0x345) {
								pullToRefreshLayout
										.refreshFinish(0);
							}
						}
					};
					loadTask();
					handlerLoad.sendEmptyMessageDelayed(0x345, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}
		});
	}

	/**
	 * Requests the page after currentPageNo with the current ProductList_Activity filters. For
	 * example, after a response with pageNo 3 the next call sends pageNo=4; the results go to
	 * initData and are appended.
	 */
	public void loadTask() {
		String connect = connect(currentPageNo + 1,
				ProductList_Activity.deviceNo, ProductList_Activity.keyword,
				ProductList_Activity.Category, ProductList_Activity.brandId,
				"2", ProductList_Activity.optionIds,
				ProductList_Activity.priceFrom, ProductList_Activity.priceTo,
				ProductList_Activity.status);
		ProductTask task = new ProductTask();
		task.execute(connect);
	}

	/**
	 * Always asks for page 1 and hands the result to refreshData, which replaces the list; the
	 * response's pageNo resets currentPageNo, so a later loadTask continues from page 2.
	 */
	public void refreshTask() {
		String connect = connect(1, ProductList_Activity.deviceNo,
				ProductList_Activity.keyword, ProductList_Activity.Category,
				ProductList_Activity.brandId, "2",
				ProductList_Activity.optionIds,
				ProductList_Activity.priceFrom, ProductList_Activity.priceTo,
				ProductList_Activity.status);
		RefreshProductTask task = new RefreshProductTask();
		task.execute(connect);
	}

	/**
	 * Append path for load results. A non-empty result shows the list, appends the items and
	 * signals handlerLoad to end the load-more gesture. A null or empty result adds nothing, shows
	 * a toast when offline and shows the empty placeholder only if the list is still empty, so a
	 * failed later page keeps loaded items visible.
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
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(0x123, 0);
				}
			} else if (result == null) {
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(0x234, 0);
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
	 * Replace path: the list is always cleared first. With a null result, addAll throws inside the
	 * try, the exception is swallowed and the list is left empty; an empty result shows the
	 * placeholder in place of the pull layout.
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
			// The ListView is hidden while its data changes and is shown again after the try, even
			// when addAll has failed.
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
		listView.setVisibility(View.VISIBLE);
		if (handlerRefresh != null) {
			handlerRefresh.sendEmptyMessageDelayed(0x147, 1200);
		}

	}
 

	/**
	 * Background fetch for the append path, requesting pages of 12 items. It returns null for a
	 * null or empty body or on any exception; every product needs all five keys, so one missing
	 * key discards the whole page, which initData treats like no data.
	 */
	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			try {
				List<ProductList_Mode> list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String getResult = HttpUtil_
						.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					// Set on the background thread so the next loadTask continues from the page
					// the server actually returned.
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
					list = null;
				}
				return list;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			initData(result);
		}
	}

	/**
	 * Same request and parsing as ProductTask; the only difference is that it delivers the result
	 * to refreshData.
	 */
	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {
		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			try {
				List<ProductList_Mode> list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String getResult = HttpUtil_
						.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect);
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
					list = null;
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
	 * Builds the query suffix that follows pageSize=12. pageNo and deviceNo are always included;
	 * each later filter is added only when it is not an empty string, and only keyword is
	 * URL-encoded. Those later arguments must be non-null because each is compared with equals.
	 * Example: connect(2, "d1", "", "5", "", "2", "", "", "", "") yields
	 * pageNo=2&deviceNo=d1&categoryId=5&sortType=2.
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
			if (!NetWorkUtil.isNetworkConnected(context)) {

				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				dialog.show();
				refreshTask();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshTask();
	}
 

}
