package com.obvoria.android.widget;

/**
 * 滚轮视图滚动监听器
 */

public interface OnWheelScrollListener {
	/**
	 * 轮子滚动开始调用
	 * @param wheel the wheel view
	 */
    void onScrollingStarted(WheelView wheel);
	
	/**
	 * 轮子滚动完成时调用
	 * @param wheel the wheel view
	 */
    void onScrollingFinished(WheelView wheel);
}
