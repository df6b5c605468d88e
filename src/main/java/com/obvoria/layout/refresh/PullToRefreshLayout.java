/*
 * Lets the first child be dragged down to start a refresh or up to start a load-more.
 * dispatchTouchEvent records the finger at DOWN. On MOVE it shifts the child by half the drag, but
 * only while the child cannot scroll further that way. On UP it calls the listener once the shift
 * passes a threshold, or otherwise snaps the child back. After a callback the layout is busy and
 * ignores drags until refreshFinish clears the offset.
 */
package com.obvoria.layout.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 下拉刷新、上拉加载布局：第一个子控件为内容（ListView或ScrollView）
 */
public class PullToRefreshLayout extends RelativeLayout {
	/** 正在刷新或加载，直到refreshFinish */
	private boolean busy;
	/**
	 * downY is the Y of the last ACTION_DOWN. pullDistance is the last offset applied: positive
	 * for a pull down, negative for a pull up.
	 */
	private float downY;
	private float pullDistance;
	private OnRefreshListener mListener;

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 结束刷新或加载
	 * 
	 * @param refreshResult 0成功，1失败或没有更多数据
	 */
	public void refreshFinish(int refreshResult) {
		// refreshResult is not read: every call clears busy and returns the child to its place.
		busy = false;
		pullDistance = 0;
		getChildAt(0).setTranslationY(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!busy) {
				// Halving gives the pull resistance: a 200 px finger drag moves the content 100
				// px.
				float distance = (ev.getY() - downY) / 2;
				// The offset changes only when the content is at its top (pulling down) or its
				// bottom (pulling up). Otherwise pullDistance keeps its previous value.
				if ((distance > 0 && !content.canScrollVertically(-1))
						|| (distance < 0 && !content.canScrollVertically(1))) {
					pullDistance = distance;
					content.setTranslationY(pullDistance);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!busy) {
				// The threshold is 60 dp. At density 2 that is 120 px of offset, which takes a 240
				// px finger drag.
				float threshold = 60 * getResources().getDisplayMetrics().density;
				if (pullDistance >= threshold && mListener != null) {
					busy = true;
					mListener.onRefresh(this);
				} else if (pullDistance <= -threshold && mListener != null) {
					busy = true;
					mListener.onLoadMore(this);
				} else {
					// When the pull is too short or there is no listener, the content snaps back
					// and no callback runs.
					content.setTranslationY(0);
				}
			}
			break;
		}
		// Every event is passed on, so the content still receives it and can scroll itself.
		return super.dispatchTouchEvent(ev);
	}
}
