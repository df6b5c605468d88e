/*
 * Vertical picker that lays out a fixed window of rows from a WheelViewAdapter around currentItem,
 * with the current row given a gray background. Any change of adapter, visible count, current item
 * or adapter data removes all rows and builds them again. Dragging by at least one row height
 * moves the current item and notifies each added listener with the old and new index.
 */
package com.obvoria.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obvoria.android.R;
import com.obvoria.android.widget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动切换当前项，当前项居中显示
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * When the data shrinks below the current index the wheel moves to the new last item, which
	 * also rebuilds; otherwise it just rebuilds.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (currentItem >= getItemsCount() && getItemsCount() > 0) {
				setCurrentItem(getItemsCount() - 1);
			} else {
				rebuildItems();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Unregisters from the previous adapter so its changes no longer rebuild this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		viewAdapter.registerDataSetObserver(dataObserver);
		rebuildItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indexes are ignored silently, and listeners hear only real changes, though
		// the rows are rebuilt either way.
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Builds visibleItems / 2 rows on each side of the current one and pads past either end
		// with empty items; with 5 rows and current 0, the rows are two empty items followed by
		// items 0, 1 and 2.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			View item = i >= 0 && i < getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (i == currentItem) {
				item.setBackgroundColor(getResources().getColor(R.color.gray));
			}
			// Zero height with weight 1 gives each row an equal share of the wheel's height.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Row height in pixels; Math.max keeps a zero visible count from dividing by zero.
		float itemHeight = (float) getHeight() / Math.max(visibleItems, 1);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (itemHeight > 0 && Math.abs(event.getY() - lastY) >= itemHeight) {
				// Dragging up gives a positive step count. With height 500 and 5 rows, each row is
				// 100 pixels, so a move from y 300 to 140 is one step. lastY then becomes 200,
				// keeping the 60-pixel remainder for the next move.
				int steps = (int) ((lastY - event.getY()) / itemHeight);
				lastY -= steps * itemHeight;
				// Clamped to the first and last item so a long drag stops at either end.
				setCurrentItem(Math.max(0, Math.min(currentItem + steps, getItemsCount() - 1)));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
