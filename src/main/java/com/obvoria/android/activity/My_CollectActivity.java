/*
 * Shows the user's favourites list from the server, with an edit mode for deleting checked
 * entries, a select-all checkbox and pull-to-refresh. Background threads do the HTTP GETs and post
 * Messages to My_CollectHandler, which runs on the main thread: what=1 after an uncollect request,
 * 2 with a parsed list, and 3 when the list fetch fails. list_mode backs the adapter, and
 * checkItem is rebuilt from its checked flags by getChoice. Num tracks the edit state, and status
 * carries a delete result from the delete thread to the handler.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.adapter.MyCollect_Adapter;
import com.obvoria.android.alipay.MyListener;
import com.obvoria.android.mode.Collect;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.refresh.PullToRefreshLayout;
import com.obvoria.layout.view.Loading_Dialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏夹Activity
 */
public class My_CollectActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	Dialog dialog; // 对话框
	private ListView collect_list_view; // listView
	private ImageView collect_back; // 返回
	private MyCollect_Adapter adapter; // 作用于listview
	private List<Collect> list_mode = new ArrayList<Collect>(); // 接收JSON解析的对象
	private CheckBox delete_choice_image; // 全选图标
	private TextView delete_textview; // 全选
	private LinearLayout linearlayout2;
	private TextView collect_edit; // 编辑
	Handler handlerRefresh, handlerLoad;
	private PullToRefreshLayout pull;
	private Context context;
	private CheckBox item_choice;
	/**
	 * Written by MyCanCollectThread and read by the handler for what=1; 1 means the server
	 * accepted the delete, and an exception sets it to 0.
	 */
	int status;
	private List<Collect> checkItem = new ArrayList<Collect>();// 选中的收藏项集合
	/**
	 * 1 means normal mode with the button reading 编辑; 2 means edit mode with checkboxes shown and
	 * the button reading 删除.
	 */
	private int Num = 1;// 标记值

	/**
	 * Scratch value: each MyCanCollectThread copies it into its own field when it is constructed.
	 */
	int FavorId;
	My_CollectHandler my_CollectHandler;
	My_CollectThread my_CollectThread;

	/**
	 * Fires on every adapter.notifyDataSetChanged(), so checkItem and the select-all box stay in
	 * step with the rows without each caller updating them.
	 */
	private DataSetObserver sumObserver = new DataSetObserver() {
		// 监听数据集的改变
		public void onInvalidated() {
		};

		// 当数据集的数据改变时，改变全选按钮状态
		public void onChanged() {
			getChoice();
			if (isAllSelected()) {
				// 如果所有的都是选中状态，则说全选按钮是选中状态
				delete_choice_image.setBackgroundResource(R.drawable.choice);
			} else {
				delete_choice_image
						.setBackgroundResource(R.drawable.not_choice);
			}
			delete_choice_image.setChecked(isAllSelected());
			super.onChanged();
		};
	};
	/**
	 * Read once when the activity object is constructed, so a later change to
	 * MainApplication.cookieID is not seen here; both requests send it as a query parameter.
	 */
	String md5Value = MainApplication.cookieID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);
		context = My_CollectActivity.this;
		dialog = Loading_Dialog.createLoadingDialog(context);
		findByid(); // 以id形式得到控件

	}

	/**
	 * Starts the first fetch before the views are looked up. This works because the handler is
	 * created on the main thread, and its messages are only handled after onCreate returns and
	 * every view field has been assigned.
	 */
	private void findByid() {
		dialog.show();
		my_CollectHandler = new My_CollectHandler();
		my_CollectThread = new My_CollectThread();
		my_CollectThread.start();
		adapter = new MyCollect_Adapter(My_CollectActivity.this, list_mode);
		adapter.setItemCheckedListener(this);// 绑定监听器
		// Unregistered in onDestroy.
		adapter.registerDataSetObserver(sumObserver);
		item_choice = (CheckBox) findViewById(R.id.item_choice);

		linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
		delete_textview = (TextView) findViewById(R.id.delete_textviews);
		delete_textview.setOnClickListener(this);
		delete_choice_image = (CheckBox) findViewById(R.id.delete_choice_image_s);
		delete_choice_image.setOnClickListener(this);
		collect_back = (ImageView) findViewById(R.id.collect_back);
		collect_back.setOnClickListener(this);
		collect_edit = (TextView) findViewById(R.id.collect_edit);
		collect_edit.setText("编辑");
		collect_edit.setOnClickListener(this);
		collect_list_view = (ListView) findViewById(R.id.collect_list_view);
		collect_list_view.setAdapter(adapter);
		pull = (PullToRefreshLayout) findViewById(R.id.collcet_refresh_view);
		pull.setOnRefreshListener(new MyListener());
		initRefresh();
		collect_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	/**
	 * 頁面刷新
	 */
	public void initRefresh() {
		// Refresh refetches the list; load-more makes no request. Each ends the pull animation
		// from a delayed message, and without a network it finishes at once with refreshFinish(1).
		pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerRefresh = new Handler() {

						@Override
						public void handleMessage(android.os.Message msg) {
							if (msg.what == 327) {
								pullToRefreshLayout.refreshFinish(0);
							} else if (msg.what == 600) {
								pullToRefreshLayout.refreshFinish(0);
							}

						}
					};
					// My_CollectThread also posts 600 to handlerRefresh after 4000 ms, so
					// refreshFinish(0) may be called twice.
					my_CollectThread = new My_CollectThread();
					my_CollectThread.start();
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			}

			/**
			 * 加载更多
			 */
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.isNetworkConnected(context)) {
					handlerLoad = new Handler() {

						@Override
						public void handleMessage(android.os.Message msg) {

							if (msg.what == 291) {
								pullToRefreshLayout.refreshFinish(0);
							} else if (msg.what == 564) {
								pullToRefreshLayout.refreshFinish(1);
							} else if (msg.what == 837) {
								pullToRefreshLayout.refreshFinish(0);
							}
						}
					};
					// Only the 837 message is ever posted, so load-more always ends with
					// refreshFinish(0) after 4 seconds.
					handlerLoad.sendEmptyMessageDelayed(837, 4000);
				} else {
					Toast.makeText(context, "网络不可用,请检查网络连接", 2).show();
					pullToRefreshLayout.refreshFinish(1);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back:
			My_CollectActivity.this.finish();
			break;
		case R.id.collect_edit: // 编辑
			// Second press while in edit mode: with nothing checked it leaves edit mode; otherwise
			// it asks for confirmation and stays in mode 2. The break below keeps the Num==1 block
			// from toggling the adapter straight back.
			if (Num == 2) {
				Num = 1;
				if (checkItem.size() == 0) {
					collect_edit.setText("编辑");
					adapter.setShow(!adapter.isShow());
					adapter.notifyDataSetChanged();
				}
				if (checkItem.size() > 0) {
					new AlertDialog.Builder(this)
					.setMessage("您确定要删除选中的商品吗？")
							.setPositiveButton("狠心删了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface,
												int which) {
											Log.v("List", checkItem.size()+"");
											dialog.show();
											// Each pass sets FavorId and then constructs a thread,
											// which captures that id at once, so three checked
											// items start three requests with three different ids.
											// Rows are removed locally before any server reply
											// arrives.
											for (int i = 0; i < checkItem.size(); i++) {
												FavorId = checkItem.get(i).getFavorId();
												checkItem.get(i).getName();
												MyCanCollectThread m = new MyCanCollectThread();
												m.start();
												list_mode.remove(checkItem.get(i));
											}
											adapter.notifyDataSetChanged();
										}
									}).setNegativeButton("再想想", null)
							.create().show();
					// Restores edit mode, because Num was set to 1 above and cancelling the dialog
					// must leave the checkboxes usable.
					Num = 2;

				}
				break;
			}
			if (Num == 1) {
				Num = 2;
				collect_edit.setText("删除");
				adapter.setShow(!adapter.isShow());
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.delete_choice_image_s: // 全选
			CheckBox imageView_choice = (CheckBox) v;
			// The click has already toggled the box, so isChecked() gives the new state; every
			// row's flag is set to match it, and notifyDataSetChanged lets sumObserver rebuild
			// checkItem.
			if (imageView_choice.isChecked()) {
				// 全部设置为true
				for (Collect item : list_mode) {
					item.setChecked(true);
				}
				delete_choice_image.setBackgroundResource(R.drawable.choice);
				adapter.notifyDataSetChanged();
			} else if (!imageView_choice.isChecked()) {
				for (Collect item : list_mode) {
					item.setChecked(false);
				}
				delete_choice_image.setBackgroundResource(R.drawable.not_choice);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 由适配器传来的每次操作得到的内容
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Expects the tag to be the row's index into list_mode.
		Object obj = buttonView.getTag();
		int pos = (Integer) obj;
		Collect item = list_mode.get(pos);
		if (obj != null && obj instanceof Integer) {
			// 更新数据集（设置指定索引的选中状态）
			item.setChecked(isChecked);
			// A checked row turns the edit text orange-red, and the block below turns it gray when
			// the row was unchecked.
			buttonView.setBackgroundResource(R.drawable.choice);
			collect_edit.setText("删除");
			collect_edit.setTextColor(getResources().getColor(R.color.orange_red));
			getChoice();
		}

		if (!item.isChecked()) {
			buttonView.setBackgroundResource(R.drawable.not_choice);
			collect_edit.setText("删除");
			collect_edit.setTextColor(getResources().getColor(R.color.gray));
		}

		// 刷新适配器,为了全选按钮看得到
		adapter.notifyDataSetChanged();
		// 更新全选按钮当前选中状态
		if (isAllSelected()) {
			// 如果所有的都是选中状态，则说全选按钮是选中状态
			delete_choice_image.setBackgroundResource(R.drawable.choice);
		} else {
			delete_choice_image.setBackgroundResource(R.drawable.not_choice);
		}
	}

	/**
	 * Returns true for an empty list, so after the last row is deleted the select-all box shows as
	 * checked.
	 */
	public boolean isAllSelected() {
		boolean isAllSelected = true;
		for (int i = 0; i < list_mode.size(); i++) {
			if (!list_mode.get(i).isChecked()) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	/**
	 * Rebuilds checkItem from scratch. It keeps list order and adds no duplicates, since each
	 * list_mode entry is visited once.
	 */
	public void getChoice() {
		checkItem.clear();
		for (Collect item : list_mode) {
			if (item.isChecked()) {
				// 放置到选中集合
				checkItem.add(item);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.unregisterDataSetObserver(sumObserver);
	}

	class MyCanCollectThread extends Thread {

		// 创建时记下要取消的收藏Id
		private final int favorId = FavorId;

		@Override
		public void run() {
			try {
				// Calls the uncollect endpoint with the session value and this thread's favorId.
				StringBuffer sb = new StringBuffer("http://shop.example/intf/app/uncollect_favor.jsp");
				sb.append("?md5Value=" + md5Value);
				sb.append("&favorId=" + favorId);
				String url = sb.toString();
				String body = HttpUtil_.get(url);
				JSONObject jsonObject = new JSONObject(body);
				status = jsonObject.getInt("status");
				jsonObject.getString("msg");
				
				Message message = new Message();
				message.what = 1;
				my_CollectHandler.sendMessage(message);
			} catch (Exception e) {
				// A network or JSON failure is reported the same way as a refusal, so the handler
				// shows failure and reloads the list.
				status = 0;
				my_CollectHandler.sendEmptyMessage(1);
			}
		}
	}

	class My_CollectHandler extends Handler {

		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the loading dialog on every message. When several deletes run, the first
			// reply closes it.
			dialog.cancel();
			if (msg.what == 1) {
				if (status == 1) {
					collect_edit.setTextColor(getResources().getColor(R.color.gray));
					Toast.makeText(My_CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					collect_edit.setText("删除");
					Num = 2;
				} else {
					Toast.makeText(My_CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					new My_CollectThread().start();
				}
			} else if (msg.what == 2) {
				// Replaces the contents instead of the list object, because the adapter was built
				// around this same list_mode instance.
				list_mode.clear();
				list_mode.addAll((List<Collect>) msg.obj);
				collect_list_view.setAdapter(adapter);
			} else if (msg.what == 3) {
				Toast.makeText(My_CollectActivity.this, "网络不佳哦~", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class My_CollectThread extends Thread {
		@Override
		public void run() {
			try {
				String url = "http://shop.example/intf/app/myfavor.jsp?md5Value="+md5Value;
				String body = HttpUtil_.get(url);
				JSONObject jsonObject = new JSONObject(body);
				List<Collect> list = new ArrayList<Collect>();
				int status_2 = jsonObject.getInt("status");
				// Any status other than 1 sends an empty list, which clears the screen. A missing
				// key inside an entry throws instead, and that leaves the list unchanged and shows
				// the what=3 toast.
				if (status_2 == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("favorlist");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object2 = jsonArray.getJSONObject(i);

						// Each entry pairs its favourite id, which the delete request needs, with
						// a nested product object that supplies the display fields.
						int favorId = object2.getInt("favorId");
						JSONObject jsonObject2 = object2
								.getJSONObject("product");

						String productName = jsonObject2.getString("name");
						int productId = jsonObject2.getInt("productId");
						String sellPrice = jsonObject2.getString("sellPrice");
						String cover = jsonObject2.getString("cover");
						String marketPrice = jsonObject2
								.getString("marketPrice");

						Collect ct = new Collect();
						ct.setName(productName);
						ct.setSellPrice(sellPrice);
						ct.setCover(cover);
						ct.setId(productId);
						ct.setFavorId(favorId);
						ct.setMarketPrice(marketPrice);
						list.add(ct);
					}
				}
				Message message = new Message();
				message.what = 2;
				message.obj = list;
				my_CollectHandler.sendMessage(message);
				if (handlerRefresh != null) {
					handlerRefresh.sendEmptyMessageDelayed(600, 4000);
				}
			} catch (Exception e) {
				my_CollectHandler.sendEmptyMessage(3);
			}
		}

	}

}
