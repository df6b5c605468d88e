/*
 * Covers the my-orders list, order details and logistics screens, using orders created straight
 * through the shop endpoints. Each test logs in and adds an address with shopper, places orders
 * with order and may mark them shipped on the server. It then opens MyOrder_Activity with a status
 * filter and reads rows through the adapter. Server order records are read back to check that
 * status changes and payment attempts reached the server.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoria.android.activity.ExpressInfo_Activity;
import com.obvoria.android.activity.MyOrder_Activity;
import com.obvoria.android.activity.OrderDetails_Activity;
import com.obvoria.android.mode.MyOrder_Mode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My orders, order details and logistics. */
public class OrderTest extends AppTestCase {

	/** Makes an order of products 1 and 3 through the shop endpoints; returns its id. */
	private int order(int payType) throws Exception {
		// Two cart lines are added, so each order holds two products; the order details check
		// expects both.
		api("add_cart.jsp?productId=1&price=1&quantity=1&options=");
		api("add_cart.jsp?productId=3&price=1&quantity=2&options=101:0:0:0:0:0");
		// Every cart record's id is joined with a trailing semicolon, so ids 5 and 6 give "5;6;".
		StringBuilder cartIds = new StringBuilder();
		for (JSONObject line : server.records("carts")) {
			cartIds.append(line.getInt("cartId")).append(';');
		}
		// Uses the first address, so shopper must run before this.
		String addressId = "" + api("myaddress.jsp?x=").getJSONArray("addresslist").getJSONObject(0).getInt("addressId");
		JSONObject order = api("add_order.jsp?cartId=" + cartIds + "&addressId=" + addressId);
		// payType 0 leaves the order unpaid; any positive value pays it with that type.
		if (payType > 0) {
			api("payorder.jsp?orderId=" + order.getString("orderId") + "&payType=" + payType);
		}
		return order.getInt("orderId");
	}

	private void shopper() throws Exception {
		login(server);
		api("add_address.jsp?name=张三&phone=13800001111&address=一号路&provinceId=1&cityId=11&areaId=113&defaultAddress=1");
	}

	private static MyOrder_Activity orders(String status) {
		return Robolectric.buildActivity(MyOrder_Activity.class, new Intent().putExtra("status", status)).setup().get();
	}

