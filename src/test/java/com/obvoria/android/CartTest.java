/*
 * Drives the cart tab of MainActivity, the confirm-order screen and the pay screen through
 * Robolectric against ShopServer, checking both what the views show and the "carts" and "orders"
 * records the server keeps. Each test logs in a fresh account through login or shopper, builds the
 * activity under test, and uses waitUntil to idle the main looper until background requests have
 * reached the adapter or the server records. cartTab, refreshed and lines are meant to be called
 * in that order, so that the cart has finished both of its loads. The payment answers are static
 * fields on WXAPIFactory and PayTask, so unpaid puts them back after every test.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoria.android.activity.Pay_Activity;
import com.obvoria.android.activity.ProductList_Activity;
import com.obvoria.android.activity.SureOrder_Activity;
import com.obvoria.android.mode.ShoppingList_Mode;
import com.obvoria.android.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Cart, confirm order and payment. */
public class CartTest extends AppTestCase {

	/**
	 * Runs after every test, so a test that changes a payment answer (as
	 * onlinePaymentsAnswerUnpaidUnlessSet does with WXAPIFactory.payAnswer) leaves later tests
	 * with the defaults, under which that test expects an online payment to stay unpaid.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.payAnswer = -2;
		PayTask.payAnswer = "6001";
	}

	/**
	 * Builds MainActivity through its full lifecycle, clicks the cart tab and idles the looper
	 * once so the work posted by the click runs; the cart lines load in the background and are
	 * awaited separately by lines or refreshed.
	 */
	private MainActivity cartTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shopping_cart_layout).performClick();
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	/**
	 * Waits for an exact count, not a minimum, so a list that still holds lines from an earlier
	 * load fails with "timed out" after waitUntil's ten seconds.
	 */
	private static ListView lines(MainActivity main, int count) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.shoppinglist_view);
		waitUntil(() -> list.getAdapter().getCount() == count);
		return list;
	}

	/** The cart once its resume refresh has replaced the first load (both run one after the other). */
	private static ListView refreshed(MainActivity main) throws Exception {
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in the order queued, so the countDown
		// runs only after every task queued before it; awaiting the latch means the background
		// part of both loads is done, and lines then waits for the result to reach the adapter.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		return lines(main, 2);
	}

	/**
	 * Builds a fresh row with no convertView, detached from the ListView; the tests click its
	 * views and check the effects on the adapter's items, the totals and the server.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null once the line is gone from the server, which is how the delete step tells that
	 * the removal was done.
	 */
	private JSONObject serverLine(int cartId) throws Exception {
		for (JSONObject line : server.records("carts")) {
			if (line.getInt("cartId") == cartId) {
				return line;
			}
		}
		return null;
	}

	/** Logs in with two cart lines and an address: product 1 and product 3 in 大号 红色. */
	private void shopper() throws Exception {
		login(server);
		// The address is marked as the default, and the confirm screen later shows its name; the
		// second line carries options that the cart row shows as "规格: 大号 红色", while the first has
		// none.
		api("add_address.jsp?name=张三&phone=13800001111&address=一号路&provinceId=1&cityId=11&areaId=113&defaultAddress=1");
		api("add_cart.jsp?productId=1&price=1&quantity=1&options=");
		api("add_cart.jsp?productId=3&price=1&quantity=2&options=101:203:0:0:0:0");
	}

	@Test
	public void cartTicksTotalsQuantitiesAndDelete() throws Exception {
		shopper();
		MainActivity main = cartTab();
		ListView list = refreshed(main);
		ShoppingList_Mode first = (ShoppingList_Mode) list.getAdapter().getItem(0);
		ShoppingList_Mode second = (ShoppingList_Mode) list.getAdapter().getItem(1);
		assertEquals("规格: 大号 红色", ((TextView) row(list, 1).findViewById(R.id.produce_options)).getText().toString());
		assertEquals("2", ((TextView) row(list, 1).findViewById(R.id.number)).getText().toString());
		// Binding row 0 into the view built for row 1 must clear the options text, since product 1
		// was added with empty options; a leftover text would show another line's options.
		View recycled = list.getAdapter().getView(0, row(list, 1), list);
		assertEquals("", ((TextView) recycled.findViewById(R.id.produce_options)).getText().toString());

		row(list, 0).findViewById(R.id.item_choice_image).performClick();
		assertEquals("￥" + first.getSellPrice(), text(main, R.id.total_num));
		assertEquals("结算(1)", text(main, R.id.account_view));
		main.findViewById(R.id.choice_image_).performClick();
		float total = Float.parseFloat(first.getSellPrice()) + 2 * Float.parseFloat(second.getSellPrice());
		assertEquals(total, Float.parseFloat(text(main, R.id.total_num).substring(1)), 0.01);
		assertEquals("结算(3)", text(main, R.id.account_view));
		row(list, 0).findViewById(R.id.item_choice_image).performClick();
		assertEquals(2 * Float.parseFloat(second.getSellPrice()), Float.parseFloat(text(main, R.id.total_num).substring(1)), 0.01);
		assertEquals("结算(2)", text(main, R.id.account_view));
		main.findViewById(R.id.choice_image_).performClick();
		assertEquals("结算(3)", text(main, R.id.account_view));

		// Waiting on the server record rather than on the row confirms that each plus or minus
		// click actually sent the new quantity.
		row(list, 0).findViewById(R.id.number_add).performClick();
		waitUntil(() -> serverLine(first.getCartId()).getInt("quantity") == 2);
		row(list, 0).findViewById(R.id.number_reducs).performClick();
		waitUntil(() -> serverLine(first.getCartId()).getInt("quantity") == 1);
		// A minus at quantity 1 must change nothing locally or on the server; since no change
		// would arrive to wait for, the sleep gives a stray request time to land before both are
		// checked.
		row(list, 0).findViewById(R.id.number_reducs).performClick();
		Thread.sleep(300);
		assertEquals(1, first.getQuantity());
		assertEquals(1, serverLine(first.getCartId()).getInt("quantity"));

		// Edit mode reloads the cart, so its items become new objects; waiting until item 0 is no
		// longer first makes the ticks below act on the reloaded list.
		main.findViewById(R.id.editor).performClick();
		ListView editing = lines(main, 2);
		waitUntil(() -> editing.getAdapter().getItem(0) != first);
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout2).getVisibility());
		row(editing, 1).findViewById(R.id.item_choice_image).performClick();
		main.findViewById(R.id.delete_textview).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> serverLine(second.getCartId()) == null);
		assertEquals(1, editing.getAdapter().getCount());
	}

	/**
	 * With an empty cart the empty view must show, checkout with nothing ticked must only raise
	 * the "请选择商品" toast, and go_shopping must open ProductList_Activity.
	 */
	@Test
	public void emptyCartAndNothingTicked() throws Exception {
		login(server);
		MainActivity main = cartTab();
		View empty = main.findViewById(R.id.null_view);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.account_view).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.go_shopping).performClick();
		Intent shopping = nextStarted();
		assertEquals(ProductList_Activity.class.getName(), shopping.getComponent().getClassName());
	}

	@Test
	public void confirmOrderCreatesOrderAwaitingPayment() throws Exception {
		shopper();
		// Each started Volley request queue runs five dispatcher threads, so an equal count after
		// the confirm screen has loaded shows that it started no further queue.
		long threads = volleyThreads();
		MainActivity main = cartTab();
		refreshed(main);
		main.findViewById(R.id.choice_image_).performClick();
		main.findViewById(R.id.account_view).performClick();
		Intent intent = nextStarted();
		assertEquals(SureOrder_Activity.class.getName(), intent.getComponent().getClassName());
		// The intent MainActivity started carries the ticked cart ids as "cartId", which the
		// server's own check_order preview then uses as the reference for the shown total and
		// freight.
		SureOrder_Activity order = Robolectric.buildActivity(SureOrder_Activity.class, intent).setup().get();
		TextView total = (TextView) order.findViewById(R.id.total_price);
		waitUntil(() -> total.getText().length() > 0);
		JSONObject preview = api("check_order.jsp?cartId=" + intent.getStringExtra("cartId"));
		assertEquals("￥" + preview.getString("totalFee"), total.getText().toString());
		assertEquals("￥" + preview.getString("expressFee"), ((TextView) order.findViewById(R.id.freight)).getText().toString());
		assertEquals("张三", ((TextView) order.findViewById(R.id.order_name)).getText().toString());
		assertEquals(2, ((ListView) order.findViewById(R.id.orderlist_view)).getAdapter().getCount());
		assertEquals(threads, volleyThreads());

		((TextView) order.findViewById(R.id.note_info)).setText("请尽快 发货&谢谢");
		((TextView) order.findViewById(R.id.invoice_info)).setText("某某公司");
		// The note holds a space and an ampersand, so the remark compared on the server shows the
		// text was sent without being cut or altered.
		order.findViewById(R.id.immediate_payment).performClick();
		waitUntil(order::isFinishing);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(Pay_Activity.class.getName(), pay.getComponent().getClassName());
		// The new order must carry status 5, the status the online payment test still sees after a
		// cancelled payment; the pay screen gets its orderNo and the preview's totalFee, and the
		// cart is emptied.
		JSONObject created = server.records("orders").get(0);
		assertEquals(5, created.getInt("status"));
		assertEquals("请尽快 发货&谢谢", created.getString("remark"));
		assertEquals("某某公司", created.getString("title"));
		assertEquals(created.getString("orderNo"), pay.getStringExtra("orderNo"));
		assertEquals(preview.getString("totalFee"), pay.getStringExtra("totalFee"));
		assertEquals(0, api("cart_list.jsp?pageNo=1").getJSONArray("carts").length());
	}

	@Test
	public void orderWithoutAddressIsRefused() throws Exception {
		login(server);
		api("add_cart.jsp?productId=1&price=1&quantity=1&options=");
		// The cart id is read from the server's list and passed as a string extra, with cookieID,
		// in place of the intent the cart tab would build.
		String cartId = "" + api("cart_list.jsp?pageNo=1").getJSONArray("carts").getJSONObject(0).getInt("cartId");
		SureOrder_Activity order = Robolectric.buildActivity(SureOrder_Activity.class,
				new Intent().putExtra("cartId", cartId).putExtra("cookieID", MainApplication.cookieID)).setup().get();
		order.findViewById(R.id.immediate_payment).performClick();
		// With no address the order request fails: the screen shows "下单失败", stays open, and must
		// have dismissed its loading dialog.
		waitUntil(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(order.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A fresh order awaiting payment, and its pay screen. */
	private Pay_Activity payScreen() throws Exception {
		// Orders the last record in the server's "carts" using the first address on the server,
		// then opens Pay_Activity with the orderNo, orderId and totalFee from add_order's answer.
		shopper();
		List<JSONObject> carts = server.records("carts");
		String cartId = carts.get(carts.size() - 1).getInt("cartId") + "";
		JSONObject order = api("add_order.jsp?cartId=" + cartId + "&addressId="
				+ api("myaddress.jsp?x=").getJSONArray("addresslist").getJSONObject(0).getInt("addressId"));
		return Robolectric.buildActivity(Pay_Activity.class, new Intent().putExtra("orderNo", order.getString("orderNo"))
				.putExtra("orderId", order.getString("orderId")).putExtra("cookieID", MainApplication.cookieID)
				.putExtra("totalFee", order.getString("totalFee"))).setup().get();
	}

	/**
	 * Cash on delivery must record payType 1 and status 1 on the server and close the pay screen.
	 */
	@Test
	public void offlinePayTypesRecordAndClose() throws Exception {
		Pay_Activity pay = payScreen();
		pay.findViewById(R.id.cash_on_delivery).performClick();
		waitUntil(pay::isFinishing);
		assertEquals(1, server.records("orders").get(0).getInt("payType"));
		assertEquals(1, server.records("orders").get(0).getInt("status"));
	}

	@Test
	public void onlinePaymentsAnswerUnpaidUnlessSet() throws Exception {
		Pay_Activity pay = payScreen();
		// With the default Alipay answer the toast reports a cancelled payment, the screen stays
		// open, payType 2 is recorded and the status stays 5.
		pay.findViewById(R.id.zhifubao).performClick();
		waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertEquals(2, server.records("orders").get(0).getInt("payType"));
		assertEquals(5, server.records("orders").get(0).getInt("status"));

		// A second payScreen logs in another fresh account and opens a pay screen for a new order.
		pay = payScreen();
		pay.findViewById(R.id.weixin).performClick();
		waitUntil(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent answer = nextStarted();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXPayEntryActivity from the intent the WeChat path started makes it report the
		// answer and finish at once; with the default answer the pay screen stays open.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(entry.isFinishing());
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals(5, server.records("orders").get(0).getInt("status"));

		// With this answer the next WeChat round must close the pay screen; the entry activity is
		// built from lastAnswer because nextStarted has already removed the intent.
		WXAPIFactory.payAnswer = 0;
		pay.findViewById(R.id.weixin).performClick();
		waitUntil(() -> nextStartedIs(WXPayEntryActivity.class));
		Robolectric.buildActivity(WXPayEntryActivity.class, lastAnswer).setup();
		assertTrue(pay.isFinishing());
	}

	/**
	 * Holds the intent nextStartedIs matched, since the waitUntil condition can only return a
	 * boolean.
	 */
	private Intent lastAnswer;

	/**
	 * Each call takes one intent off the started list, so intents of another type are dropped
	 * while waiting.
	 */
	private boolean nextStartedIs(Class<?> type) {
		Intent next = nextStarted();
		if (next != null && next.getComponent().getClassName().equals(type.getName())) {
			lastAnswer = next;
			return true;
		}
		return false;
	}
}
