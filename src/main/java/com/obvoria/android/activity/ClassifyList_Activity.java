/*
 * Shows a paged product list filtered by category, brand, price range and status, and lets the
 * user re-sort it or open a filter screen. Queries come from connect(), whose string is fetched
 * and parsed by one of three AsyncTasks: ProductTask appends the next page, RefreshProductTask
 * replaces the list with page 1, and ChoiceTask replaces the list after a sort or filter change.
 * Each task's result goes on the UI thread to initData, refreshData or choicResult. Those methods
 * fill list_mode, toggle the empty-state layout and post messages to handlerLoad or
 * handlerRefresh, which end the pull gesture. currentPageNo and the filter fields are shared state
 * that every request reads.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.mode.ProductList_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.refresh.PullToRefreshLayout;
import com.obvoria.layout.view.Loading_Dialog;
import com.obvoria.view.adapter.ProductList_Adapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ClassifyList_Activity extends Activity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed, including inside the
	 * anonymous listeners.
	 */
	private Context context;
	// 当前页
	int currentPageNo = 0;

	// UI
	// 默认
	private RelativeLayout default_layout;
	private TextView default_text;
	private View default_line;
	// 销量
	private RelativeLayout sale_laoyut;
	private TextView sale_text;
	private View sale_line;
	// 价格
	private RelativeLayout price_layout;
	private TextView price_text;
	private View price_line;
	// 最新
	private RelativeLayout newest_layout;
	private TextView newest_text;
	private View newest_line;

	private ImageView imageView_icon;
	private ListView listView;
	// 加载状态
	private PullToRefreshLayout pull;
	// 返回按钮
	private ImageView image_back;
	private Button re_loading;

	private TextView import_text;
	private ImageView search_image;

	// 加载判断
	private LinearLayout productlist_null;
	// 列表
	private List<ProductList_Mode> list_mode = new ArrayList<ProductList_Mode>();
	/**
	 * Built in onCreate from list_mode; every result handler changes list_mode and then calls
	 * notifyDataSetChanged on this adapter.
	 */
	ProductList_Adapter adapter;
	// 加载对话框
	private Dialog dialog;

	// 当前数量变色标志
	// 默认为一
	private static final int NUM_ONE = 1;
	// 默认为二
	private static final int NUM_TWO = 2;
	// 默认为三
	private static final int NUM_THREE = 3;
	/**
	 * Alternates between NUM_ONE and NUM_TWO on each price-tab tap to choose the sortType. It is
	 * not reset when another tab is chosen, so a later price tap continues the alternation.
	 */
	private int currentNum = NUM_ONE;

	//筛选
	private ImageView screen_image;
	
	// 判断访问条件
	String keyword = "";
	/**
	 * Filter values sent by connect(); null or empty values are left out of the query, so missing
	 * intent extras simply mean no filter.
	 */
	String Category = "";
	String brandId = "";
	// 排序
	String sortType = "";
	String optionIds = "";
	String priceFrom = "";
	String priceTo = "";
	/**
	 * Read from NetWorkUtil.getimei in onCreate and sent with every request.
	 */
	String deviceNo = "";
	String status = "";


	// 刷新 加载判断
	Handler handlerLoad;
	/**
	 * Both handlers are replaced on each pull gesture; until the first gesture they stay null and
	 * the result handlers skip posting to them.
	 */
	Handler handlerRefresh;

	// 橙色
	int orange_red = 0xffff7d27;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_fragment_class);
		context = this;
		dialog = Loading_Dialog.createLoadingDialog(context);
		// 设置适配器
		adapter = new ProductList_Adapter(context, list_mode);
		// 获取手机IMEI号
		deviceNo = NetWorkUtil.getimei(context);
		// The extras are read before initView because initView starts the first load, which reads
		// these fields through connect().
		try {
			Category = getIntent().getStringExtra("category");
		} catch (Exception e) {
		}
		try {
			status = getIntent().getStringExtra("status");
		} catch (Exception e) {
		}
		brandId = getIntent().getStringExtra("brandId");
		priceFrom = getIntent().getStringExtra("priceFrom");
		priceTo = getIntent().getStringExtra("priceTo");
		// 控件初始化
		initView();
	}

	/**
	 * 初始化 控件
	 * */
	public void initView() {
		// 返回按钮
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		search_image = (ImageView) findViewById(R.id.search_image);
		search_image.setOnClickListener(this);
	    import_text=(TextView)findViewById(R.id.import_text);
	    import_text.setOnClickListener(this);
		screen_image =(ImageView)findViewById(R.id.screen_image);
		screen_image.setOnClickListener(this);
		// 默认
		default_layout = (RelativeLayout) findViewById(R.id.default_layout);
		default_layout.setOnClickListener(this);
		default_text = (TextView) findViewById(R.id.default_text);
		default_line = findViewById(R.id.default_line);
		// 销量
		sale_laoyut = (RelativeLayout) findViewById(R.id.sale_layout);
		sale_laoyut.setOnClickListener(this);
		sale_text = (TextView) findViewById(R.id.sale_text);
		sale_line = findViewById(R.id.sale_line);
		// 价格
		price_layout = (RelativeLayout) findViewById(R.id.price_layout);
		price_layout.setOnClickListener(this);
		price_text = (TextView) findViewById(R.id.price_text);
		price_line = findViewById(R.id.price_line);
		// 排序图标
		imageView_icon = (ImageView) findViewById(R.id.imageview_icon);
		// 最新
		newest_layout = (RelativeLayout) findViewById(R.id.newest_layout);
		newest_layout.setOnClickListener(this);
		newest_text = (TextView) findViewById(R.id.newest_text);
		newest_line = findViewById(R.id.newest_line);
		
		// Must be assigned before initRefresh, which attaches the listener to it.
		pull = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// 刷新监听
		initRefresh();
		
		// 列表没有数据没有网络的显示
		productlist_null = (LinearLayout) findViewById(R.id.productlist_null);
		re_loading = (Button) findViewById(R.id.re_loading);
		re_loading.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.content_productlist_view);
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
				// position indexes list_mode directly, so the list shown must stay in the same
				// order as list_mode; the id is sent as a string.
				mIntent.putExtra("productId", list_mode.get(position)
						.getProductId() + "");
				startActivity(mIntent);
			}
		});
		// 加载对话框
		dialog.show();
		// 线程重新加载
		loadTask();

	}

	/**
	 * 刷新 监听
	 * */

	public void initRefresh() {
		// 有加载也有下拉刷新
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Network state is checked first; when offline, the refresh ends at once with code
				// 1 and no request is made.
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerRefresh = new Handler() {
						public void handleMessage(Message msg) {
							// Either message ends the refresh with 0: 327 comes from refreshData
							// after a successful result, and 600 is the 4-second fallback posted
							// below. Whichever arrives first ends the gesture.
							if (msg.what == 327) {
								// 加载完需要更新
								pullToRefreshLayout
										.refreshFinish(0);
							} else if (msg.what == 600) {
								// 超时后结束刷新
								pullToRefreshLayout
										.refreshFinish(0);
							}

						}
					};
					refreshTask();
					// Fallback so the spinner stops even if the task returns an empty or failed
					// result, since refreshData posts nothing in that case.
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);

				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout
							.refreshFinish(1);
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Same pattern as onRefresh, but for the next page, using handlerLoad and message
				// codes 291, 564 and 837.
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerLoad = new Handler() {
						public void handleMessage(Message msg) {
							// 291 and 837 end loading with 0, and 564 ends it with 1. Code 837 is
							// posted below after 4000 ms, and initData posts 291 at once when a
							// page with items arrives.
							if (msg.what == 291) {
								// 加载完需要更新
								pullToRefreshLayout
										.refreshFinish(0);
							} else if (msg.what == 564) {
								// 没有更多数据
								pullToRefreshLayout
										.refreshFinish(1);
							} else if (msg.what == 837) {
								// 超时后结束加载
								pullToRefreshLayout
										.refreshFinish(0);
							}

						}
					};
					loadTask();
					handlerLoad.sendEmptyMessageDelayed(837, 4000);

				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接",
							2).show();
					pullToRefreshLayout
							.refreshFinish(1);
				}

			}
		});
	}

	/**
	 * 加载网络任务
	 * */

	public void loadTask() {
		// Requests the page after the last one the server reported. For example, after page 1 has
		// loaded, currentPageNo is 1 and this asks for pageNo=2.
		String connect = connect(currentPageNo + 1, keyword, Category, brandId,
				sortType, optionIds, priceFrom, priceTo, status);
		// 创建异步线程
		ProductTask task = new ProductTask();
		// 执行异步线程并传递参数
		task.execute(connect);
	}

	/**
	 * 下拉刷新 网络任务
	 * */

	public void refreshTask() {
		// Always asks for page 1 with the current filters and sort; the response's pageNo then
		// resets currentPageNo.
		String connect = connect(1, keyword, Category, brandId, sortType, optionIds,
				priceFrom, priceTo, status);
		// 创建异步线程
		RefreshProductTask task = new RefreshProductTask();
		// 执行异步线程并传递参数
		task.execute(connect);
	}

	/**
	 * 加载后跟新数据
	 * */
	public void initData(List<ProductList_Mode> result) {
		// 跟新UI,加载数据
		dialog.cancel();
		// An empty or failed page keeps the rows already shown. The empty-state layout replaces
		// the list only when nothing has been loaded at all.
		if (result == null || result.size() == 0) {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			if (list_mode.size() == 0) {
				productlist_null.setVisibility(View.VISIBLE);
				pull.setVisibility(View.GONE);
			}
		} else {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);

			try {
				// Appends rather than replaces, which is what makes load-more accumulate pages.
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}

			// 给加载监听传递判断
			if (result != null) {
				// A non-empty page ends the load-more gesture immediately, ahead of the 4-second
				// fallback.
				if (handlerLoad != null) {

					handlerLoad.sendEmptyMessageDelayed(291, 0);
					
				}

			} else if (result == null) {
				// 所有内容加载完毕
				if (handlerLoad != null) {
					handlerLoad.sendEmptyMessageDelayed(564, 0);
				}

			}

		}
	}

	/**
	 * 下拉后跟新数据
	 */
	public void refreshData(List<ProductList_Mode> result) {
		// 跟新UI,加载数据
		dialog.cancel();
		// On an empty or failed refresh the old rows stay and no message is posted, so the
		// 4-second fallback in onRefresh ends the gesture.
		if (result == null || result.size() == 0) {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
		} else {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			try {
				// The list is cleared only once a non-empty result is in hand, so replacement
				// happens in one step; the ListView is hidden around the swap.
				list_mode.clear();
				listView.setVisibility(View.GONE);
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			listView.setVisibility(View.VISIBLE);

			if (handlerRefresh != null) {
				// Delayed 1200 ms before the refresh header is finished.
				handlerRefresh.sendEmptyMessageDelayed(327, 1200);
			}
		}

	}

	/**
	 * 通过异步线程解析数据 加载下一页数据
	 * */
	class ProductTask extends AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			try {
				List<ProductList_Mode> list = new ArrayList<ProductList_Mode>();
				// params[0] is the query string from connect(); it is appended to a fixed path
				// that already carries pageSize=12.
				String connect = params[0];
				String path = "http://www.shop.example/intf/app/list.jsp?pageSize=12&"
						+ connect;
				// 获得网络请求返回结果
				String getResult = HttpUtil_.get(path);
				// A null or empty body yields null rather than an empty list, and initData treats
				// both the same way.
				if (getResult == null || getResult.equals("")) {
					return null;
				}
				JSONObject object = new JSONObject(getResult);
				JSONArray array = object.getJSONArray("products");
				// Written on the background thread. The next loadTask reads this value, so a
				// request that fails here leaves the page counter unchanged.
				currentPageNo = object.getInt("pageNo");
				// Each product must carry all five keys. A missing key or wrong type throws, and
				// the whole page becomes null through the catch.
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
				return list;
			} catch (Exception e) {
			}

			// Reached after any exception in parsing or in the request, so failures show up as a
			// null result.
			return null;
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			// 传递加载网络数据
			initData(result);
		}
	}

	/**
	 * 通过异步线程解析数据
	 * 加载第一页数据
	 * */
	class RefreshProductTask extends
			AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			try {
				List<ProductList_Mode> list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String path = "http://www.shop.example/intf/app/list.jsp?pageSize=12&"
						+ connect;
				// 获得网络请求返回结果

				String getResult = HttpUtil_.get(path);
				if (getResult == null || getResult.equals("")) {
					return null;
				}
				JSONObject object = new JSONObject(getResult);
				JSONArray array = object.getJSONArray("products");
				// Same parsing as ProductTask; only onPostExecute differs, sending the list to
				// refreshData so it replaces the rows instead of appending.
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
				return list;
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			// 传递加载网络数据
			refreshData(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 拼接字符串
	 * */
	public String connect(int pageNo, String keyword, String Category,
			String brandId, String sortType, String optionIds,
			String priceFrom, String priceTo, String status) {

		// pageNo and deviceNo are always present, and every other parameter is added only when
		// non-empty. Example: pageNo 1, Category "12", sortType "1" and the rest empty give
		// "pageNo=1&deviceNo=<imei>&categoryId=12&sortType=1".
		String data = "";
		data += "pageNo=" + pageNo;
		data = data + "&" + "deviceNo=" + deviceNo;

		if (!TextUtils.isEmpty(keyword)) {
			// Only keyword is URI-encoded; the other values are appended as given.
			data = data + "&" + "keyword" + "=" + Uri.encode(keyword);
		}
		if (!TextUtils.isEmpty(Category)) {
			data = data + "&" + "categoryId" + "=" + Category;
		}
		if (!TextUtils.isEmpty(brandId)) {
			data = data + "&" + "brandId" + "=" + brandId;
		}
		if (!TextUtils.isEmpty(sortType)) {
			data = data + "&" + "sortType" + "=" + sortType;
		}
		if (!TextUtils.isEmpty(priceFrom)) {
			data = data + "&" + "priceFrom" + "=" + priceFrom;
		}
		if (!TextUtils.isEmpty(priceTo)) {
			data = data + "&" + "priceTo" + "=" + priceTo;
		}
		if (!TextUtils.isEmpty(optionIds)) {
			data = data + "&" + "optionIds" + "=" + optionIds;
		}
		if (!TextUtils.isEmpty(status)) {
			data = data + "&" + "status" + "=" + status;
		}
		return data;

	}

	/*
	 * 获取到筛选后的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 matches the startActivityForResult call for the filter screen in onClick.
		case 2:
			// Result code 1 means the filter screen returned values. The three extras replace
			// brandId and the price range, and any of them may be null, which drops that parameter
			// from the query.
			if (resultCode == 1) {
				// 成功
				brandId = data.getStringExtra("brandId");
				priceFrom = data.getStringExtra("price_lowest");
				priceTo = data.getStringExtra("price_highest");
				// Applying a filter also resets the sort to the default tab (sortType "1") and
				// reloads from page 1.
				clearView();
				default_text.setTextColor(orange_red);
				default_line.setVisibility(View.VISIBLE);
				sortType = "1";
				choiceTask();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		// 网络加载
		case R.id.re_loading:
			// Retry from the empty-state button goes through refreshTask. handlerRefresh may still
			// be null here, and refreshData checks for that.
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				dialog.show();
				refreshTask();
			}
			break;

		case R.id.image_back:
			finish();
			break;
			
		case R.id.import_text:
			Intent searIntent = new Intent();
			String searname = context.getPackageName();
			ComponentName searcomp = new ComponentName(searname,
					"com.obvoria.android.activity.SearchActivity");
			searIntent.setComponent(searcomp);
			startActivity(searIntent);
			// The search screen replaces this one, so back navigation from search does not return
			// here.
			finish();
			break;
			
		case R.id.screen_image:
			Intent mIntent=new Intent();
			String name=context.getPackageName();
			ComponentName comp=new ComponentName(name, "com.obvoria.android.activity.Screen_Activity");
			mIntent.setComponent(comp);
			mIntent.putExtra("category", Category);
			// Passes the current category so the filter screen can scope its options; results come
			// back through onActivityResult with request code 2.
			startActivityForResult(mIntent, 2);
			break;

		case R.id.default_layout:
			// 默认一号变色
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				clearView();
				default_text.setTextColor(orange_red);
				default_line.setVisibility(View.VISIBLE);
				sortType = "1";
				choiceTask();
			}
			break;

		case R.id.sale_layout:
			// 销量变色
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				clearView();
				sale_text.setTextColor(orange_red);
				sale_line.setVisibility(View.VISIBLE);
				sortType = "2";
				choiceTask();
			}
			break;

		case R.id.price_layout:
			// 价格
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				clearView();
				price_text.setTextColor(orange_red);
				price_line.setVisibility(View.VISIBLE);
				/*
				 * 标志位 默认为1，每次点击在 1 和 2 之间切换升序与降序
				 */
				if (currentNum == NUM_ONE) {
					// 切换图标，图标变换
					imageView_icon.setImageResource(R.drawable.icon_up);
					// 从第NUM_ONE到第NUM_TWO
					sortType = "4";

					// First tap (and every odd tap) sends sortType "4" with the up icon; the next
					// sends "3" with the down icon. clearView above has just set the icon to
					// default, so one of these two branches always replaces it.
					currentNum = NUM_TWO;
					choiceTask();
				} else if (currentNum == NUM_TWO) {
					// 切换图标

					// 从第NUM_Two到第NUM_ONE
					currentNum = NUM_ONE;
					// The icon is set after clearView reset it, so the arrow reflects the new
					// direction.
					imageView_icon.setImageResource(R.drawable.icon_down);
					sortType = "3";
					choiceTask();

				}

			}

			break;

		case R.id.newest_layout:
			// 最新
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			} else {
				clearView();
				newest_text.setTextColor(orange_red);
				newest_line.setVisibility(View.VISIBLE);
				sortType = "5";
				choiceTask();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 点击全部没有高亮
	 * */
	public void clearView() {
		// Resets all four tabs to black with no underline and restores the neutral sort icon; each
		// tab handler then highlights only its own tab.
		int black = getResources().getColor(R.color.black);
		default_text.setTextColor(black);
		default_line.setVisibility(View.GONE);
		sale_text.setTextColor(black);
		sale_line.setVisibility(View.GONE);
		price_text.setTextColor(black);
		price_line.setVisibility(View.GONE);
		newest_text.setTextColor(black);
		newest_line.setVisibility(View.GONE);
		imageView_icon.setImageResource(R.drawable.icon_default);

	}

	/*
	 * 选择条件 加载
	 */
	public void choiceTask() {
		// The loading dialog is shown here and cancelled in choicResult, which is reached for both
		// success and failure.
		dialog.show();
		String connect = connect(1, keyword, Category, brandId, sortType, optionIds,
				priceFrom, priceTo, status);
		ChoiceTask task = new ChoiceTask();
		task.execute(connect);
	}

	public void choicResult(List<ProductList_Mode> result) {
		// 跟新UI,加载数据
		dialog.cancel();
		// Unlike initData, an empty result after a sort or filter change always shows the
		// empty-state layout, even if rows were shown before, because the old rows no longer match
		// the criteria.
		if (result == null || result.size() == 0) {
			if (!NetWorkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不佳哦~", 2).show();
			}
			// 适当提示加载数据没有
			productlist_null.setVisibility(View.VISIBLE);
			pull.setVisibility(View.GONE);
		} else {
			productlist_null.setVisibility(View.GONE);
			pull.setVisibility(View.VISIBLE);
			// 重新添加
			try {
				
				// Replaces the list with page 1 of the new criteria; currentPageNo was reset from
				// the response, so load-more continues from there.
				list_mode.clear();
				listView.setVisibility(View.GONE);
				list_mode.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			listView.setVisibility(View.VISIBLE);

		}
	}

	/*
	 * 选择条件的加载
	 */
	class ChoiceTask extends AsyncTask<String, Integer, List<ProductList_Mode>> {

		@Override
		protected List<ProductList_Mode> doInBackground(String... params) {
			try {
				List<ProductList_Mode> list = new ArrayList<ProductList_Mode>();
				String connect = params[0];
				String path = "http://www.shop.example/intf/app/list.jsp?pageSize=12&"
						+ connect;
				// 获得网络请求返回结果

				String getResult = HttpUtil_.get(path);
				if (getResult == null || getResult.equals("")) {
					return null;
				}
				JSONObject object = new JSONObject(getResult);
				JSONArray array = object.getJSONArray("products");
				// Same request and parsing as the other two tasks; the result goes to choicResult.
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
				return list;
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<ProductList_Mode> result) {
			super.onPostExecute(result);
			choicResult(result);
		}
	}

}
