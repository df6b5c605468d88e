/*
 * Shows one shipment using only what the launching intent carries. The carrier name and tracking
 * number go into two text fields, and the cover URL is loaded into an image through the shared
 * Volley image loader. The back control just finishes the screen.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obvoria.android.MainApplication;
import com.obvoria.android.R;

/**
 * 物流信息：快递公司、运单号与商品图片
 */
public class ExpressInfo_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressinfo_activity);
		((TextView) findViewById(R.id.express_name)).setText(getIntent().getStringExtra("express_name"));
		((TextView) findViewById(R.id.express_order)).setText(getIntent().getStringExtra("expressNo"));
		NetworkImageView image = (NetworkImageView) findViewById(R.id.shoppingcart_item_image);
		// The placeholder and the error image are the same drawable, so a cover that fails looks
		// the same as one still loading.
		image.setDefaultImageResId(R.drawable.loading_default);
		image.setErrorImageResId(R.drawable.loading_default);
		image.setImageUrl(getIntent().getStringExtra("cover"), MainApplication.volleyImageLoader);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
