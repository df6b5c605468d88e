/*
 * Runs one TaskInterface job on a background thread with the loading dialog shown. onPreExecute
 * shows the dialog, doInBackground passes the first argument to doWorkBackground, and
 * onPostExecute hides the dialog and passes the result to dealWithData on the UI thread.
 */
package com.obvoria.android.util;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.obvoria.android.imlp.TaskInterface;
import com.obvoria.android.ui.LoadingDialog;

public class ObvoriaAsyncTask  extends AsyncTask<String, Integer, String> {

	private FragmentActivity context;

	private int contentRes;

	private TaskInterface taskInterface;

	public ObvoriaAsyncTask(FragmentActivity context, int contentRes, TaskInterface taskInterface) {
		this.context = context;
		this.contentRes = contentRes;
		this.taskInterface = taskInterface;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A contentRes of 0 means no message, so the dialog hides its text view.
		if(contentRes == 0) {
			LoadingDialog.show("", context.getSupportFragmentManager());
			return;
		}
		LoadingDialog.show(context.getString(contentRes), context.getSupportFragmentManager());
	}

	@Override
	protected String doInBackground(String... arg0) {
		// Only the first argument is used; execute needs at least one, or indexing throws.
		return taskInterface.doWorkBackground(arg0[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LoadingDialog.hide(context.getSupportFragmentManager());
		taskInterface.dealWithData(result);
	}
}
