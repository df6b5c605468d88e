/*
 * Drives the product-list screens under Robolectric and compares the product ids each list shows
 * with the ids fetched straight from the list endpoint for the same sortType and filters. A screen
 * is opened and a tab, page or filter is chosen. The ids are then read out of the list adapter and
 * matched, in order, against the concatenated server pages. The filter flow crosses three
 * activities in a fixed order: the list screen starts Screen_Activity for a result, which starts
 * ChoiceBrand_Activity for a result, and each result is handed back by hand before the list screen
 * restarts. Search is checked for hot words, keyword passing and the per-device history kept on
 * the server.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoria.android.activity.ClassifyList_Activity;
import com.obvoria.android.activity.ProductList_Activity;
import com.obvoria.android.activity.Product_DetailActivity;
import com.obvoria.android.activity.Screen_Activity;
import com.obvoria.android.activity.SearchActivity;
import com.obvoria.android.mode.ProductList_Mode;
import com.obvoria.android.sort.ChoiceBrand_Activity;
import com.obvoria.android.util.HttpUtil_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Product lists, their sort pages, the filter and search. */
public class ListTest extends AppTestCase {
	/**
	 * Tab view for each pager page. The price tab sits at both page 2 and page 3 because clicking
	 * it switches between the two price sorts: the first click lands on page 3 and the second on
	 * page 2.
	 */
	private static final int[] TABS = { R.id.default_layout, R.id.sale_layout, R.id.price_layout, R.id.price_layout, R.id.newest_layout };
	/**
	 * Indicator line that must show for each page index, in the same order as TABS; both price
	 * pages share price_line.
	 */
	private static final int[] LINES = { R.id.default_line, R.id.sale_line, R.id.price_line, R.id.price_line, R.id.newest_line };