	private static ListView list(MyOrder_Activity activity, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.order_list_view);
		// Waits until the adapter holds exactly count rows, so reaching the list also checks the
		// count.
		waitUntil(() -> list.getAdapter().getCount() == count);
		return list;
	}

	private static List<Integer> statuses(ListView list) {
		List<Integer> statuses = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			statuses.add(((MyOrder_Mode) list.getAdapter().getItem(i)).getStatus());
		}
		return statuses;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter, so the texts read are what the adapter binds for
		// that item.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listTabsAndPaging() throws Exception {
		shopper();
		// One paid order is shipped and 12 unpaid ones follow, 13 in all. The first page shows 12,
		// newest first, which leaves the shipped order for the next page.
		int shipped = order(1);
		server.ship(shipped, "顺丰速运", "SF1001");
		for (int i = 0; i < 12; i++) {
			order(2);
		}
		MyOrder_Activity activity = orders("");
		ListView list = list(activity, 12);
		View first = row(list, 0);
		// The first order record is the newest and must match the first row.
		JSONObject newest = server.records("orders").get(0);
		assertEquals(newest.getString("createDate"), text(first, R.id.createDate));
		assertEquals("待付款", text(first, R.id.status));
		assertEquals(product(1).getString("name"), text(first, R.id.produce_name));
		assertEquals("2", text(first, R.id.number));
		assertEquals("￥" + newest.getString("totalFee"), text(first, R.id.total_price));

		// Pulling up from row 11 must load the 13th order, the shipped one with status 3; pulling
		// down from the top then reloads only the first 12.
		list.setSelection(11);
		shadowOf(activity.getMainLooper()).idle();
		pull((View) list.getParent(), -600);
		list(activity, 13);
		assertEquals(3, statuses(list).get(12).intValue());
		list.setSelection(0);
		shadowOf(activity.getMainLooper()).idle();
		pull((View) list.getParent(), 600);
		list(activity, 12);

		// The waitting_import tab lists a single order and moves the indicator line;
		// waitting_export lists none, so the empty placeholder shows.
		activity.findViewById(R.id.waitting_import_layout).performClick();
		list(activity, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.waitting_import_line).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.all_line).getVisibility());
		activity.findViewById(R.id.waitting_export_layout).performClick();
		View empty = activity.findViewById(R.id.myorder_null);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);

		Dialog dialog;
		// The screen is built and destroyed while the test holds the server's monitor; after
		// teardown its loading dialog must not be left showing.
		synchronized (server) {
			ActivityController<MyOrder_Activity> left = Robolectric.buildActivity(MyOrder_Activity.class,
					new Intent().putExtra("status", "")).setup();
			dialog = ShadowDialog.getLatestDialog();
			left.pause().stop().destroy();
		}
		assertFalse(dialog.isShowing());
	}

	@Test
	public void payNowResendsPayTypeAndStaysUnpaid() throws Exception {
		shopper();
		order(2);
		MyOrder_Activity activity = orders("5");
		ListView list = list(activity, 1);
		View row = row(list, 0);
		assertEquals("立即付款", text(row, R.id.status_button));
		// Paying again from the list must get 支付已取消 and leave the order at status 5 with its
		// original payType 2.
		row.findViewById(R.id.status_button).performClick();
		waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, server.records("orders").get(0).getInt("status"));
		assertEquals(2, server.records("orders").get(0).getInt("payType"));
	}

	@Test
	public void confirmReceiptAndRefusedChange() throws Exception {
		shopper();
		server.ship(order(1), "顺丰速运", "SF2002");
		MyOrder_Activity activity = orders("");
		ListView list = list(activity, 1);
		View row = row(list, 0);
		assertEquals("确认收货", text(row, R.id.status_button));
		// Confirming receipt sets status 4. A second click on the same row is refused and shows
		// 操作失败.
		row.findViewById(R.id.status_button).performClick();
		waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, server.records("orders").get(0).getInt("status"));
		// Clears the success toast so the wait below can only pass on the new text.
		ShadowToast.reset();
		row.findViewById(R.id.status_button).performClick();
		waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));

		// Reloading the all tab must show the order as completed.
		activity.findViewById(R.id.all_layout).performClick();
		waitUntil(() -> statuses(list).equals(java.util.Arrays.asList(4)));
		assertEquals("已完成", text(row(list, 0), R.id.status));
	}

	@Test
	public void detailsShowProductsFeesAndStatus() throws Exception {
		shopper();
		int orderId = order(1);
		// Thread count before the list and details open; it must be unchanged at the end.
		long threads = volleyThreads();
		MyOrder_Activity activity = orders("");
		ListView list = list(activity, 1);
		row(list, 0).findViewById(R.id.details).performClick();
		Intent intent = nextStarted();
		assertEquals(OrderDetails_Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(orderId), intent.getStringExtra("orderId"));
		OrderDetails_Activity details = Robolectric.buildActivity(OrderDetails_Activity.class, intent).setup().get();
		ListView products = (ListView) details.findViewById(R.id.orderlist_view);
		// Both products of the order must be listed.
		waitUntil(() -> products.getAdapter().getCount() == 2);
		JSONObject order = server.records("orders").get(0);
		assertEquals("等待确认", ((TextView) details.findViewById(R.id.status)).getText().toString());
		assertEquals("合计：¥" + order.getString("totalFee"), ((TextView) details.findViewById(R.id.total)).getText().toString());
		assertEquals("订单号：" + order.getString("orderNo"), ((TextView) details.findViewById(R.id.orderNo)).getText().toString());
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void logisticsWithAndWithoutExpress() throws Exception {
		shopper();
		// The first shipped order has no tracking number and the second has YT3003. Rows come
		// newest first, so row 0 is the YT3003 order.
		server.ship(order(1), "顺丰速运", "");
		server.ship(order(1), "圆通快递", "YT3003");
		MyOrder_Activity activity = orders("3");
		ListView list = list(activity, 2);
		row(list, 0).findViewById(R.id.transport_button).performClick();
		Intent intent = null;
		// The logistics screen starts after a request, so the looper is idled and started intents
		// are checked for up to ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (intent == null && System.currentTimeMillis() < end) {
			shadowOf(activity.getMainLooper()).idle();
			intent = nextStarted();
		}
		assertEquals(ExpressInfo_Activity.class.getName(), intent.getComponent().getClassName());
		ExpressInfo_Activity express = Robolectric.buildActivity(ExpressInfo_Activity.class, intent).setup().get();
		assertEquals("圆通快递", ((TextView) express.findViewById(R.id.express_name)).getText().toString());
		assertEquals("YT3003", ((TextView) express.findViewById(R.id.express_order)).getText().toString());
		assertEquals(product(1).getString("cover"), intent.getStringExtra("cover"));

		// The order without a tracking number must show 暂无物流信息 instead, and the list stays open.
		row(list, 1).findViewById(R.id.transport_button).performClick();
		waitUntil(() -> "暂无物流信息".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}
}
