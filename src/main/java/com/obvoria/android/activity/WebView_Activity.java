/*
 * Shows the page named by the url extra in a WebView, with a back control that finishes the
 * screen.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvoria.android.R;

/**
 * 网页：显示url指定的页面
 */
public class WebView_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		WebView webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
