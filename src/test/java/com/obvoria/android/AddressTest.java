/*
 * Exercises the address screens against the base class's server. Each test logs in, seeds
 * addresses through api calls and drives a screen. It then checks both the screen's list and the
 * server's own list, read through addresses. Results between screens are handed over by hand with
 * receiveResult, and list reloads are awaited by polling the adapter count.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvoria.android.activity.AddressManagerActivity;
import com.obvoria.android.activity.Add_Address_Activity;
import com.obvoria.android.activity.Admin_Adress_Activity;
import com.obvoria.android.activity.ChoiceAddress_Activity;
import com.obvoria.android.activity.SureOrder_Activity;
import com.obvoria.android.mode.AddressList_Mode;
import com.obvoria.android.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses: list, add, edit, choose at checkout. */
public class AddressTest extends AppTestCase {

	private static JSONArray addresses() throws Exception {
		// Reads the server's list directly, independent of any screen.
		return api("myaddress.jsp?x=").getJSONArray("addresslist");
	}

	private static void addAddress(String name, String street) throws Exception {
		// Every seeded address uses the same phone, region ids 1, 11 and 113, and defaultAddress
		// -1. The edit test shows these regions as 北京 北京市 朝阳区.
		api("add_address.jsp?name=" + name + "&phone=13800001111&address=" + street
				+ "&provinceId=1&cityId=11&areaId=113&defaultAddress=-1");
	}

	private static ListView list(AddressManagerActivity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Waits for the requested row count, then idles the main looper so the adapter's posted
		// updates are applied before any rows are built.
		waitUntil(() -> list.getAdapter().getCount() == rows);
		shadowOf(activity.getMainLooper()).idle();
		return list;
	}

