/*
 * Builds a titleless dialog in code: a message above a row holding a confirm button and a cancel
 * button. Both buttons report to this class's onClick, which forwards to the listener set by
 * setOnDialogListener. The dialog neither dismisses itself nor acts on a click on its own.
 */
package com.obvoria.layout.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认/取消对话框
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	private Button confirm;
	private DialogListener listener;

	public interface DialogListener {
		void onConfirm();

		void onCancle();
	}

	public CustomDialog(Context context, String message, String confirmText, String cancelText) {
		super(context);
		// requestWindowFeature must come before setContentView, which runs last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(40, 40, 40, 40);
		layout.addView(text);
		LinearLayout buttons = new LinearLayout(context);
		confirm = new Button(context);
		confirm.setText(confirmText);
		confirm.setOnClickListener(this);
		Button cancel = new Button(context);
		cancel.setText(cancelText);
		cancel.setOnClickListener(this);
		buttons.addView(confirm);
		buttons.addView(cancel);
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setOnDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any view other than confirm counts as cancel. A click before setOnDialogListener has
		// been called throws NullPointerException.
		if (v == confirm) {
			listener.onConfirm();
		} else {
			listener.onCancle();
		}
	}
}
