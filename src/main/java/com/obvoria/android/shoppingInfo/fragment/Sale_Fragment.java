/*
 * Shows a paged product list fetched over HTTP, with pull-to-refresh, load-more and a retry
 * button. connect builds the query from the static filter fields of ProductList_Fragment with sort
 * type fixed at "2". RefreshProductTask always fetches page 1 and hands the result to refreshData,
 * which replaces the list. ProductTask fetches the page after currentPageNo and hands it to
 * initData, which appends to the list. Both tasks overwrite currentPageNo with the server's page
 * number, and the per-gesture handlers end the pull gesture either when results arrive or through
 * a 4-second fallback message.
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

/**
 * The click listener is registered only on the retry button, so onClick handles just that id.
 */
public class Sale_Fragment extends Fragment implements View.OnClickListener {

	private ListView listView;
	private Context context;
	/**
	 * The adapter gets this same list object, so it is changed in place and never reassigned:
	 * refresh clears and refills it, load-more appends to it.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	ProductList_Adapter adapter;
	private Dialog dialog;
	/**
	 * Starts at 0, so the first loadTask asks for pageNo=1; afterwards it holds the pageNo value
	 * from the last successful response of either task.
	 */
	int currentPageNo = 0;
	private PullToRefreshLayout pull;
	/**
	 * Both handlers stay null until the first pull gesture, so results from the initial load or
	 * from onResume send no finish message.
	 */
	Handler handlerRefresh;
	Handler handlerLoad;
	
	
	private Button re_loading;
	private LinearLayout productlist_null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 实例化视图
		View view = inflater.inflate(R.layout.viewpager_listview, container,
				false);
		context = getActivity();
		// Must exist before initView runs, because initView shows the dialog.
		dialog=Loading_Dialog.createLoadingDialog(context);
		adapter = new ProductList_Adapter(context, list_mode);

		initView(view);

