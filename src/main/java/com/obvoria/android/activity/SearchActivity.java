/*
 * Search entry screen. onCreate starts two plain threads: one loads hot keywords and the other
 * loads this device's search history. Each thread posts a message to the shared HandlerGridView,
 * which fills the grid or the list on the main thread. Tapping a keyword or a history row,
 * pressing the search icon, or using the keyboard action opens the product list activity with that
 * keyword and closes this screen. The clear button starts a third thread that deletes the device's
 * history on the server, stores the outcome in status and signals the handler. Message codes are
 * 123 for hot keywords, 2 for history and 1 for the clear result.
 */
package com.obvoria.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.R;
import com.obvoria.android.adapter.Hot_SearchAdapter;
import com.obvoria.android.adapter.Search_recordsAdapter;
import com.obvoria.android.mode.KeyWord;
import com.obvoria.android.mode.Search_records;
import com.obvoria.android.util.HttpParams;
import com.obvoria.layout.view.Loading_Dialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener {
	EditText textView;
	private ScrollView hot_search_srcrollview;
	private LinearLayout qview;
	ImageView img_back, image_search;
	Button btn_clear;
	GridView gridView;
	/**
	 * The worker threads fill these lists before posting their message. The click listeners index
	 * them by row position, so positions match the adapter rows built from them.
	 */
	List<KeyWord> list;
	List<Search_records> search_List;
	HandlerGridView handlerGridView;
	ThreadGridView threadGridView;
	ThreadListView threadListView;
	ClearSearchThread clearSearchThread;
	ListView listView;
	String message_clear;
	/**
	 * Device identifier from the telephony service, sent as deviceNo both when fetching history
	 * and when clearing it, so history is kept per device.
	 */
	String deviceId = "";
	RelativeLayout qsearch;
	Context context;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		context = this;
		dialog = Loading_Dialog.createLoadingDialog(context);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = tm.getDeviceId();

		this.hot_search_srcrollview = (ScrollView) findViewById(R.id.src_listView);
		this.qview = (LinearLayout) findViewById(R.id.qview);
		this.qsearch = (RelativeLayout) findViewById(R.id.qsearch);
		gridView = (GridView) findViewById(R.id.hot_search);
		listView = (ListView) findViewById(R.id.search_history);
		// Uses the clicked row's keyword from search_List.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,
						"com.obvoria.android.activity.ProductList_Activity");
				mIntent.setComponent(comp);
				mIntent.putExtra("keyword", search_List.get(arg2).getKeyword());
				startActivity(mIntent);
				SearchActivity.this.finish();
			}
		});
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);
		textView = (EditText) findViewById(R.id.textView2);
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// actionId 2 is EditorInfo.IME_ACTION_GO; other editor actions return false and
				// keep default handling.
				if (actionId == 2) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);

					}

					Intent mIntent = new Intent();
					String name = context.getPackageName();
					ComponentName comp = new ComponentName(name,
							"com.obvoria.android.activity.ProductList_Activity");
					mIntent.setComponent(comp);
					// The raw field text is sent and may be empty.
					mIntent.putExtra("keyword", textView.getText().toString());
					startActivity(mIntent);
					SearchActivity.this.finish();
					return true;
				}
				return false;
			}
		});

		list = new ArrayList<KeyWord>();
		search_List = new ArrayList<Search_records>();
		// The handler cancels this dialog on every message, so it closes when the first of the two
		// fetches reports. A fetch that fails or gets a non-200 status sends no message.
		dialog.show();
		// Created on the main thread before the threads start, so it binds to the main looper and
		// its handleMessage can touch views.
		handlerGridView = new HandlerGridView();
		threadGridView = new ThreadGridView();
		threadGridView.start();
		threadListView = new ThreadListView();
		threadListView.start();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent mIntent = new Intent();
				String name = context.getPackageName();
				ComponentName comp = new ComponentName(name,
						"com.obvoria.android.activity.ProductList_Activity");
				mIntent.setComponent(comp);
				// Uses the tapped hot keyword, indexed by grid position.
				mIntent.putExtra("keyword", list.get(arg2).getWord());
				startActivity(mIntent);
				SearchActivity.this.finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_search:
			Intent mIntent = new Intent();
			String name = context.getPackageName();
			ComponentName comp = new ComponentName(name,
					"com.obvoria.android.activity.ProductList_Activity");
			mIntent.setComponent(comp);
			mIntent.putExtra("keyword", textView.getText().toString());
			startActivity(mIntent);
			SearchActivity.this.finish();
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_clear:
			// The clear thread always posts message 1, on success or failure, so the handler
			// closes this dialog.
			dialog.show();
			clearSearchThread = new ClearSearchThread();
			clearSearchThread.start();
			break;
		}

	}

	class HandlerGridView extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.cancel();
			// Hot keywords are ready; the grid gets fixed spacing and an adapter over list.
			if (msg.what == 123) {
				gridView.setHorizontalSpacing(8);
				gridView.setVerticalSpacing(13);
				gridView.setGravity(Gravity.CENTER);
				gridView.setAdapter(new HotAdapter(list, SearchActivity.this));
			}

			if (msg.what == 2) {

				// The history sections show only when at least one record came back; otherwise all
				// three are hidden.
				if (search_List.size() > 0) {
					Log.v("长度", search_List.size() + "");
					qview.setVisibility(View.VISIBLE);
					qsearch.setVisibility(View.VISIBLE);
					hot_search_srcrollview.setVisibility(View.VISIBLE);
					listView.setAdapter(new ListViewAdapter(search_List,
							SearchActivity.this));
				} else {
					qview.setVisibility(View.GONE);
					qsearch.setVisibility(View.GONE);
					hot_search_srcrollview.setVisibility(View.GONE);
				}
			}
			if (msg.what == 1) {
				// A status of 1 shows the success toast and hides the history sections; any other
				// value shows the failure toast.
				if (status == 1) {
					Toast.makeText(SearchActivity.this, "清除成功", 1000).show();
					qview.setVisibility(View.GONE);
					qsearch.setVisibility(View.GONE);
					hot_search_srcrollview.setVisibility(View.GONE);
				} else
					Toast.makeText(SearchActivity.this, "清除失败", 1000).show();
			}

		}

	}

	/**
	 * Written by ClearSearchThread before it sends message 1 and read by the handler when that
	 * message arrives.
	 */
	int status;

	class ThreadGridView extends Thread {
		@Override
		public void run() {
			Random random = new Random();
			int i = random.nextInt(9) + 1;
			// Requests nine hot keywords; each entry of the "keywords" array is a plain string.
			String url = "http://www.mall.example/intf/app/search_keyword.jsp?size=9";
			HttpClient httpCient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpCient.execute(httpGet);
				// Only a 200 response is parsed; any other status sends no message.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					String response = EntityUtils.toString(entity, "utf-8");
					Log.v("mall", response);
					JSONObject jsonObject = new JSONObject(response.toString());
					jsonObject.getInt("total");
					JSONArray jsonArray = jsonObject.getJSONArray("keywords");
					for (int j = 0; j < jsonArray.length();

					j++) {
						String name = jsonArray.getString(j);
						KeyWord keyWord = new KeyWord();
						keyWord.setWord(name);
						list.add(keyWord);
					}
					Message msg = new Message();
					msg.what = 123;
					handlerGridView.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	class ThreadListView extends Thread {
		@Override
		public void run() {
			Log.v("mallssss手机设备号", deviceId + "");
			String url = "http://www.mall.example/intf/app/searchrecord.jsp?deviceNo="
					+ deviceId;
			HttpClient httpCient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpCient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					String response = EntityUtils.toString(entity, "utf-8");
					Log.v("mallssss", response);
					JSONObject jsonObject = new JSONObject(response.toString());
					// Each entry is an object with a "keyword" string.
					JSONArray jsonArray = jsonObject
							.getJSONArray("searchRecordlist");
					for (int j = 0; j < jsonArray.length();

					j++) {
						JSONObject json = jsonArray.getJSONObject(j);
						String keyword = json.getString("keyword");
						Search_records search_records = new Search_records();
						search_records.setKeyword(keyword);
						search_List.add(search_records);

					}
					// Sent only after the whole array is parsed; any exception is swallowed and no
					// message is sent.
					Message msg = new Message();
					msg.what = 2;
					handlerGridView.sendMessage(msg);

				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Passes the keyword list and context straight to Hot_SearchAdapter.
	 */
	class HotAdapter extends Hot_SearchAdapter {

		public HotAdapter(List<KeyWord> list, Context context) {
			super(list, context);
		}
	}

	/**
	 * Passes the history list and context straight to Search_recordsAdapter.
	 */
	class ListViewAdapter extends Search_recordsAdapter {

		public ListViewAdapter(List<Search_records> list, Context context) {
			super(list, context);

		}

	}

	/**
	 * Sends deviceNo through the HttpParams GET helper and reads the int "status" from the JSON
	 * reply.
	 */
	class ClearSearchThread extends Thread {
		@Override
		public void run() {
			String path = "http://www.mall.example/intf/app/del_searchrecord.jsp";
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceNo", deviceId);
			try {
				String result = HttpParams.submitDataByHttpClientDoGet(map,
						path);
				JSONObject objectjson = new JSONObject(result);
				status = objectjson.getInt("status");
				Log.v("result", result);
				Message message = new Message();
				message.what = 1;
				handlerGridView.sendMessage(message);
			} catch (Exception e) {
				// Any failure, including a null or malformed reply, counts as status 0, so the
				// handler shows the failure toast.
				status = 0;
				handlerGridView.sendEmptyMessage(1);
			}

		}

	}

}
