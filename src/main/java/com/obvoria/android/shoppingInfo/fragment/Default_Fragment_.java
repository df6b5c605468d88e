/*
 * Shows a paged product list fetched as JSON from a remote endpoint, with pull-to-refresh,
 * load-more and a retry button for when there is no data. connect turns the static filter fields
 * of ProductList_Activity into a query string, and loadTask or refreshTask runs an AsyncTask that
 * downloads and parses one page of twelve products. The result goes to initData, which appends it,
 * or to refreshData, which replaces the list. Both then post a message to a Handler that ends the
 * pull gesture, and a four-second delayed message ends it if no result arrives. list_mode backs
 * the adapter and currentPageNo drives paging.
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

public class Default_Fragment_ extends Fragment implements View.OnClickListener{
	
	private LinearLayout productlist_null;
	private Button re_loading;
	/**
	 * Handed to the adapter in onCreateView; every change to it is followed by
	 * notifyDataSetChanged, and item clicks index into it by list position.
	 */
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	private Dialog dialog;
	private Context context;
	ProductList_Adapter adapter;
	private ListView listView;
	private PullToRefreshLayout pull;
	/**
	 * Replaced by a new Handler on each pull-to-refresh gesture that finds a network; refreshData
	 * posts to whichever one is current.
	 */
	Handler handlerRefresh;
	Handler handlerLoad;
	/**
	 * Page number from the last parsed response, written in doInBackground. It is 0 before any
	 * response, so the first loadTask asks for page 1.
	 */
	int currentPageNo = 0;
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_listview, container, false);
		context = getActivity();
		dialog = Loading_Dialog.createLoadingDialog(context);
		adapter = new ProductList_Adapter(context, list_mode);
		initView(view);
		return view;
	}

	
	/**
	 * Also starts the first load with the dialog showing, so loadTask runs here and onResume then
	 * runs refreshTask, which replaces whatever the load appended.
	 */
	public void initView(View view){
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
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name, "com.obvoria.android.activity.Product_DetailActivity");
				mIntent.setComponent(comp);
				// The id is sent as a string extra to the detail screen, which is named by class
				// inside this app's own package.
				mIntent.putExtra("productId", list_mode.get(position).getProductId() + "");
				startActivity(mIntent);
				
			}
		});
		dialog.show();
		loadTask();
	}

	
	public void initRefresh(){
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				
				// Without a network, the gesture ends at once with refreshFinish(1) and no request
				// is made.
				if(NetWorkUtil.isNetworkConnected(context)){
					
					handlerRefresh = new Handler(){
						 @Override  
				          public void handleMessage(Message msg) {  
						     // Both codes end the gesture the same way: 327 comes from refreshData
						     // 1.2 s after results are shown, and 600 is the four-second fallback
						     // below.
						     if(msg.what == 327){
						    	 pullToRefreshLayout.refreshFinish(0);
						     }else if(msg.what == 600){ 
						    	 pullToRefreshLayout.refreshFinish(0);
						     }
				        }
				   };
				   refreshTask();
				   // fallback: finish the refresh after 4 seconds even without a response
				   handlerRefresh.sendEmptyMessageDelayed(600, 4000l);
				}else{
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
				
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				if(NetWorkUtil.isNetworkConnected(context)){
					handlerLoad = new Handler(){
						@Override  
				          public void handleMessage(Message msg) {  
						     // 291 is posted by initData when a page with items arrives. When the
						     // page is empty or fails, nothing is posted, so only the 837 fallback
						     // ends the gesture.
						     if(msg.what == 291){
						    	 pullToRefreshLayout.refreshFinish(0);
						     }else if(msg.what == 564){
						    	 pullToRefreshLayout.refreshFinish(1);
						     }else if(msg.what == 837){
						    	 pullToRefreshLayout
									.refreshFinish(0);
						     }
				        }
				   };
				   loadTask();
				   handlerLoad.sendEmptyMessageDelayed(837, 4000l);
				}else{
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
				
			}
			
		});
	}
	
	
	public void loadTask(){
		// Asks for the page after the last one received, so after a response with pageNo 3 this
		// requests pageNo=4. sortType is always "1".
		String connect = connect(currentPageNo + 1, ProductList_Activity.deviceNo, ProductList_Activity.keyword, 
				ProductList_Activity.Category, ProductList_Activity.brandId,
				"1", ProductList_Activity.optionIds, 
				ProductList_Activity.priceFrom, ProductList_Activity.priceTo, ProductList_Activity.status);
		ProductTask task = new ProductTask();
		task.execute(connect);
	}
	
	public void refreshTask(){
		// Always requests page 1, and refreshData discards the current items before showing it.
		String connect = connect(1, ProductList_Activity.deviceNo, ProductList_Activity.keyword, 
				ProductList_Activity.Category, ProductList_Activity.brandId,
				"1", ProductList_Activity.optionIds, 
				ProductList_Activity.priceFrom, ProductList_Activity.priceTo, ProductList_Activity.status);
		RefreshProductTask task = new RefreshProductTask();
		task.execute(connect);
	}
	/**
	 * Fetches and parses one page for load-more. It returns null for an empty or null response or
	 * any exception, such as a missing key, and an empty list when "products" is empty.
	 */
	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>>{

		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			List<ProductList_Mode> list;
			try{
				list = new ArrayList<ProductList_Mode>();
				
				String connect = str[0];
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect;
				String getResult = HttpUtil_.get(url);
				if(getResult != null && !getResult.equals("")){
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					// Set before the items are parsed, so a page whose product entries fail to
					// parse still advances the page number.
					currentPageNo = object.getInt("pageNo");
					for(int i = 0; i < array.length(); i++){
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
				}else{
					list = null;
				}
			}catch(Exception ex){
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
	 * Appends a loaded page and dismisses the loading dialog. A null or empty page leaves the list
	 * as it is and shows the empty view only when nothing has been loaded so far.
	 */
	public void initData(List<ProductList_Mode> result){
		dialog.cancel();
		if(result != null && result.size() != 0){
            productlist_null.setVisibility(View.GONE);
            pull.setVisibility(View.VISIBLE);
			try{
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			}catch(Exception ex){
			
			}
			
			if(result != null){
				if(handlerLoad != null){
					handlerLoad.sendEmptyMessageDelayed(291, 0);
				}
			}else if(result == null && handlerLoad != null){
				handlerLoad.sendEmptyMessageDelayed(564, 0);
			}
		}else{
            // A failed or empty page with a working network shows no toast, only the empty view if
            // the list has no items.
            if(!NetWorkUtil.isNetworkConnected(context)){                
                Toast.makeText(context, "网络不佳哦~", 2).show();
            }
            if(list_mode.size()==0){
                productlist_null.setVisibility(View.VISIBLE);
                pull.setVisibility(View.GONE);
                }
		}
	}
	
	
	
	class RefreshProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>>{

		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			List<ProductList_Mode> list;
			try{
				list = new ArrayList<ProductList_Mode>();
				
				
				String connect = str[0];
				String url = "http://www.shop.example/intf/app/list.jsp?pageSize=12&" + connect;
				String getResult = HttpUtil_.get(url);
				if(getResult != null && !getResult.equals("")){
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("products");
					currentPageNo = object.getInt("pageNo");
					for(int i = 0; i < array.length(); i++){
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
				}else{
					list = null;
				}
			}catch(Exception ex){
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
	 * Replaces the whole list with page 1 and dismisses the dialog. Visibility of the empty view
	 * and of the pull layout follows whether this result has items.
	 */
	public void refreshData(List<ProductList_Mode> result){
		dialog.cancel();
		if(result==null || result.size()==0){		
            if(!NetWorkUtil.isNetworkConnected(context)){                
                Toast.makeText(context, "网络不佳哦~", 2).show();
            }
            productlist_null.setVisibility(View.VISIBLE);
            pull.setVisibility(View.GONE);
		}else{
            productlist_null.setVisibility(View.GONE);
            pull.setVisibility(View.VISIBLE);
		}
		try{
			// Cleared first, so the refreshed page replaces earlier pages instead of appending to
			// them.
			list_mode.clear();
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		}catch(Exception ex){
		
		}
		listView.setVisibility(View.VISIBLE);
		// Null until the first pull-to-refresh gesture, which is why refreshes from onResume or
		// the retry button post nothing.
		if(handlerRefresh != null){
			handlerRefresh.sendEmptyMessageDelayed(327, 1200);
		}
	}
	
	
	/**
	 * Builds the query string appended to the list URL. Only keyword is URL-encoded, and every
	 * filter argument must be non-null because equals is called on it. For example, (2, "d1", "red
	 * shoe", "", "", "1", "", "", "", "") gives
	 * "pageNo=2&deviceNo=d1&keyword=red%20shoe&sortType=1".
	 */
	public String connect(int pageNo,String deviceNo,String keyword,String Category,String brandId,
			String sortType,String optionIds,String priceFrom,String priceTo,String status){
		
		String connect = "";
		connect += "pageNo=" + pageNo;
		connect += "&" + "deviceNo=" + deviceNo;
		// Empty filters are left out of the query entirely, not sent as empty values.
		if(!keyword.equals("")){
			connect += "&" + "keyword" + "=" + Uri.encode(keyword);
		}
		if(!Category.equals("")){
			connect += "&" + "categoryId" + "=" + Category;
		}
		if(!brandId.equals("")){
			connect += "&" + "brandId" + "=" + brandId;
		}
		if(!sortType.equals("")){
			connect += "&" + "sortType" + "=" + sortType;
		}
		if(!priceFrom.equals("")){
			connect += "&" + "priceFrom" + "=" + priceFrom;
		}
		if(!priceTo.equals("")){
			connect += "&" + "priceTo" + "=" + priceTo;
		}
		if(!optionIds.equals("")){
			connect += "&" + "optionIds" + "=" + optionIds;
		}
		if(!status.equals("")){
			connect += "&" + "status=" + status;
		}
		return connect;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The retry button sits in the empty view. It runs a full page-1 refresh, or only shows a
		// toast when offline.
		case R.id.re_loading:
			if(!NetWorkUtil.isNetworkConnected(context)){                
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
		
		super.onResume();
		// Reloads page 1 each time the fragment resumes, so returning from the detail screen
		// resets the list to its first page.
		dialog.show();
		refreshTask();
	}

	
	
	
}
