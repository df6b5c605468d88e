/*
 * Refresh listener that ends both pull-to-refresh and load-more at once by calling
 * refreshFinish(0), without loading anything.
 */
package com.obvoria.android.alipay;

import com.obvoria.layout.refresh.PullToRefreshLayout;

/**
 * 默认的刷新监听：直接结束刷新或加载
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish(0);
	}
}
