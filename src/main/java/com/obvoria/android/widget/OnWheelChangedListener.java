package com.obvoria.android.widget;

/**
 * 滚轮视图更改监听器
 */

public interface OnWheelChangedListener {
	/**
	 * 监听滚轮变化.
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
