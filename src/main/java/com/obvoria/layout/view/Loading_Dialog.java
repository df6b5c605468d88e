/*
 * Creates a titleless loading dialog: the window is transparent, the layout's text is hidden and
 * its outer image spins with loading_anim. Touches outside the dialog do not close it. The caller
 * shows the dialog and dismisses it.
 */
package com.obvoria.layout.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.obvoria.android.R;

/**
 * 加载中对话框
 */
public class Loading_Dialog {

	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.loading_dialog_layout);
		dialog.findViewById(R.id.tv_content).setVisibility(View.GONE);
		dialog.findViewById(R.id.iv_outside).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.loading_anim));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
