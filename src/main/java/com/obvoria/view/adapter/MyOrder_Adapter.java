/*
 * Lists a user's orders, one row per order, showing the first item's image, name, price and
 * quantity with the order's date, status, item count and total. Each row's status decides which
 * action buttons appear. Clicks on them start background requests built from the cookieID session
 * value: a logistics lookup that may open an express-info screen, a status change that confirms
 * receipt, and a pair of payment requests whose result hands off to a payment manager chosen by
 * pay type. The one loading dialog is shown before a request and cancelled in the finishing task's
 * onPostExecute. The field current carries the clicked row from the pay click to the payment
 * result.
 */
package com.obvoria.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.alipay.alipayManager;
import com.obvoria.android.mode.MyOrder_Item_Mode;
import com.obvoria.android.mode.MyOrder_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.android.wxapi.WXPayManager;
import com.obvoria.layout.view.Loading_Dialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder_Adapter extends BaseAdapter {
	private List<MyOrder_Mode> list_mode;
	private Activity context;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	/**
	 * One loading dialog, created in the constructor and shared by every row; each click that
	 * starts a request shows it, and ModifyOrderTask, WuliuTask and PayOrderTask cancel it when
	 * they finish.
	 */
	Dialog dialog;
	/**
	 * Session value sent as the md5Value query parameter on the logistics, status-change and
	 * payorder requests; pay_order does not send it.
	 */
	private String cookieID;
	/**
	 * Position of the row whose pay button was clicked last; PayOrderTask reads the pay type,
	 * order number and total from this entry when its reply arrives, not from a position captured
	 * when the task started.
	 */
	private int current;

	/**
	 * The list is stored by reference, so later changes to it show after notifyDataSetChanged; the
	 * Activity is needed because tasks start activities with it and it is passed to the payment
	 * managers.
	 */
	public MyOrder_Adapter(List<MyOrder_Mode> list_mode, Activity context,
			String cookieID) {
		this.list_mode = list_mode;
		this.context = context;
		this.dialog = Loading_Dialog.createLoadingDialog(context);
		this.cookieID = cookieID;
		queue = MainApplication.queue;
		imageLoader = new ImageLoader(MainApplication.queue,
				MainApplication.cache);

	}

	@Override
	public int getCount() {
		return list_mode.size();
	}

	@Override
	public Object getItem(int position) {
		return list_mode.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the slot, not the order, if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row reuses the ViewHolder stored in its tag, so the findViewById lookups run
		// once per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myorder_list_item, null);
			holder.details = (RelativeLayout) convertView
					.findViewById(R.id.details);
			holder.createDate = (TextView) convertView
					.findViewById(R.id.createDate);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.produce_name = (TextView) convertView
					.findViewById(R.id.produce_name);
			holder.itemFee = (TextView) convertView
					.findViewById(R.id.shoppingcart_item_sellprice);
			holder.image = (NetworkImageView) convertView
					.findViewById(R.id.shoppingcart_item_image);
			holder.itemQuantity = (TextView) convertView
					.findViewById(R.id.produce_number);
			holder.status_button = (TextView) convertView
					.findViewById(R.id.status_button);
			holder.transport_button = (TextView) convertView
					.findViewById(R.id.transport_button);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.total_price = (TextView) convertView
					.findViewById(R.id.total_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String createDate = list_mode.get(position).getCreateDate();
		holder.createDate.setText(createDate);
		
		// Captured as final so the button listener below acts on the status this row had when it
		// was bound.
		final int status = list_mode.get(position).getStatus();
		
		//初始化状态显示
		holder.transport_button.setVisibility(View.GONE);
		// Both action buttons are hidden before the status branches because a recycled view may
		// still show buttons from another order; each branch re-shows only what its status needs.
		holder.status_button.setVisibility(View.GONE);
		
		// Status 2 shows a details button, 3 shows the logistics button plus confirm receipt, and
		// 5 shows pay now; 1, 4, 6, 7 and -1 only set the label, and any other value leaves
		// whatever label the recycled view last had.
		if (status == 1) {
			holder.status.setText("等待确认");
		} else if (status == 2) {
			holder.status.setText("待发货");
			holder.status_button.setVisibility(View.VISIBLE);
			holder.status_button.setText("查看详情");
		} else if (status == 3) {
			holder.status.setText("待收货");
			holder.transport_button.setVisibility(View.VISIBLE);
			
			holder.status_button.setVisibility(View.VISIBLE);
			holder.status_button.setText("确认收货");
		} else if (status == 4) {
			holder.status.setText("已完成");
		} else if (status == 5) {
			holder.status.setText("待付款");
			holder.status_button.setVisibility(View.VISIBLE);
			holder.status_button.setText("立即付款");
		} else if (status == 6) {
			holder.status.setText("已付款");
		} else if (status == 7) {
			holder.status.setText("已收货等待回款");
		} else if (status == -1) {
			holder.status.setText("已取消");
		}

		// Listeners are reattached on every bind so position and status refer to this row rather
		// than to the order the recycled view showed before.
		holder.transport_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetWorkUtil.isNetworkConnected(context) == false) {
					Toast.makeText(context, "无网络", 2).show();
				} else {
					dialog.show();
					// WuliuTask parses the reply to this request and decides whether the express
					// screen opens or a no-logistics toast appears.
					String orderId = String.valueOf(list_mode.get(position).getOrderId());
					String connect = "http://shop.example/intf/app/order_info.jsp"
							+ "?md5Value=" + cookieID + "&orderId="
							+ orderId;
					WuliuTask task = new WuliuTask();
					task.execute(connect);
				}
			}
		});

		holder.status_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkConnected(context) == false) {
					Toast.makeText(context, "无网络", 2).show();
				} else {
					// A pay click fires two independent requests: pay_order, whose reply is
					// ignored, and payorder, whose task cancels the dialog and starts payment;
					// current is set first because that task reads the row through it.
					if (status == 5) {
						dialog.show();
						current = position;
						int pay_type = list_mode.get(position).getPayType();
						String orderNo = list_mode.get(position).getOrderNo();
						pay_order(orderNo, pay_type);
						
						int orderid = list_mode.get(position).getOrderId();
						payorder(cookieID, String.valueOf(orderid), pay_type);
						
					} else if (status == 2) {
						// Status 2 opens the same order-details screen as a click on the row body,
						// passing the order id as a string extra.
						Intent mIntent = new Intent();
						String mPackage = context.getPackageName();
						String mClass = "com.obvoria.android.activity.OrderDetails_Activity";
						ComponentName comp = new ComponentName(mPackage, mClass);
						mIntent.setComponent(comp);
						int orderid = list_mode.get(position).getOrderId();
						mIntent.putExtra("orderId", String.valueOf(orderid));
						context.startActivity(mIntent);

					} else if (status == 3) {
						// ModifyOrderTask cancels this dialog and reports the outcome through
						// getMsg.
						dialog.show();
						int orderid = list_mode.get(position).getOrderId();
						// confirm receipt: move the order to status 4
						modifyTask(cookieID, String.valueOf(orderid), 4);
					}
				}
			}
		});

		holder.details.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkConnected(context) == false) {
					Toast.makeText(context, "无网络", 2).show();
				} else {
					Intent mIntent = new Intent();
					String mPackage = context.getPackageName();
					String mClass = "com.obvoria.android.activity.OrderDetails_Activity";
					ComponentName comp = new ComponentName(mPackage, mClass);
					mIntent.setComponent(comp);
					int orderid = list_mode.get(position).getOrderId();
					mIntent.putExtra("orderId", String.valueOf(orderid));
					context.startActivity(mIntent);
				}
			}
		});

		// Each order needs at least one item, since the first item supplies image, name, price and
		// quantity and get(0) throws on an empty list. With a null or empty cover URL setImageUrl
		// is skipped, so a recycled view keeps its earlier image.
		String imgUrl = list_mode.get(position).getMode().get(0).getCover();
		if (imgUrl != null && !imgUrl.equals("")) {
			holder.image.setDefaultImageResId(R.drawable.loading_default);
			holder.image.setErrorImageResId(R.drawable.loading_default);
			holder.image.setImageUrl(imgUrl, MainApplication.volleyImageLoader);

		}
		String produce_name = list_mode.get(position).getMode().get(0)
				.getName();
		String itemFee = list_mode.get(position).getMode().get(0).getItemFee();
		int itemQuantity = list_mode.get(position).getMode().get(0)
				.getItemQuantity();
		holder.produce_name.setText(produce_name);
		holder.itemFee.setText("￥" + itemFee);
		holder.itemQuantity.setText("x" + itemQuantity);

		String total_price = list_mode.get(position).getTotalFee();
		// The count of items in the order, e.g. an order of three products shows 3 though only the
		// first is pictured.
		int number = list_mode.get(position).getMode().size();
		holder.total_price.setText("￥" + total_price);
		holder.number.setText(String.valueOf(number));
		return convertView;
	}

	/**
	 * Caches a row's child views so they are looked up once per inflated view.
	 */
	class ViewHolder {
		TextView createDate;
		TextView status;
		TextView produce_name;
		TextView itemFee;
		TextView itemQuantity;
		NetworkImageView image;
		TextView status_button;
		TextView transport_button;
		TextView number;
		TextView total_price;
		RelativeLayout details;
	}

	/**
	 * Builds the status-change request from session, order id and target status, e.g. orderId 12
	 * with status 4 ends in orderId=12&status=4, and runs it off the main thread.
	 */
	public void modifyTask(String cookieID,String orderId,int status) {
		String connect_ = "http://shop.example/intf/app/modify_order_status.jsp"
				+ "?md5Value=" + cookieID + "&orderId="
				+ orderId + "&status=" + status;
		ModifyOrderTask task = new ModifyOrderTask();
		task.execute(connect_);

	}
	/**
	 * doInBackground returns the reply's integer status field, or -1 when the reply is empty or
	 * lacks a readable status; onPostExecute then closes the dialog and lets getMsg pick the
	 * toast.
	 */
	class ModifyOrderTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			String connect = params[0];
			String getResult = HttpUtil_.get(connect);
			Log.v("shopapp", getResult);
			Integer i;
			if (getResult == null || getResult.equals("")) {
				i = -1;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(getResult);
					i = jsonObject.getInt("status");

				} catch (JSONException e) {
					i = -1;
				}
			}
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.cancel();
			getMsg(result);
		}
	}
	
	class WuliuTask extends AsyncTask<String, Void, Void> {
		/**
		 * Defaults of -1 and empty strings let onPostExecute tell whether the reply supplied the
		 * express data.
		 */
		int expressId=-1;
		String express_name="";
		String expressNo="";
		String cover;
		@Override
		protected Void doInBackground(String... params) {
			String connect = params[0];
			String getResult = HttpUtil_.get(connect);
			Log.v("shopapp", getResult);
			if (getResult != null && !getResult.equals("")) {
				try {
					JSONObject object = new JSONObject(getResult);
					JSONObject order = object
							.getJSONObject("order");
					int status_ = order.getInt("status");
                    // Express data is read only for order status 3, 4 or 7; otherwise the defaults
                    // remain and the user gets the no-logistics toast. Any exception stops parsing
                    // and keeps whatever fields were already assigned.
                    if(status_==3||status_==4||status_==7){
                    	JSONObject express = object
    							.getJSONObject("express");
                    	 expressId = express
    							.getInt("expressId");
                    	 express_name = express
    							.getString("name");
                    	 expressNo = express
    							.getString("code");
                    	 JSONArray products = object
     							.getJSONArray("products");
                    	 cover = products.getJSONObject(0).getString("cover");
                    }
				} catch (Exception e) {
					
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.cancel();
			// Id, name and number must all be present to open the express screen; cover is passed
			// even if it stayed null, e.g. when reading products failed after the express fields
			// were set.
			if(expressId==-1||express_name.equals("")||expressNo.equals("")){
				Toast.makeText(context, "暂无物流信息", 3).show();
			}else{
			Intent mIntent = new Intent();
			String mPackage = context.getPackageName();
			String mClass = "com.obvoria.android.activity.ExpressInfo_Activity";
			ComponentName comp = new ComponentName(mPackage, mClass);
			mIntent.setComponent(comp);
			mIntent.putExtra("expressId", String.valueOf(expressId));
			mIntent.putExtra("express_name", express_name);
			mIntent.putExtra("expressNo", expressNo);
			mIntent.putExtra("cover", cover);
			context.startActivity(mIntent);
			}
		}
	}

	/**
	 * Only 1 counts as success; the -1 from an empty or unparsable reply and any other server
	 * status show the failure toast.
	 */
	public void getMsg(int status) {
		if (status == 1) {
			Toast.makeText(context, "操作成功", 2).show();
		} else {
			Toast.makeText(context, "操作失败", 2).show();
		}
	}
	
	/**
	 * Sends order number and pay type; its task discards the reply and leaves the dialog alone.
	 */
	public void pay_order(String order_no, int pay_type ) {
		String connect="http://shop.example/intf/app/pay_order.jsp?orderNo="+order_no+"&payType="+pay_type;
		Pay_OrderTask task = new Pay_OrderTask();
		task.execute(connect);
	}
	
	class Pay_OrderTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String connect = params[0];
			HttpUtil_.get(connect);
			return null;
		}
	}
	
	/**
	 * Sends order id, pay type and session value; the reply's status decides whether payment
	 * starts.
	 */
	public void payorder(String cookieId,String order_id,int pay_type) {	
		String connect="http://shop.example/intf/app/payorder.jsp?orderId="+order_id+"&payType="+pay_type+"&md5Value="+cookieId;
		PayOrderTask task = new PayOrderTask();
		task.execute(connect);
	}
	
	class PayOrderTask extends AsyncTask<String, Void, Void> {
		/**
		 * Stays -1 unless the reply parses, so an empty or malformed reply leads to the failure
		 * toast.
		 */
		int status=-1;
		@Override
		protected Void doInBackground(String... params) {
			String connect = params[0];
			String result = HttpUtil_.get(connect);
			if (result != null && !result.equals("")) {	
				JSONObject object;
				try {
					object = new JSONObject(result);	 
				     status = object.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
			       }
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.cancel();
			// On status 1, pay type 2 hands order number, total fee and activity to alipayManager,
			// and pay type 3 sets WXPayManager's static price and order fields before pay(); other
			// pay types only show the success toast. Exceptions from either manager are printed
			// and not shown to the user.
			if(status == 1){
				Toast.makeText(context, "下单成功", 2).show();
				int payType = list_mode.get(current).getPayType();
				if (payType == 2) {
				 try{ 
		        	 alipayManager.pay(list_mode.get(current).getOrderNo(),list_mode.get(current).getTotalFee(),(Activity)context);
		        	 }catch(Exception e){
		      		   e.printStackTrace();
		      	        }
				} else if (payType == 3) {
					try {
						WXPayManager.init(context);
						WXPayManager.wxprice = list_mode.get(current).getTotalFee();
						WXPayManager.orderid = list_mode.get(current).getOrderNo();
						WXPayManager.pay();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				Toast.makeText(context, "下单失败", 2).show();
			}
			}
		}
	}