		return view;
	}

	/**
	 * 加载控件与数据
	 */
	public void initView(View view) {
		pull = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		initRefresh();
		
		productlist_null = (LinearLayout) view.findViewById(R.id.productlist_null);
		re_loading = (Button) view.findViewById(R.id.re_loading);
		re_loading.setOnClickListener(this);
		
		listView = (ListView) view.findViewById(R.id.content_productlist_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				String name=context.getPackageName();
				ComponentName comp = new ComponentName(name,"com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				// position indexes list_mode directly; this is valid because the adapter is backed
				// by the same list. The id is sent as a String extra.
				mIntent.putExtra("productId", ""+list_mode.get(position).getProductId());
				startActivity(mIntent);
			}
		});
		// This first load goes through loadTask, so its items are appended by initData.
		dialog.show();
		loadTask();

	}
	
	public void initRefresh(){
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				if(NetWorkUtil.isNetworkConnected(context)){
					// A new handler is made for each gesture and captures this gesture's layout,
					// so its messages finish this gesture.
					handlerRefresh=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 327) {
								pullToRefreshLayout
										.refreshFinish(0);
							}else if(msg.what==600){
								pullToRefreshLayout
								.refreshFinish(0);
							}
						}
					};
					refreshTask();
					// Fallback: if no result has arrived within 4000 ms, message 600 still
					// finishes the refresh, so the spinner cannot stay up indefinitely.
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				}
				else{
					// When offline, no request is made and the gesture ends at once with
					// refreshFinish(1).
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout
					.refreshFinish(1);
				}
				
		}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				if(NetWorkUtil.isNetworkConnected(context)){
					handlerLoad=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 291) {
								pullToRefreshLayout
										.refreshFinish(0);
							} else if (msg.what == 564) {
								pullToRefreshLayout
										.refreshFinish(1);
							}else if(msg.what==837){
								pullToRefreshLayout
								.refreshFinish(0);
							}
						}
					};
					loadTask();
					// Same 4000 ms fallback as refresh, using message 837 to end the load-more
					// gesture.
					handlerLoad.sendEmptyMessageDelayed(837, 4000);
				}
				else{
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout
					.refreshFinish(1);
				}
				
			}
		});
    }

	/**
	 * 上拉加载
	 */
	public void loadTask() {
		// Example: after page 3 has loaded, currentPageNo is 3, so this requests pageNo=4.
		String connect = connect(
				currentPageNo + 1, ProductList_Fragment.deviceNo,
				ProductList_Fragment.keyword, ProductList_Fragment.Category,
				ProductList_Fragment.brandId, "2",
				ProductList_Fragment.optionIds,
				ProductList_Fragment.priceFrom, ProductList_Fragment.priceTo);
		ProductTask task = new ProductTask();
		task.execute(connect);
	}

	/**
	 * 下拉刷新
	 */
	public void refreshTask() {
		// Always page 1; refreshData then discards everything loaded before.
		String connect = connect(1, ProductList_Fragment.deviceNo,
				ProductList_Fragment.keyword, ProductList_Fragment.Category,
				ProductList_Fragment.brandId, "2",
				ProductList_Fragment.optionIds,
				ProductList_Fragment.priceFrom, ProductList_Fragment.priceTo);

		RefreshProductTask task = new RefreshProductTask();

		task.execute(connect);
	}

	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			List<ProductList_Mode> list;
			try {
				list = new ArrayList<ProductList_Mode>();

				String connect = params[0];
				// The page size is fixed at 12 in the URL, and the string built by connect is
				// appended after it.
				String getResult = HttpUtil_.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect);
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
					// null stands for an empty reply; refreshData and initData treat it the same
					// as an empty product array.
					list = null;
				}
			} catch (Exception e) {
				// Any network or JSON error, including one missing field on a single product,
				// discards the whole page.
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
	 * Parses exactly like RefreshProductTask, but its result is appended by initData instead of
	 * replacing the list.
	 */
	class ProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			List<ProductList_Mode> list;
			try {
				list = new ArrayList<ProductList_Mode>();

				String connect = params[0];
				String getResult = HttpUtil_.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect);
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

	public void initData(List<ProductList_Mode> result) {
		// The loading dialog is dismissed on every outcome, success or failure.
		dialog.cancel();
		if (result != null && result.size() != 0) {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try {
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (final Exception e) {
			}
			if (result != null) {
				// result is non-null in this branch, so message 291 is sent with no delay and ends
				// the load gesture with refreshFinish(0).
				if (handlerLoad != null)
					handlerLoad.sendEmptyMessageDelayed(291, 0);
			} else if (result == null) {
				if (handlerLoad != null)
					handlerLoad.sendEmptyMessageDelayed(564, 0);
			}

		} else {
			// The toast appears only when the device is offline. The empty view replaces the list
			// only if nothing is loaded yet, so a failed load-more keeps the items already shown.
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			if (list_mode.size() == 0) {
				productlist_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		}

	}
	
	public void refreshData(List<ProductList_Mode> result) {
		dialog.cancel();
		if (result != null && result.size() != 0) {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
		} else {
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			productlist_null.setVisibility(View.VISIBLE);
			pull.setVisibility(View.GONE);
		}
		try {
			// Clear-then-add replaces the contents while keeping the same list object the adapter
			// holds. The list view is hidden during the swap and shown again afterwards.
			list_mode.clear();
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (final Exception e) {
			
		}
		listView.setVisibility(View.VISIBLE);
		if (handlerRefresh != null) {
			// Message 327 ends the refresh gesture 1200 ms after the data arrives.
			handlerRefresh
					.sendEmptyMessageDelayed(327, 1200);
		}

	}

	/**
	 * 请求链接处理
	 */
	public String connect(int pageNo, String deviceNo, String keyword,
			String Category, String brandId, String sortType, String optionIds,
			String priceFrom, String priceTo) {
		// Every argument must be non-null because equals is called on it. Example: pageNo 1,
		// deviceNo "d1", sortType "2", all others empty, gives "pageNo=1&deviceNo=d1&sortType=2".
		// deviceNo is always added; empty filters are left out; only keyword is URL-encoded.
		String data = "";
		data = "pageNo=" + pageNo;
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
     * 单击事件
     */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.re_loading:
			// Retry only when online; otherwise the toast is shown and no request is made.
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			else{
				dialog.show();
				refreshTask();
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so the first display issues both this refresh and the
		// loadTask from initView.
		refreshTask();
	}
}
