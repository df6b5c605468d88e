/*
 * Drives an endlessly scrolling banner pager over a fixed set of ImageViews, mapping each of its
 * huge page positions back to one view by remainder. Because one ImageView serves many positions,
 * instantiateItem detaches it from any earlier parent before adding it, and destroyItem leaves
 * views in place. A tap resolves the ad record by its own remainder over list_mode. It then turns
 * the record's Android URL into an Intent for a web page, product detail or product list screen.
 */
package com.obvoria.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.obvoria.android.MainApplication;
import com.obvoria.android.activity.ClassifyList_Activity;
import com.obvoria.android.activity.Product_DetailActivity;
import com.obvoria.android.activity.WebView_Activity;
import com.obvoria.android.mode.HomeFocus_Mode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @desc 首页轮播广告
 */
public class HomePagerAdapter extends PagerAdapter {
	private List<ImageView> imageViewList;
	private ImageLoader imageLoader;
	private Context context;
	private List<HomeFocus_Mode> list_mode;

	public HomePagerAdapter(ImageLoader imageLoader,
			List<ImageView> imageViewList, List<HomeFocus_Mode> list_mode,
			Context context) {
		this.imageLoader = imageLoader;
		this.imageViewList = imageViewList;
		this.context = context;
		this.list_mode = list_mode;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;// 模拟无限个数的图片
	}
	

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the ImageView itself as the
		// page key.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The raw position is kept for the click handler, which takes its remainder over list_mode
		// rather than over the image list.
		final int pos = position;
		position %= imageViewList.size();
		// A Java remainder keeps the sign of its left operand, so a negative result is shifted
		// into range; for example, -1 with 3 images becomes 2.
		if (position < 0) {
			position = imageViewList.size() + position;
		}
		ImageView iv = imageViewList.get(position);
		ViewParent vp = iv.getParent();
		// A View can have only one parent, so the reused ImageView is detached from where it was
		// attached before addView.
		if (vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(iv);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String androidUrl = list_mode.get(pos % list_mode.size()).getAndroidUrl();
					Log.e("tag", "onclick Android url=" + androidUrl);
					Intent intent = null;
					if (!TextUtils.isEmpty(androidUrl)){
						// "http" URLs open in a WebView. "obvoria" URLs route inside the app, taking
						// the text after the last "/".
						if (androidUrl.startsWith("http")){//html页面
							intent = new Intent(context, WebView_Activity.class);
							intent.putExtra("url", androidUrl);
						}else if (androidUrl.startsWith("obvoria")){
							if (androidUrl.contains("productdetail")){//商品详情
								intent = new Intent(context, Product_DetailActivity.class);
								// For a URL ending in "/123", the productId extra is "123".
								intent.putExtra("productId", androidUrl.substring(androidUrl.lastIndexOf("/")+1));
							}else if(androidUrl.contains("productlist")){
								intent = new Intent(context, ClassifyList_Activity.class);
								String urlSub = androidUrl.substring(androidUrl.lastIndexOf("/")+1);
								Log.e("tag", "urlSub = " + urlSub);
								//productlist/brandId_priceFrom_priceTo_category
								String[] split = urlSub.split("_");
								if (split.length == 4){
									intent.putExtra("brandId", split[0]);
									intent.putExtra("priceFrom", split[1]);
									intent.putExtra("priceTo", split[2]);
									intent.putExtra("category", split[3]);
								}
							}
						}
						
						if (intent != null){
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// The image URL comes from the view's tag, and concatenating with "" turns a missing tag
		// into the text "null".
		MainApplication.imageLoader
				.displayImage("" + iv.getTag(), iv, MainApplication.options);
		((ViewPager) container).addView(iv);
		return iv;
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no state across recreation.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
