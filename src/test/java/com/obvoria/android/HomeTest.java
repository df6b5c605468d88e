/*
 * Tests MainActivity's tab bar and home tab: the before method builds the activity and waits until
 * the home grid has loaded from ShopServer, and each test clicks tabs, slides, shortcuts or pulls
 * the refresh view, then checks which views show and which activity was started with which extras.
 * The grid pages through pull on the refresh view, with its ScrollView scrolled to the bottom to
 * load the next page or to the top to reload the first. The controller is kept in a field so a
 * test can deliver a new intent, recreate the activity or drive its lifecycle.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvoria.android.activity.ClassifyList_Activity;
import com.obvoria.android.activity.LoginActivity;
import com.obvoria.android.activity.ProductList_Activity;
import com.obvoria.android.activity.Product_DetailActivity;
import com.obvoria.android.activity.SearchActivity;
import com.obvoria.android.activity.WebView_Activity;
import com.obvoria.android.mode.HomeGrid_Mode;
import com.obvoria.android.mode.ProductList_Mode;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's tabs and the home tab. */
public class HomeTest extends AppTestCase {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GridView grid;

	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		grid = (GridView) activity.findViewById(R.id.gridView);
		// Every test starts from a grid holding its first page.
		waitUntil(() -> grid.getAdapter().getCount() > 0);
	}

	/**
	 * Reads the private global layout listener list of the grid's ViewTreeObserver by reflection;
	 * equal counts before and after a refresh show that refreshing does not keep adding listeners.
	 */
	private int layoutListeners() {
		Object listeners = ReflectionHelpers.getField(grid.getViewTreeObserver(), "mOnGlobalLayoutListeners");
		return ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
	}

	private int gridId(int position) {
		return ((HomeGrid_Mode) grid.getAdapter().getItem(position)).getId();
	}

	@Test
	public void tabsSwitchAndCartNeedsLogin() throws Exception {
		// The home tab starts selected, its label shown in the colour checked here, and the other
		// tabs swap the shown views.
		assertEquals(0xffea7010, ((TextView) activity.findViewById(R.id.homepge_text)).getCurrentTextColor());
		activity.findViewById(R.id.product_list_layout).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.viewPager).isShown());
		assertFalse(grid.isShown());
		activity.findViewById(R.id.me_layout).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.my_order).isShown());

		// While logged out the cart tab starts LoginActivity for a result; after logging in,
		// result code 2 must show the cart tab.
		activity.findViewById(R.id.shopping_cart_layout).performClick();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		login(server);
		shadowOf(activity).receiveResult(login, 2, null);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(((View) activity.findViewById(R.id.null_view).getParent()).isShown());

		// Even after the home tab was clicked, the cart tab must be showing once the new intent is
		// delivered.
		activity.findViewById(R.id.homepage_layout).performClick();
		controller.newIntent(new Intent(activity, MainActivity.class));
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(((View) activity.findViewById(R.id.null_view).getParent()).isShown());

		// The first back press only shows the double_press_exit toast; the second finishes the
		// activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.double_press_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedScreenReusesItsTabs() throws Exception {
		activity.findViewById(R.id.me_layout).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// Recreating after switching to the me tab must not add tab views twice: content holds
		// exactly 2 children, and the home grid, not the me tab, is shown.
		MainActivity again = controller.recreate().get();
		shadowOf(again.getMainLooper()).idle();
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.content)).getChildCount());
		assertFalse(again.findViewById(R.id.my_order).isShown());
		assertTrue(again.findViewById(R.id.gridView).isShown());
	}

	@Test
	public void leavingWhileLoadingClosesTheDialog() throws Exception {
		Dialog dialog;
		// Inside the block the second activity's first load has not finished, so its loading
		// dialog is showing; destroying the activity must dismiss it, and the sleep and idle let
		// the late answer arrive after destruction.
		synchronized (server) {
			ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
			dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			other.pause().stop().destroy();
		}
		assertFalse(dialog.isShowing());
		Thread.sleep(500);
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void slidesFollowTheirLinks() throws Exception {
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.slideshowView)).getChildAt(0);
		waitUntil(() -> pager.getAdapter() != null);
		// The three covers lead to a web page at about.jsp, to the detail of product 5, and to a
		// list filtered by brand, price range and category.
		String[] expected = { WebView_Activity.class.getName(), Product_DetailActivity.class.getName(),
				ClassifyList_Activity.class.getName() };
		for (int i = 0; i < 3; i++) {
			slide(pager, "http://www.shop.example/img/focus" + (i + 1) + ".png").performClick();
			Intent intent = nextStarted();
			assertEquals(expected[i], intent.getComponent().getClassName());
			if (i == 0) {
				assertEquals("http://www.shop.example/intf/app/about.jsp", intent.getStringExtra("url"));
			} else if (i == 1) {
				assertEquals("5", intent.getStringExtra("productId"));
			} else {
				assertEquals("1", intent.getStringExtra("brandId"));
				assertEquals("10", intent.getStringExtra("priceFrom"));
				assertEquals("200", intent.getStringExtra("priceTo"));
				assertEquals("126", intent.getStringExtra("category"));
			}
		}
	}

	/**
	 * Looks for the child tagged with the cover URL among the pager's current children; if none
	 * matches, it moves one page on without animation, idles so the new page is laid out, and
	 * searches again.
	 */
	private static ImageView slide(ViewPager pager, String cover) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (cover.equals(pager.getChildAt(i).getTag())) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		shadowOf(pager.getContext().getMainLooper()).idle();
		return slide(pager, cover);
	}

	@Test
	public void gridPagesAndOpensProduct() throws Exception {
		// The first page holds 12 items starting at id 1; a pull up at the bottom loads the next
		// page up to 20 items, ending at id 30, and a further pull up must add nothing.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(1, gridId(0));
		View refresh = activity.findViewById(R.id.refresh_view);
		ScrollView scroll = (ScrollView) ((ViewGroup) refresh).getChildAt(0);
		scroll.scrollTo(0, 100000);
		pull(refresh, -600);
		waitUntil(() -> grid.getAdapter().getCount() > 12);
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals(30, gridId(19));
		scroll.scrollTo(0, 100000);
		pull(refresh, -600);
		// The sleep and five seconds of looper time let the request and the refresh view's
		// animation finish before the count is checked.
		Thread.sleep(500);
		shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals(20, grid.getAdapter().getCount());

		scroll.scrollTo(0, 0);
		// A pull down at the top replaces the grid with the first page again: 12 items starting at
		// id 1.
		pull(refresh, 600);
		waitUntil(() -> grid.getAdapter().getCount() == 12);
		assertEquals(1, gridId(0));
		shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		int listeners = layoutListeners();
		pull(refresh, 600);
		Thread.sleep(500);
		shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals(listeners, layoutListeners());

		// Clicking the grid item at position 2 opens Product_DetailActivity with that item's id as
		// a string extra.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent detail = nextStarted();
		assertEquals(Product_DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(gridId(2)), detail.getStringExtra("productId"));
	}

	@Test
	public void shortcutsOpenFilteredLists() throws Exception {
		// Each shortcut opens ProductList_Activity; every listed product is checked against the
		// server, the first shortcut by status "3" and the others by categoryId "1", "32" and
		// "126".
		int[] shortcuts = { R.id.special_selling_layout, R.id.office_furniture_layout,
				R.id.office_supplies_layout, R.id.produce_excipient_layout };
		String[] names = { "3", "1", "32", "126" };
		for (int i = 0; i < shortcuts.length; i++) {
			activity.findViewById(shortcuts[i]).performClick();
			Intent intent = nextStarted();
			assertEquals(ProductList_Activity.class.getName(), intent.getComponent().getClassName());
			ProductList_Activity list = Robolectric.buildActivity(ProductList_Activity.class, intent).setup().get();
			ListView products = (ListView) list.findViewById(R.id.content_productlist_view);
			waitUntil(() -> products.getAdapter().getCount() > 0);
			for (int j = 0; j < products.getAdapter().getCount(); j++) {
				JSONObject product = product(((ProductList_Mode) products.getAdapter().getItem(j)).getProductId());
				assertEquals(names[i], i == 0 ? "" + product.getInt("status") : "" + product.getInt("categoryId"));
			}
		}
		activity.findViewById(R.id.rl_search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void offlineShowsPlaceholderAndRetryLoads() throws Exception {
		// Offline, the home tab must show its placeholder with the "网络不佳哦~" toast and hide the
		// refresh view; once back online, re_loading must load the 12-item first page and hide the
		// placeholder.
		setOnline(false);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		View placeholder = offline.findViewById(R.id.homepage_null);
		waitUntil(() -> placeholder.getVisibility() == View.VISIBLE);
		assertEquals("网络不佳哦~", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, offline.findViewById(R.id.refresh_view).getVisibility());
		setOnline(true);
		offline.findViewById(R.id.re_loading).performClick();
		GridView offlineGrid = (GridView) offline.findViewById(R.id.gridView);
		waitUntil(() -> offlineGrid.getAdapter().getCount() == 12);
		assertEquals(View.GONE, placeholder.getVisibility());
	}
}
