/*
 * Screen with two swipeable pages, each holding a fragment, under two tab labels. Tapping a label
 * sets the pager's current item, and a swipe changes it directly. Both routes reach
 * onPageSelected, which calls changeState to colour the selected label and scale it up while the
 * other label goes back to normal. Resume and pause are also reported to the analytics agent.
 */
package com.obvoria.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.voiceads.IFLYFullScreenAd;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.obvoria.android.R;
import com.obvoria.android.shoppingInfo.fragment.APPFragment;
import com.obvoria.android.shoppingInfo.fragment.SGFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShoppingInfo_Show extends FragmentActivity implements
		View.OnClickListener {

	private ViewPager viewPager;
	private ImageView iv_shoppingback, shoppingcart, collect;
	private ArrayList<Fragment> fragments;
	private TextView tab_app, tab_game, txtjoinShopping;
	private View line;
	private int Num = 1;
	private int line_width;
	private IFLYFullScreenAd iv;
	private boolean isBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 去掉 Activity 上面的 Title ,以便更好的展示页面 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The no-title window feature was requested above, before content is set, as Android
		// requires requestWindowFeature to precede setContentView.
		setContentView(R.layout.shopping_info);
		tab_app = (TextView) findViewById(R.id.tab_app);
		tab_game = (TextView) findViewById(R.id.tab_game);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// List order fixes the page index: 0 is APPFragment, matched to tab_app, and 1 is
		// SGFragment, matched to tab_game. The tab click handlers and changeState depend on this
		// order.
		fragments = new ArrayList<Fragment>();
		fragments.add(new APPFragment());
		fragments.add(new SGFragment());
		// getItem hands back the instances already built in the list instead of creating new ones,
		// and the page count is the list size, 2.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		// onPageSelected fires for swipes and for the setCurrentItem calls made by the tab labels,
		// so tab styling is handled in one place. No call is made for the first page shown, so the
		// labels start as the layout defines them.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}
		});
		tab_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		tab_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
	}

	@SuppressLint({ "NewApi", "UseValueOf" })
	private void changeState(int currentPage) {
		// Any position other than 0 is styled as the second tab.
		if (currentPage == 0) {
			tab_app.setTextColor(getResources().getColor(R.color.orange_red));
			tab_game.setTextColor(this.getResources().getColor(R.color.black));
			// The selected label animates to 1.2 times its size on both axes over 200 ms, while
			// the other label returns to 1.0.
			ViewPropertyAnimator.animate(tab_app).scaleX((float) 1.2)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab_app).scaleY((float) 1.2)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab_game).scaleX((float) 1.0)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab_game).scaleY((float) 1.0)
					.setDuration(200);
		} else {
			tab_game.setTextColor(this.getResources().getColor(R.color.orange_red));
			tab_app.setTextColor(this.getResources().getColor(R.color.black));
			ViewPropertyAnimator.animate(tab_app).scaleX((float) 1.0)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab_app).scaleY((float) 1.0)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab_game).scaleX((float) 1.2)
					.setDuration(200);
			ViewPropertyAnimator.animate(tab_game).scaleY((float) 1.2)
					.setDuration(200);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time the screen is visible.
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}
}
