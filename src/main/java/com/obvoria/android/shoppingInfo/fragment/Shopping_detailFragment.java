/*
 * Shows one product's details in two tabs: an HTML description in a WebView and a list of
 * attributes in a ScrollView. onCreateView reads the productId extra from the host activity's
 * intent, builds the views and a main-thread Handler in initView, then starts SGThread. The thread
 * fetches the product JSON, stores it in the *_show fields, detail and list, and posts message
 * 100. The Handler then fills each attribute row or hides it when its value is empty, and loads
 * detail into the WebView. initView must run before the thread starts, because the thread sends
 * its message through the Handler created there.
 */
package com.obvoria.android.shoppingInfo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvoria.android.R;
import com.obvoria.android.util.HttpUtil_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class Shopping_detailFragment extends Fragment  implements View.OnClickListener{

	private TextView product_detail,product_option;
	private View product_detail_view,product_option_view;
	private LinearLayout lin_brandName;// 品牌
	private View brandName_view;
	private LinearLayout lin_categoryName;// 类别
	private View categoryName_view;
	private LinearLayout lin_modelNo;// 型号
	private View modelNo_view;
	private LinearLayout lin_createDate;// 创建时间
	private View createDate_view;
	private LinearLayout lin_name;// 名称
	private View name_view;
	private LinearLayout lin_shortName;// 系列名称
	private View shortName_view;
	private LinearLayout lin_options;// 规格属性
	private View options_view;
	TextView txt_brandName, txt_categoryName, txt_modelNo, txt_createDate,
	txt_name, txt_shortName, txt_options;
	/**
	 * Attribute values written by SGThread before it posts message 100 and read by the handler
	 * afterwards; an empty value hides its row.
	 */
	private  String brandName_show="", categoryName_show="";
 
	private String modelNo_show="",
			createDate_show="", name_show="",
			shortName_show="";
	private String detail="";
	/**
	 * Option names flattened from every option group in the response; cleared in onCreateView
	 * before the fetch starts.
	 */
	private List<String> list=new ArrayList<String>();
	private WebView webView;
	private ScrollView scrollView;
	public Context context;

	Handler handler;

	SGThread sgThread;
	
	 
	public String productId="";

	/**
	 * Opaque ARGB colour for the selected tab's title; the other tab's title gets R.color.gray.
	 */
	int orange_red=0xFFFF7D27;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.product_detail_fragment, container, false);
		context=getActivity();
		// Same extra key that the product list puts on its detail intent; if the extra is absent,
		// productId is null and string concatenation puts "null" into the request.
		productId=getActivity().getIntent().getStringExtra("productId");
		initView(view);
		// Without this, recreating the view would append the options again to the same list.
		list.clear();
		sgThread=new SGThread();
		sgThread.start();
		
		return view;
	}

	public void initView(View view){
		brandName_view = view.findViewById(R.id.brandName_view);
		categoryName_view = view.findViewById(R.id.categoryName_view);
		modelNo_view = view.findViewById(R.id.modelNo_view);
		name_view = view.findViewById(R.id.name_view);
		options_view = view.findViewById(R.id.options_view);
		shortName_view = view.findViewById(R.id.shortName_view);
		createDate_view = view.findViewById(R.id.createDate_view);
		lin_brandName = (LinearLayout) view
				.findViewById(R.id.lin_brandName);
		lin_categoryName = (LinearLayout) view
				.findViewById(R.id.lin_categoryName);
		lin_modelNo = (LinearLayout) view
				.findViewById(R.id.lin_modelNo);
		lin_name = (LinearLayout) view
				.findViewById(R.id.lin_name);
		lin_options = (LinearLayout) view
				.findViewById(R.id.lin_options);
		lin_shortName = (LinearLayout) view
				.findViewById(R.id.lin_shortName);
		lin_createDate = (LinearLayout) view
				.findViewById(R.id.lin_createDate);
		
		 
		 
		product_detail=(TextView) view.findViewById(R.id.product_detail);
		product_detail.setOnClickListener(this);
		product_option=(TextView) view.findViewById(R.id.product_option);
		product_option.setOnClickListener(this);
		product_detail_view = view.findViewById(R.id.product_detail_view);
		product_option_view = view.findViewById(R.id.product_option_view);
		webView=(WebView) view.findViewById(R.id.webView);
		// JavaScript, wide viewport, overview mode and zoom let the fetched HTML render at page
		// width and be pinch-zoomed.
		webView.getSettings().setJavaScriptEnabled(true); 
		WebSettings webSettings = webView.getSettings();  
        webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(true);  
        webSettings.setBuiltInZoomControls(true);  
        webSettings.setSupportZoom(true);  
		scrollView=(ScrollView) view.findViewById(R.id.scrollView);
		txt_brandName = (TextView) view.findViewById(R.id.txt_brandName);
		txt_categoryName = (TextView) view.findViewById(R.id.txt_categoryName);
		txt_modelNo = (TextView) view.findViewById(R.id.txt_modelNo);
		txt_name = (TextView) view.findViewById(R.id.txt_name);
		txt_options = (TextView) view.findViewById(R.id.txt_options);
		txt_shortName = (TextView) view.findViewById(R.id.txt_shortName);
		txt_createDate = (TextView) view.findViewById(R.id.txt_createDate);
		 // Created here on the main thread, so handleMessage runs where views may be touched; 100
		 // is the only message code it acts on.
		 handler=new Handler(){
			 @Override
			public void handleMessage(Message msg) {
				 if(msg.what==100){
					 // Each attribute follows the same rule: a non-empty value fills its TextView,
					 // otherwise both its row and its companion view are hidden.
					 if (brandName_show != null && !brandName_show.equals("")) {
							txt_brandName.setText(brandName_show);
						} else {
							brandName_view.setVisibility(View.GONE);
							lin_brandName.setVisibility(View.GONE);
						}

						if (categoryName_show != null && !categoryName_show.equals("")) {
							txt_categoryName.setText(categoryName_show);
						} else {
							categoryName_view.setVisibility(View.GONE);
							lin_categoryName.setVisibility(View.GONE);
						}

						if (modelNo_show != null && !modelNo_show.equals("")) {
							txt_modelNo.setText(modelNo_show);
						} else {
							modelNo_view.setVisibility(View.GONE);
							lin_modelNo.setVisibility(View.GONE);
						}

						if (createDate_show != null && !createDate_show.equals("")) {
							txt_createDate.setText(createDate_show);
						} else {
							createDate_view.setVisibility(View.GONE);
							lin_createDate.setVisibility(View.GONE);
						}

						if (name_show != null && !name_show.equals("")) {
							txt_name.setText(name_show);
						} else {
							name_view.setVisibility(View.GONE);
							lin_name.setVisibility(View.GONE);
						}


						if (shortName_show != null && !shortName_show.equals("")) {
							txt_shortName.setText(shortName_show);
						} else {
							shortName_view.setVisibility(View.GONE);
							lin_shortName.setVisibility(View.GONE);
						}
						
						// Options are joined with a space after each one, so ["Red", "XL"] becomes
						// "Red XL "; an empty list hides the options row instead.
						if(list.size()>0){
							StringBuilder strB=new StringBuilder();
							for (int i = 0; i < list.size(); i++) {
								strB.append(list.get(i)+" ");
							}
							txt_options.setText(strB.toString());
						}else{
							options_view.setVisibility(View.GONE);
							lin_options.setVisibility(View.GONE);
						}
 
						// An empty detail leaves the WebView untouched; otherwise the string is
						// loaded as UTF-8 HTML.
						if (detail != null && !detail.equals("")) {
							String html = detail;
							webView.loadDataWithBaseURL("fake://not/needed",
									html, "text/html", "utf-8", "");

						}
					 
				 }
			 }
		 };
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Worker thread for the single product request. A null or empty body sends no message. Any
	 * missing key, including the type, typeName and productOptionId reads whose values are
	 * discarded, throws; the exception is caught, no message is sent, and the views keep their
	 * initial state.
	 */
	class SGThread extends Thread {

		public void run() {
			try {
				String url = "http://www.shop.example/intf/app/product_info.jsp?productId="
						+ productId;
				String getBody = HttpUtil_.get(url);
				if (getBody != null && !getBody.equals("")) {
					JSONObject object = new JSONObject(getBody);
					detail=object.getString("detail");
					brandName_show = object.getString("brandName");
					categoryName_show = object
							.getString("categoryName");
					modelNo_show = object.getString("modelNo");
					createDate_show = object.getString("createDate");
					name_show = object.getString("name");
					JSONArray array_shortName = object.getJSONArray("series");
					// Each iteration overwrites shortName_show, so only the last series entry
					// survives; with two series, the second shortName is shown.
					for (int k = 0; k < array_shortName.length(); k++) {
						JSONObject json_shortName = array_shortName
								.getJSONObject(k);
						shortName_show = json_shortName
								.getString("shortName");
					}
					// Options arrive grouped; every option name from every group is appended to
					// list in response order.
					JSONArray array_one = object.getJSONArray("options");
					for (int i = 0; i < array_one.length(); i++) {
						JSONObject jsonObj_one = array_one.getJSONObject(i);
						jsonObj_one.getInt("type");
						jsonObj_one.getString("typeName");
						JSONArray array_two = jsonObj_one.getJSONArray("option");
						if (array_two.length() > 0) {
							for (int j = 0; j < array_two.length(); j++) {
								JSONObject entity = array_two.getJSONObject(j);
								entity.getString("productOptionId");
								String names = entity.getString("name");
								list.add(names);
							}
						}
					}
					// Posted only after every field is set, so the handler reads complete values.
					Message message=new Message();
					message.what=100;
					handler.sendMessage(message);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_detail:
			product_detail.setTextColor(orange_red);
			product_detail_view.setVisibility(View.VISIBLE);
			product_option.setTextColor(getResources().getColor(R.color.gray));
			product_option_view.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			break;
		case R.id.product_option:
			product_detail.setTextColor(getResources().getColor(R.color.gray));
			product_detail_view.setVisibility(View.GONE);
			product_option.setTextColor(orange_red);
			product_option_view.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}
}
