/*
 * Shows the strings from the list_data extra in a plain list, returns the tapped one as
 * choice_data with result code 1, and closes. Leaving by back returns the default cancelled result
 * with no data.
 */
package com.obvoria.android.sort;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 选择品牌：从list_data中选一个，以choice_data返回
 */
public class ChoiceBrand_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declared final so the click listener can read the tapped string by position.
		final ArrayList<String> list = getIntent().getStringArrayListExtra("list_data");
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("choice_data", list.get(position));
				setResult(1, intent);
				finish();
			}
		});
		setContentView(listView);
	}
}
