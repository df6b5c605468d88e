/*
 * Shows an about page: onCreate inflates the layout, findByid loads a remote page into the WebView
 * and wires the back image, and a tap on that image closes the activity.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obvoria.android.R;

public class About_Activity extends Activity implements View.OnClickListener{
	private WebView webView_about;
	private ImageView about_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findByid();
	}
	
	private void findByid(){
		about_back = (ImageView) findViewById(R.id.about_back);
		webView_about = (WebView) findViewById(R.id.webView_about);
		WebSettings webSettings = webView_about.getSettings();
		// SINGLE_COLUMN fits the page content to the view's width, so it reads without scrolling
		// sideways.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView_about.loadUrl("http://www.shop.example/intf/app/about.jsp");
		about_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so other ids fall to the empty
		// default.
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			break;

		default:
			break;
		}
	}

}