	private static View row(ListView list, int position) {
		// Each call builds a fresh row from the adapter, so the row reflects the adapter's current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listSetDefaultAndDelete() throws Exception {
		login(server);
		addAddress("张三", "一号路");
		addAddress("李四", "二号路");
		AddressManagerActivity activity = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		ListView list = list(activity, 2);
		// Both addresses were added with defaultAddress -1, yet the first one must show as
		// default, with its name in orange_red.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.default_address).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.default_address).getVisibility());
		assertEquals(activity.getResources().getColor(R.color.orange_red),
				((TextView) row(list, 0).findViewById(R.id.name)).getCurrentTextColor());

		// Making row 1 the default must set that item's flag to 1 and change the first address on
		// the server to -1.
		row(list, 1).findViewById(R.id.tv_default).performClick();
		waitUntil(() -> "1".equals(((AddressList_Mode) list.getAdapter().getItem(1)).getDefaultAddress()));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.default_address).getVisibility());
		assertEquals("-1", addresses().getJSONObject(0).getString("defaultAddress"));

		// Delete asks for confirmation first. 取消 keeps both addresses; 确定 removes the first one
		// and leaves only 李四.
		row(list, 0).findViewById(R.id.delete_text_view).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		withText(confirm.getWindow().getDecorView(), "取消").performClick();
		assertEquals(2, addresses().length());
		row(list, 0).findViewById(R.id.delete_text_view).performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		list(activity, 1);
		assertEquals("李四", addresses().getJSONObject(0).getString("name"));

		// The screen is created, paused, saved and stopped while the test holds the server's lock.
		// Afterwards the stopped screen's list must still fill with one row.
		ActivityController<AddressManagerActivity> left;
		synchronized (server) {
			left = Robolectric.buildActivity(AddressManagerActivity.class).setup();
			left.pause().saveInstanceState(new android.os.Bundle()).stop();
		}
		list(left.get(), 1);
	}

	/**
	 * Opens the region popup and sets the province, city and district wheels by index. In
	 * addWithRegionWheels, the indexes (2, 1, 0) give 广东 深圳市 南山区.
	 */
	private static PopupWindow pickRegion(Add_Address_Activity screen, int province, int city, int area) {
		screen.findViewById(R.id.edit_area).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		((WheelView) content.findViewById(R.id.wheelview_province)).setCurrentItem(province);
		((WheelView) content.findViewById(R.id.wheelview_city)).setCurrentItem(city);
		((WheelView) content.findViewById(R.id.wheelview_district)).setCurrentItem(area);
		return popup;
	}

	@Test
	public void addWithRegionWheels() throws Exception {
		login(server);
		ActivityController<AddressManagerActivity> controller = Robolectric.buildActivity(AddressManagerActivity.class).setup();
		AddressManagerActivity manager = controller.get();
		list(manager, 0);
		// tv_right on the manager opens the add screen for a result, and the request intent is
		// used to build that screen.
		manager.findViewById(R.id.tv_right).performClick();
		ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
		Add_Address_Activity screen = Robolectric.buildActivity(Add_Address_Activity.class, request.intent).setup().get();
		((EditText) screen.findViewById(R.id.edit_username)).setText("王五");
		((EditText) screen.findViewById(R.id.edit_userphone)).setText("12345");
		((EditText) screen.findViewById(R.id.edit_detail_address)).setText("科技园1号");
		pickRegion(screen, 2, 1, 0);
		assertEquals("广东  深圳市  南山区", ((TextView) screen.findViewById(R.id.edit_area)).getText().toString());
		screen.findViewById(R.id.add_finish).performClick();
		// A five-digit phone is rejected on the device with phone_error. After a pause the server
		// still has no address.
		assertEquals(screen.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(0, addresses().length());
		((EditText) screen.findViewById(R.id.edit_userphone)).setText("17900001234");
		// Offline, saving fails with a message that ends in the network toast, and the button
		// becomes enabled again. The test waits for that re-enabling.
		setOnline(false);
		screen.findViewById(R.id.add_finish).performClick();
		waitUntil(() -> screen.findViewById(R.id.add_finish).isEnabled());
		assertEquals("添加地址失败 msg:网络不佳哦~", ShadowToast.getTextOfLatestToast());
		setOnline(true);

		screen.findViewById(R.id.add_finish).performClick();
		waitUntil(screen::isFinishing);
		// The add screen's result code is passed back to the manager, which must reload and show
		// the new address.
		shadowOf(manager).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
		ListView list = list(manager, 1);
		AddressList_Mode added = (AddressList_Mode) list.getAdapter().getItem(0);
		assertEquals("王五", added.getName());
		// The server keeps the province, city and area names as well as the street.
		assertEquals("广东 深圳市 南山区 科技园1号", added.getProvince() + " " + added.getCity() + " " + added.getArea() + " " + added.getAddress());
	}

	@Test
	public void editKeepsRegionUnlessPicked() throws Exception {
		login(server);
		addAddress("张三", "一号路");
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		ListView list = list(manager, 1);
		row(list, 0).findViewById(R.id.address_edit).performClick();
		ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
		Add_Address_Activity screen = Robolectric.buildActivity(Add_Address_Activity.class, request.intent).setup().get();
		assertEquals("张三", ((EditText) screen.findViewById(R.id.edit_username)).getText().toString());
		// The edit form is filled from the existing address, with the region text joined by two
		// spaces.
		assertEquals("北京  北京市  朝阳区", ((TextView) screen.findViewById(R.id.edit_area)).getText().toString());
		((EditText) screen.findViewById(R.id.edit_username)).setText("张三丰");
		// On the edit screen tv_right saves. With no new region picked, the area stays 朝阳区.
		screen.findViewById(R.id.tv_right).performClick();
		waitUntil(screen::isFinishing);
		JSONObject edited = addresses().getJSONObject(0);
		assertEquals("张三丰", edited.getString("name"));
		assertEquals("朝阳区", edited.getString("area"));

		shadowOf(manager).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
		waitUntil(() -> "张三丰".equals(((AddressList_Mode) list.getAdapter().getItem(0)).getName()));
		row(list, 0).findViewById(R.id.address_edit).performClick();
		Add_Address_Activity again = Robolectric.buildActivity(Add_Address_Activity.class,
				shadowOf(manager).getNextStartedActivityForResult().intent).setup().get();
		// Picking (1, 0, 2) this time changes the saved area to 浦东新区.
		pickRegion(again, 1, 0, 2);
		again.findViewById(R.id.tv_right).performClick();
		waitUntil(again::isFinishing);
		assertEquals("浦东新区", addresses().getJSONObject(0).getString("area"));
	}

	@Test
	public void viewModeDeletes() throws Exception {
		login(server);
		addAddress("张三", "一号路");
		// View mode is set with isDelete, and the address id is passed as a string extra.
		Intent intent = new Intent().putExtra("isDelete", true).putExtra("name", "张三")
				.putExtra("addressId", "" + addresses().getJSONObject(0).getInt("addressId"));
		Add_Address_Activity screen = Robolectric.buildActivity(Add_Address_Activity.class, intent).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.add_finish).getVisibility());
		screen.findViewById(R.id.btn_delete).performClick();
		waitUntil(screen::isFinishing);
		// Deleting finishes the screen with RESULT_OK and removes the address from the server.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(0, addresses().length());
	}

	@Test
	public void chooseAtCheckout() throws Exception {
		login(server);
		addAddress("张三", "一号路");
		addAddress("李四", "二号路");
		// One cart item is created, and its cartId is passed to the order screen together with the
		// session token.
		api("add_cart.jsp?productId=1&price=1&quantity=1&options=");
		int cartId = api("cart_list.jsp?pageSize=12&pageNo=1").getJSONArray("carts").getJSONObject(0).getInt("cartId");
		SureOrder_Activity order = Robolectric.buildActivity(SureOrder_Activity.class, new Intent()
				.putExtra("cartId", String.valueOf(cartId)).putExtra("cookieID", MainApplication.cookieID)).setup().get();
		TextView name = (TextView) order.findViewById(R.id.order_name);
		// The order screen shows the default address, which is expected to be the first one added.
		waitUntil(() -> "张三".equals(name.getText().toString()));
		order.findViewById(R.id.address_layout).performClick();
		ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
		ChoiceAddress_Activity choice = Robolectric.buildActivity(ChoiceAddress_Activity.class, request.intent).setup().get();
		ListView list = (ListView) choice.findViewById(R.id.addresslist_view);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Choosing row 1 returns code 2 with an intent, and the order screen uses it to show that
		// address's name and street.
		list.performItemClick(list, 1, 1);
		assertEquals(2, shadowOf(choice).getResultCode());
		shadowOf(order).receiveResult(request.intent, 2, shadowOf(choice).getResultIntent());
		assertEquals("李四", name.getText().toString());
		assertEquals("二号路", ((TextView) order.findViewById(R.id.order_address)).getText().toString());
		// Editing from the choice list uses a plain startActivity, and the rename is saved to the
		// server's second address.
		list.getAdapter().getView(1, null, list).findViewById(R.id.address_edit).performClick();
		Add_Address_Activity edit = Robolectric.buildActivity(Add_Address_Activity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.edit_username)).setText("李四四");
		edit.findViewById(R.id.tv_right).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("李四四", addresses().getJSONObject(1).getString("name"));

		// A new choice screen offers adding an address, which opens the add screen with isAdd set
		// to true.
		ChoiceAddress_Activity again = Robolectric.buildActivity(ChoiceAddress_Activity.class, request.intent).setup().get();
		again.findViewById(R.id.add_address).performClick();
		Intent add = shadowOf(again).getNextStartedActivity();
		assertEquals(Add_Address_Activity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("isAdd", false));
	}

	@Test
	public void adminScreenListsAddsEditsAndCloses() throws Exception {
		login(server);
		addAddress("赵六", "六号路");
		addAddress("钱七", "七号路");
		Admin_Adress_Activity admin = Robolectric.buildActivity(Admin_Adress_Activity.class).setup().get();
		ListView list = (ListView) admin.findViewById(R.id.address_admin_view);
		// Waits until an adapter exists and holds two rows, in the server's order.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("钱七", ((AddressList_Mode) list.getAdapter().getItem(1)).getName());
		list.getAdapter().getView(1, null, list).findViewById(R.id.address_edit).performClick();
		Intent edit = shadowOf(admin).getNextStartedActivity();
		// The edit intent carries the server's address id as a string.
		assertEquals(addresses().getJSONObject(1).getInt("addressId") + "", edit.getStringExtra("addressId"));
		admin.findViewById(R.id.adress_admin_add).performClick();
		assertTrue(shadowOf(admin).getNextStartedActivity().getBooleanExtra("isAdd", false));
		// The back control only finishes the screen.
		admin.findViewById(R.id.address_admin_back).performClick();
		assertTrue(admin.isFinishing());
	}
}
