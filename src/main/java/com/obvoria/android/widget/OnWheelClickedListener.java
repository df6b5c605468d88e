package com.obvoria.android.widget;

/**
 * 滚轮视图点击监听器
 */

public interface OnWheelClickedListener {
	/**
	 * 玩轮子被点一下.
	 * @param wheel the wheel view
	 * @param itemIndex the item index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
