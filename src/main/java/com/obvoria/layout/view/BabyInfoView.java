/*
 * Fills the parent carousel with product images instead of ads. loadFocus runs on the parent's
 * worker thread: it reads productId from the hosting activity's intent, fetches the product's JSON
 * and makes one item from each image entry's medium URL. No androidUrl is set, so items carry only
 * a cover. On any exception the error is printed and the items parsed so far are returned.
 */
package com.obvoria.layout.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.obvoria.android.mode.HomeFocus_Mode;
import com.obvoria.android.util.Constants;
import com.obvoria.android.util.HttpUtil_;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片轮播：图片来自商品详情的image列表，无链接
 */
public class BabyInfoView extends ViewPager_HomePage {

	public BabyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<HomeFocus_Mode> loadFocus() {
		List<HomeFocus_Mode> modes = new ArrayList<HomeFocus_Mode>();
		try {
			// The view's context must be an Activity; otherwise the cast throws and an empty list
			// is returned.
			String productId = ((Activity) getContext()).getIntent().getStringExtra("productId");
			JSONArray array = new JSONObject(HttpUtil_.get(Constants.SHOPPINGINFO_URL + productId))
					.getJSONArray("image");
			for (int i = 0; i < array.length(); i++) {
				HomeFocus_Mode mode = new HomeFocus_Mode();
				mode.setCover(array.getJSONObject(i).getString("medium"));
				modes.add(mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modes;
	}
}