	/**
	 * Casts each adapter item to ProductList_Mode and keeps adapter order, so two lists compare
	 * equal only with the same products in the same order.
	 */
	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((ProductList_Mode) list.getAdapter().getItem(i)).getProductId());
		}
		return ids;
	}

	/** The product ids the stand-in lists for this query, pages 1 to pages. */
	private static List<Integer> serverIds(String query, int pages) throws Exception {
		// Pages are joined in order at page size 12, so pages = 2 gives page 1's ids followed by
		// page 2's, which is what a list should hold after one pull-up.
		List<Integer> ids = new ArrayList<Integer>();
		for (int page = 1; page <= pages; page++) {
			// The query is appended after an ampersand, so callers pass it without a leading one,
			// and filter strings that start with & follow sortType.
			JSONArray products = new JSONObject(HttpUtil_.get("http://www.shop.example/intf/app/list.jsp?pageSize=12&pageNo="
					+ page + "&" + query)).getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				ids.add(products.getJSONObject(i).getInt("productId"));
			}
		}
		return ids;
	}

	/**
	 * Selecting the page and idling the main looper lets the pager build that page's fragment view
	 * before it is searched for the product list.
	 */
	private static ListView page(ViewPager pager, int index) throws Exception {
		pager.setCurrentItem(index);
		shadowOf(pager.getContext().getMainLooper()).idle();
		ListView list = (ListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView()
				.findViewById(R.id.content_productlist_view);
		return list;
	}

	/** Each sort page lists what the stand-in lists for its sortType, with extra filters. */
	private static void assertSortPages(Activity activity, String filters) throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		// Page i is compared with sortType i + 1, so pages 0 to 4 cover sortType 1 to 5; each list
		// must equal exactly the first server page.
		for (int i = 0; i < 5; i++) {
			ListView list = page(pager, i);
			List<Integer> expected = serverIds("sortType=" + (i + 1) + filters, 1);
			waitUntil(() -> ids(list).equals(expected));
			assertEquals(View.VISIBLE, activity.findViewById(LINES[i]).getVisibility());
		}
	}

	/**
	 * Returns the controller rather than the activity, so filter can pause, stop and restart
	 * MainActivity around the filter screen.
	 */
	private ActivityController<MainActivity> listTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.product_list_layout).performClick();
		shadowOf(main.getMainLooper()).idle();
		return controller;
	}

	/** Scrolls the list to its end, then pulls it up. */
	private static void pullUp(ListView list) {
		// Selecting the last row first puts the list at its end, so the upward drag of -600 on its
		// parent starts from the bottom.
		list.setSelection(list.getCount() - 1);
		shadowOf(list.getContext().getMainLooper()).idle();
		pull((View) list.getParent(), -600);
	}

	@Test
	public void listTabSortsPagesAndOpensProduct() throws Exception {
		// Thread count taken before all five sort pages load; it must be unchanged afterwards, so
		// the page loads leave no extra request threads running.
		long threads = volleyThreads();
		MainActivity main = listTab().get();
		assertSortPages(main, "");
		assertEquals(threads, volleyThreads());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Each click moves the pager: price goes to page 3 first and back to page 2 on the next
		// click, that is sortType 4 then 3.
		main.findViewById(R.id.default_layout).performClick();
		assertEquals(0, pager.getCurrentItem());
		main.findViewById(R.id.price_layout).performClick();
		assertEquals(3, pager.getCurrentItem());
		main.findViewById(R.id.price_layout).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.sale_layout).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.price_line).getVisibility());

		// Each pull-up must append the next server page, so one pull gives pages 1 and 2 and a
		// second gives pages 1 to 3.
		ListView list = page(pager, 1);
		pullUp(list);
		List<Integer> twoPages = serverIds("sortType=2", 2);
		waitUntil(() -> ids(list).equals(twoPages));
		pullUp(list);
		List<Integer> threePages = serverIds("sortType=2", 3);
		waitUntil(() -> ids(list).equals(threePages));
		// A pull after the last page must add nothing. The sleep and five seconds of looper time
		// let any late reply arrive, and the list must still hold 30 ids, with no duplicate page.
		pullUp(list);
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals(30, ids(list).size());
		// Pulling down from the top reloads from the start, leaving only the first 12.
		list.setSelection(0);
		shadowOf(main.getMainLooper()).idle();
		pull((View) list.getParent(), 600);
		waitUntil(() -> ids(list).size() == 12);

		// Position 3 must open the detail screen, with the fourth listed id passed as a string
		// extra.
		list.performItemClick(list, 3, 3);
		Intent detail = nextStarted();
		assertEquals(Product_DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(ids(list).get(3)), detail.getStringExtra("productId"));
	}

	/** Opens the filter from the screen, picks a brand through ChoiceBrand_Activity and a price range. */
	private void filter(ActivityController<? extends Activity> controller, String category, String brand, String from, String to) throws Exception {
		Activity activity = controller.get();
		activity.findViewById(R.id.screen_image).performClick();
		// Stopping mirrors the list screen going to the background while the filter screen is in
		// front; it is restarted only once the result has been delivered.
		controller.pause().stop();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Screen_Activity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(category, request.intent.getStringExtra("category"));
		Screen_Activity screen = Robolectric.buildActivity(Screen_Activity.class, request.intent).setup().get();
		Button first = (Button) screen.findViewById(R.id.button1);
		// Text on the first brand button shows the brands have loaded; only then is the full brand
		// list opened.
		waitUntil(() -> first.getText().length() > 0);
		screen.findViewById(R.id.point_right).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(screen).getNextStartedActivityForResult();
		ChoiceBrand_Activity brands = Robolectric.buildActivity(ChoiceBrand_Activity.class, choose.intent).setup().get();
		ListView brandList = (ListView) ((android.view.ViewGroup) brands.findViewById(android.R.id.content)).getChildAt(0);
		// The clicked index is the brand's position in the list_data extra; a brand not in it
		// gives -1.
		int index = choose.intent.getStringArrayListExtra("list_data").indexOf(brand);
		brandList.performItemClick(brandList, index, index);
		assertTrue(brands.isFinishing());
		// Each activity here is built on its own, so the finished brand screen's result is handed
		// back to Screen_Activity with receiveResult.
		shadowOf(screen).receiveResult(choose.intent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertEquals(brand, ((TextView) screen.findViewById(R.id.all_choice)).getText().toString());
		((EditText) screen.findViewById(R.id.price_lowest)).setText(from);
		((EditText) screen.findViewById(R.id.price_highest)).setText(to);
		screen.findViewById(R.id.sure).performClick();
		// The filter result goes to the list screen. It is then restarted, resumed and idled so
		// the new query is loaded.
		shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.restart().resume();
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void filterByBrandAndPrice() throws Exception {
		ActivityController<MainActivity> controller = listTab();
		MainActivity main = controller.get();
		// Brand 晨光 is queried as brandId=2, and the price fields become priceFrom and priceTo.
		filter(controller, "", "晨光", "20", "150");
		assertSortPages(main, "&brandId=2&priceFrom=20&priceTo=150");
		ListView list = page((ViewPager) main.findViewById(R.id.viewPager), 0);
		// Beyond the server order, each listed product is checked against its own record: brand 2
		// and a sellPrice from 20 to 150, both ends included.
		for (int id : ids(list)) {
			JSONObject product = product(id);
			assertEquals(2, product.getInt("brandId"));
			double price = product.getDouble("sellPrice");
			assertTrue(price >= 20 && price <= 150);
		}
	}

	@Test
	public void filterClearAndCategoryWithoutBrands() throws Exception {
		Intent intent = new Intent().putExtra("category", "999");
		Screen_Activity empty = Robolectric.buildActivity(Screen_Activity.class, intent).setup().get();
		// Category 999 has no brands. The pause lets the brand request return before the hidden
		// buttons are checked.
		Thread.sleep(500);
		waitUntil(() -> empty.findViewById(R.id.button1).getVisibility() == View.GONE);
		assertEquals(View.GONE, empty.findViewById(R.id.button3).getVisibility());

		Screen_Activity screen = Robolectric.buildActivity(Screen_Activity.class, new Intent().putExtra("category", "1")).setup().get();
		Button first = (Button) screen.findViewById(R.id.button1);
		waitUntil(() -> first.getText().length() > 0);
		assertEquals(View.GONE, screen.findViewById(R.id.button3).getVisibility());
		first.performClick();
		// Clear drops the picked brand and restores the 全部 label, so confirming returns result
		// code 1 with an empty brandId.
		screen.findViewById(R.id.clear).performClick();
		assertEquals("全部", ((TextView) screen.findViewById(R.id.all_choice)).getText().toString());
		screen.findViewById(R.id.sure).performClick();
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("brandId"));
	}

	@Test
	public void productListActivityFiltersEveryPage() throws Exception {
		Intent byCategory = new Intent().putExtra("keyword", "").putExtra("category", "32").putExtra("status", "");
		ActivityController<ProductList_Activity> controller = Robolectric.buildActivity(ProductList_Activity.class, byCategory).setup();
		ProductList_Activity category = controller.get();
		assertSortPages(category, "&categoryId=32");
		// A brand picked on top of the category keeps categoryId and adds brandId=1 for 得力; blank
		// price fields add no price parameters.
		filter(controller, "32", "得力", "", "");
		assertSortPages(category, "&categoryId=32&brandId=1");

		Intent byStatus = new Intent().putExtra("keyword", "").putExtra("category", "").putExtra("status", "3");
		ProductList_Activity sale = Robolectric.buildActivity(ProductList_Activity.class, byStatus).setup().get();
		assertSortPages(sale, "&status=3");

		// A keyword matching no product must show the productlist_null placeholder.
		ProductList_Activity noMatch = Robolectric.buildActivity(ProductList_Activity.class,
				new Intent().putExtra("keyword", "没有这种商品")).setup().get();
		View placeholder = noMatch.findViewById(R.id.productlist_null);
		waitUntil(() -> placeholder.getVisibility() == View.VISIBLE);
	}

	@Test
	public void classifyListFromSlideLink() throws Exception {
		Intent intent = new Intent().putExtra("brandId", "1").putExtra("priceFrom", "10").putExtra("priceTo", "200")
				.putExtra("category", "126");
		ActivityController<ClassifyList_Activity> controller = Robolectric.buildActivity(ClassifyList_Activity.class, intent).setup();
		ClassifyList_Activity classify = controller.get();
		ListView list = (ListView) classify.findViewById(R.id.content_productlist_view);
		String filters = "&categoryId=126&brandId=1&priceFrom=10&priceTo=200";
		// Before any tab is clicked, the list must match the link's filters with no sortType at
		// all.
		List<Integer> expected = serverIds(filters, 1);
		waitUntil(() -> ids(list).equals(expected));
		for (int i = 0; i < 5; i++) {
			classify.findViewById(TABS[i]).performClick();
			// The price tab is clicked twice, at i = 2 and i = 3, and gives sortType 4 and then 3;
			// the other tabs give i + 1.
			List<Integer> sorted = serverIds("sortType=" + (i == 2 ? 4 : i == 3 ? 3 : i + 1) + filters, 1);
			waitUntil(() -> ids(list).equals(sorted));
		}
		// Filtering with 惠普 (brandId=3) drops the link's price range and goes back to sortType 1,
		// so the expected query keeps only category and brand.
		filter(controller, "126", "惠普", "", "");
		List<Integer> filtered = serverIds("sortType=1&categoryId=126&brandId=3", 1);
		waitUntil(() -> ids(list).equals(filtered));
	}

	@Test
	public void searchHotWordsHistoryAndKeyword() throws Exception {
		// Search history is stored on the server under this device id, which is the deviceNo
		// queried below.
		shadowOf((android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("866000000000002");
		SearchActivity empty = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView hot = (GridView) empty.findViewById(R.id.hot_search);
		// The hot-word grid must hold 9 words, and the history list stays hidden while there is no
		// history.
		waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 9);
		waitUntil(() -> empty.findViewById(R.id.src_listView).getVisibility() == View.GONE);

		((EditText) empty.findViewById(R.id.textView2)).setText("办公 & 椅");
		// A keyword with a space and an ampersand must reach the product list unchanged in the
		// keyword extra.
		empty.findViewById(R.id.image_search).performClick();
		Intent byWord = shadowOf(empty).getNextStartedActivity();
		assertEquals("办公 & 椅", byWord.getStringExtra("keyword"));
		// Opening the list with it records the search; the server history checked below must hold
		// the keyword whole, ampersand included.
		Robolectric.buildActivity(ProductList_Activity.class, byWord).setup();
		ProductList_Activity chinese = Robolectric.buildActivity(ProductList_Activity.class,
				new Intent().putExtra("keyword", "办公椅")).setup().get();
		ListView list = page((ViewPager) chinese.findViewById(R.id.viewPager), 0);
		waitUntil(() -> ids(list).size() > 0);
		for (int id : ids(list)) {
			assertTrue(product(id).getString("name").contains("办公椅"));
		}

		// A fresh search screen lists the two keywords searched above and shows the history list.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) search.findViewById(R.id.search_history);
		waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, search.findViewById(R.id.src_listView).getVisibility());
		assertTrue(HttpUtil_.get("http://www.mall.example/intf/app/searchrecord.jsp?deviceNo=866000000000002")
				.contains("\"办公 & 椅\""));
		hot.performItemClick(hot, 0, 0);
		assertEquals("办公椅", nextStarted().getStringExtra("keyword"));
		// Clearing offline must show 清除失败 and close the progress dialog. Clearing online then
		// hides the history and empties the server list.
		setOnline(false);
		search.findViewById(R.id.btn_clear).performClick();
		waitUntil(() -> "清除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		setOnline(true);
		search.findViewById(R.id.btn_clear).performClick();
		waitUntil(() -> search.findViewById(R.id.src_listView).getVisibility() == View.GONE);
		assertEquals("[]", new JSONObject(HttpUtil_.get("http://www.mall.example/intf/app/searchrecord.jsp?deviceNo=866000000000002"))
				.getJSONArray("searchRecordlist").toString());
		assertFalse(search.isFinishing());
	}
}
