/*
 * Shows a looping image carousel with a row of dots. The constructor builds the pager and the dot
 * row, then calls initRefresh. initRefresh runs loadFocus on a new thread and posts the result to
 * showFocus through the handler created with the view. showFocus rebuilds the images and dots,
 * jumps to a high start position and starts autoScroll, which advances one page every four seconds
 * and reposts itself. Subclasses override loadFocus to change the source. clearCache stops the
 * cycle.
 */
package com.obvoria.layout.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvoria.android.MainApplication;
import com.obvoria.android.R;
import com.obvoria.android.mode.HomeFocus_Mode;
import com.obvoria.android.util.Constants;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.view.adapter.HomePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播广告：加载广告图片，自动翻页并显示圆点
 */
public class ViewPager_HomePage extends FrameLayout {
	private static final int INTERVAL = 4000;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * There is one dot per item, in item order. showDot indexes this list with the position modulo
	 * its size.
	 */
	private List<View> dots = new ArrayList<View>();
	private Handler handler = new Handler();
	/**
	 * The runnable reposts itself after each step, so only removeCallbacks ends the cycle.
	 * showFocus and clearCache both remove it before doing anything else.
	 */
	private Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			handler.postDelayed(this, INTERVAL);
		}
	};

	public ViewPager_HomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager);
		dotLayout = new LinearLayout(context);
		addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// loadFocus starts on the worker thread during construction. It may run before a subclass
		// constructor has finished, so an override that reads subclass fields can find them unset.
		initRefresh();
	}

	/**
	 * 加载广告并重新开始轮播
	 */
	public void initRefresh() {
		// Each call starts its own thread. When two loads overlap, the result posted last decides
		// what is shown, because showFocus replaces the adapter and the dots.
		new Thread() {
			public void run() {
				final List<HomeFocus_Mode> modes = loadFocus();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showFocus(modes);
					}
				});
			}
		}.start();
	}

	/**
	 * 在工作线程中取得轮播项
	 */
	protected List<HomeFocus_Mode> loadFocus() {
		// Errors are printed, and the items parsed before the failure are returned. An empty
		// result leaves the current pages in place but stops auto-scrolling.
		List<HomeFocus_Mode> modes = new ArrayList<HomeFocus_Mode>();
		try {
			JSONArray array = new JSONObject(HttpUtil_.get(Constants.FOCUS_URL))
					.getJSONArray("focuslist");
			for (int i = 0; i < array.length(); i++) {
				HomeFocus_Mode mode = new HomeFocus_Mode();
				mode.setCover(array.getJSONObject(i).getString("cover"));
				mode.setAndroidUrl(array.getJSONObject(i).getString("androidUrl"));
				modes.add(mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modes;
	}

	private void showFocus(List<HomeFocus_Mode> modes) {
		// The cycle stops first, so an empty result leaves auto-scroll off and a new result never
		// runs two cycles at once.
		handler.removeCallbacks(autoScroll);
		if (modes.isEmpty()) {
			return;
		}
		List<ImageView> imageViews = new ArrayList<ImageView>();
		dotLayout.removeAllViews();
		dots.clear();
		for (HomeFocus_Mode mode : modes) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Only the cover URL is stored, as the view's tag; no image is set here.
			imageView.setTag(mode.getCover());
			imageViews.add(imageView);
			View dot = new View(getContext());
			// Dots are 12 by 12 raw pixels, with 6 px margins on every side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			params.setMargins(6, 6, 6, 6);
			dotLayout.addView(dot, params);
			dots.add(dot);
		}
		viewPager.setAdapter(new HomePagerAdapter(MainApplication.imageLoader,
				imageViews, modes, getContext()));
		// Starting at size × 100 lands on an item that maps to dot 0: with 3 items the start is
		// 300, and 300 % 3 = 0.
		viewPager.setCurrentItem(modes.size() * 100);
		// The dots are coloured directly here rather than left to a page-change callback.
		showDot(viewPager.getCurrentItem());
		handler.postDelayed(autoScroll, INTERVAL);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			// Only the dot at position modulo the dot count is orange_red; the rest are gray. With
			// 3 dots, position 301 lights dot 1. With no dots the loop never runs, so the modulo
			// by zero is never reached.
			dots.get(i).setBackgroundColor(getResources().getColor(
					i == position % dots.size() ? R.color.orange_red : R.color.gray));
		}
	}

	/**
	 * 停止轮播并释放图片缓存
	 */
	public void clearCache() {
		// The image loader is shared through MainApplication, so clearing its memory cache affects
		// everything that uses it, not just this view.
		handler.removeCallbacks(autoScroll);
		MainApplication.imageLoader.clearMemoryCache();
	}
}
