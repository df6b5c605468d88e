/*
 * A LinearLayout with only the inflation constructor; it adds no selection behaviour of its own.
 */
package com.obvoria.layout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 单选框组
 */
public class SingleSelectCheckBoxs extends LinearLayout {

	public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
