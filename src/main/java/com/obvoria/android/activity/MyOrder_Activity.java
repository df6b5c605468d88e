/*
 * Shows the user's orders in a list with four status tabs, pull-to-refresh and load-more paging.
 * Two request paths share one list: loadTask runs MyOrderTask, which appends the next page through
 * initData, and refreshTask runs RefreshMyOrderTask, which swaps in page 1 through refreshData.
 * The background tasks write currentPageNo from the server's pageNo, so the next loadTask asks for
 * the page after the last one received. status picks the server-side filter, and list_mode is the
 * list the adapter displays. The handlers handlerRefresh and handlerLoad end the pull gestures,
 * either when data arrives or after a four-second limit.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.MyOrder_Item_Mode;
import com.obvoria.android.mode.MyOrder_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.refresh.PullToRefreshLayout;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.MyOrder_Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyOrder_Activity extends Activity implements View.OnClickListener {
	private Activity context;
	private TextView target_name;
	private ImageView back;
	/**
	 * 获取传递过来的参数值,如果status为空表示查全部
	 */
	private String status = "";
	private ListView listView;
	/**
	 * Built over list_mode itself, so every change to that list is shown once notifyDataSetChanged
	 * is called.
	 */
	private MyOrder_Adapter adapter;
	private PullToRefreshLayout pull;
	Dialog dialog;
	private RelativeLayout all_layout;
	private RelativeLayout waitting_pay_layout;
	private RelativeLayout waitting_export_layout;
	private RelativeLayout waitting_import_layout;
	private TextView all_text;
	private View all_line;
	private TextView waitting_pay_text;
	private View waitting_pay_line;
	private TextView waitting_export_text;
	private View waitting_export_line;
	private TextView waitting_import_text;
	private View waitting_import_line;
	private LinearLayout myorder_null;
	/**
	 * Read once from MainApplication when the activity is built and sent as the md5Value query
	 * parameter on every request.
	 */
	private String cookieID = MainApplication.cookieID;
	/**
	 * Opaque ARGB colour that marks the selected tab's text, while black resets the other tabs in
	 * clearView.
	 */
	int orange_red = 0xffff7d27;
	int black = 0xff000000;
	/**
	 * Last page number the server reported. It starts at 0, so the first loadTask asks for page 1.
	 */
	int currentPageNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myorder_activity);
		context = this;
		dialog = Loading_Dialog.createLoadingDialog(context);
		// getData must run before initView, because initView reads status to highlight a tab and
		// build the first URL.
		getData();
		initView();
	}

	/**
	 * 获取传递过来的参数值
	 */
	public void getData() {
		// The extra picks the starting tab: "" for all, "5", "2" or "3". Any other value
		// highlights no tab but is still sent as the filter.
		status = this.getIntent().getStringExtra("status");
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		target_name = (TextView) this.findViewById(R.id.target_name);
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		all_layout = (RelativeLayout) this.findViewById(R.id.all_layout);
		all_layout.setOnClickListener(this);
		all_text = (TextView) this.findViewById(R.id.all_text);
		all_line = this.findViewById(R.id.all_line);

		waitting_pay_layout = (RelativeLayout) this
				.findViewById(R.id.waitting_pay_layout);
		waitting_pay_layout.setOnClickListener(this);
		waitting_pay_text = (TextView) this.findViewById(R.id.waitting_pay_text);
		waitting_pay_line = this.findViewById(R.id.waitting_pay_line);

		waitting_export_layout = (RelativeLayout) this
				.findViewById(R.id.waitting_export_layout);
		waitting_export_layout.setOnClickListener(this);
		waitting_export_text = (TextView) this
				.findViewById(R.id.waitting_export_text);
		waitting_export_line = this
				.findViewById(R.id.waitting_export_line);

		waitting_import_layout = (RelativeLayout) this
				.findViewById(R.id.waitting_import_layout);
		waitting_import_layout.setOnClickListener(this);
		waitting_import_text = (TextView) this
				.findViewById(R.id.waitting_import_text);
		waitting_import_line = this
				.findViewById(R.id.waitting_import_line);

		target_name.setText(R.string.my_order);
		// Only the tab that matches the incoming status is highlighted. Every tab starts in its
		// layout default style, so nothing has to be cleared here.
		if (status.equals("")) {
			all_text.setTextColor(orange_red);
			all_line.setVisibility(View.VISIBLE);
		} else if (status.equals("5")) {
			waitting_pay_text.setTextColor(orange_red);
			waitting_pay_line.setVisibility(View.VISIBLE);
		} else if (status.equals("2")) {
			waitting_export_text.setTextColor(orange_red);
			waitting_export_line.setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			waitting_import_text.setTextColor(orange_red);
			waitting_import_line.setVisibility(View.VISIBLE);
		}
		this.pull = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
		initRefresh();
		myorder_null = (LinearLayout) this.findViewById(R.id.myorder_null);
		listView = (ListView) this.findViewById(R.id.order_list_view);
		// 初始化订单列表
		adapter = new MyOrder_Adapter(list_mode, context, cookieID);
		// The adapter gets list_mode before any data arrives, so the list starts empty and is
		// filled later by initData or refreshData.
		listView.setAdapter(adapter);
		// The loading dialog stays up until initData or refreshData cancels it. On first start
		// this loadTask and the refreshTask in onResume both request page 1.
		dialog.show();
		// 执行任务
		loadTask();
	}

	public void initRefresh() {
		// A pull-down reloads page 1 and a pull-up loads the next page. With no network, both end
		// the gesture right away with refreshFinish(1).
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {
					// A new handler is made on every pull. 0x147 comes from refreshData after a
					// successful reload, and 0x258 is the four-second limit, so the gesture ends
					// even if the task never returns.
					handlerRefresh = new Handler() {
						@Override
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
					// 执行刷新
					refreshTask();
					// 设置最大刷新时间为4秒
					handlerRefresh.sendEmptyMessageDelayed(0x258, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {
					// 0x123 comes from initData when a page arrived, and 0x234 when the request
					// failed, which ends the gesture with refreshFinish(1). 0x345 is the
					// four-second limit.
					handlerLoad = new Handler() {
						@Override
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
					// 执行加载
					loadTask();
					// 设置最大加载时间为4秒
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
	 * 创建两个handler,一个执行刷新后的操作,一个执行加载更多时候的操作
	 */
	Handler handlerRefresh;
	/**
	 * Stays null until the first pull-up, so the page loaded from initView sends no finish
	 * message.
	 */
	Handler handlerLoad;

	/**
	 * 执行加载任务
	 */
	public void loadTask() {
		// 初始化数据
		String url = "http://api.shop.example/intf/app/myorder.jsp?pageSize=12&"
				+ connect(cookieID, currentPageNo + 1, status);
		// A new AsyncTask is made per call, because an AsyncTask instance can be executed only
		// once.
		MyOrderTask myOrderTask = new MyOrderTask();
		myOrderTask.execute(url);
	}
	
	/**
	 * 执行刷新任务
	 */
	public void refreshTask(){
		// 初始化数据
		String url = "http://api.shop.example/intf/app/myorder.jsp?pageSize=12&"
				+ connect(cookieID, 1, status);
		// Always asks for page 1 with the current status filter. Its result replaces the list, not
		// appends to it.
		RefreshMyOrderTask myOrderTask = new RefreshMyOrderTask();
		myOrderTask.execute(url);
	}

	/**
	 * Shared with the adapter. initData appends to it and refreshData clears and refills it.
	 */
	private List<MyOrder_Mode> list_mode = new ArrayList<MyOrder_Mode>();

	/**
	 * 初始化数据
	 */
	public void initData(List<MyOrder_Mode> result_list_mode) {
		// The dialog is cancelled on every result, success or failure.
		dialog.cancel();
		// The empty page is shown only if the list is still empty after an empty or failed page.
		// For example, a failed page 3 with 24 rows already loaded leaves the list visible.
		if (result_list_mode != null && result_list_mode.size() != 0) {
			// 首先隐藏掉缺省的通用缺省页
			myorder_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
		} else {
			// 首先判断是否有网络连接,如果没有网络连接,提示网络好像有问题~
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "亲,网络不佳哦~", 2).show();
			}
			// 如果是空的话首先加载通用缺省页
			if (list_mode.size() == 0) {
				myorder_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		}
		// A null result makes addAll throw, and the empty catch then skips the notify, so the list
		// stays unchanged.
		try {
			// 尝试添加模型到list_mode
			list_mode.addAll(result_list_mode);
			// 首先通知数据集改变
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		// 当前有数据或者没有订单
		if (result_list_mode != null) {
			// 设置延时0秒执行(相当于直接执行了)
			if (handlerLoad != null) {
				handlerLoad.sendEmptyMessageDelayed(0x123, 0);
			}
		} else if (result_list_mode == null) {
			// 设置延时0秒执行(相当于直接执行了)
			if (handlerLoad != null) {
				// A null result means the request or parsing failed, while an empty list means the
				// server returned no orders. Only the null case reports failure to the load-more
				// gesture.
				handlerLoad.sendEmptyMessageDelayed(0x234, 0);
			}
		}
	}

	public void refreshData(List<MyOrder_Mode> result_list_mode) {
		// Unlike initData, an empty or failed refresh always shows the empty page, because the
		// list is about to be cleared.
		dialog.cancel();
		if (result_list_mode != null && result_list_mode.size() != 0) {
			// 首先隐藏掉缺省的通用缺省页
			myorder_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
		} else {
			// 首先判断是否有网络连接,如果没有网络连接,提示网络好像有问题~
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "亲,网络不佳哦~", 2).show();
			}
			// 首先加载通用缺省页,因为刷新后是空的
			myorder_null.setVisibility(View.VISIBLE);
			pull.setVisibility(View.GONE);
		}
		// clear runs before addAll, so on a null result the list stays empty and the adapter is
		// not notified.
		try {
			// 移除所有的
			list_mode.clear();
			listView.setVisibility(View.GONE);
			// 添加下一页的
			list_mode.addAll(result_list_mode);
			// 首先通知数据集改变
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		// Shown again whether or not the refill succeeded.
		listView.setVisibility(View.VISIBLE);
		// 设置延时1.2秒操作
		if (handlerRefresh != null) {
			// The refresh gesture is held open 1.2 seconds after the data arrives, unless the
			// four-second limit fires first.
			handlerRefresh.sendEmptyMessageDelayed(0x147, 1200);
		}
	}

	/**
	 * 拼接url的查询参数
	 * 
	 * @param cookieID
	 * @param pageNo
	 * @param status
	 * @return
	 */
	public String connect(String cookieID, int pageNo, String status) {
		// Builds the query from the parameters. For example, cookieID "abc", pageNo 2 and status
		// "5" give "pageNo=2&md5Value=abc&status=5", and status "" adds no status parameter.
		String url = "";
		url += "pageNo=" + pageNo;
		url += "&md5Value=" + cookieID;
		if (!status.equals("")) {
			url += "&status=" + status;
		}
		return url;
	}

	@Override
	protected void onResume() {
		// Runs on first start and on every return to the activity, so the list is reloaded from
		// page 1 each time it comes to the front.
		super.onResume();
		// 首先判断是否有网络连接,如果没有网络连接,提示网络好像有问题~
		if (!NetWorkUtil.isNetworkConnected(context)) {
			Toast.makeText(context, "亲,网络不佳哦~", 2).show();
		} else {
			// 展示dialog
			dialog.show();
			// 执行刷新任务
			refreshTask();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving its activity.
		dialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.all_layout:
			// Each tab first resets all four tabs, then highlights itself and sets status before
			// refreshTask, because refreshTask reads status when it builds the URL.
			clearView();
			all_text.setTextColor(orange_red);
			all_line.setVisibility(View.VISIBLE);
			status = "";
			// 展示dialog
			dialog.show();
			// 执行刷新任务
			refreshTask();
			break;
		case R.id.waitting_pay_layout:
			clearView();
			waitting_pay_text.setTextColor(orange_red);
			waitting_pay_line.setVisibility(View.VISIBLE);
			status = "5";
			// 展示dialog
			dialog.show();
			// 执行刷新任务
			refreshTask();
			break;
		case R.id.waitting_export_layout:
			clearView();
			waitting_export_text.setTextColor(orange_red);
			waitting_export_line.setVisibility(View.VISIBLE);
			status = "2";
			// 展示dialog
			dialog.show();
			// 执行刷新任务
			refreshTask();
			break;
		case R.id.waitting_import_layout:
			clearView();
			waitting_import_text.setTextColor(orange_red);
			waitting_import_line.setVisibility(View.VISIBLE);
			status = "3";
			// 展示dialog
			dialog.show();
			// 执行刷新任务
			refreshTask();
			break;
		default:
			break;
		}
	}

	/**
	 * 清空背景设置为初始状态
	 */
	public void clearView() {
		// Returns all four tabs to black text with hidden underlines.
		all_text.setTextColor(black);
		all_line.setVisibility(View.GONE);
		waitting_pay_text.setTextColor(black);
		waitting_pay_line.setVisibility(View.GONE);
		waitting_export_text.setTextColor(black);
		waitting_export_line.setVisibility(View.GONE);
		waitting_import_text.setTextColor(black);
		waitting_import_line.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据的异步类
	 * 
	 */
	class MyOrderTask extends AsyncTask<String, Integer, List<MyOrder_Mode>> {
		@Override
		protected List<MyOrder_Mode> doInBackground(String... params) {
			List<MyOrder_Mode> mode = null;
			// Any exception here, such as a missing JSON key or a network error from the GET,
			// drops the whole page and returns null.
			try {
				mode = new ArrayList<MyOrder_Mode>();
				String url = params[0];
				String res = HttpUtil_.get(url);
				// An empty response string also gives null, so initData treats it the same as a
				// failure.
				if (res.equals("")) {
					mode = null;
				} else {
					// The response is expected to have a "pageNo" integer and an "orders" array.
					// Each order has id, number, pay type, total fee, status, creation date and a
					// "products" array.
					JSONObject jsonObject = new JSONObject(res);
					JSONArray jsonArray = jsonObject.getJSONArray("orders");
					// 设置当前页是多少
					currentPageNo = jsonObject.getInt("pageNo");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// 订单id
						int orderId = obj.getInt("orderId");
						// 订单编号
						String orderNo = obj.getString("orderNo");
						// 支付类型
						int payType = obj.getInt("payType");
						// 总花费
						String totalFee = obj.getString("totalFee");
						// 状态
						int status = obj.getInt("status");
						// 订单创建日期
						String ceateDate = obj.getString("createDate");

						// Each product's id, name, cover, per-item fee and quantity become one
						// MyOrder_Item_Mode, kept in the order the products appear in the array.
						JSONArray obj_array = obj.getJSONArray("products");
						List<MyOrder_Item_Mode> item_mode = new ArrayList<MyOrder_Item_Mode>();
						for (int j = 0; j < obj_array.length(); j++) {
							JSONObject item = obj_array.getJSONObject(j);
							// 商品id
							int productId = item.getInt("productId");
							// 商品名
							String name = item.getString("name");
							// 商品封面图
							String cover = item.getString("cover");
							// 每件商品花费
							String itemFee = item.getString("itemFee");
							// 商品数量
							int itemQuantity = item.getInt("itemQuantity");
							MyOrder_Item_Mode itemMode = new MyOrder_Item_Mode();
							itemMode.setCover(cover);
							itemMode.setItemFee(itemFee);
							itemMode.setItemQuantity(itemQuantity);
							itemMode.setProductId(productId);
							itemMode.setName(name);
							item_mode.add(itemMode);
						}
						// The local status here is the order's own status from the server and
						// hides the activity's status filter field.
						MyOrder_Mode orderItem = new MyOrder_Mode();
						orderItem.setCreateDate(ceateDate);
						orderItem.setOrderId(orderId);
						orderItem.setOrderNo(orderNo);
						orderItem.setPayType(payType);
						orderItem.setStatus(status);
						orderItem.setTotalFee(totalFee);
						orderItem.setMode(item_mode);
						mode.add(orderItem);
					}
				}
			} catch (Exception e) {
				mode = null;
			}
			return mode;
		}

		@Override
		protected void onPostExecute(List<MyOrder_Mode> result) {
			// onPostExecute runs on the main thread, so initData can touch the views and
			// list_mode.
			super.onPostExecute(result);
			// 初始化数据
			initData(result);
		}
	}
	
	/**
	 * Parses the response the same way as MyOrderTask, including setting currentPageNo, but hands
	 * the result to refreshData, which replaces the list.
	 */
	class RefreshMyOrderTask extends AsyncTask<String, Integer, List<MyOrder_Mode>> {
		@Override
		protected List<MyOrder_Mode> doInBackground(String... params) {
			List<MyOrder_Mode> mode = null;
			try {
				mode = new ArrayList<MyOrder_Mode>();
				String url = params[0];
				String res = HttpUtil_.get(url);
				if (res.equals("")) {
					mode = null;
				} else {
					JSONObject jsonObject = new JSONObject(res);
					JSONArray jsonArray = jsonObject.getJSONArray("orders");
					// 设置当前页是多少
					currentPageNo = jsonObject.getInt("pageNo");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// 订单id
						int orderId = obj.getInt("orderId");
						// 订单编号
						String orderNo = obj.getString("orderNo");
						// 支付类型
						int payType = obj.getInt("payType");
						// 总花费
						String totalFee = obj.getString("totalFee");
						// 状态
						int status = obj.getInt("status");
						// 订单创建日期
						String ceateDate = obj.getString("createDate");

						JSONArray obj_array = obj.getJSONArray("products");
						List<MyOrder_Item_Mode> item_mode = new ArrayList<MyOrder_Item_Mode>();
						for (int j = 0; j < obj_array.length(); j++) {
							JSONObject item = obj_array.getJSONObject(j);
							// 商品id
							int productId = item.getInt("productId");
							// 商品名
							String name = item.getString("name");
							// 商品封面图
							String cover = item.getString("cover");
							// 每件商品花费
							String itemFee = item.getString("itemFee");
							// 商品数量
							int itemQuantity = item.getInt("itemQuantity");
							MyOrder_Item_Mode itemMode = new MyOrder_Item_Mode();
							itemMode.setCover(cover);
							itemMode.setItemFee(itemFee);
							itemMode.setItemQuantity(itemQuantity);
							itemMode.setProductId(productId);
							itemMode.setName(name);
							item_mode.add(itemMode);
						}
						MyOrder_Mode orderItem = new MyOrder_Mode();
						orderItem.setCreateDate(ceateDate);
						orderItem.setOrderId(orderId);
						orderItem.setOrderNo(orderNo);
						orderItem.setPayType(payType);
						orderItem.setStatus(status);
						orderItem.setTotalFee(totalFee);
						orderItem.setMode(item_mode);
						mode.add(orderItem);
					}
				}
			} catch (Exception e) {
				// On failure currentPageNo may already hold the new page number if the error came
				// after it was read.
				mode = null;
			}
			return mode;
		}

		@Override
		protected void onPostExecute(List<MyOrder_Mode> result) {
			// Replaces the list contents and schedules the end of the pull-down gesture.
			super.onPostExecute(result);
			// 初始化数据
			refreshData(result);
		}
	}
}
