/*
 * Tests the favourites screen My_CollectActivity against ShopServer: each test logs in a fresh
 * account, adds favourites with collect_favor through api, builds the activity and waits for its
 * list to hold an exact count. favourites counts what the server holds, so a removal is checked
 * both on the screen and on the server. setOnline switches the device off and on to make the first
 * load and a removal fail, and the tests check that each failure is reported and that the loading
 * dialog is closed.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoria.android.activity.My_CollectActivity;
import com.obvoria.android.mode.Collect;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** My favourites: the list, and removing some. */
public class FavouriteTest extends AppTestCase {

	/**
	 * The adapter is null until the first load has set it, so the condition checks for it before
	 * counting.
	 */
	private static ListView list(My_CollectActivity activity, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.collect_list_view);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Counts favourites as the server holds them, apart from what the screen shows.
	 */
	private int favourites() throws Exception {
		return api("myfavor.jsp?x=").getJSONArray("favorlist").length();
	}

	@Test
	public void listShowsFavouritesAndReloads() throws Exception {
		login(server);
		api("collect_favor.jsp?productId=6&price=1");
		My_CollectActivity activity = Robolectric.buildActivity(My_CollectActivity.class).setup().get();
		ListView list = list(activity, 1);
		// A row shows the product's name, sell price and market price with the strike-through flag
		// set, and its tick box is hidden outside edit mode.
		View row = row(list, 0);
		JSONObject product = product(6);
		assertEquals(product.getString("name"), ((TextView) row.findViewById(R.id.collect_produce_name)).getText().toString());
		assertEquals("¥" + product.getString("sellPrice"), ((TextView) row.findViewById(R.id.collect_item_sellprice)).getText().toString());
		TextView market = (TextView) row.findViewById(R.id.collect_item_marktprice);
		assertEquals("¥" + product.getString("marketPrice"), market.getText().toString());
		assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.GONE, row.findViewById(R.id.item_choice).getVisibility());

		api("collect_favor.jsp?productId=8&price=1");
		synchronized (server) {
			// The pull starts a reload for the new favourite; inside the block the test checks
			// that, after the layout request and 100 ms of looper time, the list still shows its
			// single old row, and only after the block does it wait for two.
			pull(activity.findViewById(R.id.collcet_refresh_view), 600);
			list.requestLayout();
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(1, list.getChildCount());
		}
		list(activity, 2);
	}

	@Test
	public void failedLoadAndRemoveAreReported() throws Exception {
		login(server);
		api("collect_favor.jsp?productId=6&price=1");
		// With the device offline the load fails with the "网络不佳哦~" toast and the loading dialog
		// must be dismissed.
		setOnline(false);
		Robolectric.buildActivity(My_CollectActivity.class).setup();
		waitUntil(() -> "网络不佳哦~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		setOnline(true);
		My_CollectActivity activity = Robolectric.buildActivity(My_CollectActivity.class).setup().get();
		ListView list = list(activity, 1);
		// The latest dialog is this screen's loading dialog, which the removal below shows again.
		Dialog loading = ShadowDialog.getLatestDialog();
		TextView edit = (TextView) activity.findViewById(R.id.collect_edit);
		// The first edit click enters edit mode, the tick marks row 0, and the second edit click
		// asks for confirmation; going offline before confirming makes the removal request fail.
		edit.performClick();
		row(list, 0).findViewById(R.id.item_choice).performClick();
		edit.performClick();
		setOnline(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running one task at a time stops as soon as the dialog shows, so the check below sees
		// that the row leaves the adapter before the server answers.
		while (!loading.isShowing()) {
			shadowOf(activity.getMainLooper()).runOneTask();
		}
		assertEquals(0, list.getAdapter().getCount());
		// After the failure the "删除失败" toast must show, the list must hold the row again, the
		// dialog must be closed, and the server must still hold the favourite.
		Thread.sleep(300);
		setOnline(true);
		waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		list(activity, 1);
		assertFalse(loading.isShowing());
		assertEquals(1, favourites());
	}

	@Test
	public void editTickConfirmRemoves() throws Exception {
		login(server);
		api("collect_favor.jsp?productId=6&price=1");
		api("collect_favor.jsp?productId=8&price=1");
		api("collect_favor.jsp?productId=9&price=1");
		My_CollectActivity activity = Robolectric.buildActivity(My_CollectActivity.class).setup().get();
		ListView list = list(activity, 3);
		TextView edit = (TextView) activity.findViewById(R.id.collect_edit);
		// The edit button toggles between "删除" with tick boxes shown and "编辑" with them hidden;
		// with nothing ticked the second click only leaves edit mode.
		edit.performClick();
		assertEquals("删除", edit.getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_choice).getVisibility());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_choice).getVisibility());

		edit.performClick();
		CheckBox all = (CheckBox) activity.findViewById(R.id.delete_choice_image_s);
		// Select-all ticks all three, a hand click unticks row 1, and select-all again must tick
		// every item; its next click unticks them all.
		all.performClick();
		row(list, 1).findViewById(R.id.item_choice).performClick();
		all.performClick();
		for (int i = 0; i < 3; i++) {
			assertTrue(((Collect) list.getAdapter().getItem(i)).isChecked());
		}
		all.performClick();
		assertFalse(((Collect) list.getAdapter().getItem(0)).isChecked());
		// Keeps row 0's view to pass later as a convertView, and ticks products 6 and 9.
		View ticked = row(list, 0);
		ticked.findViewById(R.id.item_choice).performClick();
		row(list, 2).findViewById(R.id.item_choice).performClick();
		edit.performClick();
		AlertDialog think = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button must leave all three favourites on the server.
		think.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, favourites());
		edit.performClick();
		// Confirming removes the two ticked favourites, so the server and the adapter keep only
		// product 8.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> favourites() == 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(product(8).getString("name"), ((Collect) list.getAdapter().getItem(0)).getName());
		// Reusing the view built for the old row 0 must bind its tick box to the new row 0 item,
		// so the click ticks product 8's entry.
		list.getAdapter().getView(0, ticked, list).findViewById(R.id.item_choice).performClick();
		assertTrue(((Collect) list.getAdapter().getItem(0)).isChecked());
		// A fresh screen loads the one remaining favourite from the server.
		list(Robolectric.buildActivity(My_CollectActivity.class).setup().get(), 1);
	}
}
