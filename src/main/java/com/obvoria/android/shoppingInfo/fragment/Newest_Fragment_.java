/*
 * Shows a pageable, pull-to-refresh product list. Filter values are read from static fields of
 * ProductList_Activity and joined into a query string by connect. loadTask asks for the page after
 * currentPageNo and appends it, while refreshTask asks for page 1 and replaces the list. Each
 * request runs in an AsyncTask that fetches and parses JSON off the UI thread, then initData or
 * refreshData updates list_mode, which the adapter shares, and posts a message that ends the pull
 * gesture. A delayed fallback message ends the gesture after four seconds if nothing else does.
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

public class Newest_Fragment_ extends Fragment implements View.OnClickListener{

	private Context context;
	private Dialog dialog;
	private PullToRefreshLayout pull;
	private LinearLayout productlist_null;
	private ListView listView;
	/**
	 * Backing list handed to the adapter in onCreateView; it is changed in place and followed by
	 * notifyDataSetChanged, so replacing it with a new list would detach it from the adapter.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	ProductList_Adapter adapter;
	/**
	 * Created on each pull-up; stays null for the first load started from initView, which is why
	 * initData checks it before posting.
	 */
	Handler handlerLoad;
	Handler handlerRefresh;
	private Button re_loading;
	/**
	 * Last page number reported by the server, written from the background thread of either task;
	 * starts at 0 so the first load asks for page 1.
	 */
	int currentPageNo = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.viewpager_listview, container, false);
		context=getActivity();
		// The dialog and adapter must exist before initView, which shows the dialog and starts the
		// first load.
		dialog = Loading_Dialog.createLoadingDialog(context);
		adapter=new ProductList_Adapter(context, list_mode);
		initView(view);
		return view;
	}
	public void initView(View view)
	{
		pull=(PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		initRefresh();
		productlist_null=(LinearLayout)view.findViewById(R.id.productlist_null);
		re_loading=(Button)view.findViewById(R.id.re_loading);
		re_loading.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.content_productlist_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
                String name = context.getPackageName();  
                ComponentName comp = new ComponentName(name, "com.obvoria.android.activity.Product_DetailActivity");          
                mIntent.setComponent(comp);  
                // The detail screen is started by class name in this app's package and receives
                // the product id as a String extra.
                mIntent.putExtra("productId", list_mode.get(position).getProductId()+"");
                startActivity(mIntent);
			}
		});
		dialog.show();
		loadTask();
	}
	public void initRefresh()
	{
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				if(NetWorkUtil.isNetworkConnected(context)){
					// Created on the UI thread inside the listener, so refreshData can post to it
					// from onPostExecute.
					handlerRefresh = new Handler() {
						public void handleMessage(Message msg) {
							
							if(msg.what==327){
								pullToRefreshLayout.refreshFinish(0);
								}
							else if (msg.what==600) {
								pullToRefreshLayout.refreshFinish(0);
							}
						};
					};
					refreshTask();
					// Fallback that ends the refresh after 4000 ms even if the task is slow to
					// call refreshData.
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				}
				else{
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					// Without a network the gesture ends at once, passing 1 to refreshFinish
					// instead of 0.
					pullToRefreshLayout.refreshFinish(1);
				}
			}
			
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				if(NetWorkUtil.isNetworkConnected(context)){
					handlerLoad = new Handler() {
						public void handleMessage(Message msg) {
							
							if(msg.what==291){
								pullToRefreshLayout.refreshFinish(0);
								}
							else if (msg.what==564) {
								pullToRefreshLayout.refreshFinish(1);
							}
							else if (msg.what==837) {
								pullToRefreshLayout.refreshFinish(0);
							}
								
						};
					};
					loadTask();
					// If initData gets an empty or null result it posts nothing, so this delayed
					// 837 is what closes the load-more gesture.
					handlerLoad.sendEmptyMessageDelayed(837, 4000);
				}
				else{
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}
		});
	}
	public  void loadTask()
	{
			// Requests the page after the last one the server reported, with sort type fixed to
			// "5"; for example, after page 2 has loaded this asks for pageNo=3.
			String connect = connect(currentPageNo+1, ProductList_Activity.deviceNo,ProductList_Activity.keyword,
					ProductList_Activity.Category, ProductList_Activity.brandId, "5",
					ProductList_Activity.optionIds, ProductList_Activity.priceFrom,
					ProductList_Activity.priceTo,ProductList_Activity.status);
			ProductTask task=new ProductTask();
			task.execute(new String[]{connect});
	}
	public  void refreshTask()
	{
			// Always asks for page 1; the response resets currentPageNo, so later loads continue
			// from that page.
			String connect = connect(1, ProductList_Activity.deviceNo,ProductList_Activity.keyword,
					ProductList_Activity.Category, ProductList_Activity.brandId, "5",
					ProductList_Activity.optionIds, ProductList_Activity.priceFrom,
					ProductList_Activity.priceTo,ProductList_Activity.status);
			RefreshProductTask task=new RefreshProductTask();
			task.execute(new String[]{connect});
	}
	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>>
	{

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			// Returns null for a null or empty body or any network or parse exception, and an
			// empty list when products is empty; initData treats both as no data.
			List<ProductList_Mode> list = null;
			try {
				list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				// The page size of 12 is fixed here, and the query built by connect follows it.
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect;
				String getResult = HttpUtil_.get(url);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					int no = object.getInt("pageNo");
					// Stored before the items are parsed, so a failure later in the loop still
					// advances the page counter.
					currentPageNo=no;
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
			// onPostExecute runs on the UI thread, so initData can touch views and the adapter.
			initData(result);
		}

	}
	public void initData(List<ProductList_Mode> result)
	{
		// Every outcome, including failure, closes the loading dialog.
		dialog.cancel();
		if(result!=null&&result.size()!=0){
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try{
				// Appends rather than replaces, so pages accumulate across load-more calls.
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			}catch(Exception e){}
			if(result != null){
				if(handlerLoad!=null){
					handlerLoad.sendEmptyMessageDelayed(291, 0);
				}
			}
			else if(result == null){
				if(handlerLoad!=null){
					handlerLoad.sendEmptyMessageDelayed(564, 0);
				}
			}
		}
		else{
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			// The empty-state view appears only when nothing was loaded before, so a failed later
			// page keeps the existing rows on screen.
			if(list_mode.size()==0){
				productlist_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		}
	}
	class RefreshProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>>
	{

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			// Same fetch and parse as ProductTask; only the callback differs, replacing the list
			// instead of appending to it.
			List<ProductList_Mode> list = null;
			try {
				list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect;
				String getResult = HttpUtil_.get(url);
				if (getResult != null && !getResult.equals("")) {
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					int no = object.getInt("pageNo");
					currentPageNo=no;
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
			refreshData(result);
		}

	}
	public void refreshData(List<ProductList_Mode> result)
	{
		dialog.cancel();
		if(result!=null&&result.size()!=0){
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
		}
		else{
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			productlist_null.setVisibility(View.VISIBLE);
			pull.setVisibility(View.GONE);
		}
		try{
			// Clears, then refills. When result is null, addAll throws, the empty catch swallows
			// it, and the list stays empty behind the empty-state view.
			list_mode.clear();
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		}catch(Exception e){
		}
		// The list is hidden during the swap and shown again afterwards, even if the swap threw.
		listView.setVisibility(View.VISIBLE);
		if(handlerRefresh!=null){
			// Ends the refresh gesture 1200 ms after the data is in place; the 4000 ms fallback
			// posted in onRefresh can still arrive later.
			handlerRefresh.sendEmptyMessageDelayed(327, 1200);
		}
	}
	/**
	 * @param pageNo 当前页数
	 * @param deviceNo 设备码
	 * @param keyword 商品关键字
	 * @param Category 商品类别
	 * @param brandId 品牌id
	 * @param sortType 排序方式
	 * @param optionIds 商品属性
	 * @param priceFrom 最低价格
	 * @param priceTo 最高价格
	 * @param status 是否优惠
	 * 组合参数
	 */
	public String connect(int pageNo,String deviceNo,String keyword,String Category,String brandId,
			String sortType,String optionIds,String priceFrom,String priceTo,String status){
		// Builds the query string appended to the list URL. pageNo and deviceNo are always
		// present, each other pair only when its value is non-empty, and only keyword is
		// URL-encoded. For example, connect(2, "d1", "", "", "7", "5", "", "10", "", "") gives
		// pageNo=2&deviceNo=d1&brandId=7&sortType=5&priceFrom=10. A null filter argument throws
		// NullPointerException at its equals check.
		String data = "pageNo="+pageNo;
		data = data +"&"+ "deviceNo=" + deviceNo;

		if (!keyword.equals("")) {
			data = data +"&"+ "keyword" + "=" + Uri.encode(keyword);
		}
		if (!Category.equals("")) {
			data = data +"&"+ "categoryId" + "=" + Category;
		}
		if (!brandId.equals("")) {
			data = data +"&"+ "brandId" + "=" + brandId;
		}
		if (!sortType.equals("")) {
			data = data +"&"+ "sortType" + "=" + sortType;
		}
		if (!priceFrom.equals("")) {
			data = data +"&"+ "priceFrom" + "=" + priceFrom;
		}
		if (!priceTo.equals("")) {
			data = data +"&"+ "priceTo" + "=" + priceTo;
		}
		if (!optionIds.equals("")) {
			data = data +"&"+ "optionIds" + "=" + optionIds;
		}
		if (!status.equals("")) {
			data = data +"&"+ "status" + "=" + status;
		}
		return data;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_loading:
			// Retry button: without a network only a toast is shown; otherwise the dialog opens
			// and page 1 is reloaded, replacing the list.
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}else{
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
		// Each time the fragment resumes, the list is reloaded from page 1 and replaced.
		refreshTask();
	}
}
