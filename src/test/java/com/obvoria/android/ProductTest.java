/*
 * Opens the product detail, option and product-info screens by product id and checks what they
 * show against the server's product records. It also checks what favourite and cart actions change
 * on the server. Login-gated actions are tried logged out first, where they must start
 * LoginActivity, then again after login. recreateView rebuilds a fragment's view on the same
 * instance to check that the page still shows its data afterwards.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.obvoria.android.activity.BabyDetailActivity;
import com.obvoria.android.activity.LoginActivity;
import com.obvoria.android.activity.Product_DetailActivity;
import com.obvoria.android.activity.ShoppingInfo_Show;
import com.obvoria.android.activity.UserChooseActivity;
import com.obvoria.android.shoppingInfo.fragment.SGFragment;
import com.obvoria.android.shoppingInfo.fragment.Shopping_detailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Product detail, favourites from it, options and add to cart. */
public class ProductTest extends AppTestCase {

	private static Product_DetailActivity detail(String productId) {
		return Robolectric.buildActivity(Product_DetailActivity.class,
				new Intent().putExtra("productId", productId)).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(View view) {
		// Resource id the background drawable was created from, so a swap of background can be
		// compared by id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Takes the screen's fragment of this type down and builds its view again on the same instance. */
	private static void recreateView(FragmentActivity activity, Class<?> type) {
		// Each matching fragment is detached and attached again, running pending transactions
		// after each step, so its view is torn down before it is rebuilt while the fragment object
		// itself stays.
		FragmentManager fm = activity.getSupportFragmentManager();
		for (Fragment fragment : fm.getFragments()) {
			if (type.isInstance(fragment)) {
				fm.beginTransaction().detach(fragment).commit();
				fm.executePendingTransactions();
				fm.beginTransaction().attach(fragment).commit();
				fm.executePendingTransactions();
			}
		}
	}

	/**
	 * Cart lines on the server in record order; the last one is taken as the one just added.
	 */
	private List<JSONObject> lines() {
		return server.records("carts");
	}

	@Test
	public void detailShowsBothPages() throws Exception {
		Product_DetailActivity activity = detail("3");
		TextView name = (TextView) activity.findViewById(R.id.txt_Name);
		// A filled name marks the product load as done.
		waitUntil(() -> name.getText().length() > 0);
		JSONObject product = product(3);
		// Name and short name are joined by five spaces.
		assertEquals(product.getString("name") + "     " + product.getString("shortName"), name.getText().toString());
		assertEquals("¥" + product.getString("sellPrice"), text(activity, R.id.txt_Price));
		TextView market = (TextView) activity.findViewById(R.id.txt_Oldrice);
		assertEquals("¥" + product.getString("marketPrice"), market.getText().toString());
		// The market price must be drawn struck through.
		assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		ViewPager images = (ViewPager) ((ViewGroup) activity.findViewById(R.id.slideshowView)).getChildAt(0);
		waitUntil(() -> images.getAdapter() != null);

		// The detail tab turns orange-red and shows the product's detail HTML in the WebView and
		// its attributes as text.
		activity.findViewById(R.id.shopping_detail).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(activity.getResources().getColor(R.color.orange_red),
				((TextView) activity.findViewById(R.id.shopping_detail)).getCurrentTextColor());
		WebView web = (WebView) activity.findViewById(R.id.webView);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(product.getString("detail"), shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(product.getString("brandName"), text(activity, R.id.txt_brandName));
		assertEquals(product.getString("categoryName"), text(activity, R.id.txt_categoryName));
		assertEquals(product.getString("modelNo"), text(activity, R.id.txt_modelNo));
		assertEquals(product.getString("createDate"), text(activity, R.id.txt_createDate));
		assertEquals(product.getString("shortName"), text(activity, R.id.txt_shortName));
		// Each option is followed by a space, which leaves a trailing space.
		assertEquals("大号 小号 黑色 白色 红色 ", text(activity, R.id.txt_options));
		// After the attributes fragment's view is rebuilt, the same fragment must show the options
		// again.
		recreateView(activity, Shopping_detailFragment.class);
		Thread.sleep(300);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("大号 小号 黑色 白色 红色 ", text(activity, R.id.txt_options));
		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
		assertEquals(activity.getResources().getColor(R.color.orange_red),
				((TextView) activity.findViewById(R.id.shopping)).getCurrentTextColor());
	}

	@Test
	public void favouriteNeedsLoginThenTogglesOnServer() throws Exception {
		Product_DetailActivity loggedOut = detail("4");
		loggedOut.findViewById(R.id.collect).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		login(server);
		int before = server.records("favors").size();
		Product_DetailActivity activity = detail("4");
		View collect = activity.findViewById(R.id.collect);
		// Waits for the product to load before favouriting.
		waitUntil(() -> text(activity, R.id.txt_Name).length() > 0);
		collect.performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Success turns the heart orange and adds one favourite record. A new detail screen for
		// the same product reads it back and shows the orange heart too.
		assertEquals(R.drawable.product_detail_collect_orange, background(collect));
		assertEquals(before + 1, server.records("favors").size());
		View heart = detail("4").findViewById(R.id.collect);
		waitUntil(() -> heart.getBackground() != null && background(heart) == R.drawable.product_detail_collect_orange);

		// A second click removes the favourite: the heart turns gray and the count returns to
		// where it started.
		collect.performClick();
		waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.product_detail_collect_gray, background(collect));
		assertEquals(before, server.records("favors").size());
	}

	@Test
	public void addToCartNeedsLoginThenRaisesQuantity() throws Exception {
		Product_DetailActivity loggedOut = detail("2");
		loggedOut.findViewById(R.id.join_shopping).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		login(server);
		int before = lines().size();
		Product_DetailActivity activity = detail("2");
		waitUntil(() -> text(activity, R.id.txt_Name).length() > 0);
		View cart = activity.findViewById(R.id.shoppingcart);
		// Adding the same product twice keeps one cart line and raises its quantity from 1 to 2.
		for (int quantity = 1; quantity <= 2; quantity++) {
			ShadowToast.reset();
			activity.findViewById(R.id.join_shopping).performClick();
			waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
			JSONObject line = lines().get(lines().size() - 1);
			assertEquals(before + 1, lines().size());
			assertEquals(2, line.getInt("productId"));
			assertEquals(quantity, line.getInt("quantity"));
		}
		assertEquals(R.drawable.product_detail_shopping_orange, background(cart));
		cart.performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A paused screen for product 2 is followed by another for product 5. Once resumed, the
		// first screen's add must still put product 2 in the cart, not the product of the screen
		// opened last.
		ActivityController<Product_DetailActivity> first = Robolectric.buildActivity(Product_DetailActivity.class,
				new Intent().putExtra("productId", "2")).setup().pause();
		Product_DetailActivity second = detail("5");
		waitUntil(() -> text(second, R.id.txt_Name).length() > 0);
		first.resume().get().findViewById(R.id.join_shopping).performClick();
		ShadowToast.reset();
		waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, lines().get(lines().size() - 1).getInt("productId"));
	}

	@Test
	public void optionsPickedAreAddedWithQuantity() throws Exception {
		login(server);
		Product_DetailActivity activity = detail("3");
		waitUntil(() -> text(activity, R.id.txt_Name).length() > 0);
		activity.findViewById(R.id.User_choose).performClick();
		Intent intent = nextStarted();
		UserChooseActivity choose = Robolectric.buildActivity(UserChooseActivity.class, intent).setup().get();
		GridView sizes = (GridView) choose.findViewById(R.id.gv_Size);
		GridView colors = (GridView) choose.findViewById(R.id.sscb);
		waitUntil(() -> sizes.getAdapter() != null && colors.getAdapter() != null);
		// Product 3 has sizes and colours but no gv_Cai options, so that grid is hidden.
		assertEquals(View.GONE, choose.findViewById(R.id.gv_Cai).getVisibility());
		UserChooseActivity early;
		// A second option screen gets handler message 2 while the test holds the server's monitor;
		// its colour grid must still be filled and shown.
		synchronized (server) {
			early = Robolectric.buildActivity(UserChooseActivity.class, intent).setup().get();
			ReflectionHelpers.<Handler>getField(early, "userChooseHandler").sendEmptyMessage(2);
			shadowOf(early.getMainLooper()).idle();
		}
		GridView earlyColors = (GridView) early.findViewById(R.id.sscb);
		waitUntil(() -> earlyColors.getAdapter() != null);
		assertEquals(View.VISIBLE, earlyColors.getVisibility());
		sizes.performItemClick(sizes, 1, 1);
		colors.performItemClick(colors, 2, 2);
		TextView number = (TextView) choose.findViewById(R.id.number);
		// The quantity does not drop below 1, and two adds bring it from 1 to 3.
		choose.findViewById(R.id.number_reducs).performClick();
		assertEquals("1", number.getText().toString());
		choose.findViewById(R.id.number_add).performClick();
		choose.findViewById(R.id.number_add).performClick();
		assertEquals("3", number.getText().toString());
		choose.findViewById(R.id.join_shopping).performClick();
		waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new cart line must carry quantity 3 and the options for size 1 and colour 2 in the
		// server's stored form.
		JSONObject line = lines().get(lines().size() - 1);
		assertEquals(3, line.getInt("quantity"));
		assertEquals("102:203:0:0:0:0", line.getString("options"));
		// Tapping the transparent area finishes the option screen.
		choose.findViewById(R.id.transparent_view).performClick();
		assertTrue(choose.isFinishing());
	}

	@Test
	public void productWithoutOptionsAndUnknownProduct() throws Exception {
		// Product 2 has no options, so both grids end hidden.
		UserChooseActivity choose = Robolectric.buildActivity(UserChooseActivity.class,
				new Intent().putExtra("productId", "2").putExtra("name", "x")).setup().get();
		waitUntil(() -> choose.findViewById(R.id.gv_Size).getVisibility() == View.GONE);
		assertEquals(View.GONE, choose.findViewById(R.id.sscb).getVisibility());

		// Product 999 does not exist: loading fails with a toast, the dialog is closed and the
		// name stays empty, yet the screen does not finish.
		Product_DetailActivity unknown = detail("999");
		waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(unknown, R.id.txt_Name));

		// Offline, the option screen also reports 加载失败 and closes its dialog.
		setOnline(false);
		ShadowToast.reset();
		Robolectric.buildActivity(UserChooseActivity.class, new Intent().putExtra("productId", "3")).setup();
		waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!unknown.isFinishing());
	}

	@Test
	public void babyDetailShowsProductAndOpensOptions() throws Exception {
		BabyDetailActivity baby = Robolectric.buildActivity(BabyDetailActivity.class,
				new Intent().putExtra("productId", "7")).setup().get();
		waitUntil(() -> text(baby, R.id.txt_Name).length() > 0);
		JSONObject product = product(7);
		// Baby detail shows the name alone, without the short name the product detail screen adds.
		assertEquals(product.getString("name"), text(baby, R.id.txt_Name));
		assertEquals("¥" + product.getString("sellPrice"), text(baby, R.id.txt_Price));
		baby.findViewById(R.id.User_choose).performClick();
		Intent intent = shadowOf(baby).getNextStartedActivity();
		assertEquals(UserChooseActivity.class.getName(), intent.getComponent().getClassName());
		// Choosing options passes the product id on to UserChooseActivity.
		assertEquals("7", intent.getStringExtra("productId"));
	}

	@Test
	public void shoppingInfoShowShowsDetailAndAttributes() throws Exception {
		// ShoppingInfo_Show is built without extras yet shows product 3, so the id is put into
		// Product_DetailActivity's static field first.
		Product_DetailActivity.productId = "3";
		ShoppingInfo_Show show = Robolectric.buildActivity(ShoppingInfo_Show.class).setup().get();
		JSONObject product = product(3);
		WebView web = (WebView) show.findViewById(R.id.webView);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(product.getString("detail"), shadowOf(web).getLastLoadDataWithBaseURL().data);
		// tab_game shows the attributes; after its SGFragment view is rebuilt, the options must
		// still show and the tab must stay orange-red.
		show.findViewById(R.id.tab_game).performClick();
		shadowOf(show.getMainLooper()).idle();
		waitUntil(() -> product.getString("brandName").equals(text(show, R.id.txt_brandName)));
		recreateView(show, SGFragment.class);
		Thread.sleep(300);
		shadowOf(show.getMainLooper()).idle();
		assertEquals("大号 小号 黑色 白色 红色 ", text(show, R.id.txt_options));
		assertEquals(show.getResources().getColor(R.color.orange_red),
				((TextView) show.findViewById(R.id.tab_game)).getCurrentTextColor());
	}
}
