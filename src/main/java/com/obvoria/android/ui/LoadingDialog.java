/*
 * A loading DialogFragment with a spinning image and optional text, driven through the static show
 * and hide helpers. show wraps the message in arguments and adds the fragment under a fixed tag.
 * hide finds it by that tag and dismisses it, and onCreateView builds the view from the stored
 * message.
 */
package com.obvoria.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoria.android.R;

public class LoadingDialog extends DialogFragment {

	private static final String EXTRA_MESSAGE = "message";

	private static final String TAG = "loading_dialog";

	private Context context;

	public static LoadingDialog newInstance(String message) {
		LoadingDialog f = new LoadingDialog();

		Bundle args = new Bundle();
		args.putString(EXTRA_MESSAGE, message);
		f.setArguments(args);

		return f;
	}

	/**
	 * Each call adds a separate instance under the same tag while hide dismisses at most one, so
	 * shows and hides need to pair up; a null manager makes both a no-op.
	 */
	public static void show(String message, FragmentManager fm) {
		if (fm != null) {
			LoadingDialog fLoadingDialog = LoadingDialog.newInstance(message);

			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.add(fLoadingDialog, TAG);
			// Allowing state loss lets this run after the activity has saved its state instead of
			// throwing.
			ft.commitAllowingStateLoss();
		}
	}

	public static void hide(FragmentManager fm) {
		if (fm != null) {
			LoadingDialog loadingDialog = (LoadingDialog) fm.findFragmentByTag(TAG);
			if(loadingDialog != null) {
				loadingDialog.dismissAllowingStateLoss();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, so only the inflated layout is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		String message = getArguments().getString(EXTRA_MESSAGE);

		View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog_layout, null);
		ImageView ivOutside = (ImageView) inflate.findViewById(R.id.iv_outside);
		TextView tvContent = (TextView) inflate.findViewById(R.id.tv_content);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
		ivOutside.startAnimation(animation);
		// A null or empty message hides the text view entirely, leaving the animation alone.
		if (TextUtils.isEmpty(message)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(message);
		}
		return inflate;
	}

}
