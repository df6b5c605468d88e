/*
 * Fetches one product's details on a background thread and shows each field as a label and value
 * row, hiding rows whose value is missing. The product id comes from a static field on
 * Product_DetailActivity. SGThread stores parsed values in fields and in list, then posts message
 * 100 to SGHandler, which reads those fields on the thread that created it. If the request or any
 * JSON lookup fails, no message is sent and the rows keep their layout state.
 */
package com.obvoria.android.shoppingInfo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoria.android.R;
import com.obvoria.android.activity.Product_DetailActivity;
import com.obvoria.android.util.HttpUtil_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SGFragment extends Fragment {
	private LinearLayout lin_brandName;
	private LinearLayout lin_categoryName;
	private LinearLayout lin_modelNo;
	private LinearLayout lin_name;
	private LinearLayout lin_options;
	private LinearLayout lin_shortName;
	private LinearLayout lin_createDate;
	private TextView brandName;
	private TextView categoryName;
	private TextView modelNo;
	private TextView name;
	private TextView options;
	private TextView shortName;
	private TextView createDate;
	private TextView txt_brandName;
	private TextView txt_categoryName;
	private TextView txt_modelNo;
	private TextView txt_name;
	private TextView txt_options;
	private TextView txt_shortName;
	private TextView txt_createDate;

	private View brandName_view;
	private View categoryName_view;
	private View modelNo_view;
	private View name_view;
	private View options_view;
	private View shortName_view;
	private View createDate_view;

	SGThread sgThread = null;
	SGHandler sgHandler = null;

	private String brandName_show;
	private String categoryName_show;
	private String modelNo_show;
	private String createDate_show;
	private String name_show;
	private String shortName_show;
	/**
	 * Option names from every option group go here, in response order. It is emptied before each
	 * fetch, as the view may be created again on the same instance.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.gamefragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		lin_brandName = (LinearLayout) view.findViewById(R.id.lin_brandName);
		lin_categoryName = (LinearLayout) view
				.findViewById(R.id.lin_categoryName);
		lin_modelNo = (LinearLayout) view.findViewById(R.id.lin_modelNo);
		lin_name = (LinearLayout) view.findViewById(R.id.lin_name);
		lin_options = (LinearLayout) view.findViewById(R.id.lin_options);
		lin_shortName = (LinearLayout) view.findViewById(R.id.lin_shortName);
		lin_createDate = (LinearLayout) view.findViewById(R.id.lin_createDate);

		brandName_view = view.findViewById(R.id.brandName_view);
		categoryName_view = view.findViewById(R.id.categoryName_view);
		modelNo_view = view.findViewById(R.id.modelNo_view);
		name_view = view.findViewById(R.id.name_view);
		options_view = view.findViewById(R.id.options_view);
		shortName_view = view.findViewById(R.id.shortName_view);
		createDate_view = view.findViewById(R.id.createDate_view);

		brandName = (TextView) view.findViewById(R.id.brandName);
		txt_brandName = (TextView) view.findViewById(R.id.txt_brandName);
		categoryName = (TextView) view.findViewById(R.id.categoryName);
		txt_categoryName = (TextView) view.findViewById(R.id.txt_categoryName);
		modelNo = (TextView) view.findViewById(R.id.modelNo);
		txt_modelNo = (TextView) view.findViewById(R.id.txt_modelNo);
		name = (TextView) view.findViewById(R.id.name);
		txt_name = (TextView) view.findViewById(R.id.txt_name);
		options = (TextView) view.findViewById(R.id.options);
		txt_options = (TextView) view.findViewById(R.id.txt_options);
		shortName = (TextView) view.findViewById(R.id.shortName);
		txt_shortName = (TextView) view.findViewById(R.id.txt_shortName);
		createDate = (TextView) view.findViewById(R.id.createDate);
		txt_createDate = (TextView) view.findViewById(R.id.txt_createDate);
		// The handler has to exist before the thread starts, because the thread sends to it;
		// created here during onCreateView, it delivers messages on the main thread.
		sgHandler = new SGHandler();
		list.clear();
		sgThread = new SGThread();
		sgThread.start();
	}

	class SGThread extends Thread {
		public void run() {
			try {
				String url = "http://www.shop.example/intf/app/product_info.jsp?productId="
						+ Product_DetailActivity.productId;
				String getBody = HttpUtil_.get(url);
				// A body that is not a JSON object makes this constructor throw, ending the run in
				// the catch without sending a message.
				JSONObject object = new JSONObject(getBody);
				brandName_show = object.getString("brandName");
				categoryName_show = object.getString("categoryName");
				modelNo_show = object.getString("modelNo");
				createDate_show = object.getString("createDate");
				name_show = object.getString("name");
				// Each pass overwrites shortName_show, so only the last series entry's shortName
				// is kept; an empty array leaves the field unchanged.
				JSONArray array_shortName = object.getJSONArray("series");
				for (int k = 0; k < array_shortName.length(); k++) {
					JSONObject json_shortName = array_shortName
							.getJSONObject(k);
					shortName_show = json_shortName.getString("shortName");
				}
				JSONArray array_one = object.getJSONArray("options");
				for (int i = 0; i < array_one.length(); i++) {
					JSONObject jsonObj_one = array_one.getJSONObject(i);
					// type, typeName and productOptionId are read and dropped, but a missing key
					// still throws and aborts the whole parse.
					jsonObj_one.getInt("type");
					jsonObj_one.getString("typeName");
					JSONArray array_two = jsonObj_one.getJSONArray("option");
					if (array_two.length() > 0) {
						for (int j = 0; j < array_two.length(); j++) {
							JSONObject entity = array_two.getJSONObject(j);
							entity.getString("productOptionId");
							String names = entity.getString("name");
							// Names from every group are flattened into one list in response
							// order.
							list.add(names);
						}
					}
				}
				// Sent only after every field is stored, so the handler reads a complete set.
				Message message = new Message();
				message.what = 100;
				sgHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class SGHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				// Each field follows one pattern: a non-empty value sets the label and value text,
				// otherwise the row container, both text views and the divider view are hidden.
				if (brandName_show != null && !brandName_show.equals("")) {
					brandName.setText("所属名牌:");
					txt_brandName.setText(brandName_show);
				} else {
					lin_brandName.setVisibility(View.GONE);
					brandName.setVisibility(View.GONE);
					txt_brandName.setVisibility(View.GONE);
					brandName_view.setVisibility(View.GONE);
				}
				if (categoryName_show != null && !categoryName_show.equals("")) {
					categoryName.setText("所属分类");
					txt_categoryName.setText(categoryName_show);
				} else {
					lin_categoryName.setVisibility(View.GONE);
					categoryName.setVisibility(View.GONE);
					txt_categoryName.setVisibility(View.GONE);
					categoryName_view.setVisibility(View.GONE);
				}
				if (modelNo_show != null && !modelNo_show.equals("")) {
					modelNo.setText("商品编号:");
					txt_modelNo.setText(modelNo_show);
				} else {
					lin_modelNo.setVisibility(View.GONE);
					modelNo.setVisibility(View.GONE);
					txt_modelNo.setVisibility(View.GONE);
					modelNo_view.setVisibility(View.GONE);
				}
				if (createDate_show != null && !createDate_show.equals("")) {
					createDate.setText("上架时间:");
					txt_createDate.setText(createDate_show);
				} else {
					lin_createDate.setVisibility(View.GONE);
					createDate.setVisibility(View.GONE);
					txt_createDate.setVisibility(View.GONE);
					createDate_view.setVisibility(View.GONE);
				}
				if (name_show != null && !name_show.equals("")) {
					name.setText("商品名称:");
					txt_name.setText(name_show);
				} else {
					lin_name.setVisibility(View.GONE);
					name.setVisibility(View.GONE);
					txt_name.setVisibility(View.GONE);
					name_view.setVisibility(View.GONE);
				}
				if (shortName_show != null && !shortName_show.equals("")) {
					shortName.setText("包装规格:");
					txt_shortName.setText(shortName_show);
				} else {
					lin_shortName.setVisibility(View.GONE);
					shortName.setVisibility(View.GONE);
					txt_shortName.setVisibility(View.GONE);
					shortName_view.setVisibility(View.GONE);
				}
				// Options are joined with a space after each name, so [Red, XL] becomes "Red XL "
				// with a trailing space.
				if (list.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						sb.append(list.get(i) + " ");
					}
					options.setText("商品属性:");
					txt_options.setText(sb.toString());
				} else {
					lin_options.setVisibility(View.GONE);
					options.setVisibility(View.GONE);
					txt_options.setVisibility(View.GONE);
					options_view.setVisibility(View.GONE);
				}
			}
		}
	}
}
