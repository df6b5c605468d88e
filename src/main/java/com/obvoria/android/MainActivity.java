/*
 * Hosts a four-tab screen whose bottom bar swaps fragments in one content container. Clicks on the
 * four bar layouts go to setChoiceItem. It resets every tab's icon and text to the idle look,
 * hides every fragment created so far, then shows the chosen fragment or adds it under a fixed
 * tag, all in one transaction. The cart tab needs a network connection and a non-empty cookie held
 * in MainApplication; without the cookie the login activity is started, and a result code of 2
 * later opens the cart. onCreate looks the fragment fields up by those tags, so fragments restored
 * by the system are reused rather than added twice.
 */
package com.obvoria.android;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoria.android.util.NetWorkUtil;
import com.obvoria.layout.fragment.HomePage_Fragment;
import com.obvoria.layout.fragment.Me_Fragment;
import com.obvoria.layout.fragment.ProductList_Fragment;
import com.obvoria.layout.fragment.ShoppingCart_Fragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 程序启动界面
 * 
 *
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentManager fragmentManager;

	private RelativeLayout homepage_layout;
	private RelativeLayout product_list_layout;
	private RelativeLayout shopping_cart_layout;
	private RelativeLayout me_layout;
	
	private ImageView homepage_image;
	private ImageView product_list_image;
	private ImageView shopping_cart_image;
	private ImageView me_image;
	private TextView homepage_text;
	private TextView product_list_text;
	private TextView shopping_cart_text;
	private TextView me_text;
	// Text color of the selected tab, as an ARGB literal; idle tabs use R.color.gray.
	private  int orange_red = 0xffea7010;
	
	private HomePage_Fragment homePage_Fragment;

	private ProductList_Fragment productList_Fragment;

	private ShoppingCart_Fragment shoppingCart_Frgment;

	private Me_Fragment me_Fragment;
	// Time in milliseconds of the last back press that showed the exit hint; 0 means there has
	// been none yet.
	private long lastTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         
		setContentView(R.layout.activity_main);
		
		fragmentManager = getSupportFragmentManager();
		// These tags must match the ones used in setChoiceItem. A fragment restored after
		// recreation is found here, so it is hidden and shown instead of a second copy being
		// added.
		homePage_Fragment = (HomePage_Fragment) fragmentManager.findFragmentByTag("homePage");
		productList_Fragment = (ProductList_Fragment) fragmentManager.findFragmentByTag("productList");
		shoppingCart_Frgment = (ShoppingCart_Fragment) fragmentManager.findFragmentByTag("shoppingCart");
		me_Fragment = (Me_Fragment) fragmentManager.findFragmentByTag("me");
		// initView must come after the lookups because it ends by selecting tab 0, and that choice
		// between add and show depends on these fields.
		initView();
		
	}
	/**
	 * 控件的初始化消费添加监听
	 */

	public void initView() {
		homepage_layout = (RelativeLayout)findViewById(R.id.homepage_layout);
		product_list_layout= (RelativeLayout)findViewById(R.id.product_list_layout);
		shopping_cart_layout = (RelativeLayout)findViewById(R.id.shopping_cart_layout);
		me_layout = (RelativeLayout)findViewById(R.id.me_layout);
		
		homepage_layout.setOnClickListener(this);
		product_list_layout.setOnClickListener(this);
	    shopping_cart_layout.setOnClickListener(this);
	     me_layout.setOnClickListener(this);
	     
	     homepage_image = (ImageView)findViewById(R.id.homepage_image);
	    product_list_image = (ImageView)findViewById(R.id.product_list_image);
	    shopping_cart_image = (ImageView)findViewById(R.id.shopping_cart_image);
	    me_image = (ImageView)findViewById(R.id.me_image);
	    homepage_text = (TextView)findViewById(R.id.homepge_text);
	    product_list_text = (TextView) findViewById(R.id.product_list_text);
	    shopping_cart_text = (TextView) findViewById(R.id.shopping_cart_text);
	    me_text = (TextView) findViewById(R.id.me_text);
	     // Selecting the home tab here needs every view field above to be set already, since
	     // clearChoice touches all eight.
	     setChoiceItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_layout:
			setChoiceItem(0);
			break;
		case R.id.product_list_layout:
			setChoiceItem(1);
			break;
		case R.id.shopping_cart_layout:
			// The cart tab is guarded twice. With no network a toast is shown and the current tab
			// stays; with no stored cookie the login screen opens instead of the cart.
			boolean isconnect = NetWorkUtil.isNetworkConnected(this);
			if (!isconnect) {
				Toast.makeText(this, "无网络", 2).show();
			} else {
				if (MainApplication.cookieID == null || MainApplication.cookieID.equals("")) {
					Intent mIntent = new Intent();
					String name = getPackageName();
					// The login screen is named by its class string within this package, and
					// request code 2 ties its result to onActivityResult.
					ComponentName comp = new ComponentName(
							name,
							"com.obvoria.android.activity.LoginActivity");
					mIntent.setComponent(comp);
					startActivityForResult(mIntent, 2);
				} else {
					setChoiceItem(2);
				}
			}
			break;
		
		case  R.id.me_layout:
			setChoiceItem(3);
			break;

		default:
			break;
		}
	}
	/**
	 * 自定义方法 
	 * 默认显示首页
	 * @param i
	 */
	public void setChoiceItem(int i) {
		// Index 0 to 3 picks home, product list, cart or me. Any other value still resets and
		// hides everything and commits, which leaves no tab shown.
		FragmentTransaction transction = fragmentManager.beginTransaction();
		clearChoice(); // 清空，重置选项,隐藏所有Fragment
		// Hiding every existing fragment first means only the chosen one is visible after the
		// commit.
		hideFragments(transction);
		switch (i) {
		case 0:
			homepage_image.setImageResource(R.drawable.homepage_image_choice);
			homepage_text.setTextColor(orange_red);
			// A null field means the fragment was never added or restored, so it is created and
			// added with its tag; otherwise the existing instance is shown.
			if (homePage_Fragment == null) {
				homePage_Fragment = new HomePage_Fragment();
				transction.add(R.id.content, homePage_Fragment, "homePage");
			} else {
				transction.show(homePage_Fragment);
			}
			break;
		case 1:
			product_list_image.setImageResource(R.drawable.product_list_image_choice);
		    product_list_text.setTextColor(orange_red);
		    if(productList_Fragment ==null){
		    	productList_Fragment = new ProductList_Fragment();
				transction.add(R.id.content, productList_Fragment, "productList");
		    }
		    else {
		    	transction.show(productList_Fragment);
			}
			break;
		case 2:
			shopping_cart_image.setImageResource(R.drawable.shopping_cart_image_choice);
			shopping_cart_text.setTextColor(orange_red);
			if(shoppingCart_Frgment ==null){
				shoppingCart_Frgment = new ShoppingCart_Fragment();
				transction.add(R.id.content, shoppingCart_Frgment, "shoppingCart");
			
			}
			else {
				transction.show(shoppingCart_Frgment);
			}
			break;
			
		case 3:
			me_image.setImageResource(R.drawable.me_image_choice);
			me_text.setTextColor(orange_red);
			if(me_Fragment ==null){
				me_Fragment = new Me_Fragment();
				transction.add(R.id.content, me_Fragment, "me");
			}else{
				transction.show(me_Fragment);
			}
			
			break;
		}
		// None of the hide, show or add steps take effect until this commit schedules the
		// transaction.
		transction.commit();
	}
	/**
	 * 清空上一次选择重置选项
	 */
	public void clearChoice() {
		 homepage_image.setImageResource(R.drawable.homepage_image);
		 product_list_image.setImageResource(R.drawable.product_list_image);
		 shopping_cart_image.setImageResource(R.drawable.shopping_cart_image);
		 me_image.setImageResource(R.drawable.me_image);
		 homepage_text.setTextColor(getResources().getColor(R.color.gray));
		 product_list_text.setTextColor(getResources().getColor(R.color.gray));
		 shopping_cart_text.setTextColor(getResources().getColor(R.color.gray));
		 me_text.setTextColor(getResources().getColor(R.color.gray));
	}
	/**
	 * 隐藏所有Fragment
	 * @param transaction
	 */
	public void hideFragments(FragmentTransaction transaction) {
		// The null checks skip tabs that were never opened; each hide only applies once the caller
		// commits the transaction.
		if (homePage_Fragment != null) {
			transaction.hide(homePage_Fragment);
		}
		if (productList_Fragment != null) {
			transaction.hide(productList_Fragment);
		}
		if (shoppingCart_Frgment != null) {
			transaction.hide(shoppingCart_Frgment);
		}
		if (me_Fragment != null) {
			transaction.hide(me_Fragment);
		}

	}
	/**
	 * 接收返回数值，做处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Only a login result of 2 switches to the cart; any other result leaves the current
			// tab as it was.
			if (resultCode == 2) {
				setChoiceItem(2);
			}
			break;
		}
	}
	/**
	 * 双击两次退出
	 */
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A first press, or one more than 2000 ms after the last hint, shows the hint and restarts
		// the window; a second press inside the window finishes the activity. For example, presses
		// at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only show the hint
		// again.
		if (currentTime - lastTime > 2000) {
			Toast.makeText(this, R.string.double_press_exit, Toast.LENGTH_SHORT)
					.show();
			lastTime = currentTime;
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new intent delivered to this activity opens the cart tab without the network or
		// cookie checks that onClick makes.
		setChoiceItem(2);
	}

	public void onResume() {
		super.onResume();
		// Session timing for MobclickAgent starts here and is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
