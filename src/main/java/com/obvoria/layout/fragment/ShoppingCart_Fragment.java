/*
 * Shows the user's shopping cart as a pull-to-refresh list and keeps the selected items' total,
 * saving and unit count in a bottom bar. Cart pages are fetched in background tasks and land in
 * list_mode: initData appends them and refreshData replaces the list. Each adapter
 * notifyDataSetChanged runs sumObserver, which recomputes the figures, rebuilds checkItem and
 * syncs the two select-all boxes. Quantity changes and deletions update list_mode at once and send
 * one request per change through UpdateTask. An edit toggle swaps the checkout bar for a delete
 * bar, and both checkout and delete act only on checkItem, so they depend on checkItem having been
 * rebuilt since the last selection change.
 */
package com.obvoria.layout.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.ShoppingList_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.refresh.PullToRefreshLayout;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.ShoppingCart_Adapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as click, checkbox and item-click listener; the adapter is also given this fragment,
 * so row checkbox and count-button events reach onCheckedChanged and onClick.
 */
@SuppressLint("NewApi")
public class ShoppingCart_Fragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	private Context context;
	private LinearLayout null_View;
	private Button go_shopping;
	private TextView editor; 
	private ListView listView;
	private PullToRefreshLayout pull;
	private LinearLayout linearlayout1;
	private CheckBox choice_image;
	private TextView total_num;
	private TextView save_price;
	private TextView account_view;
	private LinearLayout linearlayout2;
	private CheckBox delete_choice_image;
	private TextView delete_textview;
	/**
	 * Last page number reported by the server; both fetch tasks overwrite it from the response's
	 * pageNo, and loadTask asks for the page after it.
	 */
	private int currentPageNo = 0;
	private List<ShoppingList_Mode> list_mode = new ArrayList<ShoppingList_Mode>();   //数据源
	/**
	 * Rebuilt from scratch by getChoice; checkout and delete read it, so it is only current after
	 * sumObserver or onCheckedChanged has run.
	 */
	private List<ShoppingList_Mode> checkItem = new ArrayList<ShoppingList_Mode>();   //被选中的checkItem
	private ShoppingCart_Adapter adapter = null;
	private Dialog dialog;
	/**
	 * Used only for the initial and cleared bottom-bar texts; live figures are computed by
	 * sumObserver and not stored here.
	 */
	private int account_num = 0;
	private double totalMenory = 0;
	private double saveMenory = 0;
	/**
	 * Created anew on each pull-up and null until the first one, so the initial loadTask from
	 * initView posts no completion message.
	 */
	Handler handlerLoad;
	/**
	 * Created anew on each pull-down; refreshes started from onResume or the edit toggle only post
	 * to it once a pull-down has happened.
	 */
	Handler handlerRefresh;
	/**
	 * Bar mode: 1 shows the checkout bar, 2 shows the delete bar; clicking the editor flips it.
	 */
	int current_item = 1;
	/**
	 * Copied from MainApplication when the fragment is constructed and re-read in onResume, so
	 * requests use the value current at the last resume.
	 */
	String cookieID = MainApplication.cookieID;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.shoppingcart_fragment, container, false);
		context = getActivity();
		// Shown at the end of initView and cancelled by initData and refreshData.
		dialog = Loading_Dialog.createLoadingDialog(context);
		initView(view);
		return view;
	}

	public void initView(View view){
		adapter = new ShoppingCart_Adapter(context,list_mode);
		adapter.setItemCheckedListener(this);
		adapter.setOnCountChangedListener(this);

		// From here on every notifyDataSetChanged on the adapter runs sumObserver; onDestroy
		// removes it again.
		adapter.registerDataSetObserver(sumObserver);

		null_View = (LinearLayout) view.findViewById(R.id.null_view);
		go_shopping = (Button) view.findViewById(R.id.go_shopping); //去购物
		go_shopping.setOnClickListener(this);
		editor = (TextView) view.findViewById(R.id.editor);      //编辑	
		editor.setText("编辑");
		editor.setOnClickListener(this);

		//listView
		listView = (ListView) view.findViewById(R.id.shoppinglist_view);
		pull = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		initRefresh();

		/*****linearlayout1**********/
		linearlayout1 = (LinearLayout) view.findViewById(R.id.linearlayout1);
		choice_image = (CheckBox) view.findViewById(R.id.choice_image_);  //首页选择框
		choice_image.setOnClickListener(this);
		total_num = (TextView) view.findViewById(R.id.total_num);
		total_num.setText("￥" + totalMenory);
		save_price = (TextView) view.findViewById(R.id.save_price);
		save_price.setText("已省" + saveMenory + "元");
		account_view = (TextView) view.findViewById(R.id.account_view);  //首页结算键
		account_view.setText("结算(" + account_num + ")");
		account_view.setOnClickListener(this);

		/********linearlayout2********/	
		linearlayout2 = (LinearLayout) view.findViewById(R.id.linearlayout2);
		delete_choice_image = (CheckBox) view.findViewById(R.id.delete_choice_image_); //编辑状态的选择框
		delete_choice_image.setOnClickListener(this);
		delete_textview = (TextView) view.findViewById(R.id.delete_textview); 		 //编辑状态的移除键
		delete_textview.setOnClickListener(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// Starts the first page load; onResume additionally starts a refresh of page 1.
		dialog.show();
		loadTask();
	}
	//总价
	private DataSetObserver sumObserver = new DataSetObserver() {
		public void onInvalidated() {
		};
		public void onChanged() {

			// Example: checked rows 2 × "3.50" and 1 × "10" sell for 17.0, shown as ￥17.00; with
			// market prices "4.00" and "12" the market sum is 20.0 and the saving reads 已省3.00元.
			float sum_sell = getSum_sell();
			float sum_market = getSum_market();
			// new BigDecimal(float) widens the float to double, and setScale then rounds half-up
			// to two decimal places for display.
			total_num.setText("￥" + new BigDecimal(sum_sell).setScale(2, BigDecimal.ROUND_HALF_UP));			
			float sum_save = sum_market - sum_sell;
			save_price.setText("已省" + new BigDecimal(sum_save).setScale(2, BigDecimal.ROUND_HALF_UP) + "元");
			int sum_quantity = getNumber();
			account_view.setText("结算(" + sum_quantity + ")");	

			// Rebuilds checkItem here so checkout and delete see the selection as of this change.
			getChoice();
			// An empty list counts as all selected, so both select-all boxes show checked when the
			// cart has no rows.
			if (isAllSelected()){
				choice_image.setBackgroundResource(R.drawable.choice);     //首页全选
				delete_choice_image.setBackgroundResource(R.drawable.choice); //编辑状态全选
			}else{
				choice_image.setBackgroundResource(R.drawable.not_choice);
				delete_choice_image.setBackgroundResource(R.drawable.not_choice);
			}
			choice_image.setChecked(isAllSelected());
			delete_choice_image.setChecked(isAllSelected());

			super.onChanged();
		};
	};

	//总价
	private float getSum_sell() {      
		float sum = 0;
		for (int i = 0; i < list_mode.size(); i++) {
			boolean isChecked = list_mode.get(i).isChecked();
			if (isChecked) { 
				int quantity = list_mode.get(i).getQuantity();
				// Prices are stored as strings and parsed on every pass, so the sum always follows
				// the current quantities and check states.
				float price = Float.parseFloat(list_mode.get(i).getSellPrice());

				sum = sum + quantity * price;
			}
		}
		return sum; 
	}
	//市场价
	private float getSum_market() {      
		float sum = 0;
		for (int i = 0; i < list_mode.size(); i++) {
			boolean isChecked = list_mode.get(i).isChecked();
			if (isChecked) { 
				int quantity = list_mode.get(i).getQuantity();
				float price = Float.parseFloat(list_mode.get(i).getMarketPrice());

				sum = sum + quantity * price;
			}
		}
		return sum; 
	}

	public void getChoice(){ 
		// Cleared first so rows that were unchecked or removed drop out; order follows list_mode.
		checkItem.clear();
		for (int i = 0; i < list_mode.size(); i++) {
			boolean isChecked = list_mode.get(i).isChecked();
			if (isChecked) { 
				checkItem.add(list_mode.get(i));
			}
		} 
	}


	//结算
	public int getNumber() { 
		// Counts units, not rows: two checked rows with quantities 2 and 3 show 结算(5).
		int  sum = 0;
		for (int i = 0; i < list_mode.size(); i++) {
			boolean isChecked = list_mode.get(i).isChecked();
			if (isChecked) {
				int quantity = list_mode.get(i).getQuantity();
				sum += quantity;
			}
		} 
		return sum;
	}

	public void initRefresh(){
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {   //刷新
				// Offline pulls end at once with refreshFinish(1) and start no request.
				if(NetWorkUtil.isNetworkConnected(context)){
					// Both messages end the refresh with refreshFinish(0): 327 is posted by
					// refreshData 1200 ms after its data arrives, and 600 is posted below after
					// 4000 ms as a fallback, so the header closes even when the task takes longer.
					handlerRefresh = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(msg.what == 327){
								pullToRefreshLayout.refreshFinish(0);
							}else if(msg.what == 600){
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};	
					refreshTask();
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				}else{
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {    //加载
				if(NetWorkUtil.isNetworkConnected(context)){
					// 291 comes from initData on a non-null result and 837 is the 4000 ms fallback
					// posted below, both ending with refreshFinish(0); 564 comes from initData on
					// a null result and ends with refreshFinish(1).
					handlerLoad = new Handler(){
						@Override
						public void handleMessage(Message msg) {


							if(msg.what == 291){
								pullToRefreshLayout.refreshFinish(0);
							}else if(msg.what == 564){
								pullToRefreshLayout.refreshFinish(1);
							}else if(msg.what == 837){
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};

					// Requests the page after currentPageNo, so each pull-up appends the next
					// page.
					loadTask();
					handlerLoad.sendEmptyMessageDelayed(837, 4000);	

				}else{
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}


			}
		});
	}

	//加载任务
	public void loadTask(){
		// Only warns; the request is still started, and a failed fetch yields a null result that
		// initData handles.
		if(!NetWorkUtil.isNetworkConnected(context)){
			Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
		}

		String urlpath = "";
		// With currentPageNo 0 this builds "pageNo=1&md5Value=" followed by cookieID.
		String connstr = connect(currentPageNo + 1,cookieID);
		urlpath = connstr;
	
		ShoppingListTask mTask = new ShoppingListTask();
		mTask.execute(urlpath);

	}

	//载入数据
	public void initData(final List<ShoppingList_Mode> result) {

		// Appends a fetched page; the dialog is cancelled first so it closes whether the result is
		// full, empty or null.
		dialog.cancel();

		if(result != null && result.size() != 0){
			null_View.setVisibility(View.GONE);
			editor.setVisibility(View.VISIBLE);
			pull.setVisibility(View.VISIBLE);			
		}else{
			// A null or empty page shows the empty view only when nothing was loaded before, so an
			// empty later page keeps existing rows visible.
			if(list_mode.size() == 0){
				null_View.setVisibility(View.VISIBLE);
				editor.setVisibility(View.GONE);
				pull.setVisibility(View.GONE);
			}

			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
			}

		}

		try {
			// A null result makes addAll throw NullPointerException, which the empty catch
			// absorbs, leaving list_mode and the adapter as they were.
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}

		//通知下拉刷新完毕
		if(result != null){
			// Tells the pull-up handler how the load ended; the message is handled on the main
			// thread after this method returns.
			if(handlerLoad != null){						
				handlerLoad.sendEmptyMessageDelayed(291, 0);
			}

		}else if(result == null){
			if(handlerLoad != null){				
				handlerLoad.sendEmptyMessageDelayed(564, 0);									
			}
		}	
	}
		
	//刷新任务
	public void refreshTask(){			
		String urlpath = "";
		String connstr = connect(1,cookieID);
		urlpath = connstr;
		RefreshShoppingTask mTask = new RefreshShoppingTask();
		mTask.execute(urlpath);

	}
	//刷新数据
	public void refreshData(List<ShoppingList_Mode> result) {

		// Replaces the whole list with page 1; unlike initData, a null or empty result always
		// switches to the empty view.
		dialog.cancel();

		if(result != null && result.size() != 0){
			null_View.setVisibility(View.GONE);
			editor.setVisibility(View.VISIBLE);
			pull.setVisibility(View.VISIBLE);		
		}else{
			null_View.setVisibility(View.VISIBLE);
			editor.setVisibility(View.GONE);
			pull.setVisibility(View.GONE);
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
			}

		}

		//无网络不闪退
		try {
			// The clear runs before addAll, so a null result leaves list_mode empty, and since
			// addAll then throws, the adapter is not notified inside the try.
			list_mode.clear();
			listView.setVisibility(View.GONE);
			list_mode.addAll(result);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		// Outside the try so the list is shown again even when the replacement threw.
		listView.setVisibility(View.VISIBLE);
		//通知下拉刷新完毕
		if(handlerRefresh != null){
			// handlerRefresh is null until the first pull-down, so only refreshes after one post
			// the 327 message.
			handlerRefresh.sendEmptyMessageDelayed(327, 1200);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!NetWorkUtil.isNetworkConnected(context)){
			Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
		}

		// Picks up a cookieID that may have changed while the fragment was paused, then reloads
		// page 1 on every resume.
		cookieID = MainApplication.cookieID;
		refreshTask();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerDataSetObserver in initView.
		adapter.unregisterDataSetObserver(sumObserver);
	}

	public String connect(int pageNo,String cookieID){
		// Example: connect(2, "abc") returns "pageNo=2&md5Value=abc"; cookieID is appended as-is,
		// without URL encoding.
		String result = "pageNo=" + pageNo;
		result +="&"+"md5Value" + "=" + cookieID;
		return result;
	}

	public void onClick(View view) {
		int resId = view.getId();
		Object tag = view.getTag();
		switch (resId) {
		case R.id.go_shopping:     	  //去购物

			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
			}else{
				Intent mIntent = new Intent();  
				String name = context.getPackageName();    
				// The product list screen is started by class name with an empty keyword extra.
				ComponentName comp = new ComponentName(name,  "com.obvoria.android.activity.ProductList_Activity");  
				mIntent.setComponent(comp);  
				mIntent.putExtra("keyword", "");
				startActivity(mIntent); 
			}
			break;
		case R.id.editor:                 //编辑
			// Each toggle unchecks every row and reloads page 1 before swapping the bottom bars,
			// so no selection carries over between modes.
			if(current_item == 1){
				current_item = 2;
				editor.setText("完成");

				clearData();
		        refreshTask();

				linearlayout1.setVisibility(View.GONE);
				linearlayout2.setVisibility(View.VISIBLE);
			}else if(current_item == 2){
				current_item = 1;
				editor.setText("编辑");

				clearData();
				refreshTask();

				linearlayout2.setVisibility(View.GONE);
				linearlayout1.setVisibility(View.VISIBLE);

			}

			break;			
		case R.id.choice_image_:
			CheckBox checkBox = (CheckBox) view;
			// The box has already toggled when onClick runs, so isChecked is the new state; the
			// adapter notify then lets sumObserver recompute totals and checkItem.
			if(checkBox.isChecked()) {
				for (ShoppingList_Mode item : list_mode) {
					item.setChecked(true);
				}	 								
				choice_image.setBackgroundResource(R.drawable.choice);
				adapter.notifyDataSetChanged();
			}else{
				for (ShoppingList_Mode item : list_mode) {
					item.setChecked(false);
				}		

				choice_image.setBackgroundResource(R.drawable.not_choice);
				adapter.notifyDataSetChanged();
			}
			break;	
		case R.id.account_view:    //结算   		 
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
			}else if(checkItem.size() == 0){
				Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
			}else{
				//添加订单数据					 	
				String cartId_  = "";
				// Example: cart ids 11 and 12 give ";11;12", and replaceFirst drops the leading
				// separator to leave "11;12".
				for (int i = 0; i<checkItem.size(); i++) {
					cartId_ += ";" + checkItem.get(i).getCartId();			 		
				}
				cartId_ = cartId_.replaceFirst(";", "");

				//添加intent传值
				Intent SureIntent = new Intent();  
				String surename = context.getPackageName();    
				ComponentName surecomp = new ComponentName(surename,  "com.obvoria.android.activity.SureOrder_Activity");  
				SureIntent.setComponent(surecomp);  
				SureIntent.putExtra("cartId", cartId_);	
				SureIntent.putExtra("cookieID", cookieID);

				// After the order screen is started, clearData unchecks all rows so the cart shows
				// nothing selected on return.
				startActivity(SureIntent); 	

				//清除数据
				clearData();

			}
			break;


		case R.id.delete_choice_image_:   //编辑状态全选		
			CheckBox delete_box = (CheckBox) view;
			if(delete_box.isChecked()){
				for (ShoppingList_Mode item : list_mode) {
					item.setChecked(true);
				}	
				delete_choice_image.setBackgroundResource(R.drawable.choice);
				adapter.notifyDataSetChanged();
			}else if(!delete_box.isChecked()){
				for (ShoppingList_Mode item : list_mode) {
					item.setChecked(false);
				}		
				delete_choice_image.setBackgroundResource(R.drawable.not_choice);
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.delete_textview:    //编辑状态移除
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
			}else if(checkItem.size() == 0){
				Toast.makeText(context, "未选中商品", Toast.LENGTH_SHORT).show();
			}else{
	
					new AlertDialog.Builder(context)
					.setMessage("您确定要删除选中的商品吗？")
					.setPositiveButton("狠心删了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// One del_cart request per checked item, each carrying cartId and
							// productId; rows are removed locally at once without waiting for the
							// status.
							for (int i = 0; i < checkItem.size(); i++) {								
								String connect_delete = "http://www.shop.example/intf/app/del_cart.jsp?" + getConnect(cookieID,checkItem.get(i).getCartId() + "",checkItem.get(i).getProductId() + "");
								UpdateTask task = new UpdateTask();
								task.execute(connect_delete);
								
								// checkItem itself is only rebuilt by the notify after the loop,
								// so removing from list_mode does not disturb this iteration.
								list_mode.remove(checkItem.get(i));						
							}
							adapter.notifyDataSetChanged();
						}}).setNegativeButton("再想想", null).create().show();
					list_mode.size();
			}
			break;					
		case R.id.number_reducs:                //点击   --
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
			}

			else if(tag != null && tag instanceof Integer){
				Integer groupPosition = (Integer) tag;
				ShoppingList_Mode cartItem = list_mode.get(groupPosition);

				int count = cartItem.getQuantity();
				count -= 1;
				// A quantity of 1 is not reduced further: count becomes 0, nothing is sent and the
				// row stays.
				if (count > 0) {
					cartItem.setQuantity(count);
					// getConnect gets an empty productId here, so only md5Value and cartId are
					// sent.
					String connect_reduce = "http://www.shop.example/intf/app/minus_cart.jsp?" + getConnect(cookieID,cartItem.getCartId() + "","");
					UpdateTask task = new UpdateTask();
					task.execute(connect_reduce);

					adapter.notifyDataSetChanged();
				}

			}

			break;
		case R.id.number_add:                  //点击   ++
			if(!NetWorkUtil.isNetworkConnected(context)){
				Toast.makeText(context, "亲，网络不佳哦~", Toast.LENGTH_SHORT).show();
			}

			else if(tag != null && tag instanceof Integer){
				Integer groupPosition = (Integer) tag;
				ShoppingList_Mode cartItem = list_mode.get(groupPosition);

				int count = cartItem.getQuantity();

				// No upper bound is checked; the request goes out before the local count rises,
				// and the local value is kept whatever the server answers.
				String connect_add = "http://www.shop.example/intf/app/plus_cart.jsp?" + getConnect(cookieID,cartItem.getCartId() + "","");
				UpdateTask task = new UpdateTask();	
				task.execute(connect_add);

				count += 1;
				cartItem.setQuantity(count);				

				adapter.notifyDataSetChanged();
			}
			break;
		}	

	}
	//状态改变
	public void getStatus() { 
		// Forces sumObserver to recompute totals, checkItem and the select-all state.
		adapter.notifyDataSetChanged(); 
	}

	public String getConnect(String cookieID,String cartId,String productId){
		String connectStr = "md5Value" + "=" + cookieID;
		connectStr += "&cartId=" + cartId;
		// Example: getConnect("abc", "11", "") gives "md5Value=abc&cartId=11"; a productId of "7"
		// adds "&productId=7".
		if(!productId.equals("")){
			connectStr += "&productId=" + productId;
		}

		return connectStr;

	}

	public void clearData(){
		choice_image.setBackgroundResource(R.drawable.not_choice); 
		delete_choice_image.setBackgroundResource(R.drawable.not_choice); 
		for (int i = 0; i < list_mode.size(); i++) {
			list_mode.get(i).setChecked(false);			
		}
		// The texts below are set after this notify, so they replace the observer's two-decimal
		// figures with the double fields' formatting, such as ￥0.0 and 结算(0).
		adapter.notifyDataSetChanged();
		account_num = 0;  
		totalMenory = 0; 
		saveMenory = 0;        					

		total_num.setText("￥" + totalMenory);
		save_price.setText("已省" + saveMenory + "元");
		account_view.setText("结算("+ account_num +")");		
	}


	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		Object tag = buttonView.getTag();
		// The tag is read as the row's position in list_mode.
		int groupPosition = (Integer) tag;
		ShoppingList_Mode cartItem = list_mode.get(groupPosition);

		if(tag != null && tag instanceof Integer){
			cartItem.setChecked(isChecked);
			// The box first gets the checked drawable; the !isChecked branch below swaps it back.
			buttonView.setBackgroundResource(R.drawable.choice);

			// Recomputes the same figures as sumObserver right away; the notify below then runs
			// the observer as well.
			float sum_sell = getSum_sell();
			float sum_market = getSum_market();
			total_num.setText("￥" + new BigDecimal(sum_sell).setScale(2, BigDecimal.ROUND_HALF_UP));			
			float sum_save = sum_market - sum_sell;
			save_price.setText("已省" + new BigDecimal(sum_save).setScale(2, BigDecimal.ROUND_HALF_UP) + "元");
			int sum_quantity = getNumber();
			account_view.setText("结算(" + sum_quantity + ")");	

			getChoice();

		}

		if(!isChecked){			
			buttonView.setBackgroundResource(R.drawable.not_choice);
		}	

		adapter.notifyDataSetChanged();
		// Keeps both select-all boxes in step with the rows in either bar mode.
		if (isAllSelected()){
			choice_image.setBackgroundResource(R.drawable.choice);     //首页全选
			delete_choice_image.setBackgroundResource(R.drawable.choice); //编辑状态全选
		}else{
			choice_image.setBackgroundResource(R.drawable.not_choice);
			delete_choice_image.setBackgroundResource(R.drawable.not_choice);
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	//判断是否全部被选中
	public boolean isAllSelected()
	{
		// Stops at the first unchecked row; with no rows the loop never runs and true is returned.
		boolean result = true;
		for(int i=0; i<list_mode.size();i++){
			if(!list_mode.get(i).isChecked()){
				result = false;
				break;
			}
		}
		return result;


	}

	/**
	 * Fetches one page of fixed size 12 for the initial and pull-up loads; onPostExecute hands the
	 * rows to initData on the main thread.
	 */
	class  ShoppingListTask extends AsyncTask<String, Integer, List<ShoppingList_Mode>> {
		@Override
		protected List<ShoppingList_Mode>  doInBackground(String... urls) {
			List<ShoppingList_Mode> defind_mode ;
			try {

				defind_mode = new ArrayList<ShoppingList_Mode>();
				String connect = urls[0];

				// The query comes from connect, giving for example
				// cart_list.jsp?pageSize=12&pageNo=1&md5Value=abc.
				String getResult = HttpUtil_.get("http://www.shop.example/intf/app/cart_list.jsp?pageSize=12&" + connect);
				if(getResult!=null && !getResult.equals("")){
					// A JSON error, including a missing required field, is caught below and turns
					// the whole page into null, as does an empty body; an empty carts array yields
					// an empty list.
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("carts");

					//解析分页
					currentPageNo = object.getInt("pageNo");


					for(int i=0;i<array.length();i++){
						JSONObject jsonObj = array.getJSONObject(i);

						int cartId = jsonObj.getInt("cartId");
						int productId = jsonObj.getInt("productId");
						String productName = jsonObj.getString("name");
						String sellPrice = jsonObj.getString("sellPrice");
						String marketPrice = jsonObj.getString("marketPrice");
						String cover = jsonObj.getString("cover");
						int quantity = jsonObj.getInt("quantity");						
						String options = "";				

						// options may be absent; it then stays an empty string.
						try {   //商品规格可能没有
							options = jsonObj.getString("options");
						} catch (Exception e) {
						}
						ShoppingList_Mode mode = new ShoppingList_Mode();	 

						mode.setCartId(cartId);
						mode.setProductId(productId);
						mode.setCover(cover);
						mode.setSellPrice(sellPrice);
						mode.setMarketPrice(marketPrice);
						mode.setQuantity(quantity);
						mode.setProductName(productName);
						mode.setOptions(options);

						defind_mode.add(mode);
					}

				}else{
					defind_mode = null;
				}
			} catch (Exception e) {
				defind_mode = null;
			}

			return defind_mode;
		}

		@Override
		protected void onPostExecute( List<ShoppingList_Mode> result) {
			super.onPostExecute(result);
			initData(result);

		}
	}


	/**
	 * Same request and parsing as ShoppingListTask, but the result goes to refreshData, which
	 * replaces the list instead of appending.
	 */
	class RefreshShoppingTask extends AsyncTask<String, Integer, List<ShoppingList_Mode>> {
		@Override
		protected List<ShoppingList_Mode>  doInBackground(String... urls) {
			List<ShoppingList_Mode> list ;
			try {

				list = new ArrayList<ShoppingList_Mode>();
				String connect = urls[0];

				String getResult = HttpUtil_.get("http://www.shop.example/intf/app/cart_list.jsp?pageSize=12&" + connect);

				if(getResult!=null && !getResult.equals("")){
					JSONObject object = new JSONObject(getResult);
					JSONArray array = object.getJSONArray("carts");

					//解析分页
					currentPageNo = object.getInt("pageNo");


					for(int i=0;i<array.length();i++){
						JSONObject jsonObj = array.getJSONObject(i);

						int cartId = jsonObj.getInt("cartId");
						int productId = jsonObj.getInt("productId");				
						String productName = jsonObj.getString("name");
						String sellPrice = jsonObj.getString("sellPrice");
						String marketPrice = jsonObj.getString("marketPrice");
						String cover = jsonObj.getString("cover");
						int quantity = jsonObj.getInt("quantity");
						// optString returns an empty string when options is absent, matching the
						// try/catch in ShoppingListTask.
						String options = jsonObj.optString("options");				


						ShoppingList_Mode mode = new ShoppingList_Mode();	 

						mode.setCartId(cartId);
						mode.setProductId(productId);
						mode.setCover(cover);
						mode.setSellPrice(sellPrice);
						mode.setMarketPrice(marketPrice);
						mode.setQuantity(quantity);				
						mode.setProductName(productName);
						mode.setOptions(options);

						list.add(mode);
					}

				}else{
					list = null;
				}
			} catch (Exception e) {
				list = null;
			}

			return list;
		}

		@Override
		protected void onPostExecute( List<ShoppingList_Mode> result) {
			super.onPostExecute(result);
			refreshData(result);

		}
	}

	/**
	 * Sends one cart change request and returns the response's status.
	 */
	class UpdateTask extends AsyncTask<String,Integer,Integer>{ 

		@Override
		protected Integer doInBackground(String... params) {
			Integer resultCode;
			try {
				String connect = params[0];
				String getResult = HttpUtil_.get(connect);				
				if(getResult != null && !getResult.equals("")){
					JSONObject jsonObject = new JSONObject(getResult);
					// Null for an empty body, -1 for any exception, otherwise the status field.
					resultCode = jsonObject.getInt("status");
				}else{
					resultCode = null;
				}

			} catch (Exception e) {
				resultCode = -1;
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The status is not examined here; the caller has already changed list_mode before the
			// request finished.
			super.onPostExecute(result);

		}
	}


}
