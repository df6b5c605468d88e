/*
 * Shows a paged product list fetched with sortType 3 and the filter values held as static fields
 * of ProductList_Fragment. Creating the view shows a loading dialog and fetches the next page.
 * Every resume, the reload button and a pull-down fetch page 1 and replace the list, while a
 * pull-up fetches the page after currentPageNo and appends it. Each fetch runs in an AsyncTask
 * that builds the query with connect, parses the JSON, records the returned pageNo and hands the
 * list to initData or refreshData on the main thread. Those methods update list_mode, toggle the
 * empty view, and post codes to the handler made by the last pull gesture to end its animation.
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

//产品列表升序降序排列
public class PriceUp_Fragment extends Fragment implements View.OnClickListener{
	private Context context;
	private LinearLayout productlist_null;
	private PullToRefreshLayout pull;
	private Button re_loading; //重新加载按钮
	private ListView listView;
	private Dialog dialog;
	ProductList_Adapter adapter;
	/**
	 * Backing list given to the adapter; it is changed in place and followed by
	 * notifyDataSetChanged so the ListView redraws.
	 */
	private List<ProductList_Mode> list_mode=new ArrayList<ProductList_Mode>();
	/**
	 * Recreated on each pull-down; refreshData posts 327 to it, and a delayed 600 also ends the
	 * refresh.
	 */
	Handler handlerRefresh;
	/**
	 * Recreated on each pull-up; initData posts 291 to it, and a delayed 837 also ends the load.
	 */
	Handler handlerLoad;
	/**
	 * Last page number reported by the server; it is 0 before any response, so the first loadTask
	 * asks for page 1.
	 */
	int currentPageNo=0;
	
	public PriceUp_Fragment(){
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_listview,container,false);
		context=getActivity();
		// Created before initView, because initView shows it.
		dialog = Loading_Dialog.createLoadingDialog(context);
		adapter=new ProductList_Adapter(context,list_mode);
		initView(view);
		return view;
	}
	
	public void initView(View view){
	    // Must be assigned before initRefresh, which registers the listener on it.
	    pull=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
	    initRefresh();//初始化刷新加载方法
		productlist_null= (LinearLayout) view.findViewById(R.id.productlist_null);
		re_loading=(Button) view.findViewById(R.id.re_loading);
        re_loading.setOnClickListener(this);
		
		listView = (ListView) view.findViewById(R.id.content_productlist_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
 
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {  
                Intent mIntent = new Intent();
            	
            	String name=context.getPackageName();  
                // Targets the detail screen by class name within this app's package, not by a
                // class reference.
                ComponentName comp = new ComponentName(name, "com.obvoria.android.activity.Product_DetailActivity");
                mIntent.setComponent(comp);
                //调用一个新的activity 
                mIntent.putExtra("productId", list_mode.get(position).getProductId()+""); 
                startActivity(mIntent); 
            }  
        });
		
		// With currentPageNo still 0, this loads page 1; onResume then also starts a page-1
		// refresh, so two requests go out on first display.
		dialog.show();
		loadTask();
		
	}
	
	
	/***
	 * 刷新加载的初始化函数
	 */
	public void initRefresh(){
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() { //刷新以及加载其他页面的初始化方法
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				//下拉刷新操作
				if(NetWorkUtil.isNetworkConnected(context)){//有网络
					handlerRefresh =new Handler(){
						@Override
						public void handleMessage(Message msg) {
							 if (msg.what ==327) {
								 pullToRefreshLayout.refreshFinish(0);//设置刷新成功
							 }else if(msg.what==600){
							     pullToRefreshLayout.refreshFinish(0);//设置刷新成功
							 }
						}
					};
					refreshTask();
					// If no result arrives, 600 ends the refresh after 4 seconds; a refresh that
					// finishes earlier also gets 327 from refreshData, so refreshFinish can run
					// twice.
					handlerRefresh.sendEmptyMessageDelayed(600,4000);
					return;
				}else{
					Toast.makeText(context,"网络不可用,请检查网络连接",2).show();
					pullToRefreshLayout.refreshFinish(1); //设置刷新失败
					return;
				}
				
			}
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				//加载操作
				if(NetWorkUtil.isNetworkConnected(context)){
					handlerLoad=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if (msg.what ==291) {
							 pullToRefreshLayout.refreshFinish(0);//设置加载成功
						}else if(msg.what==564){
							 pullToRefreshLayout.refreshFinish(1);//设置加载失败
						}else if(msg.what ==837){
							pullToRefreshLayout.refreshFinish(0);//设置加载成功
						}
					}
                  };
                  loadTask();
                  // Ends the load after 4 seconds; when the page comes back null or empty, this is
                  // the only thing that ends it, since initData then posts nothing.
                  handlerLoad.sendEmptyMessageDelayed(837,4000);
				  return;
                }else{
				  Toast.makeText(context,"网络不可用,请检查网络连接",2).show();	
				  pullToRefreshLayout.refreshFinish(1); //设置刷新失败
				  return;
				}
			}
		});
	}
	
	public void loadTask(){
		// Requests the page after the last one reported, e.g. currentPageNo 2 gives pageNo=3; "3"
		// is the fixed sortType.
		String connect=connect(currentPageNo+1,ProductList_Fragment.deviceNo, ProductList_Fragment.keyword,ProductList_Fragment.Category,ProductList_Fragment.brandId,"3",ProductList_Fragment.optionIds,ProductList_Fragment.priceFrom,ProductList_Fragment.priceTo);
		ProductTask task=new ProductTask();
		task.execute(new String[]{connect});
	}
	public void refreshTask(){
		// Always asks for page 1 with the same filters; refreshData then replaces the list instead
		// of extending it.
		String connect=connect(1,ProductList_Fragment.deviceNo, ProductList_Fragment.keyword,ProductList_Fragment.Category,ProductList_Fragment.brandId,"3",ProductList_Fragment.optionIds,ProductList_Fragment.priceFrom,ProductList_Fragment.priceTo);
		RefreshProductTask task=new RefreshProductTask();
		task.execute(new String[]{connect});
		
	}
	
	
	public void initData(List<ProductList_Mode> result){
		dialog.cancel();//关闭加载圈圈
        
		// Null means a failed request or parse error; empty means the page had no products.
		if(result==null || result.size()==0){//产品列表返回为空
			
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			
			// The empty view replaces the list only when nothing is loaded yet; a failed later
			// page leaves the loaded items visible.
			if(list_mode.size()==0){//第一次加载，第一页显示没找到相关产品
				productlist_null.setVisibility(View.VISIBLE);
	        	pull.setVisibility(View.GONE);
	        }
			
		}else{
			productlist_null.setVisibility(View.GONE);
        	pull.setVisibility(View.VISIBLE);
        	try{
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			}catch (Exception e) {
			}
        	//给平头条设置加载结果状态
			if(result!=null){
				if(handlerLoad!=null){
					handlerLoad.sendEmptyMessageDelayed(291,0);
				}
				
			}else if(result==null){
				if(handlerLoad!=null){
					handlerLoad.sendEmptyMessageDelayed(564,0);
				}
			}
		}
	}
	
	public void refreshData(List<ProductList_Mode> result){
		dialog.cancel();
		// Unlike initData, an empty page 1 always shows the empty view, because the list is about
		// to be replaced.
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
				// The list is cleared first, so when result is null, addAll throws, the catch
				// swallows it and the list stays empty.
				list_mode.clear();
				listView.setVisibility(View.GONE);
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			}catch (Exception e) {
			}
			listView.setVisibility(View.VISIBLE);
			if(handlerRefresh!=null){
				// Ends the pull-down 1.2 seconds after the list is replaced; before any pull-down,
				// handlerRefresh is null and nothing is posted.
				handlerRefresh.sendEmptyMessageDelayed(327,1200);
			}
		}
		
	/**
	 * Fetches one page of up to 12 products off the main thread. It passes the parsed list to
	 * initData, or null on an empty response or any exception.
	 */
	class ProductTask extends AsyncTask<String,Integer,List<ProductList_Mode>>{
		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			List<ProductList_Mode> list;
			String getResult;
			try {
				list=new ArrayList<ProductList_Mode>();
				String connect=str[0];
				getResult = HttpUtil_.get("http://www.shop-api.example/intf/app/list.jsp?pageSize=12&"+connect);
			    if(getResult!=null && !getResult.equals("")){
			    	//解析函数
					JSONObject mJsonObject = new JSONObject(getResult);
					JSONArray mJsonArray = mJsonObject.getJSONArray("products");
					// Written on the background thread and read by the next loadTask on the main
					// thread. It is set before the items are parsed, so it advances even when a
					// later item fails and the whole page becomes null.
					currentPageNo=mJsonObject.getInt("pageNo");
					for(int i=0;i<mJsonArray.length();i++){
				    	JSONObject jsonObj=mJsonArray.getJSONObject(i);
				    	// Any missing field throws JSONException, which discards the entire page,
				    	// not just that item.
				    	int productId=jsonObj.getInt("productId");
				        String name=jsonObj.getString("name");
				        String sellPrice=jsonObj.getString("sellPrice");
				        String marketPrice=jsonObj.getString("marketPrice");
				        String cover =jsonObj.getString("cover");
			    
				        ProductList_Mode mode=new ProductList_Mode();
				        mode.setCover(cover);
				        mode.setProductId(productId);
				        mode.setName(name);
				        mode.setSellPrice(sellPrice);
				        mode.setMarketPrice(marketPrice);
				        list.add(mode);  
				    } 
			    }
			    else{
			    	list = null;
			    }
			} catch (Exception e) {
  				list=null;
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
 * Same request and parsing as ProductTask, but the result goes to refreshData, which replaces the
 * list.
 */
class RefreshProductTask extends AsyncTask<String,Integer,List<ProductList_Mode>>{
		
		@Override
		protected List<ProductList_Mode> doInBackground(String... str) {
			
			List<ProductList_Mode> list;
			String getResult;
			
			try { 
				list=new ArrayList<ProductList_Mode>();
				String connect=str[0];
				getResult = HttpUtil_.get("http://www.shop-api.example/intf/app/list.jsp?pageSize=12&"+connect);
			    if(getResult!=null && !getResult.equals("")){
			    	//解析函数
					JSONObject mJsonObject = new JSONObject(getResult);
					JSONArray mJsonArray = mJsonObject.getJSONArray("products");
					currentPageNo=mJsonObject.getInt("pageNo");
					for(int i=0;i<mJsonArray.length();i++){
				    	JSONObject jsonObj=mJsonArray.getJSONObject(i);
				    	
				    	int productId=jsonObj.getInt("productId");
				        String name=jsonObj.getString("name");
				        String sellPrice=jsonObj.getString("sellPrice");
				        String marketPrice=jsonObj.getString("marketPrice");
				        String cover =jsonObj.getString("cover");
			    
				        ProductList_Mode mode=new ProductList_Mode();
				        mode.setCover(cover);
				        mode.setProductId(productId);
				        mode.setName(name);
				        mode.setSellPrice(sellPrice);
				        mode.setMarketPrice(marketPrice);
				        list.add(mode);  
				    } 
			    }
			    else{
			    	list = null;
			    }
			} catch (Exception e) {
				list=null;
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
 * Builds the query appended after pageSize=12. For example, connect(2,"d1","","5","","3","","","")
 * gives "pageNo=2&deviceNo=d1&categoryId=5&sortType=3"; empty filters are left out.
 */
public String connect(int pageNo,String deviceNo,String keyword,String Category,String brandId,String sortType,String optionIds,String priceFrom,String priceTo){
	    String data="";
		data += "pageNo=" + pageNo;   
	    data += "&" + "deviceNo=" + deviceNo;
	    // Only keyword is URL-encoded; the other values are appended as given. Each filter must be
	    // non-null, since equals is called on it.
	    if(!keyword.equals("")){
		 	data += "&" + "keyword" + "=" + Uri.encode(keyword);
		}
	    if(!Category.equals("")){
		 	data += "&" + "categoryId" + "=" + Category;
		}
	    if(!brandId.equals("")){
		 	data += "&" + "brandId" + "=" + brandId;
		}
	    if(!sortType.equals("")){
			data += "&" + "sortType" + "=" + sortType;
		}
	    if(!priceFrom.equals("")){
			data += "&" + "priceFrom" + "=" + priceFrom;
		}
		if(!priceTo.equals("")){
			data += "&" + "priceTo" + "=" + priceTo;
		}
		if(!optionIds.equals("")){
	        data += "&" + "optionIds" + "=" + optionIds;
		}
		return data; 
	} 
		


@Override
public void onClick(View view) {
	switch (view.getId()) {
	
		case R.id.re_loading:
			// Without a network, the dialog is not shown and no request starts.
			if(!NetWorkUtil.isNetworkConnected(context)){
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
	// Every resume reloads page 1, so coming back from the detail screen resets the list to the
	// first page and resets currentPageNo from the response.
	refreshTask();
}

		
	}
