/*
 * Brand filter screen drawn over a transparent background. It reads a category id from the
 * launching intent and fetches that category's brands on an AsyncTask. The first three brand names
 * become quick-pick buttons, and the full name list goes to a separate chooser activity. The
 * current pick is held in choiceId as an index into list_mode, with -1 meaning none. Pressing sure
 * returns the brand id and both price fields with result code 1, while a rightward fling or a tap
 * on the transparent area closes the screen with no result.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoria.android.R;
import com.obvoria.android.mode.Screen_Mode;
import com.obvoria.android.util.HttpUtil_;
import com.obvoria.layout.view.Loading_Dialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class Screen_Activity extends Activity implements View.OnClickListener {
	// initData fills list_mode and list_choice in the same order, so an index found in list_choice
	// names the same brand in list_mode; choiceId depends on this.
	private List<Screen_Mode> list_mode = new ArrayList<Screen_Mode>();
	private ArrayList<String> list_choice = new ArrayList<String>();
	private GestureDetector gestureDetector;
	// Minimum horizontal fling distance in pixels, set in initView to one eighth of the screen
	// width.
	private int flaggingWidth;
	private Context context;
	private Button clear;
	private TextView all_choice;
	private Button sure;
	private Button button1;
	private Button button2;
	private Button button3;
	private LinearLayout linearlayout;
	private ImageView point_right;

	private LinearLayout transparent_view;
	private EditText price_lowest;
	private EditText price_highest;
	// Sent as the categoryId query parameter of the brand list request.
	private String categoryId = "";
	
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.transparent_image));
		// Outside taps do not finish the activity through the window; the full-screen
		// transparent_view click closes it instead.
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.screen_layout);
		this.context = this;
		dialog = Loading_Dialog.createLoadingDialog(context);
		// Must be read before initView, because initView ends by calling loadTask, which sends
		// this value.
		categoryId = this.getIntent().getStringExtra("category").toString();
		initView();
	}

	public void initView() {
		gestureDetector = new GestureDetector(new GuideViewTouch());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a screen 1080 px wide gives 1080 / 8 = 135 px.
		flaggingWidth = dm.widthPixels / 8;

		transparent_view = (LinearLayout) findViewById(R.id.transparent_view);
		transparent_view.setOnClickListener(this);
		price_lowest = (EditText) findViewById(R.id.price_lowest);
		price_highest = (EditText) findViewById(R.id.price_highest);
		point_right = (ImageView) findViewById(R.id.point_right);
		point_right.setOnClickListener(this);
		clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		all_choice = (TextView) findViewById(R.id.all_choice);
		all_choice.setOnClickListener(this);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		
		// initData cancels the dialog on every task result, including null, because doInBackground
		// turns failures into a null return rather than throwing.
		dialog.show();
		
		
		loadTask();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled fling, the event is turned into a cancel before
		// normal dispatch, so child views such as the buttons do not also act on it.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		// A mostly horizontal fling to the right wider than flaggingWidth closes the screen
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean can_move = false;
			// The fling counts when horizontal travel exceeds vertical travel and the finger moved
			// right by at least flaggingWidth: with flaggingWidth 135, e1.x 100 and e2.x 300 give
			// -200 <= -135, so the screen finishes.
			if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
					- e2.getY())
					&& ((e1.getX() - e2.getX()) <= -flaggingWidth || (e1.getX() - e2.getX()) >= flaggingWidth)
					&& (e1.getX() - e2.getX()) <= -flaggingWidth) {
				finish();
				can_move = true;
			} else {
				can_move = false;
			}
			return can_move;
		}
	}

	// doInBackground runs off the main thread, and onPostExecute hands its result to initData on
	// the main thread.
	public void loadTask() {
		ScreenTask task = new ScreenTask();
		task.execute(categoryId);
	}

	// For example, with two brands, button1 and button2 show the first two names and button3 is
	// hidden; a null or empty result hides all three buttons.
	public void initData(List<Screen_Mode> result) {
		dialog.cancel();
		if (result == null || result.size() == 0) {
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);
		} else {
			// Results are appended rather than replacing earlier entries.
			list_mode.addAll(result);
			for (int i = 0; i < list_mode.size(); i++) {
				list_choice.add(list_mode.get(i).getName());
			}
			button1.setText(list_mode.get(0).getName());
			if (list_mode.size() > 1)
				button2.setText(list_mode.get(1).getName());
			else
				button2.setVisibility(View.GONE);
			if (list_mode.size() > 2)
				button3.setText(list_mode.get(2).getName());
			else
				button3.setVisibility(View.GONE);
		}

	}

	class ScreenTask extends AsyncTask<String, Integer, List<Screen_Mode>> {

		@Override
		protected List<Screen_Mode> doInBackground(String... params) {
			// Returns null for an empty response or any exception (network, JSON parse, missing
			// key); otherwise it returns a list, which is empty when "brandlist" has no entries.
			List<Screen_Mode> list=null;
			try {
				list = new ArrayList<Screen_Mode>();
			String connect = params[0];
				String getResult = HttpUtil_
				.get("http://www.mall.example/intf/app/brand_list.jsp?categoryId="
						+ connect);
			
				if (getResult != null && !getResult.equals("")) {
					JSONObject jsonObj = new JSONObject(getResult);
					// Each entry needs an int "brandId" plus "name" and "logo" strings; one
					// missing key makes the whole result null.
					JSONArray array = jsonObj.getJSONArray("brandlist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject js = array.getJSONObject(i);
						int brandId = js.getInt("brandId");
						String name = js.getString("name");
						String logo_url=js.getString("logo");
						Screen_Mode mode=new Screen_Mode();
						mode.setBrandId(brandId);
						mode.setName(name);
						mode.setLogo_url(logo_url);
						list.add(mode);
					}

				}else
				return null;
			}catch(Exception e){
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Screen_Mode> result) {
			super.onPostExecute(result);
			initData(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == 1) {
				all_choice.setText(data.getStringExtra("choice_data")
						.toString());
				for (int i = 0; i < list_choice.size(); i++) {
					if (data.getStringExtra("choice_data").equals(
							list_choice.get(i))) {
						choiceId = i;
						break;
					}
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.transparent_view:
			this.finish();
			break;
		// point_right and all_choice both open the chooser with the full name list under request
		// code 2, the code onActivityResult checks.
		case R.id.point_right:
			Intent mIntent = new Intent();
			String name = context.getPackageName();
			ComponentName comp = new ComponentName(name,
					"com.obvoria.android.sort.ChoiceBrand_Activity");
			mIntent.setComponent(comp);
			mIntent.putStringArrayListExtra("list_data", list_choice);
			startActivityForResult(mIntent, 2);
			break;
		case R.id.all_choice:
			Intent allIntent = new Intent();
			String allname = context.getPackageName();
			ComponentName allcomp = new ComponentName(allname,
					"com.obvoria.android.sort.ChoiceBrand_Activity");
			allIntent.setComponent(allcomp);
			allIntent.putStringArrayListExtra("list_data", list_choice);
			startActivityForResult(allIntent, 2);
			break;
		// Indexes 0, 1 and 2 match the order in which initData set the button texts.
		case R.id.button1:
			all_choice.setText(button1.getText().toString());
			choiceId = 0;
			break;
		case R.id.button2:
			all_choice.setText(button2.getText().toString());
			choiceId = 1;
			break;
		case R.id.button3:
			all_choice.setText(button3.getText().toString());
			choiceId = 2;
			break;
		// Restores the default label and the "no brand" state.
		case R.id.clear:
			all_choice.setText(R.string.all);
			choiceId = -1;
			break;
		// brandId is sent as a string, empty when nothing is chosen; the price fields go as raw
		// text and may be empty. Result code 1 tells the caller to apply the filter.
		case R.id.sure:
			Intent intent = new Intent();
			if (choiceId != -1) {
				intent.putExtra("brandId",
						list_mode.get(choiceId).getBrandId() + "");
			} else
				intent.putExtra("brandId", "");
			intent.putExtra("price_lowest", price_lowest.getText().toString());
			intent.putExtra("price_highest", price_highest.getText().toString());
			setResult(1, intent);
			finish();
			break;

		default:
			break;
		}

	}

	// -1 means no brand chosen; any other value indexes list_mode and list_choice.
	private int choiceId = -1;

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
